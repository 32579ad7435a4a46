/*
 * Shows the items of one browse category as a paging list. newInstance stores the title, id and
 * flag in the arguments. onActivityCreated sets the title and has ContentAdapter load the flag and
 * id through a CMBrowser created with the adapter as its listener. The adapter shows a loading row
 * while requests run, shows a toast for an empty or failed result, and requests further pages
 * through RequestMore. A tapped row is passed to SelectItem.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.zydx.R;

public class CMContentFragment extends BaseFragment 
{
	private ContentAdapter mContentAdapter = null;
    private ListView  mListView = null;
    
    public class ContentAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener
    {
		public ContentAdapter(Context c, String str) {
			super(c, str);
		}
		
		/**
		 * A null type or id starts nothing. The CMBrowser is created on first use and kept in
		 * mContenthandler, where hasMoredata and RequestMore cast it back.
		 */
		public void LoadContent( String stype, String sid )
		{
			if( stype != null && sid != null )
			{
				if( mContenthandler == null )
				{
					mContenthandler =  new CMBrowser(this);
				}
				
				CMBrowser mBrowser = (CMBrowser)mContenthandler;
				mBrowser.Request(stype, sid);
				mbLoading = true;
				notifyDataSetChanged();
			}
		}
			
		public void OnUpdateDataProgress(int nPercent) 
		{}
		
		@Override
		public void OnUpdateDataFinish(int Result) {
			
			// The result is ignored once the fragment's view is gone. Result 0 only refreshes the
			// list, 4 adds an empty-category toast, and any other code shows a failure toast.
			if( CMContentFragment.this.getView() != null )
			{
				mbLoading = false;
				notifyDataSetChanged();
				// 0: success, 4: empty result
				if( Result == 0 || Result == 4 )
				{
					if( Result == 4 )
					{
						Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public boolean hasMoredata() {
			CMBrowser mBrowser = (CMBrowser)mContenthandler;
			if(!mBrowser.IsEnd())
				return true;
			
			return false;
		}

		@Override
		public void RequestMore() 
		{
			if( hasMoredata() )
			{
				CMBrowser mBrowser = (CMBrowser)mContenthandler;
				if( mBrowser.RequestMore() == true )
				{
					mbLoading = true;
					notifyDataSetChanged();
				}
			}		
		}   
    }  
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.content, container, false);
		return v;
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();

		// The adapter is kept across view re-creation, but LoadContent runs again each time the
		// activity is created.
		if( mContentAdapter == null )
			mContentAdapter= new ContentAdapter( getActivity(), "" );
		
		// The list is looked up in the activity's whole view tree, not only in this fragment's
		// layout.
		mListView = (ListView)getActivity().findViewById(R.id.listContent);
		mListView.setAdapter(mContentAdapter);
		mListView.setOnItemClickListener(mClicklistener);

		String str = getArguments().getString("title");
		if( str != null )
		{
			setTitle(str);
		}

		mContentAdapter.LoadContent(getArguments().getString("flag"), getArguments().getString("id"));

	}
	
    private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener()  
    {  
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)   
        {  
    		// The row is read through the list's adapter and cast to TBrowserItem before
    		// SelectItem handles it.
    		if( mContentAdapter != null )
    		    mContentAdapter.SelectItem((TBrowserItem) mListView.getAdapter().getItem(position));
        }  
    };
    
    public static CMContentFragment newInstance( String stitle, String sid, String sflag )
    {
    	CMContentFragment f = new CMContentFragment();

		Bundle args = new Bundle();
		args.putString("title", stitle);
		args.putString("id", sid);
		args.putString("flag", sflag);
		f.setArguments(args);

		return f;
    }
}
