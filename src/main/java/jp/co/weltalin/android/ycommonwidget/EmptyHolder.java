/*
 * A final class with no members, so its instances hold no state.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class EmptyHolder {
}
