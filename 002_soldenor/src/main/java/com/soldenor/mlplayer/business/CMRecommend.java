package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of a native recommendation list. Update results are copied into mItems for size() and
 * get().
 */
public class CMRecommend {
    private static final String TAG = "CMRecommend-Java";
    /**
     * Bound to the main looper, so listener calls and every change to mItems run on the main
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
                    // Fetches only the new tail. With 5 items cached and a native count of 12,
                    // indices 5 to 11 are read. A refresh clears the cache and starts again at 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        TRootItem pItem = new TRootItem();
                        // Items that GetItem returns false for are not added.
                        if (GetItem(i, pItem)) {
                            mItems.add(pItem);
                        }
                    }

                    // When arg1 is 100 the items are still merged, but the finish callback is
                    // skipped.
                    if (msg.arg1 != 100) {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                }
                break;
                default:
                    Log.e(TAG, "[ CMRecommend handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    private ArrayList<TRootItem> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public TRootItem get(int nIndex) {
        return mItems.get(nIndex);
    }

    public void SetListener(final IMCommon.IMUpdateDataListener pListener) {
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }
    public CMRecommend() {
        // Native code gets only a weak reference, so it does not keep this object alive.
        nativeConstructor(new WeakReference<>(this));
    }

    /**
     * Creates no native object, because nativeConstructor is not called.
     */
    protected CMRecommend(int i)
    {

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
        CMRecommend pObj = ((WeakReference<CMRecommend>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMRecommend obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    /** The listener lives in the Java field; the engine needs no copy. */
    public void nativeSetListener(Object listener1) { }

    /** The engine's side: the groups of the home page (types course, news, exam, survey, train). */
    private final CMContentList mList = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(new WeakReference<CMRecommend>(CMRecommend.this), 2, nResult, 0);
        }
    });

    private boolean GetItem(int index, TRootItem pItem) {
        JSONObject o = mList.get(index);
        if (o == null) {
            return false;
        }
        pItem.Fill(o);
        return true;
    }
    private int GetItemCount() { return mList.size(); }
    /** 0 refresh, 2 normal load: the engine keeps no cache, so both ask the server. */
    public void SetRequestType(int type) { }
    public int GetNewsItemCount() { return Count("news"); }
    /** The number of pending surveys: the items of the survey group. */
    public int GetSurveyItemCount() { return Count("survey"); }
    /** The number of pending exams: the items of the exam group. */
    public int GetExamItemCount() { return Count("exam"); }
    /** The number of course groups (one per course channel). */
    public int GetCourseItemCount() {
        int n = 0;
        while (Index("course", n) >= 0) {
            n++;
        }
        return n;
    }
    /** The position of the index-th news group, or -1. */
    public int GetNewsItemIndex(int index) { return Index("news", index); }
    /** The position of the index-th course group, or -1. */
    public int GetCourseItemIndex(int index) { return Index("course", index); }
    public int GetCourseItemIndex() { return Index("course", 0); }
    public int GetExamItemIndex() { return Index("exam", 0); }
    public int GetTrainItemIndex() { return Index("train", 0); }
    public boolean IsRefresh() { return mList.IsRefresh(); }
    /** Puts an edited group in place of the one with the same type and category. */
    public boolean Update(TRootItem title) {
        int i = Find(title);
        return i >= 0 && mList.Set(i, title.Json());
    }
    /** Fills the group from the engine's copy of the group with the same type and category. */
    public boolean Refresh(TRootItem title) {
        int i = Find(title);
        return i >= 0 && GetItem(i, title);
    }
    public boolean Request() { return mList.Request("recommend"); }
    public boolean RequestMore() { return mList.RequestMore(); }
    public boolean IsEnd() { return mList.IsEnd(); }
    public boolean IsRunning() { return mList.IsRunning(); }
    public void Cancel() { mList.Cancel(); }
    // The Java engine keeps its state in mList and needs no native object.
    private void nativeConstructor(Object object) { }
    private void nativeDestructor() { }

    /** The items of the first group of type, 0 without one. */
    private int Count(String type) {
        int i = Index(type, 0);
        JSONArray items = i < 0 ? null : mList.get(i).optJSONArray("items");
        return items == null ? 0 : items.length();
    }

    /** The position of the nth group of type, or -1. */
    private int Index(String type, int n) {
        int seen = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).optString("type").equals(type) && seen++ == n) {
                return i;
            }
        }
        return -1;
    }

    private int Find(TRootItem root) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).optString("type").equals(root.GetType())
                    && mList.get(i).optString("categoryid").equals(root.GetCategoryId())) {
                return i;
            }
        }
        return -1;
    }
}
