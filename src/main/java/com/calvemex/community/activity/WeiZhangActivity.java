/*
 * Shows one of two external mobile web pages in an embedded WebView, picked by an int extra on the
 * launching intent. The title bar's back button closes the screen, while the hardware Back key
 * first steps back through the WebView's own history.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.R;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

public class WeiZhangActivity extends Activity{
	/**
	 * Intent extra key whose value is weizhang (1) or chexian (2); any value other than weizhang
	 * selects the second page.
	 */
	public static final String TYPE = "type";
	public static final int weizhang = 1;
	public static final int chexian = 2;
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_zhang);
		ViewUtils.inject(this);
		// When the extra is missing, the type defaults to weizhang, so the first page is shown.
		int type = getIntent().getIntExtra(TYPE, weizhang);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		webView = (WebView)findViewById(R.id.webview_weizhang);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		if (type == weizhang) {
			title.setText("违章查询");
			webView.loadUrl("http://m.weizhang8.cn/");
		}else {
			title.setText("车险计算");
			webView.loadUrl("http://car.m.yiche.com/qichebaoxianjisuancal/?carid=118147");
		}
		// Loading the URL in the same view and returning true keeps link taps inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While the WebView has history, Back goes to the previous page; only when canGoBack() is
	    // false does the default handling finish the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {   
	            webView.goBack();
	            return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
