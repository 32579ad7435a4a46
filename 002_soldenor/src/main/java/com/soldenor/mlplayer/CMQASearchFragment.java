/*
 * Searches a question list by keyword and opens a chosen question's detail screen. The keyword
 * from the editor action goes to QASearchAdapter.SearchData. That method creates a CMQAList on
 * first use, registers the adapter as its listener and calls Search with the list type taken from
 * the arguments and the current category. OnUpdateDataFinish clears the loading flag, redraws the
 * list and shows a toast for empty or failed results. The adapter extends MoreAdapter: while more
 * pages exist or a load is running, one extra last row is drawn by the base class, and RequestMore
 * asks the handler for the next page. Both a row click and the context menu's answer item copy the
 * question's fields into a Bundle, publish the handler through CMGlobal and open
 * CMQDetailFragment.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

/**
 * 问答搜索
 */
public class CMQASearchFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener
{
	/**
	 * Used both as the context-menu item ID and as the request code for the detail dialog.
	 */
	private static final int CMD_ANSWER = 1;	// 回答问题	
	
	private ListView mlistView = null;
	private EditText mEditKey = null;
	private QASearchAdapter mAdapter = null;
	/**
	 * Stays empty unless onFragmentResult receives request code 2 with RESULT_OK; the value is
	 * passed to every later Search.
	 */
	private String mCategory = new String();		//问题分类
	/**
	 * Set in onActivityCreated: "all" when the fragment has no arguments, otherwise the "flag"
	 * argument.
	 */
	private String mFlag = null;	//需要搜索的问答列表类型
		
	public static CMQASearchFragment newInstance(String sFlag)
	{
		CMQASearchFragment f = new CMQASearchFragment();
		// A null or empty flag leaves the fragment without arguments, so onActivityCreated falls
		// back to "all".
		if(sFlag != null && sFlag.length() > 0)
		{
			Bundle bd = new Bundle();
			bd.putString("flag", sFlag);
			f.setArguments(bd);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.search, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.qasaw);
		setLeftBack();
		setRightNaviNone();
				
		mEditKey  = (EditText) getView().findViewById(R.id.EditSearch);
		mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// An empty keyword leaves the action unhandled and shows a toast; the keyboard is
				// hidden in both cases.
				boolean bRet = false;
				CMGlobal.HideIME(getActivity(), mEditKey);
				if (mEditKey.getText().toString().trim().length() == 0)
				{
					Toast.makeText(getActivity(),getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
				}
				else
				{
					mAdapter.SearchData(mEditKey.getText().toString().trim());
					bRet = true;
				}
				return bRet;
			}
		});
		
		mlistView = (ListView) getView().findViewById(R.id.listSearch);
		// The adapter survives view recreation, so earlier results and their handler are rebound
		// to the new ListView.
		if (mAdapter == null)
		{ 
		    mAdapter  = new QASearchAdapter(getActivity());
		}
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(mAdapter);
		
		registerForContextMenu(mlistView);
		
		Bundle bd = getArguments();
		if( null == bd )
		{
			mFlag = "all";
		}
		else
		{
			mFlag = bd.getString("flag");
			// A flag of "resolved", in any case, keeps the title; any other flag switches it to
			// qasqs.
			if(mFlag.equalsIgnoreCase("resolved"))
			{
				setTitle(R.string.qasaw);
			}
			else
			{
				setTitle(R.string.qasqs);
			}
		}		
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Clearing mbLoading along with the cancel matters because SearchData ignores calls while
		// the flag is set; a stale flag would block every later search.
		if (mAdapter.mContenthandler != null)
		{
		    mAdapter.mContenthandler.Cancel();
		    mAdapter.mbLoading = false;
		}
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CMD_ANSWER)
		{
		}
		else if (requestCode == 2)
		{
			// Only RESULT_OK updates the category, and the new value applies from the next search
			// on.
			if (resultCode == Activity.RESULT_OK)
			{
				mCategory = data.getStringExtra("category");
			}
		}
	}
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {  		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;		
    	// The answer item is offered only for a real list position.
    	if (info.position >= 0)
    	{
	        menu.add(0, CMD_ANSWER, 0, R.string.qaansw);
    	}
    	
    }
	
	@Override  
    public boolean onContextItemSelected(MenuItem item) 
    {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		// getItem returns null for the footer row, so choosing the item on that row does nothing.
		TQAItem pItem = (TQAItem) mAdapter.getItem(menuInfo.position);
        
        switch (item.getItemId())
        {
	        case CMD_ANSWER:
	        {
	        	if (pItem == null)
	        		return true;
	        	Bundle bd = new Bundle();
				bd.putString("questionid", pItem.GetID());
				bd.putString("questioner", pItem.GetQuestioner_username());
				bd.putString("icon", pItem.GetQuestioner_icon());
				bd.putString("name", pItem.GetQuestioner_fullname());
				bd.putString("question", pItem.GetQuestion());
				bd.putInt("pv", pItem.GetPV());
				bd.putInt("count", pItem.GetAnswercount());
				bd.putInt("value", pItem.GetValue());
				bd.putString("pubdate", pItem.GetPubdate());
				// The current result list is published through this global; the detail screen
				// follows the question with a list of its own.
				CMGlobal.getInstance().mQAList = mAdapter.mContenthandler;
				BaseFragment fragment = CMQDetailFragment.newInstance(bd);
				((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, CMD_ANSWER, this);
        	}
	        	return true;
	        default:
	            return super.onContextItemSelected(item);
        }
    }
	
	private View.OnClickListener mSearchListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
   		    if (mEditKey.getText().toString().trim().length() == 0)
   		    {
   		    	Toast.makeText(getActivity(),getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
   		    }
   		    else
   		    {
			    mAdapter.SearchData(mEditKey.getText().toString().trim());
   		    }
		}
	};
	
	class QASearchAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener, AdapterView.OnItemClickListener
    {
		private CMQAList mContenthandler = null;
				
		public QASearchAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount()
		{
			// For example, 20 results with more pages give 21 rows; while the first search is
			// still loading with no results, there is 1 row.
			int nCount = 0;
			if (mContenthandler == null)
			{
				nCount = 0;
			}
			else
			{
			    nCount = mContenthandler.size();
			    if (hasMoredata() || mbLoading)
					nCount++;    
			}
        	return nCount;
		}

		@Override
		public Object getItem(int position)
		{
			Object obj = null;
			if (mContenthandler != null)
			{
				// Skips the lone loading row and the trailing "more" row, both of which map to
				// null. For example, with 20 items and more pages, the count is 21 and position 20
				// returns null.
				if (!mbLoading || getCount() != 1)
				{
				    if (hasMoredata() && (position == getCount() - 1))
				    { }
				    else
				        obj = mContenthandler.get(position);
				}
			}			
			return obj;
		}

		@Override
		public long getItemId(int position)
		{
			 return position;
		}
		
		@Override
	    public boolean hasMoredata()
	    {
	    	// Whether more pages exist is taken from the handler's IsEnd flag.
	    	return !mContenthandler.IsEnd();
	    }
		
		@Override
	    public void RequestMore()
	    {
	    	if (hasMoredata())
	    	{
		    	// mbLoading is set only when the handler accepts the request; a refused request
		    	// leaves the rows unchanged.
		    	if (this.mContenthandler.RequestMore())
		    	{
		    		this.mbLoading = true;
					this.notifyDataSetChanged();			 
		    	}
	    	}
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Object tagobj = null;
        	// The class name of the recycled view's tag tells a question row, tagged with
        	// ViewHolder, apart from a view made by the base class.
        	if (convertView != null)	
        	{
        		tagobj = convertView.getTag();        		
        	}
        	String s = new String();
        	if (tagobj != null)
        	{
        		s = tagobj.getClass().getSimpleName();
        	}
        	
        	// This uses the same footer rule as getCount and getItem, and the base class draws
        	// that row.
        	if ((hasMoredata() && (position == getCount() - 1 ))|| (this.mbLoading && getCount() == 1))
        	{
        		convertView = super.getView(position, convertView, parent);        	
        	}
        	else
        	{
	        	ViewHolder holder;
			    if (convertView != null && s.equalsIgnoreCase("ViewHolder"))
			    {
			    	holder = (ViewHolder) convertView.getTag();
			    }
			    else
			    {
			    	convertView = mInflater.inflate(R.layout.listitem_qalist, null);
				    holder = new ViewHolder();
				    holder.leftimage = (ImageView)convertView.findViewById(R.id.leftimage);
				    holder.name = (TextView)convertView.findViewById(R.id.name);
				    holder.question = (TextView)convertView.findViewById(R.id.question);
				    holder.pv = (TextView)convertView.findViewById(R.id.pv);
				    holder.answer = (TextView)convertView.findViewById(R.id.answer);
				    holder.value = (TextView)convertView.findViewById(R.id.value);
				    holder.pubdate = (TextView)convertView.findViewById(R.id.pubdate);
				    convertView.setTag(holder);
			    }
			   
			    // Footer positions were handled above, so position here is always a real index in
			    // the handler.
			    TQAItem pItem = mContenthandler.get(position);

			    // The questioner's icon is loaded from its URL, with 0 passed as the fallback
			    // resource.
			    WebImageCache.getInstance().loadBitmap(holder.leftimage, pItem.GetQuestioner_icon(), 0);
				holder.name.setText(pItem.GetQuestioner_fullname());
				holder.question.setText(pItem.GetQuestion());
				
				// Each label is its resource text with the number appended, for example the qapv
				// text followed by the view count.
				String str = new String();
				str = getString(R.string.qapv);
				str += pItem.GetPV();
				holder.pv.setText(str);
				str = getString(R.string.answqa);
				str += pItem.GetAnswercount();
				holder.answer.setText(str);
				str = getString(R.string.wanted);
				str += pItem.GetValue();
				holder.value.setText(str);
				holder.pubdate.setText(pItem.GetPubdate());
        	}
		    return convertView;

		}		
		
		@Override
		public void OnUpdateDataProgress(int nPercent)
		{
			
		}

		@Override
		public void OnUpdateDataFinish(int Result)
		{ 
			// The callback can arrive after the view is gone; in that case onDestroyView has
			// already cleared mbLoading, so nothing is drawn.
			if (CMQASearchFragment.this.getView() != null)
			{
				mbLoading = false;
				notifyDataSetChanged();
				// Result 0 shows no toast, 4 shows the category_empty message, and any other value
				// shows the failure message.
				if (Result != 0 && Result != 4)
					Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_fail), Toast.LENGTH_SHORT).show();	
				else if (Result == 4)
					Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
			}
		}
			
		public void SearchData(String sKey)
		{   
			// Calls made while a search or a page load is in flight are ignored.
			if (!this.mbLoading)
			{
				if(mContenthandler == null)
				{
				    mContenthandler = new CMQAList();
				    // The adapter serves as both update and simple-result listener; the third slot
				    // is null.
				    mContenthandler.SetListener(this, this, null);
				}
				
				// The redraw runs even when Search refuses, so the list always matches the
				// handler.
				if (mContenthandler.Search(mFlag, mCategory, sKey))
					this.mbLoading = true;
				this.notifyDataSetChanged();
			}
		}

		class ViewHolder
		{
			ImageView leftimage;
		    TextView name;
		    TextView question;
		    TextView pv;
		    TextView answer;
		    TextView value;
		    TextView pubdate;    
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (mContenthandler != null)
			{
				// Going through the adapter's getItem makes a click on the footer row yield null,
				// and that click is ignored.
				TQAItem pItem = (TQAItem) mlistView.getAdapter().getItem(position);
				if (pItem == null)
					return;
				Bundle bd = new Bundle();
				bd.putString("questionid", pItem.GetID());
				bd.putString("questioner", pItem.GetQuestioner_username());
				bd.putString("icon", pItem.GetQuestioner_icon());
				bd.putString("name", pItem.GetQuestioner_fullname());
				bd.putString("question", pItem.GetQuestion());
				bd.putInt("pv", pItem.GetPV());
				bd.putInt("count", pItem.GetAnswercount());
				bd.putInt("value", pItem.GetValue());
				bd.putString("pubdate", pItem.GetPubdate());
				// The same handler publishing as the context-menu path.
				CMGlobal.getInstance().mQAList = mContenthandler;
				BaseFragment fragment = CMQDetailFragment.newInstance(bd);
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);   
			}  
		}

		@Override
		public void OnRequestFinish(int Result)
		{
			
		}
    }
}
