/*
 * Records the newly checked tab's name and id on the shared SearchTab, then refreshes its tab
 * shadows.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.widget.RadioGroup;

public final class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final SearchTab tab;

    public TabCheckedListener(SearchTab tab) {
        this.tab = tab;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        tab.selectedTab = tab.tabIdToTabName(checkedId);
        tab.selectedTabId = checkedId;
        // Called last so it sees both new values.
        tab.updateTabShadows();
    }
}
