/*
 * Subclass of FileCache that adds no behaviour; CacheController uses it for exists, isExpired,
 * read and write.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import jp.co.weltalin.android.ycommonwidget.search2.FileCache;

public final class FileCacheStore extends FileCache {

    /**
     * コンストラクタ
     * 
     * @param context Context
     */
    public FileCacheStore(Context context) {
        super(context);
    }
}
