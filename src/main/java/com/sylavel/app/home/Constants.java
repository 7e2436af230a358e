/*
 * Declares no members at all, neither constants nor methods.
 */
package com.sylavel.app.home;

public final class Constants {
}
