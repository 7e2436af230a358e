package jp.co.weltalin.android.ycommonwidget.search2;

/**
 * 検索結果1件分
 */
public final class GeoResult {
    /** 住所 */
	public String address;

    /** 経度 */
	public String longitude;

    /** 緯度 */
	public String latitude;
}
