package com.soldenor.mlplayer.business;

/**
 * Native-backed record without callbacks; same fields as TTrainContentItem except the room fields.
 */
public class TTrainIntroduceItem {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, so mNativeObj stays 0 while finalize still calls
     * nativeDestructor.
     */
    protected TTrainIntroduceItem(int handle) {}
    
    public TTrainIntroduceItem() {
    	nativeConstructor();
        
    }

    /**
     * Called on the finalizer thread at an unspecified time, not when the last reference is
     * dropped.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    
    private native void nativeDestructor();
    
    public native boolean SetID(String newValue);
    public native String GetID();
    
    public native boolean SetBusiness(String newValue);
    public native String GetBusiness(); 
    
    public native boolean SetOrganizer(String newValue);
    public native String GetOrganizer(); 
    
    public native boolean SetCategory(String newValue);
    public native String GetCategory();

    public native boolean SetState(String newValue);
    public native String GetState();
    
    public native boolean SetObject(String newValue);
    public native String GetObject();
    
    public native boolean SetRemarks(String newValue);
    public native String GetRemarks();
    
    public native boolean SetAddress(String newValue);
    public native String GetAddress();

    public native boolean SetTrainDate(String newValue);
    public native String GetTrainDate();

    public native boolean SetApplyDate(String newValue); 
    public native String GetApplyDate(); 

    public native boolean SetEvaluateid(String newValue); 
    public native String GetEvaluateid(); 
    
    public native boolean SetAbsenteeismRecord(String newValue);
    public native String GetAbsenteeismRecord();
    
    public native boolean SetMissExamRecord(String newValue);
    public native String GetMissExamRecord();
    
    public native boolean SetPurpose(String newValue);
    public native String GetPurpose();
}
