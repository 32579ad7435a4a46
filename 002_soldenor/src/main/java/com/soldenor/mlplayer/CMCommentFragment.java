/*
 * Shows a paged, pull-to-refresh list of comments for an item chosen by flag, id and an optional
 * classware id, and lets the user post a comment, like one, or open a reply dialog for one.
 * onActivityCreated reads the arguments, builds the inner CommentAdapter and posts the first
 * LoadComment call to the list. LoadComment creates the shared CMComment object and passes the
 * adapter to it as update, simple-result and rating listener. CMComment then calls
 * OnUpdateDataFinish when a list request ends, OnRequestFinish when a send ends and OnRating when
 * a like ends. Each successful send raises commentIndex, which goes back to the caller as
 * "commentCount", and onDestroyView cancels pending CMComment work.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.IMCommon.IMRatingListener;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.ListViewCustom.OnRefreshListener;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

/**
 * The fragment is its own OnFragmentResultListener so the reply dialog started from a row reports
 * back to onFragmentResult; the OnItemClickListener method is empty.
 */
public class CMCommentFragment extends BaseFragment implements OnItemClickListener,BaseActivity.OnFragmentResultListener{
	
	private ListViewCustom mListComment = null;
	private CommentAdapter mCommentAdapter = null;

	/**
	 * Request parameters copied from the arguments in onActivityCreated; the adapter keeps its own
	 * copies of flag, id and classware id, which LoadComment sets.
	 */
	private String msFlag = null;
	private String msID = null;
	private String msTitle = null;
	private String msClasswareId=null;
	
	// Request code for the reply list dialog
	private static final int   RC_COMMENT_REPLAY_LIST        = 1;
	/**
	 * Upper bound on the trimmed comment length, checked before sending: 200 characters is sent,
	 * 201 is rejected with the content_over message.
	 */
	private static final int  COMMENT_MAX						 =200;
    /**
     * Input row with the edit box and send button; the right navigation button toggles it and a
     * successful send hides it.
     */
    private LinearLayout rCommit = null;
    /**
     * Created on the first LoadComment that passes its checks, then shared by the adapter, the
     * send listener, the like buttons and onDestroyView; it stays null if flag or id is empty.
     */
    private CMComment mComment = null;
    /**
     * Shown when a list request finishes with result 4 and hidden when it finishes with result 0.
     */
    private TextView mImage=null;
    private EditText mEditComment = null;
    /**
     * Count of comments sent successfully while this view exists; reset to 0 in onActivityCreated
     * and returned as "commentCount".
     */
    private int commentIndex=0;
    /**
     * Defaults to true and is overwritten from the "enableComment" argument; when false the right
     * navigation button is removed, and the value is also passed on to the reply dialog.
     */
    boolean			mEnableComment=true;
	
	/**
	 * Stores each value in the argument Bundle under the key that onActivityCreated reads back, so
	 * the values survive the system recreating the fragment.
	 */
	public static CMCommentFragment newInstance(String stitle,String sid,String sflag,String sClasswareId,boolean enableComment)
	{
		CMCommentFragment f = new CMCommentFragment();
		
		
		Bundle args = new Bundle();
		args.putString("title", stitle);
		args.putString("id", sid);
		args.putString("flag", sflag);
		args.putString("sClasswareId", sClasswareId);
		args.putBoolean("enableComment", enableComment);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup happens later in onActivityCreated through
        // getView(), so this must return the inflated root.
        View	v = inflater.inflate(
                R.layout.ui_list, container, false);
        
        return v;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // In offline mode the fragment asks to finish and shows the notsupportoffline toast, but
        // the setup below still runs in this same call.
        CMGeneral   genral = new CMGeneral();
        
        if(genral.IsOffline())
        {
            finish();
            
            Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline),
                    getString(R.string.coursecomment)), Toast.LENGTH_SHORT)
            .show();
        }
        
        
        // Reading the argument with a default keeps commenting on when the key is absent.
        mEnableComment = this.getArguments().getBoolean("enableComment",true);
        commentIndex=0;
        mImage=(TextView) getView().findViewById(R.id.browser_nullp);
        
        setLeftBack();
        // The back button stores commentCount in the fragment result before finishing, so the
        // caller learns how many comments were posted here.
        setLeftOnClick(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.putExtra("commentCount", commentIndex);
                ((BaseActivity) getActivity()).setFragmentResult(
                        Activity.RESULT_OK, intent);
            	finish();
            }
        });
        
        if( mEnableComment ) {
            setRightNaviImg(R.drawable.top_button_comment_n);
            setRightOnClick(new OnClickListener() {
                public void onClick(View v) {
                    // The keyboard is hidden first so it does not stay up over an input row that
                    // is being hidden.
                    CMGlobal.HideIME(getActivity(), mEditComment);
                    
                    if( rCommit!=null )
                    {
                        // isShown is true only when the row and all its ancestors are visible; the
                        // row switches between GONE and VISIBLE.
                        if(rCommit.isShown())
                            rCommit.setVisibility(View.GONE);
                        else
                            rCommit.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            setRightNaviNone();
        }

        // The send button is wired to mCommentListener, which reads mEditComment and the request
        // fields assigned a few lines below.
        rCommit = (LinearLayout) getView().findViewById(R.id.commitrepaly);
        mEditComment = (EditText) rCommit.findViewById(R.id.edit);
        
        mEditComment.setHint(getString(R.string.addcomment));
        
        Button	cm = (Button) rCommit.findViewById(R.id.replaycomit);
        cm.setOnClickListener(mCommentListener);
        
        mListComment = (ListViewCustom)getView().findViewById(R.id.list);
        msID = this.getArguments().getString("id");
        msFlag = this.getArguments().getString("flag");	
        msTitle = this.getArguments().getString("title");
        msClasswareId = this.getArguments().getString("sClasswareId");
        
        setTitle(getString(R.string.allcomment));
        
        // An adapter already held by this fragment instance is reused; it also serves as the
        // list's pull-to-refresh listener.
        if( mCommentAdapter == null)
            mCommentAdapter = new CommentAdapter(getActivity());
        
        mListComment.setAdapter(mCommentAdapter);
        mListComment.setonRefreshListener(mCommentAdapter);
        mListComment.setDividerHeight(0);
        
        // Posting defers the first request until the list is attached; the wait indicator started
        // here is dismissed in OnUpdateDataFinish.
        mListComment.post(new Runnable() {
            @Override
            public void run() {
            	mCommentAdapter.LoadComment(msFlag, msID,msClasswareId);
                startWait();
            }
        });
	}
    
	//评论上传
    private OnClickListener mCommentListener = new OnClickListener() {
        public void onClick(View v) {
        	CMGlobal.HideIME(getActivity(), mEditComment);
        	// Checks run in order: empty after trimming, then longer than COMMENT_MAX, then flag
        	// and id present. For example "  hi  " trims to "hi", two characters, and is sent; if
        	// flag or id is null, nothing happens and no message is shown.
        	if(mEditComment.getText().toString().trim().length()==0)
        	{
        		Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
        	}
        	else if(mEditComment.getText().toString().trim().length()>COMMENT_MAX)
        	{
        		Toast.makeText(getActivity(), getString(R.string.content_over,COMMENT_MAX), Toast.LENGTH_SHORT).show();
        	}
        	else if(msFlag != null && msID != null)
        	{
        	    // A null or empty classware id is sent as "", so CMComment always gets a non-null
        	    // string. The box is cleared only when SendComment returns true, a false return
        	    // shows sendcommenting, and the final outcome arrives later in OnRequestFinish.
        	    if (msClasswareId!=null && !msClasswareId.equals("")){
                    if(mComment.SendComment(msFlag, msID, msClasswareId, mEditComment.getText().toString().trim(), false))
                        mEditComment.setText("");
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
                    }
                }else {
                        if(mComment.SendComment(msFlag, msID, "", mEditComment.getText().toString().trim(), false))
                            mEditComment.setText("");
                        else
                        {
                            Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        };
    };  
    

    /**
     * Serves rows from CMComment, adds a "load more" footer through MoreAdapter, and receives
     * every CMComment callback as well as the list's pull-to-refresh.
     */
    private class CommentAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMRatingListener,OnRefreshListener{
    
        /**
         * These fields hide the fragment's msFlag and msID inside the adapter and are set by
         * LoadComment; msClasswareId, with a lower-case d, still refers to the fragment's field.
         */
        private String      msFlag = null;
        private String      msID = null;
        private String msClasswareID=null;
        
        public CommentAdapter(Context c) {
            // Keeps the inflater that getView uses to build comment rows.
            mInflater = LayoutInflater.from(c);

        }

        public void LoadComment(String sFlag,String sID,String sClasswareId)
        {
            // The call is ignored when id or flag is null or empty, so mComment is not created for
            // such arguments and the list stays empty.
            if(sID == null || sFlag == null ||sID.length() <= 0 || sFlag.length() <= 0)
                return;
          
            // mComment is created once, with this adapter in all three listener roles; later loads
            // reuse it.
            if( mComment == null )
                mComment = new CMComment(this, this, this);
            
            msFlag = sFlag;
            msID = sID;
            msClasswareID=sClasswareId;
            if (msClasswareID!=null && !msClasswareID.equals(""))
            {
                // Both branches request the first page; only the classware id differs, with null
                // normalised to "".
                mComment.RequestCommentList(sFlag, sID, msClasswareID);
            }
            else
                mComment.RequestCommentList(sFlag, sID, "");
            
            mListComment.setDividerHeight(0);
            
            // mbLoading makes the list show the lone loading row until OnUpdateDataFinish clears
            // it.
            mbLoading = true;
            notifyDataSetChanged();
        }
        
        @Override
        public void OnUpdateDataProgress( int nPercent )
        {
         //NOP
               
        }
        
        @Override
        public void OnUpdateDataFinish( int Result )
        {  
            
            // cancelWait runs before the view check so the wait indicator is dismissed even when
            // the view is already gone; the remaining UI updates are skipped in that case.
            cancelWait();
            
            if( CMCommentFragment.this.getView() == null)
               return;
           
            // Ends any pull-to-refresh animation, restores the one-pixel divider hidden during
            // loading, and redraws with the loaded rows.
            mListComment.onRefreshComplete();
            mListComment.setDividerHeight(1);
            mbLoading = false;      
            
            notifyDataSetChanged();
            
           // Result 0 sets the list background and hides the empty view, 4 shows the empty view, 8
           // shows the offline message, and any other value shows commentrequestfail through the
           // application context.
           if( Result == 0 )
           {
               mListComment.setBackgroundResource(R.drawable.list_bg);
               mImage.setVisibility(View.GONE);
           }
           else if(Result == 4)
              mImage.setVisibility(View.VISIBLE);
           else if(Result == 8)
           {
               Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline),
                       getString(R.string.coursecomment)), Toast.LENGTH_SHORT)
               .show();
           }
           else 
           {
                   CMGlobal gl = CMGlobal.getInstance();
                   Toast.makeText(gl.GetApplication(), gl.GetApplication().getText(R.string.commentrequestfail).toString(), Toast.LENGTH_SHORT).show();
           }
        }
        
        
        //--------------------------------------
        //Adapter Methods
        //--------------------------------------
        @Override
        public boolean hasMoredata() {
            
           // More data exists until CMComment reports the end; getView uses this to treat the last
           // row as the footer.
           return !mComment.IsEnd();
        }
        @Override
        public void RequestMore() {
            // The loading state is set only when CMComment accepts the request, so a refused
            // request leaves the footer unchanged.
            if( !mComment.IsEnd() )
            {
                if( mComment.RequestMore()  )
                {
                    mbLoading = true;
                    notifyDataSetChanged();
                }
            }
            
        };
        
        @Override
        public int getCount() {
            
            // For example, 10 loaded items with more available give 11 rows, the last being the
            // footer; once the end is reached the count is 10.
            int nCount = 0;
            
            if( mComment == null)
                return 0;
            
            nCount = mComment.GetItemCount();
            
            // Extra row for the "load more" footer
            if( !mComment.IsEnd() )
                nCount++;
                
            
            return nCount;
        }

        @Override
        public Object getItem(int position) {
            
            TCommentItem    item = null;
            
            // Returns null for the footer row and for the lone loading row, and otherwise copies
            // the item at position into a new TCommentItem. With 10 items loaded and more pending,
            // getItem(10) is null.
            if( mComment == null || (mbLoading&&getCount()==1) || ( !mComment.IsEnd() && position == mComment.GetItemCount())) 
                return item;      
            
            item = new TCommentItem();
            
            mComment.GetItem(position, item);
            return item;

        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }
        
        /**
         * Caches one comment row's child views; getView recognises a reusable row by its tag's
         * simple class name being "ViewHolder".
         */
        class ViewHolder{
            ImageView headimage;
            TextView name;
            TextView datatime;
            TextView comment;
            Button pv;
            Button replies;
            Button pvp;
            LinearLayout repalylinear;
            TextView repalyname;
            TextView repalytime;
            TextView repalycontent;
            TextView repalycount;
            LinearLayout secondlinear;
            TextView repalytimep;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            View v = null;
            
            Object o = null;
            // A footer view from MoreAdapter may carry another tag type or none, so checking the
            // tag's class name keeps a footer from being cast to ViewHolder.
            if( convertView != null )
                o = convertView.getTag();
            
            String   s = new String();
            
            if(o != null )
                s = o.getClass() .getSimpleName();
            
            // The last row, when more data exists, and the lone row during a first load go to
            // MoreAdapter's getView; every other position is a comment row.
            if( (hasMoredata()&&position == getCount() -1)||(mbLoading&&getCount()==1))
                v = super.getView(position, convertView, parent);
            else {
                ViewHolder holder = null;
                if (convertView != null&&s.equalsIgnoreCase("ViewHolder")) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.listitem_comment,
                            null);
                    holder = new ViewHolder();
                    holder.headimage = (ImageView)convertView.findViewById(R.id.leftimage);
                    holder.name = (TextView)convertView.findViewById(R.id.name);
                    holder.pv = (Button)convertView.findViewById(R.id.pv);
                    holder.pvp = (Button)convertView.findViewById(R.id.pvp);
                    holder.replies = (Button)convertView.findViewById(R.id.replies);
                    holder.datatime = (TextView)convertView.findViewById(R.id.datatime);
                    holder.comment = (TextView)convertView.findViewById(R.id.comment);
                    holder.repalylinear = (LinearLayout)convertView.findViewById(R.id.replaylinear);
                    holder.secondlinear =(LinearLayout)convertView.findViewById(R.id.secondLinear);
                    holder.repalycontent=(TextView)convertView.findViewById(R.id.repalycontent);
                    holder.repalycount=(TextView)convertView.findViewById(R.id.replaycount);
                    holder.repalyname =(TextView)convertView.findViewById(R.id.replayname);
                    holder.repalytime = (TextView)convertView.findViewById(R.id.replaytime);
                    holder.repalytimep = (TextView)convertView.findViewById(R.id.replaytimep);
                    convertView.setTag(holder);
                }
                final TCommentItem   item = new TCommentItem();
                
                mComment.GetItem(position, item);
                TCommentItem   itemp = null;
                // With no replies the reply block is hidden. With one reply, the first is shown
                // and the second line hidden. With two or more, the first two are shown, and
                // repalycount shows the Getreply total, which can exceed the two shown.
                if(item.GetChildItemCount()>0)
                {
                    itemp = new TCommentItem();
                    if(item.GetChildItemCount()==1)
                    {
                        item.GetChildItem(0, itemp);
                        holder.repalycount.setText(String.format(getString(R.string.countrepaly),String.valueOf(item.Getreply())));
                        holder.repalyname.setText(itemp.GetFullName()+": "+itemp.GetComment().trim());
                        holder.repalytime.setText(itemp.GetDatetime());
                        holder.repalylinear.setVisibility(View.VISIBLE);
                        holder.secondlinear.setVisibility(View.GONE);
                    }
                    else {
                        item.GetChildItem(0, itemp);
                        holder.repalycount.setText(String.format(getString(R.string.countrepaly),String.valueOf(item.Getreply())));
                        holder.repalyname.setText(itemp.GetFullName()+": "+itemp.GetComment().trim());
                        holder.repalytime.setText(itemp.GetDatetime());
                        holder.repalylinear.setVisibility(View.VISIBLE);
                        holder.secondlinear.setVisibility(View.VISIBLE);
                        item.GetChildItem(1, itemp);
                        holder.repalytimep.setText(itemp.GetDatetime());
                        holder.repalycontent.setText(itemp.GetFullName()+": "+itemp.GetComment());
                    }
                }
                else{
                    holder.repalylinear.setVisibility(View.GONE);
                }

                // A liked comment shows the disabled pvp button with the count, so it cannot be
                // liked again from this row; otherwise the clickable pv button shows the count.
                if(item.GetIsLiked())
                {
                    holder.pv.setVisibility(View.GONE);
                    holder.pvp.setVisibility(View.VISIBLE);
                    holder.pvp.setText(String.valueOf(item.Getpv()));
                    holder.pvp.setEnabled(false);
                }
                else{
                    holder.pv.setVisibility(View.VISIBLE);
                    holder.pvp.setVisibility(View.GONE);
                    holder.pv.setText(String.valueOf(item.Getpv()));
                }
                // A new listener on each bind captures this row's position and re-reads the item
                // when clicked. It passes the item's fields and the request ids to the reply
                // dialog, whose OK result reloads the list through onFragmentResult.
                mRepalyListerner = new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        TCommentItem   item = new TCommentItem();
                        mComment.GetItem(position, item);
                        
                        Bundle  args = new Bundle();
                        args.putString("image", item.GetHeadImage());
                        args.putString("name", item.GetFullName());
                        args.putString("content", item.GetComment());
                        args.putString("time",item.GetDatetime());
                        args.putInt("pv", item.Getpv());
                        args.putString("sflag", msFlag);
                        args.putString("sid", msID);
                        args.putString("mid",item.GetID());
                        args.putString("sClasswareId", msClasswareId);
                        args.putBoolean("bool", item.GetIsLiked());
                        args.putInt("replay", item.Getreply());
                        args.putBoolean("enableComment", mEnableComment);
                        CMCommentRepalyListFragment repalylistfragment = CMCommentRepalyListFragment.newInstance(args);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(repalylistfragment,
                                RC_COMMENT_REPLAY_LIST, CMCommentFragment.this);
                        
                    }
                };
                holder.repalylinear.setOnClickListener(mRepalyListerner);
                 holder.replies.setVisibility(View.VISIBLE);
                 holder.replies.setOnClickListener(mRepalyListerner);
                 holder.pv.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        TCommentItem   item = new TCommentItem();
                        mComment.GetItem(position, item);
                        
                        // Uses the fragment's msClasswareId as it stands; the outcome arrives in
                        // OnRating, and the row is redrawn only after notifyDataSetChanged there.
                        mComment.CommentLike(msFlag, msID, msClasswareId, item.GetID());
                    }
                });
                 
                 v = convertView;
                 // Loads the avatar through WebImageCache, passing default_user as the default
                 // image resource.
                 WebImageCache.getInstance().loadBitmap(holder.headimage,item.GetHeadImage(),R.drawable.default_user);
                 holder.name.setText(item.GetFullName());
                 holder.replies.setText(String.valueOf(item.Getreply()));
                 holder.datatime.setText(item.GetDatetime());
                 
                 holder.comment.setText(item.GetComment());
            }
            
          return v;
        }
        
        @Override
        public void OnRequestFinish( int Result )
        {

            // After the view is destroyed no UI work is done for a finished send.
            if( CMCommentFragment.this.getView() == null )
                return;

            mbLoading = false;
            // A failed send shows commentfail and leaves the input row and the count as they were.
            if(Result != 0)
            {
                CMGlobal gl = CMGlobal.getInstance();
                Toast.makeText(gl.GetApplication(), gl.GetApplication().getText(R.string.commentfail).toString(), Toast.LENGTH_SHORT).show();
            }
            else {
                // On success the input row is hidden, the count goes up and the first page is
                // requested again. The two classware conditions below are complementary, so
                // exactly one reload runs, with null or empty sent as "". The getrepalynull
                // message is shown last.
                if(rCommit.isShown())
                    rCommit.setVisibility(View.GONE);
                commentIndex++;
                if(mComment!=null)
                    if(msClasswareId==null || msClasswareId.equals("")){
                        mComment.RequestCommentList(msFlag, msID,"");
                        mCommentAdapter.notifyDataSetChanged();
                    }
                if(mComment!=null)
                    if(msClasswareId!=null && !msClasswareId.equals("")){
                        mComment.RequestCommentList(msFlag, msID,msClasswareId);
                        mCommentAdapter.notifyDataSetChanged();
                    }
                // The count of comments sent here so far is the result, whichever way the screen
                // is left.
                Intent intent = new Intent();
                intent.putExtra("commentCount", commentIndex);
                ((BaseActivity) getActivity()).setFragmentResult(
                        Activity.RESULT_OK, intent);
                            
                Toast.makeText(getActivity(), getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();
            }

            
        }
        
        @Override
        public void OnRating( int nNewRating, int Result )
        {
            // Result 0 redraws the rows so the liked state shows; -14 shows commentlikdupli, and
            // any other value shows commentlikfailed.
            if(Result == 0)
            {
                mCommentAdapter.notifyDataSetChanged();
            }
            else if(Result == -14)
            {
                Toast.makeText(getActivity(), getString(R.string.commentlikdupli), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.commentlikfailed), Toast.LENGTH_SHORT).show();
            }
            
        }
        
        /**
         * Overwritten on every comment-row bind; each row's reply views hold the listener made for
         * them.
         */
        private OnClickListener mRepalyListerner;

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads the first page with the classware id normalised to "";
            // LoadComment sets the loading state, and OnUpdateDataFinish ends the refresh through
            // onRefreshComplete.
            if (msClasswareID!=null && !msClasswareID.equals(""))
            {
                mCommentAdapter.LoadComment(msFlag, msID, msClasswareID);  
            }
            else
                mCommentAdapter.LoadComment(msFlag, msID, "");
        }

        
        }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // After the reply dialog returns OK (a reply was sent), the list reloads with the same
        // flag, id and classware id.
        if (requestCode == RC_COMMENT_REPLAY_LIST && resultCode == Activity.RESULT_OK) {
            // As with the first load, the reload is posted to the list and shows the wait
            // indicator; any other request code or result is ignored.
            mListComment.post(new Runnable() {
                @Override
                public void run() {
                    mCommentAdapter.LoadComment(msFlag, msID, msClasswareId);
                    startWait();
                }
            });
       }

    }

    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
        // Pending CMComment work is cancelled when the view goes away; OnUpdateDataFinish and
        // OnRequestFinish also return early once getView() is null.
        if(mComment != null)
            mComment.Cancel();

    }
    
    /**
     * Rows react to clicks only through their own buttons and reply block, so this handler does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {

    }
    
}
