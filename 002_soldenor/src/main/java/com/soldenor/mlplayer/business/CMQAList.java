package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of a native question-and-answer list. Update results are copied into mItems, and
 * request and rating results go to the second and third listeners.
 */
public class CMQAList {
    private static final String TAG = "CMQAList-Java";
    /**
     * Bound to the main looper, so all three listeners and every change to mItems run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: {
                    // Fetches only the new tail. With 10 items cached and a native count of 25,
                    // indices 10 to 24 are read. A refresh clears the cache and starts again at 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        TQAItem pItem = new TQAItem();
                        // Items that GetItem returns false for are left out of mItems.
                        if (GetItem(i, pItem)) {
                            mItems.add(pItem);
                        }
                    }

                    // When arg1 is 100 the items are still merged, but OnUpdateDataFinish is not
                    // raised.
                    if (msg.arg1 != 100) {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                }
                break;
                // Passes a single result code to the simple-result listener.
                case 3:
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                // OnRating receives both arg1 and arg2.
                case 6:
                    if (m_pListener3 != null) {
                        m_pListener3.OnRating(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMQAList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    protected IMCommon.IMRatingListener m_pListener3 = null;

    private ArrayList<TQAItem> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public TQAItem get(int nIndex) {
        return mItems.get(nIndex);
    }

    /**
     * Each listener is kept for the handler and also passed to native code. In the handler a null
     * listener only silences its own message type.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pSimpleResultListener, IMCommon.IMRatingListener pRatingListener) {
        m_pListener1 = pListener;
        m_pListener2 = pSimpleResultListener;
        m_pListener3 = pRatingListener;
        nativeSetListener(pListener, pSimpleResultListener, pRatingListener);
    }

    public CMQAList() {
        // Native code gets only a weak reference, so it does not keep this object alive.
        nativeConstructor(new WeakReference<>(this));
    }

    /**
     * Creates no native object, because nativeConstructor is not called.
     */
    protected CMQAList(int i) {

    }
    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }
    /**
     * Called from native code. Events for an object that has been collected are logged and
     * dropped.
     */
    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMQAList pObj = ((WeakReference<CMQAList>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMQAList obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public native void nativeSetListener(Object listener1, Object listener2, Object listener3);
    private native boolean GetItem(int index, TQAItem pItem);
    public native void SetRequestType(int type);
    private native int GetItemCount();
    public native boolean IsRefresh();
    public native boolean Update(TQAItem title);
    public native boolean Refresh(TQAItem title);
    public native boolean RequestMore();
    public native boolean IsEnd();
    public native boolean IsRunning();
    public native void Cancel();

    public native boolean NewQuestion(String title,int categoryId,int flag,String description);

    public native boolean Search(String keyword,String categoryId,String tag);

    public native boolean GetHot();

    public native boolean GetNew();

    public native boolean GetByCategory(String categoryId);

    public native boolean GetMyQuestion();

    public native boolean GetMyAnswer();

    public native boolean GetMyAttention();

    public native boolean GetAllQAByCategoryId(String categoryId);

    public native boolean AnswerQuestion(String questionID,int isAdmin,String content);

    private native void nativeConstructor(Object object);

    public native boolean GetQuestionbyId(String questionId);

    private native void nativeDestructor();

    public native boolean AttentionQuestion(String queionId);
}
