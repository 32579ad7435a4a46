/*
 * Loads the question-and-answer category tree in one request and keeps it in mTop for lookups by
 * position or by id. UpdateData calls mTask. When the task finishes, its result and the new tree
 * come back through callback as what 2, and the main-thread handler passes them to m_pListener1.
 * GetInstance hands out one shared instance, created on first use. Cancel stops the task and also
 * drops any finish message already queued, so no listener call arrives for that load.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMQACategory {
    private static final String TAG = "CMQACategory-Java";
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMQACategory handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };
    private static CMQACategory gCMQACategory = null;
    /**
     * The shared instance is created on the first call and returned on every later call.
     */
    public static CMQACategory GetInstance()
    {
        if(null == gCMQACategory)
        {
            gCMQACategory = new CMQACategory();
        }
        return  gCMQACategory;
    }
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    public void SetListener(final IMCommon.IMUpdateDataListener pListener) {
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }
    protected CMQACategory() {
        nativeConstructor(new WeakReference<>(this));
    }
    /**
     * This constructor skips nativeConstructor, but mRef still holds the field initializer's weak
     * reference to this, so callbacks still reach the instance.
     */
    protected CMQACategory(int i) {

    }
    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }
    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMQACategory pObj = ((WeakReference<CMQACategory>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMQACategory obj from callback is null");
            return;
        }

        // sendMessage queues the message, so the listener runs on a later turn of the main loop,
        // never inside callback itself.
        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    private final CMQuizTask mTask = new CMQuizTask();
    private WeakReference<CMQACategory> mRef = new WeakReference<>(this);
    /** The top level of the tree, built on the main thread when a load ends. */
    private ArrayList<CMQACategoryItem> mTop = new ArrayList<>();

    /** The listener is kept in m_pListener1, which the handler reads. */
    public void nativeSetListener(Object listener1) {
    }
    /** The Java engine has one kind of request. */
    public void SetRequestType(int type) {
    }
    /** The number of top categories; 0 until the tree is loaded. */
    public int GetItemCount() {
        return mTop.size();
    }
    /** The tree is loaded whole. */
    public boolean IsRefresh() {
        return true;
    }
    /** Loads the tree again. */
    public boolean Update(CMQACategoryItem item) {
        return UpdateData();
    }
    /** Copies the loaded category with the item's id into it. */
    public boolean Refresh(CMQACategoryItem item) {
        // Find walks the whole tree, so the id of a subcategory is found as well as the id of a
        // top category. When nothing matches, item is left unchanged.
        CMQACategoryItem found = Find(mTop, item.GetID());
        if (found != null) {
            item.Set(found);
        }
        return found != null;
    }
    public boolean RequestMore() {
        return false;
    }
    public boolean IsEnd() {
        return true;
    }
    public boolean IsRunning() {
        return mTask.IsRunning();
    }
    public void Cancel() {
        mTask.Cancel();
        // Removing the queued messages means a finish already posted by a load that has ended is
        // not delivered after Cancel.
        mHandler.removeCallbacksAndMessages(null);
    }
    public boolean GetItem(int nIndex, CMQACategoryItem pItem) {
        CMQACategoryItem top = GetTopItem(nIndex);
        if (top != null) {
            pItem.Set(top);
        }
        return top != null;
    }
    public CMQACategoryItem GetTopItem(int nIndex) {
        // A negative index or one past the end gives null instead of throwing, so GetItem returns
        // false and leaves pItem untouched.
        return nIndex >= 0 && nIndex < mTop.size() ? mTop.get(nIndex) : null;
    }
    public int TopItemCount() {
        return mTop.size();
    }
    /** Fetches the whole tree; then OnUpdateDataFinish with 0, 4 when there is no category, or the error. */
    public boolean UpdateData() {
        return mTask.Call("qa_categories", new CMQuizTask.Done() {
            @Override
            public void Finish(int nResult, JSONObject data) {
                // Only a success replaces the tree, and it swaps in a whole new list. On any other
                // result the previous mTop stays and the result is passed on unchanged. A success
                // with 0 rows is reported as ENothing, and it still empties mTop.
                if (nResult == IMCommon.TResult.ESuccess) {
                    ArrayList<CMQACategoryItem> top = new ArrayList<>();
                    for (JSONObject o : CMQuizStore.Rows(data, "items")) {
                        CMQACategoryItem item = new CMQACategoryItem();
                        item.Set(o);
                        top.add(item);
                    }
                    mTop = top;
                    if (top.isEmpty()) {
                        nResult = IMCommon.TResult.ENothing;
                    }
                }
                callback(mRef, 2, nResult, 0);
            }
        });
    }
    public void CancelUpdate() {
        Cancel();
    }
    private void nativeConstructor(Object object) {
        mRef = (WeakReference<CMQACategory>) object;
    }
    private void nativeDestructor() {
    }

    /**
     * The search is depth-first. Each category is tested before its children, and its whole
     * subtree is searched before the next sibling, so the first match in that order is returned.
     */
    private static CMQACategoryItem Find(ArrayList<CMQACategoryItem> items, String id) {
        for (CMQACategoryItem c : items) {
            if (c.GetID().equals(id)) {
                return c;
            }
            // The children are gathered into a list so that the same method can search them
            // recursively.
            ArrayList<CMQACategoryItem> children = new ArrayList<>();
            for (int i = 0; i < c.ChildItemCount(); ++i) {
                children.add(c.GetChildItem(i));
            }
            CMQACategoryItem in = Find(children, id);
            if (in != null) {
                return in;
            }
        }
        return null;
    }
}
