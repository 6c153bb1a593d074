/*
 * Collects a neighbourhood-security report made of an address, a description and one optional
 * photo, then posts it to the server. Tapping the image slot opens a bottom popup to take a photo
 * or pick one from the gallery. Either route hands the image to CropImageActivity under the "PATH"
 * extra with request code 3022, and the cropped path that comes back is stored in imgUrl and
 * shown. imageFlag and imgUrl are shared state: 0 with an empty path means no photo, 1 with a path
 * means one is attached, and the delete dialog resets both. request() checks the fields,
 * Base64-encodes the photo if there is one and posts everything with a loading dialog shown around
 * the call.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.utils.imgload.PictureUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CommunitySecurityActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * MIME type given to the gallery pick intent so that only images are offered.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.btn_report)
	private Button btnReport;

	@ViewInject(R.id.et_address)
	private EditText address;

	@ViewInject(R.id.et_content)
	private EditText content;
	
	@ViewInject(R.id.image_add)
	private ImageView imageView;

	@ViewInject(R.id.localBtn)
	private Button btnSave;

	/**
	 * A new popup is created by getPopwindow each time the empty image slot is tapped. The three
	 * popup buttons dismiss it, and they can only be clicked once it has been assigned, because
	 * they live inside the popup.
	 */
	private PopupWindow window = null;
	/**
	 * Inflated once in onCreate and reused as the content of every popup.
	 */
	private View viewPop;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadingUtil;
	/**
	 * 0 while no photo is attached and 1 after a crop result has been shown. onClick uses it to
	 * choose between opening the picker popup and offering deletion.
	 */
	private int imageFlag = 0;
	/**
	 * Local path of the cropped photo; an empty string means there is nothing to upload.
	 */
	private String imgUrl = "";

	// 上传成功后询问是否拨打报警电话
	private Handler mHandler = new Handler() {
		// When what is 1 this builds a two-button dialog, and confirming starts ACTION_CALL on the
		// tel: URI, which Android allows only with the call-phone permission granted. Any other
		// what value is ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(CommunitySecurityActivity.this);
				builder.setTitle("上传成功！");
				builder.setMessage("是否拨打报警电话？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:110")));
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_security);
		ViewUtils.inject(this);
		title.setText("社区治安");
		back_btn.setVisibility(LinearLayout.VISIBLE);
		back_btn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		imageView.setOnClickListener(this);

		// Inflated with a null parent because the view becomes the content of a PopupWindow rather
		// than part of this layout.
		viewPop = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.layout_for_popwindow, null);
		viewPop.findViewById(R.id.info_popwindow_but1).setOnClickListener(this);
		viewPop.findViewById(R.id.info_popwindow_but2).setOnClickListener(this);
		viewPop.findViewById(R.id.info_popwindow_but3).setOnClickListener(this);

		// Preferences file from which the user and house ids sent with each report are read.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

		loadingUtil = new LoadingWaitUtil(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_report:
			request();
			break;
		case R.id.image_add:
			//...在此处理图片相关
			if (imageFlag == 0) {
			
				window = getPopwindow(viewPop);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(CommunitySecurityActivity.this);
				builder.setMessage("是否删除图片？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageFlag = 0;
						imageView.setImageResource(R.drawable.button_add);
						imgUrl = "";
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case R.id.info_popwindow_but1: {

			// Camera capture without an output URI, so the camera returns a small bitmap in the
			// "data" extra. It is handled under request code 3 in onActivityResult.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, 3);
			window.dismiss();
		}
			break;

		case R.id.info_popwindow_but2: {

			// Gallery pick under request code 2. setDataAndType replaces the data set in the
			// constructor with the same URI plus the image MIME type.
			Intent intents = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intents.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intents, 2);
			window.dismiss();
		}
			break;

		case R.id.info_popwindow_but3:
			window.dismiss();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Checks the address first and then the content, each after trimming, and stops with a toast
	 * at the first empty one. For example, an address of three spaces trims to nothing, so the
	 * address toast appears and no request is sent.
	 */
	private void request() {
		String url = "http://" + DConfig.IP + "/mycellapp/owner/warn/warnController/add.do";
		RequestParam param = new RequestParam();

		if (StringUtils.isEmpty(address.getText().toString().trim())) {
			Toast.makeText(getBaseContext(), "地址为空!", Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(content.getText().toString().trim())) {
			Toast.makeText(getBaseContext(), "内容为空!", Toast.LENGTH_LONG).show();
		} else {

			// Concatenating with "" turns whatever getHouseId returns into a string.
			param.put("houseId", ""
					+ spData.getHouseId());
			param.put("userId", spData.getUserId());
			param.put("address", address.getText().toString().trim());
			param.put("content", content.getText().toString().trim());

			// The photo is loaded from imgUrl, encoded to Base64 text and sent as "img" only when
			// a path is set.
			if (!TextUtils.isEmpty(imgUrl)) {
				String str = Base64Util.converBitmap(BitmapUtil.getimage(imgUrl));
				param.put("img", str);
			}

			AbHttpUtil.getInstance(this).post(url, param,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							super.onStart();
							loadingUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								Logger.i("Get 请求返回成功JSON值", content);
								if (!TextUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(content);
									String status = jsonObj.optString("status");
									String msg = jsonObj.optString("message");
									// Only a status of "0" finishes the activity, and the server
									// message is toasted either way. optString gives "" for a
									// missing field, so that case keeps the form open.
									if (status.equals("0")) {
										finish();
									}
									ToastUtil.showLong(CommunitySecurityActivity.this, msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// A failure only closes the loading dialog. No message is shown and the
						// form stays filled, so the user can send again.
						@Override
						public void onFailure(int statusCode,
								String responseBody, Throwable e) {
							loadingUtil.cancelAlertDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							loadingUtil.cancelAlertDialog();
						}

					});

		}
	}

	/**
	 * Being focusable, having a background drawable and being outside-touchable together let a tap
	 * outside or the back key dismiss the popup. It is shown along the bottom of the window that
	 * holds imageView and returned so the caller can dismiss it later.
	 */
	public PopupWindow getPopwindow(View view) {
		PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(imageView, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("tag", "requestCode is " + requestCode);
		switch (requestCode) {
		// For the crop result, the "PATH" extra is stored for upload and also decoded to a reduced
		// bitmap for the preview. A null data intent throws inside the try, so imgUrl, the preview
		// and imageFlag keep their values.
		case 3022: //裁剪操作
			try {
				imgUrl = data.getStringExtra("PATH");
				Logger.d("tag", "path is "+imgUrl);
				Bitmap bitmap = PictureUtil.getSmallBitmap(data.getStringExtra("PATH"));
				imageView.setImageBitmap(bitmap);
				imageFlag = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// For the gallery result, DoPicCapUtil turns the returned intent into a file path, which
		// goes to the cropper so that both capture routes end at request 3022.
		case 2: // 相册
			String filePath = DoPicCapUtil.doPicture(data, this);
			Intent intent2 = new Intent(this, CropImageActivity.class);
			intent2.putExtra("PATH", filePath);
			startActivityForResult(intent2, 3022);
			break;
		// For the camera result, the thumbnail is written as a JPEG at quality 100 under a
		// time-based name in the myImage folder and then sent to the cropper. The preview shows
		// the uncropped bitmap until the crop returns.
		case 3: { // 拍照
			Bitmap bitmap = null;
			FileOutputStream fileOutputStream = null;
			try {
				// 获取SdCard状态
				String state = Environment.getExternalStorageState();
				// 判断SdCard是否存在并且是可用的
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					DateFormat df = new DateFormat();
					// The file name is the current time formatted with this pattern plus ".jpg",
					// so two captures within the same second share a name.
					String fileName = df.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";

					Bundle bundle = data.getExtras();
					bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
					File file = new File("/sdcard/myImage/");
					// mkdirs returns false when the folder already exists, and the result is not
					// checked, so an existing folder does not stop the save.
					file.mkdirs();// 创建文件夹，名称为myImage

					String uriPath = "/sdcard/myImage/" + fileName;// 写哪个图片就是哪个图片名
					try {
						fileOutputStream = new FileOutputStream(uriPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
						// Returning from inside the try still runs the finally block before
						// leaving the method.
						return;
					} finally {
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					// 获取截取的图片的存储路径和名称
					Intent intent1 = new Intent(this, CropImageActivity.class);
					intent1.putExtra("PATH", uriPath);
					startActivityForResult(intent1, 3022);
					// 直接在当前activity中显示
					imageView.setImageBitmap(bitmap);
				} else {
					Logger.i("TestFile", "SD card is not avaiable/writeable right now.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		// Reads the path from the intent that started this activity rather than from the returned
		// data.
		case -1:
			try {
				String path = getIntent().getStringExtra("PATH");
				if (!StringUtils.isEmpty(path)) {
					Logger.d("tag", "path is " + path);
					Bitmap bitmap = null;
					try {
						FileOutputStream out = new FileOutputStream(path);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						imageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

}
