/*
 * Lists the categories of wrongly answered questions held by CMQuestionCategory, which reports
 * back to this fragment as its update listener. The adapter keeps no copy of its own and reads
 * count and items straight from m_pCategory. Tapping a category opens an exercise dialog fragment
 * with request code 1, and its result triggers a reload. After each update the item count is
 * stored in CMMyInfo as the wrong-question total, and the empty view shows only when the update
 * failed and the list is empty.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQuestionCategory;
import com.soldenor.mlplayer.business.CMQuestionCategoryItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMWrongExciseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener, ListViewCustom.OnRefreshListener 
{
	private CMWrongListAdapter mAdapter = null;
	private ListViewCustom mListView = null;
	public static CMWrongExciseFragment newInstance() {
		CMWrongExciseFragment f = new CMWrongExciseFragment();
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_list, container, false);
		return v;
	}
	private TextView imageView = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();
		setTitle(getString(R.string.wrongquestions));
		
        imageView = (TextView)getView().findViewById(R.id.browser_nullp);        
		mListView = (ListViewCustom)getView().findViewById(R.id.list);
        // The null checks keep the existing category and adapter when the view is recreated on the
        // same fragment instance.
        if (m_pCategory==null) {
        	m_pCategory = new CMQuestionCategory(this);
        }
        if (mAdapter==null) {
        	mAdapter = new CMWrongListAdapter(getActivity());
        }
        mListView.setAdapter(mAdapter);
        mListView.setonRefreshListener(this);
        mListView.setOnItemClickListener(mAdapter);
        LoadData();
	}
	/**
	 * Asks the category to update and shows the wait indicator, which OnUpdateDataFinish cancels.
	 */
	private void LoadData()
	{
		if (m_pCategory!=null) {
        	m_pCategory.Update();
        }
        startWait();
        mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Cancels a pending update when the view goes away; OnUpdateDataFinish also checks
        // getView() for a late callback.
        if (m_pCategory!=null) {
        	m_pCategory.CancelUpdate();
        }
	}
	@Override
	public void onRefresh() {
        // A pull refresh starts no wait indicator, because the list's own refresh header is ended
        // by onRefreshComplete.
        if (m_pCategory!=null) {
        	m_pCategory.Update();
        }
	}
	private CMQuestionCategory m_pCategory;
	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		// With the view gone, only the wait indicator is cancelled and the count is not stored.
		if (getView()==null) {
			return;
		}
		CMMyInfo.GetInstance().SetWrongQa(mAdapter.getCount());
		mAdapter.notifyDataSetChanged();
		if (mListView!=null) {
			mListView.onRefreshComplete();
		}
		// A successful update with zero items keeps the empty view hidden; only failure with an
		// empty list shows it.
		if (Result != 0 && mAdapter.getCount() == 0) {
			CMMyInfo.GetInstance().SetWrongQa(mAdapter.getCount());
	        imageView.setVisibility(View.VISIBLE);
		} else {
	        imageView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onFragmentResult(int requestCode, final int resultCode, Intent data) {
		// The review (request 1) closes without a result of its own: the book is read again anyway.
		if (requestCode==1) {			
			// post runs the update on a later pass of the UI thread's message queue instead of
			// inside the result callback.
			mListView.post(new Runnable() {
				@Override
				public void run() {
			        if (m_pCategory!=null) {
			        	m_pCategory.Update();
			        }
				}
			});
			startWait();
		}

	}
	
	private class CMWrongListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener
	{
		private LayoutInflater mInflater=null;
		public CMWrongListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CMQuestionCategoryItem ai = (CMQuestionCategoryItem)mListView.getAdapter().getItem(position);
			// Opens the exercise with the category's id and title; request code 1 routes its close
			// back to onFragmentResult.
			CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(2, ai.GetID(), ai.GetTitle(), 0, 0);
	        ((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1,CMWrongExciseFragment.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_examlist, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.image);
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.detail = (TextView)convertView.findViewById(R.id.detail);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
	        // Every row gets the same local drawable, since no image URL is passed.
	        WebImageCache.getInstance().loadBitmap(holder.img,null, R.drawable.left_cuoti);
	        CMQuestionCategoryItem item = m_pCategory.GetTopItem(position);
	        if (item!=null) {
	        	holder.text.setText(item.GetTitle());
	        	SpannableStringBuilder style=new SpannableStringBuilder(String.format(getString(R.string.exam_wrongquestions_detail),item.GetWrongcount()));
	        	// Colors characters from index 3 over as many characters as the count has digits:
	        	// a count of 12 has 2 digits, so indices 3 and 4 are colored (end 5 exclusive).
	        	// This covers the number only where the formatted text puts it at offset 3.
	        	style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)),3,String.valueOf(item.GetWrongcount()).length()+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	holder.detail.setText(style);				

	        }
	        return convertView;
		}

		@Override
		public int getCount() {
			// With no category, the list is empty.
			return m_pCategory==null? 0:m_pCategory.TopItemCount();
		}

		@Override
		public Object getItem(int position) {
			return m_pCategory==null?null:m_pCategory.GetTopItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private class ViewHolder 
		{
            TextView text;
            TextView detail;
            ImageView img; 
        }
		
	}
}
