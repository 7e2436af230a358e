/*
 * Carries one rendering decision from ContentPageLoader.buildPageSpec to a screen: the path, query
 * params, bitmap and state code, plus a four-number position array for video.
 */
package com.sylavel.app.home.content;

import android.graphics.Bitmap;

import com.sylavel.app.home.contentinit.ContentInfo;

public final class PageSpec {
    String url;
    String params;
    Bitmap bitmap;
    int[] position;
    int loadState;
    final ContentPageLoader owner;
    int state;
    int index;
    String path;

    protected PageSpec(ContentPageLoader owner) {
        this.owner = owner;
        // The defaults mean nothing to show: state -1, index -1, loadState 0, and every reference
        // null.
        state = -1;
        path = null;
        url = null;
        params = null;
        bitmap = null;
        position = null;
        loadState = 0;
        index = -1;
    }

    /**
     * Needs owner.currentItem set, as buildPageSpec does first. It packs shake count, threshold,
     * sound type and start page, in that order.
     */
    protected final void loadPosition() {
        ContentInfo config = owner.currentItem.getConfig();
        position = new int[]{config.getShakeCount(), config.getShakeThreshold(), config.getSoundType(), config.getStartPage()};
    }

    @Override
    public final String toString() {
        // position prints as the int[] identity, not its contents.
        return "mPath : " + path + "\n" + "mBitmap : " + bitmap + "\n" + "position : " + position;
    }
}
