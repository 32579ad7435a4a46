/*
 * Backs the catalog ListView with one level of a CatalogData tree at a time. items holds the
 * sibling list currently shown. The expand button replaces it with an entry's children, and
 * invalidateParent replaces it with the siblings of the current parent; each change reports the
 * new title to the delegate and clears the highlight. getView reuses a row only when its holder
 * matches the needed expand-button and highlight state, fits the title to the screen width through
 * a shared TextAutoFitter, and labels the position with the prefix and suffix strings. Tapping a
 * row hands its PositionData to the delegate.
 */
package com.talnelia.view.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talnelia.util.TextAutoFitter;
import com.quavetor.talnelia.R;
import com.founder.apabikit.def.CatalogData;

import java.util.ArrayList;

public class CatalogAdapter extends BaseAdapter {
	private static String tag = CatalogAdapter.class.getName();

	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Holds only the current level, not the whole tree; setSource stores the caller's list as
	 * given, and null or empty means no rows.
	 */
	private ArrayList<CatalogData> items;
	
	private int highlightColor = -1;
	/**
	 * -1 means no row is highlighted; updateHighlightInfo resets it to -1 whenever the level
	 * changes.
	 */
	private int highlightIndex = -1;
	/**
	 * Created lazily in getView and shared by all rows, so it is re-initialised with the right
	 * width before each title is fitted.
	 */
	private TextAutoFitter titleShowHelper;
	private WindowManager winMgr;
	private String prefixContent;
	private String suffixContent;
	private int textHighlightColor;

	/**
	 * Pixels subtracted from the display width for the title: 75 when the row shows an expand
	 * button, 25 otherwise, e.g. 720 gives 645 or 695.
	 */
	private final static int MaxWidthOfExpandBtn = 75;
	private final static int MaxMarginLen = 25;
	
	/**
	 * Titles of 5 characters or fewer are shown whole without fitting.
	 */
	private final static int MinCharCanBeHold = 5;
	
	private CatalogDelegate delegate;
	
	public CatalogAdapter(Context context, CatalogDelegate delegate, WindowManager winMgr, String prefixContent, String suffixContent) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.winMgr = winMgr;	
		this.prefixContent = prefixContent;
		this.suffixContent = suffixContent;
		this.delegate = delegate;
		
		textHighlightColor = context.getResources().getColor(R.color.color_highlight_listview_item);
	}
	

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for an empty list or an out-of-range position.
		return (null == items || items.isEmpty()) || position < 0 || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both the children and highlight flags are computed before the reuse decision, since
		// placementHelper compares them with the recycled holder.
		boolean hasChildren = hasChildren(position);
		Wrapper wrapper = new Wrapper();

		//首先，getView的convertView有可能是空的
		wrapper.convertView = convertView;
		wrapper.holder = null;
		
		if (null == titleShowHelper) {
			titleShowHelper = new TextAutoFitter();
		}
		
		/*
		 * Step-1
		 * 在生成View之前就已知道是否需要有展开按钮、需要highlight，
		 * 因为要处理outdated的convertView得到实际可用的convertView，可用的意思是它具有hasExpandBtn标识，而且highlight状态也需要一致
		 */
		boolean shouldHighlight = false;
		if (highlightIndex == position) {	//当前项
			shouldHighlight = true;
		}
		boolean readyForTextFit = placementHelper(wrapper, hasChildren, shouldHighlight);
		
		ViewHolder holder = wrapper.holder;
		View view = wrapper.convertView;
		// The expand listener finds its row through this holder's position, so the position must
		// be refreshed on every bind of a recycled view.
		view.setTag(holder);
		holder.position = position;		//the position may be changed
		
		// Only highlighted rows are recoloured; placementHelper never hands a highlighted view to
		// a plain row, so plain rows keep their layout colours.
		if (shouldHighlight) {
			view.setBackgroundResource(R.color.color_highlight_listview_item);
			holder.titleV.setTextColor(textHighlightColor);
			holder.descriptionV.setTextColor(textHighlightColor);
			holder.isHighlighted = true;
		}
		
		//Step-2
		//根据是否有expandBtn把TextView的显示控制好
		CatalogData elem = items.get(position);
		if (null != elem) {
			// The title is set only when the fitter initialised; a null title becomes an empty
			// string.
			if (readyForTextFit) {
				String fullTitle = elem.getTitle();
				String titleFit = "";
				if (null != fullTitle) {
					if (fullTitle.length() <= MinCharCanBeHold) {
						titleFit = fullTitle;
					} else {
						titleFit = titleShowHelper.getFitStr(fullTitle);
					}
				}
				holder.titleV.setText(titleFit);
			}
			String text = "";
			// With prefix P, index 12 and suffix S, the description is "P12S"; it is empty when
			// either label is null or the index is 0 or less.
			if (null != prefixContent && null != suffixContent && null != elem.getPosition() && elem.getPosition().index > 0) {
				text = new StringBuilder(prefixContent).append(Integer.toString(elem.getPosition() == null ? -1 : elem.getPosition().index)).append(suffixContent)
						.toString();
			}
			holder.descriptionV.setText(text);
		}
		
		//Step-3
		//设置listener到item的view上
		view.setOnClickListener(new OnOpenCatalogListener(position));
		if (hasChildren) {
			setListenerForExpandBtn(holder, position);
			holder.expandBtn.setVisibility(View.VISIBLE);
		} else {
			holder.expandBtn.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public void setSource(ArrayList<CatalogData> source) {
		items = source;
	}
	
	/**
	 * 获得父级catalogdata的标题
	 * @return 如果存在父级，则无论父级为是否为root，返回父级标题；如果不存在父级，返回null
	 */
	public String getParentTitle() {
		// Every item in items shares one parent, so the first item's parent stands for the whole
		// level.
		CatalogData itemFirst = null == items ? null : items.get(0);
		return null != itemFirst && !itemFirst.isRoot() ? itemFirst.getParent().getTitle() : null;
	}

	public boolean hasParent() {
		// True when the shown level is below the top: the first item's parent is not the root.
		return null != items && !items.isEmpty() && null != items.get(0) && !items.get(0).getParent().isRoot();
	}

	public void invalidateParent() {
		if (hasParent()) {
			// The grandparent's children are the siblings of the current parent, one level up, and
			// the title becomes the grandparent's title.
			CatalogData parent = items.get(0).getParent().getParent();
			if (null != delegate) {
				delegate.updateTitle(parent.getTitle());
			}
			items = parent.getChildren();
			updateHighlightInfo();
			notifyDataSetChanged();
		}
	}
	
	/** convertView是可能为空的，这时候就需要生成convertView，
	*** 而holder是和convertView一一对应的，因此在这里将根据情况生成holder
	*** 对于每一个holder是否包含expand按钮除了在生成convertView就决定的
	*** 还需要在设置holder的信息的时候进行设置，以使holder保持动态更新
	***
	*** 正确：convertView中需要具有hasExpandBtn的标识，只有这样才能真正做到convertView的可用性判断
	***					而hasExpandBtn的标识在每次然getView()的时候都要重新计算一次，判断convertView中的标识是否一致。
	*/
	private boolean placementHelper(Wrapper wrapper, boolean hasChildren, boolean shouldHighlight) {
		boolean ready = false;
		if (null != wrapper) {
			ViewHolder lastHolder = null;
			boolean needCreate = false;
			if (null == wrapper.convertView) {	
				needCreate = true;
			} else {
				lastHolder = (ViewHolder) wrapper.convertView.getTag();
				// A recycled view is reused only when both its expand-button flag and its
				// highlight flag match; otherwise a new row is inflated.
				if (lastHolder.hasExpandBtn != hasChildren || lastHolder.isHighlighted != shouldHighlight) {
					needCreate = true;
				}
				if (needCreate) {
					lastHolder = null;
				}
			}
			if (needCreate) {
				wrapper.convertView = inflater.inflate(R.layout.custom_catalog_listitem_btn, null);
				wrapper.holder = new ViewHolder();
				wrapper.holder.titleV = (TextView) wrapper.convertView.findViewById(R.id.catalog_title);
				wrapper.holder.descriptionV = (TextView) wrapper.convertView.findViewById(R.id.catalog_description);
				wrapper.holder.expandBtn = (Button) wrapper.convertView.findViewById(R.id.catalog_btn_expand);
				wrapper.holder.hasExpandBtn = hasChildren;
				wrapper.convertView.setTag(wrapper.holder);	
				// The fitter width depends on whether the row shows an expand button, so it is
				// re-initialised even when the view is reused.
				ready = hasChildren ? titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxWidthOfExpandBtn, wrapper.holder.titleV.getTextSize()) 
						: titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxMarginLen, wrapper.holder.titleV.getTextSize());
			} else {
				assert(null != lastHolder);
				wrapper.holder = lastHolder;
				ready = hasChildren ? titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxWidthOfExpandBtn, lastHolder.titleV.getTextSize()) 
						: titleShowHelper.init(winMgr.getDefaultDisplay().getWidth() - MaxMarginLen, lastHolder.titleV.getTextSize());
			}
		}
		return ready;
	}

	private boolean hasChildren(int position) {
		CatalogData data = items.get(position);
		return data.hasChildren();
	}

	private void setListenerForExpandBtn(ViewHolder holder, int position) {
		// The holder is the button's tag, so the listener reads the holder's current position
		// after recycling.
		holder.expandBtn.setTag(holder);
		holder.expandBtn.setOnClickListener(new OnExpandCatalogListener());
	}

	/**
	 * hasExpandBtn and isHighlighted record the state the view was built for; position is -1 until
	 * the row is bound.
	 */
	public static class ViewHolder {
		TextView titleV;
		TextView descriptionV;
		Button expandBtn;
		boolean hasExpandBtn;
		boolean isHighlighted;
		int position = -1;
	}

	/**
	 * Lets placementHelper return both the view and its holder through one argument.
	 */
	private static class Wrapper {
		public View convertView;
		public ViewHolder holder;
	}

	class OnExpandCatalogListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (null == view) {
				return;
			}
			Object obj = view.getTag();
			if (obj instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) obj;
				int pos = holder.position;
				// The holder's position is checked against the size of the current level before it
				// is used.
				if (pos >= 0 && pos < items.size()) {
					if (null != delegate) {
						delegate.updateTitle(items.get(pos).getTitle());
					}
					// Moves one level down: the title becomes the tapped entry's title, and its
					// children become the list.
					items = items.get(pos).getChildren();
					updateHighlightInfo();
					notifyDataSetChanged();
				}
			}
		}
	}
	
	public void updateHighlightInfo() {
		highlightIndex = -1;
	}

	public boolean hasCatalogData() {
		return null != items && items.size() > 0;
	}
	
	class OnOpenCatalogListener implements OnClickListener {
		private int pos = -1;
		
		public OnOpenCatalogListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// pos was captured at bind time, so it is checked against the current level's size.
			if (pos >= 0 && pos < items.size()) {
				delegate.getReadyForCatalogOpen(items.get(pos).getPosition());
			}
		}
	}
}
