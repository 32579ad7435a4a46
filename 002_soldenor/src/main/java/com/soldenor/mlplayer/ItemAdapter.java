/*
 * Backs a list of browser entries held by a content handler, drawing either news rows or course
 * rows depending on the string given to the constructor. Row count and item lookup both reserve
 * one extra trailing row while the handler reports more data, and that row is drawn by the parent
 * adapter's getView. RequestMore asks the handler for the next page, sets the loading flag and
 * refreshes. OnFinish refreshes again when a request reports result 0. mContenthandler must be
 * assigned before the list asks for rows, because hasMoredata reads it without a null check.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class ItemAdapter extends MoreAdapter {
	Context mContext = null;
	/**
	 * Public so the owner can attach the handler after construction; while it is null getCount
	 * reports zero rows.
	 */
	public CMContenthandler mContenthandler = null;// 内容处理者
	/**
	 * Exactly "news" selects the news layout and fields; any other value, including the empty
	 * default, selects the course layout.
	 */
	private String mStr = "";

	public ItemAdapter(Context c, String str) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mStr = str;
	}

	/**
	 * With no handler the count is 0, so getView is never reached. Otherwise it is the handler
	 * size plus one footer row while the handler is not at its end. For example, 10 loaded entries
	 * with more pending give 11.
	 */
	public int getCount() {
		int count;
		if (mContenthandler == null)
			count = 0;
		else {
			count = mContenthandler.size();
			if (hasMoredata())
				count += 1;
		}
		return count;
	}

	/**
	 * Returns null for the footer row and for the lone loading row; every other position returns
	 * the handler's entry at the same index.
	 */
	public Object getItem(int position) {
		TBrowserItem r = null;
		if (mContenthandler != null) {
			if ((!mbLoading || getCount() != 1)
					&& !(hasMoredata() && (position == (getCount() - 1)))) {
				if (mStr.equals("news")) {
					r = new TBrowserItem();
					r = mContenthandler.get(position);
				} else {
					// In course mode the handler's model value for the position picks the branch,
					// 0 for a class entry and any other value for a courseware entry.
					if (mContenthandler.GetItemModel(position) == 0) {
						r = new TClassItem();
						r = mContenthandler.get(position);
					} else {
						r = new TCoursewareItem();
						r = mContenthandler.get(position);
					}
				}
			}
		}
		return r;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view's tag decides reuse. A recycled view is kept only when its tag's simple class name
	 * is "ViewHolder"; any other view, including the one handed back for the footer row, is
	 * inflated again for the current mode.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Object localobject1 = null;
		if (convertView != null)
			localobject1 = convertView.getTag();
		String localclass = new String();
		if (localobject1 != null)
			localclass = localobject1.getClass().getSimpleName();
		// The "more" row, or the loading row while the list is still empty
		if ((hasMoredata() && (position == (getCount() - 1)))
				|| (mbLoading && (getCount() == 1)))
			convertView = super.getView(position, convertView, parent);
		else {
			// If view was cached, use the values
			ViewHolder holder = null;
			// Else create the view
			if ((convertView != null)
					&& (localclass.equalsIgnoreCase("ViewHolder"))) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				if (mStr.equals("news")) {
					convertView = mInflater.inflate(
							R.layout.listitem_browser, null);

					holder = new ViewHolder();
					holder.leftimage = (ImageView) convertView
							.findViewById(R.id.leftimage);
					holder.newsvc = (TextView) convertView
							.findViewById(R.id.newsvc);
					holder.newsintroduce = (TextView) convertView
							.findViewById(R.id.newsintroduce);
					holder.pubdate = (TextView) convertView
							.findViewById(R.id.pubdate);
					holder.newstitle = (TextView) convertView
							.findViewById(R.id.newstitle);
					convertView.setTag(holder);
				} else {
					convertView = mInflater.inflate(
							R.layout.new_listitem_browser, null);
					holder = new ViewHolder();
					holder.view = convertView
							.findViewById(R.id.view);
					holder.title = (TextView) convertView
							.findViewById(R.id.course_title);
					holder.tag = (TextView) convertView
							.findViewById(R.id.courese_title_tag);
					holder.tagBg = (ImageView) convertView
							.findViewById(R.id.courese_title_tag_bg);
					holder.newsintroduce = (TextView) convertView
							.findViewById(R.id.course_text_introduce);
					holder.leftimage = (ImageView) convertView
							.findViewById(R.id.course_imageview);
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.leftimage
							.getLayoutParams();
					// The course image is sized to half the global width, so a width of 720 gives
					// a 360-pixel-high image.
					linearParams.height = CMGlobal.mWidth * 1 / 2;
					holder.leftimage.setLayoutParams(linearParams);

					holder.imagelinear = (LinearLayout) convertView
							.findViewById(R.id.imagelinear);
					holder.comment = (TextView) convertView
							.findViewById(R.id.course_comment);
					holder.vc = (TextView) convertView
							.findViewById(R.id.course_pv);
					holder.pubdate = (TextView) convertView
							.findViewById(R.id.course_date);
					holder.serialinear = (LinearLayout) convertView
							.findViewById(R.id.courese_seriels);
					holder.serial = (TextView) convertView
							.findViewById(R.id.course_seriel_content);

					convertView.setTag(holder);
				}
			}
			if (mStr.equals("news")) {
				TBrowserItem infonews = mContenthandler
						.get(position);
				// An empty image string hides the thumbnail. Otherwise the image is loaded through
				// the shared cache, with the default news drawable as the fallback.
				if (infonews.GetImage().equals("")) {
					holder.leftimage.setVisibility(View.GONE);
				} else {

					holder.leftimage.setVisibility(View.VISIBLE);
					WebImageCache
							.getInstance()
							.loadBitmap(holder.leftimage, infonews.GetImage(),
									R.drawable.default_new);
				}
				// In news rows the pubdate field is filled with the comment count, not a date.
				holder.pubdate.setText(String.valueOf(infonews
						.GetCommentcount()));
				holder.newsintroduce.setText(infonews.GetBrief().trim());
				holder.newstitle.setText(infonews.GetTitle());
				holder.newsvc.setText(String.valueOf(infonews.GetVC()));

			} else {
				// Course rows go through getItem, so the footer checks apply again; the result is
				// treated as non-null here.
				final TBrowserItem item = (TBrowserItem) getItem(position);
				if (item.GetImage() == null || item.GetImage().equals("")) {
					holder.imagelinear.setVisibility(View.GONE);
					holder.leftimage.setVisibility(View.GONE);
				}else {
					holder.imagelinear.setVisibility(View.VISIBLE);
					holder.leftimage.setVisibility(View.VISIBLE);
					WebImageCache.getInstance().loadBitmap(holder.leftimage,
					item.GetImage(), R.drawable.default_course);
				}
				

				holder.title.setText(item.GetTitle());
				// A mark ID that is set needs a non-empty mark title, since only its first
				// character is shown on the tag badge.
				if (item.GetMarkID() == null || item.GetMarkID().equals("")) {
					holder.tag.setText("");
					holder.tagBg.setVisibility(View.GONE);
				} else {
					holder.tagBg.setVisibility(View.VISIBLE);
					holder.tag.setText(item.GetMarkTitle().substring(0, 1));
					WebImageCache.getInstance().loadBitmap(holder.tagBg,
							item.GetMarkPicUrl(),
							R.drawable.course_title_tag_backgrou);
				}
				// The listener is replaced on every bind so that it captures the item currently
				// shown in this reused row.
				holder.tag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseFragment fragment = TagCourseFragment.newInstance(item.GetMarkTitle(),item.GetMarkID());
						((BaseActivity) mContext).PushFragmentToDetails(fragment);
					}
				});
				holder.vc.setText(String.valueOf(item.GetVC()));
				holder.comment.setText(String.valueOf(item.GetCommentcount()));
				holder.pubdate.setText(item.GetPubdate());
				if (item.GetDescription() == null || item.GetDescription().equals("")) {
					holder.newsintroduce.setVisibility(View.GONE);
				}else {
					holder.newsintroduce.setVisibility(View.VISIBLE);
					holder.newsintroduce.setText(item.GetDescription());
				}
				// Model 0 hides the divider and series row. Model 1 shows them with the courseware
				// count. Any other model changes neither, so they keep the visibility the reused
				// row already had.
				if (item.GetModel() == 0) {
					holder.view.setVisibility(View.GONE);
					holder.serialinear.setVisibility(View.GONE);
				} else if (item.GetModel() == 1) {
					holder.view.setVisibility(View.VISIBLE);
					holder.serialinear.setVisibility(View.VISIBLE);
					holder.serialinear
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The cast requires model-1 items to be TCoursewareItem
									// instances; the set ID and model are passed on, with -1 as
									// the first argument.
									CMCourseInfoFragment fragment = CMCourseInfoFragment
											.newInstance(
													-1,
													((TCoursewareItem) item)
															.GetSetID(),
													item.GetModel());
									((BaseActivity) mContext)
											.PushFragmentToDetails(fragment);

								}
							});
					holder.serial.setText(String.valueOf(item
							.GetCoursewarecount()));
				}
			}
		}
		return convertView;
	}

	public void SelectItem(TBrowserItem item) {
		// Navigation goes through the global helper, using the inflater's context and -1 as the
		// third argument.
		CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
	}

	/**
	 * Only result 0 redraws the list; other results leave the rows unchanged.
	 */
	public void OnFinish(int Result, int nID) {
		if (Result == 0)
			// Refresh the list
			notifyDataSetChanged();
	}

	/**
	 * Dereferences the handler directly; getCount checks for null before calling it, but
	 * RequestMore, getItem and getView do not.
	 */
	public boolean hasMoredata() {
		return !mContenthandler.IsEnd();
	}

	/**
	 * The loading flag is set and the list redrawn only when more data exists and the handler
	 * accepts the request. If the handler refuses, nothing changes.
	 */
	public void RequestMore() {
		if (hasMoredata()) {
			if (mContenthandler.RequestMore()) {
				mbLoading = true;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * One holder type serves both layouts. News rows fill leftimage, newsvc, newsintroduce,
	 * pubdate and newstitle; course rows fill the rest, and fields not used by the current layout
	 * stay null.
	 */
	static class ViewHolder {
		ImageView leftimage, specialtopic, tagBg;
		TextView title;
		TextView comment;
		TextView pv;
		TextView pubdate;
		TextView newsintroduce;
		TextView vc;
		TextView tag;
		LinearLayout imagelinear, serialinear;
		TextView serial, newstitle, newsvc;
		View view;
	}

	static class ViewMore {
		Button Btnmore;
		TextView txt;
		ProgressBar pbar;
	}

}
