/*
 * Shows one comment (avatar, author, time, text, like count and reply count, all taken from the
 * fragment arguments) with its replies listed below, and lets the user like the comment or post a
 * reply to it. ReplayAdapter creates cRepalyment on its first load and pages through it using
 * MoreAdapter's hasMoredata/RequestMore, with mbLoading marking a page in flight. The reply button
 * sends text through that same cRepalyment, and a successful reply reloads the list. A like goes
 * through mComment: the button switches at once to the raised count, and OnRating switches it back
 * if the request fails. onDestroyView cancels both business objects.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMRepalycomment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TRepalymentItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMCommentRepalyListFragment extends BaseFragment implements IMCommon.IMSimpleResultListener,IMCommon.IMRatingListener {
	/**
	 * Upper bound on the trimmed reply length, checked before sending; the same number is passed
	 * into the content_over message.
	 */
	private static final int COMMENT_MAX = 200;
	
	private EditText mEditComment = null;
	private String msFlag = null;// 评论条目类型
	private String msID = null;// 条目id
	private String mReplyID = null;// 回复评论id
	private String msClasswareId = null;
	private LinearLayout cReplay = null;
	private ListView mListView = null;
	private ReplayAdapter mAdapter = null;
	private LinearLayout rCommit = null;
	private LinearLayout rPlaylinear = null;
	/**
	 * Like count from argument "pv"; a like shows pvcount + 1 (for example 7 becomes 8), and a
	 * failed like puts back pvcount.
	 */
	private int pvcount;

	/**
	 * Created lazily by ReplayAdapter.LoaData and shared by the adapter and the reply button; it
	 * stays null until that first load has run.
	 */
	private CMRepalycomment cRepalyment = null;
	/**
	 * This fragment is passed for both listener interfaces it implements, so results of mComment's
	 * requests come back to OnRequestFinish and OnRating below.
	 */
	private CMComment mComment = new CMComment(null, this, this);
	/**
	 * From argument "enableComment" (default true); when false the right navigation button is
	 * removed, so the reply panel has no toggle.
	 */
	boolean mEnableComment = true;
	
	/**
	 * Argument keys read later: name, image, time, content, bool, pv, replay, sid, sClasswareId,
	 * sflag, mid and enableComment.
	 */
	public static CMCommentRepalyListFragment newInstance(Bundle args) {
		CMCommentRepalyListFragment f = new CMCommentRepalyListFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.comentrepaly, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		Bundle args = getArguments();
		
		mEnableComment = args.getBoolean("enableComment", true);
		if (mEnableComment) {
			setRightNaviImg(R.drawable.top_button_comment_n);
			// Hides the keyboard, then flips the reply input panel between shown and gone.
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CMGlobal.HideIME(getActivity(), mEditComment);
					if(rCommit != null){
						if(rCommit.isShown()){
							rCommit.setVisibility(View.GONE);	
						}else{
							rCommit.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} else {
			setRightNaviNone();
		}
		
		getView().findViewById(R.id.cutline).setVisibility(View.GONE);
		cReplay = (LinearLayout)getView().findViewById(R.id.questionitem);
		rCommit = (LinearLayout)getView().findViewById(R.id.commitrepaly);
		rPlaylinear = (LinearLayout)getView().findViewById(R.id.listreplayt);
		
		if(args != null){
			setTitle(args.getString("name"));
			WebImageCache.getInstance().loadBitmap((ImageView)cReplay.findViewById(R.id.leftimage), args.getString("image"),
					R.drawable.default_user);		
			((TextView)cReplay.findViewById(R.id.name)).setText(args.getString("name"));
			((TextView)cReplay.findViewById(R.id.datatime)).setText(args.getString("time"));
			((TextView)cReplay.findViewById(R.id.comment)).setText(args.getString("content"));
			// "bool" true means the comment is already liked: the disabled pvp button shows the
			// count; otherwise the clickable pv button does.
			if(args.getBoolean("bool")){
				((Button)cReplay.findViewById(R.id.pv)).setVisibility(View.GONE);
				((Button)cReplay.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
				((Button)cReplay.findViewById(R.id.pvp)).setText(String.valueOf(args.getInt("pv")));
				((Button)cReplay.findViewById(R.id.pvp)).setEnabled(false);
			}else{
				((Button)cReplay.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
				((Button)cReplay.findViewById(R.id.pv)).setText(String.valueOf(args.getInt("pv")));
				((Button)cReplay.findViewById(R.id.pvp)).setVisibility(View.GONE);
			}	
			msID = args.getString("sid");
			msClasswareId = args.getString("sClasswareId");
			msFlag = args.getString("sflag");
			mReplyID = args.getString("mid");
			pvcount = args.getInt("pv");
			// Reply total from argument "replay", formatted into the countrepaly string for the
			// header.
			int count = args.getInt("replay");
			((TextView)cReplay.findViewById(R.id.replaylistcount)).setText(String.format(getString(R.string.countrepaly),String.valueOf(count)));
		}
		
		mEditComment = (EditText)rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addrepaly));
		((Button)rCommit.findViewById(R.id.replaycomit)).setOnClickListener(mCommentListener);
		mListView = (ListView)getView().findViewById(R.id.list);
		mAdapter = new ReplayAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// Posting queues the first list request on the main thread's message queue, so it runs
		// after this method returns; until it runs, getCount reports 0 because cRepalyment is
		// null.
		Handler handler = new Handler();
		handler.post(new Runnable(){
            public void run() {
    			mAdapter.LoaData();
			}
		});
		
		((Button)cReplay.findViewById(R.id.pv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mComment != null){
					if(msClasswareId != null && !msClasswareId.equals("")){
						mComment.CommentLike(msFlag, msID, msClasswareId, mReplyID);
					}else{
						mComment.CommentLike(msFlag, msID, "", mReplyID);
					}
				}
				((Button)cReplay.findViewById(R.id.pv)).setVisibility(View.GONE);
				((Button)cReplay.findViewById(R.id.pvp)).setVisibility(View.VISIBLE);
				((Button)cReplay.findViewById(R.id.pvp)).setText(String.valueOf(pvcount + 1));
				((Button)cReplay.findViewById(R.id.pvp)).setEnabled(false);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels pending requests so their callbacks are not delivered once the view is gone.
		if (mComment != null)
			mComment.Cancel();
		
		if (cRepalyment != null)
			cRepalyment.Cancel();
	}
		
	/**
	 * Validates the trimmed text first: whitespace only shows content_isempty, and 201 characters
	 * shows content_over with 200.
	 */
	private View.OnClickListener mCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			CMGlobal.HideIME(getActivity(), mEditComment);
			if (mEditComment.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			} else {
				// Sends only when flag, id and a non-empty reply target id are all present; the
				// classware id is passed as "" when absent.
				if (msFlag != null && msID != null && mReplyID.length() > 0) {
					if (msClasswareId != null && !msClasswareId.equals("")) {
						// A true return clears the input; the list reload and panel hiding wait
						// for the result callback. A false return keeps the text and shows the
						// sendcommenting message.
						if (cRepalyment.ReplyComment(msFlag, msID, msClasswareId, mReplyID, mEditComment.getText().toString().trim())) {
							mAdapter.notifyDataSetChanged();
							mEditComment.setText("");
						} else {
							Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (cRepalyment.ReplyComment(msFlag, msID, "", mReplyID, mEditComment.getText().toString().trim())) {
							mAdapter.notifyDataSetChanged();
							mEditComment.setText("");
						} else {
							Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Rows are the replies held by cRepalyment, plus one trailing row drawn by MoreAdapter while
	 * more pages remain.
	 */
	private class ReplayAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener,IMCommon.IMSimpleResultListener {
		public ReplayAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public void LoaData() {
			if (cRepalyment == null)
				cRepalyment = new CMRepalycomment(this, this);

			cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
		}

		@Override
		public int getCount() {
			if (cRepalyment == null) {
				return 0;
			} else {
				int nCount = cRepalyment.GetItemCount();
				// Example: 10 loaded replies and not at the end gives 11 rows, the last being the
				// load-more row.
				nCount = hasMoredata() ? nCount + 1 : nCount;
				return nCount;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the trailing load-more row, and for the single row shown while a
			// load is pending.
			if (cRepalyment == null || (mbLoading && getCount() == 1) || (hasMoredata() && position == getCount() - 1)) {
				return null;
			}
			
			TRepalymentItem item = new TRepalymentItem();
			cRepalyment.GetItem(position, item);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = null;
			if (convertView != null) {
				o = convertView.getTag();
			}
			
			// The class name of the recycled view's tag tells reply rows (ViewHolder) from rows
			// produced by super.getView.
			String s = new String();
			if (o != null)
				s = o.getClass().getSimpleName();
			
			// The trailing row, or the only row while loading, is drawn by MoreAdapter.
			if ((hasMoredata() && position == getCount() - 1) || (mbLoading && getCount() == 1)) {
				// 加载更多项
				return super.getView(position, convertView, parent);
			} 
			
			// 回复项
			ViewHolder holder;
			// Inflates a fresh row when there is nothing to recycle or the recycled view came from
			// MoreAdapter.
			if (convertView == null || !s.equalsIgnoreCase("ViewHolder")) {
				convertView = mInflater.inflate(R.layout.list_coment_repaly,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.replayname);
				holder.image = (ImageView) convertView.findViewById(R.id.leftimage);
				holder.datetime = (TextView) convertView.findViewById(R.id.replaytime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			TRepalymentItem item = new TRepalymentItem();
			cRepalyment.GetItem(position, item);
			WebImageCache.getInstance().loadBitmap(holder.image, item.GetHeadImage(), R.drawable.default_user);
			// Author name and trimmed reply text are joined in one line as "name: text".
			holder.name.setText(item.GetFullName() + ": " + item.GetComment().trim());
			holder.datetime.setText(item.GetDatetime());
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView image;
			TextView datetime;
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Cleared before the view check so that paging can start again even if the screen was
			// torn down.
			mbLoading = false;
			// No UI work once the fragment's view is gone.
			if (CMCommentRepalyListFragment.this.getView() == null)
				return;

			notifyDataSetChanged();
			// 0 shows the replies section, 4 hides it without a message, and any other code shows
			// getrepalyfail.
			if (Result != 0 && Result != 4) {
				Toast.makeText(getActivity(), getString(R.string.getrepalyfail), Toast.LENGTH_SHORT).show();
			} else{
            	if(Result == 0){
            		rPlaylinear.setVisibility(View.VISIBLE);
            	}else{
            		rPlaylinear.setVisibility(View.GONE);
            	}
            }
		}
		
		@Override
		public boolean hasMoredata() {
			// Dereferences cRepalyment; getCount and getView reach it only after LoaData has
			// created it.
			return !cRepalyment.IsEnd();
		}

		@Override
		public void RequestMore() {
			// mbLoading is set only when a further page request was actually started.
			if (hasMoredata() && cRepalyment.RequestMore()) {
				mbLoading = true;
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Result of posting a reply. On success the input panel is closed, the list is reloaded
		 * from the start and shown, and the screen's result becomes RESULT_OK.
		 */
		@Override
		public void OnRequestFinish(int Result) {
			if (Result != 0) {
				Toast.makeText(getActivity(), getActivity().getText(R.string.commentrepalyfail).toString(), Toast.LENGTH_SHORT).show();
			} else {
				if(rCommit.isShown()){
					rCommit.setVisibility(View.GONE);
				}
				if (cRepalyment != null){
					cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
					rPlaylinear.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
				// tells the comment list to reload when this screen closes
				((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
				Toast.makeText(getActivity(), getActivity().getText(R.string.commentrepalysucess).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fragment-level result callback: on success it hides the input panel, reloads the reply list
	 * and refreshes the adapter, but sets no activity result.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		if (Result != 0) {
			Toast.makeText(getActivity(), getActivity().getText(R.string.commentrepalyfail).toString(), Toast.LENGTH_SHORT).show();
		} else {
			if(rCommit.isShown()){
				rCommit.setVisibility(View.GONE);
			}
			if (cRepalyment != null){
				cRepalyment.RequestRepalyCommentList(msFlag, mReplyID);
				mAdapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), getActivity().getText(R.string.commentrepalysucess).toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		// Result 0 keeps the raised count; the duplicate code keeps the liked look and only shows
		// a message; any other failure brings back the clickable pv button with the original
		// count.
		if(Result != 0){
			// -14: 重复点赞
			if(Result == -14){
				Toast.makeText(getActivity(), getString(R.string.commentlikdupli), Toast.LENGTH_SHORT).show();
			}else{
				((Button)cReplay.findViewById(R.id.pvp)).setVisibility(View.GONE);
				((Button)cReplay.findViewById(R.id.pv)).setVisibility(View.VISIBLE);
				((Button)cReplay.findViewById(R.id.pv)).setText(String.valueOf(pvcount));
				Toast.makeText(getActivity(), getString(R.string.commentlikfailed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
