/*
 * Pages through an array of picture URLs. Each picture gets its own detail_activity_item view, and
 * the image is loaded into a ZoomImageView with progress indicators. createViews must run before
 * the pager uses the adapter, because it sets the page count and builds the views; until then
 * count is 0. countArray and instantiate_cut_p record which positions are attached. A page that is
 * instantiated again while still attached is detached and re-added, and the next destroy of that
 * page is skipped.
 */
package com.calvemex.community.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.widget.ZoomImageView;
import com.calvemex.community.widget.ZoomImageView.OneClickListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description viewPager 的适配器
 */
public class ProductDetailPagerAdapter extends PagerAdapter {
	// 放View 的数组
	private List<View> views;
	/**
	 * Picture URLs indexed like views; an empty entry leaves its page without a loaded image.
	 */
	private String[] newPictures;
	// 数量
	private int count;
	// 上下文
	private Context context;
	// 已实例化的页面位置
	private ArrayList<Integer> countArray = new ArrayList<Integer>();
	// 重复实例化的页面位置
	private int instantiate_cut_p = -1;
	/**
	 * Handed to each ZoomImageView once its image loads, so single taps on the picture reach the
	 * owner.
	 */
	private  OneClickListener  oneClickListener;
	// 是用于加载 ViewPager 的视图
	public ProductDetailPagerAdapter(Context context, int layout) {
		this.context = context;
		// 得到系统 管理大师
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 得到默认
		Display display = wm.getDefaultDisplay();
		// 存储 各种 密度的 类，单位是面板的大小
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		 display.getWidth();
	}
	public void createViews(String[] newPicture, int position,OneClickListener  oneClickListener){
		// The page count is the URL array's length, and one view per URL is inflated up front. A
		// later call replaces every view.
		this.count = newPicture.length;
		this.newPictures=newPicture;
		this.oneClickListener=oneClickListener;
		views=new ArrayList<View>();
		// 初始化页面
		for (int i = 0; i < count; i++) {
			// LayoutInflater 填充视图
			View view = View.inflate(context, R.layout.detail_activity_item, null);
			views.add(view);
		}
	}

	/**
	 * 页面数量
	 * */
	@Override
	public int getCount() {
		return count;
	}

	/**
	 * 判断显示的是否为同一视图
	 * */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 销毁
	 * */
	@Override
	public void destroyItem(ViewGroup container, int position, Object arg2) {
		 // Skips removal for the position most recently re-instantiated. For example, if page 2 is
		 // instantiated while still in countArray, it is detached and re-added and
		 // instantiate_cut_p becomes 2. A later destroyItem(2) then leaves that view attached and
		 // keeps 2 in countArray.
		 if (instantiate_cut_p != position) {
			container.removeView(views.get(position));
			countArray.remove(Integer.valueOf(position));
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	/**
	 * 初始化视图
	 * */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		
		// 判断是否缓存到
		if (countArray.contains(position)) {
			// A position still in countArray has its view attached, and a view can have only one
			// parent, so it is detached before addView below adds it again.
			container.removeView(views.get(position));
			instantiate_cut_p = position;
		} else {
			countArray.add(position);
		}

		 View view = views.get(position);
		 ZoomImageView zoomImg = (ZoomImageView) view.findViewById(R.id.picture_item_image);
			// 设置大小
			zoomImg.setMaxWidth(400);
			zoomImg.setMaxHeight(500);
			ProgressBar barN = (ProgressBar)view.findViewById(R.id.picture_item_progress_no_length);
			LinearLayout bar = (LinearLayout) view.findViewById(R.id.picture_item_progress_layout);
			
			// Each bind creates a fresh listener tied to this page's progress views, image and
			// click listener.
			LoadImageAware2 aware = new LoadImageAware2(barN,bar, zoomImg,oneClickListener);
			// An empty URL skips loading, which leaves the page's progress views unchanged.
			if (!TextUtils.isEmpty(newPictures[position] )){
				BaseApplication.mInstance.display(newPictures[position], zoomImg,R.drawable.no_group, aware);
			}
		container.addView(view);
		return view;
	}

	/**
	 * 显示图片用的加载监听
	 */
	class LoadImageAware2 implements ImageLoadingListener {

		private boolean progressAble = false;
		private ProgressBar bar;
		private LinearLayout progressLayout;
		private TextView progressText;
		private ZoomImageView zoomImg;
		private Handler handler;
		private OneClickListener oneClickListener;
		private ProgressBar barN;
		public LoadImageAware2(ProgressBar barN,LinearLayout progressLayout, ZoomImageView view,OneClickListener oneClickListener) {
			this.barN = barN;
			this.progressLayout=progressLayout;
			bar = (ProgressBar) progressLayout.findViewById(R.id.picture_item_progress);
			progressText = (TextView)progressLayout.findViewById(R.id.picture_item_progress_text);
			this.oneClickListener=oneClickListener;
			this.zoomImg=view;
			// The handler takes the looper of the thread that builds this listener, which is the
			// UI thread when it is created from instantiateItem. A message with what equal to -2
			// swaps the indeterminate bar for the percent layout. Any other value is written as a
			// percentage, so 45 shows "45%".
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int progress = msg.what;
					switch (msg.what) {
					case -2:// 显示进度布局，隐藏无进度的进度条
						progressLayout.setVisibility(View.VISIBLE);
						barN.setVisibility(View.GONE);
						break;
					default:
						progressText.setText(progress + "%");
						break;
					}
				};
			};
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1,
				Bitmap bitmap) {
			// On success the bitmap goes into the zoom view, the click listener is attached only
			// at this point, and both progress displays are hidden.
			zoomImg.setImage(bitmap);
			zoomImg.setOneClickListener(oneClickListener);
			zoomImg.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			barN.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	}
}
