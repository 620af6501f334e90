package org.valleLor.client.main.model;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

/**
 * 该类用于管理客户端连接服务器端的线程
 * 
 */
@SuppressLint("UseSparseArrays")
public class ManageClientConServer {

	// 把所有客户端连接服务器的线程放入HashMap<账号名,线程> 集合中
	private static HashMap<String, ClientConServerThread> hm = new HashMap<String, ClientConServerThread>();
	private static HashMap<String, Thread> hm2 = new HashMap<String, Thread>();
	
	private static HashMap<String, ClientSenderMsgThread> mClientMsgThrend = new HashMap<String, ClientSenderMsgThread>();

	/**
	 * 向集合中添加客户端与服务器断连接线程
	 * 
	 * @param account  账号
	 * @param ccst ClientConServerThread 线程
	 */
	public static void addClientConServerThread(String account, ClientConServerThread ccst) {
		hm.put(account, ccst);
	}

	/**
	 * 向集合中取出客户端与服务器断连接线程
	 * 
	 * @param account  账号
	 * @return ClientConServerThread 找到的线程
	 */
	public static ClientConServerThread getClientConServerThread(String account) {
		return hm.get(account);
	}

	/**
	 * 删除一个 ClientConServerThread
	 */
	public static void removeClientConServerThread(String key) {
		ClientConServerThread t = hm.remove(key);
		if (t != null) {
			Socket s = t.getS();
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 删除map中所有的key 和 value;
	 */
	public static void removeAllCache() {
		hm.clear();
		hm2.clear();
		mClientMsgThrend.clear();
	}

	/**
	 * 向hm2集合中添加客户端和服务器端节点
	 * 
	 * @param account
	 *            客户端Id
	 * @param talkThread
	 *            TalkThread 用来服务器端进行交流的线程
	 */
	public static void addClientThread(String account, Thread talkThread) {
		hm2.put(account, talkThread);
	}

	/**
	 * 删除客户端线程（用来服务器端进行交流的线程）
	 * 
	 * @param key
	 *            客户端Id
	 */
	public static void removeClientThread(String key) {
		hm2.remove(key);

	}

	/**
	 * 取出客户端线程（用来服务器端进行交流的线程）
	 * 
	 * @param account
	 *            客户端Id
	 * @return Thread 如果不存在则返回null
	 */
	public static Thread getClientThread(String account) {
		return hm2.get(account);
	}

	/**
	 * 向ClientMsgThread集合中添加客户端发送消息线程
	 * 
	 * @param clientId 账户名
	 * @param mThread  发送消息线程
	 */
	public static void addClientSenderMsgThread(String clientId, ClientSenderMsgThread mThread) {
		mClientMsgThrend.put(clientId, mThread);
	}

	/**
	 * 取出客户端线程（用来向其它客户发送消息的线程）
	 * 
	 * @param clientId 客户端帐号
	 * @return Thread 如果不存在则返回null
	 */
	public static Thread getClientSenderMsgThread(String clientId) {
		return mClientMsgThrend.get(clientId);
	}
	
	/**
	 * 获取到已登录的集合!
	 */
	public static HashMap<String, Thread> getCache(){
		return hm2 ; 
	}
	
	
}
