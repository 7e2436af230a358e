package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

/** One load result queued for DataTaskRunner: the cache group, its URL, the data and how it came. */
final class FeedRequest {
    final String url;
    final String type;
    final List<byte[]> data;
    /** 1: failed, 2: fetched, 3: read from the cache, 4: already being fetched. */
    final int mode;

    FeedRequest(YCommonWidgetService service, int code, String url, String key, int flags, List<byte[]> data, int resultType) {
        this.url = url;
        this.type = key;
        this.data = data;
        this.mode = resultType;
    }
}
