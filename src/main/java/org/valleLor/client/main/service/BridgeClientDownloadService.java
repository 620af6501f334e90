/*
 * Downloads an update APK from the URL in the VersionBean passed with the start intent, saves it
 * under the app's files directory, and shows progress in a custom notification. onStart builds the
 * notification and then starts a background thread running DownloadTask. That thread never touches
 * the notification itself; it posts messages to DoloadHandler on the main thread: 1 with a
 * percentage in arg1, 2 when the stream ends, and 3 on an I/O error. On completion the handler
 * points the notification at InstallApkDialog, launches that screen with the file path and stops
 * the service. The public static isDownload flag is shared by the thread and the handler, and it
 * also keeps the read loop running.
 */
package org.valleLor.client.main.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.valleLor.client.main.R;
import org.valleLor.client.main.dialog.InstallApkDialog;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.server.common.VersionBean;

/**
 * 版本更新服务
 */
@SuppressLint({ "SdCardPath", "WorldReadableFiles", "WorldWriteableFiles" })
public class BridgeClientDownloadService extends Service {

	// Every notify call uses this ID, so progress, completion and failure all update one
	// notification entry instead of adding new ones.
	public static final int NOTIFICATION_ID = 35;
    //SD卡路径
	private static final String sdCardPath = "/sdcard/download/";
    //文件名称
	private static final String fileName = "bridge_client.apk";
	//下载开关
	public static boolean isDownload = false;
	//线程暂停
	private static final int SLEEP_TIME = 50;
	private String download_url;
    private NotificationManager manager = null;
    // Built once in notification(); the handler then changes this same object and re-posts it,
    // reusing its content view.
    private Notification notification = null;
    private DoloadHandler downHandler = null;
    // Written by the download thread before any bytes are saved, and read by the handler in case
    // 2.
    private String filePath = "";
    private VersionBean version = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	    // Created in onCreate, which runs on the main thread, so handleMessage runs there even
	    // though the messages come from the download thread.
	    downHandler = new DoloadHandler();
	    manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// 被系统重启时没有下载信息，直接结束
		if (intent == null) {
			stopSelf();
			return;
		}
		// The starting intent must carry a VersionBean under "newVersion"; its URL is stored
		// before the thread that reads it is started.
		version = (VersionBean)intent.getSerializableExtra("newVersion");
		download_url = version.getDownUrl();

        // Must run before the thread starts, because every handler case dereferences notification.
        notification();
        new Thread(new DownloadTask()).start();
			
	}
	
    /**
     * 创建下载进度通知
     */
	@SuppressWarnings("deprecation")
	private void notification(){
		notification = new Notification();
	    notification.icon = R.drawable.download;
	    notification.defaults = Notification.DEFAULT_SOUND;
	    notification.contentView = new RemoteViews(getPackageName(), R.layout.custom_dialog);
	    notification.audioStreamType = Notification.STREAM_DEFAULT;
	    // The maximum is 100, so the percentage sent in arg1 can be used directly as the progress
	    // value.
	    notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
	    notification.contentView.setTextViewText(R.id.text_percent, "0%");
	    // Placeholder tap action with an empty Intent; case 2 replaces contentIntent with one that
	    // targets InstallApkDialog.
	    PendingIntent pd = PendingIntent.getActivity(BridgeClientDownloadService.this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentIntent = pd;
	    manager.notify(NOTIFICATION_ID, notification);
	}
	
	@SuppressLint("HandlerLeak")
	private class DoloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			    /*更新进度通知栏百分比*/
			    case 1:
			    	notification.defaults = 16;
			    	notification.contentView.setTextViewText(R.id.text_percent, msg.arg1+"%");
			    	notification.contentView.setProgressBar(R.id.progressBar, 100, msg.arg1, false);
			    	manager.notify(NOTIFICATION_ID,notification);
			    	break;
	
			    /*下载完成*/
			    case 2:
			    	isDownload = false;
			    	notification.defaults = Notification.DEFAULT_SOUND;
			    	// The same Intent is used twice: it is wrapped in a PendingIntent for the
			    	// notification tap, then started directly once NEW_TASK is added, which a
			    	// Service context needs in order to start an activity.
			    	Intent it = new Intent(BridgeClientDownloadService.this,InstallApkDialog.class);
			    	it.putExtra("filePath", filePath);
			    	PendingIntent pi = PendingIntent.getActivity(BridgeClientDownloadService.this,0,it,PendingIntent.FLAG_UPDATE_CURRENT);
			    	notification.contentIntent = pi;
			    	manager.notify(NOTIFICATION_ID,notification);
			    	//启动安装程序
			    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(it);
			    	BridgeClientDownloadService.this.stopSelf();
			    	break;
			    // Failure from the download thread: only the percentage text changes to the
			    // failure message, the bar stays where it stopped, and the service ends.
			    case 3:
			    	isDownload = false;
			    	notification.contentView.setTextViewText(R.id.text_percent, "下载失败");
			    	manager.notify(NOTIFICATION_ID,notification);
			    	BridgeClientDownloadService.this.stopSelf();
			    	break;
		    }
		}
	}
	
	private class DownloadTask implements Runnable{
		public void run() {
			isDownload = true;
		    URL url;
		    InputStream in = null;
		    FileOutputStream fos = null;
		    HttpURLConnection conn = null;
		    try {
			    url = new URL(download_url);
			    /*打开网络连接*/
			    conn = (HttpURLConnection) url.openConnection();
			    /*文件大小*/
			    int length = conn.getContentLength();
			    in = conn.getInputStream();
			    // Matches where openFileOutput writes, which is getFilesDir() joined with the file
			    // name.
			    filePath = getFilesDir().getPath() + "/" + fileName;
			    fos = openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			    //byte数组
			    byte[] buf = new byte[10240];
			    //已下载字节数
			    int cur = 0;
			    //上次通知的进度百分比
			    int progress = 0;
			    /*循环写入*/
			    while (isDownload) {
			    	// read returns -1 at end of stream; any value of zero or less is treated as
			    	// finished, and break skips the write below.
			    	int numread = in.read(buf);
				    if (numread <= 0) {
					    downHandler.sendEmptyMessage(2);
					    isDownload = false;
					    break;
					}else{
						cur += numread;
						// The float cast prevents integer division; for example, with length
						// 1,000,000 and cur 10240 after the first chunk, this gives 1.024 * 100
						// truncated to 1, so the first message carries 1.
						int temp = (int) (((float) cur / length) * 100);
						/*每增加1 % 通知栏更新一次进度*/
						if (temp > progress) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.arg1 = temp;
							downHandler.sendMessage(msg);
					    }
						progress = temp;
				    }
				    fos.write(buf, 0, numread);
				    fos.flush();
				    // A 50 ms pause per chunk of up to 10240 bytes limits throughput to about 200
				    // KB per second.
				    SystemClock.sleep(SLEEP_TIME);
			    }
		    } catch (MalformedURLException e) {
			    // Both failure paths post 3, and the handler clears isDownload there.
			    downHandler.sendEmptyMessage(3);
			    e.printStackTrace();
		    } catch (IOException e) {
		    	downHandler.sendEmptyMessage(3);
			    e.printStackTrace();
		    }finally{
			    // Closing happens in finally, so a close error also posts 3, even after a 2 is
			    // already queued.
			    try {
				    if (in != null)
				    	in.close();
				    if (fos != null)
				    	fos.close();
				    if (conn != null)
				    	conn.disconnect();
			    } catch (IOException e) {
			    	downHandler.sendEmptyMessage(3);
				    e.printStackTrace();
			    }
		    }
		}
	}
}
