package jp.co.weltalin.android.ycommonwidget.search2;

public interface SearchListener {

	/**
	 * 位置情報検索結果を返す
	 * @param statusCode : HTTP StatusCode we received(200:OK)
	 * @param data : response data of XML format including structured address data.
	 */
	public abstract void onResult(int statusCode, byte[] data);

	public abstract void onError();
}
