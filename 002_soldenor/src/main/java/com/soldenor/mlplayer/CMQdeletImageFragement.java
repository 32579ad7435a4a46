/*
 * Shows one image full screen in a zoomable view, so the user can confirm deleting it or go back.
 * The arguments hold a URI and a local file path, set by newInstance and read in
 * onActivityCreated. If no local path is given, the image is loaded from the URI through
 * WebImageCache and the delete button is hidden. Otherwise the file is decoded on an AsyncTask
 * into the shared bitmap field, which onPostExecute displays and onDestroyView recycles. Delete
 * reports RESULT_OK to the host BaseActivity before closing, while back closes without setting a
 * result.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 删除图片预览片断
 */
public class CMQdeletImageFragement extends BaseFragment {
    
	private Button deletbutton = null;
	private Button deletback   = null;
	private String mStrimage   = null;
	private String mStruri     = null;
	private ImageViewTouch imageview = null;
	/**
	 * Written by commatrix on the background thread, then read in onPostExecute and onDestroyView.
	 */
	Bitmap bitmap = null;
	/**
	 * The bundle keys must match the ones read in onActivityCreated, "struri" and "strImage".
	 */
	public static CMQdeletImageFragement newInstance(String struri,String strImage){
		CMQdeletImageFragement f = new CMQdeletImageFragement();
		Bundle args = new Bundle();
		args.putString("strImage", strImage);
		args.putString("struri",struri);
        f.setArguments(args);
        return f;
	}
	// Image Load Finish
    private WebImageCache.ImageLoadingCancellListener listener = new WebImageCache.ImageLoadingCancellListener() {
		@Override
		public void cancelLoading() {
			// Dismisses the wait indicator that onActivityCreated starts before a URI load.
			cancelWait();
		}
		@Override
		public void LoadingCachefinish() {
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.deletimage, container, false);
		return v;
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Frees the decoded pixels once the view is gone, and nulls the field so a second call
		// does not recycle it again.
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle budle = getArguments();
		deletback = (Button)getView().findViewById(R.id.deletback);
		deletback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deletbutton = (Button)getView().findViewById(R.id.deletbutton);
		// This is the only path that sets RESULT_OK, and it does so before finish() so the host
		// can read it.
		deletbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK); //设置要通过的值
				finish();
			}
		});
		imageview = (ImageViewTouch)getView().findViewById(R.id.deletimage);
		imageview.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// With no arguments, neither load runs and the image view stays empty.
		if(budle != null){
			    mStruri    = budle.getString("struri");
				mStrimage  = budle.getString("strImage");
				// 网络图片：只预览，不可删除
			    if(mStrimage == null){
				   deletbutton.setVisibility(View.INVISIBLE);
				   // The wait indicator starts only for a non-null URI, but loadBitmap is called
				   // either way.
				   if (mStruri != null) {
					  startWait();
				   }
				   WebImageCache.getInstance().loadBitmap(imageview, mStruri, 0, listener);
			    }else{
				   new AsyncLoadImageTack().execute();
				}
			}
	}
	//异步加载本地图片
	private class AsyncLoadImageTack extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            if (mStrimage != null) {
            	commatrix();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	cancelWait();
            if (bitmap != null) {
            	imageview.setImageBitmap(bitmap);
            }
        }
        @Override
        protected void onPreExecute() {
        	startWait();
            super.onPreExecute();
        }
    }

	//从文件读取本地图片
	private void commatrix(){
	    bitmap = WebImageCache.getBitmapFromFile(mStrimage);
	}
}
