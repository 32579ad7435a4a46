package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.hudong.db.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations (with a person or a room), the latest first, and their unread message
 * counts. Load signs in to the chat server and reads them from the device; the listener hears
 * onLoaded(result), and onMessageChanged(0) whenever a message arrives or is read. The screens of
 * the interaction part watch the list the same way (AddWatcher) without taking the listener from
 * the screens that set it. Close forgets the list and the own head image.
 */
public class CMChatList {
	private static CMChatList sInstance;

	public interface IMChatListListener {
		void onLoaded(int Result);

		void onMessageChanged(int Result);
	}

	private final ArrayList<ChatSession> mItems = new ArrayList<ChatSession>();
	private final ArrayList<IMChatListListener> mWatchers = new ArrayList<IMChatListListener>();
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

	/** Adds a watcher once: a screen that adds itself again is not told twice. */
	public void AddWatcher(IMChatListListener l) {
		if (!mWatchers.contains(l)) {
			mWatchers.add(l);
		}
	}

	public void RemoveWatcher(IMChatListListener l) {
		mWatchers.remove(l);
	}

	/** Signs in to the chat and reads the conversations; the listener hears onLoaded(result). */
	public void Load() {
		final XmppConnection xc = XmppConnection.getInstance();
		xc.Run(new Runnable() {
			@Override
			public void run() {
				final int result = xc.Login();
				final List<ChatSession> list = result == 0 ? xc.SessionList() : new ArrayList<ChatSession>();
				xc.Post(new Runnable() {
					@Override
					public void run() {
						Set(list);
						if (mListener != null) {
							mListener.onLoaded(result);
						}
						for (IMChatListListener l : new ArrayList<IMChatListListener>(mWatchers)) {
							l.onLoaded(result);
						}
					}
				});
			}
		});
	}

	/** Reads the conversations again after a change (chat thread); the listeners hear of it. */
	void Changed() {
		final List<ChatSession> list = XmppConnection.getInstance().SessionList();
		XmppConnection.getInstance().Post(new Runnable() {
			@Override
			public void run() {
				Set(list);
				if (mListener != null) {
					mListener.onMessageChanged(0);
				}
				for (IMChatListListener l : new ArrayList<IMChatListListener>(mWatchers)) {
					l.onMessageChanged(0);
				}
			}
		});
	}

	private synchronized void Set(List<ChatSession> list) {
		mItems.clear();
		mItems.addAll(list);
	}

	public synchronized int size() {
		return mItems.size();
	}

	public synchronized ChatSession get(int i) {
		return mItems.get(i);
	}

	public synchronized int getUnreadCount() {
		int n = 0;
		for (ChatSession item : mItems) {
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
