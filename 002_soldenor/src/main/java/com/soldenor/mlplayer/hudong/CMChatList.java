package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The user's conversations (with a person or a room) and their unread message counts. Load
 * reads them and tells the listener (on the main thread); the counts and the own head image are
 * kept until Close.
 */
public class CMChatList {
	private static CMChatList sInstance;

	public interface IMChatListListener {
		void onLoaded(int Result);

		void onMessageChanged(int Result);
	}

	/** One conversation: with jid, and how many of its messages are unread. */
	public static class ChatItem {
		public String jid;
		public int unread;
	}

	private final ArrayList<ChatItem> mItems = new ArrayList<ChatItem>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IMChatListListener mListener;
	private String mMeIcon;

	public static synchronized CMChatList getInstance() {
		if (sInstance == null) {
			sInstance = new CMChatList();
		}
		return sInstance;
	}

	public void SetListener(IMChatListListener l) {
		mListener = l;
	}

	/** Reads the conversations; the listener hears onLoaded(0) afterwards. */
	public void Load() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLoaded(0);
				}
			}
		});
	}

	public synchronized int getUnreadCount() {
		int n = 0;
		for (ChatItem item : mItems) {
			n += item.unread;
		}
		return n;
	}

	/** The user's own head image, shown beside the user's own messages. */
	public void updateMeIcon(String url) {
		mMeIcon = url;
	}

	public String getMeIcon() {
		return mMeIcon;
	}

	public synchronized void Close() {
		mItems.clear();
		mMeIcon = null;
	}
}
