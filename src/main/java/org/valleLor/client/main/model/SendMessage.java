/*
 * Builds serialized messages and writes each with a new ObjectOutputStream to the socket of a
 * thread registered in ManageClientConServer. The sendMes overloads and sendEmptyMsg use the talk
 * thread registered under MainActivity.myInfo. sendClientMsg uses the sender-message thread, and
 * sendADbuddy and sendOrderApply use the ClientConServerThread for the given account. That thread
 * must already be registered: sendOrderApply and sendEmptyMsg catch only IOException, so a missing
 * entry reaches their caller as a NullPointerException.
 */
package org.valleLor.client.main.model;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.valleLor.client.common.AudioRecordManager;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.server.common.ClientMessage;
import org.valleLor.server.common.YQMessage;

public class SendMessage {

	/**
	 * Returns true once the object is written and false on any exception, including a missing or
	 * differently typed talk thread. Type "25" also attaches the recorded audio bytes.
	 */
	public static boolean sendMes(String dfAccount, String content,
			String type, String startposition, String endPosition,
			String phonenum, String driverlicensenum, String carNum) {
		try {

			String myAccount = MainActivity.myInfo;
			String myAccountId = MainActivity.myInfoId;

			// 取出与服务器通讯的线程
			ClientTalkThread get = (ClientTalkThread) ManageClientConServer
					.getClientThread(myAccount);

			// Each message gets its own output stream and stream header, matching the
			// one-input-stream-per-object reads in this client's receive threads.
			ObjectOutputStream oos = new ObjectOutputStream(get.getS()
					.getOutputStream());
			YQMessage m = new YQMessage();
			// 设置信息类型
			m.setType(type);
			// 发送者的Id
			m.setSender(myAccount);

			m.setSenderId(myAccountId);
			// 发送者的昵称
			m.setSenderNick("");
			// 发送者的头像
			m.setSenderAvatar(1);
			// 接收者的Id
			m.setReceiver(dfAccount);
			m.setReceiverId(myAccountId);

			// 信息
			m.setContent(content);
			m.setSendTime(SystemTime.geTimeNoS());

			m.setStartPosition(startposition);
			m.setEndPosition(endPosition);
			m.setPhoneNum(phonenum);
			m.setDriverLicenseNum(driverlicensenum);
			m.setCarNum(carNum);
			
			 // Checking for null first lets a null type skip the audio attachment without
			 // throwing.
			 if(type != null && type.equals("25")){
				 byte[] scutBinary = AudioRecordManager.getInstance().getBytesOfRecord();
				 m.setBinary(scutBinary);
			 }
			// 将YQMessage发送给服务器
			oos.writeObject(m);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Same as the first overload, but it also sets the customer name and never attaches audio,
	 * even for type "25".
	 */
	public static boolean sendMes(String dfAccount, String content,
			String type, String startposition, String endPosition,
			String phonenum, String driverlicensenum, String carNum,String cusname) {
		try {

			String myAccount = MainActivity.myInfo;
			String myAccountId = MainActivity.myInfoId;

			// 取出与服务器通讯的线程
			ClientTalkThread get = (ClientTalkThread) ManageClientConServer
					.getClientThread(myAccount);

			ObjectOutputStream oos = new ObjectOutputStream(get.getS()
					.getOutputStream());
			YQMessage m = new YQMessage();
			// 设置信息类型
			m.setType(type);
			// 发送者的Id
			m.setSender(myAccount);

			m.setSenderId(myAccountId);
			// 发送者的昵称
			m.setSenderNick("");
			// 发送者的头像
			m.setSenderAvatar(1);
			// 接收者的Id
			m.setReceiver(dfAccount);
			m.setReceiverId(myAccountId);

			// 信息
			m.setContent(content);
			m.setSendTime(SystemTime.geTimeNoS());

			m.setStartPosition(startposition);
			m.setEndPosition(endPosition);
			m.setPhoneNum(phonenum);
			m.setDriverLicenseNum(driverlicensenum);
			m.setCarNum(carNum);
			m.setCusName(cusname);

			// 将YQMessage发送给服务器
			oos.writeObject(m);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether sending worked. The sender name
	 * comes from MainActivity.myInfo, while both numeric ids come from the arguments.
	 */
	public static void sendClientMsg(String mType, int senderId,
			int recipientsId, String recipients, String content,
			String startPosition, String endPosition, String phoneNum) {
		try {
			String myAccount = MainActivity.myInfo;

			// 取出发送消息的线程
			ClientSenderMsgThread get = (ClientSenderMsgThread) ManageClientConServer.getClientSenderMsgThread(myAccount);

			ObjectOutputStream oos = new ObjectOutputStream(get.getSocket()
					.getOutputStream());
			ClientMessage clientMessage = new ClientMessage();
			clientMessage.setType(mType);
			clientMessage.setSenderId(senderId);
			clientMessage.setRecipientsId(recipientsId);
			clientMessage.setSender(myAccount);
			clientMessage.setRecipients(recipients);

			clientMessage.setStartPosition(startPosition);
			clientMessage.setEndPosition(endPosition);
			clientMessage.setPhoneNum(phoneNum);

			clientMessage.setOrdinaryMsg(content);

			// 将ClientMessage发送给服务器
			oos.writeObject(clientMessage);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the connection thread by the myAccount argument rather than by MainActivity.myInfo,
	 * and sends only the type, sender and receiver.
	 */
	public static void sendADbuddy(String myAccount, String dfAccount,
			String type) {

		try {

			// 取出与服务器连接的线程
			ClientConServerThread get = ManageClientConServer
					.getClientConServerThread(myAccount);

			ObjectOutputStream oos = new ObjectOutputStream(get.getS()
					.getOutputStream());
			YQMessage m = new YQMessage();
			// 设置信息类型
			m.setType(type);
			// 发送者的Id
			m.setSender(myAccount);
			// 接收者的Id
			m.setReceiver(dfAccount);

			// 将YQMessage发送给服务器
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup as sendADbuddy, plus the content field.
	 */
	public static void sendOrderApply(String myAccount, String receiver,  String Type,String content) {
		try {
			ClientConServerThread get = ManageClientConServer.getClientConServerThread(myAccount);
			ObjectOutputStream oos = new ObjectOutputStream(get.getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(Type);
			m.setSender(myAccount);
			m.setReceiver(receiver);
			m.setContent(content);
			// 将YQMessage发送给服务器
			oos.writeObject(m);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a message carrying only the type, names and ids, with no content or send time.
	 */
	public static void sendEmptyMsg(String dfAccount, String type) {
		
		try {
			
			String myAccount = MainActivity.myInfo;
			String myAccountId = MainActivity.myInfoId;

			// 取出与服务器通讯的线程
			ClientTalkThread get = (ClientTalkThread) ManageClientConServer
					.getClientThread(myAccount);
			ObjectOutputStream oos = new ObjectOutputStream(get.getS()
					.getOutputStream());
			YQMessage m = new YQMessage();
			// 设置信息类型
			m.setType(type);
			// 发送者的Id
			m.setSender(myAccount);
			// 接收者的Id
			m.setReceiver(dfAccount);
			// 发送者的Id
			m.setSenderId(myAccountId);
			m.setReceiverId(myAccountId);
			// 将YQMessage发送给服务器
			oos.writeObject(m);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
