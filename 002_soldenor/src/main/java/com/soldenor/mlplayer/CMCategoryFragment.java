/*
 * Shows one branch of the category tree as an expandable list, with a fragment creating it from a
 * title and a type flag. Once the activity exists, the fragment sets its navigation bar, attaches
 * one adapter as both the list's data source and its item-click listener, then loads the category
 * that matches the flag from the CMCategory singleton. The adapter keeps a flat list of rows, each
 * with a nesting level. Expanding a row inserts its children right after it, and collapsing
 * removes the deeper rows that follow it. Tapping a row opens a content fragment, or shows a toast
 * when the item count is zero or less.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMCategoryFragment  extends BaseFragment { 

	
	private CategoryAdapter    mCategoryAdapter = null;
	private ListView 	  mlistView = null;
	
	
	
	public CMCategoryFragment()
	{
		
	}
	
	/**
	 * The "title" and "flag" keys stored here are the ones read back in onActivityCreated, so both
	 * sides must use the same spelling.
	 */
	public static CMCategoryFragment newInstance( String stitle, String sflag ) {
		CMCategoryFragment f = new CMCategoryFragment();
		Bundle args = new Bundle();
        args.putString("title", stitle );
        args.putString("flag", sflag );
        f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.category, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle( (String)getArguments().get("title"));	
		setLeftBack();
		setRightNaviNone();	
		
		// The adapter outlives a recreated view and is only rebound to the new ListView. Because
		// LoadCategory clears its rows before refilling them, reloading does not duplicate them.
		if ( mCategoryAdapter == null ) {
			mCategoryAdapter = new CategoryAdapter( (Context)this.getActivity() );
		}
		mlistView = (ListView) getView().findViewById(R.id.list);
		mlistView.setAdapter( mCategoryAdapter );
		mlistView.setOnItemClickListener( mCategoryAdapter );
		mCategoryAdapter.LoadCategory( (String)getArguments().get("flag"));
	}

	
	

	
	public  class  CategoryAdapter extends BaseAdapter implements  AdapterView.OnItemClickListener{  
		
		private Context mContext=null; 
 		private LayoutInflater      mInflater = null;
		private ArrayList< ItemData > mlstData = null;
		private String        msFlag = null;
		private boolean       mEnablesubscription = false;
        
		public CategoryAdapter(Context c){  
            mContext = c;  
            mInflater = LayoutInflater.from(c);
        } 
		
		/**
		 * When no category matches, this returns early and leaves any earlier rows in place
		 * without a refresh. Top-level rows always carry their count, even zero, so "News" with 12
		 * items becomes "News(12)" and one with none becomes "News(0)".
		 */
		public void LoadCategory( String sFlag ) {
			msFlag = sFlag;
			CMCategoryItem pItem = GetCategory( sFlag);
			if ( pItem == null )
				return;
			// A positive count here switches on the extra trailing subscription row that getCount
			// and getView add.
			if ( pItem.EnablesubscriptionChildItemCount() > 0 )
				mEnablesubscription = true;
			if ( mlstData == null )
				mlstData = new ArrayList< ItemData >();
			mlstData.clear();
			String sText = new String();
			CMCategoryItem pChild = null;
			ItemData  item = null;
			for( int i=0; i<pItem.ChildItemCount(); i++ ) {
				pChild = pItem.GetChildItem(i);
				if( pChild == null )
					continue;
				item = new ItemData();
				item.pItem = pChild;
				item.level = 0;
				if ( pChild.ChildItemCount() > 0 )
					item.hasChild = true;
				else
					item.hasChild = false;
				sText = pChild.GetTitle();
				int icount = pChild.GetItemcount();
				sText += "(";
				sText += icount;
				sText += ")";
				item.title = sText;
				mlstData.add( item );
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns null for a null flag or when no top item's type matches the flag, compared
		 * case-insensitively. For the first match, it returns the child at index
		 * FrontChildItemCount() - 1, so a front count of 3 picks child 2.
		 */
		private CMCategoryItem GetCategory( String stype ) {
			CMCategoryItem pItem = null;
			CMCategoryItem pItem1 = null;
			if ( stype == null)
				return null;
			CMCategory  pCategory = CMCategory.GetInstance();
			for( int i=0; i<pCategory.TopItemCount(); i++ ) {
				pItem = pCategory.GetTopItem(i);
				if ( pItem != null) {
					if ( pItem.GetType().equalsIgnoreCase(stype)) {
						pItem1 = pItem.GetChildItem( pItem.FrontChildItemCount() -1 );
						return pItem1;
					}
				}
			}
			
			return null;
		}
        
        @Override  
        public int getCount() {  
            // With subscription on, the count is one more than the rows. For example, 4 rows give
            // 5, and position 4 is the subscription row.
            return mlstData == null ? 0 : ( mEnablesubscription ? mlstData.size() + 1 : mlstData.size());  
        } 
        
        @Override  
        public Object getItem(int position) {  
            // The subscription row has no ItemData, so it maps to null here. Callers that cast the
            // result must check for that.
            return (mlstData == null || ( mEnablesubscription && position  == getCount() -1 ) ? null : mlstData.get( position) );  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  
        
  
        @Override  
        public View getView(final int position, View convertView, ViewGroup parent) {  
        	
        	// Two layouts share this list. A recycled view is reused only if it holds this
        	// layout's marker id; otherwise a fresh view is inflated.
        	if (  mEnablesubscription && position  == getCount() -1 ) {
        		if ( convertView == null || convertView.findViewById(R.id.Btnmore) == null ) {
        			convertView = mInflater.inflate(R.layout.list_more, null);
        		}
        		
        		// Only the button is shown here. Its click pushes a subscription fragment built
        		// from the flag passed to LoadCategory.
        		convertView.findViewById(R.id.MoreProgress).setVisibility(View.GONE);
				convertView.findViewById(R.id.MoreText).setVisibility(View.GONE);
				Button btn = (Button)convertView.findViewById(R.id.Btnmore);
				btn.setText( R.string.subscription);
				btn.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CMSubscriptionFragment fragment = CMSubscriptionFragment.newInstance(msFlag);
						((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
					}
				});
        	}
        	else {
		        ItemData td = (ItemData) getItem ( position ); 
				if ( convertView == null || convertView.findViewById(R.id.title) == null ) {
					convertView = mInflater.inflate( R.layout.listitem_category, null);
				}
				
				TextView vtitle = (TextView)convertView.findViewById(R.id.title);
				vtitle.setText(td.title);
				
				ImageView vexpand = (ImageView)convertView.findViewById(R.id.expand);
				if ( td.hasChild ) {
					if ( td.expanded ) {
						WebImageCache.getInstance().loadBitmap( vexpand, null, R.drawable.item_expand );
					}
					else {
						WebImageCache.getInstance().loadBitmap( vexpand, null, R.drawable.item_contract );
					}
					// The row position is stored as the tag so that the one shared mLeftListener
					// can find which row's arrow was tapped.
					vexpand.setTag(position);
					vexpand.setOnClickListener(mLeftListener);
					vexpand.setVisibility(View.VISIBLE);
				}
				else {
					vexpand.setVisibility(View.GONE);
				}
				
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The indent step is round(5 × density) plus the expand icon's pixel width. With
				// density 2 and a 30 px icon, the step is 10 + 30 = 40, so a level-2 row gets 80
				// px of left padding.
				int width = Math.round( 5 * dm.density ) + ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.item_expand)).getBitmap().getWidth();
				convertView.setPadding( width *td.level , convertView.getPaddingTop() , convertView.getPaddingRight() , convertView.getPaddingBottom() );	
        	}
			
			return convertView;  
        } 
        
        /**
         * One visible row. The level sets the indent and bounds a collapse, and expanded selects
         * the arrow icon and what the next tap does.
         */
        class ItemData {
        	CMCategoryItem pItem = null;
        	String         title    = null;
        	int            level = 0;
        	boolean        hasChild =false;
        	boolean        expanded = false;
        }
  
        View.OnClickListener  mLeftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int pos = (Integer) v.getTag();
				ItemData item = (ItemData) getItem ( pos );
				if ( item == null )
					return;
				ItemData itemChild = null;
				
				int nlevel = item.level;
				if ( item.expanded ) { //close
					item.expanded = false;
					// The index is not advanced because each removal shifts the next row into
					// position i. Removal stops at the first row whose level is no deeper than the
					// tapped one, which also drops nested descendants. For example, collapsing a
					// level-0 row removes the level-1 and level-2 rows after it and stops at the
					// next level-0 row.
					for( int i=pos+1; i<mlstData.size(); ) {
						itemChild = (ItemData) getItem ( i );
						if ( itemChild.level <= nlevel )
							break;
						mlstData.remove(i);
					}
				}
				else {
					int nchild = item.pItem.ChildItemCount();
					// A row with no children stays collapsed, and nothing changes.
					if ( nchild <= 0 )
						return;
					item.expanded = true;
					int nchildlevel = nlevel+1;
					CMCategoryItem pChild = null;
					ItemData itemNew = null;
					int nchildcount = 0;
					String  sText = new String();
					for( int j=0; j<item.pItem.ChildItemCount(); j++) {
						pChild = item.pItem.GetChildItem(j);
						if ( pChild == null )
							continue;
						itemNew = new ItemData();
						if ( pChild.ChildItemCount() >0 )
							itemNew.hasChild = true;
						else
							itemNew.hasChild = false;
						itemNew.pItem = pChild;
						itemNew.level = nchildlevel;
						itemNew.expanded = false;
						sText = pChild.GetTitle();
						nchildcount = pChild.GetItemcount();
						// Unlike top-level rows, child rows omit the count when it is zero or
						// less.
						if ( nchildcount > 0 ) {
							sText += "(";
							sText += nchildcount;
							sText += ")";
						}
						itemNew.title = sText;
						// The pre-increment puts each child just after the one before it, so the
						// children appear in their source order directly under the parent.
						mlstData.add( ++pos, itemNew );
					}
				}
				notifyDataSetChanged();  
				
			}
        	
        };

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			
			ItemData item = (ItemData) mlistView.getAdapter().getItem( position);
			if ( item.pItem != null) {
				// Items with a count of zero or less only show a toast. Any other item opens its
				// content by title and id, together with the current flag.
				if ( item.pItem.GetItemcount() <= 0 ) {
					Toast.makeText( mContext, mContext.getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
				}
				else {
					CMContentFragment fragment = CMContentFragment.newInstance(item.pItem.GetTitle(), item.pItem.GetID(), msFlag);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}
			}
		}  
    }  
	

}
