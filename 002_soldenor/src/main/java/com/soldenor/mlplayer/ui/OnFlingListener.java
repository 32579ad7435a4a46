package com.soldenor.mlplayer.ui;

/**
 * Told of a horizontal fling on LinearLayoutCustom / FrameLayoutCustom: dir 1 towards the left,
 * 2 towards the right (the swipe that closes a detail screen).
 */
public interface OnFlingListener {
	void OnFling(int dir);
}
