/*
 * Parses an HTTP response body into a DOM document and closes the stream when done.
 */
package com.talnelia.util;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

public class DownloadUtil {
	/** The connection's body as XML, or null when it is not well-formed XML. */
	public static Document getXMLDocument(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature, a body that declares a DOCTYPE fails to parse and, like any other
			// non-I/O failure, ends in null; I/O errors still reach the caller.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
