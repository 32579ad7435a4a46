/*
 * Holds one category's values and its child items, built recursively from the server's JSON by
 * FromJson. Two user choices survive across logins through SharedPreferences named "category": the
 * subscription flag under kind "s" and the subscribe flag under kind "t". Each is keyed by user
 * name and item ID, and FromJson reads them back over the server's values. The filtered child
 * views are rebuilt from mChildren on every call. CopyFrom shares the child list rather than
 * copying it, so edits to children show in every copy.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category item with its child items. Every getter and setter reads or writes the item's own
 * fields; the children are shared, so a copy made by CMCategory.GetItem sees the same tree.
 */
public class CMCategoryItem{
	/**
	 * Set only by the int constructor. Nothing in this class reads it.
	 */
	protected int	mNativeObj = 0;
	private String mID = "";
	private String mTitle = "";
	private String mType = "";
	private String mImage = "";
	private boolean mSubscription = false;
	private boolean mEnablesubscription = false;
	private boolean mIsSubscribe = false;
	private int mItemcount = 0;
	private int mPositionCourseItem = 0;
	/**
	 * May be the same list object as in other items after CopyFrom. RemoveChildItem on one then
	 * removes the child from all of them.
	 */
	private ArrayList<CMCategoryItem> mChildren = new ArrayList<CMCategoryItem>();

	public CMCategoryItem()
	{
		nativeConstructor();
	}
	
	/**
	 * Keeps the given handle; the item starts empty.
	 */
	protected CMCategoryItem(int _nativeObj)
	{
		mNativeObj = _nativeObj;
	}
	
    /**
     * Nothing to release: the item's values are its own fields.
     */
    protected void finalize() throws Throwable
	{
    	nativeDestructor();
	}
    private void nativeConstructor() {
    }
    private void nativeDestructor() {
    }

    public String GetID() {
    	return mID;
    }
	public String GetTitle() {
		return mTitle;
	}
	public String GetType() {
		return mType;
	}
	public String GetImage() {
		return mImage;
	}
	public boolean GetSubscription() {
		return mSubscription;
	}
	public boolean GetEnablesubscription() {
		return mEnablesubscription;
	}
	public boolean GetIsSubscribe() {
		return mIsSubscribe;
	}
	public int  GetItemcount() {
		return mItemcount;
	}
	public int  GetPositionCourseItem() {
		return mPositionCourseItem;
	}

	public boolean SetID(String id) {
		mID = id;
		return true;
	}
	public boolean SetTitle(String title) {
		mTitle = title;
		return true;
	}
	public boolean SetType(String type) {
		mType = type;
		return true;
	}
	public boolean SetImage(String image) {
		mImage = image;
		return true;
	}
	/**
	 * Persists under the current mID, so the ID must already be set. With user "u1" and ID "42"
	 * the key is "u1|s|42". apply() writes to disk in the background.
	 */
	public void SetSubscription(boolean subscription) {
		mSubscription = subscription;
		Kept().edit().putBoolean(Key("s", mID), subscription).apply();
	}
	public boolean SetEnablesubscription(boolean enablesubscription) {
		mEnablesubscription = enablesubscription;
		return true;
	}
	public boolean SetItemcount(int itemcount) {
		mItemcount = itemcount;
		return true;
	}
	/**
	 * Changes only the field, unlike SetSubscribe, which also persists the value under kind "t".
	 */
	public boolean SetIsSubscribe(boolean enablesubscription) {
		mIsSubscribe = enablesubscription;
		return true;
	}
	public void SetSubscribe(boolean subscribe) {
		mIsSubscribe = subscribe;
		Kept().edit().putBoolean(Key("t", mID), subscribe).apply();
	}

	/** The user's choices (subscribed, tab left out) of each category, kept on the device for the next login. */
	private static SharedPreferences Kept() {
		return CMEngine.App().getSharedPreferences("category", Context.MODE_PRIVATE);
	}

	/**
	 * The user-name prefix keeps each user's choices apart on one device. The name is read at each
	 * call, so the key follows whoever is logged in then.
	 */
	private static String Key(String kind, String id) {
		return CMSettings.GetInstance().GetUserName() + "|" + kind + "|" + id;
	}

	public int  FrontChildItemCount() {
		return mChildren.size();
	}
	
	public int  ChildItemCount() {
		return mChildren.size();
	}
	public CMCategoryItem GetChildItem(int nIndex) {
		// Returns null for an index outside the list, as for -1 or size().
		return nIndex >= 0 && nIndex < mChildren.size() ? mChildren.get(nIndex) : null;
	}
	

	/**
	 * Each call rebuilds the filtered list, so count-then-get loops filter again per index.
	 * Indices count within the filtered list: with children [A subscribed, B not, C subscribed],
	 * index 1 is C.
	 */
	public int GetSubscribeItemCount() {
		return Children(true).size();
	}
	public CMCategoryItem GetSubscribeChildItem(int nIndex) {
		List<CMCategoryItem> list = Children(true);
		return nIndex >= 0 && nIndex < list.size() ? list.get(nIndex) : null;
	}
	
	public int EnablesubscriptionChildItemCount() {
		return Children(false).size();
	}
	public CMCategoryItem GetEnablesubscriptionChildItem(int nIndex) {
		List<CMCategoryItem> list = Children(false);
		return nIndex >= 0 && nIndex < list.size() ? list.get(nIndex) : null;
	}
	
	public void RemoveChildItem(int nIndex) {
		// An out-of-range index is ignored. The removed child's persisted flags stay in
		// SharedPreferences.
		if (nIndex >= 0 && nIndex < mChildren.size()) {
			mChildren.remove(nIndex);
		}
	}

	/** The children that are subscribed (true) or that can be subscribed (false). */
	private List<CMCategoryItem> Children(boolean subscribed) {
		List<CMCategoryItem> list = new ArrayList<CMCategoryItem>();
		for (CMCategoryItem c : mChildren) {
			// Reads the children's fields directly, with no persisted lookup. The filter reflects
			// whatever FromJson or the setters last stored.
			if (subscribed ? c.mSubscription : c.mEnablesubscription) {
				list.add(c);
			}
		}
		return list;
	}

	/** Copies another item's values into this one; the children are shared. */
	void CopyFrom(CMCategoryItem item) {
		mID = item.mID;
		mTitle = item.mTitle;
		mType = item.mType;
		mImage = item.mImage;
		mSubscription = item.mSubscription;
		mEnablesubscription = item.mEnablesubscription;
		mIsSubscribe = item.mIsSubscribe;
		mItemcount = item.mItemcount;
		mPositionCourseItem = item.mPositionCourseItem;
		// The same list object, not a copy.
		mChildren = item.mChildren;
	}

	/** An item and its children from the server's category tree. */
	static CMCategoryItem FromJson(JSONObject o) {
		CMCategoryItem item = new CMCategoryItem();
		item.mID = o.optString("id");
		item.mTitle = o.optString("title");
		item.mType = o.optString("type");
		item.mImage = o.optString("image");
		// Missing keys give 0 for numbers and "" for strings, so an item without "id" gets the ID
		// "" and shares persisted keys with every other ID-less item.
		item.mItemcount = o.optInt("itemcount");
		item.mPositionCourseItem = o.optInt("positioncourseitem");
		item.mEnablesubscription = o.optBoolean("enablesubscription");
		// A persisted choice wins; the server's "subscription" is only the default when no key
		// exists. mIsSubscribe below defaults to false and is never taken from the server.
		item.mSubscription = Kept().getBoolean(Key("s", item.mID), o.optBoolean("subscription"));
		item.mIsSubscribe = Kept().getBoolean(Key("t", item.mID), false);
		JSONArray children = o.optJSONArray("children");
		// A missing "children" array gives no children, and entries that are not objects are
		// skipped. Each child is built by the same call, so the whole subtree loads at once.
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject c = children.optJSONObject(i);
			if (c != null) {
				item.mChildren.add(FromJson(c));
			}
		}
		return item;
	}
};
