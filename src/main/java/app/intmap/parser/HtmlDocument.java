/*
 * Reads the whole reader into memory, then walks it with one token pattern and builds the tree
 * with a stack of open elements whose bottom is a synthetic #document node. Text becomes child
 * nodes of the element on top of the stack, start tags push, and end tags pop. Each element is
 * also appended to a flat list in document order, which is what getElementsByTag filters.
 */
package app.intmap.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTML parser: reads a whole page into a tree of HtmlNode nodes. Comments and
 * declarations are skipped, script and style bodies are not parsed, void elements take no
 * children, and an end tag closes every element opened after its match.
 */
public final class HtmlDocument {
	/**
	 * Alternatives in order: comment, declaration, processing instruction, start or end tag (group
	 * 1 the slash, group 2 the name, group 3 the attribute text, where quoted values may hold
	 * '>'), a text run, and a lone '<' that starts no tag; DOTALL lets comments span lines.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"<!--.*?-->|<![^>]*>|<\\?[^>]*>|<(/?)([A-Za-z][\\w:-]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>|[^<]+|<",
			Pattern.DOTALL);
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([^\\s=/>]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
	private static final List<String> VOID = Arrays.asList("area", "base", "br", "col", "embed", "hr",
			"img", "input", "link", "meta", "param", "source", "track", "wbr");

	/** Every element in document order. */
	private final List<HtmlNode> elements = new ArrayList<HtmlNode>();

	public HtmlDocument(Reader reader) throws IOException {
		StringBuilder page = new StringBuilder();
		char[] buffer = new char[8192];
		for (int n; (n = reader.read(buffer)) > 0;) {
			page.append(buffer, 0, n);
		}
		List<HtmlNode> open = new ArrayList<HtmlNode>();
		open.add(new HtmlNode("#document", null));
		Matcher token = TOKEN.matcher(page);
		while (token.find()) {
			HtmlNode parent = open.get(open.size() - 1);
			String name = token.group(2);
			if (name == null) {
				// Tokens without a name that begin with '<' and are longer than one character are
				// comments, declarations or instructions and are dropped; a text run or a lone "<"
				// becomes a text node.
				if (token.group().charAt(0) != '<' || token.group().length() == 1) {
					parent.children.add(new HtmlNode(null, decode(token.group())));
				}
			} else if (token.group(1).isEmpty()) {
				HtmlNode element = new HtmlNode(name.toLowerCase(), null);
				Matcher attribute = ATTRIBUTE.matcher(token.group(3));
				while (attribute.find()) {
					// Takes the double-quoted, single-quoted or bare value, whichever matched; a
					// bare attribute such as "disabled" gets "", and a repeated name keeps the
					// last value.
					String value = attribute.group(2) != null ? attribute.group(2)
							: attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
					element.attributes.put(attribute.group(1).toLowerCase(), value == null ? "" : decode(value));
				}
				parent.children.add(element);
				elements.add(element);
				if (element.tag.equals("script") || element.tag.equals("style")) {
					// The body runs up to the next "</script" or "</style" in any case, or to the
					// end of the page; moving the region past it keeps markup inside from being
					// tokenized.
					Matcher close = Pattern.compile("</" + element.tag, Pattern.CASE_INSENSITIVE).matcher(page);
					int end = close.find(token.end()) ? close.start() : -1;
					end = end < 0 ? page.length() : end;
					element.children.add(new HtmlNode(null, page.substring(token.end(), end)));
					token.region(end, page.length());
				} else if (!VOID.contains(element.tag) && !token.group(3).trim().endsWith("/")) {
					open.add(element);
				}
			} else {
				// Searches from the top of the stack down to index 1 so the root is never popped,
				// and pops the match with everything above it: open [#document, div, p, b] and
				// "</div>" leaves [#document]. An unmatched end tag is ignored.
				for (int i = open.size() - 1; i > 0; i--) {
					if (open.get(i).tag.equals(name.toLowerCase())) {
						open.subList(i, open.size()).clear();
						break;
					}
				}
			}
		}
	}

	/** The elements with the tag name, in document order. */
	public Iterable<HtmlNode> getElementsByTag(String tag) {
		List<HtmlNode> found = new ArrayList<HtmlNode>();
		for (HtmlNode element : elements) {
			if (element.tag.equalsIgnoreCase(tag)) {
				found.add(element);
			}
		}
		return found;
	}

	private static String decode(String text) {
		// "&amp;" is replaced last so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", "\u00a0").replace("&amp;", "&");
	}
}
