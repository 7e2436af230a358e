package com.sylavel.app.home;

/**
 * Fling direction constants. This is a separate type from UserFolderScrollDirection.
 */
enum FlingDirection {
        LEFT,
        RIGHT,
        RETURN,
        DEFAULT
    }
