/*
 * Builds a signed payment request from the "pay" amount and "no" trade number in the launching
 * intent and opens it in a WebView. The request is signed by joining its fields into a query
 * string, appending the sign key and taking the MD5 hex digest. After the browser leaves the entry
 * page, injected script passes each page body to Handlerr.show. A JSON "result" of "success" or
 * "fail" opens Result2Activity with the matching text and finishes this screen.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.utils.LoadingWait1Util;
import com.calvemex.community.widget.ProgressWebView;

import java.security.MessageDigest;

import org.json.JSONObject;

public class WebView2Activity extends Activity {
	private LoadingWait1Util loadUtil; 
	
    /**
     * Returns the lowercase hex MD5 of s, always 32 characters, or "" if no MD5 MessageDigest can
     * be had.
     */
    public static String MD5(String s) {    
        MessageDigest mdInst;
        try {    
            // 获得MD5摘要算法的 MessageDigest 对象    
            mdInst = MessageDigest.getInstance("MD5");    
        } catch (Exception e) {    
            e.printStackTrace();    
            return "";    
        }    
        // 每个字符只取低8位
        char[] ss=s.toCharArray();
        byte ttt[]=new byte[ss.length];
        for(int i=0;i<ss.length;i++){
        	// Characters above 0xFF lose their high byte, e.g. U+4E2D is hashed as 0x2D.
        	ttt[i] = (byte) ss[i];
        }
        // 使用指定的字节更新摘要    
        mdInst.update(ttt);
        // 获得摘要    
        byte[] md = mdInst.digest();    
        // 把摘要转换成十六进制的字符串形式    
        StringBuffer hexValue = new StringBuffer();    
		for (int i = 0; i < md.length; i++) {    
			// The mask turns Java's signed byte into 0..255, e.g. byte -1 becomes 255, written
			// "ff".
			int val = (int) md[i] & 0xff;    
			// Pads single digits so every byte is two characters: 10 becomes "0a", not "a".
			if (val < 16) {    
				hexValue.append("0");    
			}    
			hexValue.append(Integer.toHexString(val));    
		}    
		s = hexValue.toString();
        return s;
    }


    
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String input_charset = "gb2312";
		String version = "1.0";
		String busi_type = "epay";
		String partner = "YOUR_PARTNER_ID";
		String return_url = "http://"+DConfig.IP+"/mycellapp/owner/user/LogonController/pay.do";
		String mer_url = "http://"+DConfig.IP+"/mycellapp/owner/user/LogonController/pay.do";
		String sign_data = "";
		
		Intent intent = getIntent();
		// Missing extras are null and are concatenated as the text "null" in both the signed
		// string and the URL.
		String money = intent.getStringExtra("pay");
		String no = intent.getStringExtra("no");
		// Fields are joined as key=value with "&" in a fixed order, with no "&" after the last
		// one.
		sign_data += "input_charset="+input_charset+"&";
		sign_data += "version="+version+"&";
		sign_data += "busi_type="+busi_type+"&";
		sign_data += "partner="+partner+"&";
		sign_data += "partner_trade_no="+no+"&";
		sign_data += "total_fee="+money+"&";
		sign_data += "return_url="+return_url+"&";
		sign_data += "mer_url="+mer_url;
		
		String sign_key = "YOUR_SIGN_KEY";
		loadUtil = new LoadingWait1Util(this); 
		setContentView(R.layout.webview1_activity);
		
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		
		// The query repeats the signed values, with return_url and mer_url percent-encoded.
		// sign_content is MD5 of sign_data with sign_key appended directly, with no separator
		// between them.
		String string = "http://203.0.113.10:82/smksearch/epay/m_index.jsp?input_charset=gb2312&version=1.0&busi_type=epay&partner=YOUR_PARTNER_ID&partner_trade_no="+no+"&total_fee="+money+"&return_url=http%3a%2f%2fapp.example%2fadmin%2fmycellapp%2fowner%2fuser%2fLogonController%2fpay.do&mer_url=http%3a%2f%2fapp.example%2fadmin%2fmycellapp%2fowner%2fuser%2fLogonController%2fpay.do&sign_type=MD5&sign_content="+MD5((sign_data+sign_key));
		webView.loadUrl(string);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Handlerr(), "handler1");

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
				// The entry page is skipped; only pages after it get the dialog and the body
				// injection, and only they call super.
				if(!url.startsWith("http://203.0.113.10:82/smksearch/epay/m_index.jsp")){
					loadUtil.showAlertDialog("跳转中...");
					view.loadUrl("javascript:window.handler1.show(document.body.innerHTML);");
					super.onPageFinished(view, url);
				}
				
			}
		});
	}
	
	class Handlerr {
		@android.webkit.JavascriptInterface
		public void show(String data) throws Exception {
			// Only a body starting with "{" is parsed; anything else leaves the dialog showing.
			if (data.startsWith("{")) {
				JSONObject jsonObj = new JSONObject(data);
	            String message=jsonObj.optString("result");
	            // optString gives "" when "result" is missing, and any value other than "success"
	            // or "fail" leaves the screen open.
	            if (message.equals("success")) {

		    		Intent intent1 = new Intent(WebView2Activity.this, Result2Activity.class);
		    		intent1.putExtra("result", "支付成功");
		    		startActivity(intent1);
		    		
					loadUtil.cancelAlertDialog();
		    		finish();
				}else if(message.equals("fail")){
					Intent intent1 = new Intent(WebView2Activity.this, Result2Activity.class);
					intent1.putExtra("result", "支付失败");
		    		startActivity(intent1);
					loadUtil.cancelAlertDialog();
		    		finish();
				}
			}
			
		}
	}
	
}
