/*
 * Sets up process-wide services when the application starts: push, analytics, the CMGlobal
 * singleton, the image loader, Smack and the ORMLite database helper. The helper is handed to the
 * XmppConnection singleton. onTerminate drops the global reference, releases the helper and closes
 * the XMPP connection.
 */
package com.soldenor.mlplayer;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import java.io.File;

import org.jivesoftware.smack.SmackAndroid;

public class CMMPlayer extends Application {
	public CMGlobal mGlobal;
	
    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(true); 	
        JPushInterface.init(this);  
        MobclickAgent.setDebugMode( true );
        // The static app reference is assigned before the CMGlobal instance is built and before
        // moveDownloadDir and GetTempDir run.
        CMGlobal.mApp = this;
        mGlobal = new CMGlobal();
        CMGlobal.moveDownloadDir();
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        //缓存的总容量依据分配的是该进程可用最大内存/8
        int cacheSize = maxMemory / 8;
        new DiscCacheAware() {
			@Override
			public void put(String arg0, File arg1) {
			}
			@Override
			public File get(String arg0) {
				return null;
			}
			@Override
			public void clear() {
			}
		};
        // Images are cached on disk in the temp dir, up to 20 MB, under MD5 file names. Loading is
        // LIFO, so the newest requests are served first, and the memory cache is the LRU sized
        // above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheSize(20 * 1024 * 1024)
                .discCacheFileCount(50)
                .discCache(new TotalSizeLimitedDiscCache(new File(CMGlobal.getInstance().GetTempDir()), new Md5FileNameGenerator(), 20 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(cacheSize))//采用的是LRU的算法，LRU是最近最少用到的缓存置换算法
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        L.disableLogging();
        
        SmackAndroid.init(this);
        // init OpenHelperManager
        DatabaseHelper helper = 
        		OpenHelperManager.getHelper(this,DatabaseHelper.class);
        // The helper is fetched once for the whole process, and onTerminate releases it.
        XmppConnection.getInstance().setHelper(helper);
        
    }
    
    @Override
    public void onTerminate() {
    	mGlobal = null;
    	OpenHelperManager.releaseHelper();
    	XmppConnection.getInstance().closeConnection();
    	super.onTerminate();
    }

}
