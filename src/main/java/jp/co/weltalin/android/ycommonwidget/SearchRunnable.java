/*
 * Runnable that calls SearchController.resetHistory with the activity of the SearchStarter that
 * created it.
 */
package jp.co.weltalin.android.ycommonwidget;

import jp.co.weltalin.android.ycommonwidget.search.SearchController;

final class SearchRunnable implements Runnable {
    final SearchStarter owner;

    SearchRunnable(SearchStarter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SearchController.resetHistory(this.owner.activity);
    }
}
