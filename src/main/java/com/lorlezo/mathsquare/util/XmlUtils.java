/*
 * Parses XML text into a DOM document, with external entities disabled where the parser allows,
 * and reads values from it. getText and getInt look only at the direct children of root and take
 * the first one with a matching name. The array readers collect matching elements at any depth, in
 * document order. Each numeric reader turns unparsable text into 0 instead of throwing.
 */
package com.lorlezo.mathsquare.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtils {
	
	public static Document parseDocument(String xml) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities out where the parser supports it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException x) {
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource isrc = new InputSource(new StringReader(xml));
		return db.parse(isrc);
	}

	public static int getInt(String tag, Element root) {
		String num = getText(tag, root);
		try {
			// For example, <level>12</level> yields 12, while <level>x</level> or a missing level
			// child yields 0.
			return Integer.parseInt(num);
		} catch (Exception x) {
			
		}
		return 0;
	}
	
	public static int[]getIntArray(String tag, Element root) {
		NodeList nodes = root.getElementsByTagName(tag);
		int converted[] = new int[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			String num = nodes.item(i).getTextContent();
			int n = 0;
			try {
				n = Integer.parseInt(num);
			} catch (Exception x) {
				
			}
			converted[i] = n;
		}
		
		return converted;
	}

	public static long[]getLongArray(String tag, Element root) {
		NodeList nodes = root.getElementsByTagName(tag);
		long converted[] = new long[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			String num = nodes.item(i).getTextContent();
			long n = 0;
			try {
				n = Long.parseLong(num);
			} catch (Exception x) {
				
			}
			converted[i] = n;
		}
		
		return converted;
	}

	public static String getText(String tag, Element root) {
		NodeList nl = root.getChildNodes();
		if (nl.getLength() == 0) {
			return "";
		}

		Element e = null;
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(tag)) {
				e = (Element) nl.item(i);
				break;
			}
		}

		String value = null;
		if (e != null) {
			value = e.getTextContent();
		}
		// When no child matches, an empty string is returned rather than null.
		if (value == null) {
			return "";
		}
		return value;
	}
}
