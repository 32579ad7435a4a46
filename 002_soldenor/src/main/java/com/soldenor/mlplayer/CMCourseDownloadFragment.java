/*
 * Shows the course download list as an expandable list: one group per course held by the shared
 * CMCourseDownload, one child per courseware in it. The adapter copies each course's info and
 * courseware list once, when it is built. After that it asks the downloader for live status,
 * status text and completion on every bind. A repeating timer posts a message to mHandle every two
 * seconds, and the handler redraws the list, so progress keeps moving without user input. Group
 * buttons start or stop a download, a context menu deletes a course, and completed coursewares
 * open through load, which picks a viewer by MIME type.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CMCourseDownloadFragment extends BaseFragment {
	// Handle
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // update
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private CMCourseDownloadAdapter mAdapter = null;
	private ExpandableListView mList = null;

	private Timer mTimer = null;

	public static CMCourseDownloadFragment newInstance() {
		CMCourseDownloadFragment f = new CMCourseDownloadFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.coursedownload, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.mydownload);
		setLeftBack();
		setRightNaviNone();

		// Shown in place of the list when nothing is queued. In that case no list, adapter or
		// timer is set up, so mAdapter and mTimer stay null.
		TextView mImage = (TextView)getView().findViewById(R.id.browser_nullp);
		
		CMCourseDownload load = CMCourseDownload.GetInstance();
		if ( load.GetItemCount() <= 0 ) {
			mImage.setVisibility( View.VISIBLE );
		}
		else {
		mList = (ExpandableListView)getView().findViewById(R.id.list);

		// Long-pressing a row calls onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(mList);

		mAdapter = new CMCourseDownloadAdapter();
		mList.setAdapter(mAdapter);

		// refresh the download progress every two seconds
		mTimer = new Timer(false);
		// Timer(false) makes a non-daemon thread. It keeps firing until onDestroyView cancels it.
		mTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandle.sendMessage(msg);
			}
		}, 2000, 2000);
		}
	}
	
	@Override
	public void onDestroyView() {
		// the two-second refresh ends with the screen
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.delete).setIcon(
				android.R.drawable.ic_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		// A long-press on a child also yields its group, so deleting from a courseware row removes
		// the whole course. A negative value means no group position, and nothing is deleted.
		int action = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		if (action < 0)
			return false;

		switch (item.getItemId()) {
		case 1:
			mAdapter.remove( action );
			mAdapter.notifyDataSetChanged();
			break;
		}

		// False is returned even after a delete.
		return false;
	}
	
	private class CMCourseDownloadAdapter extends BaseExpandableListAdapter
	implements ExpandableListView.OnChildClickListener,
	ExpandableListView.OnGroupCollapseListener,
	ExpandableListView.OnGroupExpandListener{
		/**
		 * mArray holds groups in reverse downloader order. Each group's index field points back
		 * into the downloader and must be kept in step when items are deleted.
		 */
		private LayoutInflater mInflater;
		private final CMCourseDownload mDownloader;

		private ArrayList<AdapterCourseItem> mArray;
		public CMCourseDownloadAdapter() {
			mArray = new ArrayList<AdapterCourseItem>();

			mDownloader = CMCourseDownload.GetInstance();
			mInflater = LayoutInflater.from( getActivity() );

			int nCount = mDownloader.GetItemCount();
			// Walks from the last downloader item to the first, so the highest index is shown at
			// the top. With three items, mArray holds indexes [2, 1, 0].
			for ( int i = nCount - 1; i >= 0; i-- ) {
				AdapterCourseItem item = new AdapterCourseItem();
				item.info = new CMCourseInfo();
				item.index = i;
				item.items = new ArrayList<TCoursewareItem>();

				// info is filled once here and is not refreshed from the downloader later. Only
				// status and text are read live.
				mDownloader.GetItem( i, item.info );

				item.item = new TClassItem();
				item.info.GetClassItem( item.item );
				int nCountware = item.info.CoursewareCount();
				for ( int j = 0; j < nCountware; j++ ) {
					TCoursewareItem itemware = new TCoursewareItem();
					item.info.GetCourseware( j, itemware );
					item.items.add( itemware );
				}

				mArray.add( item );
			}
		}

		/**
		 * Groups before pos hold higher downloader indexes, and deleting pos shifts those items
		 * down by one, so their index is decremented first. Example: indexes [2, 1, 0], remove(1)
		 * makes group 0's index 1, deletes downloader item 1, and leaves [1, 0]. The removed
		 * group's own index is not changed before Delete.
		 */
		public void remove( int pos ) {
			for ( int i = 0; i < pos; i++ ) {
				AdapterCourseItem item = (AdapterCourseItem)getGroup( i );
				item.index--;
			}
			
			AdapterCourseItem obj = (AdapterCourseItem)getGroup( pos );
			mDownloader.Delete( obj.index );
			mArray.remove( obj );
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			AdapterCourseItem item = mArray.get( groupPosition );
			return item.items.get( childPosition );
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions. After a remove they refer to different rows, which matches
			// hasStableIds returning false.
			return childPosition;
		}

		private View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
			public void onClick( View v ) {
				// The tag is the group position that getGroupView stores on the button. The
				// listener is shared by every group, so it reads the position from the clicked
				// view.
				int pos = (Integer)v.getTag();
				AdapterCourseItem item = (AdapterCourseItem)getGroup( pos );
				int status = mDownloader.Status( item.index );
				switch( status ) {
				case 1: // Downloading
					// Stop takes no index, so it acts on the downloader as a whole, not on this
					// course alone. The icon switches to the download image straight away, without
					// waiting for the next refresh.
					mDownloader.Stop();
					WebImageCache.getInstance().loadBitmap((ImageView)v, null, R.drawable.item_download);
					break;
				case 2: // Not running
				case 4:
					// The pause icon is only shown if Start reports success. Otherwise the button
					// keeps its current image until the next redraw.
					if ( mDownloader.Start( item.index ) ) {
						WebImageCache.getInstance().loadBitmap((ImageView)v, null, R.drawable.item_pause);
					}
					break;
				case 3: // Complete
					// For a finished course the button opens the first courseware, position 0.
					load( item.info, 0 );
					break;
				}
			}
		};

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				convertView = mInflater.inflate( R.layout.listitem_courseware, parent, false );
			}

			AdapterCourseItem item = (AdapterCourseItem)getGroup(groupPosition);
			TCoursewareItem itemware = (TCoursewareItem)getChild( groupPosition, childPosition );
			int index = item.index;

			TextView text = (TextView)convertView.findViewById(R.id.text);
			TextView view = (TextView)convertView.findViewById(R.id.textdate);
			TextView detail = (TextView)convertView.findViewById( R.id.detail );
			ImageButton but = (ImageButton)convertView.findViewById(R.id.play);
			LinearLayout downlinear = (LinearLayout)convertView
					.findViewById(R.id.downlinear);

			text.setText( itemware.GetTitle() );
			detail.setText( String.format(getString(R.string.course_down),
					mDownloader.GetStatusText(index, childPosition)) );

			// Positions travel with the view as a tag, so the click handler reads the group and
			// child bound at the last bind of this recycled view.
			int[] tag = {groupPosition, childPosition};
			downlinear.setTag( tag );

			boolean bComp = mDownloader.isComplete(index, childPosition);
			if (bComp) {
				TCoursewareItem courseitem = new TCoursewareItem();
				if ( item.info.GetCourseware( childPosition, courseitem ) ) {
					String sType = courseitem.GetType();
					// An empty or missing courseware type falls back to the type of the parent
					// class item, the same fallback load uses.
					if ( sType == null || sType.length() <= 0 ) {
						TClassItem itemClass = new TClassItem();
						item.info.GetClassItem( itemClass );
						sType = itemClass.GetType();
					}
					// Checks run in order, and contains matches anywhere in the string. So
					// "text/html" gets the text icon, "audio/aac" the audio icon, and anything
					// else, flash included, the video icon.
					if ( sType.contains("text") ) {
						 WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.course_text);
					} else if ( sType.contains("audio") ) {
						WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.course_audio);
					} else {
						WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.course_video);
					}
				} else {
					// Used when the courseware cannot be read back from info.
					WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.item_play);
				}
				downlinear.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						int[] tag = (int[])v.getTag();
						int groupPosition = tag[0];
						int childPosition = tag[1];
						AdapterCourseItem item = (AdapterCourseItem)getGroup(groupPosition);
						load( item.info, childPosition );
					}
				});
				but.setVisibility(View.VISIBLE);
			} else {
				String sStatus = mDownloader.GetStatusText(index, childPosition);
				// Blank status text means this courseware has not started yet. Both branches clear
				// the click listener, because a recycled view may still carry one set for a
				// completed row.
				if ( sStatus.trim().equals("") ) {
					WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.item_download_wait);
					downlinear.setOnClickListener(null);
				} else {
					WebImageCache.getInstance().loadBitmap((ImageView)but, null, R.drawable.item_download);
					downlinear.setOnClickListener(null);
				}
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			AdapterCourseItem item = mArray.get( groupPosition );
			return item.items.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mArray.get( groupPosition );
		}

		@Override
		public int getGroupCount() {
			return mArray.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if ( convertView == null ) {
				convertView = mInflater.inflate(R.layout.listitem_course, parent, false);
			}

			AdapterCourseItem item = (AdapterCourseItem)getGroup(groupPosition);
			int index = item.index;

			TextView text = (TextView)convertView.findViewById(R.id.text);
			TextView detail = (TextView)convertView.findViewById( R.id.detail );
			ImageView expand = (ImageView)convertView.findViewById(R.id.expand);
			TextView view = (TextView)convertView.findViewById(R.id.downsize);

			text.setText( item.item.GetTitle() );
			// Status text for the whole course; the child rows use the per-courseware overload.
			detail.setText( String.format(getString(R.string.course_down),
					mDownloader.GetStatusText(index)) );
			// This arrow is replaced below whenever the status is 1, 2 or 4. It stays as set here
			// only for other status values.
			if ( isExpanded ) { // Expand
				WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_arrow_down);
			}
			else {
				WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_arrow);
			}

			// Read back by mPlayPauseListener to find the group.
			expand.setTag( Integer.valueOf( groupPosition ) );
			expand.setVisibility( View.VISIBLE );

			int status = mDownloader.Status( item.index );
			switch( status ) {
			case 1: // Downloading
				WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_pause);
				expand.setOnClickListener( mPlayPauseListener );
				break;
			case 2: // Not running
			case 4:
				WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_download);
				expand.setOnClickListener( mPlayPauseListener );
				break;
			case 3: // Complete
				// A completed course shows its courseware count instead of download status. Its
				// button gets no listener, so tapping it does not start or stop anything.
				detail.setText( String.format(getString(R.string.course_count),
						item.items.size()) );

				if ( isExpanded ) { // Expand
					WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_arrow_down);
				}
				else {
					WebImageCache.getInstance().loadBitmap(expand, null, R.drawable.item_arrow);
				}

				expand.setOnClickListener( null );
				break;
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// With no child selectable, courseware rows respond only through the downlinear click
			// listener set in getChildView.
			return false;
		}

		@Override
		public void onGroupExpand(int groupPosition) {	
		}

		@Override
		public void onGroupCollapse(int groupPosition) {
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			return false;
		}
	}

	/**
	 * One group row. info and items are copies taken when the adapter was built. index is the
	 * course's current position in CMCourseDownload, kept right by remove.
	 */
	private class AdapterCourseItem {
		CMCourseInfo info;
		ArrayList<TCoursewareItem> items;
		TClassItem item;
		int index;
	}
	
	/**
	 * Opens one courseware of a course and does nothing if coursepos cannot be read from info. The
	 * class id and flag come from the course, while title, URL, type and id come from the
	 * courseware.
	 */
	private void load(CMCourseInfo info, int coursepos) {
		TCoursewareItem courseitem = new TCoursewareItem();
		if ( info.GetCourseware( coursepos, courseitem ) ) {
			TClassItem item = new TClassItem();
			info.GetClassItem(item);

			String sClassId = item.GetID();
			String sFlag = item.GetFlag();

			String sTitle = courseitem.GetTitle(); // Title
			String sUrl = courseitem.GetUrl(); // Url
			String sType = courseitem.GetType(); // Type
			String sClasswareId = courseitem.GetID();
			boolean sClasswareIsrate = courseitem.GetIsRated();
			
			ConnectivityManager connectivityManager =
					(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);  
		
			// The same empty-type fallback as the child icon: use the class item's type.
			if ( sType == null || sType.length() <= 0 ) {
				sType = item.GetType();
			}

			if ( sType.equalsIgnoreCase("text/html")
					|| sType.equalsIgnoreCase("text/vnd.wap.wml") ) { // 课件html
				// With no active network the page is read from the local download folder. The path
				// is built as the data dir, then dld/download, then the courseware id, then its
				// entry file path.
				if (connectivityManager.getActiveNetworkInfo() == null) { //没有网络时是本地打开
					String sEntryfilepath = courseitem.GetEntryFilePath();
					String url = "file:///" + CMGlobal.getInstance().GetDataDir() + "/" +
							"dld" + "/" + "download" + "/" + sClasswareId + "/" + sEntryfilepath;
					// The courseware is stored in the shared global WML data before the browser
					// opens. The offline and online calls differ only in the URL passed.
					CMGlobal.getInstance().mWmlUIData.item = courseitem;
					CMGlobal.getInstance().OpenWebBrowser(getActivity(),
							sTitle,
							url,
							sType,
							sFlag,
							sClassId,
							sClasswareId,
							"",
							sClasswareIsrate,
							0);
				}else{
					CMGlobal.getInstance().mWmlUIData.item = courseitem;
					CMGlobal.getInstance().OpenWebBrowser(getActivity(),
							sTitle,
							sUrl,
							sType,
							sFlag,
							sClassId,
							sClasswareId,
							"",
							sClasswareIsrate,
							0);
				}
			} else if ( sType.equalsIgnoreCase("video/3mv")
					|| sType.equalsIgnoreCase("audio/3ma")
					|| sType.equalsIgnoreCase("audio/aac")) { // 媒体
				// Media playback gets the item through the shared global play data and the rated
				// flag through the WML data. URL, type, title and courseware id go in the intent
				// extras.
				CMGlobal.getInstance().mPlayUIData.item = courseitem;
				CMGlobal.getInstance().mWmlUIData.bool = courseitem.GetIsRated();

				Intent result = new Intent();
				result.setClass(getActivity(), CMVideoUI.class);
				result.putExtra( "url", sUrl );
				result.putExtra( "type", sType );
				result.putExtra( "title", sTitle );
				result.putExtra( "filename", sClasswareId );
				if( !(getActivity() instanceof Activity) ) {
					result.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				}
				getActivity().startActivity(result);
			} else if( sType.equalsIgnoreCase("application/x-shockwave-flash") ) { // swf播放
				if ( CMGlobal.getInstance().IsFlashEnabled() ){
					// Flash gets the parent class item, not the courseware, and its URL is passed
					// through FormatUrlBySID before launch.
					CMGlobal.getInstance().mFlashUIData.item = item;// parent
																	// class
																	// item
					Intent result = new Intent();
					result.putExtra( "com.soldenor.mlplayer.CMWmlUI.title", sTitle );
					CMGeneral wml = new CMGeneral();
					sUrl = wml.FormatUrlBySID(sUrl);
					result.putExtra( "com.soldenor.mlplayer.CMWmlUI.url", sUrl );
					result.putExtra( "com.soldenor.mlplayer.CMWmlUI.type", sType );
					result.setClass( getActivity(), CMFlashUI.class );
					getActivity().startActivity(result);
				} else{
					Toast.makeText(getActivity(), getString(R.string.notflash), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any type not matched above only shows a toast and opens nothing.
				Toast.makeText(getActivity(), getString(R.string.nottype), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
