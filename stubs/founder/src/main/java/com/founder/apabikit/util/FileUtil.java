/* Stand-in for the reader and DRM SDK (plain stand-in, see com.founder.apabikit.ApabiKitScene for its book format and juscenter.DRMProcessorAssistant for its voucher format). */
package com.founder.apabikit.util;

import java.io.File;

public class FileUtil {
	/** Size of the file in bytes, -1 when it does not exist. */
	public static long getFileSize(String path) {
		File f = new File(path);
		return f.isFile() ? f.length() : -1;
	}

	public static boolean renameFile(String from, String to) {
		File dest = new File(to);
		dest.delete();
		return new File(from).renameTo(dest);
	}
}
