/*
 * Reuses CMTrainList's paging and main-thread delivery for keyword searches: SearchTrain sends the
 * train_search action through the inherited Load, and results fill the same row copy.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMTrainSearch extends CMTrainList
{
    private static final String TAG = "CMTrainSearch-Java";

    private int mJniData = 0; //used by native code
    
    public CMTrainSearch(IMCommon.IMUpdateDataListener pListener) {
        super(0);
        m_pListener1 = pListener;
        // super(0) skips the parent's setup, so this sets the inherited mRef to a weak reference
        // to this search, which OnDone passes to callback.
        nativeConstructor(new WeakReference<CMTrainSearch>(this));
    }

    protected CMTrainSearch(int nativeObj) {
        super(0);
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor(Object ref) { mRef = ref; }
    private void nativeDestructor() {}
    
    /** Trainings whose title, description or categories hold the keyword, paged. */
    public boolean SearchTrain(String hUserInfo) { return Load("train_search", "key", hUserInfo); }
}
