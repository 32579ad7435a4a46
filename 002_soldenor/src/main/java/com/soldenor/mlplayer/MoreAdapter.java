/*
 * Provides an abstract list adapter that draws only two special rows: a "more" footer at the last
 * position while hasMoredata() is true, and a loading row while mbLoading is set. The footer's
 * button and the auto-load setting both start the subclass's RequestMore(), and UpdateMoreView()
 * switches the footer between progress text and button from mbLoading. For any other row getView
 * returns null, so those rows are drawn elsewhere.
 */
package com.soldenor.mlplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.zydx.R;

public abstract class MoreAdapter extends BaseAdapter {
	protected LayoutInflater mInflater = null;
	/**
	 * Read when the footer is drawn and when its button is pressed. A RequestMore() call is
	 * skipped while this is true, so a second page is not requested twice.
	 */
	public boolean mbLoading = false;
	/**
	 * A single holder shared by every footer row this adapter inflates, so UpdateMoreView()
	 * changes the views of the footer inflated last.
	 */
	private final ViewMore more = new ViewMore();

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View vitem = null;
		Object bTag = null;
		if (convertView != null) {
			bTag = convertView.getTag();
		}
		String tagName = new String();
		if (bTag != null) {
			tagName = bTag.getClass().getSimpleName(); 
		}

		// The footer takes the last position only when more data exists. With 11 rows and more
		// data, position 10 is the footer.
		if (hasMoredata() && position == getCount() - 1) {
			if (convertView == null || !tagName.equalsIgnoreCase("MoreHolder")) {
				convertView = mInflater.inflate(R.layout.list_more, null);
				more.pbar = (ProgressBar) convertView.findViewById(R.id.MoreProgress);
				more.txt = (TextView) convertView.findViewById(R.id.MoreText);
				more.Btnmore = (Button) convertView.findViewById(R.id.Btnmore);
				more.Btnmore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mbLoading == false) {
							RequestMore();
						}
					}
				});
				convertView.setTag(more);
			}
			// With auto-load on, merely drawing the footer starts the next page. No button press
			// is needed.
			if (CMSettings.GetInstance().GetAutoLoadMore() && mbLoading == false) {
				RequestMore();
			}
			UpdateMoreView();
			vitem = convertView;
		} else if (mbLoading) {
			// while the first page is loading, show the loading row
			if (convertView == null || !(tagName.equalsIgnoreCase("ViewFirstLoading"))) {
				convertView = mInflater.inflate(R.layout.list_loading, null);
				final ViewFirstLoading viewLoad = new ViewFirstLoading();
				viewLoad.pbar = (ProgressBar) convertView.findViewById(R.id.LoadProgress);
				viewLoad.txt = (TextView) convertView.findViewById(R.id.LoadText);
				convertView.setTag(viewLoad);
			} else {
				final ViewFirstLoading viewLoad = (ViewFirstLoading) convertView.getTag();
			}
			vitem = convertView;
		}
		// Null unless one of the two branches above ran.
		return vitem;
	}
	
	
	/**
	 * While loading, shows the progress bar and loading text and hides the button. Otherwise only
	 * the button shows.
	 */
	private void UpdateMoreView() {
		if (mbLoading) {
			more.pbar.setVisibility(View.VISIBLE);
			more.txt.setVisibility(View.VISIBLE);
			more.txt.setText(CMGlobal.getInstance().GetApplication().getString(R.string.loading));
			more.Btnmore.setVisibility(View.GONE);
		} else {
			more.pbar.setVisibility(View.GONE);
			more.txt.setVisibility(View.GONE);
			more.Btnmore.setVisibility(View.VISIBLE);
		}
	}

	static class ViewMore {
		ProgressBar pbar;
		TextView txt;
		Button Btnmore;
	}
	
	static class ViewFirstLoading{
		ProgressBar pbar;
		TextView txt;
	}

	public abstract boolean hasMoredata();

	public abstract void RequestMore();
}
