package com.soldenor.mlplayer;

/**
 * Interfaces between the player (CMPlayerUtility) and its screens.
 */
public class IMDataInter {

	/** What the player reports to the screen that plays. */
	public interface IMPlayerUtilityObserver {
		void OnAllCompleted();

		void VideoDraw(int[] data, int nWidth, int nHeight);

		void StateChange(int nNewState, int nOldState);

		void ProgressChange(int nBufPer, int nPlayPos);

		void OnError(int nErrCode);
	}
}
