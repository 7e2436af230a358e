/*
 * Holder for one parsed Asterism element's Date, TotalPoint and Url values.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class FortuneEntry {
    public String date;

    public String totalPoint;

    public String url;
}
