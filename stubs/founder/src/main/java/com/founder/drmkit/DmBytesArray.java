/* Stand-in for the reader and DRM SDK (plain stand-in, see com.founder.apabikit.ApabiKitScene for its book format and juscenter.DRMProcessorAssistant for its voucher format). */
package com.founder.drmkit;

/** Out-parameter: bytes a DRM call produces. */
public class DmBytesArray {
	public byte[] result;
}
