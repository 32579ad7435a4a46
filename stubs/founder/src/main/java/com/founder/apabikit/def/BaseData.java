/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

import java.io.Serializable;

/** A place in a book: its fixed page (1-based) and the text there. Highlights are plain BaseData. */
public class BaseData implements Serializable {
	public int page;
	public String text;
	public long time;
}
