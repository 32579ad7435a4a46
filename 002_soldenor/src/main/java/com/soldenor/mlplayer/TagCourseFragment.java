/*
 * Shows a pull-to-refresh list of items for one tag ID, with title and ID passed in through
 * newInstance's arguments. onActivityCreated wires the list to a TagAdapter and loads only if the
 * adapter is empty. LoadData sends the ID to a CMBrowser whose listener is the adapter.
 * OnUpdateDataFinish then ends the wait and refresh states and picks between the list, the empty
 * view and a toast. Tapping an item pops the fragment stack and hands the item to SelectItem.
 * Leaving the view or refreshing cancels the running request.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class TagCourseFragment extends BaseFragment implements ListViewCustom.OnRefreshListener {
	private TagAdapter mTagAdapter = null;
	private ListViewCustom mlistView = null;
	private CMBrowser mBrowser = null;
	private TextView mImage = null;
	
	private String stringId = null;
	
	
	private AdapterView.OnItemClickListener mClicklistener =  new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			if (mTagAdapter != null){
				((BaseActivity)getActivity()).PopFragments();
				// The item is looked up through the list view's own adapter, so the position is
				// taken as the list reports it.
				mTagAdapter.SelectItem((TBrowserItem)mlistView.getAdapter().getItem(position));
			}
		}
	};
	
	/**
	 * The "title" and "strId" keys are read back in onActivityCreated. strId becomes stringId, the
	 * value sent to RequestMarkClass.
	 */
	public static TagCourseFragment newInstance(String title, String strId) {
		TagCourseFragment f = new TagCourseFragment();

        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("strId", strId);
        f.setArguments(b);

        return f;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_list, container, false);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	Bundle extras = getArguments();
        if (extras != null) {
        	String str = new String();
        	str = extras.getString("title");
        	stringId = extras.getString("strId");
        	// An empty title falls back to the default course string.
        	if (!str.equals("")){
        		setTitle(str);
        	}else{
        		setTitle(getString(R.string.courese_default));
        	}
        	
        }
        setLeftBack();
        setRightNaviNone();
        mImage = (TextView)getView().findViewById(R.id.browser_nullp);
    	// The adapter outlives a recreated view because the field keeps it. Its rows survive, and
    	// the check below then skips reloading.
    	if(mTagAdapter == null){
            mTagAdapter = new TagAdapter(getActivity(),"");
    	}
        
    	mlistView = (ListViewCustom)getView().findViewById(R.id.list);  
    	mlistView.setAdapter(mTagAdapter);
    	mlistView.setOnItemClickListener(mClicklistener);
    	mlistView.setonRefreshListener(this);
    	// Loads and shows the wait indicator only when there are no rows yet. A returning view
    	// with kept rows shows them at once.
    	if (mTagAdapter.getCount() <= 0){
    		mTagAdapter.LoadData();
    		startWait();
    	}
    }

	public class TagAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener{
		
		public TagAdapter(Context c,String str) {
			super(c,str);
		}
		
		/**
		 * Creates the CMBrowser once, with this adapter as its listener, and reuses it on later
		 * loads. mBrowser keeps the same object so onDestroyView and onRefresh can cancel it.
		 */
		public void LoadData() {
			if (mTagAdapter.mContenthandler == null) {
				mTagAdapter.mContenthandler = new CMBrowser(this);
			}
			mBrowser = (CMBrowser)mTagAdapter.mContenthandler;
			mBrowser.RequestMarkClass(stringId);
			this.notifyDataSetChanged();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		/**
		 * Result 0 or 4 is handled as a completed load, and any other value as a failure with a
		 * toast. The empty view shows when the list has no rows, and always for 4. For example,
		 * Result 0 with 3 rows hides it; Result 4 with 3 rows still shows it and toasts "empty".
		 */
		@Override
		public void OnUpdateDataFinish(int Result) {
			mbLoading = false;
			cancelWait();
			
			// mlistView is null after onDestroyView, so a late answer skips the refresh-complete
			// call.
			if (mlistView != null){
				mlistView.onRefreshComplete();
			}
	        mTagAdapter.notifyDataSetChanged();
			// Hidden first so each case below only has to turn it back on.
			mImage.setVisibility(View.GONE);
			if ((Result == 0)|| (Result == 4)){
				if (mTagAdapter != null && mTagAdapter.getCount() <= 0){
					mImage.setVisibility(View.VISIBLE);
				}
				
				if (Result == 4){
					mImage.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(), getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
				if (mTagAdapter != null && mTagAdapter.getCount() <= 0){
					mImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBrowser != null){
        	mBrowser.Cancel();
        }

        // Detaching the adapter lets the retained TagAdapter outlive this view without holding the
        // list.
        mlistView.setAdapter(null);
  	   	mlistView = null;
    }
    
	@Override
	public void onRefresh() {
		// Cancels any running request before LoadData asks again.
		if (mBrowser != null){
			mBrowser.Cancel();
		}
		
		mTagAdapter.LoadData();
	}
}
