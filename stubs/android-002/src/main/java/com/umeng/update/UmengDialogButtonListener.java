// Stand-in for the Umeng update service's SDK (not available): the update dialog's buttons.
package com.umeng.update;

public interface UmengDialogButtonListener {
	/** status: which button of the update dialog was pressed. */
	void onClick(int status);
}
