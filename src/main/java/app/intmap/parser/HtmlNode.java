package app.intmap.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a page read by HtmlDocument: an element with its tag, attributes and
 * children, or a text node (tag null) with its text.
 */
public final class HtmlNode {
	final String tag;
	final Map<String, String> attributes = new HashMap<String, String>();
	final List<HtmlNode> children = new ArrayList<HtmlNode>();
	private final CharSequence text;

	HtmlNode(String tag, CharSequence text) {
		this.tag = tag;
		this.text = text;
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public String getAttribute(String name) {
		return attributes.get(name.toLowerCase());
	}

	/** The first child node, or null for an empty element. */
	public HtmlNode getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	/** The text of a text node; for an element, the text of all its descendants. */
	public CharSequence getText() {
		if (tag == null) {
			return text;
		}
		StringBuilder all = new StringBuilder();
		for (HtmlNode child : children) {
			all.append(child.getText());
		}
		return all;
	}
}
