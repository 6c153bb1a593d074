package com.calvemex.community.activity.camera.login;

import android.app.Activity;

/**
 * 监控平台登录页（小区监控直接登录，不经此页）
 */
public class LoginActivity extends Activity {
}
