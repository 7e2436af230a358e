/*
 * Pulls parts of an XML document out by a slash-separated element path and returns them as an
 * XmlNode. find streams through the document until a start tag matches the whole path. readNode
 * then collects what follows: trimmed texts keyed by their enclosing tag, and in selectAll mode
 * also nested XmlNodes for deeper elements. No match or a parse error yields an empty node.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlReader {
	private String xml = null;
	private InputStream stream = null;

	private XmlPullParser parser = null;

	public XmlReader(InputStream stream) {
		this.stream = stream;
		this.parser = Xml.newPullParser();
	}

	public XmlReader(String text) {
		this.xml = text;
		this.parser = Xml.newPullParser();
	}

	private XmlNode find(String xpath,boolean multiple) {
		XmlNode result = null;
        // A string source is wrapped again on every call, so each lookup parses from the start.
        if (xml != null) {
        	stream = toStream(xml);
        }
		// The leading slash makes element 0 empty, so the index equals parser depth; e.g.
		// "/YDF/ResultInfo/Total" gives i = 3, the depth of Total.
		String[] xpaths = xpath.split("/");
		int length = xpaths.length;
		try {
			int i = length - 1;
			parser.setInput(stream, "UTF-8");
			int curType = parser.getEventType();
			while (true) {//ドキュメント末だったら終了
				if (curType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (curType == XmlPullParser.START_TAG) {
					int depth = parser.getDepth();
					String name = parser.getName();
					// A tag matches when its name is the path part for its depth; the empty
					// element 0 never matches because tags start at depth 1.
					if ((depth <= i) && name != null && name.equals(xpaths[depth])) {
						if(depth == i){//探しているものだったら
							result = readNode(xpaths, i, multiple);
							break;
						}else{
							parser.next();
							curType = parser.getEventType();
							int nextDepth = parser.getDepth();
							while (true) {//子の階層までスキップ
								// Advances to the first child start tag, one level deeper, so that
								// the next path part can be tested.
								if(curType == XmlPullParser.END_DOCUMENT || nextDepth == depth + 1){
									break;
								}
								parser.next();
								curType = parser.getEventType();
								nextDepth = parser.getDepth();
 							}
						}
					} else {
						parser.next();
						curType = parser.getEventType();
						while (true) {//次のタグまでスキップ
							if(curType == XmlPullParser.END_DOCUMENT || curType == XmlPullParser.START_TAG){
								break;
							}
							parser.next();
							curType = parser.getEventType();
 						}
					}
				} else {
					parser.next();
					curType = parser.getEventType();
					while (true) {//次のタグまでスキップ
						if(curType == XmlPullParser.END_DOCUMENT || curType == XmlPullParser.START_TAG){
							break;
						}
						parser.next();
						curType = parser.getEventType();
 					}
				}
			}
		} catch (XmlPullParserException e) {
			result = null;
			e.printStackTrace();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			result = null;
			e.printStackTrace();
		}
		if(result == null){
			result = new XmlNode();
		}
		return result;
	}

	private XmlNode readNode(String[] xpaths, int i, boolean multiple) throws IOException, XmlPullParserException {
		int curType = parser.getEventType();
		XmlNode result = new XmlNode();
		String key = null;
		int prev = i;
		int curDepth = i;
		boolean leaving = false;
		// 対象より浅い階層の開始タグに達するか、ドキュメント末まで読み進める
		while ((i <= curDepth || !leaving) && curType != XmlPullParser.END_DOCUMENT) {
			if(i > curDepth && curType == XmlPullParser.START_TAG){
				curType = parser.getEventType();
				prev = curDepth;
				curDepth = parser.getDepth();
				leaving = true;
				continue;
			}
			if(curType == XmlPullParser.START_TAG){
				leaving = false;
			}
			// Depth grew past the last element, so a nested call reads the child subtree and
			// stores it under key, the name of the enclosing element; e.g. a Feature's content
			// lands under "Feature".
			if(prev < curDepth && multiple == true){
				result.add(key, null, readNode(xpaths, curDepth, multiple));
				curType = parser.getEventType();
				prev = curDepth;
				curDepth = parser.getDepth();
				continue;
			}
			if(curType == XmlPullParser.START_TAG){
				key = parser.getName();
			}
			if(curType != XmlPullParser.TEXT){
				parser.next();
				curType = parser.getEventType();
				prev = curDepth;
				curDepth = parser.getDepth();
				continue;
			}
			String value = parser.getText().trim();
			// Whitespace-only text is skipped without updating prev, so a following deeper start
			// tag still counts as a depth increase.
			if(value.equals("")){
				parser.next();
				curType = parser.getEventType();
				curDepth = parser.getDepth();
				continue;
			}
			result.add(key, value, null);
			parser.next();
			curType = parser.getEventType();
			prev = curDepth;
			curDepth = parser.getDepth();
		}
		return result;
	}

	private static InputStream toStream(String xml) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			is = null;
			e.printStackTrace();
		}
		return is;
	}

	public final XmlNode select(String xpath) {
		return find(xpath, false);
	}

	public final XmlNode selectAll(String xpath) {
		return find(xpath, true);
	}
}
