/*
 * Reads serialized messages from one socket in an endless loop, creating a new ObjectInputStream
 * for each object. Message types "3" and "10" record the sender in SenderInfo and broadcast a
 * string array with msgid 1 on the org.valleLor.bridge.mes action. Type "1" shows a success toast
 * on the main thread. An IOException ends the loop; any other exception is ignored and reading
 * continues.
 */
package org.valleLor.client.main.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Arrays;

import org.valleLor.client.main.utils.SenderInfo;
import org.valleLor.server.common.YQMessage;

/**
 * 该类的对象代表客户端与服务器端要保持通讯的线程
 * 
 */
public class ClientConServerThread extends Thread {

	// 该线程所处理的Socket
	private Socket s;

	private Context context;

	public Socket getS() {
		return s;
	}

	public ClientConServerThread(Context context, Socket s) {
		this.context = context;
		this.s = s;
	}

	@Override
	public void run() {
		while (true) {
			try {
				// 不停的读取服务器端/收消息发送端发来的信息
				ObjectInputStream ois = new ObjectInputStream(s
						.getInputStream());
				// The cast assumes each object is a YQMessage; any other object throws
				// ClassCastException, which the catch below skips.
				YQMessage m = (YQMessage) ois.readObject();

				if (m.getType().equals("3") || m.getType().equals("10")) {
					SenderInfo.setSenderStr(m.getSender());
					// The extra "message" carries twelve strings in a fixed order, from the sender
					// first to the driver licence number last.
					Intent intent = new Intent("org.valleLor.bridge.mes");

					// m.getSender()代表发送者
					String[] message = new String[] { m.getSender() + "",
							m.getGroupNick(), m.getSenderId() + "",
							m.getSenderNick(), m.getSenderAvatar() + "",
							m.getContent(), m.getSendTime(), m.getType(),
							m.getStartPosition(), m.getEndPosition(), m.getPhoneNum(),m.getDriverLicenseNum()};
					Log.i("--", Arrays.toString(message));
					intent.putExtra("msgid", 1);
					intent.putExtra("message", message);
					// 发送广播
					context.sendBroadcast(intent);
				} else if (m.getType().equals("5")) {

				}

				// 下面可以根据服务器返回的信息的类型，来进行相应的操作
				if (m.getType().equals("1")) {
					// 操作成功
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						// The toast is posted to the main looper because this code runs on the
						// reading thread.
						public void run() {
						Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// 连接断开时结束，其余错误忽略，继续读取
				if (e instanceof java.io.IOException) {
					// An IOException, such as the stream ending or the socket closing, stops the
					// thread, but this class does not close the socket itself.
					break;
				}
			}
		}
	}
}
