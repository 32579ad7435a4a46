/*
 * Waits for a shake and then hands over to CMShakeCourseFragment. Unless CMGeneral reports
 * offline, onActivityCreated builds a ShakeListener whose callback is Shake; while offline no
 * listener exists and the lifecycle methods skip it. Shake stops sensing, plays a sound, runs the
 * two-stage animation and 1.1 seconds later pushes CMShakeCourseFragment and finishes this one.
 * OnUpdateDataFinish, fed by the cmshake request, opens the first item or shows a toast when there
 * is none.
 */
package com.soldenor.mlplayer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMShake;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.zydx.R;

public class CMShakeFragment  extends BaseFragment implements IMCommon.IMUpdateDataListener{

	private ShakeListener mShakeListerner;
	private LinearLayout animone;
	private LinearLayout animtwo;
	private Animation mAnimation_down;
	private Animation mAnimation_one;
	private Animation mAnimation_two;
	private Animation mAnimation_up;
	private Shake mShake;

	public static CMShakeFragment newInstance() {
		CMShakeFragment fragment = new CMShakeFragment();
		return fragment;
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 View  view = inflater.inflate(R.layout.mcmshake, container, false);
	        return view;
	 }
	 
	  @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setTitle(R.string.ymove);
			setLeftBack();
			setRightNaviNone();
			mAnimation_down = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
			mAnimation_down.setFillAfter(true);
			mAnimation_up = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_up);
			mAnimation_up.setFillAfter(true);
			mAnimation_one = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
			mAnimation_one.setFillAfter(true);
			mAnimation_two = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
			mAnimation_two.setFillAfter(true);
			animone = (LinearLayout)getView().findViewById(R.id.animation_one);
			animtwo = (LinearLayout)getView().findViewById(R.id.animation_two);
			CMGeneral generel = new CMGeneral();
	    	// When offline, this returns before the listener and Shake exist, so shaking does
	    	// nothing and onDestroyView has no pool to release.
	    	if (generel.IsOffline() ){
	    		return;
	    	}
	    	
			mShakeListerner = new ShakeListener(getActivity());
			mShake = new Shake();
			mShakeListerner.setOnShakeListener(mShake);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if(mShakeListerner != null){
				mShakeListerner.stop();
			}
			if (cmshake != null)
				cmshake.Cancel();
		}
		
		/**
		 * Created with this fragment as its listener when the fragment object is built; onPause
		 * cancels it.
		 */
		CMShake cmshake = new CMShake(this);
		@Override
		public void onResume() {
			super.onResume();
			if(mShakeListerner != null)
				mShakeListerner.start();
			
		}
		
		@Override
		public void onStop() {
			super.onStop();
			// Sensing is stopped in onStop as well as in onPause.
			if(mShakeListerner != null)
				mShakeListerner.stop();
			
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (mShake != null) {
				// Releases the SoundPool made by Shake and drops the callback, so a later
				// onDestroyView skips this step.
				mShake.pool.release();
				mShake = null;
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
			
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// Only results 0 and 4 act, and any other result is ignored. A null from
			// cmshake.get(0) means no item came back and gives the courseyaop toast; otherwise
			// NavgateItem opens the item with -2.
			if (Result == 0 || Result == 4) {
				mShakeListerner.stop();
				TBrowserItem item = cmshake.get(0);
				if(item != null){
					CMGlobal.getInstance().NavgateItem(getActivity(), item,-2);
				}else{
					Toast.makeText(getActivity(), getString(R.string.courseyaop), Toast.LENGTH_SHORT).show();
				}
			}
		}
	    
		class Shake implements ShakeListener.OnShakeListener{
			/**
			 * Up to 10 streams; the sound loads when Shake is built in onActivityCreated, which
			 * needs getActivity() to be attached.
			 */
			SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
			int sourceid = pool.load(getActivity(), R.raw.glass, 0); 
			@Override
			public void onShake() {
				mShakeListerner.stop();
				// Volume 0.1 on each side, played once at normal rate.
				pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);
				animone.clearAnimation();
				animtwo.clearAnimation();
				animone.setVisibility(View.VISIBLE);
				animtwo.setVisibility(View.VISIBLE);
				animone.startAnimation(mAnimation_down);
				animtwo.startAnimation(mAnimation_up);
				// After 1000 ms the second pair of animations starts; 100 ms after that the next
				// screen opens.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						animone.clearAnimation();
						animtwo.clearAnimation();
						animone.startAnimation(mAnimation_one);
						animtwo.startAnimation(mAnimation_two);
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								// getView() is null once the view is destroyed, so a delay that
								// outlives the screen pushes no fragment.
								if (getView() != null) {
									CMShakeCourseFragment shake = CMShakeCourseFragment.newInstance();
									((BaseActivity) getActivity()).PushFragmentToDetails(shake);
									// The new fragment is pushed before finish() closes this one.
									finish();
								}
							}
						},100);
					}
				}, 1000);
			    
				
				
			}
		};
	    
}
