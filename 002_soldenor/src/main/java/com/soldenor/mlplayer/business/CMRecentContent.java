package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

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

    public native boolean Update();

    @Override
    public native boolean RequestMore();

    @Override
    public native boolean IsEnd();

    private native void nativeConstructor(Object object);

    private native void nativeDestructor();
}
