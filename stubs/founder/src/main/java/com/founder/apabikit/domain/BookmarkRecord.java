/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.domain;

import com.founder.apabikit.def.BaseData;

/** A bookmark: the book file, its fixed page, the chapter title and the page's first text. */
public class BookmarkRecord extends BaseData {
	public String path;
	public String title;
}
