/*
 * Keeps a paged list of sign-in tasks, fetched through a CMContentList with the train_signin_list
 * action, and mirrors its rows as TTrainSignInItem objects for the UI. When mData reports
 * completion, OnDone passes the result to callback as what 2. The main-looper Handler then copies
 * the new rows and tells the listener. Status, paging and cancel calls go to mData, while size and
 * get read the Java copy that only the handler fills.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// 用于签到管理
public class CMTrainSignInList
{
    private static final String TAG = "CMTrainSignInList-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0; //used by native code

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TTrainSignInItem> mItems = new ArrayList<TTrainSignInItem>();
    
    protected CMTrainSignInList(int nativeObj) {
    }
    
    /**
     * Sets mRef, which OnDone passes to callback; the protected constructor leaves it null.
     */
    public CMTrainSignInList() {
        nativeConstructor(new WeakReference<CMTrainSignInList>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public int size(){
        return mItems.size();
    }
    
    public TTrainSignInItem get(int nIndex){
        return mItems.get(nIndex);
    }
    
    public void SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private void nativeConstructor(Object ref) { mRef = ref; }
    private void nativeDestructor() {}
    public void nativeSetListener(Object listener) {}
    /** The sign-in tasks of the user's trainings, newest first, paged; the argument is not used. */
    public boolean RequestTrainSigninList(String hUserInfo) { return mData.Request("train_signin_list"); }

    // 获取列表中的项
    private boolean GetItem(int nIndex, TTrainSignInItem pItem) { return mData.get(nIndex, pItem); }

    // 获取列表中项的个数
    private int GetItemCount() { return mData.size(); }
    
    public boolean IsRunning() { return mData.IsRunning(); }
    public void Cancel() { mData.Cancel(); }
    
    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean Refresh(TTrainSignInItem pReferenceItem) { return mData.Refresh(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    public boolean IsRefresh() { return mData.IsRefresh(); }

    public boolean Update(TTrainSignInItem pTrainSignInItem) { return mData.Refresh(); }

    /** The server knows one kind of list request, so the type changes nothing. */
    public void SetRequestType(int nRequestType) {}
    /** Removes the row at index nId from the list and from its Java copy. */
    public boolean RemoveSuccessItem(int nId) {
        // If mData rejects the index, false is returned and mItems stays as it was.
        if (!mData.Remove(nId)) {
            return false;
        }
        // Only rows already copied can be removed from mItems, and remove(int) works by position,
        // not by value.
        if (nId < mItems.size()) {
            mItems.remove(nId);
        }
        return true;
    }

    private Object mRef = null;
    /**
     * OnDone reads mRef at call time, after the constructor has set it, and always reports as what
     * 2 with the result code in arg1.
     */
    private final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });
    
    // called by JNI
    private static void callback(Object ref, int what, int arg1, int arg2) {
        // A collected list yields null here; the result is then logged and dropped.
        CMTrainSignInList pObj = (CMTrainSignInList) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "CMTrainSignInList obj from callback is null");
            return;
        }
        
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
                // With 10 rows copied and 25 in mData, rows 10 to 24 are appended; on a refresh
                // the copy is cleared and rows 0 to 24 are taken.
                int iPosStart = mItems.size();
                int iPosEnd = GetItemCount();
                if(IsRefresh())
                {
                    mItems.clear();
                    iPosStart = 0;
                }
                
                for(int i=iPosStart; i<iPosEnd; ++i)
                {
                    TTrainSignInItem ac = new TTrainSignInItem();
                    if(GetItem(i, ac))
                    {
                        mItems.add(ac);
                    }
                }
                // ESuccessCache results update mItems silently; any other code, errors included,
                // reaches OnUpdateDataFinish.
                if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null)
                {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            } break;
                
            default: {
                Log.e(TAG, "[ CMTrainSignInList handleMessage ] Unknown type: " + msg.what);

            } break;
            }
        }
    };
}
