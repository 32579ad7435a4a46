package com.soldenor.mlplayer.business;

/**
 * Thin wrapper over a native content record. No value is cached in Java: each getter crosses into
 * native and each setter reports native's boolean result. The native object exists from
 * construction until the garbage collector finalizes this wrapper.
 */
public class MyTrainContentItem
{
    /**
     * Field initializers run before the constructor body, so this 0 cannot overwrite a value
     * native sets during construction.
     */
    protected int mNativeObj = 0;
    public MyTrainContentItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	/**
	 * Skips nativeConstructor, so no native record is created here.
	 */
	protected MyTrainContentItem(int nativeObj){
    }
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native String GetID();
    public native boolean SetID(String value);
    public native String GetOrganizer();
    public native boolean SetOrganizer(String value);
    public native String GetRemarks();
    public native boolean SetRemarks(String value);
    public native String GetBusiness();
    public native boolean SetBusiness(String value);
    public native String GetObject();
    public native boolean SetObject(String value);
    public native String GetPurpose();
    public native boolean SetPurpose(String value);
    public native String GetTitle();
    public native boolean SetTitle(String value);
    public native String GetImage();
    public native boolean SetImage(String value);
    public native String GetTrainTime();
    public native boolean SetTrainTime(String value);
    public native String GetApplyDate();
    public native boolean SetApplyDate(String value);
    public native String GetAddress();
    public native boolean SetAddress(String value);
    public native String GetEvaluateid();
    public native boolean SetEvaluateid(String value);
    public native String GetState();
    public native boolean SetState(String value);
    public native String GetFlag();
    public native boolean SetFlag(String value);
    public native String GetCategory();
    public native boolean SetCategory(String value);
    public native String GetTabList();
    public native boolean SetTabList(String value);
    public native String GetRoomid();
    public native boolean SetRoomid(String value);
    public native String GetRoomJid();
    public native boolean SetRoomJid(String value);
    public native String GetRoompwd();
    public native boolean SetRoompwd(String value);
    public native String GetAbsenteeismRecord();
    public native boolean SetAbsenteeismRecord(String value);
    public native String GetMissExamRecord();
    public native boolean SetMissExamRecord(String value);
}
