/*
 * Fetches a paged training list through a CMContentList and keeps a Java copy of its rows as
 * TTrainItemList objects. GetList sends the train_list action through Load to mData. When mData
 * finishes, its OnDone calls callback with what 2, which posts to a main-looper Handler; the
 * Handler copies new rows into mItems and tells the listener. Status, paging and cancel calls go
 * straight to mData, while size and get read only mItems.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTrainList
{
    private static final String TAG = "CMTrainList-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0; //used by native code

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TTrainItemList> mItems = new ArrayList<TTrainItemList>();
    
    /**
     * Sets nothing up and leaves mRef null; a subclass that uses it, as CMTrainSearch does, has to
     * set mRef itself before any request finishes.
     */
    protected CMTrainList(int nativeObj) {
    }
    
    public CMTrainList() {
        // mRef gets a weak reference to this list, which OnDone later hands to callback.
        nativeConstructor(new WeakReference<CMTrainList>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Counts only rows already copied on the main thread, so it can trail mData's own count until
     * the pending completion is handled.
     */
    public int size(){
        return mItems.size();
    }
    
    /**
     * An index outside 0 to size() minus 1 throws IndexOutOfBoundsException.
     */
    public TTrainItemList get(int nIndex){
        return mItems.get(nIndex);
    }
    
    public void SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private void nativeConstructor(Object ref) { mRef = ref; }
    private void nativeDestructor() {}
    public void nativeSetListener(Object listener) {}
    
    /** Trainings of one flag (train_noapply, train_apply or train_over), paged. */
    public boolean GetList  (String hUserInfo) { return Load("train_list", "flag", hUserInfo); }

    // 获取列表中的项
    private boolean GetItem(int nIndex, TTrainItemList pItem) { return mData.get(nIndex, pItem); }

    // 获取列表中项的个数
    private int GetItemCount() { return mData.size(); }
    
    /** Lists are not kept on the device, so there is nothing to load. */
    public boolean LoadFromDB() { return false; }

    public boolean IsRunning() { return mData.IsRunning(); }

    public void Cancel() { mData.Cancel(); }
        
    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean Refresh(TTrainItemList pReferenceItem) { return mData.Refresh(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    public boolean IsRefresh() { return mData.IsRefresh(); }

    public boolean Update(TTrainItemList pTrainItemList) { return mData.Refresh(); }

    /** The server knows one kind of list request, so the type changes nothing. */
    public void SetRequestType(int nRequestType) {}
    
    /** Removes the row at index nId from the list and from its Java copy, as after a sign-up. */
    public boolean RemoveSignUpSuccessTrain(int nId) {
        // mData is changed first; if it rejects the index, mItems is left as it was.
        if (!mData.Remove(nId)) {
            return false;
        }
        // Rows not yet copied have nothing to remove; remove(int) goes by position, so with 5 rows
        // copied nId 3 drops the fourth.
        if (nId < mItems.size()) {
            mItems.remove(nId);
        }
        return true;
    }

    Object mRef = null;
    /**
     * OnDone reads mRef when it runs, so it sees the value the constructor stores after this field
     * has been built.
     */
    private final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });

    /** Asks for the first page of a list action; the answer comes as what 2. */
    boolean Load(String action, Object... params) {
        return mData.Request(action, params);
    }
    
    // called by JNI
    private static void callback(Object ref, int what, int arg1, int arg2) {
        // If the list has been collected, the result is logged and dropped.
        CMTrainList pObj = (CMTrainList) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "CMTrainList obj from callback is null");
            return;
        }
        
        // Posting to the main-looper handler puts list updates and listener calls on the main
        // thread, whatever thread called callback.
        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }
    
    // 在主线程中运行callback
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: { // 进度
                if (m_pListener1 != null){
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                 }
            } break;
                
            case 2: { // 完成
                // With 20 rows copied and 40 in mData after RequestMore, rows 20 to 39 are
                // appended.
                int iPosStart = mItems.size();
                int iPosEnd = GetItemCount();
                // A refresh replaces the copy, so it is cleared and copying starts again at row 0.
                if(IsRefresh())
                {
                    mItems.clear();
                    iPosStart = 0;
                }
                
                for(int i=iPosStart; i<iPosEnd; ++i)
                {
                    TTrainItemList ac = new TTrainItemList();
                    if(GetItem(i, ac))
                    {
                        mItems.add(ac);
                    }
                }
                
                // A cached result updates the rows but does not reach OnUpdateDataFinish.
                if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null)
                {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            } break;
                
            default: {
                Log.e(TAG, "[ CMTrainList handleMessage ] Unknown type: " + msg.what);

            } break;
            }
        }
    };
}
