/*
 * Shows a grid of convenience-life tools taken from Macro.getToolsLifeList() and opens
 * WebViewActivity for the tapped entry. onCreate inflates the layout, injects the annotated views
 * and then wires the title, the back button, the adapter and the item click. Each click passes the
 * entry's name as "title" and its URL as "url", looked up by grid position in the same list the
 * adapter was built from.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.viewcomponent.HomeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.List;

public class ToolsLifeActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.toolsGridView)
	private GridView toolsGridView;
	@ViewInject(R.id.toolsTxtGridView)
	private GridView toolsTxtGridView;
	private HomeAdapter hAdapter1;
	List<CommonEntity> toolsList;
	List<CommonEntity> nearCirList2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_life_activity);
		// Injection has to follow setContentView so the annotated fields resolve against the
		// inflated layout, and it has to precede initListener, which dereferences title, backBtn
		// and toolsGridView.
		ViewUtils.inject(this);
		initListener();
	}
	
	private void initListener() {
		
		title.setText("便利生活");
		backBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The list is kept in a field because the click listener indexes it by position; since the
		// adapter shows the same list, position 3 in the grid reads toolsList.get(3).
		toolsList = Macro.getToolsLifeList();
		hAdapter1 = new HomeAdapter(this, toolsList, screenWidth);
		
		toolsGridView.setAdapter(hAdapter1);
		
		/*
		 * 生活工具菜单点击
		 */
		toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(ToolsLifeActivity.this, WebViewActivity.class);
				intent.putExtra("title", toolsList.get(position).getName());
				intent.putExtra("url", toolsList.get(position).getUrl());
				startActivity(intent);
			}
			
		});
		
	}
	
}
