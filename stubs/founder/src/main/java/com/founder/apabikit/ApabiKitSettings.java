/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit;

import com.founder.apabikit.def.APABIKIT_PAGE_ANIMATION;

/** Page animation and margins (pixels) the page view uses. */
public class ApabiKitSettings {
	APABIKIT_PAGE_ANIMATION animation = APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_CURL;
	int top, bottom, left, right;

	public void setAnimationType(APABIKIT_PAGE_ANIMATION animation) { this.animation = animation; }

	public void setTopPageMargin(int v) { top = v; }

	public void setBottomPageMargin(int v) { bottom = v; }

	public void setLeftPageMargin(int v) { left = v; }

	public void setRightPageMargin(int v) { right = v; }
}
