package com.soldenor.mlplayer;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.zydx.R;

import java.util.List;

/**
 * Base of the app's screens (support fragments). It works the title bar each screen's layout
 * holds: R.id.titletext, the left button R.id.leftbutton, the right buttons R.id.rightbutton and
 * R.id.rightbutton2 (a button shows an image as its picture if it is an ImageView, else as its
 * background); it shows the shared wait indicator (CMGlobal.getLoading), a list dropping from the
 * title (the "pop centre"), an empty-state view, and result messages; finish() closes the screen.
 */
public class BaseFragment extends Fragment {

	/** One cell of a picture grid. */
	public static class GRIDITEM {
		public String id;
		public String image;
		public String title;

		public GRIDITEM(String id, String image, String title) {
			this.id = id;
			this.image = image;
			this.title = title;
		}
	}

	public interface OnItemSelectListener {
		void onItemSelect(int position, GRIDITEM item);
	}

	/** The fragment that shows the shared wait indicator now. */
	private static BaseFragment sWaitOwner;

	/** Message for the next showCallbackMsg, in place of the one its result code gives. */
	protected String toastStr;
	/** Back-stack entry of a fragment stacked by BaseActivity.PushFragmentTo. */
	String mBackStackName;
	private boolean mWaiting = false;
	private View.OnClickListener mRightListener;
	private View mEmpty;
	private PopupWindow mPopCenter;
	private ArrayAdapter<String> mPopAdapter;
	private ListView mPopList;
	private PopupWindow.OnDismissListener mPopDismiss;

	private View find(int id) {
		View root = getView();
		return root == null ? null : root.findViewById(id);
	}

	static void setPicture(View v, int res) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(res);
		} else {
			v.setBackgroundResource(res);
		}
	}

	public void setTitle(String title) {
		View v = find(R.id.titletext);
		if (v instanceof TextView) {
			((TextView) v).setText(title);
		}
	}

	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	/** A picture after the title text (0: none). */
	public void setTitleDrawable(int resId) {
		View v = find(R.id.titletext);
		if (v instanceof TextView) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		}
	}

	public void setTitleOnclickListener(View.OnClickListener l) {
		View v = find(R.id.titletext);
		if (v != null) {
			v.setOnClickListener(l);
		}
	}

	/** The left button shows "back" and closes this screen. */
	public void setLeftBack() {
		setLeftNaviImg(R.drawable.top_button_back);
		setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setLeftNaviImg(int resId) {
		View v = find(R.id.leftbutton);
		if (v != null) {
			setPicture(v, resId);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftOnClick(View.OnClickListener l) {
		View v = find(R.id.leftbutton);
		if (v != null) {
			v.setOnClickListener(l);
		}
	}

	public void setLeftNavNone() {
		View v = find(R.id.leftbutton);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void setRightNaviImg(int resId) {
		View v = find(R.id.rightbutton);
		if (v != null) {
			if (v instanceof TextView) {
				((TextView) v).setText("");
			}
			setPicture(v, resId);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setRightNaviTxt(String text) {
		View v = find(R.id.rightbutton);
		if (v instanceof TextView) {
			((TextView) v).setText(text);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setRightOnClick(View.OnClickListener l) {
		mRightListener = l;
		View v = find(R.id.rightbutton);
		if (v != null) {
			v.setOnClickListener(l);
		}
	}

	public void setRightNaviNone() {
		View v = find(R.id.rightbutton);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void setRight2NaviNone() {
		View v = find(R.id.rightbutton2);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/** Shows the right button again, working with the listener last set on it. */
	public void setRightButtonClick() {
		View v = find(R.id.rightbutton);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			v.setEnabled(true);
			v.setOnClickListener(mRightListener);
		}
	}

	/** Shows the wait indicator (once, however often called) until cancelWait. */
	public void startWait() {
		if (mWaiting) {
			return;
		}
		mWaiting = true;
		final View root = getView();
		if (root == null || getActivity() == null) {
			return;
		}
		// shown once the view is in its window
		root.post(new Runnable() {
			@Override
			public void run() {
				PopupWindow pop = CMGlobal.getLoading(getActivity());
				if (mWaiting && root.getWindowToken() != null && !pop.isShowing()) {
					pop.showAtLocation(root, Gravity.CENTER, 0, 0);
					sWaitOwner = BaseFragment.this;
				}
			}
		});
	}

	public void cancelWait() {
		mWaiting = false;
		if (sWaitOwner == this) {
			sWaitOwner = null;
			CMGlobal.getLoading(getActivity()).dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		cancelWait();
		dismissPopCenter();
		mEmpty = null;
		super.onDestroyView();
	}

	/** Closes this screen: a fragment stacked over its screen goes, else its activity finishes. */
	public void finish() {
		FragmentActivity a = getActivity();
		if (a == null) {
			return;
		}
		if (mBackStackName != null && isAdded()) {
			getFragmentManager().popBackStack(mBackStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mBackStackName = null;
		} else {
			a.finish();
		}
	}

	/** Back was pressed on the screen hosting this fragment; true if the fragment took it. */
	public boolean onBackPressed() {
		return false;
	}

	/** Shows the top of the screen's list (a second tap on its tab). */
	public void selectFirstOfList() {
	}

	/**
	 * The screen's empty-state view (the layout's R.id.emptyLayout, else a text added to the
	 * screen's view), hidden until shown; type 0 tells a page that could not be loaded, 1 an empty
	 * list. A tap on it calls emptyRefresh().
	 */
	public View getEmptyLayout(int type) {
		if (mEmpty == null) {
			mEmpty = find(R.id.emptyLayout);
			if (mEmpty == null) {
				TextView t = new TextView(getActivity());
				t.setText(type == 0 ? R.string.getdataerror : R.string.nothing);
				t.setGravity(Gravity.CENTER);
				mEmpty = t;
				if (getView() instanceof ViewGroup) {
					((ViewGroup) getView()).addView(t, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			mEmpty.setVisibility(View.GONE);
			mEmpty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emptyRefresh();
				}
			});
		}
		return mEmpty;
	}

	/** The empty-state view was tapped: it hides; screens load again here. */
	protected void emptyRefresh() {
		if (mEmpty != null) {
			mEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Toasts what a request's result means: toastStr if set (then cleared), else the message of
	 * the code. Success (0, 100 from the cache) shows nothing.
	 */
	public void showCallbackMsg(int result) {
		String msg = toastStr;
		toastStr = null;
		if (result == 0 || result == 100 || getActivity() == null) {
			return;
		}
		if (msg == null) {
			switch (result) {
			case 1:
				msg = getString(R.string.netdisconnect);
				break;
			case 2:
				msg = getString(R.string.nettimeout);
				break;
			case 4:
				msg = getString(R.string.nothing);
				break;
			default:
				msg = getString(R.string.networkerr);
				break;
			}
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/** True when str is a whole number that fits an int (so Integer.parseInt takes it). */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		try {
			Integer.parseInt(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void makePopCenter() {
		if (mPopCenter == null) {
			mPopAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			mPopList = new ListView(getActivity());
			mPopList.setAdapter(mPopAdapter);
			mPopList.setBackgroundColor(0xFFFFFFFF);
			mPopCenter = new PopupWindow(mPopList, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopCenter.setOutsideTouchable(true);
			mPopCenter.setBackgroundDrawable(new ColorDrawable(0));
			mPopCenter.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mPopDismiss != null) {
						mPopDismiss.onDismiss();
					}
				}
			});
		}
	}

	/** Drops the pop centre's list below the title bar. */
	public void showPopCenter() {
		makePopCenter();
		View anchor = find(R.id.titlebar);
		if (anchor == null) {
			anchor = find(R.id.titletext);
		}
		if (anchor != null && anchor.getWindowToken() != null && !mPopCenter.isShowing()) {
			mPopCenter.showAsDropDown(anchor);
		}
	}

	public void dismissPopCenter() {
		if (mPopCenter != null && mPopCenter.isShowing()) {
			mPopCenter.dismiss();
		}
	}

	public void updatePopCenter(List<String> items) {
		makePopCenter();
		mPopAdapter.clear();
		mPopAdapter.addAll(items);
	}

	public void setPopCenterOnDismissListener(PopupWindow.OnDismissListener l) {
		mPopDismiss = l;
	}

	public void setPopCenterItemClickListener(AdapterView.OnItemClickListener l) {
		makePopCenter();
		mPopList.setOnItemClickListener(l);
	}
}
