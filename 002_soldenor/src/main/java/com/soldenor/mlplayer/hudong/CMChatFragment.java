/*
 * Shows one chat conversation and sends new lines into it. On creation it resolves the
 * conversation jid. Then, on the chat thread, it joins the room or signs in, reads the title,
 * loads the stored history and marks the conversation read, and posts the results back to the main
 * thread. While resumed it registers as the open conversation, so incoming messages arrive through
 * onChatMessage. Both paths feed Add, which keeps the shown list free of duplicate ids and ordered
 * by time.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.hudong.db.ChatRecord;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: type 1 in a room (a training's group chat, room), else with the person jid. It
 * shows the messages kept on the device, then those that come in, the user's own ones with the
 * user's head image (CMChatList.getMeIcon); the line at the bottom sends.
 * mode 1 comes from a training (trainId names it); inside the training's tabs the screen has no
 * title bar of its own.
 */
public class CMChatFragment extends BaseFragment implements XmppConnection.OnChatMessage {
	/**
	 * Assigned only in newInstance; non-null means room mode, which decides the jid, the title
	 * source, the join step and the send type.
	 */
	private RoomInfoWrap mRoom;
	private String mJid;
	/**
	 * Kept sorted by ascending time with no two records sharing an id; it is filled on the main
	 * thread through posted tasks and onChatMessage.
	 */
	private final ArrayList<ChatRecord> mRecords = new ArrayList<ChatRecord>();
	private BaseAdapter mAdapter;
	private EditText mEdit;

	public static CMChatFragment newInstance(int type, String jid, RoomInfoWrap room, int mode,
			String trainId) {
		CMChatFragment f = new CMChatFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("jid", jid);
		args.putInt("mode", mode);
		args.putString("trainId", trainId);
		f.setArguments(args);
		// The room is not put into the Bundle, so it is held only on this instance.
		f.mRoom = room;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_chatmessage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In room mode the room's jid wins over the "jid" argument.
		mJid = mRoom != null ? mRoom.getRoomJid() : getArguments().getString("jid");
		// Nested inside a parent fragment (the training tabs), the own title bar is hidden;
		// standalone, it gets a back button and no right button.
		if (getParentFragment() != null) {
			getView().findViewById(R.id.titlebar).setVisibility(View.GONE);
		} else {
			setLeftBack();
			setRightNaviNone();
		}
		mEdit = (EditText) getView().findViewById(R.id.EditText);
		mAdapter = new MessageAdapter();
		((ListView) getView().findViewById(R.id.list)).setAdapter(mAdapter);
		getView().findViewById(R.id.BtnCommit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Send();
			}
		});
		final XmppConnection xc = XmppConnection.getInstance();
		xc.Run(new Runnable() {
			@Override
			public void run() {
				// These steps run on the chat thread: joining or signing in, the title lookup
				// (which may ask the server), reading history and marking read.
				final int result = mRoom != null ? xc.JoinRoom(mRoom) : xc.Login();
				final String title = mRoom != null ? mRoom.getTitle() : CMUserList.getInstance().Name(mJid);
				final List<ChatRecord> history = xc.History(mJid);
				xc.MarkRead(mJid);
				xc.Post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while the chat thread worked;
						// returning here avoids a Toast without an activity.
						if (getActivity() == null) {
							return;
						}
						if (getParentFragment() == null) {
							setTitle(title);
						}
						// History goes through Add, so a message that also arrived through
						// onChatMessage in between is not shown twice.
						for (ChatRecord r : history) {
							Add(r);
						}
						// -26 means the room does not exist; -20 in room mode means entry was
						// refused; any other non-zero code shows the general chat error.
						if (result == -26) {
							Toast.makeText(getActivity(), R.string.chat_group_notexist, Toast.LENGTH_SHORT).show();
						} else if (result != 0) {
							Toast.makeText(getActivity(), mRoom != null && result == -20 ? R.string.chat_group_beleave
									: R.string.group_chat_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering on resume and clearing on pause means messages of this jid are counted
		// unread only while the screen is not shown.
		XmppConnection.getInstance().SetOpen(mJid, this);
	}

	@Override
	public void onPause() {
		XmppConnection.getInstance().SetOpen(null, null);
		super.onPause();
	}

	@Override
	public void onChatMessage(ChatRecord record) {
		Add(record);
	}

	/**
	 * Skips a record whose id is already listed, then walks back from the end past entries later
	 * than r. Example: times 10, 20, 30 and r at 25 stop at index 2, giving 10, 20, 25, 30; an
	 * equal time goes after the existing entry.
	 */
	private void Add(ChatRecord r) {
		for (ChatRecord o : mRecords) {
			if (o.id == r.id) {
				return;
			}
		}
		int at = mRecords.size();
		while (at > 0 && mRecords.get(at - 1).time > r.time) {
			at--;
		}
		mRecords.add(at, r);
		mAdapter.notifyDataSetChanged();
	}

	private void Send() {
		final String text = mEdit.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		// The box is cleared at once and refilled only when sending fails, so the typed text is
		// not lost.
		mEdit.setText("");
		final XmppConnection xc = XmppConnection.getInstance();
		xc.Run(new Runnable() {
			@Override
			public void run() {
				// Type 1 for a room, 0 for a person. Send stores the message, and Store hands it
				// back through onChatMessage while this screen is open.
				final int result = xc.Send(mJid, mRoom != null ? 1 : 0, text);
				xc.Post(new Runnable() {
					@Override
					public void run() {
						if (result != 0 && getActivity() != null) {
							mEdit.setText(text);
							Toast.makeText(getActivity(), R.string.sendfail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two row layouts, own (0) and others' (1), so a recycled view always has the layout of
		 * its kind.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRecords.get(position).mine ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatRecord r = mRecords.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(r.mine ? R.layout.li_chatmy
						: R.layout.li_chatother, parent, false);
			}
			// Only own rows load the head image, with the default user picture until it is loaded.
			if (r.mine) {
				WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.headimage),
						CMChatList.getInstance().getMeIcon(), R.drawable.default_user);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(r.sender);
			((TextView) convertView.findViewById(R.id.msg)).setText(r.body);
			((TextView) convertView.findViewById(R.id.time)).setText(DateFormat.format("MM-dd HH:mm", r.time));
			return convertView;
		}
	}
}
