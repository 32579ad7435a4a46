/* Stand-in for the reader and DRM SDK (plain stand-in, see com.founder.apabikit.ApabiKitScene for its book format and juscenter.DRMProcessorAssistant for its voucher format). */
package com.founder.drmkit;

import java.util.LinkedHashMap;
import java.util.Map;

/** One DRM session: the device, the parsed CFX, extension data and the voucher path. */
public class DRMProcessorWrapper {
	public final String workDir;
	public final String deviceId;
	public final Map<String, String> cfx = new LinkedHashMap<String, String>();
	public final Map<String, String> extensions = new LinkedHashMap<String, String>();
	public String licenseFile;

	public DRMProcessorWrapper(String workDir, String deviceId) {
		this.workDir = workDir;
		this.deviceId = deviceId;
	}

	public void Destroy() {
		cfx.clear();
		extensions.clear();
		licenseFile = null;
	}
}
