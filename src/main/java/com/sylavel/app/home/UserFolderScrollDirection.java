/*
 * Four scroll direction states: left, right, return and default.
 */
package com.sylavel.app.home;

enum UserFolderScrollDirection {
        LEFT,
        RIGHT,
        RETURN,
        DEFAULT
    }
