package com.soldenor.mlplayer.hudong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.zydx.R;

/**
 * The interaction screen: the user's conversations (CMChatList). mode 0 opens it from the
 * application list, 1 from a screen (with a Bundle whose "selectmode" 4 shares the course or
 * news item it describes: model, flag, title, desc, image, sid); as a main tab its index is the
 * tab's.
 */
public class CMInteractiveFragment extends BaseFragment {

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
		setTitle(R.string.interaction);
		setRightNaviNone();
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
		View list = getView().findViewById(R.id.list);
		if (list instanceof ListView) {
			((ListView) list).setEmptyView(getEmptyLayout(1));
		}
		CMChatList.getInstance().Load();
	}
}
