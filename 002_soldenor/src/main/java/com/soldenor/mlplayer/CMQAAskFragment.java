/*
 * Builds the screen where a user writes and submits a question: a text box capped at 200
 * characters, a category from CMQACategory's top items, an optional reward no larger than the
 * user's value from CMMyInfo, an anonymous flag, an optional picture and expert mentions.
 * onActivityCreated wires every view field and must run before any click, watcher or result
 * handler uses them. Pictures from the album (request 2) or camera (request 1) come back through
 * onFragmentResult. They are compressed by WebImageCache into imgPath and shown as a 150x150
 * thumbnail, and request 5 removes them. Experts picked with the button or by typing "@" (request
 * 4) are appended in blue, and the text watcher keeps their offsets in nList in step with edits.
 * Commit validates the inputs, queues a CMFileInfo on the CMFileUpload singleton and waits for
 * OnRequestFinish.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMFileInfo;
import com.soldenor.mlplayer.business.CMFileUpload;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives child-screen results through onFragmentResult and view clicks through onClick; commit
 * registers it with CMFileUpload so the upload outcome arrives in OnRequestFinish.
 */
public class CMQAAskFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener, IMCommon.IMUpdateDataListener,
		BaseActivity.OnFragmentResultListener, View.OnClickListener {
	
	/**
	 * Latest full-size picture; most load paths recycle it once the thumbnail and compressed copy
	 * exist, but the camera path without mounted storage displays it directly.
	 */
	private Bitmap bitmap; 
	/**
	 * Bottom sheet offering album, camera and cancel; built in onActivityCreated and dismissed in
	 * onDestroyView.
	 */
	private Dialog popUplodImageSelect=null;

	/**
	 * Other request codes are literals: 2 is the album pick, 4 the expert picker and 5 the
	 * picture-delete dialog.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 1;
	private Button expertButton, rewardButton,buttonquestion;
	private EditText mText = null;
	/**
	 * Limit used by the hint, the remaining-character counter, the over-limit toast and the commit
	 * check.
	 */
	private static final int mAskmax=200;
	private ArrayAdapter<String> mSpinnerAdapter = null;
	/**
	 * ID of the chosen top category; it stays empty until one is picked, and commit detects that
	 * case from the button label instead.
	 */
	private String mCategory = new String();
	/**
	 * Reward currently chosen; 0 means none.
	 */
	private int mValue = 0;
	/**
	 * Full label of the chosen reward cell, which MyGridView compares against to mark the selected
	 * cell.
	 */
	private String rewardNewValue=null;
	/**
	 * User's available value, loaded only when the reward dialog opens, so it is 0 before that.
	 */
	int mMyValue = 0;
	private CMFileInfo cmFileInfo;
	/**
	 * Text seen by the last tracked onTextChanged, read by afterTextChanged for the over-limit
	 * toast.
	 */
	private CharSequence temp=null;
	private TextView popTextView,edittext=null;
	private CheckBox mChkniming = null;
	private CMQACategory cmqaCategory;
	/**
	 * Path of the compressed picture to upload; null or empty means the question is sent without
	 * an image.
	 */
	private String imgPath;
	private ImageView pictureimg;
	/**
	 * One map per mentioned expert with keys expertName, expertId, index (start offset in the
	 * text) and length (name length without the trailing space); entries stay in text order
	 * because names are always appended at the end.
	 */
	private List<Map<String, Object>> nList;
	/**
	 * Set while the watcher removes the "@" itself, so the nested onTextChanged call returns at
	 * once.
	 */
	private boolean mDropAt = false;
	private int nameLength=0;
	
	static CMQAAskFragment newInstance() {
		CMQAAskFragment f = new CMQAAskFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nList = new ArrayList<Map<String,Object>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container here; the fragment machinery adds the returned view
		// itself.
		View v = inflater.inflate(R.layout.qaask, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.quesqa);
		setLeftBack();
		setRightNaviTxt(getString(R.string.commit));
		// The navigation bar's right text acts as the commit button.
		setRightOnClick(mCommitListener);

		mChkniming = (CheckBox) getView().findViewById(R.id.niming);
		expertButton = (Button) getView().findViewById(R.id.expert);
		expertButton.setOnClickListener(this);

		rewardButton = (Button) getView().findViewById(R.id.reward);
		rewardButton.setOnClickListener(this);
		buttonquestion = (Button) getView().findViewById(R.id.buttonquestion);
		buttonquestion.setOnClickListener(this);

		pictureimg = (ImageView) getView().findViewById(R.id.picture_image);
		pictureimg.setOnClickListener(this);
		
		
		LayoutInflater inflaterCamera = LayoutInflater.from(getActivity());
		final View viewCamera = inflaterCamera.inflate(R.layout.pop_uplod_select, null);
		
		// Dialog docked at the bottom, stretched to full screen width with wrapping height, and
		// closed by a touch outside it.
		popUplodImageSelect=new Dialog(getActivity(),R.style.FullHeightDialog);
		Window window = popUplodImageSelect.getWindow();
		window.setGravity(Gravity.BOTTOM);
		popUplodImageSelect.setCanceledOnTouchOutside(true);
		popUplodImageSelect.setContentView(viewCamera);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		Button takepicture = (Button) getView().findViewById(R.id.takepicture);
		takepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The sheet's buttons are wired on every tap, which only replaces the same
				// listener; all three route to this fragment's onClick.
				Button mphoto = (Button) viewCamera.findViewById(R.id.button_album);
				mphoto.setOnClickListener(CMQAAskFragment.this);
				Button mperform =(Button) viewCamera.findViewById(R.id.button_photograph);
				mperform.setOnClickListener(CMQAAskFragment.this);
				Button mcancel=(Button) viewCamera.findViewById(R.id.button_cancel);
				mcancel.setOnClickListener(CMQAAskFragment.this);
				popUplodImageSelect.show();
			}
		});
		
		mText = (EditText) getView().findViewById(R.id.edit);
		edittext = (TextView) getView().findViewById(R.id.edittext);
		mText.setHint(String.format(getString(R.string.ask_content_over), mAskmax));
		
		// Typing "@" opens the expert picker; nList tracks the position and length of each inserted expert name
		mText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mDropAt) return;
				temp = s;
				int key = 0;
				// The inserted text; a single typed "@" gives exactly "@", whereas a paste
				// containing "@" among other characters does not match.
				String str = s.toString().substring(start, start + count);
				if (str.equals("@")) {
					// The picker's result arrives in onFragmentResult with request 4, which
					// appends the name at the end of the text, not where the "@" was typed.
					BaseFragment expertFragment = CMExpertFragment.newInstance();
					((BaseActivity)getActivity()).startDialogFragmentForResult(expertFragment,4, CMQAAskFragment.this);
					// The "@" never stays in the text; its removal is not an edit to track, and
					// the text is back as it was, so nList is unchanged.
					mDropAt = true;
					mText.getEditableText().replace(start, start + count, "");
					mDropAt = false;
					return;
				}
				
				// Number of characters inserted, used as the shift for later mentions.
				int rlength = count;
				int nstart = 0, nend = 0;
				
				// Appending at the very end cannot move any mention, so it is skipped; for
				// example, in a 10-character text typing at 10 gives start 10, count 1 and length
				// 11.
				if (count <= 0 || start + count != s.length()) {
					if (nList.size() != 0) {
						// nstart..nend spans from the first mention to the end of the last; both
						// stay 0 when there are none.
						nstart = (Integer) nList.get(0).get("index");
						nend = (Integer) nList.get(nList.size() - 1).get("index") + (Integer) nList.get(nList.size() - 1).get("length");
					}
					
					// Pure insertion strictly inside the mention span.
					if (count > 0 && before == 0
							&& nList.size() != 0 && start > nstart && start < nend) {
						int n1 = 0, n2 = 0;
						for(key= 0; key < nList.size();key++){
							Map<String, Object> map = nList.get(key);
							int index = (Integer) map.get("index");
							int length = (Integer) map.get("length");
							// Strictly inside a name: for a name at 4 of length 3, typing at 5 or
							// 6 hits it, typing at 4 does not.
							if (start > index && start < index + length) {
								n1 = index;
								n2 = index + length;
								nList.remove(key);
								break;
							}
						}
						
						// After remove, key already points at the following entry, so only
						// mentions after the broken one shift right.
						for(; key < nList.size();key++){
							Map<String, Object> map = nList.get(key);
							map.put("index", (Integer) map.get("index") + rlength);
						}
						// The broken name plus the inserted characters is repainted black so it no
						// longer looks like a mention; with a name at 4 of length 3 and one
						// character typed at 5, this repaints 4..8.
						setBackText(n1, n2 + rlength, s);
					} else if (count > 0 && before == 0
							&& nList.size() != 0 && start <= (Integer) nList.get(0).get("index")) {

						// Insertion at or before the first mention pushes every entry right by the
						// inserted count.
						for (int i = 0; i < nList.size(); i++) {
							Map<String, Object> map = nList.get(i);
							map.put("index", (Integer) map.get("index") + rlength);
						}
					} else if (count == 0 && start <= nend
							&& before == 1) {
						// Single-character deletion, such as a backspace, at or before the end of
						// the last mention.
						for (key = 0; key < nList.size(); key++) {
							Map<String, Object> map = nList.get(key);
							int index = (Integer) map.get("index");
							int length = (Integer)map.get("length");
							// The deleted character was part of this name: the entry is dropped
							// and the remaining characters turn black; a name at 4 of length 3
							// losing its character at 5 leaves 4..6 repainted.
							if (start >= index && start < index + length) {
								nList.remove(key);
								setBackText(index, index + length - 1 , s);
								break;
							}
						}
						
						// No name contained the deleted character, so it checks whether the
						// character was the space that follows a name.
						if (key == nList.size()) {
							for (int i = 0; i < nList.size(); i++) {
								Map<String, Object> map = nList.get(i);
								int index = (Integer) map.get("index");
								int mLength = (Integer)map.get("length");
								// For a name at 4 of length 3, its space sits at 7; deleting it
								// gives start 7, and only the mentions after that name move left
								// by one.
								if (start == index + mLength) {
									for (int j = i + 1; j < nList.size(); j++) {
										Map<String, Object> mMap = nList.get(j);
										mMap.put("index", (Integer) mMap.get("index") - 1);
									}
									// Returns so the shift loop below does not move those entries
									// a second time.
									return;
								}
							}
							// Otherwise the names after the deleted character move left.
							key = 0;
							while (key < nList.size() && (Integer) nList.get(key).get("index") <= start) key++;
						}
						// The entries following the removal or the deleted character move left
						// by the deleted count.
						for (; key < nList.size();key++) {
							Map<String, Object> map = nList.get(key);
							map.put("index", (Integer) map.get("index") - before);
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Counts untrimmed characters and goes negative past the limit: 205 characters
				// show -5.
				int number = mAskmax - mText.length();
				edittext.setText(String.format(getString(R.string.content_continue), number));
			  	// The toast repeats on every edit while the text stays over the limit; commit
			  	// rejects such text too.
			  	if (temp.length() > mAskmax) {
			   		Toast.makeText(getActivity(), String.format(getString(R.string.content_over), mAskmax),Toast.LENGTH_SHORT).show();
			  	}
			}
		});
		
		// The listener ignores progress; categories are fetched only when nothing is cached yet,
		// and the category popup later reads whatever top items are loaded.
		cmqaCategory = CMQACategory.GetInstance();
		cmqaCategory.SetListener(new IMCommon.IMUpdateDataListener() {
			
			@Override
			public void OnUpdateDataProgress(int nPercent) {
				
			}
			
			@Override
			public void OnUpdateDataFinish(int Result) {
	
			}
		});
		
		if(cmqaCategory.GetItemCount() == 0) {
			cmqaCategory.UpdateData();
		}
		
		// One-shot timer that waits 100 ms so the view is attached, toggles the soft keyboard
		// open, then cancels itself to end its thread.
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() 
		{ 
	         public void run() 
	         { 
	        	 InputMethodManager v=(InputMethodManager) mText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	 v.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	        	 timer.cancel();
	         } 
	     }, 100); 
		
	}
	
	/**
	 * Rewraps an existing range in a black span without changing its length, so the offsets in
	 * nList stay valid. The replace re-enters the watcher with before equal to count, which
	 * matches none of its tracking branches.
	 */
	public void setBackText(int start, int end, CharSequence s) {
		CharSequence str = s.subSequence(start, end);
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mText.getEditableText().replace(start, end, spannableString);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the sheet so its window does not outlive the view, and cancels any category
		// fetch still running.
		if (popUplodImageSelect != null && popUplodImageSelect.isShowing()) {
			popUplodImageSelect.dismiss();
		}
		nameLength = 0;
		nList = null;
		if (null != cmqaCategory) {
			cmqaCategory.Cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			// The delete dialog confirmed removal: the thumbnail is hidden and commit will send no
			// image.
			if (requestCode == 5) {				
				pictureimg.destroyDrawingCache();
				pictureimg.setVisibility(View.GONE);
				imgPath = null;
			}
			
			if (requestCode == 2) {
				imageUpload(data);
			} 
			
			if (requestCode == 4) {
				// The picker returns a bundle under "name" holding expertId and expertName.
				Bundle bundle = data.getBundleExtra("name");
				String expertId = bundle.getString("expertId");
				String expertName = bundle.getString("expertName");
				
				// If this expert is already tracked and the name still appears in the text, the
				// pick is ignored, so choosing the same expert twice keeps one mention.
				if (mText.getText().toString().indexOf(expertName) != -1) {
					for (int i = 0; i < nList.size(); i++) {
						if (nList.get(i).get("expertId").equals(expertId)) {
							return;
						}
					}
				}
				
				// An entry for this expert whose name no longer appears in the text is stale and
				// is dropped before the new one is added.
				for (int i = 0; i < nList.size(); i++) {
					if (nList.get(i).get("expertId").equals(expertId) && mText.getText().toString().indexOf(expertName) == -1) {
						nList.remove(i);
						break;
					}
				}
					
				Map<String, Object> eMap = new HashMap<String, Object>();
				eMap.put("expertName", expertName);
				eMap.put("expertId", expertId);
				// The name goes at the current end of the text, so its index is the text length
				// before the insert.
				eMap.put("index", mText.getEditableText().length());
				eMap.put("length", expertName.length());
				nList.add(eMap);
					
				// The trailing space separates the mention and stays outside the blue span, which
				// covers only the name.
				expertName = expertName + " ";
				SpannableString spannableString = new SpannableString(expertName);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),0,expertName.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// This insert ends at the text end, so the watcher's tracking skips it and the
				// entry just added is not shifted.
				mText.getEditableText().insert(mText.getEditableText().length(), spannableString);
				
			}
			
			if (resultCode == 3 && null != data) {
				Bundle bundle = data.getExtras();
				if (null == bundle) {
					imageUpload(data);
				} else {
					bitmap = (Bitmap) bundle.get("data");
					Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
					imgPath = WebImageCache.compressBitmap(bitmap);
					bitmap.recycle();
					pictureimg.destroyDrawingCache();
					pictureimg.setImageBitmap(resizeBmp);
					pictureimg.setVisibility(View.VISIBLE);
				}
			}
			
		}
		// The camera wrote a full-size file to skimPath when storage is mounted; without storage
		// only the small bitmap in the "data" extra is available.
		if (resultCode == Activity.RESULT_OK&& requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (isHasSdcard()) {
				getImage(skimPath);
			} else {
				bitmap = (Bitmap) data.getExtras().get("data");
				imgPath = WebImageCache.compressBitmap(bitmap);
				pictureimg.destroyDrawingCache();
				pictureimg.setImageBitmap(bitmap);
				pictureimg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Decodes the picked content, compresses it to imgPath and shows a 150x150 thumbnail. On an
	 * ordinary exception the error is only printed and the previous picture state remains.
	 */
	public void imageUpload(Intent data) {		
		try {
			bitmap = WebImageCache.getBitmapFromIntent(data, getActivity());
			imgPath = WebImageCache.compressBitmap(bitmap);
			Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
			// The full-size bitmap is recycled only after compressBitmap and the thumbnail have
			// used it.
			bitmap.recycle();
			System.gc();
			pictureimg.destroyDrawingCache();
			pictureimg.setImageBitmap(resizeBmp);
			pictureimg.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			System.gc();
			Toast.makeText(getActivity(), getString(R.string.pic_too_large),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Decodes with the given options when provided, otherwise with defaults; returns null for null
	 * bytes.
	 */
	public android.graphics.Bitmap getPicFromBytes(byte[] bytes,BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
	 * the caller cannot reuse the input afterwards.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
	
	/**
	 * File the camera is told to write to; set when the photograph button is pressed and read back
	 * with request 1.
	 */
	String skimPath;
	/**
	 * Only MEDIA_MOUNTED counts; a read-only or missing card returns false.
	 */
	private boolean isHasSdcard(){
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			return true;
		} else{
			return false;
		}
	}
	
	private void getImage(String string){
		bitmap = WebImageCache.getBitmapFromFile(string);
		Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
		pictureimg.destroyDrawingCache();
		pictureimg.setImageBitmap(resizeBmp);
		pictureimg.setVisibility(View.VISIBLE);
		// Compression happens before recycle because a recycled bitmap cannot be read.
		imgPath = WebImageCache.compressBitmap(bitmap);
		bitmap.recycle();
	}
	
	/**
	 * Checks, in order, the category, non-empty text, the length limit and the reward against the
	 * balance, stopping at the first failure with a toast.
	 */
	private android.view.View.OnClickListener mCommitListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String sText = mText.getText().toString().trim();
			CMGlobal.HideIME(getActivity(), mText);
			// A category counts as unchosen while the button still shows its default prompt;
			// picking one replaces that label.
			if (null != buttonquestion && buttonquestion.getText().equals(getActivity().getString(R.string.qachoicecate))) {
				Toast.makeText(getActivity(), getText(R.string.qachoicecatenotice).toString(),Toast.LENGTH_SHORT).show();
				return ;
			}
			if (sText.length() == 0) {
				Toast.makeText(getActivity(), getText(R.string.content_isempty).toString(),Toast.LENGTH_SHORT).show();
				mText.setFocusable(true);
				return;
			} else if(sText.length() > mAskmax) {
				Toast.makeText(getActivity(), String.format(getString(R.string.content_over),mAskmax),Toast.LENGTH_SHORT).show();
				mText.setFocusable(true);
				return;
			}
			// mMyValue is refreshed only when the reward dialog opens; mValue can be nonzero only
			// after that dialog.
			if (mValue > mMyValue) {
				Toast.makeText(getActivity(), getString(R.string.wanttoomore),Toast.LENGTH_SHORT).show();
				mText.setFocusable(true);
				return;
			}

			// The same CMFileInfo is reused on later commits from this screen.
			if (cmFileInfo == null) {
				cmFileInfo = new CMFileInfo();
			}
			// The listener is set before Append so the result reaches OnRequestFinish.
			CMFileUpload.GetInstance().SetListener(CMQAAskFragment.this);
			String expert = null;
			
			// Comma-separated ids of the experts mentioned in the question
			if (nList != null && nList.size()!=0 ) {
				// Builds e.g. "7,9" for ids 7 and 9; with no mentions expert stays null and "" is
				// sent.
				for (int i = 0; i < nList.size(); i++) {
					if (expert == null) {
						expert = "";
					}
					if (i == nList.size() - 1) {
						expert += nList.get(i).get("expertId");
						break;
					}
					expert += nList.get(i).get("expertId") + ",";
				}
			}
			
			// Both calls differ only in the image argument; the anonymous flag is 1 when the
			// checkbox is ticked.
			if(imgPath != null && !imgPath.equals("")){
				cmFileInfo.AskQuestion(mCategory, mChkniming.isChecked() ? 1 : 0, mValue, sText, imgPath, expert ==null ? "" : expert);
				CMFileUpload.GetInstance().Append(cmFileInfo);
				startWait();
			} else{
				cmFileInfo.AskQuestion(mCategory, mChkniming.isChecked() ? 1 : 0, mValue, sText,"",expert ==null ? "" : expert);
				CMFileUpload.GetInstance().Append(cmFileInfo);
				startWait();
			}
		}
	};
	
	@Override
	public void OnRequestFinish(int Result) {
		// A result arriving after the view is gone touches no widgets.
		if (getView() ==  null) {
			return;
		}
		cancelWait();
		mText.setEnabled(true);
		// Result 0 is success: user info is refreshed, the caller gets RESULT_OK and this screen
		// closes; 8 shows the offline message and anything else a generic failure.
		if (Result == 0) {
			CMMyInfo.GetInstance().UpdateData();
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
			Toast.makeText(getActivity(), getString(R.string.sendsuccess),Toast.LENGTH_SHORT).show();
		finish();
		} else if (Result == 8) {
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getString(R.string.quesqa)),
					   Toast.LENGTH_SHORT).show();
		} else {
		 Toast.makeText(getActivity(), getText(R.string.sendfail).toString(),Toast.LENGTH_SHORT).show();
		}
	}	

	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}

	/**
	 * Announces updated data by broadcasting the action named in R.string.info_broad_action.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		 Intent intent= new Intent();
		 intent.setAction(getString(R.string.info_broad_action));
		 getActivity().sendBroadcast(intent);
	}
	
	private class SpinnerOnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Non-negative which is a list item position; dialog buttons report negative values.
			if (which >= 0) {
				String pItem = mSpinnerAdapter.getItem(which);
				mValue = Integer.valueOf(pItem);
				dialog.cancel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {				
		// Opens any openable image; the pick returns with request 2 and goes through imageUpload.
		case R.id.button_album:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			((BaseActivity)getActivity()).startFragmentForResult(intent,2, CMQAAskFragment.this);
			popUplodImageSelect.dismiss();
			break;
		case R.id.button_photograph:
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Fixed path, so each photo overwrites the previous one; its parent folder is created
			// so the camera can write there.
			skimPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/skimpicture/.jpg";
			File vFile = new File(skimPath);
			if (!vFile.exists()) {
				vFile.getParentFile().mkdirs();
			}
			// EXTRA_OUTPUT asks the camera to save the full-size image to that file rather than
			// returning only a small bitmap.
			Uri uri = Uri.fromFile(vFile);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			((BaseActivity) getActivity()).startFragmentForResult(intent1,REQUEST_CODE_TAKE_PICTURE, CMQAAskFragment.this);
			popUplodImageSelect.dismiss();
			break;
		case R.id.button_cancel:
			if(popUplodImageSelect.isShowing())
				popUplodImageSelect.dismiss();
			break;
		// The button stays selected while the category popup is open and is reset on dismiss.
		case R.id.buttonquestion:
			
			buttonquestion.setSelected(true);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View view = inflater.inflate(R.layout.qachoisecategory, null);

			ListView listView = (ListView) view.findViewById(R.id.qalistview);
			listView.setDivider(null);
			List<String> list = new ArrayList<String>();
			// Titles are listed in GetTopItem order, so a list position also indexes the category.
			for (int i = 0; i < cmqaCategory.TopItemCount(); i++) {
				list.add(cmqaCategory.GetTopItem(i).GetCategoryTitle().toString().trim());
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.itemtextview,R.id.itemtextview, list));
			listView.setSelector(R.drawable.popwindow_listitem);
			
			int popLength;
			
			// More than 7 items caps the height at a fixed dimension and the list scrolls; fewer
			// wrap their content.
			if(list.size() > 7)
				popLength = getResources().getDimensionPixelSize(R.dimen.pop_categort_height);
			else
				popLength = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			// As wide as the button and dropped directly below it; focusable so an outside touch
			// or back closes it.
			final PopupWindow popMenu = new PopupWindow(view, v.getWidth(), popLength);
			popMenu.setOutsideTouchable(true);
			popMenu.setFocusable(true);
			popMenu.setBackgroundDrawable(new ColorDrawable(0));
			popMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			popMenu.showAsDropDown(v, 0, 0);
	
			popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					buttonquestion.setSelected(false);
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ListView mListView = (ListView) parent;
					String qaCategoryName = (String) mListView.getAdapter().getItem(position);				
					buttonquestion.setText(qaCategoryName.toString().trim());								
					mCategory = cmqaCategory.GetTopItem(position).GetID();
					
					popMenu.dismiss();
					}		
				});
			break;
		// Opens the delete dialog for the current picture; a confirmed delete returns with request
		// 5.
		case R.id.picture_image:
			pictureimg.destroyDrawingCache();
			BaseFragment fragment = CMQdeletImageFragement.newInstance(null,imgPath);
			((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,5, CMQAAskFragment.this);
			break;
		case R.id.expert:
		     BaseFragment expertFragment = CMExpertFragment.newInstance();
			((BaseActivity)getActivity()).startDialogFragmentForResult(expertFragment,4, CMQAAskFragment.this);
			break;
		// Bottom dialog with a grid of reward values and a header showing the user's current
		// balance.
		case R.id.reward:
			LayoutInflater inflater1 = LayoutInflater.from(getActivity());
			final View view1 = inflater1.inflate(R.layout.qapopwindow, null);
			
			final Dialog mPopMenu = new Dialog(getActivity(),R.style.FullHeightDialog);
			Window window = mPopMenu.getWindow();
			window.setGravity(Gravity.BOTTOM);
			mPopMenu.setCanceledOnTouchOutside(true);
			mPopMenu.setContentView(view1);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			TextView txtView2 = (TextView) view1.findViewById(R.id.math);
			GridView gridView = (GridView) view1.findViewById(R.id.qagridview);
			MyGridView myGridView = new MyGridView();
			gridView.setAdapter(myGridView);
			gridView.setSelector(new ColorDrawable(0));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					GridView gridView = (GridView) parent;
					LinearLayout layout = (LinearLayout) gridView.getChildAt(position);
					TextView mTextView = (TextView) layout.findViewById(R.id.gridTextview);
					
					String oldValue = getActivity().getResources().getString(R.string.choicescore);
					
					// The label with the R.string.choicescore text removed must parse as an
					// integer, otherwise parseInt throws.
					int value = Integer.parseInt(mTextView.getText().toString().trim().replace(oldValue, ""));
					
					// A reward above the balance is refused and the dialog closes with the current
					// choice unchanged.
					if (value > mMyValue) {
						Toast.makeText(getActivity(), getString(R.string.wanttoomore), Toast.LENGTH_SHORT).show();
						mPopMenu.dismiss();
					}else {
						// The stored label is formatted like the adapter's labels, so the cell can
						// be found and marked selected the next time the dialog opens.
						rewardNewValue = mTextView.getText().toString().trim();
						// Choosing the current reward again clears it
						if(value == mValue){	
							layout.setSelected(false);
							rewardButton.setText(getString(R.string.wantedvalue));
							rewardButton.setTextColor(getResources().getColor(R.color.color_text_dark));
							rewardNewValue=null;
							mValue =0;
						} else {
							mValue = value;
							rewardButton.setText(getString(R.string.reward,rewardNewValue));
							rewardButton.setTextColor(getResources().getColor(R.color.qarewardtext));
						}
						mPopMenu.dismiss();
					}
					
				}
			});
			// The balance is read fresh each time the dialog opens and is also what commit checks
			// against.
			mMyValue = CMMyInfo.GetInstance().GetValue();
			txtView2.setText(""+mMyValue);
			mPopMenu.show();
			break;
		default:
			break;
		}
		
	}
		/**
		 * Grid adapter with one cell per string in R.array.qavalues, each labelled through
		 * R.string.rewardscore.
		 */
		private class MyGridView extends BaseAdapter {
		private String[] sArray = null;
		public String value=null;

		public MyGridView() {
			this.sArray = getResources().getStringArray(R.array.qavalues);
		}
		@Override
		public int getCount() {
			return sArray.length;
		}
		@Override
		public Object getItem(int position) {
			return sArray[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// Holder pattern: the label view is looked up once per new cell and kept in its tag.
			ContentHolder holder = null;
			if(convertView == null){
				holder = new ContentHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qagridviewitem, null);
				holder.textView = (TextView) convertView.findViewById(R.id.gridTextview);
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			
			String rewardScore = getItem(position).toString().trim();
	    	// Selection is set in both branches because a recycled cell may still carry an earlier
	    	// state.
	    	if (rewardNewValue != null && rewardNewValue.equals(getString(R.string.rewardscore, rewardScore))) {
	    		holder.textView.setSelected(true);
	    		popTextView = holder.textView;
	    	}else {
	    		holder.textView.setSelected(false);
			}
	    	holder.textView.setText(getString(R.string.rewardscore, rewardScore));
			return convertView;
		}
		class ContentHolder {
			TextView textView;
		}
	}
}
