// Stand-in for SDL's Android glue (org.libsdl.app, not available): the video surface of the
// player screen. It is a plain SurfaceView; the player (CMPlayerUtility) draws on it.
package org.libsdl.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView {

	public SDLSurface(Context context) {
		super(context);
	}

	public SDLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
