/*
 * Bottom-anchored, full-width, translucent menu window with delete and view-topic choices,
 * returned to the screen that started it. onCreate sizes and places the window. onClick sends back
 * the launching intent with MENUSTATE set to 5 for delete or 6 for viewing the topic, or sends
 * RESULT_CANCELED for cancel, and then finishes; these codes differ from the 2 and 3 used by the
 * photo menu.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calvemex.community.R;

/**
 * 菜单选择页面
 */
public class HotMenuActivity2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hottalk_menu_activity2);
        // 获取窗口管理器
        WindowManager m = getWindowManager();
        // 获取屏幕大小
        Display d = m.getDefaultDisplay();
        // 获取窗口的布局参数对象
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        // 设置对话框布局为屏幕的宽,高自己适应
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width equals the full display width in pixels; for example, 720 stays 720, since the
        // factor is 1.0f.
        p.width = (int) (d.getWidth() * 1.0f);
        // 设置透明度为0.8f
        p.alpha = 0.8f;
        // The window is drawn at 80 percent opacity, and the screen behind it is dimmed by 40
        // percent.
        p.dimAmount = 0.4f;
        // 设置Dialog从底部弹出
        p.gravity = Gravity.BOTTOM;
        // 将对话框布局参数加入window
        getWindow().setAttributes(p);
    }

    /**
     * 点击事件
     */
    public void onClick(View view) {
        // The caller's own intent becomes the result data, so its original extras return together
        // with MENUSTATE.
        Intent intent = getIntent();
        if (intent != null) {
            switch (view.getId()) {
                case R.id.delete://删除
                    intent.putExtra("MENUSTATE", 5);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                case R.id.look://查看话题
                    intent.putExtra("MENUSTATE", 6);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                case R.id.cancel:
                    // Cancel returns the intent unchanged, so the caller finds no MENUSTATE extra.
                    setResult(RESULT_CANCELED, intent);
                    this.finish();
                    break;
            }
        }
    }
}
