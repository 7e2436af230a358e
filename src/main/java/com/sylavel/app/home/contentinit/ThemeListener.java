/*
 * A marker type with no methods; ThemeManager keeps its context as listener when the context
 * implements it.
 */
package com.sylavel.app.home.contentinit;

interface ThemeListener {
}
