package com.soldenor.mlplayer.business;

/**
 * Wrapper around a native category item. Every getter and setter reads or writes the native
 * object.
 */
public class CMCategoryItem{
	protected int	mNativeObj = 0;
	public CMCategoryItem()
	{
		nativeConstructor();
	}
	
	/**
	 * Wraps an existing native object by its handle instead of creating a new one.
	 */
	protected CMCategoryItem(int _nativeObj)
	{
		mNativeObj = _nativeObj;
	}
	
    /**
     * Releases the native object when the wrapper is collected, whichever constructor made it.
     */
    protected void finalize() throws Throwable
	{
    	nativeDestructor();
	}
    private native void nativeConstructor();
    private native void nativeDestructor();	

    public native String GetID();
	public native String GetTitle();
	public native String GetType();
	public native String GetImage();
	public native boolean GetSubscription();
	public native boolean GetEnablesubscription();
	public native boolean GetIsSubscribe();
	public native int  GetItemcount();
	public native int  GetPositionCourseItem();

	public native boolean SetID(String id);
	public native boolean SetTitle(String title);
	public native boolean SetType(String type);
	public native boolean SetImage(String image);
	public native void SetSubscription(boolean subscription);
	public native boolean SetEnablesubscription(boolean enablesubscription);
	public native boolean SetItemcount(int itemcount);
	public native boolean SetIsSubscribe(boolean enablesubscription);
	public native void SetSubscribe(boolean subscribe);

	public native int  FrontChildItemCount();
	
	public native int  ChildItemCount();
	public native CMCategoryItem GetChildItem(int nIndex);
	

	public native int GetSubscribeItemCount();
	public native CMCategoryItem GetSubscribeChildItem(int nIndex);
	
	public native int EnablesubscriptionChildItemCount();
	public native CMCategoryItem GetEnablesubscriptionChildItem(int nIndex);
	
	public native void RemoveChildItem(int nIndex);

};
