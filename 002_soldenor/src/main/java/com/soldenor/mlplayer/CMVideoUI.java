/*
 * Plays a video or audio URL full screen on an SDL surface through the shared CMPlayerUtility
 * taken from CMGlobal. onCreate checks the login, initialises the player (retrying once after
 * Close), maps the intent's type extra to a mode number and opens the formatted URL. The surface
 * callbacks hand the drawing surface to the player, and the MediaController drives playback
 * through the MediaPlayerControl methods, which delegate to mPlayerUtility. A popup menu offers
 * favourite, comment, like and share actions on CMGlobal's current play item, and playback
 * restarts through start() whenever the fragment back stack empties.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.MediaController;
import com.soldenor.zydx.R;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class CMVideoUI extends SDLActivity implements IMDataInter.IMPlayerUtilityObserver,
        MediaController.MediaPlayerControl, SurfaceHolder.Callback, IMCommon.IMRatingListener,IMCommon.IMUpdateDataListener {

    @SuppressWarnings("unused")
    private static final String TAG = "CMVideoUI";

    /**
     * Created in initView; its control calls come back to this activity's MediaPlayerControl
     * methods.
     */
    private MediaController mController = null;
    /**
     * Shared player from CMGlobal. It stays null when the user is not logged in or no player
     * exists, and each control method checks it.
     */
    private CMPlayerUtility mPlayerUtility = null;
    private boolean mFullScreen = false;
    private PopupWindow mPopMenu = null;
    private Bitmap m_bitmap = null;
    /**
     * Tells whether m_showRect matches the current surface; surfaceChanged clears it so that
     * VideoDraw recomputes the rectangle.
     */
    private boolean m_bHasCal = false;
    /**
     * Area inside the surface where a decoded frame fits, filled in by CalcShowRect.
     */
    private Rect m_showRect = new Rect();
    /**
     * Bound to the looper of the thread that constructs the activity; back() uses it to delay
     * finish.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds a share request from the current play item with selectmode 4 and shows it as a
     * CMInteractiveFragment in the details area.
     */
    View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            TBrowserItem plstItem = CMGlobal.getInstance().mPlayUIData.item;
            Bundle dialog=new Bundle();
            dialog.putInt("selectmode",4);
            dialog.putInt("model", plstItem.GetModel());
            dialog.putString("flag",plstItem.GetFlag());
            dialog.putString("title",plstItem.GetTitle());
            dialog.putString("desc", plstItem.GetDescription());
            dialog.putString("image", plstItem.GetThumbs());
            dialog.putString("sid",plstItem.GetID());
            CMInteractiveFragment f=CMInteractiveFragment.newInstance(1, dialog);
            PushFragmentToDetails(f);
        }
    };
    /**
     * Closes the popup if it is showing, then adds the current play item to favourites.
     */
    View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mPopMenu != null && mPopMenu.isShowing()) {
                mPopMenu.dismiss();
            }
            CMGlobal gl = CMGlobal.getInstance();
            gl.FavoriteItem(CMVideoUI.this, gl.mPlayUIData.item);
        }
    };
    View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed without a check, so this listener relies on popdata having
            // already built mPopMenu.
            mPopMenu.dismiss();
            CMCommentFragment fragment = null;
            CMGlobal gl = CMGlobal.getInstance();
            // Courseware items pass their set ID as the second argument and their own ID as the
            // fourth; other items pass their own ID second and an empty string fourth.
            if (gl.mPlayUIData.item instanceof TCoursewareItem) {
                TCoursewareItem item = (TCoursewareItem) gl.mPlayUIData.item;
                fragment = CMCommentFragment.newInstance(
                        item.GetTitle(), item.GetSetID(), item.GetFlag(), item.GetID(),item.GetEnablecomment());
            } else {
            	fragment = CMCommentFragment.newInstance(gl.mPlayUIData.item.GetTitle(),
                        gl.mPlayUIData.item.GetID(),
            			gl.mPlayUIData.item.GetFlag(), "",
                        gl.mPlayUIData.item.GetEnablecomment());
            }
            PushFragmentTo(fragment, null, 0);
        }
    };
    View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Resumes playback through start() whenever the back stack count drops to zero, e.g. after a
     * pushed comment or share screen is popped.
     */
    FragmentManager.OnBackStackChangedListener mbackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            FragmentManager fg = getSupportFragmentManager();
            if (fg.getBackStackEntryCount() <= 0) {
                start();
            }
        }
    };

    public CMVideoUI() {
        mController = null;
    }

    /**
     * Order matters here: the inherited mSurface must be set before the controller is anchored to
     * it, and popdata must run before the pop button's listener can toggle mPopMenu.
     */
    private void initView() {
        mSurface = (SDLSurface)findViewById(R.id.videoctrl);
        // Play mode 1 selects full screen; any other value does not.
        if (CMSettings.GetInstance().GetPlayMode() == 1) {
            mFullScreen = true;
        } else {
            mFullScreen = false;
        }
        ImageButton bt = (ImageButton) findViewById(R.id.favoritebutton);
        if (bt != null) {
            bt.setOnClickListener(mFavoriteOnClickListener);
        }
        ImageButton bt1 = (ImageButton) findViewById(R.id.commentbutton);
        if (bt1 != null) {
            bt1.setOnClickListener(mCommentOnClickListener);
        }
        // Registers this activity for surfaceCreated, surfaceChanged and surfaceDestroyed, which
        // attach and detach the player's output.
        mSurface.getHolder().addCallback(this);
        
    	mController = null;
        mController = new MediaController(this);
        mController.setMediaPlayer(this);
        mController.setAnchorView(mSurface);
        
        popdata();

        ImageButton mPopButton = (ImageButton) mController
                .findViewById(R.id.poptbutton);
        mPopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPopMenu.isShowing()) {
                    mPopMenu.dismiss();
                } else {
                    // Opens the menu 15 pixels below the button, then shows the controller again
                    // with a 20000 argument.
                    mPopMenu.showAsDropDown(v, 0, 15);
                    mPopMenu.update();
                    mController.show(20000);
                }
            }
        });
    }

    private void popdata() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_pop_course, null);
        // An alpha of 230 out of 255 makes the menu background slightly translucent.
        view.getBackground().setAlpha(230);
        mPopMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopMenu.setOutsideTouchable(true);
        mPopMenu.setFocusable(true);
        // ColorDrawable(0) gives the popup a fully transparent background.
        mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

        Button btF = (Button) view.findViewById(R.id.favoritebutton);
        if (btF != null) {
            btF.setOnClickListener(mFavoriteOnClickListener);
        }
        Button btC = (Button) view.findViewById(R.id.commentbutton);
        if (btC != null) {
            btC.setOnClickListener(mCommentOnClickListener);
        }
        Button btL = (Button) view.findViewById(R.id.likebutton);
        // The like state is read once, when the popup is built. If it is true, the like button is
        // shown selected, and tapping it shows duplicaterating instead of rating.
        final boolean mBool = CMGlobal.getInstance().mWmlUIData.bool;
        Button btS = (Button) view.findViewById(R.id.share);
        btS.setVisibility(View.VISIBLE);
        btS.setOnClickListener(mShareListener);
        if (mBool) {
            btL.setSelected(true);
        }
        if (btL != null) {
            btL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopMenu.dismiss();
                    if (mBool) {
                        Toast.makeText(CMVideoUI.this,
                                getString(R.string.duplicaterating),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        CMGlobal gl = CMGlobal.getInstance();
                        TBrowserItem mComment = gl.mPlayUIData.item;
                        // Rating goes through the play item with this activity as the rating
                        // listener, so OnRating receives the outcome.
                        mComment.SetListener(null, CMVideoUI.this);
                        mComment.RatingCourseinfo();
                    }
                }
            });
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature must be set before setContentView, or requesting
        // the feature fails.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.player);

        // Without a login the activity hands off to the login screen and skips all player setup,
        // which leaves mPlayerUtility null.
        if (!CMGlobal.getInstance().mLoginUIData.mblogin) {

            CMGlobal.getInstance().BackToLogin(this);

        } else {

            mPlayerUtility = CMGlobal.getInstance().GetPlayUtility();
            if (mPlayerUtility != null) {

                initView();
                getSupportFragmentManager().addOnBackStackChangedListener(mbackListener);

                mPlayerUtility.SetObserver(this);

                // If Init fails, the player is closed and initialised once more; a second failure
                // returns without opening any URL.
                if (!mPlayerUtility.Init()) {
                    mPlayerUtility.Close();
                    if (!mPlayerUtility.Init())
                        return;
                }

                // The intent must carry a type extra and may carry url, filename and title; a null
                // filename is passed on as an empty string.
                String sType = getIntent().getExtras().getString("type");
                String sUrl = getIntent().getExtras().getString("url");
                String sName = getIntent().getExtras().getString("filename");
                String sTitle = getIntent().getExtras().getString("title");
                mController.setTitle(sTitle);

                // Types not matched below keep mode 0; matching ignores case, e.g. "VIDEO/3MV"
                // gives 2.
                int nMode = 0;
                if (sType.equalsIgnoreCase("video/3mv")) {
                    nMode = 2;
                } else if (sType.equalsIgnoreCase("audio/3ma")) {
                    nMode = 5;
                } else if (sType.equalsIgnoreCase("audio/aac")) {
                    nMode = 12;
                }
                CMGeneral wml = new CMGeneral();
                sUrl = wml.FormatUrlBySID(sUrl);
                mPlayerUtility.OpenUrl(sUrl, nMode, (sName == null) ? "" : sName);
            }
        }
    }

    /**
     * Playback stops whenever the activity is no longer visible.
     */
    protected void onStop() {
        super.onStop();
        if (mPlayerUtility != null) {
            mPlayerUtility.Stop();
        }
    }


    protected void onDestroy() {
        super.onDestroy();

        // Closing only while finishing keeps the shared player open when the activity is destroyed
        // for recreation.
        if (isFinishing() && mPlayerUtility != null) {
            mPlayerUtility.Close();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // A new surface size invalidates the fitted rectangle, so the next VideoDraw recomputes
        // it.
        m_bHasCal = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mController.setEnabled(true);
        if (mPlayerUtility != null) {

            holder.setKeepScreenOn(true);
            // The player gets the surface and its current pixel size, and the screen is kept on
            // while this surface exists.
            mPlayerUtility.SetSurface(holder.getSurface(),mSurface.getWidth(),mSurface.getHeight());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mController.setEnabled(false);
        mController.hide();

        if (mPlayerUtility != null) {

            // Passing null with a zero size detaches the player from the surface that is going
            // away.
            mPlayerUtility.SetSurface(null,0,0);
        }
    }

    
    @Override
    public int getBufferPercentage() {
        // Buffering is not reported, so the controller always sees 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerUtility != null ? mPlayerUtility.GetPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mPlayerUtility != null ? mPlayerUtility.Duration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlayerUtility != null ? mPlayerUtility.IsPlaying() : false;
    }

    @Override
    public void pause() {
        if (mPlayerUtility != null) {
            // The manual-pause flag is set before pausing; start() clears it again before calling
            // Play.
            mPlayerUtility.SetManuPause(true);
            mPlayerUtility.Pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        // Seeks are ignored unless the player is playing and Duration() is positive, e.g. a seek
        // while paused does nothing.
        if (mPlayerUtility != null && mPlayerUtility.IsPlaying()
                && mPlayerUtility.Duration() > 0) {
            mPlayerUtility.SetPosition(pos);
        }
    }

    @Override
    public void start() {
        if (mPlayerUtility != null) {
            mPlayerUtility.SetManuPause(false);
            mPlayerUtility.Play();
        }
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void back() {        
        // The controller is hidden first, and finish is posted 10 ms later on mHandler rather than
        // called directly.
        mController.hide();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }

    @Override
    public void OnAllCompleted() {
    }

    @Override
    public void OnError(int nErrorCode) {
        // Any player error just stops playback; no message is shown.
        if (mPlayerUtility != null) {
            mPlayerUtility.Stop();
        }
    }

    @Override
    public void ProgressChange(int nBufPer, int nPlayPos) {

    }

    @Override
    public void StateChange(int nNew, int nOld) {

    }

    /**
     * The fit rectangle is computed only on the first frame after a surface change; a failed
     * computation leaves m_bHasCal false, so the next frame tries again.
     */
    public void VideoDraw(int[] data, int width, int height) {
        if (!m_bHasCal) {
            if (!CalcShowRect(width, height)) {
                return;
            }
        }
    }

    /**
     * Returns false when the frame or the surface has a zero dimension. Fullscreen mode 2
     * stretches the frame over the whole surface; other modes letterbox it and keep its aspect
     * ratio.
     */
    private boolean CalcShowRect(int width, int height) {
        if (width == 0 || height == 0) {
            return false;
        }
        int showwidth = mSurface.getWidth();
        int showheight = mSurface.getHeight();

        if (showwidth == 0 || showheight == 0) {
            return false;
        }

        int fullscreenMode = CMSettings.GetInstance().GetFullScreenMode();
        if (fullscreenMode == 2) {
            m_showRect.left = 0;
            m_showRect.right = showwidth;
            m_showRect.top = 0;
            m_showRect.bottom = showheight;
        } else {
        	double dxy = 1.0 * width / height;
            double dsxy = 1.0 * showwidth / showheight;
            // A frame narrower than the surface fills the height and is centred horizontally:
            // 640x480 on 1280x600 gives w = 600*640/480 = 800, left 240, right 1040.
            if (dxy < dsxy) {
            	int w = showheight * width / height;
                m_showRect.left = (showwidth - w) / 2;
                m_showRect.right = m_showRect.left + w;
                m_showRect.top = 0;
                m_showRect.bottom = showheight;
            } else {
            	// A wider frame fills the width and is centred vertically: 1920x800 on 1280x720
            	// gives h = 1280*800/1920 = 533 after integer division, top 93, bottom 626.
            	int h = showwidth * height / width;
                m_showRect.left = 0;
                m_showRect.right = showwidth;
                m_showRect.top = (showheight - h) / 2;
                m_showRect.bottom = m_showRect.top + h;
            }
        }

        m_bHasCal = true;

        return true;
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
    }

    @Override
    public void OnRating(int nNewRating, int Result) {
        // Only a successful rating (Result 0) is reported to the user; failures give no message.
        if (Result == 0){
            Toast.makeText(CMVideoUI.this,
                    getString(R.string.ratingsuccess),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
