// Stand-in for SDL's Android glue (org.libsdl.app, not available): the player activity's base.
// It is the app's BaseActivity with the video surface field; no native library is loaded.
package org.libsdl.app;

import com.soldenor.mlplayer.BaseActivity;

public class SDLActivity extends BaseActivity {
	protected static SDLSurface mSurface;
}
