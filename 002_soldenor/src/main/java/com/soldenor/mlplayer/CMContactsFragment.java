/*
 * Lists contacts and searches them, with the rows held in the CMContacts object created with this
 * fragment, which implements the update listener. On start the adapter loads recent contacts.
 * Typing non-empty text starts a quick search on every change, and the editor action or a click
 * searches on the trimmed text. ContactsAdapter adds one extra footer or loading row that getItem
 * returns as null, and tapping that row requests the next page. Tapping a contact opens its
 * person-info dialog, and the long-press menu calls or texts it.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.hudong.CMPersonInfoFragment;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		IMCommon.IMUpdateDataListener {
	private CMContacts mContacts = new CMContacts(this);
	private ContactsAdapter mAdapter = null;
	/**
	 * These are the menu item ids for the long-press menu; onContextItemSelected matches on them.
	 */
	private static final int CMD_PHONE = 1;
	private static final int CMD_SHORTMSG = 2;
	private ListViewCustom mList = null;
	private AutoCompleteTextView mName = null;
	private TextView mImageview = null;
	/**
	 * Holds the latest text from onTextChanged. afterTextChanged runs after it for the same edit,
	 * so QuikeRequestSearch sees the current, untrimmed text.
	 */
	private CharSequence temp;
	private LinearLayout contactLinear = null;

	public CMContactsFragment() {
	}

	public static CMContactsFragment newInstance() {
		CMContactsFragment f = new CMContactsFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.expert_search, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.contacts);
		setLeftBack();
		setRightNaviNone();

		// The expert_search layout holds several search modes, and only the contact search bar,
		// the description block and the list are shown here.
		getView().findViewById(R.id.contentViewPagerSearch).setVisibility(View.GONE);
		getView().findViewById(R.id.searchLinear).setVisibility(View.GONE);
		getView().findViewById(R.id.contact_searchLinear).setVisibility(View.VISIBLE);

		contactLinear = (LinearLayout) getView().findViewById(R.id.discription);
		contactLinear.setVisibility(View.VISIBLE);
		mImageview = (TextView) getView().findViewById(R.id.browser_nullp);
		mName = (AutoCompleteTextView) getView().findViewById(R.id.contacts_EditSearch);

		// The editor action and onClick run the same check: blank or space-only text only shows a
		// toast.
		mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				CMGlobal.HideIME(getActivity(), mName);
				String sKey = mName.getText().toString().trim();
				if (sKey.length() == 0) {
					Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
				} else {
					RequestSearch();
				}
				return true;
			}
		});

		mName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Each non-empty change starts a new quick search. Clearing the box starts none, so
			// the last results stay in the list.
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					CMContactsFragment.this.QuikeRequestSearch();
				}
			}
		});

		mList = (ListViewCustom) getView().findViewById(R.id.listSearch);
		mList.setVisibility(View.VISIBLE);
		mList.setOnItemClickListener(this);
		registerForContextMenu(mList);

		mAdapter = new ContactsAdapter(getActivity());
		mList.setAdapter(mAdapter);
		// loadata reads mImageview and mAdapter, so both must be set before this call.
		mAdapter.loadata();
	}

	private class ContactsAdapter extends MoreAdapter {
		public ContactsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Loads the recent contacts and shows the empty-text view when the store holds none right
		 * after the call. OnUpdateDataFinish hides that view again.
		 */
		public void loadata() {
			mContacts.getRecentContacts();
			if (mContacts.size() == 0) {
				mImageview.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * One extra row is counted for the footer while more pages remain, or for the loading row
		 * while a request runs with no contacts yet. For example, 5 contacts with more to fetch
		 * give 6, and 0 contacts while loading give 1.
		 */
		public int getCount() {
			int size = 0;
			if (mContacts == null) {
				return 0;
			} else {
				size = mContacts.size();
				if (hasMoredata() || ((mbLoading == true) && (size == 0)))
					size++;
			}
			return size;
		}

		/**
		 * Returns null for that extra row. With 5 contacts and more data, position 5 gives null,
		 * as does position 0 while loading with no contacts. Callers treat null as the footer.
		 */
		public Object getItem(int position) {
			return mContacts == null || (mbLoading == true && getCount() == 1) || (hasMoredata() && (position == getCount() - 1)) ? null : mContacts
					.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// MoreAdapter draws the extra row. Only a convertView built from li_contact (id
			// lstitem_contact) is reused for a contact, so a recycled footer view is never filled
			// in as a contact.
			if ((hasMoredata() && position == getCount() - 1) || ((mbLoading == true) && (getCount() == 1))) {
				View pView = super.getView(position, convertView, parent);

				return pView;
			}
			if (convertView == null || convertView.getId() != R.id.lstitem_contact)
				convertView = mInflater.inflate(R.layout.li_contact, parent, false);

			ImageView mImage = (ImageView) convertView.findViewById(R.id.leftimage);

			TextView empname = (TextView) convertView.findViewById(R.id.name);
			TextView empnum = (TextView) convertView.findViewById(R.id.phone);
			TextView empdep = (TextView) convertView.findViewById(R.id.org_dep);
			TContactsItem item = (TContactsItem) getItem(position);

			WebImageCache.getInstance().loadBitmap(mImage, item.GetIcon(), R.drawable.default_user);
			empnum.setText(item.GetMobilenumber());
			empname.setText(item.GetName());
			// Organization and department share one line, separated by a space.
			empdep.setText(item.GetOrg() + " " + item.GetDep());

			return convertView;
		}

		@Override
		public void RequestMore() {
			if( hasMoredata() )
			{
				if (mContacts.RequestMore() == true) {
					mbLoading = true;
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public boolean hasMoredata() {
			return mContacts != null && !mContacts.IsEnd();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mContacts != null) {
			// Stops any request still running once the views are gone. OnUpdateDataFinish also
			// does nothing while getView() is null.
			mContacts.Cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(mList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the list, as in onContextItemSelected. A null item is the
		// footer or loading row, and it fetches the next page only when no request is running and
		// more pages remain.
		TContactsItem item = (TContactsItem) mList.getAdapter().getItem(position);
		if (item == null) {
			if (mContacts.IsRunning() == false && mContacts.IsEnd() == false) {
				mContacts.RequestMore();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Any other row opens the contact's person-info view as a dialog fragment, keyed by
			// its jid.
			CMPersonInfoFragment fragment = CMPersonInfoFragment.newInstance(item.GetJid(), false, item);
			((BaseActivity) getActivity()).ShowDialogFragment(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		CMGlobal.HideIME(getActivity(), mName);
		String sKey = mName.getText().toString().trim();
		if (sKey.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
		} else {
			RequestSearch();
		}
	}

	/**
	 * Runs a full search on the trimmed text: it shows the loading row, hides the description
	 * block and closes the keyboard. mbLoading stays set until OnUpdateDataFinish clears it.
	 */
	private void RequestSearch() {
		String sKey = mName.getText().toString().trim();
		mContacts.QuickSearch(sKey);
		mAdapter.mbLoading = true;
		mAdapter.notifyDataSetChanged();
		contactLinear.setVisibility(View.GONE);
		CMGlobal.HideIME(getActivity(), mName);
	}

	/**
	 * Works like RequestSearch but uses the untrimmed temp text, also hides the empty-text view,
	 * and leaves the keyboard open so typing can continue.
	 */
	private void QuikeRequestSearch() {
		mContacts.QuickSearch(temp.toString());
		mAdapter.mbLoading = true;
		mAdapter.notifyDataSetChanged();
		contactLinear.setVisibility(View.GONE);
		mImageview.setVisibility(View.GONE);
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if( getView() != null ){
			mImageview.setVisibility(View.GONE);
			mAdapter.mbLoading = false;
			mAdapter.notifyDataSetChanged();
			// 0: success, 4: empty result, 8: not available offline
			if (Result == 0 || Result == 4) {
				if (Result == 4) {
					mImageview.setVisibility(View.VISIBLE);
				}
			} else if (Result == 8) {
				Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), 
						getString(R.string.contacts)), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Every row gets the same two entries, including the footer; onContextItemSelected ignores
		// rows that have no contact.
		menu.add(0, CMD_PHONE, 0, R.string.makecall);

		menu.add(0, CMD_SHORTMSG, 0, R.string.sendmsg);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			// The position counts the list's refresh header, so the row is read through the list.
			// Footer and loading rows return null here and get no action.
			TContactsItem adr = (TContactsItem) mList.getAdapter().getItem(info.position);
			if (adr != null) {
				// Both actions prefer the landline number and fall back to the mobile one. For
				// example, an empty phone with a mobile set means both calling and texting use the
				// mobile. With neither number present, only a toast is shown.
				String sPhone = adr.GetPhonenumber();
				String sMobile = adr.GetMobilenumber();
				if (sPhone.length() <= 0 && sMobile.length() <= 0)
					Toast.makeText(getActivity(), getString(R.string.nophonenumber), Toast.LENGTH_SHORT).show();
				else {
					if (item.getItemId() == CMD_PHONE) {
						if (sPhone.length() > 0)
							CMGlobal.getInstance().MakeCall(getActivity(), sPhone);
						else
							CMGlobal.getInstance().MakeCall(getActivity(), sMobile);
					} else if (item.getItemId() == CMD_SHORTMSG) {
						if (sPhone.length() > 0)
							CMGlobal.getInstance().OpenSMSG(getActivity(), sPhone);
						else
							CMGlobal.getInstance().OpenSMSG(getActivity(), sMobile);
					}
				}
			}
		}
		return super.onContextItemSelected(item);
	}
}
