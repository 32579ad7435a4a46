/*
 * Shows the favourites held by the CMFavorites singleton, with a title taken from the fragment
 * arguments. If there are no favourites, only the browser_nullp text is shown and the list is not
 * wired up. Otherwise FavoriteAdapter reads rows from the singleton once LoadData runs. A tap or
 * the Open menu entry hands the item to the adapter's SelectItem, and Delete removes the entry
 * from the singleton and redraws. onResume redraws so the list follows the shared data.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.zydx.R;

public class CMFavoriteFragment extends BaseFragment {

	private FavoriteAdapter mFavoriteAdapter = null;
	private ListView mlistView = null;
	private static final int		CMD_SET			= 1;
	private static final int		CMD_DEL			= 2;
	

	/**
	 * The title is kept in the arguments and read back in onActivityCreated.
	 */
	public static CMFavoriteFragment newInstance(String title) {
		CMFavoriteFragment f = new CMFavoriteFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
        f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_list, container, false);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = this.getArguments();
		if (b != null) {
			setTitle(b.getString("title"));
		}
		setLeftBack();
		setRightNaviNone();
		TextView mImage=(TextView)this.getView().findViewById(R.id.browser_nullp);	
		CMFavorites fv = CMFavorites.GetInstance();
		// When empty, no listener, context menu or adapter is set up here, so onResume has nothing
		// to refresh unless an adapter was made earlier.
		if (fv.size()<=0 ) {
			mImage.setVisibility(View.VISIBLE);
		}	
		else {
		 			if (mFavoriteAdapter == null)
		 				mFavoriteAdapter = new FavoriteAdapter(getActivity(),"");
		
		 			
		 			mlistView = (ListView) this.getView().findViewById(R.id.list);
		 			mlistView.setOnItemClickListener(mClicklistener);

		 			registerForContextMenu(mlistView);
		 			mlistView.setOnCreateContextMenuListener(this);
		 			mFavoriteAdapter = new FavoriteAdapter(getActivity(),"");
		 			// The adapter is attached before LoadData, and getCount returns 0 until
		 			// LoadData sets mContenthandler.
		 			mlistView.setAdapter(mFavoriteAdapter);
		 					
		 			mFavoriteAdapter.LoadData();
		 	        } 	    
	         }
     	
    	@Override
	    public void onResume() { 	
    		super.onResume();
    		// Redraws from the shared CMFavorites in case it changed while the fragment was
    		// paused.
    		if(mFavoriteAdapter!=null)
    		   mFavoriteAdapter.notifyDataSetChanged();  		
    	}
    	
     	@Override   
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)   
        {   
        	super.onCreateContextMenu(menu, v, menuInfo);
        	menu.add(0, CMD_SET, 0, R.string.open);
      	menu.add(0, CMD_DEL, 0, R.string.delete);
        }     
        
        @Override
        public boolean onContextItemSelected(MenuItem item) {
             
        	AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
     		if (menuinfo != null) {// 点击listview item的时候才有作用
     			CMFavorites fv = CMFavorites.GetInstance();
     			if (fv == null)
     				return false;

     			if (item.getItemId() == CMD_SET) {
     				// menuinfo.position counts list header views, so the item is read through the
     				// list's own adapter.
     				mFavoriteAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(menuinfo.position));
     				
     			} else if (item.getItemId() == CMD_DEL) {
     				// RemoveItem takes an index into CMFavorites, so the header count is
     				// subtracted; for example, one header and position 3 removes entry 2.
     				fv.RemoveItem(menuinfo.position-mlistView.getHeaderViewsCount());
     				mFavoriteAdapter.notifyDataSetChanged();
     			}

     		}

        	
        	return super.onContextItemSelected(item);
        }
    
        
public	class FavoriteAdapter extends ItemAdapter {

		public FavoriteAdapter(Context c, String str) {
			super(c, str);
			mInflater = LayoutInflater.from(c);
			
		}
	

		public void LoadData() {
			mContenthandler = CMFavorites.GetInstance();
			this.notifyDataSetChanged();
			
		}
		@Override
		public int getCount() {
			// Null until LoadData runs.
			if (mContenthandler == null)
				return 0;
			int size = mContenthandler.size();
			// A trailing more row is counted while the handler reports more data.
			if (this.hasMoredata()) {
				size += 1;
			}
			  			
  			return size;
  		}
		
		@Override
		public Object getItem(int position) {
			TBrowserItem item = null ;
  			// The placeholder row has no backing item and yields null.
  			if(mContenthandler== null|| (mbLoading && getCount() == 1) || (hasMoredata() && position == getCount() - 1))
  	  			return null;
  	  		
  			if(mContenthandler.GetItemModel(position) == 0) {
  				TClassItem mClassitem =new TClassItem();
  				item = (TBrowserItem)mClassitem;
  	  			item = mContenthandler.get(position);
  		    }
  			 else 
  	  		item = mContenthandler.get(position);
  				
  			
  			 
  			return item;
  		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = null;

			// The tag's simple class name is checked so that only views carrying a ViewHolder are
			// reused; views from super.getView are inflated again.
			if (null != convertView) {
				o = convertView.getTag();
			}

			String s = new String();
			if (null != o) {
				s = o.getClass().getSimpleName();
			}
			if ((hasMoredata() && position == getCount() - 1) || (mbLoading && getCount() == 1)) {
				return super.getView(position, convertView, parent);
			} else {
				View v = convertView;
 			
				ViewHolder mHolder = null;
	
			if(null!=v && s.equalsIgnoreCase("ViewHolder")) {
 					mHolder = (ViewHolder) v.getTag();	
 						
 					} else {
 				
  					v = mInflater.inflate(R.layout.listitem_course_favorite, null);
  					mHolder = new ViewHolder();				
  					mHolder.titlename = (TextView) v.findViewById(R.id.textname);
  					mHolder.textdate = (TextView) v.findViewById(R.id.textdate);
  					mHolder.tagImageView=(ImageView)v.findViewById(R.id.tagtext);
  					
  					v.setTag(mHolder);
					}
 		
  					TBrowserItem item =(TBrowserItem)getItem(position);
	
  					mHolder.titlename.setText(item.GetTitle());
  					mHolder.textdate.setText(item.GetPubdate());
  					
  					// Items of model 1 hide the tag image, and all other models show it.
  					if (item.GetModel() == 1)
  						mHolder.tagImageView.setVisibility(View.GONE);
  					else
  						mHolder.tagImageView.setVisibility(View.VISIBLE);
  			
 				return v;
 				}
 			
 	
 		}

 		public class ViewHolder {
 			TextView 		titlename;
 			TextView		textdate;	
 			ImageView 	tagImageView;	
 		}

 		

 		@Override
 		public boolean hasMoredata() {
 			// Dereferences mContenthandler without a check; getCount and getItem test it for null
 			// before calling this.
 			return mContenthandler.IsEnd() == false;
 		}

 		@Override
 		public void RequestMore() {
 			// The loading state is set only when the handler accepts the request.
 			if (hasMoredata() && mContenthandler.RequestMore()) {
 				mbLoading = true;
 				this.notifyDataSetChanged();
 			}

 		}
 	}
private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// The item is read through the list adapter, so header views are accounted for.
		mFavoriteAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));	

	}
};

}
