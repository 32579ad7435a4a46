/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

/** Progress of dividing a book into reflow pages, called on the main thread. */
public interface DividePageUpdater {
	void updatePageNums(int pages);
	void updateProgress(int cur, int total);
	void timeTips(int leftTime);
	void showProgress(long startTime);
	void onDivideFalied();
	void onCancle();
	void onDivideStart();
}
