/*
 * Extends TBrowserItem with courseware values: the set id, entry file path, download URL, learned
 * and decompressed flags, local path and check status. It carries them to and from JSON next to
 * the inherited fields. Fill and Json each let the parent handle its part first and then read or
 * add the courseware keys, so one JSON object holds both.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TCoursewareItem extends TBrowserItem
{
    private static final String TAG = "TCoursewareItem-Java";

    private int mJniData = 0; //used by native code
    
    public TCoursewareItem() {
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
        // Both listeners go into the inherited fields; nativeSetListener is overridden as empty,
        // so nothing else is registered.
        m_pListener1 = pUpdateDataListener;
        m_pListener2 = pRatingListener;
        nativeSetListener(pUpdateDataListener, pRatingListener);
    }

    // The Java engine keeps the values in the fields below and needs no native object.
    private void nativeConstructor(Object ref) { }
    private void nativeDestructor() { }
    @Override
    public void nativeSetListener(Object listener1, Object listener2) { }
    
    @Override
    public TCoursewareItem CopyFromTBrowserItem(TBrowserItem pSource) { super.CopyFromTBrowserItem(pSource); return this; }
    
    private String mSetID = "";
    private String mEntryFilePath = "";
    private String mDownloadUrl = "";
    private boolean mIsLearned = false;
    private String mLocalFilePath = "";
    private int mCheckStatus = 0;
    private boolean mDecompressed = false;
    
    public String GetSetID() { return mSetID; }
    public boolean SetSetID(String value) { mSetID = value; return true; }
    
    public String GetEntryFilePath() { return mEntryFilePath; }
    public boolean SetEntryFilePath(String value) { mEntryFilePath = value; return true; }
    
    public String GetDownloadUrl() { return mDownloadUrl; }
    public boolean SetDownloadUrl(String value) { mDownloadUrl = value; return true; }
    
    public boolean GetIsLearned() { return mIsLearned; }
    public boolean SetIsLearned(boolean value) { mIsLearned = value; return true; }
    
    public String GetLocalFilePath() { return mLocalFilePath; }
    public boolean SetLocalFilePath(String value) { mLocalFilePath = value; return true; }
    
    public int GetCheckStatus() { return mCheckStatus; }
    public boolean SetCheckStatus(int value) { mCheckStatus = value; return true; }
    
    public boolean GetDecompressed() { return mDecompressed; }
    public boolean SetDecompressed(boolean value) { mDecompressed = value; return true; }

    @Override
    void Fill(JSONObject o) {
        // Missing keys give "" for strings, false for the flags and 0 for checkstatus, so a
        // partial object resets absent values rather than keeping old ones.
        super.Fill(o);
        mSetID = o.optString("setid");
        mEntryFilePath = o.optString("entryfilepath");
        mDownloadUrl = o.optString("downloadurl");
        mIsLearned = o.optBoolean("islearned");
        mLocalFilePath = o.optString("localfilepath");
        mCheckStatus = o.optInt("checkstatus");
        mDecompressed = o.optBoolean("decompressed");
    }

    @Override
    JSONObject Json() {
        try {
            // A string field set to null is left out by put, and a later Fill reads it back as "".
            return super.Json().put("setid", mSetID).put("entryfilepath", mEntryFilePath)
                    .put("downloadurl", mDownloadUrl).put("islearned", mIsLearned)
                    .put("localfilepath", mLocalFilePath).put("checkstatus", mCheckStatus)
                    .put("decompressed", mDecompressed);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
