package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

/**
 * Adds courseware fields to TBrowserItem, and native state is made by this class's own
 * nativeConstructor.
 */
public class TCoursewareItem extends TBrowserItem
{
    private static final String TAG = "TCoursewareItem-Java";

    private int mJniData = 0; //used by native code
    
    public TCoursewareItem() {
        // Calls the int base constructor, then creates this class's native object with a weak
        // reference to itself.
        super(0);
        nativeConstructor(new WeakReference<TCoursewareItem>(this));
    }

    protected TCoursewareItem(int nativeObj) {
        super(0);
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    
    @Override
    public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener){
        // Both listeners are kept in Java fields and also handed to native.
        m_pListener1 = pUpdateDataListener;
        m_pListener2 = pRatingListener;
        nativeSetListener(pUpdateDataListener, pRatingListener);
    }

    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
    @Override
    public native void nativeSetListener(Object listener1, Object listener2);
    
    @Override
    public native TCoursewareItem CopyFromTBrowserItem(TBrowserItem pSource);
    
    public native String GetSetID();
    public native boolean SetSetID(String value);
    
    public native String GetEntryFilePath();
    public native boolean SetEntryFilePath(String value);
    
    public native String GetDownloadUrl();
    public native boolean SetDownloadUrl(String value);
    
    public native boolean GetIsLearned();
    public native boolean SetIsLearned(boolean value);
    
    public native String GetLocalFilePath();
    public native boolean SetLocalFilePath(String value);
    
    public native int GetCheckStatus();
    public native boolean SetCheckStatus(int value);
    
    public native boolean GetDecompressed();
    public native boolean SetDecompressed(boolean value);
}
