/*
 * Shows a special topic as a header image above a list of its items. onCreate takes the topic from
 * CMGlobal's browser UI data. onActivityCreated builds the list and starts a CMSpecialTopic
 * request with the topic's ID. The adapter's OnUpdateDataFinish then loads the header image and
 * reports empty or failed results, and tapping a row passes its item to SelectItem.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldenor.mlplayer.business.CMSpecialTopic;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMSpecialTopicFragment extends BaseFragment{
	
	private CMSpecialTopicAdapter mAdapter;
	private ListView mList = null;
	private ImageView mImage = null;
	/**
	 * Separate TBrowserItem filled from the global one in onCreate; it stays null if no item was
	 * set there.
	 */
	TBrowserItem mItem = null;
	
	public static CMSpecialTopicFragment newInstance() {
		CMSpecialTopicFragment fragment = new CMSpecialTopicFragment();
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before any view exists. A new TBrowserItem is filled through
		// CopyFromTBrowserItem, so mItem is not the global object itself.
		TBrowserItem item = CMGlobal.getInstance().mBrowserUIData.item;
		if (item != null) {
			mItem = new TBrowserItem();
			mItem.CopyFromTBrowserItem(item);
		}
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 View  view = inflater.inflate(R.layout.specialtopic, container, false);
	        return view;
	 }
	 
	  @Override
		public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  setLeftBack();
		  setRightNaviNone();
		  setTitle(getString(R.string.specialtopic));
          mImage = (ImageView) getView().findViewById(R.id.topimage);
		    mList = (ListView) getView().findViewById(R.id.list);
	        mAdapter=new CMSpecialTopicAdapter(getActivity(), "");
	        // The adapter is attached before any data arrives; LoadData(true) below sets it
	        // loading and sends the request.
	        mList.setAdapter(mAdapter);
	        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                mAdapter.SelectItem((TBrowserItem) mList.getAdapter()
	                        .getItem(position));
	            }
	        });
	        mAdapter.LoadData(true);
	        startWait();
		}
	  
	  public class CMSpecialTopicAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener  {
		  
		    private int mCurPos = 0;
		    ViewFlipper mFlipper = null;
		    TextView mHeadTitle = null;
		    RadioGroup mHeadRadio = null;
		    

		    View mHead = null;

		    public CMSpecialTopicAdapter(Context context, String CategoryID) {
		        super(context, CategoryID);
		    }
		    
		    public void SetCurPos(int pos) {
		        mCurPos = pos;
		    }

		    public int GetCurPos() {
		        return mCurPos;
		    }

		    public void LoadData(boolean bRefresh) {
		        // The request object is created once and reused on later loads.
		        if (mContenthandler == null)
		            mContenthandler = new CMSpecialTopic(this);
		        CMSpecialTopic mBrowser = (CMSpecialTopic) mContenthandler;
		        // mbLoading is set when nothing is held yet or a refresh is asked for; otherwise
		        // the flag is left unchanged.
		        if (mBrowser.size() <= 0 || bRefresh)
		            mbLoading = true;
		        // the topic is the item the screen was opened for
		        mBrowser.Request(mItem == null ? "" : mItem.GetID());


		        notifyDataSetChanged();
		    }

		    @Override
		    public void OnUpdateDataProgress(int nPercent) {
		    }

		    @Override
		    public void OnUpdateDataFinish(int Result) {
		    	// cancelWait comes before the view check, so it runs either way; nothing after the
		    	// check touches the views of a destroyed screen.
		    	cancelWait();
		    	if(CMSpecialTopicFragment.this.getView()==null)
	        		return;
		    	mbLoading = false;
		        notifyDataSetChanged();
		        // Results 0 and 4 both load the image from GetImage() into mImage through
		        // WebImageCache, and 4 also shows category_empty. Any other result shows
		        // category_fail.
		        if (Result == 0 || Result == 4) {
		        	CMSpecialTopic browser = (CMSpecialTopic) mContenthandler;
		        	WebImageCache.getInstance().loadBitmap(mImage, browser.GetImage(), 0);
		        	if (Result == 4) 
		        		Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_empty), Toast.LENGTH_SHORT).show();;
		        } else {
		            Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_fail), Toast.LENGTH_SHORT).show();;
		        }
		    }
		    
		    @Override
		    public void OnFinish(int Result, int nID){
		    	super.OnFinish(Result, nID);
		    	// A successful OnFinish (Result 0) redraws the header image; other results get
		    	// only the base handling.
		    	if(Result == 0){
		    		mImage.invalidate();
		    	}
		    }
		}
}
