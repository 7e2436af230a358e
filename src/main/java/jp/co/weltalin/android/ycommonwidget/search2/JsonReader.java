package jp.co.weltalin.android.ycommonwidget.search2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONデータから値を読み出すクラス
 */
public final class JsonReader {

	/**
	 * JSONデータ保存用
	 */
	protected JSONObject json;

	/**
	 * コンストラクタ。JSONデータ保存用領域
	 */
	public JsonReader(){
	}

	/**
	 * コンストラクタ。JSONをパースする
	 * @param data JSON文字列
	 * @throws JSONException
	 */
	public JsonReader(String data) throws JSONException{
		json = new JSONObject(data);
	}

	/**
	 * パスの配列で指定されたJSONから、指定されたキーの値を文字列で取得。
	 * @param paths JSONのパス配列
	 * @param key 取得対象のキー文字列
	 * @return 取得された値。ノードの取得に失敗した場合や値の取得に失敗した場合はnull
	 * @throws JSONException
	 */
	public final String getString(String[] paths, String key) throws JSONException{
		JSONObject data = json;
		if(data != null && paths != null){
			for(String path : paths){
				if(!data.has(path)){
					data = null;
					break;
				}else{
					data = data.getJSONObject(path);
				}
			}
		}

		return data != null && !data.isNull(key) ? data.getString(key) : null;
	}
}
