/*
 * Shows one contact's details and a button to chat with them. newInstance keeps the jid and the
 * friend flag in the arguments, but the contact item only on the instance. The chat button is
 * hidden when the jid is null or empty, and otherwise pushes a person conversation with that jid.
 * Without an item, the title is the jid and the detail fields stay as laid out.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.zydx.R;

/**
 * A person of the chat (jid): name, organisation, department and phone of the contact item, and
 * a button that starts a conversation (CMChatFragment) with the person. friend tells whether the
 * person is already a chat friend.
 */
public class CMPersonInfoFragment extends BaseFragment {
	private TContactsItem mItem;

	public static CMPersonInfoFragment newInstance(String jid, boolean friend, TContactsItem item) {
		CMPersonInfoFragment f = new CMPersonInfoFragment();
		Bundle args = new Bundle();
		args.putString("jid", jid);
		args.putBoolean("friend", friend);
		f.setArguments(args);
		// The item is not in the Bundle, so only this instance holds it.
		f.mItem = item;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_personinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();
		final String jid = getArguments().getString("jid");
		View chat = getView().findViewById(R.id.chat);
		// A null or empty jid hides the button, so the click handler below cannot start a chat
		// without a jid.
		chat.setVisibility(jid == null || jid.length() == 0 ? View.GONE : View.VISIBLE);
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).PushFragmentToDetails(CMChatFragment.newInstance(0, jid, null, 0, null));
			}
		});
		// Without a contact item, only the title is set, to the jid; the name, organisation and
		// phone fields are left untouched.
		if (mItem == null) {
			setTitle(getArguments().getString("jid"));
			return;
		}
		setTitle(mItem.GetName());
		text(R.id.name, mItem.GetName());
		// Organisation and department are joined with one space.
		text(R.id.org_dep, mItem.GetOrg() + " " + mItem.GetDep());
		text(R.id.phone, mItem.GetMobilenumber());
	}

	/**
	 * Sets text only when the id is found and is a TextView; any other view is skipped.
	 */
	private void text(int id, String s) {
		View v = getView().findViewById(id);
		if (v instanceof TextView) {
			((TextView) v).setText(s);
		}
	}
}
