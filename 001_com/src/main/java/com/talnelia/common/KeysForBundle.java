/*
 * String keys under which values are put into and read back from bundles; sender and receiver must
 * use the same constant. In several cases the value differs from the constant's name, e.g.
 * HAVETOAST is "FileOpenFlag" and ISBOOKMOVED is "BookMoved". Code that uses the raw string must
 * therefore match the value, not the name.
 */
package com.talnelia.common;

public class KeysForBundle {
	/**
	 * Every value here is distinct, so two keys never overwrite each other in one bundle.
	 */
	public static final String ISFILEASSOCIATION = "FileAssociation";
	public static final String HAVETOAST = "FileOpenFlag";
	public static final String FILEPATH  = "FilePath";
	public static final String CACHEDIR  = "CachedDir";
	public static final String BASEDATA  = "BaseData";
	public static final String READINGDATA = "ReadingData";
	public static final String BOOKINFO  = "BookInfo";
	public static final String GOTODEST  = "GotoDest";
	public static final String CURDOCPOSINFO  = "CurDocPosInfo";
	public static final String ERRORINFOSTR = "ErrorInfo";
	public static final String ISBOOKMOVED = "BookMoved";
	public static final String APP_SOURCE = "appSource";
	
	public static final String OUTLINE = "OutLine";
	public static final String OUTLINEGETTER = "OutlineGetter";
	public static final String TPKCATALOG = "TPKCatalog";
	public static final String CEBXDOCWRAPPER = "CEBXDocWrapper";
	public static final String TXTDOCWRAPPER = "TXTDocWrapper";
	public static final String CURGROUPID = "CurGroupId";
	public static final String ISCATALOGCHANGED = "CatalogChanged";
	public static final String VOUCHERPATH = "VoucherPath";
	
	public static final String PROGRESS = "Progress";
	public static final String TOAST_CONTENT = "ToastContent";
	
	public static final String HAVECHANGES = "HaveChanges";
	public static final String NOTE = "Note";

	public static final String CATALOGELEM = "catalogElem";

	public static final String TXTCATALOGMGR = "TxtCatalogMgr";
	
	public static final String CURTXTOFFSET = "CurrentTxtOffset";


}
