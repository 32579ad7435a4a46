/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

import java.io.Serializable;

public class FileHistoryInfo implements Serializable {
	public int lastReadingMode;
	public boolean isContentBox;
}
