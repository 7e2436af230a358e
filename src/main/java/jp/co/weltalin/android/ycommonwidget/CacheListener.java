/*
 * Receives every CacheController load outcome; resultType tells the delivery paths apart.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

public interface CacheListener {
    public void onResult(int responseCode, String url, String key, int flags, List<byte[]> streams, int resultType);
}
