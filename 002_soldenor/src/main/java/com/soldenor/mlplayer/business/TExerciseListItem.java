/*
 * Plain holder for one exercise list entry: text values, question counts, right and wrong counts
 * and a current index, each with a getter and a setter that stores the value as given.
 */
package com.soldenor.mlplayer.business;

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
	 * Leaves out the empty nativeConstructor call; the field defaults are the same either way.
	 */
	protected TExerciseListItem(int nativeObj){
    }
    private String mID = "";
    private String mTitle = "";
    private String mDesc = "";
    /**
     * The counts are independent: nothing keeps, for example, Usercompletecount plus
     * Uncompletecount equal to Questioncount.
     */
    private int mQuestioncount = 0;
    private int mUsercompletecount = 0;
    private int mUncompletecount = 0;
    private int mRightCount = 0;
    private int mWrongCount = 0;
    private String mPubdate = "";
    private String mCategory = "";
    /**
     * Current position as last set by the caller; it is not bounded by Questioncount.
     */
    private int mCurIndex = 0;

    private void nativeConstructor() {
    }
    private void nativeDestructor() {
    }
    public String GetID() {
        return mID;
    }
    /**
     * Setters accept null, which the matching getter then returns instead of "".
     */
    public boolean SetID(String value) {
        mID = value;
        return true;
    }
    public String GetTitle() {
        return mTitle;
    }
    public boolean SetTitle(String value) {
        mTitle = value;
        return true;
    }
    public String GetDesc() {
        return mDesc;
    }
    public boolean SetDesc(String value) {
        mDesc = value;
        return true;
    }
    public int GetQuestioncount() {
        return mQuestioncount;
    }
    public boolean SetQuestioncount(int value) {
        mQuestioncount = value;
        return true;
    }
    public int GetUsercompletecount() {
        return mUsercompletecount;
    }
    public boolean SetUsercompletecount(int value) {
        mUsercompletecount = value;
        return true;
    }
    public int GetUncompletecount() {
        return mUncompletecount;
    }
    public boolean SetUncompletecount(int value) {
        mUncompletecount = value;
        return true;
    }
    public int GetRightCount() {
        return mRightCount;
    }
    public boolean SetRightCount(int value) {
        mRightCount = value;
        return true;
    }
    public int GetWrongCount() {
        return mWrongCount;
    }
    public boolean SetWrongCount(int value) {
        mWrongCount = value;
        return true;
    }
    public String GetPubdate() {
        return mPubdate;
    }
    public boolean SetPubdate(String value) {
        mPubdate = value;
        return true;
    }
    public String GetCategory() {
        return mCategory;
    }
    public boolean SetCategory(String value) {
        mCategory = value;
        return true;
    }
    public int GetCurIndex() {
        return mCurIndex;
    }
    /**
     * Any int is stored, whether negative or past the question count.
     */
    public boolean SetCurIndex(int value) {
        mCurIndex = value;
        return true;
    }
    /**
     * The GetExerciseListItem getters return the same fields as GetID, GetTitle, GetDesc,
     * GetPubdate and GetCategory; there are no separate values behind them.
     */
    public String GetExerciseListItemID() {
        return mID;
    }
    public String GetExerciseListItemTitle() {
        return mTitle;
    }
    public String GetExerciseListItemDesc() {
        return mDesc;
    }
    public String GetExerciseListItemPubdate() {
        return mPubdate;
    }
    public String GetExerciseListItemCategory() {
        return mCategory;
    }
}
