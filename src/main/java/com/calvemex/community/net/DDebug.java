/*
 * Static logging helpers that, while the debug flag is set, send a message to Logcat at info,
 * debug, error or warning level under one fixed tag and also append it to a text file on external
 * storage. Every log method goes through writeToFile, which writes nothing unless storage reports
 * as mounted and prints, rather than rethrows, any failure.
 */
package com.calvemex.community.net;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DDebug {
	public final static String logFileTag = "ourxiaoqu";
	/**
	 * Public and mutable, so setting it to false silences both the Logcat output and the file
	 * writes of every log method.
	 */
	public static boolean debug = true;
	private static  DateFormat formatter;
	
	public DDebug() {
		
	}
	static{
		formatter =  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 显示log信息
	 * 
	 */
	public static void logi(String msg) {
		if (debug) {
			Log.i(logFileTag, "" + msg);
			writeToFile(msg);
		}
	}
	public static void logd(String msg) {
		if (debug) {
			Log.d(logFileTag, "" + msg);
			writeToFile(msg);
		}
	}
	public static void loge(String msg) {
		if (debug) {
			Log.e(logFileTag, "" + msg);
			writeToFile(msg);
		}
	}
	public static void logw(String msg) {
		if (debug) {
			Log.w(logFileTag, "" + msg);
			writeToFile(msg);
		}
	}
	public static void writeToFile(String msg){
		// SD卡已挂载时才写入日志文件
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			try {
					// The message is prefixed first with this pattern-formatted time and then,
					// further down, with the locale date string, so each written entry carries
					// both.
					String time = formatter.format(new java.util.Date());
					msg = time+": "+ msg+"\n";
					String filePath = "/sdcard/ourxiaoqulog.txt";
				
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				
				Date date = new Date();
				String strdate = date.toLocaleString();
				msg = strdate+":  "+msg+"\n";
				// 第二个参数意义是说是否以append方式添加内容
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								filePath, true)));
				bw.write(msg.toCharArray());
				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
