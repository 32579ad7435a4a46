/* Stand-in for the reader and DRM SDK (plain stand-in, see com.founder.apabikit.ApabiKitScene for its book format and juscenter.DRMProcessorAssistant for its voucher format). */
package com.founder.drmkit;

/** Out-parameter: the error text of a DRM call. */
public class DmString {
	public String result;
}
