package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Arrays;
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

    /** Rows of one page. */
    static final int PAGE_SIZE = 10;

    private final CMQuizTask mLoad = new CMQuizTask();
    private final CMQuizTask mAct = new CMQuizTask(false);
    private WeakReference<CMQAList> mRef = new WeakReference<>(this);
    /** The engine's side: every row of the current query loaded so far, changed on the main thread. */
    private ArrayList<JSONObject> mRows = new ArrayList<>();
    private Object[] mQuery = null;
    private int mPage = 0;
    private boolean mRefresh = false;
    private boolean mEnd = true;

    /** The listeners are kept in the fields the handler reads. */
    public void nativeSetListener(Object listener1, Object listener2, Object listener3) {
    }
    private boolean GetItem(int index, TQAItem pItem) {
        if (index < 0 || index >= mRows.size()) {
            return false;
        }
        pItem.Set(mRows.get(index));
        return true;
    }
    /** The Java engine has one kind of request per query. */
    public void SetRequestType(int type) {
    }
    /** All rows of the current query loaded so far. */
    private int GetItemCount() {
        return mRows.size();
    }
    /** Whether the last result was the first page of a query (the copy starts again). */
    public boolean IsRefresh() {
        return mRefresh;
    }
    /** Puts the item in place of the listed question with its id. */
    public boolean Update(TQAItem title) {
        for (int i = 0; i < mItems.size(); ++i) {
            if (mItems.get(i).GetID().equals(title.GetID())) {
                mItems.set(i, title);
                return true;
            }
        }
        return false;
    }
    /** Fills the item with the loaded row of its question. */
    public boolean Refresh(TQAItem title) {
        for (JSONObject o : mRows) {
            if (CMQuizStore.Str(o, "id").equals(title.GetID())) {
                title.Set(o);
                return true;
            }
        }
        return false;
    }
    /** Loads the next page; false before any query, at the end, or while a page is loading. */
    public boolean RequestMore() {
        if (mQuery == null || mEnd || mLoad.IsRunning()) {
            return false;
        }
        return Page(mPage + 1);
    }
    /** Whether all rows are loaded; true before any query, and it stays as it was while a page loads. */
    public boolean IsEnd() {
        return mEnd;
    }
    public boolean IsRunning() {
        return mLoad.IsRunning() || mAct.IsRunning();
    }
    public void Cancel() {
        mLoad.Cancel();
        mAct.Cancel();
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Asks a question: title and description make its text, flag 1 asks anonymously. */
    public boolean NewQuestion(String title,int categoryId,int flag,String description) {
        String text = description == null || description.length() == 0 ? title : title + "\n" + description;
        return mAct.Call("qa_ask", Result(), "category", categoryId, "anonymous", flag, "question", text, "value", 0);
    }

    /** Questions with the flag ("all", "resolved" or "unresolved") in the category ("" = any) whose text holds the keyword. */
    public boolean Search(String flag,String categoryId,String keyword) {
        return Query("type", "search", "flag", flag, "category", categoryId, "key", keyword);
    }

    /** All questions, newest first. */
    public boolean GetHot() {
        return Query("type", "all");
    }

    public boolean GetNew() {
        return Query("type", "new");
    }

    /** The questions of a category and its subcategories. */
    public boolean GetByCategory(String categoryId) {
        return Query("type", "category", "category", categoryId);
    }

    public boolean GetMyQuestion() {
        return Query("type", "mine");
    }

    public boolean GetMyAnswer() {
        return Query("type", "myanswer");
    }

    public boolean GetMyAttention() {
        return Query("type", "attention");
    }

    public boolean GetAllQAByCategoryId(String categoryId) {
        return Query("type", "category", "category", categoryId);
    }

    /** Answers a question (isAdmin 1 = anonymously); then OnRequestFinish. */
    public boolean AnswerQuestion(String questionID,int isAdmin,String content) {
        return mAct.Call("qa_answer", Result(), "qid", questionID, "anonymous", isAdmin, "answer", content);
    }

    private void nativeConstructor(Object object) {
        mRef = (WeakReference<CMQAList>) object;
    }

    /** The one question, or ENothing when the id is unknown. */
    public boolean GetQuestionbyId(String questionId) {
        return Query("type", "id", "id", questionId);
    }

    private void nativeDestructor() {
    }

    /** Follows the question, or stops following it; then OnRating(new state 1/0, result). */
    public boolean AttentionQuestion(String queionId) {
        final String id = queionId;
        return mAct.Call("qa_follow", new CMQuizTask.Done() {
            @Override
            public void Finish(int nResult, JSONObject data) {
                int attention = data.optInt("attention");
                if (nResult == IMCommon.TResult.ESuccess) {
                    for (JSONObject o : mRows) {
                        if (CMQuizStore.Str(o, "id").equals(id)) {
                            CMQuizStore.Set(CMQuizStore.Set(o, "attention", attention), "pv", data.optInt("pv"));
                        }
                    }
                    for (TQAItem item : mItems) {
                        if (item.GetID().equals(id)) {
                            item.SetAttention(attention, data.optInt("pv"));
                        }
                    }
                }
                callback(mRef, 6, attention, nResult);
            }
        }, "qid", id);
    }

    private CMQuizTask.Done Result() {
        return new CMQuizTask.Done() {
            @Override
            public void Finish(int nResult, JSONObject data) {
                callback(mRef, 3, nResult, 0);
            }
        };
    }

    /** Starts a query at its first page. */
    private boolean Query(Object... query) {
        mQuery = query;
        mPage = 0;
        mEnd = true;
        mItems.clear();
        return Page(1);
    }

    private boolean Page(final int page) {
        Object[] params = Arrays.copyOf(mQuery, mQuery.length + 4);
        params[mQuery.length] = "page";
        params[mQuery.length + 1] = page;
        params[mQuery.length + 2] = "size";
        params[mQuery.length + 3] = PAGE_SIZE;
        return mLoad.Call("qa_list", new CMQuizTask.Done() {
            @Override
            public void Finish(int nResult, JSONObject data) {
                // A first page starts the list afresh, so a failed one leaves it empty.
                if (page == 1) {
                    mRows = new ArrayList<>();
                }
                if (nResult == IMCommon.TResult.ESuccess || nResult == IMCommon.TResult.ENothing) {
                    mRows.addAll(CMQuizStore.Rows(data, "items"));
                    mPage = page;
                    mEnd = mRows.size() >= data.optInt("total");
                    mRefresh = page == 1;
                } else {
                    // Nothing new: the copy stays as it is.
                    mRefresh = false;
                }
                // Copied in this same turn, so IsEnd and size() change together for the screens.
                mHandler.handleMessage(mHandler.obtainMessage(2, nResult, 0));
            }
        }, params);
    }
}
