/*
 * Callback that delivers a monitoring message id with its data.
 */
package com.calvemex.community.activity.camera.callbacks;

/**
 * 监控平台请求结果回调
 */
public interface MsgCallback {
	void onMsg(int msgId, Object data);
}
