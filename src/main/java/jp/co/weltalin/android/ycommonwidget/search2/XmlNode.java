package jp.co.weltalin.android.ycommonwidget.search2;

import java.util.ArrayList;

/**
 * XMLのノードを保持するクラス
 */
public final class XmlNode {
    /** Key(タグ)リスト */
    private ArrayList<String> keys = new ArrayList<String>();

    /** Value(値)リスト */
    private ArrayList<String> values = new ArrayList<String>();

    /** このノードから見える子供ノード */
    private ArrayList<XmlNode> children = new ArrayList<XmlNode>();

    /**
     * 配列の長さを返す。
     * @return 配列の長さ
     */
    public final int size() {
        return keys.size();
    }

    /**
     * keyの値を取得
     * @param num 番目のKey
     * @return keyの値
     */
    public final String getKey(int num) {
        return  (num >= 0 && keys.size() > num) ? keys.get(num) : null;
    }

    /**
     * 指定されたノード名で値を返す。
     * @param key ノード名
     * @return 値。見つからない場合はnull
     */
    public final String getValue(String key) {
        int size = keys.size();
        int i = 0;
        for (; i < size; i++) {
            if(keys.get(i).equals(key)){
                break;
            }
        }
        return (size <= i) ? null : values.get(i);
    }


    /**
     * ノードを追加
     * @param key
     * @param value
     * @param node
     */
    public final void add(String key, String value, XmlNode node) {
        keys.add(key);
        values.add(value);
        children.add(node);
    }

    /**
     * 指定番目の子供ノードを返す。
     * @param num 番号
     * @return 子供ノード。範囲外の場合はnull
     */
    public final XmlNode getChild(int num) {
    	return (num >= 0 && keys.size() > num) ? children.get(num) : null;
    }

    /**
     * 指定の名前に合った子供ノードを検索。
     * @param key ノード名
     * @return 子供ノード。見つからない場合はnull
     */
    public final XmlNode findChild(String key) {
    	int size = keys.size();
        int i = 0;
        for (; i < size; i++) {
            if(keys.get(i).equals(key)){
            	break;
            }
        }
    	return (size <= i) ? null : children.get(i);
    }
}
