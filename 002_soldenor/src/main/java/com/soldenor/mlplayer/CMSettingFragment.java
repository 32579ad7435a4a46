/*
 * Builds a settings screen from four list views, each backed by its own SettingAdapter of
 * SettingItem rows: player options, on/off toggles, maintenance actions and an about entry.
 * onActivityCreated creates every row, reads its current value from CMSettings.GetInstance() and
 * attaches a click listener that opens a single-choice dialog, flips a boolean, runs an action or
 * shows another fragment. A listener that changes a value writes it back through CMSettings,
 * patches the row found by its stored index, and calls notifyDataSetChanged so getView redraws it.
 * onPause calls Save on the settings, and onDestroyView clears the update listener that the update
 * row registers.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.zydx.R;

/**
 * Holds one adapter per list, so each listener can reach its own list's rows after
 * onActivityCreated has run.
 */
public class CMSettingFragment extends BaseFragment {

	/**
	 * Backs listPlayer with buffer time, play mode and full-screen mode, in that order.
	 */
	private SettingAdapter mAdapterPlayer = null;
	/**
	 * Backs listSetting with the four toggles: auto login, new content prompt, auto load more and
	 * shake.
	 */
	private SettingAdapter mAdapterSetting = null;
	/**
	 * Backs listOther with the optional password row, clear cache and update.
	 */
	private SettingAdapter mAdapterOther = null;
    /**
     * Backs listAbout with its single about row.
     */
    private SettingAdapter mAdapterAbout = null;

    
	/**
	 * Takes no arguments; all state is built later in onActivityCreated.
	 */
	public static CMSettingFragment newInstance() {
		CMSettingFragment f = new CMSettingFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(getString(R.string.setting));
		// On a pad the tab bar is hidden but keeps its space, since INVISIBLE, unlike GONE, still
		// takes part in layout; other devices get a back button instead.
		if (CMGlobal.getInstance().IsPad()) {
			RadioGroup rbgTab = (RadioGroup) getView().findViewById(R.id.tab_bar);
			rbgTab.setVisibility(View.INVISIBLE);
		} else {
			setLeftBack();
		}
		setRightNaviNone();

		final CMSettings set = CMSettings.GetInstance();
		// Each row uses the same pattern: index++ stores the current count in item.index, and
		// insert(item, index - 1) puts the row at exactly that position. Listeners later call
		// getItem(item.index), so the stored index and the adapter position must stay equal;
		// inserting, removing or reordering rows without keeping this would patch the wrong row.
		int index = 0;
		mAdapterPlayer = new SettingAdapter(getActivity(), R.layout.listitem_setting);
		final SettingItem bufferItem = new SettingItem();
		final SettingItem bufferItemRef = bufferItem;	// for anonymous class
		bufferItem.index = index++;
		bufferItem.type = 0;
		bufferItem.name = getString(R.string.buffertime);
		// The detail text shows the current value in angle brackets, e.g. a buffer time of 60
		// gives "<60" followed by the seconds string ">".
		bufferItem.detail = String.format("<%d%s>", set.GetBufTime(), getString(R.string.second));
		bufferItem.check = false;
		bufferItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				int buftime = set.GetBufTime();
				// Offers five choices of 30, 60, 90, 120 and 150 seconds, built as (i + 1) * 30.
				String[] strGroup = new String[5];
				int sel = 0;
				for (int i = 0; i < 5; i++) {
					// Preselects the row whose value equals the stored time; for 90, i = 2
					// matches. A stored value not on this list leaves sel at 0, so the 30 second
					// row is checked.
					if ((i + 1) * 30 == buftime) {
						sel = i;
					}
					strGroup[i] = (i + 1) * 30 + getString(R.string.second);
				}
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.new_logo)
				.setTitle(getString(R.string.buffertime))
				.setSingleChoiceItems(strGroup, 
						sel, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Turns the 0-based choice back into seconds, e.g. whichButton 3
								// gives 30 * 4 = 120.
								int val = 30 * (whichButton + 1);
								CMSettings set = CMSettings.GetInstance();
								set.SetBufTime(val);
								SettingItem item = mAdapterPlayer.getItem(bufferItemRef.index);
								// The detail is rebuilt from GetBufTime after the set, not from
								// val, so the row shows whatever CMSettings now reports.
								item.detail = String.format("<%d%s>", set.GetBufTime(), getString(R.string.second));
								dialog.dismiss();
								mAdapterPlayer.notifyDataSetChanged();
							}
						}
				).create().show();
			}
		};
		mAdapterPlayer.insert(bufferItem, index - 1);
		
		final SettingItem playModeItem = new SettingItem();
		final SettingItem playModeItemRef = playModeItem;
		playModeItem.index = index++;
		playModeItem.type = 0;
		playModeItem.name = getString(R.string.playmode);
		// Play mode is stored 1-based: 1 shows the full label, and any other value shows the
		// common label.
		playModeItem.detail = String.format("<%s>", (set.GetPlayMode() == 1) ? getString(R.string.full) : getString(R.string.common));
		playModeItem.check = false;
		playModeItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				final String[] strGroup = new String[] {
						getString(R.string.full),
						getString(R.string.common) };
				int playmode = set.GetPlayMode();
				// Converts the stored 1-based mode into the 0-based checked position, so mode 1
				// checks "full" and mode 2 checks "common".
				playmode--;
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.new_logo)
				.setTitle(getString(R.string.playmode))
				.setSingleChoiceItems(strGroup, 
						playmode, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								CMSettings set = CMSettings.GetInstance();
								// Adds one back, so the first choice stores mode 1 and the second
								// stores mode 2.
								set.SetPlayMode(whichButton + 1);
								SettingItem item = mAdapterPlayer.getItem(playModeItemRef.index);
								item.detail = String.format("<%s>", (set.GetPlayMode() == 1) ? getString(R.string.full) : getString(R.string.common));
								dialog.dismiss();
								mAdapterPlayer.notifyDataSetChanged();
							}
						}
				).create().show();
			}
		};
		mAdapterPlayer.insert(playModeItem, index - 1);
		
		final SettingItem fullScreenItem = new SettingItem();
		final SettingItem fullScreenItemRef = fullScreenItem;
		fullScreenItem.index = index++;
		fullScreenItem.type = 0;
		fullScreenItem.name = getString(R.string.fullscreenmode);
		// Full-screen mode uses the same 1-based scheme: 1 means keep scale, any other value means
		// fill.
		fullScreenItem.detail = String.format("<%s>", (set.GetFullScreenMode() == 1) ? getString(R.string.keepscale) : getString(R.string.fillfull));
		fullScreenItem.check = false;
		fullScreenItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				final String[] strGroup = new String[] {
						getString(R.string.keepscale),
						getString(R.string.fillfull) };
				int fullmode = set.GetFullScreenMode();
				// Shifts to 0-based for the dialog, as with play mode.
				fullmode--;
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.new_logo)
				.setTitle(getString(R.string.fullscreenmode))
				.setSingleChoiceItems(strGroup, 
						fullmode, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								CMSettings set = CMSettings.GetInstance();
								set.SetFullScreenMode(whichButton + 1);
								SettingItem item = mAdapterPlayer.getItem(fullScreenItemRef.index);
								item.detail = String.format("<%s>", (set.GetFullScreenMode() == 1) ? getString(R.string.keepscale) : getString(R.string.fillfull));
								dialog.dismiss();
								mAdapterPlayer.notifyDataSetChanged();
							}
						}
				).create().show();
			}
		};
		mAdapterPlayer.insert(fullScreenItem, index - 1);
		
		ListView lstPlayer = (ListView) getView().findViewById(R.id.listPlayer);
		lstPlayer.setAdapter(mAdapterPlayer);

        mAdapterSetting = new SettingAdapter(getActivity(), R.layout.listitem_setting);
		// Each list restarts index at 0, because item.index is a position inside its own adapter.
		index = 0;
		final SettingItem autoLoginItem = new SettingItem();
		final SettingItem autoLoginItemRef = autoLoginItem;
		autoLoginItem.index = index++;
		// Type 1 rows show an on/off check box, and their listener goes on the check box instead
		// of the whole row.
		autoLoginItem.type = 1;
		autoLoginItem.name = getString(R.string.setautologin);
		autoLoginItem.detail = "";
		autoLoginItem.check = set.GetAutoLogin();
		autoLoginItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				// Flips the stored flag, then copies it into the row so the check box matches
				// CMSettings on the next redraw.
				set.SetAutoLogin(!set.GetAutoLogin());
				SettingItem item = mAdapterSetting.getItem(autoLoginItemRef.index);
				item.check = set.GetAutoLogin();
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.insert(autoLoginItem, index - 1);


		
		final SettingItem newContentItem = new SettingItem();
		final SettingItem newContentItemRef = newContentItem;
		newContentItem.index = index++;
		newContentItem.type = 1;
		newContentItem.name = getString(R.string.mewmsgprompt);
		newContentItem.detail = "";
		newContentItem.check = set.GetNewContent();
		newContentItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMGeneral general = new CMGeneral();
				CMSettings set = CMSettings.GetInstance();
				set.SetNewContent(!set.GetNewContent());
				SettingItem item = mAdapterSetting.getItem(newContentItemRef.index);
				item.check = set.GetNewContent();
				// Turning the prompt on resumes push only when online; turning it off stops push
				// whatever the network state.
				if(item.check){
					if(!general.IsOffline()){
						JPushInterface.resumePush(getActivity());
					}
				}else{
					JPushInterface.stopPush(getActivity());
				}
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.insert(newContentItem, index - 1);
		
		
		final SettingItem autoLoadMoreItem = new SettingItem();
		final SettingItem autoLoadMoreItemRef = autoLoadMoreItem;
		autoLoadMoreItem.index = index++;
		autoLoadMoreItem.type = 1;
		autoLoadMoreItem.name = getString(R.string.autoloadmore);
		autoLoadMoreItem.detail = "";
		autoLoadMoreItem.check = set.GetAutoLoadMore();
		autoLoadMoreItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				set.SetAutoLoadMore(!set.GetAutoLoadMore());
				SettingItem item = mAdapterSetting.getItem(autoLoadMoreItemRef.index);
				item.check = set.GetAutoLoadMore();
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.insert(autoLoadMoreItem, index - 1);
		
		
		final SettingItem shakeItem = new SettingItem();
		final SettingItem shakeItemRef = shakeItem;
		shakeItem.index = index++;
		shakeItem.type = 1;
		shakeItem.name = getString(R.string.ymove);
		shakeItem.detail = "";
		shakeItem.check = set.GetShake();
		shakeItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMGeneral general = new CMGeneral();
				CMSettings set = CMSettings.GetInstance();
				set.SetShake(!set.GetShake());
				SettingItem item = mAdapterSetting.getItem(shakeItemRef.index);
				item.check = set.GetShake();
				// Starts the shake listener only when online and stops it whenever the option is
				// turned off. The listener is a static field on CMMainUI and may be null, so both
				// paths check it first.
				if(item.check){
					if(!general.IsOffline()){
						if(CMMainUI.mShakeListerner != null)
							CMMainUI.mShakeListerner.start();
					}
					
				}else{
					if(CMMainUI.mShakeListerner != null)
						CMMainUI.mShakeListerner.stop();
				}
				mAdapterSetting.notifyDataSetChanged();
			}
		};
		mAdapterSetting.insert(shakeItem, index - 1);
		

		ListView lstSetting = (ListView) getView().findViewById(R.id.listSetting);
		lstSetting.setAdapter(mAdapterSetting);
	
		
        mAdapterOther = new SettingAdapter(getActivity(), R.layout.listitem_setting);
		index = 0;
		// The password row exists only when ResetPasswordEnabled is true; if it is left out, clear
		// cache takes position 0. These rows never look themselves up by index, so the shift does
		// no harm.
		if(new CMGeneral().ResetPasswordEnabled()){
			
			final SettingItem resetPasswordItem = new SettingItem();
			resetPasswordItem.index = index++;
			resetPasswordItem.type = 0;
			resetPasswordItem.name = getString(R.string.menupwdchange);
			resetPasswordItem.detail = "";
			resetPasswordItem.check = false;
			resetPasswordItem.listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					CMResetPasswordFragment fragment = CMResetPasswordFragment.newInstance();
					((BaseActivity) getActivity()).ShowDialogFragment(fragment);
				}
			};
			mAdapterOther.insert(resetPasswordItem, index - 1);
		}
		
		final SettingItem clearCacheItem = new SettingItem();
		clearCacheItem.index = index++;
		clearCacheItem.type = 0;
		clearCacheItem.name = getString(R.string.clearcache);
		clearCacheItem.detail = "";
		clearCacheItem.check = false;
		clearCacheItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ClearCache returns whether it succeeded, and that picks which toast is shown.
				boolean b = CMGlobal.getInstance().ClearCache();
				if(b)
					Toast.makeText(getActivity(), getText(R.string.clearcache_success).toString(), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(), getText(R.string.clearcache_failed).toString(), Toast.LENGTH_SHORT).show();
			}
		};
		mAdapterOther.insert(clearCacheItem, index - 1);
		final SettingItem updateItem = new SettingItem();
		updateItem.index = index++;
		updateItem.type = 0;
		updateItem.name = getString(R.string.update);
		updateItem.detail = "";
		updateItem.check = false;
		updateItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMGeneral general = new CMGeneral();
				// Stops at once with a network toast when offline, before any update listener is
				// registered.
				if(general.IsOffline()){
					Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_SHORT).show();
					return;
				}
				// Allows checks on any network and turns off the library's own popup, so every
				// result reaches the listener below, which shows the update dialog itself on
				// status 0.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				    @Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				        // Status values other than the four listed fall through and show nothing.
				        switch (updateStatus) {
				        case 0: // has update
				            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
				            break;
				        case 1: // has no update
				        		Toast.makeText(getActivity(), getString(R.string.umnoupdate), Toast.LENGTH_SHORT).show();
				            break;
				        case 2: // none wifi
				        	Toast.makeText(getActivity(), getString(R.string.umnoupwifi), Toast.LENGTH_SHORT).show();
				            break;
				        case 3: // time out
				        	Toast.makeText(getActivity(), getString(R.string.umouttime), Toast.LENGTH_SHORT).show();
				            break;
				        }
				    }
				});
				// Starts the check; the result arrives later through the listener set above.
				UmengUpdateAgent.update(getActivity());
			}
			
		};
		mAdapterOther.insert(updateItem, index - 1);

		ListView lstOther = (ListView) getView().findViewById(R.id.listOther);
		lstOther.setAdapter(mAdapterOther);

		
		mAdapterAbout = new SettingAdapter(getActivity(), R.layout.listitem_setting);
		index = 0;
		final SettingItem aboutItem = new SettingItem();
		aboutItem.index = index++;
		aboutItem.type = 0;
		aboutItem.name = getString(R.string.about);
		aboutItem.detail = "";
		aboutItem.check = false;
		aboutItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMAboutFragment fragment = CMAboutFragment.newInstance();
				((BaseActivity) getActivity()).ShowDialogFragment(fragment);
			}
		};
		mAdapterAbout.insert(aboutItem, index - 1);
		
		ListView lstAbout = (ListView) getView().findViewById(R.id.listAbout);
		lstAbout.setAdapter(mAdapterAbout);

	
	}

	@Override
	public void onPause() {
		// Calls Save on every pause, after any changes the row listeners made while the screen was
		// shown.
		super.onPause();

		CMSettings set = CMSettings.GetInstance();
		set.Save();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (getView() != null) {
			// Removes the listener set by the update row, so a late result no longer calls
			// getActivity() on this fragment once its view is gone.
			UmengUpdateAgent.setUpdateListener(null);
		}
	}

	/**
	 * Describes one row. index is its position in its adapter; type 0 shows an arrow, 1 shows a
	 * check box, and any other value hides the button; detail is shown only when non-empty; check
	 * is read only for type 1.
	 */
	static class SettingItem {
		int index;
		int type;
		String name;
		String detail;
		boolean check;
		OnClickListener listener;
	}

	public class SettingAdapter extends ArrayAdapter<SettingItem> {

		private LayoutInflater mInflater = null;

		/**
		 * The layout id is passed to ArrayAdapter, but getView inflates R.layout.listitem_setting
		 * itself, so the id is not what draws the rows.
		 */
		public SettingAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled rows: a new view is inflated and its three child views are cached in
			// a ViewHolder kept in the tag; a recycled view just reads the holder back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_setting, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.detail = (TextView) convertView.findViewById(R.id.detail);
				holder.settingbutton = (CheckBox) convertView.findViewById(R.id.settingbutton);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SettingItem item = getItem(position);
			
			holder.name.setText(item.name);
	
			// Calls length() on detail, so detail must never be null; every row built above sets
			// it to "" or to a formatted value.
			if(item.detail.length() <= 0)
				holder.detail.setVisibility(View.GONE);
			else{
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(item.detail);
			}

			// Type 0 clears the check box background and shows the arrow drawable on its left, so
			// it reads as a navigation arrow and not a toggle.
			if(item.type == 0){
				holder.settingbutton.setBackgroundResource(0);
				holder.settingbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.item_arrow, 0, 0, 0);
				holder.settingbutton.setVisibility(View.VISIBLE);
			}
			else if(item.type == 1){
				// Type 1 swaps in the on/off background and removes the arrow, then sets the
				// checked state from item.check, which the listeners refresh before
				// notifyDataSetChanged.
				holder.settingbutton.setBackgroundResource(R.drawable.checkbox_onoff);
				holder.settingbutton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.settingbutton.setChecked(item.check);
				holder.settingbutton.setVisibility(View.VISIBLE);
			}
			else
				holder.settingbutton.setVisibility(View.GONE);
			
			// Listeners are set again on every bind because rows are recycled: a type 1 listener
			// goes on the check box and any other type's goes on the whole row.
			if (item.listener != null) {
				if(item.type == 1)
					holder.settingbutton.setOnClickListener(item.listener);
				else
					convertView.setOnClickListener(item.listener);
			}
			return convertView;
		}

		/**
		 * Caches the three child views of a row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView name;
			TextView detail;
			CheckBox settingbutton;
		}
	}
}
