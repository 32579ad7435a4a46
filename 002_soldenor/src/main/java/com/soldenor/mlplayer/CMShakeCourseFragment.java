/*
 * Shows a list of course items picked by shaking the phone. The inner ShakeListener turns
 * accelerometer readings into a speed and calls Shake when it crosses a threshold. Shake stops
 * sensing, plays a sound and runs a two-stage animation; 1.1 seconds later it either cancels the
 * running CMShake request or starts a new one through ShakeAdapter.LoadData. The request reports
 * back to ShakeAdapter.OnUpdateDataFinish, which hides the overlay, restarts sensing and fills the
 * list. The field cmshake holds that request so lifecycle callbacks and Shake can cancel it.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMShake;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMShakeCourseFragment extends BaseFragment  {

	/**
	 * Kept when the view is recreated: onActivityCreated reuses it, and its item count decides
	 * whether to request data again or attach it straight away.
	 */
	private ShakeAdapter mShakeAdapter = null;
	private ListViewCustom mlistView = null;
	private TextView mImage = null;
	/**
	 * Set only by ShakeAdapter.LoadData, and null before the first load, so every user checks it
	 * first.
	 */
	private CMShake cmshake = null;
	private LinearLayout animone = null;
	private LinearLayout animtwo = null;
	/**
	 * Overlay shown while a shake is handled and hidden again in OnUpdateDataFinish.
	 */
	private LinearLayout vibrater = null;
	private ShakeListener mShakeListerner;
	private Animation mAnimation_down;
	private Animation mAnimation_one;
	private Animation mAnimation_up;;
	private Animation mAnimation_two;
	public static CMShakeCourseFragment newInstance() {
		CMShakeCourseFragment fragment = new CMShakeCourseFragment();
		return fragment;
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 View  view = inflater.inflate(R.layout.shake_course, container, false);
	        return view;
	 }
	 
	   @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setTitle(R.string.courseyao);
			setLeftBack();
			setRightNaviNone();
			mImage = (TextView) getView().findViewById(R.id.browser_nullp);
			if (mShakeAdapter == null) {
				mShakeAdapter = new ShakeAdapter(getActivity(),"");
			}
			
			mlistView = (ListViewCustom)getView().findViewById(R.id.list);
			mlistView.setOnItemClickListener(mClicklistener);
			// With no items yet, the list gets no adapter here and OnUpdateDataFinish attaches it
			// once data arrives. With items already held, as when the view is rebuilt, it is
			// attached at once and no request is made.
			if (mShakeAdapter.getCount() <= 0) {
				mShakeAdapter.LoadData();
				startWait();
			} else {
				mlistView.setAdapter(mShakeAdapter);
			}
			
			mAnimation_down = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
			// setFillAfter keeps each layout at the end position of its animation until the next
			// one starts, so the panels hold still between the two stages.
			mAnimation_down.setFillAfter(true);
			mAnimation_up = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_up);
			mAnimation_up.setFillAfter(true);
			mAnimation_one = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
			mAnimation_one.setFillAfter(true);
			mAnimation_two = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
			mAnimation_two.setFillAfter(true);
			// These three layouts are looked up through the activity's views, not this fragment's
			// view.
			animone = (LinearLayout)getActivity().findViewById(R.id.animation_one);
			animtwo = (LinearLayout)getActivity().findViewById(R.id.animation_two);
			vibrater = (LinearLayout)getActivity().findViewById(R.id.vibrater);
			
			// The constructor already registers for accelerometer events; the Shake set here
			// supplies the callback and owns the sound pool.
			mShakeListerner = new ShakeListener(getActivity());
			mShakeListerner.setOnShakeListener(new Shake());

		}
	   
	   @Override
		public void onResume() {
			super.onResume();
			// Registers on each resume; onPause unregisters, so no shake events arrive while the
			// screen is paused.
			if (mShakeListerner != null)
				mShakeListerner.start();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if (mShakeListerner != null)
				mShakeListerner.stop();
			// A request still running is cancelled when the screen is paused.
			if (cmshake != null)
				cmshake.Cancel();
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (cmshake != null)
				cmshake.Cancel();
			// The list view is detached and dropped, but the adapter stays in mShakeAdapter for
			// reuse.
			mlistView.setAdapter(null);
			mlistView = null;
			if (mShakeListerner != null)
				mShakeListerner.stop();
			// The SoundPool belongs to the Shake callback, so it is reached through the listener's
			// onShakeListener field and released here.
			if (mShakeListerner != null && mShakeListerner.onShakeListener instanceof Shake)
				((Shake) mShakeListerner.onShakeListener).pool.release();
		}
		
		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sensing is stopped and the fragment stack popped before the tapped item goes to
				// SelectItem, so no shake can fire during that navigation.
				if(mShakeAdapter!=null){
					mShakeListerner.stop();
					((BaseActivity)getActivity()).PopFragments();
					mShakeAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));
				}
			}
		};
		
		class Shake implements com.soldenor.mlplayer.ui.ShakeListener.OnShakeListener{
			/**
			 * Up to 10 streams on the system stream; the glass sound is loaded once when Shake is
			 * built, and its id is kept in sourceid for play().
			 */
			SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
			int sourceid = pool.load(getActivity(), R.raw.glass, 0); 
			@Override
			public void onShake() {
				// Sensing stops first so that one shake starts only one sequence;
				// OnUpdateDataFinish starts it again.
				mShakeListerner.stop();
				// Left and right volume 0.1, priority 0, loop 0 (play once) and rate 1 (normal
				// speed).
				pool.play(sourceid, 0.1f, 0.1f, 0, 0, 1f);
				animone.clearAnimation();
				animtwo.clearAnimation();
				vibrater.setVisibility(View.VISIBLE);
				animone.setVisibility(View.VISIBLE);
				animtwo.setVisibility(View.VISIBLE);
				animone.startAnimation(mAnimation_down);
				animtwo.startAnimation(mAnimation_up);
				// The first stage runs the down and up animations for 1000 ms, then the second
				// stage swaps in animations one and two; 100 ms later the request step runs, 1100
				// ms after the shake.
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
								// If a request is still running, this shake cancels it; otherwise
								// a new request starts through LoadData.
								if (cmshake != null && mShakeAdapter!=null) {
									if (cmshake.IsRunning())
										cmshake.Cancel();
									else
										mShakeAdapter.LoadData();
								}
							}
						},100);
					}
				}, 1000);
			    
				
				
			}
		};
		
	  public class ShakeListener implements SensorEventListener {
			// 传Vibrator对象，这是控制摇动时手机震动的，这个对象在系统服务中获得
			private static final int UPTATE_INTERVAL_TIME = 80;// 检测的时间间隔
			/**
			 * Compared with the scaled speed worked out in onSensorChanged.
			 */
			private static final int SPEED_SHRESHOLD = 3000;// 设置摇晃的阀值
			private long lastUpdateTime;// 上次检测时间
			private float lastX;// x轴方向上的加速度
			private float lastY;// y轴方向上的加速度
			private float lastZ;// z轴方向上的加速度

			private SensorManager sensorManager;// 传感器管理者对象
			private Sensor sensor;// 传感器对象
			private Context mContext;
			private Vibrator vibrator;// 这个对象在系统服务中获得

			private com.soldenor.mlplayer.ui.ShakeListener.OnShakeListener onShakeListener;

			/**
			 * 摇晃监听 ，这个函数写在被调用的类
			 */
			public void setOnShakeListener(com.soldenor.mlplayer.ui.ShakeListener.OnShakeListener listener) {
				onShakeListener = listener;
			}

			/**
			 * 传入上下文，构造sensormanager 和 vibrator对象
			 */
			public ShakeListener(Context c) {
				mContext = c;
				// The listener is registered as soon as it is built, before onResume calls start()
				// again.
				start();
			}

			/**
			 * 调用这个方法开启传感器监听
			 */
			public void start() {
				// 获得传感器管理器
				sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
				// 获得震动服务
				vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

				// If the service or the accelerometer is missing, nothing is registered and
				// onShake never fires.
				if (sensorManager != null) {
					// 获得加速度传感器
					sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}

				if (sensor != null) {
					// 注册传感器监听
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				}
			}

			/**
			 * 调用这个方法暂停传感器监听，在类停止的时候调用，可以防止后台传感器不停监听
			 */
			public void stop() {
				sensorManager.unregisterListener(this);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			/**
			 * 复写的传感器监听方法，在手机摇动时，这个函数被调用
			 */
			@Override
			public void onSensorChanged(SensorEvent event) {

				// lastUpdateTime starts at 0, so the first event always passes the interval check.
				long currentUpdateTime = System.currentTimeMillis();
				long timeInterval = currentUpdateTime - lastUpdateTime;
				// 判断检测时间间隔，不到监测时间间隔，则不执行下面的方法
				if (timeInterval < UPTATE_INTERVAL_TIME)
					return;
				lastUpdateTime = currentUpdateTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// 根据加速度公式算出加速度
				float deltaX = x - lastX;
				float deltaY = y - lastY;
				float deltaZ = z - lastZ;

				// 记录value
				lastX = x;
				lastY = y;
				lastZ = z;

				// 符合公式
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

				if (speed >= SPEED_SHRESHOLD) {
					// 调用onshake方法
					onShakeListener.onShake();
					// Vibrates for 100 ms, after the callback has run.
					vibrator.vibrate(100);// 手机震动
				}
			}
		}
		
	  /**
	   * Drives the CMShake request and receives its callbacks as the IMUpdateDataListener.
	   */
	  public class ShakeAdapter extends  ItemAdapter implements IMCommon.IMUpdateDataListener{

			public ShakeAdapter(Context context, String CategoryID) {
				super(context, CategoryID);

			}
			
			public void LoadData() {
				// Creates the CMShake once, with this adapter as its listener, and stores it in
				// the fragment's cmshake so onPause, onDestroyView and Shake can cancel it.
				if (mShakeAdapter.mContenthandler == null)
					mShakeAdapter.mContenthandler = new CMShake(this);
				
				cmshake = (CMShake) mShakeAdapter.mContenthandler;
				cmshake.Request();
				notifyDataSetChanged();
				
			}

			@Override
			public void OnUpdateDataProgress(int nPercent) {
				
			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// Clears the wait indicator, hides the shake overlay and starts sensing again so
				// the next shake is possible.
				cancelWait();
				vibrater.setVisibility(View.GONE);
				mShakeListerner.start();
				
				// Attaches the adapter on the first result, covering the case where
				// onActivityCreated left the list without one.
				if(mlistView.getAdapter()==null){
					mlistView.setAdapter(mShakeAdapter);
					}
				mShakeAdapter.notifyDataSetChanged();
				// The empty image is hidden first and shown again only by the cases below.
				mImage.setVisibility(View.GONE);
				
				// Result 0 or 4 shows the empty image when there are no items, and 4 always shows
				// it along with the category_empty toast. Any other result shows category_fail,
				// and the image only when the list is empty.
				if (Result == 0 || Result == 4) {
					
					if (mShakeAdapter != null) {
						if(mShakeAdapter.getCount()<=0){
							mImage.setVisibility(View.VISIBLE);
						}
					}
					if (Result == 4) {
						mImage.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(),getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
					if (mShakeAdapter != null) {
						if(mShakeAdapter.getCount()<=0){
							mImage.setVisibility(View.VISIBLE);
						}
					}
				}

			}
			
	  }
	  
}
