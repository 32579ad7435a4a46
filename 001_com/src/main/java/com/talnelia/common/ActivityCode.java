/*
 * Integer request and result codes, grouped by screen and by settings page. Request codes are -1
 * and 100 to 156, and result codes lie between 101 and 130. The two groups interleave, but no
 * number appears twice across them, so a single value identifies one constant.
 */
package com.talnelia.common;

public final class ActivityCode {
	//requestcode
	public static final int REQUESTCODE_UNKNOWN					=  -1;
	public static final int REQUESTCODE_BOOKMARKATV 			= 100;
	public static final int REQUESTCODE_CATALOGATV  			= 102;
	public static final int REQUESTCODE_GROUPATV 	  			= 107;
	public static final int REQUESTCODE_GROUPSELECTATV 			= 109;
	public static final int REQUESTCODE_SETTINGSATV    			= 111;
	public static final int REQUESTCODE_NOTEATV		   			= 121;
	public static final int REQUESTCODE_ANNOTATIONLISTATV	    = 125;
	
	//settings
	public static final int REQUESTCODE_COMMON_SETTINGS	    = 140;
	public static final int REQUESTCODE_CEBX_SETTINGS	    = 141;
	public static final int REQUESTCODE_PDF_SETTINGS	    = 142;
	public static final int REQUESTCODE_EPUB_SETTINGS	    = 143;
	public static final int REQUESTCODE_TXT_SETTINGS	    = 144;
	
	public static final int REQUESTCODE_ACCOUNT_SETTINGS	    = 145;
	public static final int REQUESTCODE_ABOUT_US_SETTINGS	    = 146;
	
	//gestures
	public static final int REQUESTCODE_READING_GESTURE_SETTINGS = 147;
	
	//theme
	public static final int REQUESTCODE_THEME_SETTINGS = 148;
	
	//pagemargin
	public static final int REQUESTCODE_PAGE_MARGIN_SETTINGS = 149;
	
	//cebx font settings
	public static final int REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS = 150;
	public static final int REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS = 151;
	
	//epub font settings
	public static final int REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS = 152;
	public static final int REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS = 153;
	
	//pdf font settings
	public static final int REQUESTCODE_PDF_FONT_SETTINGS = 154;
	
	//txt font settings
	public static final int REQUESTCODE_TXT_FONT_SETTINGS = 155;
	
	/**
	 * Continues the request-code sequence at 156 and differs from every result code below.
	 */
	public static final int QR_CODE_RESULTCODE = 156;
	
	//resultcode
	public static final int RESULTCODE_BOOKMARKATVSELECTED 	   = 101;
	public static final int RESULTCODE_CATALOG_BACK2LASTSCENE  = 104;
	public static final int RESULTCODE_CATALOG_OPEN		   	   = 103;
	public static final int RESULTCODE_CATALOG_OPENTXTCATALOG  = 105;
	public static final int RESULTCODE_CATALOG_BACK2TXTLASTSCENE = 106;
	public static final int RESULTCODE_GROUPATV				   = 108;
	public static final int RESULTCODE_GROUPSELECTATV		   = 110;
	public static final int RESULTCODE_FINISH				   = 130;
	public static final int RESULTCODE_NOTE_DONE			   = 122;
	public static final int RESULTCODE_NOTE_CANCELLED		   = 123;
	public static final int RESULTCODE_ANNOTATIONLIST_ITEM_CLICKED = 126;
	public static final int RESULTCODE_ANNOTATIONLIST_BACK	   = 127;
}
