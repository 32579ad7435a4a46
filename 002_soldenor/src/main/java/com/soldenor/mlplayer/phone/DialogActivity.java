/*
 * Hosts the fragment left in CMGlobal's mDetailFragment, like DetailActivity, but decides the
 * signed-out exception from the "name" intent extra, a fragment class name, instead of from the
 * fragment's own class. On a fresh start the fragment is added to the content area when the "hash"
 * extra matches its hash code; a mismatch or a recreation closes the screen. A fling in direction
 * 2 on the custom container closes it with a slide animation, and back presses use the base
 * activity's behaviour.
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

public class DialogActivity extends BaseActivity implements OnFlingListener {

    /**
     * Key with the same text as the literal "name" read in onCreate.
     */
    public static final String NAME = "name";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When signed out, this string must be the full class name of one of the two fragments
        // that stay reachable.
        String name = getIntent().getStringExtra("name");
        if( CMGlobal.getInstance().mLoginUIData.mblogin 
                || name.equals(CMServiceAndSupportFragment.class.getName())
                || name.equals(CMFindPasswordFragment.class.getName())){
            //如果已经登录，或者切换到服务与技术支持、找回密码界面还可以显示，否则返回登录界面
            if(savedInstanceState == null){
                // Held only as a local here, so nothing in this class keeps the fragment for later
                // calls.
                BaseFragment fragment = CMGlobal.getInstance().mDetailFragment;
                // If there is no "hash" extra, 0 is used, so only the fragment this intent was
                // launched for gets added.
                if(fragment.hashCode() != getIntent().getIntExtra("hash", 0)){
                    Log.e(getClass().toString(), "fragment wrong " + fragment);
                    this.finish();
                }else
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content,fragment).commit();
            } else {
                // On recreation nothing is added and the screen closes.
                Toast.makeText(this, "DetailActivity no branch ", Toast.LENGTH_LONG).show();
                this.finish();
            }
        }else{
            //用户已经退出
            CMGlobal.getInstance().BackToLogin(this);
        }
        
    }


    /**
     * Set on the first resume even if the container is missing, so the lookup runs once per
     * instance.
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
        // Only direction 2 closes, using the slide-out-right animation.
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

}
