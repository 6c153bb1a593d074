/*
 * Shows an about screen: it configures a WebView, fills in the version label and posts one request
 * whose JSON result supplies the HTML body and a phone number. The number is kept in help so that
 * tapping the phone label can open the dialer with it. A loading dialog is shown from the
 * request's start until it finishes.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 关于我们和帮助
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	@ViewInject(R.id.t_webview)
	private WebView t_webview;
	@ViewInject(R.id.about_tel)
	private TextView about_tel;
	@ViewInject(R.id.t_version)
	private TextView t_version;
	
	private LoadingWaitUtil lodingUtil;
	
	private String text;
	private String help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// The injection must run after setContentView and before initView, because initView
		// dereferences the annotated view fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		t_webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		t_webview.getSettings().setJavaScriptEnabled(true);// 支持js脚本
		t_webview.getSettings().setSupportZoom(false);
		t_webview.getSettings().setBuiltInZoomControls(false);
		about_tel.setOnClickListener(this);
		title.setText("关于我们");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		t_version.setText("版本号："+"v"+getString(R.string.app_version));
		// The loading helper is created before sendRequestAboutUs, because that request's onStart
		// callback uses it.
		lodingUtil = new LoadingWaitUtil(this);
		sendRequestAboutUs();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.about_tel:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// help holds the number from the last response with status 0; it is placed after the
			// tel: scheme exactly as returned, and the dialer only pre-fills it.
			intent.setData(Uri.parse("tel:" + help));
			startActivity(intent);
			break;
		}
	}

	private void sendRequestAboutUs() {
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("appSet/aboutController/find.do"),
				new RequestParam(), new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (AllContants.IS_DEBUG) {
								Log.i("Get 请求返回成功JSON值: ", content);
							}
							// Only a non-empty body with status 0 changes the screen; any other
							// status leaves the views as they are and shows no message.
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								if (status == 0) {
									 // Any exception from parsing or from reading a missing result
									 // object is caught below and only printed.
									 JSONObject jsonObject = jsonObj.optJSONObject("result");
									 text = jsonObject.optString("content");
									 help = jsonObject.optString("help");
									 about_tel.setText(help);
									 if (AllContants.IS_DEBUG) {
										 Log.d("AboutActivity", "text is" + text);
									 }
									// One fixed phrase in the body is swapped for another before
									// replaceHtmlTag runs, and the output is loaded as UTF-8 HTML
									// with no base URL.
									text = text.replace("智慧生活", "爱悠");
									t_webview.loadDataWithBaseURL(null,
											StringUtils.replaceHtmlTag(text),
											"text/html", "utf-8", null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(AboutActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// This closes the dialog that onStart opened.
						lodingUtil.cancelAlertDialog();
					}

				});
	}
}
