/*
 * Cycles through a topic list: current returns the entry at the index, and advance moves the index
 * on, wrapping to 0 after the last entry.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

public final class TopicsCarousel {
    final YCommonWidgetService service;
    private int index;
    private List<TopicItem> topics;

    public TopicsCarousel(YCommonWidgetService service, List topics) {
        this.service = service;
        this.index = 0;
        this.topics = topics;
    }

    public final void clear() {
        this.topics.clear();
    }

    public final TopicItem current() {
        return this.topics.get(this.index);
    }

    public final void advance() {
        // For example, with 3 topics, an index of 2 advances to 0.
        this.index = (this.index + 1) % this.topics.size();
    }
}
