/*
 * Opens a fixed remote verification page in a JavaScript-enabled WebView and reads its result back
 * through a bridge object registered as "handler1". After each page loads, injected script hands
 * the page body to Handlerr.show. A JSON body whose "temp" is 1 opens ResultActivity with the
 * "cardid"; 0 opens Result1Activity. Either way the wait dialog closes and this screen finishes.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.calvemex.community.R;
import com.calvemex.community.utils.LoadingWait1Util;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.widget.ProgressWebView;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebView1Activity extends Activity {
	WebView webView;
	Button bt;
	private LoadingWait1Util loadUtil; 
	private SharePreferenceUtil spData;

	private JSONObject resultObj;	
	private String userName;
	private String passWord;
	
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview1_activity);
		
		// This local view, not the webView field, is the one loaded and wired up.
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		
		String url = "http://rzpt.yantai.gov.cn/sendsmk3.jsp?uname=YOUR_UNAME&ukey=YOUR_UKEY";
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Handlerr(), "handler1");

		loadUtil = new LoadingWait1Util(this); 
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			};
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The first page shows no dialog; every later page shows the verification dialog
				// until show() cancels it.
				if(!url.equals("http://rzpt.yantai.gov.cn/sendsmk3.jsp?uname=YOUR_UNAME&ukey=YOUR_UKEY"))
					loadUtil.showAlertDialog("市民卡账号验证中...");
				// Runs after every page, the first one included; show() ignores bodies that are
				// not JSON.
				view.loadUrl("javascript:window.handler1.show(document.body.innerHTML);");
				super.onPageFinished(view, url);
			}
		});
	}
	
	class Handlerr {
		@android.webkit.JavascriptInterface
		public void show(String data) throws Exception {
			// A body that is not JSON leaves the dialog open and the screen in place.
			if (data.startsWith("{")) {
				JSONObject jsonObj = new JSONObject(data);
	            String cardid=jsonObj.optString("cardid");
	            
	            String message=jsonObj.optString("temp");
	            
				// A missing or non-numeric "temp" makes parseInt throw, and neither branch runs;
				// values other than 0 and 1 do nothing.
				if (Integer.parseInt(message) == 1) {

		    		Intent intent1 = new Intent(WebView1Activity.this, ResultActivity.class);
		    		intent1.putExtra("cardid", cardid);
		    		startActivity(intent1);
		    		
					loadUtil.cancelAlertDialog();
		    		finish();
				}else if(Integer.parseInt(message) == 0){
					Intent intent1 = new Intent(WebView1Activity.this, Result1Activity.class);
		    		startActivity(intent1);
					loadUtil.cancelAlertDialog();
		    		finish();
				}
			}
			
		}
	}
	
}
