/*
 * Maps a file path's extension to one of the TYPE_ constants, comparing case-insensitively, so
 * "book.PDF" yields TYPE_PDF.
 */
package com.talnelia.common;

import com.talnelia.util.FileUtil;

public class FileTypeRecognizer {
	public static final int TYPE_UNSUPPORTED = -1;
	public static final int TYPE_TXT = 1;
	public static final int TYPE_CEBX = 2;
	public static final int TYPE_PDF = 3;
	public static final int TYPE_EPUB = 4;
	public static final int TYPE_FIXED = 5;
	public static final int TYPE_REFLOW = 6;
	
	/**
	 * Only cebx, txt, pdf and epub are recognised; any other extension, or a null one from
	 * FileUtil, gives TYPE_UNSUPPORTED (-1). TYPE_FIXED and TYPE_REFLOW are never returned here.
	 */
	public int getFileType(String filePath) {
		int nType = TYPE_UNSUPPORTED;
		String fileExt = FileUtil.getFileExt(filePath);
		if (null != fileExt) {
			if (fileExt.equalsIgnoreCase("cebx")) {
				nType = TYPE_CEBX;
			} else if (fileExt.equalsIgnoreCase("txt")) {
				nType = TYPE_TXT;
			} else if (fileExt.equalsIgnoreCase("pdf")) {
				nType = TYPE_PDF;
			} else if (fileExt.equalsIgnoreCase("epub")) {
				nType = TYPE_EPUB;
			}
		}
		return nType;
	}
}
