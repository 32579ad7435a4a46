/*
 * Fetches a book-list XML response over HTTP and turns it into Book objects that stay on the
 * parser instance. parse opens the connection and continues only on HTTP 200 with a parsed
 * document. It then reads TotalCount and the Record elements inside a single Records element,
 * copying each field's text into a new Book. Callers read the public fields mRecordList and
 * totalCount after parse returns. IOException is caught and printed, so parse does not throw it.
 */
package com.talnelia.bookstore.xml;

import com.talnelia.bookstore.Book;
import com.talnelia.util.DownloadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookXMLParser {
	
	/**
	 * Element names matched against the response; getElementsByTagName matching is case-sensitive,
	 * so "record" would not match key_record.
	 */
	public static final String key_record = "Record";
	public static final String key_identifier = "Identifier";
	public static final String key_coverurl = "CoverUrl";
	public static final String key_title = "Title";
	public static final String key_creator = "Creator";
	public static final String key_publisher = "Publisher";
	public static final String key_abstract = "Abstract";
	public static final String key_error = "Error";
	public static final String key_code = "code";
	public static final String key_message = "message";
	public static final String key_totalCount = "TotalCount";
	public static final String key_records = "Records";
	public static final String key_publishdate = "PublishDate";
	
	/**
	 * Filled by parse with one Book per Record element, in document order; it is never cleared, so
	 * a second parse on the same instance appends to it.
	 */
	public ArrayList<Book> mRecordList = new ArrayList<Book>();	
	/**
	 * Stays 0 unless the response is 200, has a document and has exactly one TotalCount element.
	 */
	public int totalCount = 0;
	public String code;
	public String message;
	
	
	public void parse(String requestURL) {
		URL url;
		HttpURLConnection httpConnection = null;
		try {
			url = new URL(requestURL);

			httpConnection = (HttpURLConnection) url
					.openConnection();
			// Both connecting and reading the response are limited by a timeout.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(10000);

			// getResponseCode sends the request; any status other than 200 leaves the list empty
			// and totalCount at 0 without an error.
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				Document doc = DownloadUtil.getXMLDocument(httpConnection);
				if (doc != null) {

					Element docRoot = doc.getDocumentElement();

					// only a single TotalCount element is accepted
					NodeList totalCountList = docRoot.getElementsByTagName(key_totalCount);
					// Zero or several TotalCount elements make the whole response be skipped,
					// records included; the search covers all descendants, so a TotalCount nested
					// anywhere counts.
					if (totalCountList.getLength() == 1) {
						Element totalcountNode = (Element) totalCountList.item(0);						
						NodeList recordsList = docRoot.getElementsByTagName(key_records);						
						// Reads the first child as text, e.g. <TotalCount>42</TotalCount> gives
						// 42. It is set before the Records check, so totalCount can be nonzero
						// while no records are parsed. Text that is not a decimal integer throws
						// NumberFormatException out of parse.
						totalCount = Integer.parseInt(totalcountNode.getFirstChild().getNodeValue());
						if(recordsList.getLength() == 1){
							
							Element recordsRoot = (Element)recordsList.item(0);
							NodeList recordList = recordsRoot.getElementsByTagName(key_record);
							int itemCount = recordList.getLength();
							
							for (int i = 0; i < itemCount; i++) {
								Element recordNode = (Element) recordList.item(i);
								Book record = new Book();
								NodeList fileUIDNodes = recordNode.getElementsByTagName(key_identifier);
								// A field is copied only when the record has exactly one such
								// element with a child; an empty <Identifier/> or a repeated tag
								// leaves that Book field unset, and nested descendants with the
								// same name count toward the one.
								if (fileUIDNodes.getLength() == 1 && fileUIDNodes.item(0).getFirstChild() != null) {
									record.setId(fileUIDNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList coverUrlNodes = recordNode.getElementsByTagName(key_coverurl);
								if (coverUrlNodes.getLength() == 1 && coverUrlNodes.item(0).getFirstChild() != null) {
									record.setCoverUrl(coverUrlNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList titleNodes = recordNode.getElementsByTagName(key_title);
								if (titleNodes.getLength() == 1 && titleNodes.item(0).getFirstChild() != null) {
									record.setName(titleNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList creatorNodes = recordNode.getElementsByTagName(key_creator);
								if (creatorNodes.getLength() == 1 && creatorNodes.item(0).getFirstChild() != null) {
									record.setAuther(creatorNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList publisherNodes = recordNode.getElementsByTagName(key_publisher);
								if (publisherNodes.getLength() == 1 && publisherNodes.item(0).getFirstChild() != null) {
									record.setPuhlisher(publisherNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList abstractNodes = recordNode.getElementsByTagName(key_abstract);
								if (abstractNodes.getLength() == 1 && abstractNodes.item(0).getFirstChild() != null) {
									record.setAbstractInfo(abstractNodes.item(0).getFirstChild().getNodeValue());
								}
								
								NodeList publishDateNodes = recordNode.getElementsByTagName(key_publishdate);
								if (publishDateNodes.getLength() == 1 && publishDateNodes.item(0).getFirstChild() != null) {
									record.setPublishDate(publishDateNodes.item(0).getFirstChild().getNodeValue());
								}								
								
								
								// Each Record yields a Book, even one with no fields found.
								mRecordList.add(record);
							}							

							httpConnection.disconnect();

						}
						

					}
					
				} 	
				}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including non-200 responses, so the connection is released
			// whether or not parsing happened.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

	}	
	
	
	
}
