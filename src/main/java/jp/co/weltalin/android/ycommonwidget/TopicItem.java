/*
 * One feed item, holding its link and its title, which FeedParser never leaves empty.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class TopicItem {
    public String link;
    public String title;
}
