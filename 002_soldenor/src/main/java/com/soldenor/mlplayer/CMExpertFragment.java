/*
 * Lets the user pick an expert and returns the choice to the host activity. With an empty search
 * box it lists recent contacts; typed text triggers a quick search on every change, and the Enter
 * action or a click triggers a trimmed search. CMContacts is built with this fragment as its
 * update listener, so results come back through OnUpdateDataFinish, which clears the loading flag
 * and redraws. ContactsAdapter reads rows directly from the shared mContacts and may add a
 * trailing loading row. Tapping a row stores it as a recent contact and finishes with the expert's
 * name and id, while the context menu calls or texts the row's number.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMExpertFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener,IMCommon.IMUpdateDataListener {
	/**
	 * Ids for the two context menu entries; onContextItemSelected matches item.getItemId() against
	 * them.
	 */
	private static final int CMD_PHONE = 1;
	private static final int CMD_SHORTMSG = 2;
	private CMContacts mContacts = null;
	private ContactsAdapter mAdapter = null;
	private ListViewCustom mList = null;
	private AutoCompleteTextView mName=null;
	private TextView mImageview=null;
	/**
	 * Latest text from onTextChanged. afterTextChanged runs after it for the same edit, so
	 * QuikeRequestSearch reads the current text.
	 */
	private CharSequence temp;
	private LinearLayout contactLinear=null;
    /**
     * Set by loadata to the number of loaded recent contacts and reset to 0 on typing; while it is
     * above 10, getCount caps the list at 10 rows.
     */
    private int recentExpertCount=0;
	public static CMExpertFragment newInstance() {
		CMExpertFragment f = new CMExpertFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so it exists before onActivityCreated builds the adapter, whose
		// loadata and getCount read it.
		mContacts = new CMContacts(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.expert_search, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.askexpert);
		setLeftBack();
		setRightNaviNone();
		// The expert_search layout holds several search panels, and only the contact search bar is
		// shown here.
		this.getView().findViewById(R.id.contentViewPagerSearch).setVisibility(View.GONE);
        this.getView().findViewById(R.id.searchLinear).setVisibility(View.GONE);
        this.getView().findViewById(R.id.contact_searchLinear).setVisibility(View.VISIBLE);	
		contactLinear=(LinearLayout)this.getView().findViewById(R.id.discription);
		contactLinear.setVisibility(View.VISIBLE);
		mImageview=(TextView)this.getView().findViewById(R.id.browser_nullp);

		mName = (AutoCompleteTextView) getView().findViewById(R.id.contacts_EditSearch);
		// Handles the keyboard action: the IME is hidden, and blank trimmed text gives a toast
		// instead of a search; returning true consumes the action.
		mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				CMGlobal.HideIME(getActivity(), mName);
				String sKey = mName.getText().toString().trim();
				if(0 == sKey.length()){
					Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
				}
				else{
					RequestSearch();
				}
				return true;
			}
		});
		mName.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box reloads recent contacts and shows the description panel again;
				// any other change searches at once.
				if (s.length() == 0){
					mAdapter.loadata();
					contactLinear.setVisibility(View.VISIBLE);
				}
				else{
				    // Resetting the count removes the 10-row cap so search results are listed in
				    // full.
				    recentExpertCount=0;
					QuikeRequestSearch();
				}
			}
		});
		mList = (ListViewCustom) getView().findViewById(R.id.listSearch);
		mList.setVisibility(View.VISIBLE);
		mList.setOnItemClickListener(this);
		registerForContextMenu(mList);
	
		// Built after contactLinear and mImageview are looked up, because loadata may make
		// mImageview visible.
		mAdapter = new ContactsAdapter(getActivity());
		mList.setAdapter(mAdapter);
		mAdapter.loadata();
	}

	public void onDestroyView() {
		super.onDestroyView();
		if(mContacts!=null){
			// Stops the pending contacts request when the view goes away; OnUpdateDataFinish also
			// returns early when getView() is null.
			mContacts.Cancel();
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		this.unregisterForContextMenu(mList);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ListViewCustom list =(ListViewCustom) parent;
		
		ListAdapter adapter = list.getAdapter();
		// getItem returns null for the trailing loading or more row, so tapping it does nothing.
		TContactsItem item = (TContactsItem)adapter.getItem(position);
		if (item == null)
			return;
		mContacts.addRecentContact(item);
		
		Intent intent = new Intent();		
		Bundle b = new Bundle();
        // The result nests a bundle under the "name" extra, holding the formatted display text and
        // the expert id.
        b.putString("expertName", String.format(getString(R.string.askexperttw), item.GetName()));
        b.putString("expertId", item.GetID());
		intent.putExtra("name", b);
		((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
		
		finish();
	}
	@Override
	public void onClick(View v) {
		CMGlobal.HideIME(getActivity(), mName);
		String sKey = mName.getText().toString().trim();
		if(0 == sKey.length()){
			Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
		}
		else{
			RequestSearch();
		}
	}

      private void RequestSearch(){
    	    
      		String sKey = mName.getText().toString().trim();
     		mContacts.QuickSearch(sKey);
     	
            // Setting mbLoading before notifying makes getCount add a placeholder row while
            // results are empty, which getView draws through MoreAdapter.
            mAdapter.mbLoading=true;
     		mAdapter.notifyDataSetChanged();
     		
     		contactLinear.setVisibility(View.GONE);		
     		CMGlobal.HideIME(getActivity(), mName);
      }
      
	private void QuikeRequestSearch() {
     	// Uses the untrimmed text captured by the watcher, unlike RequestSearch, which trims.
     	mContacts.QuickSearch(temp.toString());
     	
        mAdapter.mbLoading = true;
        mAdapter.notifyDataSetChanged();
  
        contactLinear.setVisibility(View.GONE);
        mImageview.setVisibility(View.GONE);
 	}
	
	/**
	 * Results 0 and 4 are both handled as success, and 4 also shows the browser_nullp view; 8
	 * shows the offline toast; other values only end the loading state.
	 */
	public void OnUpdateDataFinish(int Result) {
		if(null == getView())
			return;
		mImageview.setVisibility(View.GONE);
		mAdapter.mbLoading = false;
		mAdapter.notifyDataSetChanged();
		if(Result == 0 || Result == 4){
			if(Result == 4){
				mImageview.setVisibility(View.VISIBLE);
			}
		}else if(Result == 8){
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getString(R.string.contacts)), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, CMD_PHONE, 0, R.string.makecall);
		menu.add(0, CMD_SHORTMSG, 0, R.string.sendmsg);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (menuinfo != null) {// 点击listview item的时候才有作用
			
			// the position counts the list's refresh header, so the row is read through the list
			TContactsItem adr = (TContactsItem)mList.getAdapter().getItem(menuinfo.position);
			if (adr != null) {
				String sPhone = adr.GetPhonenumber();
				String sMobile = adr.GetMobilenumber();
				// With both numbers empty, neither command runs and only the toast is shown.
				if (sPhone.length() <= 0 && sMobile.length() <= 0) {
					Toast.makeText(getActivity(), getString(R.string.nophonenumber), Toast.LENGTH_SHORT).show();
					return super.onContextItemSelected(item);
				}
				
				// GetPhonenumber is preferred; the mobile number is used only when it is empty,
				// for calls and messages alike.
				if (item.getItemId() == CMD_PHONE) {
					if (sPhone.length() > 0){
						CMGlobal.getInstance().MakeCall(getActivity(), sPhone);
					}
					else {
						CMGlobal.getInstance().MakeCall(getActivity(), sMobile);
					}
	
				} 
				else if (item.getItemId() == CMD_SHORTMSG) {
					if (sPhone.length() > 0)
						CMGlobal.getInstance().OpenSMSG(getActivity(), sPhone);
					else
						CMGlobal.getInstance().OpenSMSG(getActivity(), sMobile);
					}
			}

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Row positions map straight onto mContacts, plus one extra last row while more data remains
	 * or while a search is loading with no rows yet.
	 */
	private class ContactsAdapter extends MoreAdapter {

		public ContactsAdapter(Context context) {
			super();
			mInflater = LayoutInflater.from(context);
		}

		public void loadata(){
			// The size is read right after getRecentContacts; zero reveals the browser_nullp view.
			mContacts.getRecentContacts();
            recentExpertCount=mContacts.size();
			if(recentExpertCount==0)
				mImageview.setVisibility(View.VISIBLE);
			
			// Notifies through the mAdapter field, so loadata must not be called before mAdapter
			// is assigned.
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Example: with 5 contacts and more pending, getCount is 6 and position 5 is drawn by
			// MoreAdapter as the more row.
			if ((hasMoredata() && position == getCount() - 1) || (mbLoading && getCount() == 1)) {
				return super.getView(position, convertView, parent);
			} else {
				View v = convertView;
				// A recycled view is reused only if its root id is the contact item; anything
				// else, such as a more row, is inflated anew.
				if (null == v || v.getId() != R.id.lstitem_contact) {
					v = mInflater.inflate(R.layout.li_contact, parent, false);
				}
				ImageView image = (ImageView)v.findViewById(R.id.leftimage);
				TextView name = (TextView) v.findViewById(R.id.name);
				TextView phone= (TextView)v.findViewById(R.id.phone);
				TextView org= (TextView)v.findViewById(R.id.org_dep);
				TContactsItem item = (TContactsItem) getItem(position);
		
                
				WebImageCache.getInstance().loadBitmap(image, item.GetIcon(),R.drawable.default_user);
				name.setText(item.GetName());
				phone.setText(item.GetMobilenumber());
				org.setText(item.GetOrg()+" "+item.GetDep());
			
				
				return v;
			}
		}

		@Override
		public void RequestMore() {
			// The loading state is set only if mContacts accepts the request.
			if (hasMoredata() && mContacts.RequestMore()) {
				mbLoading = true;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public boolean hasMoredata() {
			if (null == mContacts || mContacts.IsEnd()) {
				return false;
			}
			return true;
		}

		@Override
		public int getCount() {
			if (null == mContacts)
				return 0;
			int size = mContacts.size();
			// Example: 3 contacts with more pending gives 4 rows, and loading with 0 contacts
			// gives 1 placeholder row.
			if (hasMoredata() || (mbLoading && size == 0)) {
				size += 1;
			}
			//添加最近联系人，最多显示10 条
			if(recentExpertCount>10){
				    size=10;
				}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the placeholder row, which callers check before using an item.
			return (null==mContacts || (mbLoading && getCount() == 1) 
					|| (hasMoredata() && position == getCount() - 1)) ? null : mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
}
