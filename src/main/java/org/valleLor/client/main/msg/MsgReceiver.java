/*
 * Routes broadcast intents by their "msgid" extra to handlers kept as static fields on
 * ValleLorApp, and posts status-bar notifications. Chat messages (ids 1 and 39) go to a handler
 * with what 111111. Most of them raise a notification that reopens MainActivity with the message
 * type. IntentBean lists (ids 2 and 3) are only forwarded. System messages (id 64) are stored
 * through Dao and announced with a notification opening MyNewsActivity. Delivery depends on the
 * matching activity and handler fields in ValleLorApp being set beforehand.
 */
package org.valleLor.client.main.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.activity.MyNewsActivity;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.server.common.IntentBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.YQMessage;

public class MsgReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing msgid extra yields 0, which falls to default and does nothing.
		int msgId = intent.getIntExtra("msgid",0);
		final Handler handler;
		YQMessage mes = null;
		Message message = null;
		switch (msgId) {
		case 1:

			mes = (YQMessage) intent.getSerializableExtra("message");
			message = Message.obtain();
			message.obj = mes;
			message.what= 111111;
			// When mainActivit is set, the message goes to mainHandler with arg1 222222 and only a
			// bare sound notification is posted; otherwise notic raises a full notification.
			if (ValleLorApp.mainActivit!=null && !ValleLorApp.mainActivit.equals("")) {
				message.arg1 = 222222;
				ValleLorApp.mainHandler.sendMessage(message);
				//设置默认铃声
				NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				
				// Type "14" messages get no default sound.
				if(!"14".equals(mes.getType())){
					notification.defaults = Notification.DEFAULT_SOUND; 
				}
				notification.audioStreamType = -1;
				// 0x10 matches Notification.FLAG_AUTO_CANCEL; id 1 is shared with notic, so each
				// chat notification replaces the previous one.
				notification.flags = 0x10;
				mManager.notify(1, notification);
			}else{
				// Without a main handler the message is dropped and nothing is shown.
				if (ValleLorApp.mainHandler!=null) {
					handler = ValleLorApp.mainHandler;
					notic(context, message, mes, handler);
				}
			}
			break;
		case 2:
			ArrayList<IntentBean> meses = intent.getParcelableArrayListExtra("message");
			// The message is obtained before the activity check, so it exists even when not sent;
			// what 2 marks obj as an IntentBean list.
			Message messaged = ValleLorApp.mainHandler.obtainMessage();
			messaged.obj = meses;
			messaged.what = 2;
			if (ValleLorApp.mainActivit!=null && !ValleLorApp.mainActivit.equals("")) {
				messaged.arg1 = 222222;
				ValleLorApp.mainHandler.sendMessage(messaged);
			}
			break;
		case 3:
			ArrayList<IntentBean> mest = intent.getParcelableArrayListExtra("message");
			// Same forwarding as case 2, but to the Look handler and activity pair.
			Message mge = ValleLorApp.LookmainHandler.obtainMessage();
			mge.obj = mest;
			mge.what = 2;
			if (ValleLorApp.LookmainActivit!=null && !ValleLorApp.LookmainActivit.equals("")) {
				mge.arg1 = 222222;
				ValleLorApp.LookmainHandler.sendMessage(mge);
			}
			break;
		case 39:
			YQMessage mesttemp = (YQMessage) intent.getSerializableExtra("message");
			Message meseg = ValleLorApp.mainNewHandler.obtainMessage();
			meseg.obj = mesttemp;
			meseg.what= 111111;
			if (ValleLorApp.mainnewActivit!=null && !ValleLorApp.mainnewActivit.equals("")) {
				meseg.arg1 = 222222;
				// Here sending and notifying both happen in notic, and only while mainnewActivit
				// is set.
				notic(context, meseg, mesttemp, ValleLorApp.mainNewHandler);
			}
			break;
		case 64:
			SystemMessage sys_msg = (SystemMessage) intent.getSerializableExtra("msg");
			Dao dao = new Dao(context);
			ContentValues values = new ContentValues();
			values.put("msg_id", sys_msg.getId());
			values.put("msg_type", sys_msg.getMes_type());
			values.put("msg_title",sys_msg.getMes_title());
			values.put("msg_content", sys_msg.getMes_content());
			// Dates are stored as epoch-millisecond strings, e.g. a Date at 1000 ms becomes
			// "1000".
			values.put("valid_start", sys_msg.getValid_start().getTime()+"" );
			values.put("valid_end", sys_msg.getValid_end().getTime()+"");
			values.put("create_time", sys_msg.getCreate_time().getTime()+"");
			values.put("update_time", sys_msg.getUpdate_time().getTime()+"");
			values.put("flag", 1);
			dao.insert("system_message", values);
			// The Dao is released right after its single insert.
			dao.cleanup();

			NotificationManager msgManger=(NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification msgNotification = new Notification();
			msgNotification.icon = R.drawable.bridge_client_logo;
			msgNotification.defaults = Notification.DEFAULT_SOUND;
			msgNotification.flags = 0x10;
			Intent it = new Intent(context,MyNewsActivity.class);
			PendingIntent pendingIntent = PendingIntent
					.getActivity(
							context,
							0, 
							it,
							PendingIntent.FLAG_ONE_SHOT);
			
			msgNotification.setLatestEventInfo(
					context,
					sys_msg.getMes_title(),
					sys_msg.getMes_content(), pendingIntent);

			// Id 18 keeps system notifications apart from chat ones on id 1, so a newer system
			// message replaces only the previous system one.
			msgManger.notify(18, msgNotification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends messageBean to noticHandler first, then posts notification id 1 whose tap opens
	 * MainActivity with the message type under "type".
	 */
	public void notic(Context context,Message messageBean,YQMessage message,Handler noticHandler){
		noticHandler.sendMessage(messageBean);
		//设置默认铃声
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_small_logo;
		notification.tickerText = "新消息";
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		
		Intent intent = new Intent(context,MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", message.getType());
		intent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code
		// 0, so the latest message's type is delivered; FLAG_ONE_SHOT allows one use.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "新消息", message.getContent(), pendingIntent);
		notification.flags = 0x10;
		mManager.notify(1, notification);
	}
	
}
