/*
 * Receives ClientMessage objects from one socket, with a fresh ObjectInputStream for each object.
 * Type "13" records the sender and broadcasts eight strings with msgid 2. Any exception, including
 * an object of another class, closes the socket and ends the thread.
 */
package org.valleLor.client.main.model;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

import org.valleLor.client.main.utils.SenderInfo;
import org.valleLor.server.common.ClientMessage;

public class ClientSenderMsgThread extends Thread {

	private Context mContext;
	
	private Socket mSocket;

	public Socket getSocket() {
		return mSocket;
	}
	
	public ClientSenderMsgThread(Context context, Socket s) {
		super();
		this.mContext = context;
		this.mSocket = s;
	}

	@Override
	public void run() {
		while (true) {
			try {
				// SendMessage.sendClientMsg writes each object with its own new
				// ObjectOutputStream, so each read here opens a matching new input stream.
				ObjectInputStream ois = new ObjectInputStream(this.mSocket
						.getInputStream());

				ClientMessage clientMessage = (ClientMessage) ois.readObject();
				if (clientMessage.getType().equals("13")) { // 13表示普通信息
					SenderInfo.setSenderStr(clientMessage.getSender());
					Intent intent = new Intent("org.valleLor.bridge.mes");

					String[] message = new String[] {
							clientMessage.getSenderId() + "",
							clientMessage.getRecipientsId() + "",
							clientMessage.getSender(),
							clientMessage.getRecipients(),
							clientMessage.getStartPosition(),
							clientMessage.getEndPosition(),
							clientMessage.getPhoneNum(),
							clientMessage.getOrdinaryMsg(), };
					// msgid 2 sets these apart from the YQMessage broadcasts, which use msgid 1.
					intent.putExtra("msgid", 2);
					intent.putExtra("message", message);

					this.mContext.sendBroadcast(intent);
				}
			} catch (Exception e) {
				// A failure while closing is ignored; the loop still ends.
				try {
					if(null != mSocket){
						mSocket.close();
					}
				} catch (IOException e1) {
				}
				// 套接字已关闭，结束读取
				break;
			}
		}
	}
}
