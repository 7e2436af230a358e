/*
 * Eight constants, SETTING through UNCLICK, that code can use to mark what a click hit.
 */
package jp.co.weltalin.android.ycommonwidget;

enum ClickTarget {
    SETTING,
    SEARCHBOX,
    DATETIME,
    TOPICS,
    FORTUNE,
    WEATHER,
    ALIVE_CHECK,
    UNCLICK
}
