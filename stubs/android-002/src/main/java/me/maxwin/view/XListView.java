// Stand-in for the XListView pull-to-refresh list (me.maxwin.view, not published): the app's own
// ListViewCustom (one refresh header row) with a "load more" footer row.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

/**
 * Pulled down from its top (or by showHeadViewForRefresh) it asks its listener to refresh; its
 * footer row, while the listener has more and no refresh runs, loads more when tapped or scrolled
 * into view.
 */
public class XListView extends ListViewCustom implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		boolean hasMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private final LinearLayout mFooter;
	private final LinearLayout mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterText;
	private boolean mPullLoad = false;
	private boolean mLoading = false;
	private boolean mRefreshing = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterContent.setPadding(0, pad, 0, pad);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterText);
		mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooter, null, false);
		super.setOnScrollListener(this);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
		setonRefreshListener(l == null ? null : new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshing = true;
				mListener.onRefresh();
			}
		});
		updateFooter();
	}

	public void setPullRefreshEnable(boolean enable) {
		setPullEnabled(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		updateFooter();
	}

	public void stopRefresh() {
		mRefreshing = false;
		onRefreshComplete();
		updateFooter();
	}

	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, first, visible, total);
		}
		// This stub starts a load as soon as a scroll brings the last row into view. The XListView
		// library starts one only when the footer is tapped, or pulled up past a set distance and
		// released.
		if (visible > 0 && first + visible >= total && total > getHeaderViewsCount()
				+ getFooterViewsCount()) {
			loadMore();
		}
	}

	private void loadMore() {
		if (mPullLoad && !mLoading && !mRefreshing && mListener != null && mListener.hasMore()) {
			mLoading = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	private void updateFooter() {
		boolean more = mPullLoad && mListener != null && mListener.hasMore();
		mFooterContent.setVisibility(more || mLoading ? VISIBLE : GONE);
		mFooterProgress.setVisibility(mLoading ? VISIBLE : GONE);
		mFooterText.setText(mLoading ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}
}
