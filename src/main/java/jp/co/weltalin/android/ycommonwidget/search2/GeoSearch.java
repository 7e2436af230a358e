package jp.co.weltalin.android.ycommonwidget.search2;

import android.location.Location;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * リクエストを投げるクラス
 */
public final class GeoSearch implements LoadCallback {

	static final String GEOCODING_URL = "http://geo.search.olp.yahooapis.jp/OpenLocalPlatform/V1/geoCoder";
	static final String REVERSE_GEOCODING_URL = "http://reverse.search.olp.yahooapis.jp/OpenLocalPlatform/V1/reverseGeoCoder";

	/** 位置情報検索結果取得用インタフェース */
	 SearchListener listener;

	/** 測地系 */
	protected String datum = "wgs";

	/** 緯度 */
	protected String lat;

	/** 経度 */
	protected String lon;

	/** アプリケーションID */
	protected String appId;

	/** ページ番号 */
	protected String page;

	/** 問い合わせ文字列 */
	protected String query;

	/** 1リクエストあたりの取得件数 */
	protected String results;

	/** リクエストを実行するキュー */
	private RequestQueue client = null;

	public GeoSearch(String appid) {
		appId = appid;
		client = new RequestQueue();
	}

	/**
	 * ジオコーディングに使用されるURLを組み立てる<br>
	 * 設定されていれば、ページ番号、取得件数、緯度と経度、測地系を付加する
	 * @return (String) ジオコーディングに使用されるURL文字列
	 * @exception Exception Application IDまたはqueryが設定されていない場合
	 */
 	public final String buildGeocodeUrl() throws Exception {
 		if (appId == null || query == null) {
			throw new Exception("Request parameter invalid.");
		}
 		String url = GeoSearch.GEOCODING_URL + "?appid=" + appId + "&ei=UTF-8";
		if (query != null) {
			url += "&query=" + query;
		}
		if (page != null) {
			url += "&page=" + page;
		}
		if (results != null) {
			url += "&results=" + results;
		}
		if (lat != null) {
			url += "&lat=" + lat;
		}
		if (lon != null) {
			url += "&lon=" + lon;
		}
		if (datum != null) {
			url += "&datum=" + datum;
		}
		return url;
	}

	/**
	 * 緯度、経度を設定
	 * @param location 緯度・経度
	 */
	public final void setLocation(Location location) {
		lat = String.valueOf(location.getLatitude());
		lon = String.valueOf(location.getLongitude());
	}

	/**
	 * 問い合わせの住所設定。
	 * @param query 問い合わせの住所
	 * @throws UnsupportedEncodingException
	 */
	public final void setQuery(String query) throws UnsupportedEncodingException {
		this.query = URLEncoder.encode(query, "utf-8");
	}

	/**
	 * ページネーション要素をリクエストURLにセット
	 * @param page 現在のページ
	 * @param results 1リクエストあたりの取得件数
	 */
	public final void setPaging(int page, int results) {
		this.page = Integer.toString(page);
		this.results = Integer.toString(results);
	}

	/**
	 * 10進数の経度緯度から住所を取得するリバースジオコーディングに使用されるURLを組み立てる
	 * @return (String) リバースジオコーディングに使用されるURL文字列
	 * @exception Exception ・Application IDが不正な場合・緯度か経度が設定されていない場合
	 */
	public final String buildReverseUrl() throws Exception {
		if (appId == null || lat == null || lon == null) {
			throw new Exception("Request parameter invalid.");
		}
		String url = GeoSearch.REVERSE_GEOCODING_URL + "?appid=" + appId;
		if (lat != null) {
			url += "&lat=" + lat;
		}
		if (lon != null) {
			url += "&lon=" + lon;
		}
		if (datum != null) {
			url += "&datum=" + datum;
		}
		return url;
	}

	/**
	 * 処理中のURLがあるか否か
	 * @param url リクエストURL
	 * @return 処理中の場合はtrue
	 */
	public final boolean isPending(String url) {
		return client.isPending(url);
	}

	/*
	 * 接続後にレスポンスを読み込んでタグに保持する（バックグラウンド）
	 */
	@Override
	public final boolean doInBackground(Request event) {
		final InputStream data = event.stream;
		final ResponseHolder holder = (ResponseHolder)event.getTag();
		holder.data = StreamUtil.readAll(data);

		return true;
	}

	/**
	 * 位置情報検索
	 * @exception Exception - if parameter is invalid
	 */
	public final void geocode() throws Exception {
		String url = buildGeocodeUrl();
		client.add(url, this, new ResponseHolder(this, (byte)0));
	}

	/**
	 * Cancel the pending or running request having the specified request URL.
	 *
	 * @param url : the request URL of the request to cancel
	 */
	 public final void cancel(String url) {
         client.cancel(url);
     }

	/**
	 * 通信成功
	 */
	@Override
	public final void onSuccess(Request request) {
		if (listener != null) {
			listener.onResult(request.responseCode, ((ResponseHolder) request.getTag()).data);
		}
	}

	/**
	 * リクエストがキャンセルされた時
	 */
	@Override
	public final void onCancel(Request request) {
		if (listener != null) {
			listener.onError();
		}
	}

	/**
	 * レスポンスリスナー登録
	 * @param listener 位置情報検索結果取得用インタフェース
	 */
	public final void setListener(SearchListener listener) {
		this.listener = listener;
	}


	/**
	 * 10進数の緯度と経度を元に住所を取得する（リバースジオコーディング）
	 *
	 * @exception Exception - if parameter is invalid
	 */
	public final void reverseGeocode() throws Exception {
		String url = buildReverseUrl();
		client.add(url, this, new ResponseHolder(this, (byte) 0));
	}

	/**
	 * Cancel/Remove all pending requests from reverseGeocode(s) or geocode(s).
	 * After this, Do not forget to call setListener(null) on AP side
	 * if Geocode/ReverseGeocode is not used any more when activity is destroyed
	 */
	public final void cancelAll() {
		client.cancelAll();
	}
}
