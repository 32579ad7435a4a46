/*
 * Lazily created singleton that fetches pages of books. Each method builds a request URL from
 * BookStoreAPI and runs a new BookXMLParser on it. It returns the parser's list and stores the
 * server-reported total in totalSize, so totalSize reflects only the most recent call. Paging
 * comes from each method's arguments.
 */
package com.talnelia.bookstore.xml;

import com.talnelia.bookstore.Book;
import com.talnelia.bookstore.BookStoreAPI;

import java.util.List;

public class BooksManager {

	private static BooksManager instance = null;
	private BooksManager(){}
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static BooksManager getInstances(){
		if(null == instance){
			instance = new BooksManager();
		}
		return instance;
	}
	
	
	/**
	 * Overwritten by every fetch with that response's TotalCount, or 0 when the request or parse
	 * produced none; read it right after the call whose total is wanted.
	 */
	public int totalSize;
	private int pageSize = 20;// 每页显示数量
	private int pageNum = 1;// 第几页(1,2,3,4,5)
	public final static int TYPE_JIAOCAI = 0;//教材
	public final static int TYPE_TUIJIAN = 1;//推荐
	public final static int TYPE_SHUCHENG = 2;//书城
	
	// 获取教材
	public List<Book> getJiaoCaiBooks(int pageNum, int pageSize) {
		String url = BookStoreAPI.getCommendlistURL(pageNum, pageSize);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		// The parser's own list is returned; after a failed request it is empty, not null.
		List<Book> list = parser.mRecordList;

		totalSize = parser.totalCount;
		return list;
	}

	// 获取推荐
	public List<Book> getTuiJianBooks(int pageNum, int pageSize) {
		String url = BookStoreAPI.getToplistURL(pageNum, pageSize);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> list = parser.mRecordList;

		totalSize = parser.totalCount;

		return list;
	}
	
	// 获取书城的数字图书
	public List<Book> getBooks(int pageNum, int pageSize, int sort) {
		String url = BookStoreAPI.getDigitalGroupBookURL(pageNum, pageSize, sort);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> list = parser.mRecordList;

		totalSize = parser.totalCount;

		return list;
	}

	// 搜索图书
	public List<Book> getSearchBooks(int pageNum, int pageSize,String name, int methodtype) {
		
		String url = BookStoreAPI.getSearchBookURL(pageNum, pageSize, name,methodtype);
		BookXMLParser parser = new BookXMLParser();
		parser.parse(url);
		List<Book> list = parser.mRecordList;

		totalSize = parser.totalCount;

		return list;
	}


	
}
