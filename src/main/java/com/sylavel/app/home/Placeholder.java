/*
 * Empty final class with no members or behaviour.
 */
package com.sylavel.app.home;

public final class Placeholder {
}
