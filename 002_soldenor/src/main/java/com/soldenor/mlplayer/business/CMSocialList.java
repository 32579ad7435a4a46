package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The shared part of the social list holders (CMFriend, CMFriendRequest, CMSearchFriend, CMGroup,
 * CMMicroblog, CMTopicList, CMTopicMessage): the list the engine keeps, read each time through the
 * subclass's GetItem, the two listeners, and the Handler that brings callback(ref, what, arg1,
 * arg2) to the main thread: what 1 progress, 2 a list answer (OnUpdateDataFinish), 3 the answer of
 * a single request such as a post (OnRequestFinish).
 */
public class CMSocialList
{
    private static final String TAG = "CMSocialList-Java";

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    private final Object mRef = new WeakReference<CMSocialList>(this);
    final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });

    CMSocialList(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        m_pListener1 = pListener1;
        m_pListener2 = pListener2;
    }

    public void Cancel() { mData.Cancel(); }

    /** Asks for the next page; false before any request, while one runs, or at the end. */
    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    public int GetItemCount() { return mData.size(); }

    /** Asks for the first page of a list action; the answer replaces the list (what 2). */
    boolean Load(String action, Object... params) {
        return mData.Request(action, params);
    }

    /** Calls a single action; its result comes as what 3. */
    boolean Send(String action, Object... params) {
        mData.Send(action, new CMEngine.Reply() {
            @Override
            public void OnReply(int nResult, JSONObject data) {
                callback(mRef, 3, nResult, 0);
            }
        }, params);
        return true;
    }

    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMSocialList pObj = (CMSocialList) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "CMSocialList obj from callback is null");
            return;
        }
        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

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
            case 3:
                if (m_pListener2 != null) {
                    m_pListener2.OnRequestFinish(msg.arg1);
                }
                break;
            default:
                Log.e(TAG, "[ CMSocialList handleMessage ] Unknown type: " + msg.what);
                break;
            }
        }
    };
}
