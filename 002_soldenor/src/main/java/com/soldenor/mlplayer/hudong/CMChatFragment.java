package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.zydx.R;

/**
 * A conversation: type 1 in a room (a training's group chat, room), else with the person jid.
 * mode 1 shows it inside a training's tabs; trainId names that training.
 */
public class CMChatFragment extends BaseFragment {
	private RoomInfoWrap mRoom;

	public static CMChatFragment newInstance(int type, String jid, RoomInfoWrap room, int mode,
			String trainId) {
		CMChatFragment f = new CMChatFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("jid", jid);
		args.putInt("mode", mode);
		args.putString("trainId", trainId);
		f.setArguments(args);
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
		if (mRoom != null && mRoom.getTitle() != null) {
			setTitle(mRoom.getTitle());
		} else {
			setTitle(getArguments().getString("jid"));
		}
		setLeftBack();
		setRightNaviNone();
	}
}
