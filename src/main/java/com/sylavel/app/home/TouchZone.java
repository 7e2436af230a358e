/*
 * Horizontal bands that ShortcutView sorts a drag pointer into. EXTERNAL means no zone is being
 * timed.
 */
package com.sylavel.app.home;

enum TouchZone {

    EXTERNAL, LEFT, CENTER, RIGHT;
}
