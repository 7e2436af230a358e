package com.sylavel.app.home;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The delete runnable.
 */
final class DeleteRunnable implements Runnable {

    /**
     * The associated content provider.
     */
    private final ContentResolver resolver;

    /**
     * Instantiates a new delete runnable.
	 * 
     * @param resolver
     *                The content provider.
     * @param uri
     *                The item uri.
     */
    DeleteRunnable(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    /**
     * The corresponding uri for the deleted item.
     */
    private final Uri uri;

    /**
     * Deletes every row the uri matches; the null selection and arguments add no further filter.
     */
    public final void run() {
        resolver.delete(uri, null, null);
    }
}
