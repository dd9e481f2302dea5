/*
 * Application object that wires up app-wide services when the process starts and gives the rest of
 * the app shared accessors. onCreate publishes the static instance, initializes the databases,
 * crash handler, sounds and a global ImageLoader, binds two music services, and loads the saved
 * user token. The service references arrive later through the ServiceConnection callbacks. The
 * handler and tokenValid both send the user back to LoginActivity and call exit, which resets
 * DatabaseUtil and hands off to AppManager.AppExit. Getters expose image display options, the
 * selected Youxuetong, a word list, a media path and the token.
 */
package com.app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.app.activity.AppMainActivity;
import com.app.activity.LoginActivity;
import com.app.bean.Youxuetong;
import com.app.crash.CrashHandler;
import com.app.packet.PacketAccesser;
import com.app.push.jpush.BadgeUtil;
import com.app.util.AudioUtil;
import com.app.util.DataBaseYxtUtil;
import com.app.util.DatabaseUtil;
import com.gartatra.service.MusicPlayService;
import com.gartatra.util.SPUtils;
import com.dorvovo.MusicService;
import com.belrador.util.SPBelraDorUtils;
import com.altavio.youxuetong.R;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.fenvidor.bean.Word;
import com.zalterix.moments.activity.camera.feedback.Net_Service;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

        /**
         * Created on the thread that constructs the application, the main thread, so handleMessage
         * runs there. Message 0 forces the user out: unless isMainLogin is set, it unregisters the
         * main activity's receivers, persists the logout flag, opens LoginActivity in a new task
         * with 'beoutline' true and exits. If AppMainActivity.instance is null, the exception is
         * caught and the later steps are skipped.
         */
        public Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (isMainLogin) {
                        return;
                    }
                    // 主动断开后，不主动退出
                    try {
                        AppMainActivity.instance.reflictUnregisterReceiver();
                        // 设置完全退出标记
                        GlobalSharedPreferences.getInstance().setBoolPreferences(GlobalSharedPreferences.SHAREDPREFERENCES_LOGOUT, true);
                        Intent intent = new Intent(getInstance(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("beoutline", true);
                        startActivity(intent);
                        exit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
	/**
	 * Static slots for display options. The getters below build new options whenever a slot is
	 * null.
	 */
	private static DisplayImageOptions defaultHeadOptions;
	private static DisplayImageOptions defaultImageOptions;
	private static DisplayImageOptions defaultImageBannerOptions;
	
	private static MyApplication instance;
	/**
	 * When true, message 0 on the handler is ignored. It changes only through setIsMainLogin.
	 */
	private boolean isMainLogin;
	private Youxuetong select;
	private ArrayList<Word> wordList;
	private String path = "/p911a.mp4";
	MusicPlayService mService;
	Net_Service netService;
	MusicService mEduService;
	/**
	 * Keeps the MusicPlayService instance taken from its LocalBinder. Other binder types are
	 * ignored, and a disconnect leaves the last reference in place.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if(service instanceof MusicPlayService.LocalBinder){
				mService=((MusicPlayService.LocalBinder)service).getService();
				System.out.println("1null?"+(mService == null));
			}
		}
	};
	private ServiceConnection eduMConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if(service instanceof MusicService.MyBinder){
				mEduService = ((MusicService.MyBinder)service).getService();
				System.out.println("1edunull?"+(mEduService == null));
			}
		}
	};


	public DisplayImageOptions getDefaultHeadOptions() {
		if(defaultHeadOptions== null){
			// Head images use the defaulthead drawable for empty, loading and failed states. They
			// are downsampled by an integer factor, decoded as RGB_565 and cached in memory and on
			// disk.
			return new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.defaulthead)
					.showImageOnLoading(R.drawable.defaulthead)
					.showImageOnFail(R.drawable.defaulthead)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		
		return defaultHeadOptions;
	}

	public DisplayImageOptions getDefaultImageOptions() {
		if(defaultImageOptions== null){
			// Same as the head options, but with the default photo drawable and a 150 ms fade-in.
			return new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_gf_default_photo)
					.showImageOnLoading(R.drawable.ic_gf_default_photo)
					.showImageOnFail(R.drawable.ic_gf_default_photo)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(150))
					.build();
		}
		return defaultImageOptions;
	}
	
	public DisplayImageOptions getDefaultImageBannerOptions() {
		if(defaultImageBannerOptions== null){
			// Banner variant: uses the no-data picture as placeholder and is otherwise like the
			// image options.
			return new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ms_list_item_no_data_picture)
					.showImageOnLoading(R.drawable.ms_list_item_no_data_picture)
					.showImageOnFail(R.drawable.ms_list_item_no_data_picture)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(150))
					.build();
		}
		return defaultImageBannerOptions;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance(){
		return instance;
	}
	
	public void setIsMainLogin(boolean isMainLogin) {
		this.isMainLogin = isMainLogin;
	}
	

	public Youxuetong getSelect() {
		return select;
	}

	public void setSelect(Youxuetong select) {
		this.select = select;
	}
	
	public ArrayList<Word> getWordList() {
		return wordList;
	}

	public void setWordList(ArrayList<Word> wordList) {
		this.wordList = wordList;
	}
	
	/**
	 * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
	 * by everything that follows.
	 */
	@Override  
	protected void attachBaseContext(Context base) {  
	    super.attachBaseContext(base);  
	    MultiDex.install(this);  

	}  
	@Override
	public void onCreate() {
		super.onCreate();
        MobSDK.init(this);
		// The instance is assigned after the SDK init above, so code reached from that call still
		// sees getInstance() return null. Every step below sees it set.
		instance = this;
		/**
		 * add db sdk
		 */
		DatabaseUtil.init(this);
		DataBaseYxtUtil.init(this);
		CrashHandler.getInstance().init(getApplicationContext());
		AudioUtil.initSounds(); //接收消息的raw

        /**init imageloader **/
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "/youxuetong/ImageCache");
        // Setters called twice keep their last value, so tasks run FIFO, not LIFO. Disk cache file
        // names are the MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                        //LIFO Set画廊线程池加载过程中解码图像进行缓存要使用的类型
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)// 设置内存缓存的最大值
                .memoryCacheSizePercentage(13)
                        // 内存缓存实际可能会被系统分配的更多，这个还是看手机，这个最多只能占13%的内存
                .diskCacheSize(50 * 1024 * 1024)
                        // 缓存到文件的最大数量
                .diskCacheFileCount(100)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(options).build();
        // ImageLoader must be initialized before any display call, which is why this happens
        // during application start.
        ImageLoader.getInstance().init(config);
		/**
		 * add components
		 */
		PacketAccesser.getInstance().init();
		Intent intent = new Intent(this, MusicPlayService.class);
		boolean bol = false;
		System.out.println("intent?"+bol);
		// BIND_AUTO_CREATE starts each service if needed. The references are set asynchronously in
		// the connection callbacks, so getmService and getmEduService return null until then.
		bindService(intent, mConnection , Context.BIND_AUTO_CREATE);
		Log.i("Myapplication", "bindService");
		bindService(new Intent(this, MusicService.class), eduMConnection, Context.BIND_AUTO_CREATE);

		// Writes unit_id as "2" on every launch, replacing any stored value.
		SPUtils.put(this, "unit_id","2");
		
		// Loads the persisted token so getToken works before any setToken call.
		readTokenFromLocal();
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Every activity start clears the app badge.
				BadgeUtil.clear(MyApplication.this);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}
		});
	}
	
	public MusicPlayService getmService() {
		return mService;
	}

	public MusicService getmEduService() { return mEduService; }
	
	public void exit() {
		DatabaseUtil.reset();
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	public void onTerminate() {
		// The platform calls onTerminate only in emulated processes, so on real devices this exit
		// call does not act as a shutdown hook.
		exit();
		super.onTerminate();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 清理ImageLoader
	 */
	public void clearImageLoader(){
		// Only the memory cache is cleared; files in the disk cache stay.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 用户token
	 */
	private String mToken;
	/**
	 * Persists the token under USER_TOKEN and keeps the in-memory copy in step with it.
	 */
	public void setToken(String mToken) {
		SPBelraDorUtils.putString(this, "USER_TOKEN",mToken);
		this.mToken = mToken;
	}

	public String getToken() {
		return this.mToken;
	}

	public void readTokenFromLocal() {
		// Falls back to an empty string when no token was saved.
		this.mToken = SPBelraDorUtils.getString(this, "USER_TOKEN", "");
	}

	/**
	 * Sends the user to LoginActivity in a new task, which a non-activity context requires, and
	 * then exits. Failures are printed, not rethrown.
	 */
	public void tokenValid() {
		try {
			Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
