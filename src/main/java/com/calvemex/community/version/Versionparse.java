package com.calvemex.community.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.ToastUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查：向服务器取最新版本，比本机新时提示下载。
 * type为1（设置页手动检查）时，已是最新也提示。
 */
public class Versionparse extends AsyncTask<String, Void, String> {
	private static final String PATH = "appSet/versionController/find.do";
	private Context context;
	private int type;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 在主线程调用，请求异步进行 */
	public void doInBackground1() {
		AbHttpUtil.getInstance(context).post(DConfig.getUrl(PATH), new RequestParam(), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				onPostExecute(content);
			}
		});
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(DConfig.getUrl(PATH)).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String content) {
		JSONObject result = null;
		try {
			result = new JSONObject(content).optJSONObject("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			if (type == 1) {
				ToastUtil.showShort(context, "检查更新失败");
			}
			return;
		}
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			current = 0;
		}
		if (result.optInt("versionCode") <= current) {
			if (type == 1) {
				ToastUtil.showShort(context, "已是最新版本");
			}
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本" + result.optString("versionName"))
				.setMessage(result.optString("content"))
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DConfig.APP_DOWNURL)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
