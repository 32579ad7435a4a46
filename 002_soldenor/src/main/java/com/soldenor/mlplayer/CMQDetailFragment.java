/*
 * Shows one question's detail screen: a header filled from the fragment arguments, a list of
 * answers, a highlighted best answer, and a composer for posting an answer with an optional
 * picture. onActivityCreated wires the views, reads the arguments and posts
 * QADetailAdapter.LoadData. LoadData creates the CMQuestionDetail handler and requests the detail;
 * its OnUpdateDataFinish calls UpdateAll, which redraws the best-answer block, the counts and the
 * list. Picture choice goes through a bottom dialog to external activities with request codes 2
 * (album) and 3 (camera), and through a delete dialog with code 5; onFragmentResult handles all of
 * them and sets or clears imgPath. Answers are sent through CMQuestionUpload, whose result comes
 * back to this fragment's OnRequestFinish, which fetches the detail again.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity.OnFragmentResultListener;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.CMQuestionUpload;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAnswerItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the callback for several sources: OnRequestFinish takes the answer-upload result,
 * onFragmentResult takes results of started activities and dialogs, onClick handles the attention
 * checkbox, and OnRating takes the attention request result.
 */
public class CMQDetailFragment extends BaseFragment 
						implements IMCommon.IMSimpleResultListener,OnFragmentResultListener,OnClickListener,IMCommon.IMRatingListener{

	private QADetailAdapter mAdapter=null;
	private ListView mlistView=null;
	private LinearLayout mRight_answer=null;
	private LinearLayout mAnswerlinear=null;
	
	private LinearLayout mAnswerLL=null;
	private CMQAList mQAList=null;
	private CheckBox mAttention=null;
	private LinearLayout mQuestion=null;
	/**
	 * Like count of the best answer, saved by UpdateAll so its like click can show count + 1 and a
	 * failed like can restore the old number.
	 */
	private int count=0;
	
	/**
	 * Stays null until the adapter's LoadData runs; getCount reports 0 rows while it is null.
	 */
	private CMQuestionDetail mContenthandler=null;
	private String mQuestionID=null;
	
	/**
	 * Compared, trimmed, with the signed-in user name to pick the title and to decide whether
	 * answer rows show the set-best button.
	 */
	String mQuestionerUserName=null;
	/**
	 * Flips on each successful attention click, so the shown count alternates between the adjusted
	 * value and the original argument value.
	 */
	private boolean bull=false;
	
	private TextView pvtext;
	private TextView answerText;
	
	/**
	 * Path of the compressed picture to send with the answer; empty means the answer goes without
	 * a picture. It is cleared when the delete dialog confirms and after every detail load.
	 */
	private String imgPath="";
	/**
	 * Latest text seen by onTextChanged; afterTextChanged reads it for the length warning.
	 */
	private CharSequence temp;
	private TextView edittext=null;
	private String attentionChecked="";
	private String attentionUnChecked="";

	
	private Dialog popUplodImageSelect=null;		//对话框
	private Bitmap bitmap;
	private ImageView pictureimg;
	private CheckBox mChkniming = null;
	/**
	 * Camera output file, set just before the camera starts and read back when request code 3
	 * returns.
	 */
	String skimPath;
	
	/**
	 * The bundle carries the keys read in onActivityCreated: questionid, questioner, qaimage,
	 * qaimagetwo, question, name, pv, count, value, attention and pubdate.
	 */
	public static CMQDetailFragment newInstance(Bundle bd) 
	{
	    CMQDetailFragment f = new CMQDetailFragment();
	    f.setArguments(bd);
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.questiondetail, container, false);
		
		return v;
	}
	
	/**
	 * Views and listeners are wired before the arguments are read. The first data load is posted
	 * to the list view so it runs after this method returns, on the UI thread.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		setLeftBack();
		setRightNaviNone();
		mQAList=new CMQAList();
		// Passes this fragment as two of the three listeners, so results of attention requests
		// made through mQAList come back to this fragment's callbacks.
		mQAList.SetListener(null, this, this);
		
		mAnswerlinear=(LinearLayout)getView().findViewById(R.id.myanswer_linear);
		mlistView=(ListView)getView().findViewById(R.id.list);
		
		mAdapter=new QADetailAdapter(getActivity());
		mlistView.setAdapter(mAdapter);

		
		mAnswerLL=(LinearLayout)getView().findViewById(R.id.answerll);
		mRight_answer=(LinearLayout)getView().findViewById(R.id.rightanswer);
		mQuestion=(LinearLayout)getView()
				 .findViewById(R.id.questionitem);

		((Button)mQuestion.findViewById(R.id.qadeanswern)).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((Button)mQuestion.findViewById(R.id.qadeanswern)).setVisibility(View.GONE);
						((Button)mQuestion.findViewById(R.id.qadeanswerp)).setVisibility(View.VISIBLE);
						mAnswerlinear.setVisibility(View.VISIBLE);
						
					}
				}
		);

		((Button)mQuestion.findViewById(R.id.qadeanswerp)).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((Button)mQuestion.findViewById(R.id.qadeanswerp)).setVisibility(View.GONE);
						((Button)mQuestion.findViewById(R.id.qadeanswern)).setVisibility(View.VISIBLE);
						mAnswerlinear.setVisibility(View.GONE);
						// Hides the soft keyboard along with the collapsed composer so it does not
						// stay over the screen.
						CMGlobal.HideIME(getActivity(),(EditText)mAnswerlinear.findViewById(R.id.edit));
						
					}
				}
		);
		((EditText)mAnswerlinear.findViewById(R.id.edit)).setHint(getString(R.string.edithint));
		
		edittext=(TextView)mAnswerlinear.findViewById(R.id.edittext);
		((EditText)mAnswerlinear.findViewById(R.id.edit)).addTextChangedListener(
				new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{
						temp=s;
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) 
					{
						
					}
					
					@Override
					public void afterTextChanged(Editable s) 
					{
						// The limit is 200 characters. The counter shows what is left: 180 typed
						// gives 20, and 210 typed gives -10 together with the warning toast.
						// Typing is not blocked; the send handler checks the length again.
						int mAskmax=200;
						int number=mAskmax - s.length();
						edittext.setText( String.format(getString(R.string.content_continue), number) );
						
						if(temp.length() > mAskmax)
						{	
							Toast.makeText(getActivity(), String.format(getString(R.string.content_over),mAskmax), Toast.LENGTH_SHORT).show();
						}	
					}
				}	

				);
		
		((Button)mAnswerlinear.findViewById(R.id.commit)).setOnClickListener(mAnswerListener);
		
		// Tapping the thumbnail opens the delete dialog with request code 5; a confirmed result
		// hides the thumbnail and empties imgPath in onFragmentResult.
		pictureimg=(ImageView)mAnswerlinear.findViewById(R.id.picture_image);
		pictureimg.setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						pictureimg.destroyDrawingCache();
						BaseFragment f=CMQdeletImageFragement.newInstance(null, imgPath);
						((BaseActivity)getActivity()).startDialogFragmentForResult(f, 5, CMQDetailFragment.this);
					}
				}
		);
		
		((Button)mAnswerlinear.findViewById(R.id.takepicture)).setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						// The dialog was built by initPopImgSelect, which runs later in this same
						// method, before the user can tap.
						popUplodImageSelect.show();
					}
				}
		);
		mChkniming = (CheckBox)getView().findViewById(R.id.niming);

		initPopImgSelect();
		
		
		Bundle arg=getArguments();
		if(arg != null)
		{
			mQuestionID=arg.getString("questionid");
			mQuestionerUserName=arg.getString("questioner");
			
			String e=null;
			// The thumbnail shows only for a non-empty URL; tapping it opens the image given under
			// qaimagetwo.
			if(arg.getString("qaimage") != null && !arg.getString("qaimage").equals("") )
			{
				((ImageView)mQuestion.findViewById(R.id.qaimage)).setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap((ImageView)mQuestion.findViewById(R.id.qaimage),
														arg.getString("qaimage"), R.drawable.qa_default);
			}
			else
			{
				((ImageView)mQuestion.findViewById(R.id.qaimage)).setVisibility(View.GONE);
			}
			
			final String strimage=arg.getString("qaimagetwo");
			((ImageView)mQuestion.findViewById(R.id.qaimage)).setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
					
							BaseFragment f=CMQdeletImageFragement.newInstance(strimage, null);
							((BaseActivity)getActivity()).PushFragmentToDetails(f);		
						}
					}
					);
			
			// Loads the default question marker with no URL and then hides that view.
			WebImageCache.getInstance().loadBitmap((ImageView)mQuestion.findViewById(R.id.leftimage),null,
													R.drawable.left_qa_question);
			
			((ImageView)mQuestion.findViewById(R.id.leftimage)).setVisibility(View.GONE);
			
			((TextView)mQuestion.findViewById(R.id.question)).setText(arg.getString("question"));
			
			// Shows the "my question" title when the asker is the signed-in user, otherwise the
			// asker's name followed by the detail suffix.
			if(mQuestionerUserName.trim().equals(CMSettings.GetInstance().GetUserName().trim()))
			{	
				setTitle(getString(R.string.myqadetail));
			}
			else
			{	
				setTitle(arg.getString("name") + getString(R.string.qadetail));
			}
			
			//浏览数量
			pvtext=(TextView)mQuestion.findViewById(R.id.pv);
			
			//答案数
			answerText=(TextView)mQuestion.findViewById(R.id.answer);

			// Label and number are joined by a space; for example pv 12 gives the label followed
			// by " 12".
			e=getString(R.string.qapv);
			e+=" " + arg.getInt("pv") ;
			pvtext.setText(e);
				
			e=getString(R.string.answerda);
			e+=" " + arg.getInt("count");
			answerText.setText(e);
			
			// Bundle.getInt returns 0 for a missing key, so the value badge appears only for a
			// positive value.
			if(arg.getInt("value") > 0)
			{
				((TextView)mQuestion.findViewById(R.id.value)).setVisibility(View.VISIBLE);
				((TextView)mQuestion.findViewById(R.id.value)).setText(String.valueOf(arg.getInt("value")));
			}
			else
			{
				((TextView)mQuestion.findViewById(R.id.value)).setVisibility(View.GONE);
			}
			
			mAttention=(CheckBox)mQuestion.findViewById(R.id.but);
			mAttention.setVisibility(View.VISIBLE);
			// An attention value of 1 means the user already follows the question; label and
			// colour follow the checked state.
			mAttention.setChecked(arg.getInt("attention") == 1 ? true :false);
			
			attentionChecked=this.getActivity().getResources().getString(R.string.qa_attention_checked);
			attentionUnChecked=this.getActivity().getResources().getString(R.string.qa_attention_unchecked);
			mAttention.setText(mAttention.isChecked()?attentionChecked:attentionUnChecked);
			mAttention.setTextColor(mAttention.isChecked()?this.getActivity().getResources()
					.getColor(R.color.color_text_light):this.getActivity().getResources()
					.getColor(R.color.qa_attention_unchecked));
			mAttention.setOnClickListener(this);
			
			((TextView)mQuestion.findViewById(R.id.pubdate)).setText(arg.getString("pubdate"));
			
			// LoadData creates mContenthandler, so anything that reads the handler works only
			// after this runnable has run.
			mlistView.post(
					new Runnable(){
	
						@Override
						public void run() 
						{
							mAdapter.LoadData();
						}});
			
		}
	}
	
	/**
	 * Builds a full-width dialog anchored to the bottom with three buttons: album, camera and
	 * cancel. Tapping outside it closes it.
	 */
	private void initPopImgSelect()
	{
		//加载布局文件
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
		
		popUplodImageSelect = new Dialog(getActivity(), R.style.FullHeightDialog);
		Window window = popUplodImageSelect.getWindow();
		window.setGravity(Gravity.BOTTOM);
		popUplodImageSelect.setCanceledOnTouchOutside(true);
		popUplodImageSelect.setContentView(view);
		
		LayoutParams params =window.getAttributes();
		params.width=LayoutParams.MATCH_PARENT;
		params.height=LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
			
		Button button=(Button)view.findViewById(R.id.button_album);	 
		button.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)	//从相册选择图片
					{
						// Lets the user pick any openable image; the result comes back as request
						// code 2.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						((BaseActivity)getActivity()).startFragmentForResult(intent, 2, CMQDetailFragment.this);
					}
				}
		);
		
		Button button1=(Button)view.findViewById(R.id.button_photograph);
		button1.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)	//拍照
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to one fixed file on external storage, so each capture
						// replaces the previous one. The parent folder is created first so the
						// camera has somewhere to write.
						skimPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/skimphto/.jpg";
						
						File vFile =new File(skimPath);
						if (!vFile.exists())
						{
							File vDirPath = vFile.getParentFile();		//父目录
							vDirPath.mkdirs();		//创建文件夹
						}
						Uri uri = Uri.fromFile(vFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						
						((BaseActivity)getActivity()).startFragmentForResult(intent, 3, CMQDetailFragment.this);
					}
				}
		);
		
		Button button2=(Button)view.findViewById(R.id.button_cancel);
		button2.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)	//取消
					{
						// Closes the dialog only if it is showing.
						if(popUplodImageSelect.isShowing())
						{
							popUplodImageSelect.dismiss();
						}
					}
				}
		);
	}
	
	/**
	 * check the sdcard  exists
	 * @return boolean
	 */
	private boolean isHasSdcard()
	{
		// True only when the storage state is MEDIA_MOUNTED; the camera result uses this to choose
		// between the saved file and the small bitmap in the intent extras.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Closes the picture dialog so its window does not outlive the view, and cancels any detail
	 * request still running.
	 */
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		if(popUplodImageSelect != null && popUplodImageSelect.isShowing())
		{
			popUplodImageSelect.dismiss();
		}
		if(mContenthandler != null)
		{
			mContenthandler.Cancel();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Cancels a running detail request each time the fragment pauses.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		if(mContenthandler != null)
		{
			mContenthandler.Cancel();
		}
	}
	
	/**
	 * Request codes: 1 reloads the detail, 2 is the album, 3 is the camera and 5 is the delete
	 * dialog. The picture dialog is closed first for every result. Code 5 is handled before the
	 * switch and falls to the default case inside it.
	 */
	public void onFragmentResult(int nRequestCode, int nResultCode, Intent data) 
	{	 
		if( popUplodImageSelect.isShowing())
		{	
			popUplodImageSelect.dismiss();
		}
		// The delete dialog confirmed, so the thumbnail is hidden and the picture is not sent.
		if(nResultCode == Activity.RESULT_OK && nRequestCode == 5)
		{
			pictureimg.destroyDrawingCache();
			pictureimg.setVisibility(View.GONE);
			imgPath = "";
		}
		switch(nRequestCode)
		{
			case 2:		//相册
			{
				// Data is null when the user leaves the picker without choosing an image.
				if(data != null)
				{
					imageUpload(data);
				}
			}break;
			case 1:
			{
				if(nResultCode == Activity.RESULT_OK)
				{
					mContenthandler.GetDetail(mQuestionID);
				}
			}break;
			case 3:		//相机
			{
				// With mounted storage the full photo is read from skimPath. Otherwise the small
				// bitmap under the "data" extra is compressed, and a 100 by 100 thumbnail is
				// shown.
				if(nResultCode == Activity.RESULT_OK)
				{
					if(isHasSdcard())
					{
						getImage(skimPath);
					}
					else 
					{
						bitmap=(Bitmap)data.getExtras().get("data");
						imgPath = WebImageCache.compressBitmap(bitmap);
						Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
						pictureimg.destroyDrawingCache();
						pictureimg.setImageBitmap(resizeBmp);
						pictureimg.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			default:break;
		}
	}
	
	/**
	 * Decodes the picked image, compresses it to a file whose path becomes imgPath, and shows a
	 * 150 by 150 thumbnail. The thumbnail is taken before the source bitmap is recycled. If memory
	 * runs out, the bitmap is recycled, a collection is requested and a "picture too large" toast
	 * appears.
	 */
	public void imageUpload(Intent data)		//相册上传
	{
		try
		{
			bitmap=WebImageCache.getBitmapFromIntent(data, getActivity());
			imgPath=WebImageCache.compressBitmap(bitmap);

			Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
			bitmap.recycle();
			pictureimg.destroyDrawingCache();
			pictureimg.setImageBitmap(resizeBmp);
			pictureimg.setVisibility(View.VISIBLE);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) 
		{
			if(bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			System.gc();
			Toast.makeText(getActivity(), getString(R.string.pic_too_large), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decodes the camera file and shows a 100 by 100 thumbnail. The full bitmap is compressed into
	 * imgPath before it is recycled, because compressBitmap still reads it.
	 */
	private void getImage(String path)		//拍照上传
	{
		bitmap=WebImageCache.getBitmapFromFile(path);

		Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		pictureimg.destroyDrawingCache();
		pictureimg.setImageBitmap(resizeBmp);
		pictureimg.setVisibility(View.VISIBLE);
		imgPath = WebImageCache.compressBitmap(bitmap);
		bitmap.recycle();
	}
	
	/**
	 * Click handler for the attention checkbox, which has already flipped its checked state before
	 * this runs. Offline, the state is reset from the arguments, the box stops taking clicks and a
	 * toast explains why. Online, if AttentionQuestion starts the request, the label and colour
	 * follow the new state and the box is disabled until OnRating answers.
	 */
	@Override
	public void onClick(View v) 
	{
		Bundle bd=getArguments();
		String str=null;
		CMGeneral gen=new CMGeneral();
		if(gen.IsOffline())
		{
			mAttention.setChecked(bd.getInt("attention") == 1 ? true :false);
			mAttention.setClickable(false);
			Toast.makeText(getActivity(), 
					String.format(getString(R.string.notsupportoffline), getString(R.string.guanzhu)), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(mQAList.AttentionQuestion(mQuestionID))	//服务器开启关注
		{
			mAttention.setText(mAttention.isChecked()?attentionChecked:attentionUnChecked);
			mAttention.setTextColor(mAttention.isChecked()?this.getActivity().getResources()
					.getColor(R.color.color_text_light):this.getActivity()
					.getResources().getColor(R.color.qa_attention_unchecked));
			mAttention.setEnabled(false);
			str=getString(R.string.qapv);
			
			// The count shown is pv from the arguments, moved by one on every other click. For
			// attention 1 and pv 5 the clicks show 4, then 5, then 4. For attention 0 and pv 5
			// they show 6, then 5. For attention 1 and pv 0 the text does not change.
			if(bd.getInt("attention") == 1 && bd.getInt("pv") > 0) 
			{
				if(!bull)
				{
				    str += " " + (bd.getInt("pv") -1);
					bull=true;
					pvtext.setText(str);
				} 
				else
				{
					str += " " + (bd.getInt("pv"));
					bull=false;
					pvtext.setText(str);
				}
			} 
			else if(bd.getInt("attention") != 1)
			{
				if(!bull)
				{
					str += " " + (bd.getInt("pv") +1);
					bull=true;
					pvtext.setText(str);
				} 
				else
				{
					str += " " + (bd.getInt("pv"));
					bull=false;
					pvtext.setText(str);
				}
			}
		}
		else
		{
			// The request was not started, so the checkbox goes back to its state before the
			// click.
			mAttention.toggle();	//请求失败，恢复选中状态
		}
	}
	
	/**
	 * Re-enables the attention box. Result 0 keeps the new state; 8 shows the offline toast and
	 * keeps the state; any other result shows a toast and flips the box back.
	 */
	public void OnRating(int nNewRating,int Result)	//回调状态
	{
		mAttention.setEnabled(true);
		if(Result != 0)
		{
			if(Result == 8)
			{
				Toast.makeText(getActivity(), 
						String.format(getString(R.string.notsupportoffline), getString(R.string.guanzhu)), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				mAttention.toggle();
			}
		}
	}
	
	/**
	 * Picks one of three layouts. With no best answer and no answers, it opens the composer and
	 * hides the answer section. Offline, it hides the answer section. Otherwise it updates the
	 * answer count, fills the best-answer block or opens the composer, and shows the list section
	 * only when there are answers.
	 */
	void UpdateAll()
	{
		CMGeneral g=new CMGeneral();
		if( !mContenthandler.HasAnswerFlag() && mContenthandler.size() == 0 )
		{
			mAnswerlinear.setVisibility(View.VISIBLE);
			((Button)mQuestion.findViewById(R.id.qadeanswern)).setVisibility(View.GONE);
			((Button)mQuestion.findViewById(R.id.qadeanswerp)).setVisibility(View.VISIBLE);
			mAnswerLL.setVisibility(View.GONE);
		}
		else if(g.IsOffline())
		{
			mAnswerLL.setVisibility(View.GONE);
		}
		else
		{
			String str=getString(R.string.answerda);
			str+=" " + mContenthandler.size();
			answerText.setText(str);
			TQAItem mItem=new TQAItem();
			mItem.SetAnswercount(mContenthandler.size());
			mAnswerLL.setVisibility(View.VISIBLE);
			if(mContenthandler.HasAnswerFlag())
			{
				final TAnswerItem item=new TAnswerItem();
				mContenthandler.GetHasFlagAnswerItem(item);
				//rightanswer
				((ImageView)mRight_answer.findViewById(R.id.leftimage)).
					setImageResource(R.drawable.left_qa_best);

				if(item.GetThumburl() != null && !item.GetThumburl().equals(""))
				{
					((ImageView)mRight_answer.findViewById(R.id.qaimage)).setVisibility(View.VISIBLE);
					WebImageCache.getInstance().loadBitmap(
							(ImageView)mRight_answer.findViewById(R.id.qaimage), 
							item.GetThumburl(), R.drawable.qa_default);
				}
				else
				{
					((ImageView)mRight_answer.findViewById(R.id.qaimage)).setVisibility(View.GONE);
				}
				
				((ImageView)mRight_answer.findViewById(R.id.qaimage)).setOnClickListener(
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								BaseFragment f=CMQdeletImageFragement.newInstance(item.GetPic_url(), null);
								((BaseActivity)getActivity()).PushFragmentToDetails(f);		
							}
						}
						);

				
				((TextView)mRight_answer.findViewById(R.id.name)).setText(item.GetAnswerer_fullname());
				((TextView)mRight_answer.findViewById(R.id.title)).setText(item.GetAnswer());
				ImageView headImage = (ImageView) mRight_answer.findViewById(R.id.headimage);
				WebImageCache.getInstance().loadBitmap(headImage, item.GetAnswerer_icon(), R.drawable.default_user);

				// Kept for the like click below and for the adapter's OnRating, which puts this
				// number back after a failed like.
				count=item.GetPV();
				if(item.GetIsliked() == 0)
				{
					((TextView)mRight_answer.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
					((TextView)mRight_answer.findViewById(R.id.pv)).setText(String.valueOf(count));
					((TextView)mRight_answer.findViewById(R.id.pvp)).setVisibility(View.GONE);
				}
				else
				{
					((TextView)mRight_answer.findViewById(R.id.pv)).setVisibility(View.GONE);
					((TextView)mRight_answer.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
					((TextView)mRight_answer.findViewById(R.id.pvp)).setEnabled(false);
					((TextView)mRight_answer.findViewById(R.id.pvp)).setText(String.valueOf(count));
				}

				((TextView)mRight_answer.findViewById(R.id.pubdate)).setText(item.GetPubdate());
				((TextView)mRight_answer.findViewById(R.id.qadetailtext)).setText(getString(R.string.qarightansw));
				((Button)mRight_answer.findViewById(R.id.qadebest)).setVisibility(View.GONE);
				((Button)mRight_answer.findViewById(R.id.pv)).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) 
							{
								// Liking the best answer first asks CMMyInfo to refresh user data
								// and broadcast info_broad_action when it finishes, unless the
								// fragment is detached by then. It then sends the like for the
								// flagged answer's ID. The button shows count + 1 at once and is
								// disabled; the adapter's OnRating restores the old number if the
								// like fails.
								CMMyInfo.GetInstance().SetListener(
										new IMCommon.IMUpdateDataListener()
										{
											@Override
											public void OnUpdateDataFinish(int Result)
											{
												if(getActivity() == null)
												{
													return;
												}
												Intent intent=new Intent();
												intent.setAction(getString(R.string.info_broad_action));
												getActivity().sendBroadcast(intent);
											}
											@Override
											public void OnUpdateDataProgress(int nPercent) 
											{
											}  
										}	, 
										null);
								CMMyInfo.GetInstance().UpdateData();
								
								TAnswerItem item=new TAnswerItem();
								mContenthandler.GetHasFlagAnswerItem(item);
								mContenthandler.LikeAnswer(mQuestionID, item.GetID());

								((Button)mRight_answer.findViewById(R.id.pv)).setVisibility(View.GONE);
								((Button)mRight_answer.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
								((Button)mRight_answer.findViewById(R.id.pvp)).setText(String.valueOf(count + 1));
								((Button)mRight_answer.findViewById(R.id.pvp)).setEnabled(false);
							}
						}
						);
				
				// The best-answer block is shown only after all its fields and listeners are set.
				mRight_answer.setVisibility(View.VISIBLE);
			}
			else
			{
				mRight_answer.setVisibility(View.GONE);
				mAnswerlinear.setVisibility(View.VISIBLE);
				((Button)mQuestion.findViewById(R.id.qadeanswern)).setVisibility(View.GONE);
				((Button)mQuestion.findViewById(R.id.qadeanswerp)).setVisibility(View.VISIBLE);
			}
			if(mContenthandler.size() == 0)
			{
				((LinearLayout)getView().findViewById(R.id.listqaLinear)).setVisibility(View.GONE);
				mlistView.setVisibility(View.GONE);
			}
			else
			{
				((LinearLayout)getView().findViewById(R.id.listqaLinear)).setVisibility(View.VISIBLE);
				mlistView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Handles the result of sending an answer. The wait indicator is cancelled even if the view is
	 * gone. Result 0 reloads the detail so the new answer appears; 8 means the action is not
	 * available offline.
	 */
	@Override
	public void OnRequestFinish(int Result) 
	{
		cancelWait();
		
		if(getView() == null)
		{
			return;
		}
		if(Result == 0)
		{	
			mContenthandler.GetDetail(mQuestionID);
			Toast.makeText(getActivity(), getString(R.string.sendsuccess), Toast.LENGTH_SHORT).show();
		}

		else if(Result == 8)
		{
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline),getText(R.string.answqa).toString()), 
								Toast.LENGTH_SHORT).show();			
		}
		else
		{
			Toast.makeText(getActivity(), getText(R.string.sendfail).toString(), Toast.LENGTH_SHORT).show();
		}
	}	
	
	/**
	 * The back button returns RESULT_OK when the number of answers differs from the "count"
	 * argument and RESULT_CANCELED otherwise. For example, 3 at entry and 4 now gives RESULT_OK.
	 */
	@Override
	public void setLeftBack()
	{
		setLeftNaviImg(R.drawable.top_button_back);
		setLeftOnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(getArguments() != null)
				{
					if(mContenthandler.size() == getArguments().getInt("count"))
					{
						((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_CANCELED);
					}
					else
					{
						((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
					}
				}
				finish();
			}
		});
	}
	/**
	 * List adapter for the answers. The footer row for loading more comes from MoreAdapter's
	 * getView; mbLoading and mInflater are inherited. LoadData passes this adapter to
	 * CMQuestionDetail as all three listeners, so detail, like and best-answer results arrive here
	 * rather than in the fragment.
	 */
	public class QADetailAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener,
											IMCommon.IMSimpleResultListener,IMCommon.IMRatingListener 
	{
		public QADetailAdapter(Context c) 
		{
			mInflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() 
		{
			// One row per answer, plus one footer row while more pages remain or a load is
			// running. For example, 10 answers with more to fetch gives 11 rows.
			int n;
			if (mContenthandler==null) 
			{
				n = 0;
			}
			else
			{
				n = mContenthandler.size();
				if (hasMoredata() || mbLoading)
				{
					n++;
				}
			}
			return n;
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns null for the footer row and while a load shows only that row; any other
			// position maps to the handler's answer list.
			if (mContenthandler==null || mbLoading && getCount()==1 ||
				     hasMoredata() && position==getCount()-1)
			{
				return null;
			}
			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Reads mContenthandler directly, so it is meaningful only after LoadData has created the
		 * handler.
		 */
		public boolean hasMoredata()
		{
			return !mContenthandler.IsEnd();
		}
		/**
		 * Sets mbLoading and redraws only when the handler reports that the request started, so a
		 * refused request adds no footer row.
		 */
		public void RequestMore() 
		{	
			if (hasMoredata())
			{
				if(mContenthandler.RequestMore())
				{
					mbLoading = true;
					notifyDataSetChanged();
				}
			}
		}
		/**
		 * The handler is created once and reused on later calls. mbLoading takes GetDetail's
		 * return value, so the footer row appears only for a request that started.
		 */
		public void LoadData() 
		{
			notifyDataSetChanged();
			if (mContenthandler == null) 
			{
				mContenthandler = new CMQuestionDetail(this,this,this); 
			}
			mbLoading=mContenthandler.GetDetail(mQuestionID);
		}
		@Override
		public void OnUpdateDataProgress(int nPercent) 
		{
			
		}
		/**
		 * Result 0 or 4 is treated as loaded data and goes through UpdateAll; any other result
		 * shows a toast and leaves the screen as it was.
		 */
		@Override
		public void OnUpdateDataFinish(int Result) 
		{
			if(CMQDetailFragment.this.getView() == null)
			{
				return;
			}
			// Any picture waiting to be sent is dropped after each detail load, including the
			// reload that follows a posted answer.
			imgPath = "";
			cancelWait();
			mbLoading = false;
			notifyDataSetChanged();
			if(Result == 0 || Result == 4)
			{
				mAnswerLL.setVisibility(View.VISIBLE);
				UpdateAll();
			}
			else
			{
				Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.qagetanswerfail), Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * For result 0, requests the whole detail again so the list reflects the change.
		 */
		@Override
		public void OnRequestFinish(int Result)
		{
			if(Result == 0)
			{
				mContenthandler.GetDetail(mQuestionID);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Result -14 means the answer was already liked. For other failures the best answer's like
		 * button is restored to count when there is no best answer or it is not liked, and
		 * notifyDataSetChanged redraws rows from their stored state, removing the optimistic +1.
		 */
		public void OnRating(int nNewRating,int Result)
		{
			if( Result != 0 )
			{	
				if( Result == -14)
				{
					Toast.makeText(getActivity(), getString(R.string.qaanswerlikedupli), Toast.LENGTH_SHORT).show();
				}
				else
				{
					TAnswerItem best=new TAnswerItem();
					if(mContenthandler.HasAnswerFlag())
					{
						mContenthandler.GetHasFlagAnswerItem(best);
					}
					if(!mContenthandler.HasAnswerFlag() || best.GetIsliked() == 0)
					{
						((Button)mRight_answer.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
						((Button)mRight_answer.findViewById(R.id.pvp)).setVisibility(View.GONE);
						((Button)mRight_answer.findViewById(R.id.pv)).setText(String.valueOf(count));
					}
					notifyDataSetChanged();
					
					Toast.makeText(getActivity(), getString(R.string.qaanswerlikefailed), Toast.LENGTH_SHORT).show();
				}
			}	
		}
		
		/**
		 * The footer row is used for the last position while more data exists, or for the only row
		 * while loading. Otherwise a recycled view is reused only when its tag's simple class name
		 * is ViewHolder, so footer views are never filled as answer rows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder vh;
			
			View view;
			Object tag = (convertView == null ? null : convertView.getTag());
	        String tagS = ""; 
			
			if (tag!=null) 
	        {
				tagS = tag.getClass().getSimpleName();
	        }
			
	        if (hasMoredata() && position==getCount()-1 || 
			    mbLoading && getCount()==1) 
			{
	        	view = super.getView(position, convertView, parent);
			}
	        else
	        {
		        if(convertView != null && tagS.equalsIgnoreCase("ViewHolder"))
				{
					vh=(ViewHolder)convertView.getTag();
				}
				else
				{
					convertView = mInflater.inflate(R.layout.listitem_qaanswer, null);
					vh=new ViewHolder();
					vh.leftimage=(ImageView)convertView.findViewById(R.id.leftimage);
					vh.headimage=(ImageView)convertView.findViewById(R.id.headimage);
					vh.name=(TextView)convertView.findViewById(R.id.name);
					vh.qaimage=(ImageView)convertView.findViewById(R.id.qaimage); 
					vh.title=(TextView)convertView.findViewById(R.id.title);
					vh.qadetailtext=(TextView)convertView.findViewById(R.id.qadetailtext);
					vh.pubdate=(TextView)convertView.findViewById(R.id.pubdate);
					vh.divider=convertView.findViewById(R.id.divider);
					vh.linear=(LinearLayout)convertView.findViewById(R.id.linear);
					vh.button=(Button)convertView.findViewById(R.id.qadebest);
					vh.pvnbutton=(Button)convertView.findViewById(R.id.pv);
					vh.pvpbutton=(Button)convertView.findViewById(R.id.pvp);
					convertView.setTag(vh);
				}
				// Every value set below comes from this item, so a recycled view shows no stale
				// answer data.
				final TAnswerItem item=mContenthandler.get(position);

					if(item.GetThumburl().equals("") )
					{
						vh.qaimage.setVisibility(View.GONE);
					}
					else
					{
						vh.qaimage.setVisibility(View.VISIBLE);
						WebImageCache.getInstance().loadBitmap(vh.qaimage, item.GetThumburl(),R.drawable.qa_default);
					}
					
					vh.qaimage.setOnClickListener(
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									BaseFragment f=CMQdeletImageFragement.newInstance(item.GetPic_url(), null);
									((BaseActivity)getActivity()).PushFragmentToDetails(f);		
								}
							}
							);
					
					// A liked answer shows its count on the disabled button; otherwise the active
					// like button shows it.
					if(item.GetIsliked()  == 0)
					{
						vh.pvnbutton.setVisibility(View.VISIBLE);
						vh.pvpbutton.setVisibility(View.GONE);
						vh.pvnbutton.setText(String.valueOf(item.GetPV()));
					}
					else
					{
						vh.pvnbutton.setVisibility(View.GONE);
						vh.pvpbutton.setVisibility(View.VISIBLE);
						vh.pvpbutton.setText(String.valueOf(item.GetPV()));
						vh.pvpbutton.setEnabled(false);
					}
					
					// With a best answer, rows get the "other answers" label. Without one, rows
					// get the result label; only the asker also gets the button that makes a row
					// the best answer.
					if(mContenthandler.HasAnswerFlag())
					{
						vh.qadetailtext.setText(getString(R.string.qaother));
						WebImageCache.getInstance().loadBitmap(vh.leftimage,null,R.drawable.left_qa_answer);
						vh.button.setVisibility(View.GONE);
					}
					else if(!mContenthandler.HasAnswerFlag() && !mQuestionerUserName.trim().equals(CMSettings.GetInstance().GetUserName().trim()) )
					{
						vh.qadetailtext.setText(getString(R.string.qaresult));
						WebImageCache.getInstance().loadBitmap(vh.leftimage,null,R.drawable.left_qa_answer);
						vh.button.setVisibility(View.GONE);
					}
					else if(!mContenthandler.HasAnswerFlag() && mQuestionerUserName.trim().equals(CMSettings.GetInstance().GetUserName().trim()))
					{
						WebImageCache.getInstance().loadBitmap(vh.leftimage,null,R.drawable.my_question);
						vh.qadetailtext.setText(getString(R.string.qaresult));
						vh.button.setVisibility(View.VISIBLE);
					}
					
					// Like click: the answer is read again through the adapter, the button changes
					// to the liked form with PV + 1, and the like is sent. A failure is corrected
					// by the redraw in OnRating.
					vh.pvnbutton.setOnClickListener(
							new OnClickListener(){

								@Override
								public void onClick(View v) {
									TAnswerItem mitem=new TAnswerItem();
									mitem=(TAnswerItem)mlistView.getAdapter().getItem(position);

									vh.pvnbutton.setVisibility(View.GONE);
									vh.pvpbutton.setVisibility(View.VISIBLE);
									vh.pvpbutton.setText(String.valueOf(mitem.GetPV() +1 ));
									
									mContenthandler.LikeAnswer(mQuestionID, mitem.GetID());
								}
							}
							);
					
					// Marks this row's answer as best. A successful result reloads the detail
					// through OnRequestFinish, and the next UpdateAll moves it into the
					// best-answer block.
					vh.button.setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) 
								{
									TAnswerItem item=(TAnswerItem)mlistView.getAdapter().getItem(position);
									mContenthandler.SetBestAnswer(mQuestionID, item.GetID());
									mAdapter.notifyDataSetChanged();
								}
							}
							);
					
					vh.linear.setVisibility(View.VISIBLE);
					vh.divider.setVisibility(View.VISIBLE);
					// Only the first row keeps the section header strip and divider.
					if(position == 0)
					{
						vh.leftimage.setVisibility(View.VISIBLE);
					}
					else
					{
						vh.linear.setVisibility(View.GONE);
						vh.divider.setVisibility(View.GONE);
					}
					vh.name.setText(item.GetAnswerer_fullname());
					vh.title.setText(item.GetAnswer().trim());
					vh.pubdate.setText(item.GetPubdate());
					WebImageCache.getInstance().loadBitmap(vh.headimage, item.GetAnswerer_icon(),
															R.drawable.default_user);
				view = convertView;
			}
			return view;
		}		
	}
	
	/**
	 * getView recognizes recycled rows by this class's simple name, so renaming it without
	 * updating that check stops views from being reused.
	 */
	class ViewHolder
	{
		ImageView leftimage;		
		ImageView headimage;
		TextView name;
		ImageView qaimage;
		TextView title;
		TextView pubdate;
		TextView qadetailtext;
		Button button;
		
		Button pvnbutton;
		Button pvpbutton;
		View divider;
		LinearLayout linear;
	}
	
	/**
	 * Sends the trimmed text. An empty text or one over 200 characters shows a toast instead. The
	 * anonymous flag is 1 when the niming box is checked and 0 otherwise. The listener is set
	 * before AnswerQuestion so the result reaches this fragment's OnRequestFinish.
	 */
	private View.OnClickListener mAnswerListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			int mAnswermax=200;
			int isAnonymous = 1;
			String mStr=((EditText)mAnswerlinear.findViewById(R.id.edit)).getText().toString().trim();
			if(mStr.length() == 0)
			{
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			}	
			else
			{	
				if(mStr.length() > mAnswermax)
				{	
					Toast.makeText(getActivity(), String.format(getString(R.string.content_over),mAnswermax), Toast.LENGTH_SHORT).show();
				}	
				else
				{
					// An empty imgPath sends the answer without a picture. With a picture, its
					// thumbnail is hidden once sending starts, but imgPath stays set until the
					// next detail load clears it.
					if(imgPath == null || imgPath.equals(""))
					{
						//没图片上传
						CMQuestionUpload.GetInstance().SetListener(CMQDetailFragment.this);
						if(CMQuestionUpload.GetInstance().AnswerQuestion(mQuestionID, !mChkniming.isChecked() ? 0 : isAnonymous, mStr, ""))
						{	
							((EditText)mAnswerlinear.findViewById(R.id.edit)).setText("");
							// Started only when the upload began; OnRequestFinish cancels it.
							startWait();

							Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.commentrepalyfail), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						//上传图片
						CMQuestionUpload.GetInstance().SetListener(CMQDetailFragment.this);
						if(CMQuestionUpload.GetInstance().AnswerQuestion(mQuestionID, !mChkniming.isChecked() ? 0 : isAnonymous, mStr, imgPath))
						{
							pictureimg.setVisibility(View.GONE);
							((EditText)mAnswerlinear.findViewById(R.id.edit)).setText("");
							startWait();

							Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.commentrepalyfail), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		
	};

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) 
	{
		int degree = 0;
		try 
		{
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) 
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return degree;
	}
	
	// 根据旋转角度旋转图片 
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) 
	{
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotates about the origin; createBitmap with filtering builds a new bitmap of the rotated
		// size, so a 90-degree turn of a 400 by 300 image gives 300 by 400.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}	
}
