/*
 * Per-request tag that carries the cache sub-key and load flags into the network callbacks and
 * holds the downloaded bytes between doInBackground and onSuccess.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class CacheEntry {

    /**
     * データ
     */
    public byte[] data;

    /**
     * ファイルキー
     */
    public String key;
    
    
    public int flags;

    public CacheEntry(String key,  int flags) {
        this.key = key;
        this.flags = flags;
    }
}
