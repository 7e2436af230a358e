package com.sylavel.app.home;

/**
 * Page-scroll direction constants. This is a separate type from FlingDirection, even though the
 * two share their constants.
 */
enum ScrollDirection2 {
        LEFT,
        RIGHT,
        RETURN,
        DEFAULT
    }
