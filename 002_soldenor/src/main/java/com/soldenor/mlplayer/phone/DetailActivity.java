/*
 * Shows, in a screen of its own, the fragment left in CMGlobal's mDetailFragment field, but only
 * if the intent's "hash" extra equals that fragment's hash code;
 * TransitionActivity.PushFragmentToDetails sets both just before it starts this screen. Only
 * signed-in users see it, except for the service-and-support and find-password fragments, and
 * anyone else is sent to login. On the first resume a fling listener is registered on the custom
 * container, and back presses go to the fragment first.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMFindPasswordFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMServiceAndSupportFragment;
import com.soldenor.mlplayer.ui.FrameLayoutCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.OnFlingListener;
import com.soldenor.zydx.R;

public class DetailActivity extends BaseActivity implements OnFlingListener {

    /**
     * Copied from the global field at creation, so back presses keep reaching this fragment even
     * if the global field later holds another one.
     */
    private BaseFragment fragment;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        fragment = CMGlobal.getInstance().mDetailFragment;
        // Classes are compared by exact name, so a subclass of either allowed fragment does not
        // count as allowed.
        if( (fragment != null)
                && (CMGlobal.getInstance().mLoginUIData.mblogin 
                        || fragment.getClass().getName().equals(CMServiceAndSupportFragment.class.getName())
                        || fragment.getClass().getName().equals(CMFindPasswordFragment.class.getName()))){
            //如果已经登录或者切换到服务与技术支持、找回密码界面还可以显示，否则返回登录界面

            if(savedInstanceState == null){
                // The extra defaults to 0, so an intent without "hash" only passes if the
                // fragment's hash code is 0. A mismatch means the global field now holds a
                // fragment meant for another launch.
                if(fragment.hashCode() != getIntent().getIntExtra("hash", 0)){
                    Log.e(getClass().toString(), "fragment wrong " + fragment);
                    this.finish();
                }else
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            } else {
                // On recreation, for example after a rotation, nothing is added and the screen
                // closes.
                Toast.makeText(this, "DetailActivity no branch ", Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            //用户已经退出
            CMGlobal.getInstance().BackToLogin(this);
            this.finish();
        }
    }


    /**
     * Set after the first lookup whether or not the container was found, so the lookup and the
     * registration happen at most once per instance.
     */
    private boolean mCheckFlingView = false;

    @Override
    public void onResume() {

        super.onResume();


        //注册Fling事件，为了返回
        //查找自定义父view（flingcontainer），然后注册Fling事件
        if(!mCheckFlingView){
            View fragmentview = getWindow().getDecorView().findViewById(R.id.flingcontainer);

            if(fragmentview != null){
                // Only these two custom layouts take a fling listener; any other view with this id
                // gets none.
                if(fragmentview instanceof LinearLayoutCustom){
                    LinearLayoutCustom fv = (LinearLayoutCustom)fragmentview;
                    fv.setOnFlingListener(this);
                }else if(fragmentview instanceof FrameLayoutCustom){
                    FrameLayoutCustom fv = (FrameLayoutCustom)fragmentview;
                    fv.setOnFlingListener(this);
                }
            }
            mCheckFlingView = true;
        }
    }

    @Override
    public void OnFling(int dir) {
        // Direction 2 closes the screen with a slide-out-right animation, and every other
        // direction is ignored.
        if(dir == 2){
            this.finish();
            CMGlobal.overridePendingTransition(this, R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed at activity level.
        return false;
    }

    @Override
    public void onBackPressed() {        
        
        // The fragment sees the press first. The default back action runs only when there is no
        // fragment or the fragment returns false.
        if (fragment == null || (!fragment.onBackPressed()))
            super.onBackPressed();
    }
}
