/*
 * Constants for the monitoring screens: a log tag and the message ids delivered through the
 * message callback.
 */
package com.calvemex.community.activity.camera.consts;

/**
 * 小区监控常量
 */
public class Constants {
	public static String LOG_TAG = "VideoMonitor";

	/** ResourceControl 的消息：资源列表（控制中心、区域、摄像头）与失败 */
	public static class Resource {
		/**
		 * Each failure id sits next to its success id, for example 0 and 1, 5 and 6, 9 and 10.
		 */
		public static final int CONTROL_UNIT_LIST = 0;
		public static final int CONTROL_UNIT_LIST_FAILED = 1;
		public static final int CHILDREN_OF_CONTROL_UNIT = 5;
		public static final int CHILDREN_OF_CONTROL_UNIT_FAILED = 6;
		public static final int CAMERAS_OF_REGION = 9;
		public static final int CAMERAS_OF_REGION_FAILED = 10;
	}
}
