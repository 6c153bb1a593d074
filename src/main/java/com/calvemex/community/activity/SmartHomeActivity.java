/*
 * Shows web content in a WebView with JavaScript enabled, keeping every followed link inside that
 * view, and shows a notice toast when the top image is tapped. The back key walks back through
 * page history before closing the screen, and the view is destroyed with the activity.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvemex.community.R;
import com.calvemex.community.utils.ToastUtil;

@SuppressLint("SetJavaScriptEnabled")
public class SmartHomeActivity extends Activity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_home);
		findViewById(R.id.imgsmarthome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showLong(SmartHomeActivity.this, "功能完善ing，敬请期待~");
				
			}
		});
		webView = (WebView) findViewById(R.id.web_main);
		
		WebSettings webSettings = webView.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					view.loadUrl(url);
				}
				return true;
			}

		});
	}

	// 返回键在有历史记录时回退网页，否则关闭页面；其余按键照常处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
