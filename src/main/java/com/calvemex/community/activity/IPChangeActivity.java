/*
 * Lets the user change the server address the app talks to. The text field starts with the address
 * stored in the application's preferences. Four named presets can fill the field from a dropdown
 * popup. Confirming a non-empty trimmed value writes it to both DConfig and the stored
 * preferences, then closes the screen.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.PopListViewAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PayTypeEntity;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;

public class IPChangeActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.ipchange_back)
	private TextView back;
	@ViewInject(R.id.ipchange_title)
	private TextView title;
	@ViewInject(R.id.ipchange_ok)
	private TextView ok;
	@ViewInject(R.id.ipchange_input)
	private EditText input;
	private PopupWindow pw;
	private ArrayList<PayTypeEntity> typeList = new ArrayList<PayTypeEntity>();
	private SharePreferenceUtil spData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipchange);

		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

		// Fills the @ViewInject fields. It must run before initListener and input.setText, because
		// those fields are null until then.
		ViewUtils.inject(this); //注入view和事件
		initListener();
		input.setText(BaseApplication.mInstance.getSpData().getIp());
		//设置列表
		PayTypeEntity entity1 = new PayTypeEntity();
		entity1.setPayName("阿里云地址");
		entity1.setPayTypeId("203.0.113.1:8080");
		typeList.add(entity1);
		PayTypeEntity entity2 = new PayTypeEntity();
		entity2.setPayName("外网地址");
		entity2.setPayTypeId("203.0.113.2:28080");
		typeList.add(entity2);
		PayTypeEntity entity3 = new PayTypeEntity();
		entity3.setPayName("测试地址");
		entity3.setPayTypeId("192.168.22.220:8080");
		typeList.add(entity3);
		PayTypeEntity entity4 = new PayTypeEntity();
		entity4.setPayName("长春地址");
		entity4.setPayTypeId("203.0.113.3:8900");
		typeList.add(entity4);
	}

	private void initListener() {
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.ipchange_back:
			finish();
			break;
		case R.id.ipchange_title:
			View view = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			pw = new  PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			// The popup opens below the ipchange_rlt view and is focusable, with a background set,
			// so it takes touches until it is dismissed.
			pw.showAsDropDown(findViewById(R.id.ipchange_rlt));

			ListView lv = (ListView) view.findViewById(R.id.lv_pop);
			lv.setAdapter(new PopListViewAdapter(this, typeList));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a preset only closes the popup and fills the field; nothing is saved
					// until the confirm button is pressed.
					PayTypeEntity entity = typeList.get(position);
					pw.dismiss();
					input.setText(entity.getPayTypeId());
				}
			});
			break;
		case R.id.ipchange_ok:
			String server = input.getText().toString().trim();
			// Blank input does nothing, so the old address stays and the screen stays open.
			if (!TextUtils.isEmpty(server)) {
				DConfig.setIP(server);
				BaseApplication.mInstance.getSpData().setIp(server);
				// The message reads DConfig.IP after setIP, so it shows the address as DConfig now
				// holds it.
				Toast.makeText(getBaseContext(), "服务器地址已修改成功，\n新的地址为：" + DConfig.IP, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}

	}

}
