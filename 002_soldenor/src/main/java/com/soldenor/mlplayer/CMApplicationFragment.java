/*
 * Shows a menu of application entries, taken from the category item chosen by the "index"
 * argument, with a logout row added at the end, and opens the matching screen when a row is
 * tapped. onCreate fetches the category item. onActivityCreated then sets up the title-bar
 * buttons, starts the survey list, registers a chat-list watcher, reads the tool-hint flag from
 * preferences and binds the adapter. The adapter picks each row's icon and badge by substring
 * tests on the child's type string. It reads the survey count, the unread chat count and the hint
 * flag kept on the fragment. Chat callbacks and survey-update results refresh those counts and
 * redraw; onDestroy removes the watcher.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.train.CMTrainApplyListFragment;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMApplicationFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
    private ListView			mlistView = null;
    private CMCategoryItem      mItem = null;
    private ApplicationAdapter 	mAdapter = null;
    public static CMApplicationFragment instance = null;
    private boolean mfirst = true;//控制微工具特殊提示
    private SharedPreferences preference = null;//记录微工具提示状态
    /**
     * Set when the survey screen is opened from this menu; onResume then reloads the survey list
     * once and clears it, so the badge is current after returning.
     */
    private boolean mSurvy = false;
    private CMSurveyList mSurveyList = null;
    
    /**
     * Unread chat count copied from CMChatList in updateInfoCount; drawn as the badge on the
     * Interaction row.
     */
    private int interactCount = 0;
    /**
     * "cmmainui" gives the titled layout with full rows; any other value hides the title bar and
     * uses the left-menu row layout. It is compared with equals, so it must not be null.
     */
    private String flag =null;
    
    
    /**
     * The static instance always points at the most recently created fragment; onDestroy clears
     * it only while it still points at the fragment being destroyed.
     */
    public static CMApplicationFragment newInstance( int index,String flag ) {
    	CMApplicationFragment f = new CMApplicationFragment();

        // Supply index and flag as arguments.
        Bundle bd = new Bundle();
        // The index selects which category item onCreate loads through CMCategory.GetItem.
        bd.putInt("index", index);
        bd.putString("flag", flag);
        f.setArguments(bd);
        instance = f;
        return f;
    }       

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CMCategory pCat = CMCategory.GetInstance();
        mItem = new CMCategoryItem();
        // GetItem is handed an empty item to fill in, keyed by the index argument saved in
        // newInstance.
        pCat.GetItem(getArguments().getInt("index"), mItem);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate( R.layout.application, container, false );
        return v;
    }
    
    @Override
    public void onDestroyView() {
		super.onDestroyView();
        if (mlistView != null) {
        	// Detaching the adapter and dropping the view reference releases the old view tree
        	// while the fragment instance may be kept; onActivityCreated builds a fresh adapter
        	// for the next view.
        	mlistView.setAdapter(null);
        	mlistView = null;
    	} 
		
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		
		// Undoes the setInfoListener(true) from onActivityCreated, so the chat list stops calling
		// updateInfoCount on this fragment after it is destroyed.
		setInfoListener(false);
	}
    
    @SuppressLint("ResourceAsColor")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mItem != null) {
        	
        	flag = getArguments().getString("flag");
        	
        	// Created once per fragment instance; its size feeds the survey row's badge in
        	// getView.
        	if(mSurveyList == null){
        		mSurveyList = new CMSurveyList(this);            
            	mSurveyList.GetList();
        	}
        	
            // On pads and platform builds the right button is hidden. Otherwise it opens settings,
            // clearing the detail stack first.
            if(CMGlobal.getInstance().IsPad()){    	   
            	setRightNaviNone();
            }else{
            	if(CMGlobal.IsPlat()){
            		setRightNaviNone();
            	}else{
            		setRightNaviImg(R.drawable.top_button_info);
            		setRightOnClick(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				CMSettingFragment fragment = CMSettingFragment.newInstance();
            				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
            			}
            		});
            	}
            }
            
            // Inside CMMainUI the left button toggles the side menu; in any other host it acts as
            // a back button.
            if (getActivity() instanceof CMMainUI) {
            	setLeftNaviImg(R.drawable.top_button_menu);
            	setLeftOnClick(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			((CMMainUI)getActivity()).toggleLeftView();
            		}
            	});
            } else {
            	setLeftBack();
            }
            
            // The watcher is added before Load so that the onLoaded result of this load can reach
            // infoListener.
            setInfoListener(true);
            CMChatList.getInstance().Load();
            
            
            preference = getActivity().getSharedPreferences("wenew", Context.MODE_PRIVATE);//获取配置文件
            // Defaults to true, so the tool row shows its new icon until the tool is first tapped.
            mfirst = preference.getBoolean("app_wt", true);
            
            
            mlistView = (ListView)getView().findViewById(R.id.list);
                            
            // Only the main-screen variant shows a title. The left-menu variant drops the title
            // bar and list styling to blend into the side menu.
            if(flag.equals("cmmainui")){
            	String sTitle = mItem.GetTitle();
            	setTitle(sTitle);
            }else{
            	getView().findViewById(R.id.titlebar).setVisibility(View.GONE);
            	mlistView.setBackgroundColor(Color.TRANSPARENT);
            	mlistView.setDivider(null);
            }
            
            
            
            mlistView.setVisibility(View.VISIBLE);
            mlistView.setOnItemClickListener(mClicklistener);
            mAdapter = new ApplicationAdapter(getActivity());
            mlistView.setAdapter(mAdapter);
            mAdapter.LoadData(mItem);
            mAdapter.notifyDataSetChanged();
        }
    }    
    
    @Override
    public void onResume() {
        super.onResume(); 
        
        // Reloads surveys only after returning from the survey screen opened by this menu.
        if(mSurvy){
        	mSurvy = false;
        	if(mSurveyList != null)
        		mSurveyList.GetList();
        }
        
        // Once the hint has been cleared by a tap, the rows are redrawn so the tool row loses its
        // new icon.
        if(!mfirst){
        	mAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Rows are the category item's children in order, followed by one logout row; badge values
     * come from the enclosing fragment's fields.
     */
    public class ApplicationAdapter extends BaseAdapter {
        
        private LayoutInflater 	mInflater = null;
        private CMCategoryItem mAppItem = null;
      
        public ApplicationAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }
        
        public void LoadData( CMCategoryItem item ) {
        	mAppItem = item;
        	notifyDataSetChanged();
        }
           
        // The extra last row is the logout entry.
        @Override
        public int getCount() {
        	// A null item gives no rows. An item with 5 children gives 6 rows: positions 0 to 4
        	// are children and position 5 is logout.
        	return mAppItem == null ? 0 : mAppItem.ChildItemCount() + 1;
        }
    
        @Override
        public Object getItem(int position) {
        	// The logout row has no item and returns null; the click handler checks for that
        	// position before calling getItem.
        	return mAppItem == null || position == getCount() - 1 ? null : mAppItem.GetChildItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  
        	// Recycled rows keep their ViewApp holder in the view tag, so the findViewById lookups
        	// run only when a row is first inflated.
        	ViewApp app = null; 
        	if (convertView == null) { 
        		// Both row layouts must provide the text, leftimage, wenew and value views that
        		// the holder looks up.
        		if(flag.equals("cmmainui")){
        			convertView = mInflater.inflate(R.layout.listitem_application, null); 
        		}else{
        			convertView = mInflater.inflate(R.layout.listitem_application_leftmenu, null); 
        		}
        		
        		app = new ViewApp();
        		app.txt = (TextView)convertView.findViewById(R.id.text);
        		app.icon = (ImageView)convertView.findViewById(R.id.leftimage);
        		app.weicon = (ImageView)convertView.findViewById(R.id.wenew);
        		app.value = (TextView)convertView.findViewById(R.id.value);
        		convertView.setTag(app); 
        	} else {
        		app = (ViewApp)convertView.getTag();
        	}
 
            String sImgUrl = null;
            int id = R.drawable.menu_exam;
        	// The last position is always the logout row, whatever the children are.
        	int logou = getCount() - 1;//判断是否是退出登录选项
        	if (position == logou) {
        		app.txt.setText(R.string.logout);
        		id = R.drawable.logout;
        		WebImageCache.getInstance().loadBitmap(app.icon, sImgUrl, id); 
        	} else {
        		CMCategoryItem pItem = mAppItem.GetChildItem(position);
        		if (pItem == null) {
        			convertView = null;
        		} else {
        			String txt = pItem.GetTitle();
        			String sType = pItem.GetType();
        			
        			// Recycled rows may still show an earlier badge, so it is hidden first and
        			// only the survey and Interaction branches show it again.
        			app.value.setVisibility(View.GONE);
        			
        			// The new icon appears only on tool rows, and only while the hint flag is
        			// still set.
        			if(sType != null && sType.contains("coursewetools") && mfirst){
        				app.weicon.setVisibility(View.VISIBLE);
        			}else{
        				app.weicon.setVisibility(View.GONE);
        			}
        			
        			if(sType != null && sType.contains("survey")){
        				if(mSurveyList.size() != 0){
        					app.value.setVisibility(View.VISIBLE);
        					app.value.setText(String.valueOf(mSurveyList.size()));
        				}else{
        					app.value.setVisibility(View.GONE);
        				}
        			}
        			
        			if(sType != null && sType.contains("Interaction")){
        				if(interactCount != 0){
        					app.value.setVisibility(View.VISIBLE);
        					// A count of 42 shows "42"; because the test is strictly below 99, a
        					// count of 99 or more shows "99+".
        					if(interactCount < 99){
        						app.value.setText(String.valueOf(interactCount));
        					}else{
        						app.value.setText("99+");
        					}
        					
        				}else{
        					app.value.setVisibility(View.GONE);
        				}
        			}
        				
        			// The first matching test wins, so order matters: a type containing both
        			// "exam" and "down" gets the exam icon. The train types must match exactly,
        			// ignoring case. A type that matches nothing keeps the default menu_exam icon.
        			if (sType != null) {
            			if (sType.contains("survey")) {
            				id = R.drawable.app_survey;
            			}else if (sType.contains("exam")) {
            				if (pItem.GetItemcount() > 0) {
            					// Only exam rows carry a count in the title; for example, "Exams"
            					// with 3 becomes "Exams(3)".
            					txt = String.format("%s(%d)", txt, pItem.GetItemcount());
            				}
            				id = R.drawable.app_exam;
            			} else if (sType.contains("contacts")) {
            				id = R.drawable.app_contacts;
            			} else if (sType.contains("down")) {
            				id = R.drawable.app_down;
    					} else if (sType.contains("favorites")) {
    						id = R.drawable.app_favorites;
        				} else if (sType.contains("recent") || sType.contains("learnfile")) {
        					id = R.drawable.app_recent;
    					} else if (sType.contains("qa")) {
    						id = R.drawable.app_qa;
        				} else if (sType.contains("setting")) {
        					id = R.drawable.app_setting;
    					} else if (sType.contains("feedback")) {
    						id = R.drawable.app_feedback;
        				} else if (sType.contains("courseshake")) {
        					id = R.drawable.yaoyiyao;	
        				} else if (sType.contains("coursewetools")) {
        					id = R.drawable.we_back;	
    					} else if (sType.contains("Interaction")) {
        					id = R.drawable.app_menu_interaction;
    					} else if (sType.equalsIgnoreCase("train")) {
        					id = R.drawable.app_my_train;
    					} else if (sType.equalsIgnoreCase("train_apply")) {
        					id = R.drawable.app_my_apply;
    					} else if (sType.equalsIgnoreCase("train_signin")) {
        					id = R.drawable.app_my_signin;
    					}
        				WebImageCache.getInstance().loadBitmap(app.icon, sImgUrl, id); 
        			}
        			app.txt.setText(txt);
        		}	
        	}

            return convertView;
        }
        
        /**
         * Holds one row's views so recycled rows skip the lookups.
         */
        class ViewApp {
        	TextView txt;
        	ImageView icon;
        	//微工具新icon
        	ImageView weicon;
        	TextView value;
        }
    }
    
    
    //列表点击
    private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
    	
        @Override
		public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
        	// The last row logs out through CMGlobal instead of opening a screen.
        	if(position == mlistView.getAdapter().getCount() - 1){
        		CMGlobal.getInstance().LogOut(getActivity());
        	}else{
        		CMCategoryItem pItem = (CMCategoryItem) mlistView.getAdapter().getItem(position);
        		if (pItem != null) {
        			String str = pItem.GetType();
        			if (str != null) {
        				BaseFragment fragment = null;
        				// As in getView, the first matching test wins, but the order here is
        				// different from the icon order. Types that match no branch return without
        				// navigating.
        				if (str.contains("survey")) {
        					Bundle bundle = new Bundle();  
        		            bundle.putString("title",  pItem.GetTitle());  
        		            fragment = CMSurveyListFragment.newInstance(bundle);
        		            // Marks the return path so that onResume refreshes the survey badge.
        		            mSurvy = true;
        				} else if (str.contains("courseshake")) {
        					fragment =  CMShakeFragment.newInstance();
        				} else if (str.contains("Interaction")) {
        					fragment = CMInteractiveFragment.newInstance(0,null);
        				}
        				else if (str.contains("exam")) {
        					fragment = CMExamCenterFragment.newInstance(-10,new Bundle());
        				} else if (str.contains("contacts")) {
        					fragment = CMContactsFragment.newInstance();
        				} else if (str.contains("qa")) {
        					fragment = CMQANewFragment.newInstance("qa");
        				} else if (str.equalsIgnoreCase("app_recent") || str.contains("learnfile")) {
        					fragment = CMRecentContentFragment.newInstance(pItem.GetTitle());
        				} else if (str.contains("down")) {
        					fragment = CMCourseDownloadFragment.newInstance();
                        } else if (str.contains("favorites")) {
        					fragment = CMFavoriteFragment.newInstance(pItem.GetTitle());
        				} else if (str.contains("qa")) {
        					fragment = CMQAListFragment.newInstance(0, null);
        				} else if (str.contains("setting")) {
        					fragment = CMSettingFragment.newInstance();
        				} else if (str.equalsIgnoreCase("train")) {//自己的培训列表，不是 推荐的培训列表   
        					fragment = CMMyTrainListFragment.newInstance();
        					
        				} else if (str.equalsIgnoreCase("train_apply")) {//课程申请
        					fragment = CMTrainApplyListFragment.newInstance();
        					
        				} else if (str.equalsIgnoreCase("train_signin")) {//培训签到
        					fragment = CMSignListFragment.newInstance(new Bundle());
        					
        				} else if (str.contains("feedback")) {
           					fragment = CMFeedbackFragment.newInstance();
    					}else if (str.contains("coursewetools")) {
    						String strpackgagename = "we.courseware.zydx";
    						String strclassname = strpackgagename + ".login.LoginMainActivity";
    						
    						// The hint is cleared for good on the first tap, both in preferences
    						// and in memory, so later redraws hide the new icon.
    						if(mfirst)
    							preference.edit().putBoolean("app_wt", false).commit();
    						mfirst = false;
    						
    						//判断是否存在此微工具
    						boolean blIsExsit = checkApkExist(strpackgagename);
    						
    						// An installed tool app is started by its explicit launcher component
    						// and nothing is pushed. Without it, the in-app CMWeToolsFragment is
    						// shown instead.
    						if(blIsExsit){
    							Intent intent = new Intent(Intent.ACTION_MAIN);     
    							intent.addCategory(Intent.CATEGORY_LAUNCHER);      
    							ComponentName cn = new ComponentName(strpackgagename, strclassname);     
    							intent.setComponent(cn);     
    							startActivity(intent);   
    							return;
    						}else{
    							fragment = CMWeToolsFragment.newInstance();	
    						}

    					} else {
        					return;
        				}
        				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
        			}
        		}
        	}
        }
    };
    
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// Only a zero result redraws, so the rows read the current survey list size for the badge.
		if (Result == 0) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//判断某个程序是否安装  true 存在   false 不存在
	public boolean checkApkExist(String packageName) {        
		// Null or empty names return false without asking the package manager.
		if (packageName == null || "".equals(packageName))            
			return false;        
		try {            
			// Throws NameNotFoundException when the package is unknown; packages removed with
			// their data kept are not matched.
			getActivity().getPackageManager().getApplicationInfo(packageName, 0);            
			return true;        
		} catch (PackageManager.NameNotFoundException e) {            
			return false;        
		}    
	} 
	
	public void updateInfoCount(){
		// Called from both chat-list callbacks; the redraw updates the Interaction badge.
		interactCount = CMChatList.getInstance().getUnreadCount();
		mAdapter.notifyDataSetChanged();
		// The main screen's badge follows the chat list from here too.
		if (getActivity() instanceof CMMainUI) {
			((CMMainUI) getActivity()).updateInfoCount();
		}
	}
	
	/**
	 * true adds infoListener to the chat list and false removes it; the calls are made in pairs
	 * from onActivityCreated and onDestroy.
	 */
	public void setInfoListener(boolean infoFlag) {
		if (infoFlag == true) {
			CMChatList.getInstance().AddWatcher(infoListener);
		} else {
			CMChatList.getInstance().RemoveWatcher(infoListener);
		}
	}
	
	private CMChatList.IMChatListListener infoListener = new CMChatList.IMChatListListener() {
		@Override
		public void onLoaded(int Result) {
			// After a successful load, the group list is requested only if it is still empty. The
			// counts are refreshed whatever the result.
			if (Result == 0 && CMMyGroup.getInstance().size() == 0) {
				CMMyGroup.getInstance().requestGroupList();
			}
			
			updateInfoCount();
		}
		
		@Override
		public void onMessageChanged(int Result) {
			updateInfoCount();
		}
	};
}
