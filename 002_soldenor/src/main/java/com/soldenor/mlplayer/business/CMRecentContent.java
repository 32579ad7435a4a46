package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CMRecentContent extends CMContenthandler {
    private static final String TAG = "CMRecentContent-Java";
    private int mJniData = 0;

    public CMRecentContent(IMCommon.IMUpdateDataListener pListener) {
        // super(0) stops the parent from making a native object. This class makes its own below,
        // after the listener is set.
        super(0);
        m_pListener1 = pListener;
        nativeConstructor(new WeakReference<>(this));
    }

    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    protected CMRecentContent(int i) {
        super(0);
    }

    /** Loads the recent items kept on the device, newest first, paged. */
    public boolean Update() {
        synchronized (CMRecentContent.class) {
            return mList.Local(CMContentList.Load(FileName()));
        }
    }

    @Override
    public boolean RequestMore() { return mList.RequestMore(); }

    // The Java engine keeps its state in mList and needs no native object.
    private void nativeConstructor(Object object) { }

    private void nativeDestructor() { }

    /** The recent items of the user logged in: recent.json in that user's folder of the files dir. */
    static String FileName() {
        return CMContentList.UserFile("recent.json");
    }

    private static final int MAX = 50;

    /** Puts an item opened from a list (CMGlobal.NavgateItem) first among the recent items. */
    public static void Add(TBrowserItem item) {
        Add(item.Json());
    }

    /** Puts an opened item first among the recent items, dated today (the list groups by date). */
    static void Add(JSONObject item) {
        if (item == null) {
            return;
        }
        synchronized (CMRecentContent.class) {
            JSONArray all = CMContentList.Load(FileName());
            JSONArray out = new JSONArray();
            try {
                out.put(new JSONObject(item.toString()).put("pubdate",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
            } catch (JSONException e) {
                return;
            }
            for (int i = 0; i < all.length() && out.length() < MAX; i++) {
                JSONObject o = all.optJSONObject(i);
                if (!(o.optString("flag").equals(item.optString("flag")) && o.optString("id").equals(item.optString("id")))) {
                    out.put(o);
                }
            }
            CMContentList.Save(FileName(), out);
        }
    }
}
