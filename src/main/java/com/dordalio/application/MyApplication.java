/*
 * Application subclass that, on startup, initializes the Ioc framework, records itself in a static
 * field, warns by toast when there is no network, stores the screen size and configures the global
 * image loader. It also builds image display options for callers. It saves and loads Serializable
 * objects in app-private files; readObject checks that the file exists first and deletes a stored
 * file whose class no longer matches.
 */
package com.dordalio.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.pc.ioc.app.Ioc;
import com.dordalio.qcourier.R;
import com.dordalio.tools.T;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyApplication extends Application{
	public static MyApplication context;
	public static int screenWidth;
	public static int screenHeight;
	public static double geoLat;// 纬度
	public static double geoLng;// 经度
	private DisplayImageOptions myOptions;
	public  MyApplication() {
	}
	
	
	/**
	 * Returns the instance stored by onCreate; if none is stored yet, a new one is made with the
	 * no-argument constructor and kept.
	 */
	public static MyApplication getInstance() {
        if (context == null) {
            context = new MyApplication();
        }
        return context;
    }
	
	
	@Override
	public void onCreate() {
		Ioc.getIoc().init(this);
		super.onCreate();
		context = this;
		if(!isNetworkConnected()){
			T.showToast(this, "网络错误，请检查网络连接~");
		}
		initScreenWidth();
		MyApplication.initImageLoader(this);
	}
	/**
	 * Builds a new option set on every call and overwrites myOptions. The default drawable is
	 * shown while loading, for an empty URI and on failure, and RGB_565 uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	public DisplayImageOptions getOptions(){
		myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defa) 		//设置图片在下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.defa)	//设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.defa)	//设置图片加载/解码过程中错误时候显示的图片  
		.cacheInMemory(true)	//设置下载的图片是否缓存在内存中  
		.cacheOnDisc(true)		//设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型，设置图片可以解码为任何我们想要的图片  
		.build();		//构建完成  
		return myOptions;
	}
	/**
	 * Same settings as getOptions(), with the caller's drawable resource id as the placeholder.
	 */
	public DisplayImageOptions getOptions(int img){
		myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(img) 		//设置图片在下载期间显示的图片  
		.showImageForEmptyUri(img)	//设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(img)	//设置图片加载/解码过程中错误时候显示的图片  
		.cacheInMemory(true)	//设置下载的图片是否缓存在内存中  
		.cacheOnDisc(true)		//设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型，设置图片可以解码为任何我们想要的图片  
		.build();		//构建完成  
		return myOptions;
	}
	
	private void initScreenWidth() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Log.v("屏幕宽高", "宽度"+screenWidth+"高度"+screenHeight);
    }
	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3. LIFO serves the most
		// recently requested image first, only one size per image is kept in memory, and disk
		// cache files are named by the MD5 hash of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 判断是否有网络连接
	 * @return
	 */
	public boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a network that is still connecting counts as
		// connected.
		return ni != null&&ni.isConnectedOrConnecting();
	}
	

	/**
	 * Serializable 序列化存储
	 */
	public boolean saveObject(Serializable ser, String file) {
		// Returns true only after the object was written and flushed; a null object or any
		// exception gives false. MODE_PRIVATE replaces earlier contents of the file.
		boolean isSuccess=false;
		if(ser!=null){
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = openFileOutput(file, MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(ser);
				oos.flush();
				isSuccess=true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					oos.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 读取数据
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		Serializable e = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			e = (Serializable) ois.readObject();
		} catch (FileNotFoundException e1) {
		} catch (Exception e1) {
			e1.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e1 instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e1) {
			}
			try {
				fis.close();
			} catch (Exception e1) {
			}
		}
		return e;
	}
	
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

}
