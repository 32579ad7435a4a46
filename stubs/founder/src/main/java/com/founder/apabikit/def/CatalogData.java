/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

import java.util.ArrayList;

/** A node of a book's table of contents; the root has no title and no parent. */
public class CatalogData extends BaseData {
	private final String title;
	private final PositionData position;
	private final CatalogData parent;
	private final ArrayList<CatalogData> children = new ArrayList<CatalogData>();

	public CatalogData(CatalogData parent, String title, int page) {
		this.parent = parent;
		this.title = title;
		this.position = new PositionData(page);
		this.page = page;
		if (parent != null) parent.children.add(this);
	}

	public String getTitle() { return title; }

	public PositionData getPosition() { return position; }

	public CatalogData getParent() { return parent; }

	public boolean isRoot() { return parent == null; }

	public ArrayList<CatalogData> getChildren() { return children; }

	public boolean hasChildren() { return !children.isEmpty(); }
}
