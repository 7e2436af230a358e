/*
 * Reads a theme's XML config into a ContentInfo. One DocumentBuilder and one XPath are built in a
 * static block and shared by every call. parseThemeFile parses the file once and fills each field
 * from an XPath query, strings through evaluateString and numbers through evaluateInt.
 */
package com.sylavel.app.home.contentinit;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

final class ThemeXmlReader {
	static DocumentBuilderFactory documentBuilderFactory = null;
	static DocumentBuilder documentBuilder = null;
	static XPathFactory xpathFactory = null;
	static XPath xpath = null;
	static {
		xpathFactory = XPathFactory.newInstance();
		xpath = xpathFactory.newXPath();
		
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// Entity references are kept as nodes and not replaced by their text.
		documentBuilderFactory.setExpandEntityReferences(false);
		
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Element queries start with //, so they match anywhere in the document, and a string query
	 * gives the text of the first match. A missing element gives an empty string, and a missing
	 * number gives -1000.
	 */
	static ContentInfo parseThemeFile(String filename) throws IOException, XPathExpressionException, SAXException {
		File f = new File(filename);
		Document doc = documentBuilder.parse(f);
		
		ContentInfo conf = new ContentInfo();
		conf.setName(evaluateString("//mid/text()", doc));
		conf.setThumbnailPath(evaluateString("//ncd/text()", doc));
		conf.setDescription(evaluateString("//category/text()", doc));
		conf.setVersion(evaluateInt("//ccid/text()", doc));
		conf.setPageCount(evaluateInt("//feature/text()", doc));
		conf.setPagePath(evaluateString("//name/text()", doc));
		conf.setModifiedAt( evaluateString("//videocontents/text()", doc) );
		conf.setThemePath( evaluateString("//description/text()", doc) );
		conf.setLayoutPath( evaluateString("//regDate/text()", doc) );
		conf.setSoundPath( evaluateString("//modDate/text()", doc) );
		conf.setVideoPath( evaluateString("//author/text()", doc) );
		conf.setDuration( evaluateInt("//bgtype/text()", doc) );
		conf.setEndPage( evaluateInt("//x/text()", doc) );
		conf.setSortOrder( evaluateInt("//y/text()", doc) );
		// These four queries need the root element to be contents, and they pick the parameters
		// child by its name attribute: top, left, width or height.
		conf.setShakeThreshold( evaluateInt("/contents/parameters[@name='top']/text()", doc) );
		conf.setShakeCount( evaluateInt("/contents/parameters[@name='left']/text()", doc) );
		conf.setSoundType( evaluateInt("/contents/parameters[@name='width']/text()", doc) );
		conf.setStartPage( evaluateInt("/contents/parameters[@name='height']/text()", doc) );
		
		return conf;
	}
	
	private static String evaluateString( String exp, Document doc ) throws XPathExpressionException {
		String result = (String) xpath.evaluate(exp, doc, XPathConstants.STRING);
		
		return result;
	}
	
	/**
	 * XPath NUMBER yields NaN for missing or non-numeric text, and that case becomes -1000.
	 * Otherwise the value is truncated, so "12.7" gives 12 and "-3.9" gives -3.
	 */
	private static int evaluateInt( String exp, Document doc ) throws XPathExpressionException {
		Double result = (Double) xpath.evaluate(exp, doc, XPathConstants.NUMBER);
		
		return (!Double.isNaN(result) ? result.intValue() : -1000);
	}
}
