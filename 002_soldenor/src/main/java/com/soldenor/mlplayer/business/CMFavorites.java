package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's favorites, kept on the device (favorites.json in the user's folder of the files dir).
 * The whole list is held here, so size and get answer at once and there is never a further page.
 */
public class CMFavorites extends CMContenthandler {
	private static final String FILE = "favorites.json";

	private static CMFavorites sInstance = null;

	private final ArrayList<TBrowserItem> mFavorites = new ArrayList<TBrowserItem>();
	private final String mFile;

	/** The favorites of the user logged in, read from that user's file after each change of user. */
	public static synchronized CMFavorites GetInstance() {
		String file = CMContentList.UserFile(FILE);
		if (sInstance == null || !sInstance.mFile.equals(file)) {
			sInstance = new CMFavorites(file);
		}
		return sInstance;
	}

	private CMFavorites(String file) {
		super(0);
		mFile = file;
		JSONArray all = CMContentList.Load(mFile);
		for (int i = 0; i < all.length(); i++) {
			mFavorites.add(Item(all.optJSONObject(i)));
		}
	}

	/** Adds an item: 1 added, 2 already there, 0 when it cannot be stored. */
	public int AddFavorite(TBrowserItem item) {
		if (IsAdded(item.GetFlag(), item.GetID()) >= 0) {
			return 2;
		}
		mFavorites.add(Item(item.Json()));
		if (!Save()) {
			mFavorites.remove(mFavorites.size() - 1);
			return 0;
		}
		return 1;
	}

	/** The index of the favorite with this flag and id, or -1. */
	public int IsAdded(String flag, String id) {
		for (int i = 0; i < mFavorites.size(); i++) {
			if (mFavorites.get(i).GetFlag().equals(flag) && mFavorites.get(i).GetID().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public boolean RemoveItem(int index) {
		if (index < 0 || index >= mFavorites.size()) {
			return false;
		}
		mFavorites.remove(index);
		return Save();
	}

	@Override
	public int size() {
		return mFavorites.size();
	}

	@Override
	public TBrowserItem get(int nIndex) {
		return mFavorites.get(nIndex);
	}

	@Override
	public int GetItemModel(int index) {
		return mFavorites.get(index).GetModel();
	}

	@Override
	public boolean IsEnd() {
		return true;
	}

	@Override
	public boolean RequestMore() {
		return false;
	}

	private boolean Save() {
		JSONArray all = new JSONArray();
		for (TBrowserItem i : mFavorites) {
			all.put(i.Json());
		}
		return CMContentList.Save(mFile, all);
	}

	private static TBrowserItem Item(JSONObject o) {
		TBrowserItem item = o.optInt("model") == 0 ? new TClassItem() : new TCoursewareItem();
		item.Fill(o);
		return item;
	}
}
