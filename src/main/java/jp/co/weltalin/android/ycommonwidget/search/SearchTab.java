package jp.co.weltalin.android.ycommonwidget.search;

/** The search tabs (a RadioGroup) that TabCheckedListener keeps in step. */
public abstract class SearchTab {
    public String selectedTab;
    public int selectedTabId;

    public abstract String tabIdToTabName(int id);

    public abstract void updateTabShadows();
}
