/*
 * Shows the signed-in user's profile page: avatar, name, title, job, credit, a row of five level
 * images and a grid of six shortcuts to other screens. onActivityCreated binds the views,
 * registers this fragment as both listeners on the shared CMMyInfo singleton, then fills the
 * header and the grid. Tapping the avatar opens a picker dialog; the chosen file returns through
 * selectPicFinish, is uploaded, and OnRequestFinish then starts a data refresh whose result
 * arrives in OnUpdateDataFinish, which redraws the header. The right navigation button starts the
 * same refresh, hiding itself and showing a progress bar until OnUpdateDataFinish restores both.
 */
package com.soldenor.mlplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;
import com.soldenor.zydx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CMMyCenterFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,GetPictureUtils.OnSelectPicFinishListener,IMCommon.IMSimpleResultListener{
	RoundImageView headImg = null;
	TextView textName = null;
	TextView rankTitle = null;
	TextView textJob = null;
	TextView textCredit = null;
	GridView gridView = null;
	CMCategoryItem mItem = null;
	/**
	 * Process-wide profile singleton; every header value and several grid counts are read from it,
	 * and it calls back into this fragment once SetListener has run.
	 */
	CMMyInfo mInfo = CMMyInfo.GetInstance();

	ImageView levelOne = null;
	ImageView levelTwo = null;
	ImageView levelThree = null;
	ImageView levelFour = null;
	ImageView levelFive = null;

	LinearLayout mllInfo = null;
	MyCenterAdapter mAdapter = null;
	ProgressBar progressbar = null;
	LinearLayout layout;
	
	/**
	 * Kept so OnRequestFinish can delete the uploaded image file once the upload result arrives.
	 */
	private File mPhoto;//头像图片
	Dialog popUplodImageSelect = null;//对话框
	
	private GetPictureUtils mGetPic = null;
	
	/**
	 * Set when an upload succeeded but the head image address had not yet changed;
	 * OnUpdateDataFinish uses it to request one more refresh.
	 */
	private boolean isUpdataImg = false;
	/**
	 * Head image address last shown, used as the baseline to tell whether a refresh brought a new
	 * avatar.
	 */
	private String myHeadImg;
	
    /**
     * The index is stored in the arguments so it survives fragment re-creation; both onCreate and
     * onActivityCreated read it back to look up the category item.
     */
    public static CMMyCenterFragment newInstance(int index) {
    	CMMyCenterFragment f = new CMMyCenterFragment();

        // Supply index input as an argument.
        Bundle bd = new Bundle();
        bd.putInt("index", index);
        f.setArguments(bd);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMCategory pCat = CMCategory.GetInstance();
        mItem = new CMCategoryItem();
        pCat.GetItem(getArguments().getInt("index"), mItem);
	}

    /**
     * Drops the picker, calls Cancel on the profile object, and detaches the adapter from the
     * grid; clearing mllInfo makes a later OnUpdateDataFinish skip its header updates.
     */
    @Override
	public void onDestroyView() {
		super.onDestroyView();
        if (mGetPic != null) {
			mGetPic = null;
		}
        if (mInfo != null) {
			mInfo.Cancel();
		}
		if (gridView != null) {
			gridView.setAdapter(null);
			gridView = null;
		}
		mllInfo = null;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mycenter, null);
		return v;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Rebuilds the category item from the same index if onCreate did not leave one.
         if (mItem == null) {
    		mItem = new CMCategoryItem();
    		CMCategory.GetInstance().GetItem(getArguments().getInt("index"), mItem);
        }
		setTitle(getString(R.string.my));
		// Inside the main screen the left button toggles the side menu; any other host gets a back
		// button.
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
	        setLeftOnClick(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
					((CMMainUI)getActivity()).toggleLeftView();
	          }
	      });
		}else {
			setLeftBack();	
		}
        
		setRightNaviImg(R.drawable.my_push_center);
        setRightOnClick(rightTopListener);
		mllInfo = (LinearLayout) getView().findViewById(R.id.info);
		layout = (LinearLayout) mllInfo.findViewById(R.id.rank_content);
		layout.setOnClickListener(listener);
		progressbar = (ProgressBar) getView().findViewById(R.id.LoadProgress);
		headImg = (RoundImageView) getView().findViewById(R.id.headimage);
		textName = (TextView) getView().findViewById(R.id.name);
		rankTitle = (TextView) getView().findViewById(R.id.rank_title);
		textJob = (TextView) getView().findViewById(R.id.job);
		textCredit = (TextView) getView().findViewById(R.id.credit);
		gridView = (GridView) getView().findViewById(R.id.grid);
		levelOne = (ImageView)getView().findViewById(R.id.levelone);
		levelTwo = (ImageView)getView().findViewById(R.id.leveltwo);
		levelThree = (ImageView)getView().findViewById(R.id.levelthree);
		levelFour = (ImageView)getView().findViewById(R.id.levelfour);
		levelFive = (ImageView)getView().findViewById(R.id.levelfive);
		// Registered before any refresh is started so the progress and finish callbacks reach this
		// fragment.
		mInfo.SetListener(this,this);
		// The adapter must exist before loadList adds items to it and before onResume calls
		// notifyDataSetChanged on it.
		mAdapter = new MyCenterAdapter(getActivity(), 0);		
		updateView();
		setLevel();
		loadList();
		headImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageSelect();
			}
		});
	}
	
	/**
	 * Splits the level into bands of five, each with its own image pair, and fills as many images
	 * as the level's place within its band. Level 7: 7 % 10 is 7, minus 5 gives 2, so two images
	 * get the finished band-two image. Level 10: 10 % 10 is 0, so all five are filled. Level 23
	 * gives 23 % 25 - 20 = 3; any level of 25 or more fills all five band-five images.
	 */
	private void setLevel(){
		int level = mInfo.GetLevel();
		if(level <= 5){
			setImageView(level % 5 == 0? 5 : level % 5, R.drawable.levelone, R.drawable.levelone_finish);
		}else if(level <= 10){
			setImageView(level % 10 == 0? 5 : level % 10 - 5, R.drawable.leveltwo, R.drawable.leveltwo_finish);
		}else if(level <=15){
			setImageView(level % 15 == 0? 5 : level % 15 - 10, R.drawable.levelthree, R.drawable.levelthree_finish);
		}else if(level <= 20){
			setImageView(level % 20 == 0? 5 : level % 20 - 15, R.drawable.levelfour, R.drawable.levelfour_finish);
		}else {
			setImageView(level >= 25? 5 : level % 25 - 20, R.drawable.levelfive, R.drawable.levelfive_finish);
		}
	}
	
	/**
	 * Fills the first num images with the finished resource and the rest with the plain one; num
	 * must lie between 0 and 5, or list.get goes out of range.
	 */
	private void setImageView(int num, int levelone, int leveloneFinish){
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(levelOne);
		list.add(levelTwo);
		list.add(levelThree);
		list.add(levelFour);
		list.add(levelFive);
		for (int i = 0; i < num; i++) {
			list.get(i).setImageResource(leveloneFinish);
		}
		if(num < 5){
			for (int i = num; i < 5; i++) {
				list.get(i).setImageResource(levelone);
			}
		}
	}
	
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both addresses are run through FormatUrlBySID; nothing opens while the detail
			// address is empty.
			String strUrl = mInfo.GetDetailUrl();
			String strUrlp = mInfo.GetRankUrl();
			if (!strUrl.equals("")) {
				CMGeneral wml = new CMGeneral();
				strUrl = wml.FormatUrlBySID(strUrl);
				strUrlp = wml.FormatUrlBySID(strUrlp);
				CMWmlMycenterFragment lsf = CMWmlMycenterFragment.newInstance(strUrl,strUrlp);
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		}
	};

	/**
	 * Creates the picker once and reuses it; the dialog is built anew on every call, and both
	 * choice buttons close it after handing control to the picker.
	 */
	public void imageSelect()
	{
		if (mGetPic == null) {
			mGetPic = new GetPictureUtils(getActivity(), this);
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
		popUplodImageSelect  = new Dialog(getActivity(),R.style.FullHeightDialog);//对话框
		popUplodImageSelect.setCanceledOnTouchOutside(true);
		popUplodImageSelect.setContentView(view);
		
		Button button = (Button) view.findViewById(R.id.button_album);//打开相册
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGetPic.getPicWithAlbum(true);
				popUplodImageSelect.dismiss();
			}
		});
	
		Button button1 = (Button) view.findViewById(R.id.button_photograph);//拍照
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGetPic.getPicWithPhotograph(true);
				popUplodImageSelect.dismiss();
			}
		});
		
		Button button2 = (Button) view.findViewById(R.id.button_cancel);//取消
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popUplodImageSelect.isShowing())
				{
					popUplodImageSelect.dismiss();
				}
			}
		});
		popUplodImageSelect.show();
	}
	
	/**
	 * A null path, as when the picker returns no file, starts no upload; otherwise the result
	 * comes back through OnRequestFinish.
	 */
	public void imageUpload(String imgPath)//上传图片
	{
		if(imgPath != null){
			mPhoto = new File(imgPath);
			mInfo.UpheadPhoto(imgPath);//上传头像
			startWait();
		}
	}
	
	@Override
	public void onResume() {
		// Re-binding the grid picks up counts changed on other screens, because the adapter reads
		// the live counts instead of the values stored at load time.
		mAdapter.notifyDataSetChanged();
		super.onResume();
		CMGeneral cmGeneral = new CMGeneral();
		if (!cmGeneral.IsOffline()) {
			setRightButtonClick();
		}
		
	}
	
	/**
	 * Offline, only a message is shown. Online, the button is hidden and the progress bar shown so
	 * no second refresh can start until OnUpdateDataFinish puts the button back.
	 */
	private OnClickListener rightTopListener = new OnClickListener() {
					@Override
					public void onClick(View v){
						CMGeneral general = new CMGeneral();
						if (general.IsOffline()) {
							Toast.makeText(
									getActivity(),
									getString(R.string.myinfoerror),
									Toast.LENGTH_SHORT).show();
						} else {
							progressbar.setVisibility(View.VISIBLE);
							setRightNaviNone();
							mInfo.UpdateData();			
						}
					}
	};
	
	public void updateView() {
		// Records the address first shown so later refreshes can compare against it.
		myHeadImg = mInfo.GetHeadimage();
		WebImageCache.getInstance().loadBitmap(headImg, mInfo.GetHeadimage(),R.drawable.default_user_big);
		textName.setText(mInfo.GetFullName());
		rankTitle.setText(getString(R.string.mtitle)+mInfo.GetTitle());
		textJob.setText(getString(R.string.jobnum)+mInfo.GetPosition()+"("+mInfo.GetDep()+")");
		textCredit.setText(getString(R.string.credit_d)+String.valueOf(mInfo.GetCredit()));
	}
		
	/**
	 * Items are added in a fixed order; mClicklistener and the adapter's count logic both rely on
	 * positions 0 to 5 matching this order. The QA and training entries get an empty value, which
	 * keeps their count hidden.
	 */
	private void loadList() {
		CMMyCenterItem item = new CMMyCenterItem();
		item.title = getString(R.string.mywork);
		item.icon = R.drawable.center_course;
		item.value = String.valueOf(mInfo.GetPositionCourseCount());
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMBrowserNewFragment.newInstance(-2, getString(R.string.mywork));
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.mylearnfile);
		item.icon = R.drawable.center_studyrecord;
		item.value = String.valueOf(mInfo.GetStudyrecord());
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMRecentContentFragment.newInstance(getString(R.string.mylearnfile));
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.mydownload);
		item.icon = R.drawable.center_download;
		item.value = String.valueOf(CMCourseDownload.GetInstance().GetItemCount());
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMCourseDownloadFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);
		
		item = new CMMyCenterItem();
		item.title = getString(R.string.myfavorite);
		item.icon = R.drawable.center_myfavorites;
		item.value = String.valueOf(CMFavorites.GetInstance().size());
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMFavoriteFragment.newInstance(getString(R.string.myfavorite));
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);
				
		item = new CMMyCenterItem();
		item.title = getString(R.string.myqa);
		item.icon = R.drawable.center_myqa;
		item.value = "";
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMQAListFragment.newInstance(1,null);
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);
		
		item = new CMMyCenterItem();
		item.title = getString(R.string.my_train2);
		item.icon = R.drawable.mytrain;
		item.value = "";
		item.listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment lsf = CMMyTrainListFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		};
		mAdapter.add(item);
		
		// Binding the grid only after all six items are added shows the complete list at once.
		if (gridView != null) {
			if( mAdapter != null){
				gridView.setAdapter(mAdapter);
			}
		}
		gridView.setOnItemClickListener(mClicklistener);
	}

	/**
	 * Chooses the target screen by grid position alone, so reordering the items in loadList would
	 * send taps to the wrong screen.
	 */
	private OnItemClickListener mClicklistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			if (position == 0) {
				BaseFragment lsf = CMBrowserNewFragment.newInstance(-2, getString(R.string.mywork));
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}else if (position == 1) {
				BaseFragment lsf = CMRecentContentNewFragment.newInstance(getString(R.string.mylearnfile));//学习记录
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}else if (position == 2) {
				BaseFragment lsf = CMCourseDownloadFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}else if (position == 3) {
				BaseFragment lsf = CMFavoriteFragment.newInstance(getString(R.string.myfavorite));
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}else if (position == 4) {
				BaseFragment lsf = CMQANewFragment.newInstance("myqa");
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}else if (position == 5) {
				BaseFragment lsf = CMMyTrainListFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(lsf);
			}
		}
	};
	
	/**
	 * One grid cell: label, icon resource, count text, and a click handler.
	 */
	public static class CMMyCenterItem {
		public String title;
		public int icon;
		public String value;
		OnClickListener listener;
	}


	public class MyCenterAdapter extends ArrayAdapter<CMMyCenterItem> {
		private LayoutInflater mInflater = null;

		class ViewApp {
			TextView txt;
			TextView value;
			ImageView icon;
			ImageView right;
		}
		

		/**
		 * The resource id passed through is 0 here because getView inflates its own cell layout.
		 */
		public MyCenterAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
		}


 		/**
 		 * Reuses recycled cells through the holder stored as the view tag, so the four child
 		 * lookups run only when a cell is first inflated.
 		 */
 		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewApp app = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_center, null);
				app = new ViewApp();
				app.txt = (TextView) convertView.findViewById(R.id.text);
				app.icon = (ImageView) convertView.findViewById(R.id.leftimage);
				app.value = (TextView) convertView.findViewById(R.id.value);
				app.right = (ImageView) convertView.findViewById(R.id.rightimage);
				convertView.setTag(app);
			} else {
				app = (ViewApp) convertView.getTag();
			}
			CMMyCenterItem pItem = getItem(position);
			if (pItem == null) {
				convertView = null;
			} else {
				app.right.setVisibility(View.GONE);
				WebImageCache.getInstance().loadBitmap(app.icon, null,pItem.icon);
				app.txt.setText(pItem.title);
				// An empty value keeps the count hidden. For positions 0 to 3 the count is read
				// again from its live source, and a zero count is hidden with INVISIBLE so the
				// cell keeps its layout.
				if (pItem.value.length() > 0) {
					app.value.setVisibility(View.VISIBLE);
					if(position == 0){//课程
						if(mInfo.GetPositionCourseCount() == 0){
							app.value.setVisibility(View.INVISIBLE);
						}else {
							app.value.setText(String.valueOf(mInfo.GetPositionCourseCount()));
						}
					}else if (position == 1) {//学习记录
						if(mInfo.GetStudyrecord() == 0){
							app.value.setVisibility(View.INVISIBLE);
						}else {
							app.value.setText(String.valueOf(mInfo.GetStudyrecord()));
						}
					}else if (position == 2) {//下载
						if(CMCourseDownload.GetInstance().GetItemCount() == 0){
							app.value.setVisibility(View.INVISIBLE);
						}else {
							app.value.setText(String.valueOf(CMCourseDownload.GetInstance().GetItemCount()));
						}
					}else if (position == 3) {//收藏
						if(CMFavorites.GetInstance().size() == 0){
							app.value.setVisibility(View.INVISIBLE);
						}else {
							app.value.setText(String.valueOf(CMFavorites.GetInstance().size()));
						}
					}
				}else{
					app.value.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	} 
	
	
	/**
	 * Runs after the avatar upload. The view check skips all work once the fragment's view is
	 * gone. The local image file is deleted whatever the result. On success a refresh is started;
	 * if the current head image address still matches the one last shown, a further refresh is
	 * requested and isUpdataImg is set so the finish handler can retry once more.
	 */
	public void OnRequestFinish(int Result) {// 上传头像
		if (getView() != null) {
			if (mPhoto != null && mPhoto.exists()) {
				mPhoto.delete();
			}
			if (Result == 0) {
				Toast.makeText(getActivity(), getString(R.string.uploadheadsuccess), Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.VISIBLE);
				setRightNaviNone();
				mInfo.UpdateData();
				if(myHeadImg.equals(mInfo.GetHeadimage())){
					mInfo.UpdateData();
					isUpdataImg = true;
					myHeadImg = mInfo.GetHeadimage();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.myinfoerror), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void OnUpdateDataProgress(int nPercent) {

	}

	/**
	 * Sends a broadcast with the info action after every refresh, re-binds the grid counts, hides
	 * the progress bar and restores the right button. Result 0 redraws the header from the fetched
	 * profile, 4 shows the info error, and any other value shows the network error.
	 */
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			Intent intent = new Intent();
			intent.setAction(getString(R.string.info_broad_action));
			getActivity().sendBroadcast(intent);
			mAdapter.notifyDataSetChanged();
			ProgressBar f = (ProgressBar) getView().findViewById(R.id.LoadProgress);
			f.setVisibility(View.GONE);
			setRightNaviImg(R.drawable.my_push_center);
			if (Result == 0) {
				if (mInfo.isFetched() ) {
					if (mllInfo != null) {
						// If the avatar address is still unchanged after an upload, one more
						// refresh is requested and the flag cleared, so the retry happens at most
						// once per flagged upload.
						if(myHeadImg.equals(mInfo.GetHeadimage()) && isUpdataImg){
							mInfo.UpdateData();
							isUpdataImg = false;
						}else {
							// The new avatar address becomes the baseline and is also passed to
							// the chat list so its own icon matches.
							myHeadImg = mInfo.GetHeadimage();
							CMChatList.getInstance().updateMeIcon(mInfo.GetHeadimage());
							setLevel();
							WebImageCache.getInstance().loadBitmap(headImg, mInfo.GetHeadimage(),R.drawable.default_user_big);
							// An empty position falls back to the default work-name string in the
							// job line.
							if(mInfo.GetPosition().equals("")){
								((TextView)mllInfo.findViewById(R.id.job)).setText(getString(R.string.jobnum)+getString(R.string.workname)
										+"("+mInfo.GetDep()+")");
							}else {
								((TextView)mllInfo.findViewById(R.id.job)).setText(getString(R.string.jobnum)+mInfo.GetPosition()
										+"("+mInfo.GetDep()+")");
							}
							((TextView)mllInfo.findViewById(R.id.name)).setText(mInfo.GetFullName());
							((TextView)mllInfo.findViewById(R.id.credit)).setText(getString(R.string.credit_d)+String.valueOf(mInfo.GetCredit()));
						}
					}
				}				
			} else if (Result == 4) {
				Toast.makeText(getActivity(), getString(R.string.myinfoerror),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.networkerr),Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void selectPicFinish(int code, String file) {
		imageUpload(file);
	}
}
