package jp.co.weltalin.android.ycommonwidget.search2;

import java.util.ArrayList;

/**
 * 検索結果XMLをパースした結果を保持
 */
public final class GeoResultList extends ArrayList<GeoResult> {
	/*
     * 検索結果件数
	 */
	public int total = 0;

}
