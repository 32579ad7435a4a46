package com.soldenor.mlplayer.business;

/**
 * Wrapper over a native exercise entry. Counts and strings are read from native on each call, and
 * setters return native's boolean result.
 */
public class TExerciseListItem
{
    protected int mNativeObj = 0;
    public TExerciseListItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	/**
	 * Creates no native object.
	 */
	protected TExerciseListItem(int nativeObj){
    }
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native String GetID();
    public native boolean SetID(String value);
    public native String GetTitle();
    public native boolean SetTitle(String value);
    public native String GetDesc();
    public native boolean SetDesc(String value);
    public native int GetQuestioncount();
    public native boolean SetQuestioncount(int value);
    public native int GetUsercompletecount();
    public native boolean SetUsercompletecount(int value);
    public native int GetUncompletecount();
    public native boolean SetUncompletecount(int value);
    public native int GetRightCount();
    public native boolean SetRightCount(int value);
    public native int GetWrongCount();
    public native boolean SetWrongCount(int value);
    public native String GetPubdate();
    public native boolean SetPubdate(String value);
    public native String GetCategory();
    public native boolean SetCategory(String value);
    public native int GetCurIndex();
    public native boolean SetCurIndex(int value);
    /**
     * These five getters have no matching setters, so they are read-only from Java.
     */
    public native String GetExerciseListItemID();
    public native String GetExerciseListItemTitle();
    public native String GetExerciseListItemDesc();
    public native String GetExerciseListItemPubdate();
    public native String GetExerciseListItemCategory();
}
