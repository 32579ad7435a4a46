package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The user's own trainings (those applied for and accepted), paged. As in CMTrainList, the items
 * are copied into mItems on the main thread when a page arrives, so size() and get() see the whole
 * list held so far.
 */
public class CMMyTrainList
{
    private static final String TAG = "CMMyTrainList-Java";

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TMyTrainItem> mItems = new ArrayList<TMyTrainItem>();
    private final Object mRef = new WeakReference<CMMyTrainList>(this);
    private final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });

    public int size(){
        return mItems.size();
    }
    
    public TMyTrainItem get(int nIndex){
        return mItems.get(nIndex);
    }
    
    public void SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
    }

    /** Asks for the first page; the answer replaces the list (what 2). */
    public boolean GetMyTrainList() { return mData.Request("mytrain_list"); }

    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    public void Cancel() { mData.Cancel(); }

    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMMyTrainList pObj = (CMMyTrainList) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "CMMyTrainList obj from callback is null");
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
                // A first page or refresh rebuilds the copy; a further page adds its new items.
                int iPosStart = mItems.size();
                if (mData.IsRefresh())
                {
                    mItems.clear();
                    iPosStart = 0;
                }
                for (int i = iPosStart; i < mData.size(); ++i)
                {
                    TMyTrainItem ac = new TMyTrainItem();
                    if (mData.get(i, ac))
                    {
                        mItems.add(ac);
                    }
                }
                if (m_pListener1 != null)
                {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
            } break;
                
            default: {
                Log.e(TAG, "[ CMMyTrainList handleMessage ] Unknown type: " + msg.what);
            } break;
            }
        }
    };
}
