/*
 * Shows a two-level expandable list of question categories held by the shared CMQACategory
 * handler, and fetches them only when that handler is empty. onActivityCreated makes one
 * QACatetoryAdapter act as the handler's update listener, the list's adapter and its group and
 * child click listener, then calls LoadData. While the fetch runs, the list shows a single
 * placeholder group with no children. OnUpdateDataFinish clears that state and redraws the list.
 * Clicking a row opens CMQAListFragment for that category, while the arrow image toggles
 * expansion. onDestroyView cancels the update and detaches the listener.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

/**
 * 问答类别
 */
public class CMQACategoryFragment extends BaseFragment
{
	private ExpandableListView mlistView = null;
	/**
	 * Obtained through GetInstance, so the categories it holds outlive this fragment; every
	 * adapter method reads its counts and items directly from it.
	 */
	private CMQACategory mContenthandler = null;
	private QACatetoryAdapter mAdapter = null;
	
	static CMQACategoryFragment newInstance()
	{
		CMQACategoryFragment f = new CMQACategoryFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.qacategory, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.qacategory1);
		setLeftBack();
		setRightNaviNone();

		mlistView = (ExpandableListView) getView().findViewById(R.id.list);
		
		mAdapter = new QACatetoryAdapter(getActivity());
		
		mContenthandler = CMQACategory.GetInstance();
		// The listener must be registered before LoadData starts UpdateData, otherwise the finish
		// callback would not reach this adapter and the placeholder row would stay.
		mContenthandler.SetListener(mAdapter);
		
		mlistView.setAdapter(mAdapter);
		mlistView.setOnGroupClickListener(mAdapter);
		mlistView.setOnChildClickListener(mAdapter);
		mAdapter.LoadData();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (mContenthandler != null)
		{
		    // The pending update is cancelled first, then the listener is cleared so a late result
		    // cannot reach this adapter.
		    mContenthandler.CancelUpdate();
		    // Drop the adapter so the shared handler no longer holds this screen's context.
		    mContenthandler.SetListener(null);
		}
	}
	
	/**
	 * Caches a row's title and arrow views; stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder 
	{
		TextView text;
		ImageView image;
	}
	
	public class QACatetoryAdapter extends BaseExpandableListAdapter implements IMCommon.IMUpdateDataListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
    {
		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * Set by LoadData when it fetches the categories, and cleared by OnUpdateDataFinish. While
		 * it is true, every group row draws the loading layout.
		 */
		public boolean mbLoading = false;		//正在加载中，需要开始“正在加载”动画
		
		public QACatetoryAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public void OnUpdateDataProgress(int nPercent)
		{
		}

		@Override
		public void OnUpdateDataFinish(int Result)
		{
			// Clearing the flag before the redraw switches getGroupCount from the single
			// placeholder row to TopItemCount.
			mbLoading = false;
			notifyDataSetChanged();
			// Any non-zero Result shows the failure toast; the list is still redrawn with whatever
			// the handler holds.
			if (Result != 0)
			{
			    Toast.makeText(mContext, mContext.getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
			}
		}
		
		public void LoadData()
		{
			// Loading is shown only when the handler has no items. For example, on a return visit
			// with 5 cached categories, the flag stays false, no request is sent and the groups
			// draw at once.
			this.mbLoading = mContenthandler.GetItemCount() == 0;
			if (mContenthandler.GetItemCount() == 0)
			{
			     mContenthandler.UpdateData();
			}
			// The redraw runs in both cases: it shows either the placeholder or the cached groups.
			this.notifyDataSetChanged();
		}
		
	    @Override
		public Object getChild(int groupPosition, int childPosition)
		{
	    	CMQACategoryItem pitem = mContenthandler.GetTopItem(groupPosition);
			return pitem.GetChildItem(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// IDs are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// The placeholder group has no children, so the handler is never asked for them while
			// loading.
			if (mbLoading)
				return 0;
			CMQACategoryItem pitem = mContenthandler.GetTopItem(groupPosition);
			return pitem.ChildItemCount();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mContenthandler.GetTopItem(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			// While loading, a single group row shows the loading layout.
			if (mbLoading)
				return 1;
			// When not loading, the group count comes straight from the handler.
			return mContenthandler.TopItemCount();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
		{
			if (mbLoading)
    		{
    			// The placeholder is inflated on each call and tagged with a String so that a
    			// later bind can recognise it when it is recycled.
    			convertView = mInflater.inflate(R.layout.list_loading, null);
    			convertView.setTag("loading");
    		}
        	else
        	{
    		    ViewHolder holder;
    		    // A String tag marks a recycled placeholder, which lacks the title and arrow
    		    // views, so a real row is inflated instead.
    		    if (convertView == null || convertView.getTag() instanceof String)
    		    {
    			    convertView = mInflater.inflate(R.layout.listitem_category, parent,false);
    			    holder = new ViewHolder();
    			    holder.text = (TextView)convertView.findViewById(R.id.title);
    			    holder.image     = (ImageView)convertView.findViewById(R.id.expand);
    			    
    				// The listener is attached once per inflated row. It reads the group position
    				// from the image's tag, which is rewritten on every bind, so a recycled row
    				// toggles the group it currently shows.
    				holder.image.setOnClickListener(new View.OnClickListener(){
    					@Override
    					public void onClick(View v)
    					{
    						int position = (Integer)v.getTag();
    						if( mlistView.isGroupExpanded(position))
    		    			{
    		    				mlistView.collapseGroup(position);
    		    			}
    		    			else
    		    			{
    		    				 mlistView.expandGroup(position);
    		    			}
    					}
    				});
    		    }
    		    else
    		    {
    			    holder = (ViewHolder)convertView.getTag();
    		    }
    		   
    		    CMQACategoryItem pItem = (CMQACategoryItem)getGroup(groupPosition);
    		    // The title is followed by the question count, for example a title "Math" with 12
    		    // questions shows "Math(12)".
    		    String sText = pItem.GetCategoryTitle() + String.format("(%d)", pItem.GetQuestioncount());
    		    holder.text.setText(sText);
    		    holder.image.setTag(groupPosition);
    		    
    		    // The arrow is set from a drawable resource with no URL, showing the expanded or
    		    // the collapsed icon to match the group state.
    		    if(isExpanded)
    		   	{
    		   		WebImageCache.getInstance().loadBitmap(holder.image, null, R.drawable.item_expand);
    		   	}
    		   	else
    		   	{
    		   		WebImageCache.getInstance().loadBitmap(holder.image, null, R.drawable.item_contract);
    		   	}
    		    // The tag is reset to the holder on every bind, which overwrites any earlier
    		    // placeholder tag.
    		    convertView.setTag(holder);
        	}
			
		    return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent)
		{
			ViewHolder holder;
		    if (convertView == null)
		    {
			    convertView = mInflater.inflate(R.layout.listitem_category, parent,false);
			    holder = new ViewHolder();
			    holder.text = (TextView)convertView.findViewById(R.id.title);
			    holder.image = (ImageView)convertView.findViewById(R.id.expand);
		    }
		    else
		    {
			    holder = (ViewHolder)convertView.getTag();
		    }
		   
		    CMQACategoryItem pItem = (CMQACategoryItem)getChild(groupPosition, childPosition);
		    String sText = pItem.GetCategoryTitle() + String.format("(%d)", pItem.GetQuestioncount());
		    holder.text.setText(sText);
		    // Child rows reuse the group layout but hide the arrow, because they have no level
		    // below them.
		    holder.image.setVisibility(View.GONE);
		    convertView.setTag(holder);
		    
		    return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Opens the question list for the child's category ID, with the same first argument 2
			// that group clicks use.
			CMQAListFragment f = CMQAListFragment.newInstance(2, ((CMQACategoryItem)getChild(groupPosition, childPosition)).GetID());
			((BaseActivity)getActivity()).PushFragmentToDetails(f);
			return true;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			// Consuming the click on the placeholder row keeps it from expanding or navigating.
			if (mbLoading)
				return true;
			boolean bRet = false;
			// When the clicked row view is a LinearLayout, the click opens that category's list
			// and returns true, which stops the default expand and collapse. Any other view
			// returns false, so the list toggles the group itself.
			if (v instanceof LinearLayout)
			{
				CMQAListFragment f = CMQAListFragment.newInstance(2, ((CMQACategoryItem)getGroup(groupPosition)).GetID());
				((BaseActivity)getActivity()).PushFragmentToDetails(f);
				bRet = true;
			}
			return bRet;
		}
    }
}
