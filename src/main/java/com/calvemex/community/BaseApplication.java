/*
 * Application object that starts once per process, publishes itself in the static mInstance, and
 * prepares what the screens share. That covers the preference store named DATA_MYHOUSE, the server
 * address loaded from it into DConfig, the screen size in phoneWH, and a Universal Image Loader
 * set up with its default configuration. The display overloads load images through that loader
 * with common options, and can swap in a different placeholder and failure image. getCacheSize and
 * clearCache measure and empty the loader's caches. Everything here depends on onCreate having run
 * first.
 */
package com.calvemex.community;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.calvemex.community.app.DConfig;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class BaseApplication extends Application {
	public static BaseApplication mInstance;
	/** 屏幕宽高 */
	public static int[] phoneWH = new int[2];
	public String city;
	public String cityCode = "0";
	public boolean isOpen;
	private double lat;
	private double lng;
	private SharePreferenceUtil spData;
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		// Sets the server address from stored preferences before any screen builds request URLs.
		DConfig.setIP(spData.getIp());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		phoneWH[0] = dm.widthPixels;
		phoneWH[1] = dm.heightPixels;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public SharePreferenceUtil getSpData() {
		return spData;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void display(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, options);
	}

	public void display(String url, ImageView iv, int defaultRes) {
		display(url, iv, defaultRes, null);
	}

	/**
	 * Clones the shared options so that only the loading and failure images change; memory and
	 * disk caching stay on.
	 */
	public void display(String url, ImageView iv, int defaultRes, ImageLoadingListener listener) {
		DisplayImageOptions o = new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageOnLoading(defaultRes).showImageOnFail(defaultRes).build();
		ImageLoader.getInstance().displayImage(url, iv, o, listener);
	}

	/** 图片缓存大小（字节） */
	public long getCacheSize() {
		return size(ImageLoader.getInstance().getDiskCache().getDirectory());
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Recursive byte count: 0 for null or missing, the length for a file, and the sum of its
	 * children for a folder. For example, a folder with files of 100 and 250 bytes and an empty
	 * subfolder gives 350. A folder whose listFiles returns null counts as 0.
	 */
	private long size(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				total += size(f);
			}
		}
		return total;
	}
}
