/*
 * Per-request tag that receives the response body bytes from GeoSearch.doInBackground; the byte
 * constructor argument is unused.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

/**
 * リクエストのレスポンスデータを保持する
 */
final class ResponseHolder {
    public byte[] data;
    final GeoSearch owner;
    private ResponseHolder(GeoSearch geoSearch) {
        owner = geoSearch;
    }
    ResponseHolder(GeoSearch geoSearch, byte byte0) {
        this(geoSearch);
    }
}
