/*
 * Lists the user's recent conversations and chat groups in one list, and opens or shares into the
 * tapped one. On creation it registers a watcher with CMChatList and starts Load. When loading
 * succeeds and no groups are known yet, it asks CMMyGroup for them. Every notification just
 * redraws the adapter, which reads both lists live. With a share bundle of selectmode 4, a tap
 * sends a text built from the bundle's title and desc instead of opening the conversation.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.hudong.db.ChatSession;
import com.soldenor.zydx.R;

/**
 * The interaction screen: the user's recent conversations (CMChatList) and groups (CMMyGroup); a
 * tap opens one (CMChatFragment). mode 0 opens it from the application list, 1 from a screen
 * (with a Bundle whose "selectmode" 4 shares the course or news item it describes: model, flag,
 * title, desc, image, sid; a tap then sends it into the conversation and closes the screen); as a
 * main tab its index is the tab's.
 */
public class CMInteractiveFragment extends BaseFragment {
	private ChatAdapter mAdapter;
	/**
	 * Non-null only in share mode; it decides what Open does.
	 */
	private Bundle mShare;

	public static CMInteractiveFragment newInstance(int mode, Bundle bd) {
		return newInstance(mode, 0, bd);
	}

	public static CMInteractiveFragment newInstance(int mode, int tab, Bundle bd) {
		CMInteractiveFragment f = new CMInteractiveFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putInt("tab", tab);
		if (bd != null) {
			args.putBundle("share", bd);
		}
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_interaction, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle share = getArguments().getBundle("share");
		// A missing bundle or any other selectmode leaves the screen in normal mode.
		mShare = share != null && share.getInt("selectmode") == 4 ? share : null;
		setTitle(mShare != null ? R.string.select_hint : R.string.interaction);
		setRightNaviNone();
		// Inside the main activity, the left button toggles the side menu; elsewhere it goes back.
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).toggleLeftView();
				}
			});
		} else {
			setLeftBack();
		}
		ListView list = (ListView) getView().findViewById(R.id.list);
		list.setEmptyView(getEmptyLayout(1));
		mAdapter = new ChatAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(mAdapter);
		// AddWatcher ignores a repeat, so a re-created view does not double the callbacks;
		// onDestroyView removes it.
		CMChatList.getInstance().AddWatcher(mWatcher);
		CMChatList.getInstance().Load();
	}

	@Override
	public void onDestroyView() {
		CMChatList.getInstance().RemoveWatcher(mWatcher);
		super.onDestroyView();
	}

	private final CMChatList.IMChatListListener mWatcher = new CMChatList.IMChatListListener() {
		@Override
		public void onLoaded(int Result) {
			// A failed load shows the chat error. A good one fetches groups only when none are
			// known, since requestGroupList fetches the list and joins each room.
			if (Result != 0) {
				Toast.makeText(getActivity(), R.string.group_chat_error, Toast.LENGTH_SHORT).show();
			} else if (CMMyGroup.getInstance().size() == 0) {
				CMMyGroup.getInstance().requestGroupList();
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onMessageChanged(int Result) {
			// Also fired after requestGroupList replaces the groups, since it calls Changed; that
			// is how new groups appear in the list.
			mAdapter.notifyDataSetChanged();
		}
	};

	/** Opens a conversation, or in the share mode sends the shared item into it and closes. */
	private void Open(final String jid, final RoomInfoWrap room) {
		// Normal mode: a room opens in room mode (type 1), otherwise as a person conversation with
		// the jid.
		if (mShare == null) {
			BaseFragment f = room != null ? CMChatFragment.newInstance(1, null, room, 0, null)
					: CMChatFragment.newInstance(0, jid, null, 0, null);
			((BaseActivity) getActivity()).PushFragmentToDetails(f);
			return;
		}
		// Builds the sharecourse text from the title, adding desc on a new line only when it is
		// non-empty.
		String desc = mShare.getString("desc", "");
		final String text = getString(R.string.sharecourse, mShare.getString("title", ""))
				+ (desc.length() > 0 ? "\n" + desc : "");
		final XmppConnection xc = XmppConnection.getInstance();
		xc.Run(new Runnable() {
			@Override
			public void run() {
				// A room is joined first because Send refuses a room that is not joined; a join
				// failure code becomes the result without sending.
				int r = room != null ? xc.JoinRoom(room) : 0;
				final int result = r != 0 ? r : xc.Send(room != null ? room.getRoomJid() : jid, room != null ? 1 : 0, text);
				xc.Post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), result == 0 ? R.string.share_success : R.string.sendfail,
								Toast.LENGTH_SHORT).show();
						// The screen closes only on success, so after a failure the user can pick
						// another conversation.
						if (result == 0) {
							finish();
						}
					}
				});
			}
		});
	}

	/** Rows: a heading and the conversations, then a heading and the groups (empty parts left out). */
	private class ChatAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Conversation rows plus one heading, or none when empty: 3 conversations give 4 rows, 0
		 * give 0.
		 */
		private int Chats() {
			int n = CMChatList.getInstance().size();
			return n == 0 ? 0 : n + 1;
		}

		@Override
		public int getCount() {
			// Example: 3 conversations and 2 groups give 4 + 3 = 7 rows.
			int groups = CMMyGroup.getInstance().size();
			return Chats() + (groups == 0 ? 0 : groups + 1);
		}

		/** A ChatSession, a RoomInfoWrap, or the heading's string id. */
		@Override
		public Object getItem(int position) {
			// With 3 conversations, chats is 4. Row 0 is a heading, rows 1-3 are conversations
			// 0-2, row 4 is the group heading, and rows 5-6 are groups 0-1. With no conversations,
			// row 0 is the group heading.
			int chats = Chats();
			if (position < chats) {
				return position == 0 ? Integer.valueOf(R.string.rencentcontacks)
						: CMChatList.getInstance().get(position - 1);
			}
			return position == chats ? Integer.valueOf(R.string.group)
					: CMMyGroup.getInstance().get(position - chats - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object o = getItem(position);
			// Headings are 0, conversations 1 and groups 2, matching the three view types.
			return o instanceof Integer ? 0 : o instanceof ChatSession ? 1 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				// A recycled convertView is of the same type, so the layout is inflated only for a
				// new view.
				int layout = type == 0 ? R.layout.li_textview : type == 1 ? R.layout.li_chat : R.layout.li_group;
				convertView = LayoutInflater.from(getActivity()).inflate(layout, parent, false);
			}
			if (type == 0) {
				((TextView) convertView).setText((Integer) o);
			} else if (type == 2) {
				((TextView) convertView).setText(((RoomInfoWrap) o).getTitle());
			} else {
				ChatSession s = (ChatSession) o;
				((TextView) convertView.findViewById(R.id.name)).setText(s.title);
				((TextView) convertView.findViewById(R.id.msg)).setText(s.last);
				((TextView) convertView.findViewById(R.id.time)).setText(DateFormat.format("MM-dd HH:mm", s.time));
				TextView num = (TextView) convertView.findViewById(R.id.chatnum);
				num.setVisibility(s.unread > 0 ? View.VISIBLE : View.GONE);
				// The badge is hidden at 0; a count of 99 or more shows "99+".
				num.setText(s.unread < 99 ? String.valueOf(s.unread) : "99+");
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Heading rows (Integer) do nothing on tap.
			Object o = getItem(position);
			if (o instanceof RoomInfoWrap) {
				Open(((RoomInfoWrap) o).getRoomJid(), (RoomInfoWrap) o);
			} else if (o instanceof ChatSession) {
				ChatSession s = (ChatSession) o;
				// A stored room conversation is rebuilt into a RoomInfoWrap from its saved id,
				// password and title, so it can be joined again.
				Open(s.jid, s.type == 1 ? new RoomInfoWrap(s.roomid, s.jid, s.password, s.title) : null);
			}
		}
	}
}
