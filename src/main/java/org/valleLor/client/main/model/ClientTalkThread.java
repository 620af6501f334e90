/*
 * Main receive loop for the connection that SendMessage writes to. Each YQMessage records its
 * sender and is broadcast whole on org.valleLor.bridge.mes. That broadcast uses msgid 39 for types
 * 35, 40, 43, 60 and the two Constants types, and msgid 1 for every other type. Type "1" also
 * shows a toast. A SystemMessage is broadcast with msgid 64. An IOException ends the loop, closes
 * the stream and socket, removes the cache entry for MainActivity.myInfo and starts a new
 * connection through ThreadHelper.
 */
package org.valleLor.client.main.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

import org.valleLor.client.common.ThreadHelper;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.SenderInfo;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.YQMessage;

/**
 * 该类的对象代表客户端与服务器端要保持通讯的线程
 * 
 */
public class ClientTalkThread extends Thread {

	// 该线程所处理的Socket
	private Socket s;

	private Context context;

	public Socket getS() {
		return s;
	}

	public ClientTalkThread(Context context, Socket s) {
		this.context = context;
		this.s = s;
	}

	@Override
	public void run() {
		// The stream is declared outside the loop so the last one opened can be closed after the
		// loop ends.
		ObjectInputStream ois = null ;
		while (true) {
			try {
				// 不停的读取服务器端/收消息发送端发来的信息
				 ois = new ObjectInputStream(s.getInputStream());
				 Object obj = ois.readObject();
				if (obj instanceof YQMessage) {
					YQMessage m = (YQMessage) obj;
					SenderInfo.setSenderStr(m.getSender());
					Intent intent = new Intent("org.valleLor.bridge.mes");
					// Example: type "40" is sent with msgid 39, while type "1" is sent with msgid
					// 1 and also shows the toast.
					if ("35".equals(m.getType())|| "40".equals(m.getType())||"43".equals(m.getType())) {
						intent.putExtra("msgid",
								39);
					} else if ("60".equals(m.getType())) {
						intent.putExtra("msgid", 39);
					} else if (Constants.driver_lease_cancel.equals(m.getType())) {
						intent.putExtra("msgid", 39);
					} else if (Constants.driver_lease_confirmation.equals(m.getType())) {
							intent.putExtra("msgid", 39);
						}else {
						intent.putExtra("msgid",1); 
					} 
					 
					intent.putExtra("message", m);
					context.sendBroadcast(intent);
					if (m.getType().equals("1")) {
						// 操作成功
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
							Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else if(obj instanceof SystemMessage){
					//下面可以根据服务器返回的信息的类型，
					SystemMessage msg = (SystemMessage) obj;
					Intent intent = new Intent("org.valleLor.bridge.mes");
					intent.putExtra("msgid", 64);
					// SystemMessage uses the extra key "msg", while YQMessage uses "message".
					intent.putExtra("msg", msg);
					context.sendBroadcast(intent);
				}
			
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//如果中断时，关闭未关闭的套接字！
		try {
			if(null!= ois){
				ois.close();
			}
			if(null != s){
				s.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Once this entry is removed, getClientThread returns null for the account until a thread
		// is added again, so SendMessage.sendMes returns false in that gap.
		ManageClientConServer.getCache().remove(MainActivity.myInfo);
		// 开启连接服务器线程 重新建立连接
		new ThreadHelper(context).startDriverInfo();
	}
}
