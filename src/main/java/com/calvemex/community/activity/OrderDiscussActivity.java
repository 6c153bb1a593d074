/*
 * Shows a list of order comments with a back button that closes the screen. initListener builds
 * the list in place from three entries, without loading anything, and hands it to an
 * OrderDiscussAdapter.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.entity.OrderDiscussEntiy;
import com.calvemex.community.viewcomponent.OrderDiscussAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrderDiscussActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.discussListView)
	private ListView discussListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_discuss_activity);
		// Assigns the @ViewInject fields, which initListener needs before it can set the title and
		// listeners.
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {
		title.setText("评论");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
				
		// The three entries share the same remark and date, and their star values are the strings
		// "5", "4" and "3".
		List<OrderDiscussEntiy> list=new ArrayList<OrderDiscussEntiy>();
		// 测试数据
		OrderDiscussEntiy ode=new OrderDiscussEntiy();
		ode.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
		ode.setTimes("2011-02-02");
		ode.setStar("5");
		list.add(ode);
		OrderDiscussEntiy ode1=new OrderDiscussEntiy();
		ode1.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
		ode1.setTimes("2011-02-02");
		ode1.setStar("4");
		list.add(ode1);
		OrderDiscussEntiy ode2=new OrderDiscussEntiy();
		ode2.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
		ode2.setTimes("2011-02-02");
		ode2.setStar("3");
		list.add(ode2);
		
		// The adapter gets the list once; nothing here changes it later.
		OrderDiscussAdapter discuss=new OrderDiscussAdapter(this, list);
		discussListView.setAdapter(discuss);
		
		
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
