package com.sylavel.app.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The update runnable.
 * 
 */
final class UpdateRunnable implements Runnable {

    private final ContentResolver resolver;

    private final ContentValues values;

    private final Uri uri;

    /**
     * Instantiates a new update runnable.
	 * 
     * @param resolver
     *                The content provider.
     * @param uri
     *                The uri.
     * @param values
     *                The content values.
     */
    UpdateRunnable(ContentResolver resolver, Uri uri, ContentValues values) {
        this.resolver = resolver;
        this.uri = uri;
        this.values = values;
    }

    /**
     * Applies the values to every row the uri matches; the null selection adds no further filter.
     * It runs on whichever thread calls run.
     */
    public final void run() {
        resolver.update(uri, values, null, null);
    }
}
