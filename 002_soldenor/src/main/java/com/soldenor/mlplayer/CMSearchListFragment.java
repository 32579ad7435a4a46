/*
 * Shows one list of search results and fills it through one of three adapters picked by the "type"
 * argument: QA uses QASearchAdapter, train uses TrainAdapter, and course or anything else uses
 * SearchAdapter in "course" or "news" mode. onCreate reads only the type, and onActivityCreated
 * reads the keyword, title and course type, hides the pager and search bar, then posts the first
 * search to the list. Each adapter owns a search handler, starts a request and gets its result
 * back through OnUpdateDataFinish, which clears mbLoading, refreshes the list and shows a toast
 * for the result code. When hasMoredata is true, each adapter adds one extra last row and draws it
 * through the MoreAdapter base getView.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMSearch;
import com.soldenor.mlplayer.business.CMTrainSearch;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TTrainItemList;
import com.soldenor.mlplayer.train.CMTrainApplyDetailFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMSearchListFragment extends BaseFragment{

	/**
	 * Values for the "type" argument. onActivityCreated checks only 3, 1 and 4, so TYPE_NEWS and
	 * any other value take the news branch.
	 */
	public static final int TYPE_COURSE			 						= 1;
	public static final int TYPE_NEWS				 					= 2;
	public static final int TYPE_QA     				                = 3;
	public static final int TYPE_TRAIN                				= 4;
	
	private ListView mListSearch 										= null;
	private SearchAdapter mCourseAdapter 								= null;
	private QASearchAdapter mQadapter                                   = null;
	private TrainAdapter mTadapter                    				    = null;
	private int mType 													= 0;
	private String  stredit                                             = null;
	private LinearLayout mSearchLinear                                  = null;
	private String mCourseType                                          = null;
	
	/**
	 * Stores no "courseType". onActivityCreated then reads it as "", so a category search falls
	 * back to the global browser flag.
	 */
	public static CMSearchListFragment newInstance(int nType, String stredit,String title){

		CMSearchListFragment f = new CMSearchListFragment();
		Bundle bd = new Bundle();
		bd.putInt("type", nType);
		bd.putString("stredit", stredit);
		bd.putString("title", title);
		f.setArguments(bd);

		return f;
	}
	
	/**
	 * Same as the other factory, but also stores courseType. When it is non-empty and a title is
	 * given, SearchCategry sends it in place of gl.mBrowserUIData.sFlag.
	 */
	public static CMSearchListFragment newInstance(String courseType,int nType, String stredit,String title){

		CMSearchListFragment f = new CMSearchListFragment();
		Bundle bd = new Bundle();
		bd.putInt("type", nType);
		bd.putString("stredit", stredit);
		bd.putString("title", title);
		bd.putString("courseType", courseType);
		f.setArguments(bd);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if(bd != null){
			// Only the type is read this early. Without arguments mType stays 0, and
			// onActivityCreated then attaches no adapter at all.
			mType = bd.getInt("type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		CMGeneral genral = new CMGeneral();
		// When offline, the fragment is finished and a toast says that search is not supported
		// offline.
		if (genral.IsOffline())
		{
			finish();
			Toast.makeText(getActivity(), 
					String.format(getString(R.string.notsupportoffline), getString(R.string.search)), 
					Toast.LENGTH_SHORT).show();
		}

		setLeftBack();
		setRightNaviNone();

		// The search layout also holds a pager and a search bar. Both are hidden here so only the
		// result list is shown.
		ViewPagerCustom mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerSearch);
		mViewPager.setVisibility(View.GONE);
		
		mSearchLinear           = (LinearLayout)getView().findViewById(R.id.searchLinear);
		mSearchLinear.setVisibility(View.GONE);
		
		mListSearch = (ListView)getView().findViewById(R.id.listSearch);
		mListSearch.setVisibility(View.VISIBLE);
		
		Bundle bd = getArguments();
		stredit = new String();
		if (bd != null) {
			stredit = bd.getString("stredit");
			// The two-argument getString returns "" when the key is missing, so mCourseType is
			// non-null whenever arguments exist.
			mCourseType = bd.getString("courseType","");
			final String title = bd.getString("title");
			// An empty or missing title shows the generic search title. The same title later
			// decides between a category search and a plain search.
			if (title!=null && !title.equals("")) {
				setTitle(title);
			}else {
				setTitle(R.string.search);
			}
			if (mType == TYPE_QA) {

				// The null check keeps an adapter this instance already made if onActivityCreated
				// runs again.
				if(mQadapter == null) {
					mQadapter = new QASearchAdapter(getActivity());
				}
				mListSearch.setAdapter(mQadapter);
				mListSearch.setOnItemClickListener(mQadapter);
				// Posting queues the search behind the list's pending layout work instead of
				// starting it inside onActivityCreated.
				mListSearch.post(new Runnable() {
					
					@Override
					public void run() {
						mQadapter.SearchData(stredit);
					}
				});
			}
			else if(mType == TYPE_COURSE){

				if(mCourseAdapter == null) {
					mCourseAdapter = new SearchAdapter(getActivity(),"course");
				}
				mListSearch.setAdapter(mCourseAdapter);
				mListSearch.setOnItemClickListener(mCourseAdapter);
				mListSearch.post(new Runnable() {
					
					@Override
					public void run() {
						mCourseAdapter.SearchCategry(stredit,title);
					}
				});
			}else if(mType == TYPE_TRAIN){
				
				if(mTadapter == null) {
					mTadapter = new TrainAdapter(getActivity());
				}
				mListSearch.setAdapter(mTadapter);
				mListSearch.setOnItemClickListener(mTadapter);
				mListSearch.post(new Runnable() {
					
					@Override
					public void run() {

						mTadapter.SearchTrain(stredit);
					}
				});
				
			}
			else {

				if(mCourseAdapter == null) {
					mCourseAdapter = new SearchAdapter(getActivity(),"news");
				}
				mListSearch.setAdapter(mCourseAdapter);
				mListSearch.setOnItemClickListener(mCourseAdapter);
				mListSearch.post(new Runnable() {
					
					@Override
					public void run() {
						mCourseAdapter.SearchData(stredit);
					}
				});
			}
		}
	}
	
	/**
	 * Relies on Integer.parseInt throwing NumberFormatException, which it also does for null. For
	 * example "12" gives true, while "1.5", " 3" and null give false.
	 */
	public static boolean isNumeric(String str){
		boolean isNumeric = true;
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			isNumeric = false;
		}
		return isNumeric;
	}
	
	@SuppressLint("ResourceAsColor")
	class TrainAdapter extends MoreAdapter implements AdapterView.OnItemClickListener,IMCommon.IMUpdateDataListener,BaseActivity.OnFragmentResultListener{
		CMTrainSearch trainsearch = null;
		public TrainAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public void SearchTrain(String stredit){
			// Ignored while a page is loading. Each call builds a fresh CMTrainSearch, which drops
			// any earlier results, and the handler reports back through OnUpdateDataFinish.
			if (!mbLoading) {
				trainsearch = new CMTrainSearch(this);
				trainsearch.SearchTrain(stredit);
				notifyDataSetChanged();
				startWait();
			}
		}
		
		@Override
		public int getCount() {
			// Adds one footer row while more pages exist. For example, 10 results that are not the
			// end give 11, and position 10 is the footer.
			int n = 0;
			if (trainsearch == null) {
				n = 0;
			} else {
				n = trainsearch.size();
				if (hasMoredata()) {
					n++;
				}
			}

			return n;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the footer and for the lone loading row, so callers must check for
			// null.
			return trainsearch == null || (mbLoading && getCount() == 1) || (hasMoredata() && position == getCount() - 1)
					? null : trainsearch.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView address;
			TextView date;
			TextView title;
			TextView isApplied;
			ImageView imageView;
			LinearLayout textContainer;
			TextView titleup;
			TextView hold;
			TextView target;
			TextView content;
			TextView category;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			// name stays empty when there is no recycled view or no tag, which forces a fresh
			// inflate below.
			Object s = (convertView==null)?null:convertView.getTag();

			String name = new String();            
			if (s != null){
				name = s.getClass().getSimpleName();
			}

			// The footer row, or the single placeholder row during a load, is drawn by
			// MoreAdapter.
			if ((hasMoredata() && position == getCount() - 1) || (mbLoading && getCount() == 1)) {
				v = super.getView(position, convertView, parent);

			} else {


				ViewHolder holder;
				// Reuse convertView only when its tag is our ViewHolder; otherwise inflate a new row.
				if (convertView == null || !name.equalsIgnoreCase("ViewHolder")) {
					holder = new ViewHolder();;
					convertView = mInflater.inflate(R.layout.train_listitem_browser, null);
					holder.address = (TextView) convertView.findViewById(R.id.trainaddress);
					holder.date = (TextView) convertView.findViewById(R.id.traindate);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
					LinearLayout.LayoutParams linelay =   (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
					// Image height is 144/288 of CMGlobal.mWidth. Multiplying first keeps integer
					// precision: 720 gives 720*144/288 = 360.
					linelay.height = CMGlobal.mWidth * 144 / 288;		
					holder.imageView.setLayoutParams(linelay);
					holder.isApplied = (TextView) convertView.findViewById(R.id.isApplied);
					holder.textContainer = (LinearLayout) convertView.findViewById(R.id.ll_text);
					holder.titleup = (TextView) convertView.findViewById(R.id.titleup);
					holder.hold = (TextView) convertView.findViewById(R.id.hold);
					holder.target = (TextView) convertView.findViewById(R.id.target);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.category = (TextView) convertView.findViewById(R.id.category);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				TTrainItemList item = (TTrainItemList) getItem(position);
				int stateInt = 0;
				// A non-numeric state leaves stateInt at 0, which gives the white badge style
				// below.
				if (isNumeric(item.GetState())) {
					stateInt = Integer.parseInt(item.GetState());
				}
				// Items without an image use the text block (title, organizer, target, content,
				// category) and hide the image and the lower title. Items with an image show the
				// image and the lower title instead.
				if (item.GetImage()==null || "".equals(item.GetImage())) {
					holder.imageView.setVisibility(View.GONE);
					holder.textContainer.setVisibility(View.VISIBLE);
					holder.titleup.setText(item.GetTitle());
					holder.title.setVisibility(View.GONE);
					holder.hold.setText(String.format(
							getResources().getString(R.string.hold),
							item.GetOrganizer()));
					holder.target.setText(String.format(
							getResources().getString(R.string.traintarget),			
							item.GetObject()));
					holder.content.setText(String.format(
							getResources().getString(R.string.traincontent),
							item.GetCategory()));
					holder.category.setText(String.format(
							getResources().getString(R.string.traincategory),
							item.GetBusiness()));
				}else {
					holder.textContainer.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.VISIBLE);
					WebImageCache.getInstance().loadBitmap(holder.imageView,
							item.GetImage(), 0);
				}
				// Only state 1 gets the red badge. Every other state, including non-numeric ones,
				// gets the white badge.
				if(stateInt ==1){
					holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_red);
					holder.isApplied.setTextColor(getResources().getColor(R.color.color_text_white));
				}else{
					holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_white);
					holder.isApplied.setTextColor(getResources().getColor(R.color.title_bg));
				}
				holder.address.setText(String.format(
						getResources().getString(R.string.trainAdd),
						item.GetAddress()));
				holder.title.setText(item.GetTitle());
				holder.date.setText(String.format(
						getResources().getString(R.string.trainDate),
						item.GetTrainDate()));
				

				// Maps state codes 1 to 6 to badge labels. Other numbers and non-numeric states
				// leave the badge text as it is.
				if (isNumeric(item.GetState())) {
					if (stateInt==1) {
						holder.isApplied.setText(getString(R.string.opened));
					}else if (stateInt == 2) {
						holder.isApplied.setText(getString(R.string.opensoon));
					}
					else if (stateInt == 3) {
						holder.isApplied.setText(getString(R.string.checktrain));
					}
					else if (stateInt == 4) {
						holder.isApplied.setText(getString(R.string.personsoutoftotals));
					}
					else if (stateInt == 5) {
						holder.isApplied.setText(getString(R.string.checktrainnopass));
					}else if (stateInt == 6) {
						holder.isApplied.setText(getString(R.string.applyover));
					}
				}
				v = convertView;
			}
			return v;
		}
		@Override
		public boolean hasMoredata() {
			// Dereferences trainsearch. getCount and getItem test for null first, so this is
			// reached only after SearchTrain has run.
			return !trainsearch.IsEnd();
		}

		@Override
		public void RequestMore() {
			// Loading is flagged only when the handler accepts the next page request. The notify
			// then redraws the footer as the loading row.
			if (hasMoredata() && trainsearch.RequestMore()) {
				mbLoading = true;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// listSearch has no header row: the position is the row's own index (null: the footer)
			TTrainItemList item = (TTrainItemList) getItem(position);
			// The footer gives a null item. Items with a non-numeric state and items in states 3,
			// 4 or 5 do nothing on click.
			if (item != null && isNumeric(item.GetState())) {
				int   stateInt = Integer.parseInt(item.GetState());
				if (stateInt == 3 || stateInt == 4 || stateInt == 5) {

					return;
				}
				Bundle bd = new Bundle();
				bd.putString("trainId",item.GetID());
				bd.putString("title",item.GetTitle());
				bd.putString("state",item.GetState());
				bd.putString("flag", item.GetFlag());
				// The row position goes into the arguments so a successful result can identify the
				// entry to remove.
				bd.putInt("position", position);
				bd.putString("roomid", item.GetRoomid());
				bd.putString("roomjid", item.GetRoomJid());
				bd.putString("roompwd", item.GetRoompwd());
				
				// Request code 2 must match the check in onFragmentResult, which receives this
				// adapter's result.
				CMTrainApplyDetailFragment cdf = CMTrainApplyDetailFragment.newInstance();
				cdf.setArguments(bd);
				((BaseActivity)getActivity()).startDialogFragmentForResult(cdf, 2, this);
			}

		}
		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}
		@Override
		public void OnUpdateDataFinish(int Result) {

			// The wait indicator is cancelled before the view check, so it is dismissed even after
			// the view is gone.
			cancelWait();

			// The loading flag and list are left alone once the fragment's view is destroyed.
			if (CMSearchListFragment.this.getView() == null)
			{
				return;
			}

			mbLoading = false;
			notifyDataSetChanged();

			if (getActivity() == null)
			{
				return;
			}

			// Result 0 shows nothing, 4 shows the empty-result toast, 8 shows the offline toast,
			// and any other code shows the failure toast.
			if (Result == 0 || Result == 4)
			{
				if (Result == 4)
				{
					Toast.makeText(getActivity(), getString(R.string.searchempty), Toast.LENGTH_SHORT).show();
				}
			}
			else if(Result == 8)
			{
				Toast.makeText(getActivity(), 
						String.format(getString(R.string.notsupportoffline), getString(R.string.search)), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {

			if (resultCode == Activity.RESULT_OK && requestCode == 2) {
				
				// Removes the entry at the "index" extra, which defaults to 0 when missing, then
				// redraws the list.
				int  position = data.getIntExtra("index", 0);
				trainsearch.RemoveSignUpSuccessTrain(position);

				notifyDataSetChanged();
				
			}
		}

	}

	/**
	 * Adapter for question search results. It keeps one CMQAList handler across searches and hands
	 * that handler to the question detail screen on click.
	 */
	class QASearchAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener{

		private CMQAList mContenthandler = null;
		private String mStringKey = "";
		public QASearchAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public void SearchData(String sKey)
		{

			// While a page is loading, new searches are ignored. The handler and its listener are
			// created once and then reused.
			if (mbLoading)
			{
				return;
			}

			// The key is kept so getView can highlight it in question text.
			mStringKey = sKey;
			if(mContenthandler == null) {
				mContenthandler = new CMQAList();
				mContenthandler.SetListener(this, null, null);
			}

			// mbLoading takes the handler's return value, so a refused request leaves the list
			// idle.
			mbLoading = mContenthandler.Search("all","",sKey);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int n = 0;
			if (mContenthandler == null) {
				n = 0;
			} else {
				n = mContenthandler.size();
				// Unlike the other adapters, an active load also adds a row. For example, 0
				// results plus a load in progress gives count 1, getItem returns null and getView
				// draws the loading row.
				if (hasMoredata() || mbLoading) {
					n++;
				}
			}

			return n;
		}

		@Override
		public Object getItem(int position) {
			return mContenthandler == null
					|| (mbLoading && getCount() == 1)
					|| (hasMoredata() && position == getCount() - 1) ? null
							: mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasMoredata() {
			// Dereferences mContenthandler, which is non-null once SearchData has run. getCount
			// and getItem check null first.
			return !mContenthandler.IsEnd();
		}

		@Override
		public void RequestMore() {
			// The question detail screen takes over the shared list's listener (CMGlobal.mQAList),
			// so it is set back here. Loading is flagged only when the handler reports that the
			// next page request started.
			mContenthandler.SetListener(this, null, null);
			if(hasMoredata() && mContenthandler.RequestMore())
			{
				mbLoading = true;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			Object s = (convertView == null) ? null : convertView.getTag();

			String name = new String();
			if (s != null) {
				name = s.getClass().getSimpleName();
			}

			// The footer, or the loading placeholder when it is the only row, is drawn by
			// MoreAdapter.
			if ((hasMoredata() && position == getCount() - 1)
					|| (mbLoading && getCount() == 1)) {
				{

					v = super.getView(position, convertView, parent);
				}
			} else {
				ViewHolder holder;
				if (convertView != null
						&& name.equalsIgnoreCase("ViewHolder")) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.listitem_qalist, null);

					holder = new ViewHolder();
					holder.leftimage = (ImageView) convertView
							.findViewById(R.id.leftimage);
					holder.name = (TextView) convertView
							.findViewById(R.id.name);
					holder.question = (TextView) convertView
							.findViewById(R.id.question);
					holder.pv = (TextView)convertView.findViewById(R.id.pv);
					holder.answer = (TextView)convertView.findViewById(R.id.answer);
					holder.value = (TextView)convertView.findViewById(R.id.value);
					holder.pubdate = (TextView) convertView
							.findViewById(R.id.pubdate);

					convertView.setTag(holder);
				}

				// Reads the handler directly rather than through getItem. The branch above has
				// already filtered out footer rows.
				TQAItem item = mContenthandler.get(position);

				WebImageCache.getInstance()
				.loadBitmap(holder.leftimage, item.GetQuestioner_icon(), R.drawable.default_user);
				holder.name.setText(item.GetQuestioner_fullname());
				// The contains test is case-sensitive. Pattern.quote makes the key match
				// literally, so a key such as "a+b" matches the text "a+b" and is not treated as a
				// regex.
				if (item.GetQuestion().contains(mStringKey)) {

					// Highlight every occurrence of the search key
					Pattern paten = Pattern.compile(Pattern.quote(mStringKey));
					SpannableString mapnanable = new SpannableString(item.GetQuestion());
					Matcher m = paten.matcher(mapnanable.toString());	
					while (m.find()) {
						mapnanable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria))
						, m.start(),m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);   												
					}
					holder.question.setText(mapnanable);
				}else {
					holder.question.setText(item.GetQuestion());
				}
				String str = new String();

				// Each counter is a label, a space and a number. For example, the pv label
				// followed by " 25".
				str = getString(R.string.qapv);
				str = str + " " + item.GetPV();
				holder.pv.setText(str);
				str = getString(R.string.answqa);
				str = str  + " " +item.GetAnswercount();
				holder.answer.setText(str);
				// The value badge is shown only for a positive value. Zero or negative values hide
				// it.
				if (item.GetValue() > 0) {

					str = String.valueOf(item.GetValue());
					holder.value.setText(str);
					holder.value.setVisibility(View.VISIBLE);
				}else {
					holder.value.setVisibility(View.GONE);
				}

				holder.pubdate.setText(item.GetPubdate());

				v = convertView;
			}

			return v;
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {		
		}

		@Override
		public void OnUpdateDataFinish(int Result) {

			if (CMSearchListFragment.this.getView() == null)
			{
				return;
			}

			mbLoading = false;
			notifyDataSetChanged();

			if(Result == 0 || Result == 4)
			{
				if(Result == 4)
				{
					Toast.makeText(getActivity(), getString(R.string.searchempty), Toast.LENGTH_SHORT).show();
				}
			}
			else if(Result == 8)
			{
				Toast.makeText(getActivity(), 
						String.format(getString(R.string.notsupportoffline), getString(R.string.search)), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT).show();
			}
		}

		class ViewHolder {

			ImageView   leftimage;

			TextView    name;

			TextView    question;

			TextView    pv;

			TextView answer;

			TextView value;

			TextView pubdate;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mContenthandler == null) {
				return;
			}

			// Reads through the list's adapter, which is this adapter. The footer gives null and
			// is ignored.
			TQAItem item = (TQAItem) mListSearch.getAdapter().getItem(position);
			if (item == null) {
				return;
			}
			Bundle bd = new Bundle();
			bd.putString("questionid", item.GetID());
			bd.putString("questioner", item.GetQuestioner_username());
			bd.putString("icon", item.GetQuestioner_icon());
			bd.putString("name",item.GetQuestioner_fullname());
			bd.putString("question",item.GetQuestion());
			bd.putInt("pv", item.GetPV());
			bd.putInt("count", item.GetAnswercount());
			bd.putInt("value", item.GetValue());
			bd.putString("pubdate", item.GetPubdate());

			BaseFragment cdf = CMQDetailFragment.newInstance(bd);
			// The detail screen gets this same handler through CMGlobal. RequestMore resets the
			// listener afterwards.
			CMGlobal.getInstance().mQAList = mContenthandler;
			((BaseActivity) getActivity()).PushFragmentToDetails(cdf);
		}
	}

	/**
	 * Adapter for course or news results. mStr, set to "news" or "course" by the fragment, chooses
	 * the row layout and how items are bound. Highlighting uses the key stored by SearchCategry.
	 */
	private class SearchAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener {

		private CMSearch  mSearch = null;
		Context mContext = null;
		private String mStr = "";
		private String mStrkey = "";
		
		public SearchAdapter(Context c,String str) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
			mStr = str;
		}

		void SearchCategry(String sKey,String title){

			// Returns early while loading, or when the key or the global browser flag is null,
			// leaving the list unchanged.
			if (mbLoading)
			{
				return;
			}

			CMGlobal gl = CMGlobal.getInstance();
			if (sKey == null || gl.mBrowserUIData.sFlag == null)
				return;

			// Only this method stores the key, so SearchData leaves mStrkey at "" and course rows
			// searched that way get no highlight.
			mStrkey = sKey;
			if(mSearch == null)
			{
				mSearch = new CMSearch(this);
			}
			// With a title, the search is a category search scoped by mCourseType, or by the
			// global flag when mCourseType is empty. For example, title "Java" with courseType ""
			// calls CategorySearch(sFlag, key, "Java"). Without a title, a plain Search runs.
			if (title!=null && !title.equals("")) {
				if (mCourseType!=null && mCourseType.length() > 0) {
					mbLoading = mSearch.CategorySearch(mCourseType, sKey, title);
				}else {
					mbLoading = mSearch.CategorySearch(gl.mBrowserUIData.sFlag, sKey, title);
				}
			}else {
				mbLoading = mSearch.Search(gl.mBrowserUIData.sFlag, sKey);
			}

			notifyDataSetChanged();
			startWait();
		}
		
		void SearchData(String sKey)
		{

			if (mbLoading)
			{
				return;
			}

			CMGlobal gl = CMGlobal.getInstance();
			if (sKey == null || gl.mBrowserUIData.sFlag == null)
				return;

			if(mSearch == null)
			{
				mSearch = new CMSearch(this);
			}

			// mbLoading takes the handler's return value. startWait shows the wait indicator that
			// OnUpdateDataFinish cancels.
			mbLoading = mSearch.Search(gl.mBrowserUIData.sFlag, sKey);
			notifyDataSetChanged();
			startWait();
		}

		
		@Override
		public void OnUpdateDataProgress(int nPercent) {
			
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			
			// The wait indicator is cancelled even if the view is already gone. The remaining
			// handling matches the other adapters: 0 shows nothing, 4 empty, 8 offline, anything
			// else a failure.
			cancelWait();

			if (CMSearchListFragment.this.getView() == null)
			{
				return;
			}

			mbLoading = false;
			notifyDataSetChanged();

			if (getActivity() == null)
			{
				return;
			}

			if (Result == 0 || Result == 4)
			{
				if (Result == 4)
				{
					Toast.makeText(getActivity(), getString(R.string.searchempty), Toast.LENGTH_SHORT).show();
				}
			}
			else if(Result == 8)
			{
				Toast.makeText(getActivity(), 
						String.format(getString(R.string.notsupportoffline), getString(R.string.search)), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The footer row gives a null item, which is passed to NavgateItem with -1 like any
			// other.
			TBrowserItem item = (TBrowserItem) mListSearch.getAdapter().getItem(position);
			CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item,
					-1);
		}
		
		@Override
		public int getCount() {

			int n = 0;
			if (mSearch == null) {
				n = 0;
			} else {
				// Adds one row for the footer while more pages exist. Unlike the QA adapter, an
				// active load adds no row here.
				n = mSearch.size();
				if (hasMoredata()) {
					n++;
				}
			}

			return n;
		}
		
		@Override
		public Object getItem(int position) {

			TBrowserItem item = null;
			// Footer and placeholder positions give null. Otherwise the result is always
			// mSearch.get(position): each placeholder object built below is replaced straight
			// away, whatever GetItemModel returns.
			if (mSearch == null
					|| (mbLoading && getCount() == 1)
					|| (hasMoredata() && position == getCount() - 1)) {
				item = null;

			} else {

				if (mStr.equals("news")) {
					item = new TBrowserItem();
					item = mSearch.get(position);
				}else {
					if(mSearch.GetItemModel(position) == 0){
						item = new TClassItem();
						item = mSearch.get(position);
					}else {
						item = new TCoursewareItem();
						item = mSearch.get(position);
					}		
				}
			}

			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView   title;
			TextView   tag;
			ImageView    tagBg;
			TextView   newsintroduce;
			ImageView leftimage;
			LinearLayout imagelinear;
			TextView    comment;
			TextView    vc;
			TextView    pubdate;
			LinearLayout serialinear;
			TextView serial;
			View view;
			TextView newsvc;
			TextView newstitle;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			Object s = (convertView == null) ? null : convertView.getTag();

			String name = new String();
			if (s != null) {
				name = s.getClass().getSimpleName();
			}

			// The footer, or the placeholder when it is the only row, is drawn by MoreAdapter.
			if ((hasMoredata() && position == getCount() - 1) || (mbLoading && getCount() == 1)) {
				{

					v = super.getView(position, convertView, parent);
				}
			} else {
				ViewHolder holder;
				// mStr is fixed for the adapter's lifetime, so a recycled ViewHolder always comes
				// from the same layout kind.
				if (convertView != null
						&& name.equalsIgnoreCase("ViewHolder")) {
					holder = (ViewHolder) convertView.getTag();
				} else if (mStr.equals("news")) {
					convertView = mInflater.inflate(
							R.layout.listitem_browser, null);

					holder = new ViewHolder();
					holder.leftimage = (ImageView) convertView
							.findViewById(R.id.leftimage);
					holder.newsvc = (TextView) convertView.findViewById(R.id.newsvc);
					holder.newsintroduce = (TextView) convertView.findViewById(R.id.newsintroduce);
					holder.pubdate = (TextView)convertView.findViewById(R.id.pubdate);
					holder.newstitle = (TextView)convertView.findViewById(R.id.newstitle);

					convertView.setTag(holder);
				} else {
					convertView = mInflater.inflate(
							R.layout.new_listitem_browser, null);

					holder = new ViewHolder();
					holder.view = convertView.findViewById(R.id.view);
					holder.title = (TextView) convertView.findViewById(R.id.course_title);
					holder.tag = (TextView) convertView.findViewById(R.id.courese_title_tag);
					holder.tagBg = (ImageView) convertView.findViewById(R.id.courese_title_tag_bg);
					holder.newsintroduce = (TextView) convertView.findViewById(R.id.course_text_introduce);
					holder.leftimage = (ImageView) convertView.findViewById(R.id.course_imageview);
					LinearLayout.LayoutParams cuparams = 
						(LinearLayout.LayoutParams) holder.leftimage.getLayoutParams();
					// Course images are half of CMGlobal.mWidth tall. For example, 1080 gives 540.
					cuparams.height = CMGlobal.mWidth * 1 / 2;
					holder.leftimage.setLayoutParams(cuparams);
					holder.imagelinear = (LinearLayout)convertView.findViewById(R.id.imagelinear);
					holder.comment = (TextView) convertView.findViewById(R.id.course_comment);
					holder.vc = (TextView) convertView.findViewById(R.id.course_pv);
					holder.pubdate = (TextView) convertView.findViewById(R.id.course_date);
					holder.serialinear = (LinearLayout) convertView.findViewById(R.id.courese_seriels);
					holder.serial = (TextView) convertView.findViewById(R.id.course_seriel_content);

					convertView.setTag(holder);
				}
				if (mStr.equals("news")) {
					// News rows bind straight from the handler. Image visibility follows whether
					// the image string is empty.
					TBrowserItem item = mSearch.get(position);
					if (item.GetImage().equals("")) {
						holder.leftimage.setVisibility(View.GONE);
					}else {
						holder.leftimage.setVisibility(View.VISIBLE);
						WebImageCache.getInstance()
						.loadBitmap(holder.leftimage, item.GetImage(), 0);
					}
					holder.pubdate.setText(String.valueOf(item.GetCommentcount()));

					holder.newsintroduce.setText(item.GetBrief().trim());

					holder.newstitle.setText(item.GetTitle());
					holder.newsvc.setText(String.valueOf(item.GetVC()));

				}else {
					TBrowserItem item = (TBrowserItem) getItem(position);

					if (item.GetImage() == null || item.GetImage().equals("")) {
						holder.imagelinear.setVisibility(View.GONE);
						holder.leftimage.setVisibility(View.GONE);					
					}else {
						holder.imagelinear.setVisibility(View.VISIBLE);
						holder.leftimage.setVisibility(View.VISIBLE);
						WebImageCache.getInstance()
						.loadBitmap(holder.leftimage, item.GetImage(), 0);
					}

					// Only the first occurrence in the title is coloured, using indexOf. For
					// example, key "Java" in "Java and Java" colours characters 0 to 4 only.
					if (!mStrkey.equals("") && item.GetTitle().contains(mStrkey )) {
						String str = item.GetTitle();
						SpannableString mType = new SpannableString(str);
						mType.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 
								str.indexOf(mStrkey), str.indexOf(mStrkey) + mStrkey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						holder.title.setText(mType);
					}else {
						holder.title.setText(item.GetTitle());
					}

					// An item with a mark shows the mark title's first character over the mark
					// picture. Without a mark, the tag text is cleared and the picture hidden.
					if (!(item.GetMarkID() == null) && !item.GetMarkID().equals("")) {
						holder.tagBg.setVisibility(View.VISIBLE);
						holder.tag.setText(item.GetMarkTitle().substring(0, 1));

						WebImageCache.getInstance()
						.loadBitmap(holder.tagBg, item.GetMarkPicUrl(), 
								R.drawable.course_title_tag_backgrou);
					}else {
						holder.tag.setText("");
						holder.tagBg.setVisibility(View.GONE);

					}
					// Rebound on every bind, so a recycled row's tag opens the item now shown, not
					// the one it held before.
					holder.tag.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BaseFragment cdf = TagCourseFragment.newInstance(item.GetMarkTitle(),item.GetMarkID());

							((BaseActivity) mContext).PushFragmentToDetails(cdf);
						}
					});

					holder.vc.setText(String.valueOf(item.GetVC()));
					holder.comment.setText(String.valueOf(item.GetCommentcount()));

					holder.pubdate.setText(item.GetPubdate());


					// An empty or null description hides the introduction line. Otherwise every
					// occurrence of the key is coloured, matched literally through Pattern.quote.
					if (!(item.GetDescription()== null) && !item.GetDescription().equals("")) {
						holder.newsintroduce.setVisibility(View.VISIBLE);
						if (!mStrkey.equals("") && item.GetDescription().contains(mStrkey)) {

							// Highlight every occurrence of the search key
							Pattern paten = Pattern.compile(Pattern.quote(mStrkey));
							SpannableString mapnanable = new SpannableString(item.GetDescription());
							Matcher m = paten.matcher(mapnanable.toString());	
							while (m.find()) {
								mapnanable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria))
								, m.start(),m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);   												
							}
							holder.newsintroduce.setText(mapnanable);

						}else {

							holder.newsintroduce.setText(item.GetDescription());
						}
					}else {
						holder.newsintroduce.setVisibility(View.GONE);
					}
					// Model 0 hides the series section. Model 1 shows it with the courseware count
					// and opens course info by set id. Any other model leaves both views as they
					// were.
					if (item.GetModel() == 0) {
						holder.view.setVisibility(View.GONE);
						holder.serialinear.setVisibility(View.GONE);

					}else if (item.GetModel() == 1) {
						holder.view.setVisibility(View.VISIBLE);
						holder.serialinear.setVisibility(View.VISIBLE);
						holder.serialinear.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {		

								BaseFragment fragment = 
									CMCourseInfoFragment.newInstance(-1, ((TCoursewareItem)item).GetSetID(),item.GetModel());
								((BaseActivity) mContext).PushFragmentToDetails(fragment);
							}
						});
						holder.serial.setText(String.valueOf(item.GetCoursewarecount()));
					}			
				}
				v = convertView;
			}

			return v;
		}
		
		@Override
		public boolean hasMoredata() {
			// Dereferences mSearch, which is non-null once a search has run. getCount and getItem
			// check null first.
			return !mSearch.IsEnd();
		}
		
		@Override
		public void RequestMore() {

			// Loading is flagged only when the handler accepts the next page request.
			if (hasMoredata() && mSearch.RequestMore()) {
				mbLoading = true;
				notifyDataSetChanged();
			}
		}
	}
}
