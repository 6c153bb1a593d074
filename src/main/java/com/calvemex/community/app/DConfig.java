/*
 * Builds server URLs from one host-and-port string: setIP derives the prefixes, and the getters
 * append a path to them.
 */
package com.calvemex.community.app;

/**
 * 服务器地址。IP为"主机:端口"，保存在设置中（IPChangeActivity可修改）。
 */
public class DConfig {
	public static String IP;
	/** 后台根地址 */
	public static String BASE_URL;
	/** 业主接口地址 */
	public static String F_BASE_URL;
	/** 图片相对路径的前缀 */
	public static String F_PHOTO_URL;
	/** 分享时的下载地址 */
	public static String APP_DOWNURL;

	public static class Field {
		public static String MOBILEPHONE = "mobilePhone";
	}

	public static void setIP(String ip) {
		IP = ip;
		BASE_URL = "http://" + IP + "/mycellapp/";
		F_BASE_URL = BASE_URL + "owner/";
		F_PHOTO_URL = BASE_URL;
		APP_DOWNURL = BASE_URL + "download.html";
	}

	public static String getUrl(String path) {
		return F_BASE_URL + path;
	}

	/** 业主接口地址（与getUrl相同） */
	public static String getUrl2(String path) {
		return getUrl(path);
	}

	/** 商城接口地址 */
	public static String getUrl1(String path) {
		return "http://" + IP + "/shopmycellapp/" + path;
	}

	/** 抢购接口地址 */
	public static String getQianggouGoddsDetail(String path) {
		return getUrl1("control/" + path);
	}
}
