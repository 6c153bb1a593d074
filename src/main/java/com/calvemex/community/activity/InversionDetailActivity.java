/*
 * Read-only view of one reverse group buy, handed in as the serializable extra entity. Each field
 * goes to its own text view with a label, and the back button only closes the screen.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.entity.InversionGrouponEntity;
import com.calvemex.community.utils.StringUtils;

/**
 * 反向团购详情：显示传入的entity。
 */
public class InversionDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inversion_detail_activity);
		// The extra is cast and used without a check, so callers must always pass entity.
		InversionGrouponEntity e = (InversionGrouponEntity) getIntent().getSerializableExtra("entity");
		((TextView) findViewById(R.id.title)).setText("反向团购详情");
		View back = findViewById(R.id.back_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.in_name)).setText(e.getRevGroupBuyName());
		((TextView) findViewById(R.id.in_price)).setText("期望价：￥" + e.getRevGroupBuyPrice());
		((TextView) findViewById(R.id.in_num)).setText("已参与" + e.getCurrentNum() + "人 / 需" + e.getRevGroupBuyNum() + "人");
		((TextView) findViewById(R.id.in_end)).setText("截止：" + e.getEndTime());
		((TextView) findViewById(R.id.in_tel)).setText(StringUtils.isEmpty(e.getTelephone()) ? "" : "联系电话：" + e.getTelephone());
		((TextView) findViewById(R.id.in_remark)).setText(StringUtils.isEmpty(e.getRemark()) ? "" : e.getRemark());
	}
}
