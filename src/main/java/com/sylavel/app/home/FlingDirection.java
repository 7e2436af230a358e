package com.sylavel.app.home;

/**
 * Fling direction constants. This is a separate type from ScrollDirection2.
 */
enum FlingDirection {
        LEFT,
        RIGHT,
        RETURN,
        DEFAULT
    }
