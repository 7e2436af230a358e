/*
 * Background thread whose run calls ContentMakeActivity.saveContent for the activity it was
 * constructed with.
 */
package com.sylavel.app.shake;

final class ContentSaveThread extends Thread {
    final ContentMakeActivity activity;

    ContentSaveThread(ContentMakeActivity a) {
        activity = a;
    }

    @Override
    public final void run() {
        ContentMakeActivity.saveContent(activity);
    }
}
