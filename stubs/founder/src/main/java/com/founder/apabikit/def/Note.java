/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

/** A note on selected text: content is what the reader wrote. */
public class Note extends BaseData {
	public long id;
	public String content;
}
