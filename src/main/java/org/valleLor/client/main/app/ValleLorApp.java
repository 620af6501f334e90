/*
 * Application subclass that creates the Baidu map manager at start-up. It holds static handler and
 * activity references through which screens and tabs send each other messages. LookDriverActivity,
 * for example, sets its pair in onCreate and clears it in onDestroy.
 */
package org.valleLor.client.main.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;

/**
 * 应用入口，保存各界面对外公布的 Handler 与界面实例
 */
public class ValleLorApp extends Application {
	/** 司机详情界面（DriverDetails） */
	public static Handler mainHandler;
	public static Activity mainActivit;
	/** 主界面（MainActivity） */
	public static Handler mainNewHandler;
	public static Activity mainnewActivit;
	/** 查找司机界面（LookDriverActivity） */
	public static Handler LookmainHandler;
	public static Activity LookmainActivit;
	/** 司机列表与地图选项卡 */
	public static Handler listHandler;
	public static Handler mapHandler;

	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per process, before any screen starts.
		mBMapManager = new BMapManager(this);
	}
}
