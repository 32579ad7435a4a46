/*
 * Shows one question with its answers and lets the user answer it, optionally with a picture, like
 * answers, pick a best answer and follow the question. Data arrives in two stages.
 * onActivityCreated asks mQAList for the question whose id is in the arguments. OnUpdateDataFinish
 * copies that question into the arguments bundle and calls updateUi, which posts
 * QADetailAdapter.LoadData; that creates mContenthandler, whose results come back to the adapter
 * and end in UpdateAll drawing the best-answer panel and the list. Answers go through
 * CMQuestionUpload with the fragment as listener, and a success reloads the answers. The click
 * handlers and the asynchronous callbacks share the arguments bundle, imgPath, count, mLikingBest
 * and bull.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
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

/**
 * The listener interfaces let mQAList and CMQuestionUpload report back here, and OnClickListener
 * serves the follow checkbox wired in updateUi.
 */
public class CMQDetailFromWmlFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener, OnFragmentResultListener,
		OnClickListener, IMCommon.IMRatingListener,
		IMCommon.IMUpdateDataListener {
	private ImageView pictureimg;
	private QADetailAdapter mAdapter = null;
	private ListView mlistView = null;
	private LinearLayout mRightAnswer = null;
	private LinearLayout mAnswerlinear = null;
	private LinearLayout mAnswerLL = null;
	private CMQAList mQAList = null;
	private CheckBox mAttention = null;
	private LinearLayout mQuestion = null;
	/**
	 * PV of the best answer as last drawn by UpdateAll. A tap on the best answer's like button
	 * shows count + 1, and the adapter's OnRating restores count on failure.
	 */
	private int count = 0;
	/**
	 * True while a like started from the best-answer panel is pending, false for one started from
	 * a list row; the adapter's OnRating reads it to pick which button to restore.
	 */
	private boolean mLikingBest = false;
	/**
	 * Created lazily by QADetailAdapter.LoadData, so it stays null until the question itself has
	 * loaded; getCount and the lifecycle methods check for that.
	 */
	private CMQuestionDetail mContenthandler = null;
	/**
	 * Set in updateUi from the arguments. Every answer, like, best-answer and follow request sends
	 * this id, so those actions depend on updateUi having run.
	 */
	private String mQuestionID = null;
	String mQuestionerUserName = null;
    /**
     * Whether the view-count label currently shows the bundle's pv shifted by one; each follow tap
     * that changes the label flips it, and undoAttention flips it back.
     */
    private boolean bull = false;
	private Bitmap bitmap;
	/**
	 * Path of the compressed attachment. An empty string means no picture is attached, which is
	 * how the answer button picks its upload branch.
	 */
	private String imgPath = "";
	private TextView edittext = null;
	private TextView pvtext;
	private TextView answerText;
	private String attentionChecked = "";
	private String attentionUnChecked = "";
	private String strId = "";
	private Dialog popUplodImageSelect = null;
	/**
	 * File the camera writes to; set when the photograph button starts a capture and read back for
	 * request 3.
	 */
	String skimPath;
	private CheckBox mChkniming = null;
	/**
	 * Latest text from onTextChanged, which the watcher calls before afterTextChanged, so the
	 * length check there sees the current text.
	 */
	private CharSequence temp;

	/**
	 * Stores the id under "questionid", the key onActivityCreated reads and OnUpdateDataFinish
	 * later overwrites with the loaded question's id.
	 */
	public static CMQDetailFromWmlFragment newInstance(String strId) {
		CMQDetailFromWmlFragment f = new CMQDetailFromWmlFragment();
		Bundle bd = new Bundle();
		bd.putString("questionid", strId);
		f.setArguments(bd);
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.questiondetail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();

		mQAList = new CMQAList();
		// The fragment takes all three listener roles, so the question load ends in this class's
		// OnUpdateDataFinish and the follow request ends in its OnRating.
		mQAList.SetListener(this, this, this);
		mAnswerlinear = (LinearLayout) getView().findViewById(
				R.id.myanswer_linear);
		mlistView = (ListView) getView().findViewById(R.id.list);
		mAdapter = new QADetailAdapter(getActivity());
		mlistView.setAdapter(mAdapter);
		mAnswerLL = (LinearLayout) getView().findViewById(R.id.answerll);
		mRightAnswer = (LinearLayout) getView().findViewById(R.id.rightanswer);
		mQuestion = (LinearLayout) getView().findViewById(R.id.questionitem);
		((Button) mQuestion.findViewById(R.id.qadeanswern))
				.setOnClickListener(new OnClickListener() {
					// The two answer buttons work as a pair. This one opens the answer box and
					// shows its partner, whose handler below closes the box again and hides the
					// keyboard.
					public void onClick(View v) {
						((Button) mQuestion.findViewById(R.id.qadeanswern))
								.setVisibility(View.GONE);
						((Button) mQuestion.findViewById(R.id.qadeanswerp))
								.setVisibility(View.VISIBLE);
						mAnswerlinear.setVisibility(View.VISIBLE);
					}
				});
		((Button) mQuestion.findViewById(R.id.qadeanswerp))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Button) mQuestion.findViewById(R.id.qadeanswerp))
								.setVisibility(View.GONE);
						((Button) mQuestion.findViewById(R.id.qadeanswern))
								.setVisibility(View.VISIBLE);
						mAnswerlinear.setVisibility(View.GONE);
						CMGlobal.HideIME(getActivity(),
								(EditText) mAnswerlinear
										.findViewById(R.id.edit));
					}
				});

		((EditText) mAnswerlinear.findViewById(R.id.edit))
				.setHint(getString(R.string.edithint));

		edittext = (TextView) mAnswerlinear.findViewById(R.id.edittext);
		((EditText) mAnswerlinear.findViewById(R.id.edit))
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						temp = s;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The limit is 200 and the counter may go negative. With 205 characters
						// the label shows -5 and the over-limit toast appears; the text itself is
						// not cut.
						int mAskmax = 200;
						int number = mAskmax - s.length();
						edittext.setText(String.format(
								getString(R.string.content_continue), number));
						if (temp.length() > mAskmax) {
							Toast.makeText(
									getActivity(),
									String.format(
											getString(R.string.content_over),
											mAskmax), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		((Button) mAnswerlinear.findViewById(R.id.commit))
				.setOnClickListener(mAnswerListener);
		pictureimg = (ImageView) mAnswerlinear.findViewById(R.id.picture_image);
		pictureimg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pictureimg.destroyDrawingCache();
				// Opens CMQdeletImageFragement as a dialog for request 5 with the local path; a
				// RESULT_OK for request 5 in onFragmentResult removes the attachment.
				BaseFragment fragment = CMQdeletImageFragement.newInstance(null,
						imgPath);
				((BaseActivity) getActivity()).startDialogFragmentForResult(
						fragment, 5, CMQDetailFromWmlFragment.this);
			}
		});

		((ImageView) mQuestion.findViewById(R.id.leftimage))
				.setVisibility(View.GONE);
		((Button) mAnswerlinear.findViewById(R.id.takepicture))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The dialog is built in initPopImgSelect, which runs later in this method
						// but before any tap can arrive.
						popUplodImageSelect.show();
					}
				});
		mChkniming = (CheckBox) getView().findViewById(R.id.niming);
		initPopImgSelect();
		// 获取传递的数据
		Bundle bd = getArguments();
		if (bd != null) {
			// The wait indicator stays up until OnUpdateDataFinish calls cancelWait.
			startWait();
			strId = bd.getString("questionid");
			// 先加入到消息队列
			mlistView.post(new Runnable() {
				// Runs from the main thread's queue after onActivityCreated has returned and every
				// view above is wired.
				public void run() {
					// 加载数据
					mQAList.GetQuestionbyId(strId);
				}
			});

		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a card mounted read-only counts as absent.
	 */
	private boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closing the picker keeps the dialog from outliving the view. Cancelling mContenthandler
		// stops its requests from reporting into views that are gone.
		if (popUplodImageSelect != null && popUplodImageSelect.isShowing()) {
			popUplodImageSelect.dismiss();
		}
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pending detail request is also cancelled on every pause, and onResume does not restart
		// it.
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Every result closes the picker dialog first, whatever the request code or outcome.
		popUplodImageSelect.dismiss();
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			pictureimg.destroyDrawingCache();
			pictureimg.setVisibility(View.GONE);
			imgPath = "";
		}
		// For the gallery result only a non-null data is needed; the result code is not checked.
		if (requestCode == 2 && data != null) {
			imageUpload(data);
		}
		// Request 1 with RESULT_OK reloads the answers.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			mContenthandler.GetDetail(mQuestionID);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			// With storage mounted, the photo is read from skimPath, which was passed as
			// EXTRA_OUTPUT. Otherwise the small bitmap in the "data" extra is used directly.
			if (isHasSdcard()) {
				getImage(skimPath);
			} else {
				bitmap = (Bitmap) data.getExtras().get("data");
				imgPath = WebImageCache.compressBitmap(bitmap);
				Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 100,
						100);
				pictureimg.destroyDrawingCache();
				pictureimg.setImageBitmap(resizeBmp);
				pictureimg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Decodes the chosen image, stores a compressed copy in imgPath and shows a 150 by 150
	 * thumbnail. On OutOfMemoryError the bitmap is recycled and a too-large toast appears. Any
	 * other exception is only printed, and imgPath keeps whatever value it held when the exception
	 * was thrown.
	 */
	public void imageUpload(Intent data) {
		{
			try {
				bitmap = WebImageCache.getBitmapFromIntent(data, getActivity());
				imgPath = WebImageCache.compressBitmap(bitmap);
				Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 150,
						150);
				// The full bitmap is recycled only after compressBitmap and the thumbnail have
				// been made from it, since both read its pixels.
				bitmap.recycle();
				System.gc();
				pictureimg.destroyDrawingCache();
				pictureimg.setImageBitmap(resizeBmp);
				pictureimg.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError err) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
				Toast.makeText(getActivity(),
						getString(R.string.pic_too_large), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Camera path. It works like imageUpload but with a 100 by 100 thumbnail and no
	 * OutOfMemoryError handling, and recycle comes last because compressBitmap still reads the
	 * pixels.
	 */
	private void getImage(String string) {
		bitmap = WebImageCache.getBitmapFromFile(string);
		Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
		pictureimg.destroyDrawingCache();
		pictureimg.setImageBitmap(resizeBmp);
		pictureimg.setVisibility(View.VISIBLE);
		imgPath = WebImageCache.compressBitmap(bitmap);
		bitmap.recycle();
	}

	/**
	 * Answer submit. Text that is empty after trimming, or longer than 200 characters, only
	 * produces a toast. Otherwise the answer goes to CMQuestionUpload with the checkbox as 1 or 0
	 * and with imgPath or an empty path. When AnswerQuestion accepts it, the input is cleared and
	 * the wait indicator runs until OnRequestFinish.
	 */
	private View.OnClickListener mAnswerListener = new View.OnClickListener() {
		public void onClick(View v) {
			int mAnswerMax = 200;
			String sText = ((EditText) mAnswerlinear.findViewById(R.id.edit))
					.getText().toString().trim();
			if (sText.length() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.content_isempty), Toast.LENGTH_SHORT)
						.show();
			} else if (sText.length() > mAnswerMax) {
				Toast.makeText(
						getActivity(),
						String.format(getString(R.string.content_over),
								mAnswerMax), Toast.LENGTH_SHORT).show();
			} else if (imgPath != null && !imgPath.equals("")) {
				// The listener is set right before each call so that the upload result reaches
				// this fragment's OnRequestFinish.
				CMQuestionUpload.GetInstance().SetListener(
						CMQDetailFromWmlFragment.this);
				if (CMQuestionUpload.GetInstance().AnswerQuestion(mQuestionID,
						mChkniming.isChecked() ? 1 : 0, sText, imgPath)) {
					// The attachment is dropped only after AnswerQuestion accepted the answer; on
					// refusal the text and picture stay for another try.
					pictureimg.setVisibility(View.GONE);
					imgPath = "";
					((EditText) mAnswerlinear.findViewById(R.id.edit))
							.setText("");
					startWait();
					Toast.makeText(getActivity(),
							getString(R.string.sendcommenting),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.commentrepalyfail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				CMQuestionUpload.GetInstance().SetListener(
						CMQDetailFromWmlFragment.this);
				if (CMQuestionUpload.GetInstance().AnswerQuestion(mQuestionID,
						mChkniming.isChecked() ? 1 : 0, sText, "")) {
					((EditText) mAnswerlinear.findViewById(R.id.edit))
							.setText("");
					startWait();
					Toast.makeText(getActivity(),
							getString(R.string.sendcommenting),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.commentrepalyfail),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * Holds the child views of one answer row. getView also checks its simple class name to tell
	 * its own rows from other recycled views.
	 */
	class ViewHolder {
		ImageView leftimage;
		ImageView qaimage;
		ImageView headimage;
		TextView name;
		TextView title;
		TextView pubdate;
		View divider;
		LinearLayout linear;
		TextView qadetailtext;
		Button button;
		Button pvnbutton;
		Button pvpbutton;
	}

	/**
	 * Adapter for the answer list. It takes the three listener roles for mContenthandler, so that
	 * handler's results come back here rather than to the fragment.
	 */
	public class QADetailAdapter extends MoreAdapter implements
			IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
			IMCommon.IMRatingListener {

		public QADetailAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// One extra footer row is counted while more pages remain or a load runs. For example,
			// 10 answers with more to fetch give 11 rows, and row 10 is the footer.
			int size;
			if (mContenthandler == null)
				size = 0;
			else {
				size = mContenthandler.size();
				if (hasMoredata() || mbLoading)
					size += 1;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			if (mContenthandler == null)
				return null;
			// Only the footer row exists: no answers are in yet while loading.
			if (mbLoading && getCount() == 1)
				return null;
			if (hasMoredata() && (position == getCount() - 1))
				return null;
			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasMoredata() {
			return !mContenthandler.IsEnd();
		}

		@Override
		public void RequestMore() {
			// mbLoading is set only when mContenthandler accepted the request, and the footer row
			// is redrawn as loading.
			if (!hasMoredata()) {
				return;
			}
			if (mContenthandler.RequestMore()) {
				mbLoading = true;
				notifyDataSetChanged();
			}
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Object tag = null;
			if (convertView != null)
				tag = convertView.getTag();
			String s = new String();
			if (tag != null)
				s = tag.getClass().getSimpleName();

			// Footer rows are drawn by MoreAdapter; these are the same two cases for which getItem
			// returns null.
			if ((hasMoredata() && (position == getCount() - 1))
					|| (mbLoading && getCount() == 1)) {
				return super.getView(position, convertView, parent);
			}
			final ViewHolder holder1;
			// A recycled view is reused only when it carries a ViewHolder; any other view is
			// replaced by a freshly inflated row.
			if (convertView != null && s.equalsIgnoreCase("ViewHolder")) {
				holder1 = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listitem_qaanswer,
						null);
				ViewHolder holder = new ViewHolder();
				holder.leftimage = ((ImageView) convertView
						.findViewById(R.id.leftimage));
				holder.headimage = ((ImageView) convertView
						.findViewById(R.id.headimage));
				holder.name = ((TextView) convertView.findViewById(R.id.name));
				holder.qaimage = (ImageView) convertView
						.findViewById(R.id.qaimage);

				holder.title = ((TextView) convertView.findViewById(R.id.title));

				holder.qadetailtext = (TextView) convertView
						.findViewById(R.id.qadetailtext);

				holder.pubdate = ((TextView) convertView
						.findViewById(R.id.pubdate));
				holder.divider = convertView.findViewById(R.id.divider);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				holder.button = (Button) convertView.findViewById(R.id.qadebest);
				holder.pvnbutton = (Button) convertView.findViewById(R.id.pv);
				holder.pvpbutton = (Button) convertView.findViewById(R.id.pvp);
				convertView.setTag(holder);
				holder1 = holder;
			}
			// The answer is read from the handler directly, because the footer cases have already
			// returned above.
			final TAnswerItem item = mContenthandler.get(position);
			// An empty thumbnail url hides the picture. A tap on the picture opens the full-size
			// url.
			if (item.GetThumburl().equals("")) {
				holder1.qaimage.setVisibility(View.GONE);
			} else {
				holder1.qaimage.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(holder1.qaimage,
						item.GetThumburl(), 0);
			}
			holder1.qaimage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseFragment fragment = CMQdeletImageFragement
							.newInstance(item.GetPic_url(), null);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
				}

			});
			// Liked rows show the disabled liked button with the count; the other rows show the
			// count on the like button.
			if (item.GetIsliked() == 0) {
				holder1.pvnbutton.setVisibility(View.VISIBLE);
				holder1.pvpbutton.setVisibility(View.GONE);
				holder1.pvnbutton.setText(String.valueOf(item.GetPV()));
			} else {
				holder1.pvnbutton.setVisibility(View.GONE);
				holder1.pvpbutton.setVisibility(View.VISIBLE);
				holder1.pvpbutton.setText(String.valueOf(item.GetPV()));
				holder1.pvpbutton.setEnabled(false);
			}
			// Label and best button for each row. When a best answer exists, every row is labelled
			// as another answer. Without one, only the asker gets the best-answer button, with
			// user names compared after trimming.
			if (mContenthandler.HasAnswerFlag()) {
				holder1.qadetailtext.setText(getString(R.string.qaother));
				WebImageCache.getInstance().loadBitmap(holder1.leftimage,
						null, R.drawable.left_qa_answer);
				holder1.button.setVisibility(View.GONE);
			} else if (!mContenthandler.HasAnswerFlag()
					&& !mQuestionerUserName.trim().equals(
							CMSettings.GetInstance().GetUserName().trim())) {
				holder1.qadetailtext.setText(getString(R.string.qaresult));
				WebImageCache.getInstance().loadBitmap(holder1.leftimage,
						null, R.drawable.left_qa_answer);
				holder1.button.setVisibility(View.GONE);
			} else if (!mContenthandler.HasAnswerFlag()
					&& mQuestionerUserName.trim().equals(
							CMSettings.GetInstance().GetUserName().trim())) {
				WebImageCache.getInstance().loadBitmap(holder1.leftimage,
						null, R.drawable.my_question);
				holder1.qadetailtext.setText(getString(R.string.qaresult));
				holder1.button.setVisibility(View.VISIBLE);
			}
			// Shows the count plus one before the server answers. OnRating in this adapter redraws
			// this row from its item on failure.
			holder1.pvnbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TAnswerItem mitem = new TAnswerItem();
					mitem = (TAnswerItem) mlistView.getAdapter().getItem(
							position);
					holder1.pvnbutton.setVisibility(View.GONE);
					holder1.pvpbutton.setVisibility(View.VISIBLE);
					holder1.pvpbutton
							.setText(String.valueOf(mitem.GetPV() + 1));
					mLikingBest = false;
					mContenthandler.LikeAnswer(mQuestionID, mitem.GetID());

				}
			});
			holder1.button.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Marks this row's answer as best, and notifyDataSetChanged redraws the rows
					// right away.
					TAnswerItem item = (TAnswerItem) mlistView.getAdapter()
							.getItem(position);
					mContenthandler.SetBestAnswer(mQuestionID, item.GetID());
					mAdapter.notifyDataSetChanged();
				}
			});
			holder1.linear.setVisibility(View.VISIBLE);
			holder1.divider.setVisibility(View.VISIBLE);
			// Header and divider are set to visible first because a reused view may come from row
			// 0; only row 0 keeps them.
			if (position != 0) {
				holder1.linear.setVisibility(View.GONE);
				holder1.divider.setVisibility(View.GONE);
			} else {
				holder1.leftimage.setVisibility(View.VISIBLE);
			}
			holder1.name.setText(item.GetAnswerer_fullname());
			holder1.title.setText(item.GetAnswer().trim());
			holder1.pubdate.setText(item.GetPubdate());
			WebImageCache.getInstance().loadBitmap(holder1.headimage,
					item.GetAnswerer_icon(), R.drawable.default_user);
			return convertView;
		}

		/**
		 * Refreshes the list and creates mContenthandler on first use, with this adapter as
		 * listener. It sets mbLoading from GetDetail so the footer row shows while that flag
		 * holds.
		 */
		public void LoadData() {
			notifyDataSetChanged();
			if (mContenthandler == null) {
				mContenthandler = new CMQuestionDetail(this, this, this);
			}
			mbLoading = mContenthandler.GetDetail(mQuestionID);
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Results 0 and 4 both draw the data; any other result only shows a failure toast.
			if (CMQDetailFromWmlFragment.this.getView() == null)
				return;
			cancelWait();
			mbLoading = false;
			notifyDataSetChanged();
			if (Result == 0 || Result == 4) {
				mAnswerLL.setVisibility(View.VISIBLE);
				UpdateAll();
			} else {
				Toast.makeText(mInflater.getContext(),
						mInflater.getContext()
								.getString(R.string.qagetanswerfail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnRequestFinish(int Result) {
			// A successful request reported by mContenthandler reloads the whole detail.
			cancelWait();
			if (CMQDetailFromWmlFragment.this.getView() == null)
				return;
			if (Result == 0) {
				mContenthandler.GetDetail(mQuestionID);
				notifyDataSetChanged();
			}
		}

		/**
		 * -14 means the answer was already liked. Other failures restore the liked pv button: the
		 * best-answer one to count, the value saved in UpdateAll, or a list row from its item,
		 * undoing the +1 shown on click.
		 */
		public void OnRating(int nNewRating, int Result) {
			if (Result == 0) {

			} else if (Result == -14) {
				Toast.makeText(
						getActivity(),
						getString(R.string.qaanswerlikedupli),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mLikingBest) {
					((Button) mRightAnswer.findViewById(R.id.pv))
							.setVisibility(View.VISIBLE);
					((Button) mRightAnswer.findViewById(R.id.pvp))
							.setVisibility(View.GONE);
					((Button) mRightAnswer.findViewById(R.id.pv))
							.setText(String.valueOf(count));
				} else {
					// Redraws the row from its item, whose PV was only raised on screen, so the +1
					// disappears.
					notifyDataSetChanged();
				}
				Toast.makeText(getActivity(),
						getString(R.string.qaanswerlikefailed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws the answer section from mContenthandler. With a best answer or any answers, offline
	 * hides the whole section, while online fills or hides the best-answer panel and shows the
	 * list only when it has items. With neither, the answer box opens and the section is hidden,
	 * so only the input shows.
	 */
	void UpdateAll() {
		CMGeneral general = new CMGeneral();
		if (mContenthandler.HasAnswerFlag() == true || mContenthandler.size() != 0) {
			if (general.IsOffline()) {
				mAnswerLL.setVisibility(View.GONE);
			} else {
				mAnswerLL.setVisibility(View.VISIBLE);
				if (mContenthandler.HasAnswerFlag()) {
					// GetHasFlagAnswerItem fills the best answer into a fresh item. The picture
					// click keeps this item, while the like click below fetches it again.
					final TAnswerItem item = new TAnswerItem();
					mContenthandler.GetHasFlagAnswerItem(item);
						((ImageView) mRightAnswer
								.findViewById(R.id.leftimage))
								.setImageResource(R.drawable.left_qa_best);
					if(item.GetThumburl()!=null&&!item.GetThumburl().equals(""))
					{
						((ImageView) mRightAnswer.findViewById(R.id.qaimage))
						.setVisibility(View.VISIBLE);
						WebImageCache.getInstance().loadBitmap(
								(ImageView) mRightAnswer.findViewById(R.id.qaimage),
								item.GetThumburl(), 0);
					}
					else
					{
						((ImageView) mRightAnswer.findViewById(R.id.qaimage))
						.setVisibility(View.GONE);
					}
				
					((ImageView) mRightAnswer.findViewById(R.id.qaimage))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseFragment fragment = CMQdeletImageFragement.newInstance(item.GetPic_url(),null);
							((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
						}

					});
					((TextView) mRightAnswer.findViewById(R.id.name))
							.setText(item.GetAnswerer_fullname());
					((TextView) mRightAnswer.findViewById(R.id.title))
							.setText(item.GetAnswer());
					// count keeps the PV as drawn, for the +1 on tap and for the restore in the
					// adapter's OnRating.
					count = item.GetPV();
					if (item.GetIsliked() == 0) {
						((TextView) mRightAnswer.findViewById(R.id.pv))
								.setVisibility(View.VISIBLE);
						((TextView) mRightAnswer.findViewById(R.id.pv))
								.setText(String.valueOf(count));
						((TextView) mRightAnswer.findViewById(R.id.pvp))
								.setVisibility(View.GONE);
					} else {
						((TextView) mRightAnswer.findViewById(R.id.pv))
								.setVisibility(View.GONE);
						((TextView) mRightAnswer.findViewById(R.id.pvp))
								.setVisibility(View.VISIBLE);
						((TextView) mRightAnswer.findViewById(R.id.pvp))
								.setEnabled(false);
						((TextView) mRightAnswer.findViewById(R.id.pvp))
								.setText(String.valueOf(count));
					}
					((TextView) mRightAnswer.findViewById(R.id.pubdate))
							.setText(item.GetPubdate());
					((TextView) mRightAnswer.findViewById(R.id.qadetailtext))
							.setText(getString(R.string.qarightansw));
					ImageView headImage = ((ImageView) mRightAnswer
							.findViewById(R.id.headimage));
					WebImageCache.getInstance().loadBitmap(headImage,
							item.GetAnswerer_icon(), R.drawable.default_user);
					((Button) mRightAnswer.findViewById(R.id.qadebest))
							.setVisibility(View.GONE);
					((Button) mRightAnswer.findViewById(R.id.pv))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tap sets mLikingBest before LikeAnswer and shows count +
									// 1 on the disabled liked button, so 7 becomes 8.
									TAnswerItem item = new TAnswerItem();
									mContenthandler.GetHasFlagAnswerItem(item);
									mLikingBest = true;
									mContenthandler.LikeAnswer(mQuestionID,
											item.GetID());
									((Button) mRightAnswer
											.findViewById(R.id.pv))
											.setVisibility(View.GONE);
									((Button) mRightAnswer
											.findViewById(R.id.pvp))
											.setVisibility(View.VISIBLE);
									((Button) mRightAnswer
											.findViewById(R.id.pvp))
											.setText(String.valueOf(count + 1));
									((Button) mRightAnswer
											.findViewById(R.id.pvp))
											.setEnabled(false);
								}
							});
					mRightAnswer.setVisibility(View.VISIBLE);
				} else {
					// No best answer: the answer box opens at once and the two answer buttons are
					// put in their opened state.
					mRightAnswer.setVisibility(View.GONE);
					mAnswerlinear.setVisibility(View.VISIBLE);
					((Button) mQuestion.findViewById(R.id.qadeanswern))
							.setVisibility(View.GONE);
					((Button) mQuestion.findViewById(R.id.qadeanswerp))
							.setVisibility(View.VISIBLE);
				}
				// The list and its header block show only when at least one answer exists.
				if (mContenthandler.size() == 0) {
					((LinearLayout) getView().findViewById(R.id.listqaLinear))
							.setVisibility(View.GONE);
					mlistView.setVisibility(View.GONE);
				} else {
					((LinearLayout) getView().findViewById(R.id.listqaLinear))
							.setVisibility(View.VISIBLE);
					mlistView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mAnswerlinear.setVisibility(View.VISIBLE);
			((Button) mQuestion.findViewById(R.id.qadeanswern))
					.setVisibility(View.GONE);
			((Button) mQuestion.findViewById(R.id.qadeanswerp))
					.setVisibility(View.VISIBLE);
			mAnswerLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Result of AnswerQuestion from CMQuestionUpload. 0 reloads the answers and confirms, 8
	 * reports that answering is unavailable offline, and any other code reports failure.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		if (getView() == null)
			return;
		cancelWait();
		if (Result == 0) {
			mContenthandler.GetDetail(mQuestionID);
			Toast.makeText(getActivity(), getString(R.string.sendsuccess),
					Toast.LENGTH_SHORT).show();
		} else if (Result == 8) {
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.notsupportoffline),
							getText(R.string.answqa).toString()),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					getText(R.string.sendfail).toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	/**
	 * Result of GetQuestionbyId on mQAList. On 0 the first loaded question is copied into the
	 * arguments under the keys that updateUi, onClick and undoAttention read, and mQAList is also
	 * stored on CMGlobal. On 4 a toast appears and the fragment closes; other codes only end the
	 * wait.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() == null)
			return;
		if (Result == 0) {
			TQAItem item = mQAList.get(0);
			Bundle bd = getArguments();
			bd.putString("qaimage", item.GetThumburl());
			bd.putString("qaimagetwo", item.GetPic_url());
			// The id is overwritten with the one the loaded question carries.
			bd.putString("questionid", item.GetID());
			bd.putString("questioner", item.GetQuestioner_username());
			bd.putString("icon", item.GetQuestioner_icon());
			bd.putString("name", item.GetQuestioner_fullname());
			bd.putString("question", item.GetQuestion());
			bd.putInt("pv", item.GetPV());
			bd.putInt("count", item.GetAnswercount());
			bd.putInt("value", item.GetValue());
			bd.putString("pubdate", item.GetPubdate());
			bd.putInt("attention", item.GetAttention());
			CMGlobal.getInstance().mQAList = mQAList;
			// updateUi runs only after the arguments hold the loaded question.
			updateUi();

		} else if (Result == 4) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.qagetanswerfail),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Fills the question header from the arguments bundle, then posts LoadData so the answers load
	 * after the header. mQuestionID and mQuestionerUserName, set here, are read by every later
	 * action and by each answer row.
	 */
	private void updateUi() {// 获得数据
		Bundle bd = getArguments();
		if (bd != null) {
			mQuestionID = bd.getString("questionid");
			mQuestionerUserName = bd.getString("questioner");
			final String strimage;
			String strImg = new String();
			if (bd.getString("qaimage") != null
					&& !bd.getString("qaimage").equals("")) {
				((ImageView) mQuestion.findViewById(R.id.qaimage))
						.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(
						(ImageView) mQuestion.findViewById(R.id.qaimage),
						bd.getString("qaimage"), R.drawable.qa_default);
			} else {
				((ImageView) mQuestion.findViewById(R.id.qaimage))
						.setVisibility(View.GONE);
			}
			strimage = bd.getString("qaimagetwo");
			((ImageView) mQuestion.findViewById(R.id.qaimage))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseFragment fragment = CMQdeletImageFragement
									.newInstance(strimage, null);
							((BaseActivity) getActivity())
									.PushFragmentToDetails(fragment);
						}

					});
			WebImageCache.getInstance().loadBitmap(
					(ImageView) mQuestion.findViewById(R.id.leftimage), null,
					R.drawable.left_qa_question);
			((TextView) mQuestion.findViewById(R.id.question)).setText(bd
					.getString("question"));
			// The user's own question gets the fixed title; for any other question the asker's
			// full name comes before the suffix.
			if (mQuestionerUserName.trim().equals(
					CMSettings.GetInstance().GetUserName().trim())) {
				setTitle(getString(R.string.myqadetail));
			} else {
				setTitle(bd.getString("name")
						+ getString(R.string.qadetail));
			}
			pvtext = ((TextView) mQuestion.findViewById(R.id.pv));
			answerText = ((TextView) mQuestion.findViewById(R.id.answer));
			// Labels take the form "<label> 5", the label text followed by a space and the number.
			String str = getString(R.string.qapv);
			str = str + " " + bd.getInt("pv");
			pvtext.setText(str);
			str = getString(R.string.answerda);
			str = str + " " + bd.getInt("count");
			answerText.setText(str);
			// The value badge shows only for a positive value; 0 or less hides it.
			if (bd.getInt("value") > 0) {
				((TextView) mQuestion.findViewById(R.id.value))
						.setVisibility(View.VISIBLE);
				((TextView) mQuestion.findViewById(R.id.value))
						.setText(String.valueOf(bd.getInt("value")));
			} else {
				((TextView) mQuestion.findViewById(R.id.value))
						.setVisibility(View.GONE);
			}
			mAttention = ((CheckBox) mQuestion.findViewById(R.id.but));
			mAttention.setVisibility(View.VISIBLE);
			// The follow box starts from the stored flag, where 1 means followed.
			mAttention.setChecked(bd.getInt("attention") == 1);
			attentionChecked = getActivity().getResources().getString(
					R.string.qa_attention_checked);
			attentionUnChecked = getActivity().getResources().getString(
					R.string.qa_attention_unchecked);
			mAttention
					.setText(mAttention.isChecked() ? attentionChecked : attentionUnChecked);
			mAttention.setTextColor( mAttention.isChecked() ?
					 getActivity().getResources().getColor(R.color.color_text_light)
					 :
					getActivity().getResources().getColor(R.color.qa_attention_unchecked));
			mAttention.setOnClickListener((OnClickListener) this);
			((TextView) mQuestion.findViewById(R.id.pubdate)).setText(bd
					.getString("pubdate"));

			// 显示数据项目
			// 先加入到消息队列
			mlistView.post(new Runnable() {
				public void run() {
					mAdapter.LoadData();
				}
			});
		}
	}

	/**
	 * Handles taps on the follow checkbox, which has already flipped by the time this runs.
	 * Offline, the box is reset to the stored state and made unclickable. If AttentionQuestion
	 * starts a request, the label and color follow the new state, the box is disabled until
	 * OnRating, and the view count moves by one from the stored pv. If AttentionQuestion refuses,
	 * toggle undoes the flip.
	 */
	public void onClick(View v) {
		Bundle bd = getArguments();
		String s2 = new String();
		CMGeneral c = new CMGeneral();
		if (c.IsOffline() == true) {
			mAttention.setChecked(bd.getInt("attention") == 1 ? true
					: false);
			mAttention.setClickable(false);
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.notsupportoffline),
							getString(R.string.guanzhu)), Toast.LENGTH_SHORT)
					.show();
		} else if (mQAList.AttentionQuestion(mQuestionID)) {
			mAttention
			.setText(mAttention.isChecked() ? attentionChecked : attentionUnChecked);
			mAttention.setTextColor(mAttention.isChecked() ?
					 getActivity().getResources().getColor(R.color.color_text_light)
					 :
					getActivity().getResources().getColor(R.color.qa_attention_unchecked));
			mAttention.setEnabled(false);
			String string = getString(R.string.qapv);
			// Trace with pv 5. Not followed: the first tap shows 6 and sets bull, and the next tap
			// shows 5 and clears it. Followed: the first tap shows 4. A followed question with pv
			// 0 leaves both the label and bull unchanged.
			if (bd.getInt("attention") == 1) {
				if (bd.getInt("pv") > 0) {
					if (bull == false) {
						string = string + " " + (bd.getInt("pv") - 1);
						bull = true;
						pvtext.setText(string);
					} else {
						string = string + " " + (bd.getInt("pv"));
						bull = false;
						pvtext.setText(string);
					}
				}
			} else {
				if (bull == false) {
					string = string + " " + (bd.getInt("pv") + 1);
					pvtext.setText(string);
					bull = true;
				} else {
					string = string + " " + bd.getInt("pv");
					bull = false;
					pvtext.setText(string);
				}
			}
		} else {

			mAttention.toggle();

		}
	}

	/**
	 * Rating callback for mQAList, which registered the fragment as its listener. On any failure,
	 * the checkbox is toggled back to its state before the tap.
	 */
	public void OnRating(int nNewRating, int Result) {
		// Re-enabled on every result, matching the disable in onClick.
		mAttention.setEnabled(true);
		if (Result == 0) {
		} else if (Result == 8) {
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.notsupportoffline),
							getString(R.string.guanzhu)), Toast.LENGTH_SHORT)
					.show();
			undoAttention();
		} else {
			Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
			undoAttention();
		}
	}

	/**
	 * Reverses one follow tap: it toggles the box back and resets label and color. It also flips
	 * bull again, unless onClick skipped the count (followed with pv 0 or less). The count is
	 * rebuilt from the stored pv, shifted by one while bull is set; a followed question with pv 5
	 * shows 4, otherwise the stored value.
	 */
	private void undoAttention() {
		Bundle bd = getArguments();
		mAttention.toggle();
		mAttention
				.setText(mAttention.isChecked() ? attentionChecked : attentionUnChecked);
		mAttention.setTextColor(mAttention.isChecked() ?
				getActivity().getResources().getColor(R.color.color_text_light)
				:
				getActivity().getResources().getColor(R.color.qa_attention_unchecked));
		if (bd.getInt("attention") == 1 && bd.getInt("pv") <= 0)
			return;
		bull = !bull;
		int pv = bd.getInt("pv");
		if (bull)
			pv += bd.getInt("attention") == 1 ? -1 : 1;
		pvtext.setText(getString(R.string.qapv) + " " + pv);
	}

	/**
	 * Builds the picture-source dialog: full width at the bottom, closable by a tap outside. The
	 * album button asks for any openable image as request 2. The camera button sets a fixed file
	 * under external storage as the capture output for request 3, creating its folder when the
	 * file is missing, so every capture targets the same file. Cancel closes the dialog.
	 */
	private void initPopImgSelect() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_uplod_select, null);
		popUplodImageSelect = new Dialog(getActivity(),
				R.style.FullHeightDialog);
		Window window = popUplodImageSelect.getWindow();
		window.setGravity(Gravity.BOTTOM);
		popUplodImageSelect.setCanceledOnTouchOutside(true);
		popUplodImageSelect.setContentView(view);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		Button button = (Button) view.findViewById(R.id.button_album);
		button.setOnClickListener((new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				((BaseActivity) getActivity()).startFragmentForResult(intent,
						2, CMQDetailFromWmlFragment.this);
			}
		}));
		Button button1 = (Button) view.findViewById(R.id.button_photograph);
		button1.setOnClickListener((new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				skimPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/skimphto" + "/" + ".jpg";
				File vFile = new File(skimPath);
				if (!vFile.exists()) {
					File vDirPath = vFile.getParentFile();
					vDirPath.mkdirs();
				}
				Uri uri = Uri.fromFile(vFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				((BaseActivity) getActivity()).startFragmentForResult(intent,
						3, CMQDetailFromWmlFragment.this);
			}
		}));
		Button button2 = (Button) view.findViewById(R.id.button_cancel);
		button2.setOnClickListener((new OnClickListener() {
			public void onClick(View v) {
				if (popUplodImageSelect.isShowing())
					popUplodImageSelect.dismiss();
			}
		}));
	}
}
