/*
 * Bottom-anchored, full-width, translucent menu window that returns the user's choice to the
 * screen that started it. onCreate sizes and places the window. onClick sends back the launching
 * intent as result data, with MENUSTATE set to 2 for the albums entry or 3 for taking a photo, or
 * sends RESULT_CANCELED for cancel, and then finishes.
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
public class HotMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hottalk_menu_activity);
        // 获取窗口管理器
        WindowManager m = getWindowManager();
        // 获取屏幕大小
        Display d = m.getDefaultDisplay();
        // 获取窗口的布局参数对象
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        // 设置对话框布局为屏幕的宽,高自己适应
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width equals the display width in pixels, for example 1080 for a 1080-pixel-wide
        // screen; the 1.0f factor leaves it unscaled.
        p.width = (int) (d.getWidth() * 1.0f);
        // 设置透明度为0.8f
        p.alpha = 0.8f;
        // alpha sets this window's own opacity, while dimAmount darkens the screen behind it by 40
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
        // The launching intent is reused as the result, so any extras the caller sent come back
        // along with MENUSTATE.
        Intent intent = getIntent();
        if (intent != null) {
            switch (view.getId()) {
                case R.id.albums://相册
                    intent.putExtra("MENUSTATE", 2);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                case R.id.takePhotographs://拍照
                    intent.putExtra("MENUSTATE", 3);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                case R.id.cancel:
                    // The cancel result carries the intent without a MENUSTATE extra being added.
                    setResult(RESULT_CANCELED, intent);
                    this.finish();
                    break;
            }
        }
    }
}
