/*
 * Opens a talk session with the server for the current account on a new thread. It first fills the
 * shared MainActivity.myInfo from the local customer_info table when it is empty, then builds a
 * "goTalk" request and hands it to BridgeClient. A thread already registered for the account in
 * ManageClientConServer stops a second session from opening.
 */
package org.valleLor.client.common;

import android.content.Context;
import android.database.Cursor;

import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.server.common.User;

/**
 * 开启与服务器的会话通道（ClientTalkThread），SendMessage 通过它收发消息
 */
public class ThreadHelper {
	private Context context;

	public ThreadHelper(Context context) {
		// Keeps the application context, so this object holds no reference to a short-lived
		// screen.
		this.context = context.getApplicationContext();
	}

	/**
	 * 在后台线程中建立会话通道；当前账号已有会话线程时不再建立。账号为空时先取本地保存的已登录顾客
	 * （LoginActivity.login 写入的 customer_info），仍为空时服务器分配游客账号。
	 */
	public void startDriverInfo() {
		if (MainActivity.myInfo == null || "".equals(MainActivity.myInfo)) {
			Dao dao = new Dao(context);
			Cursor c = dao.query("customer_info", new String[] { "customer_name" }, "customer_Type=?", new String[] { "2" }, null);
			if (c.moveToFirst()) {
				MainActivity.myInfo = c.getString(0);
			}
			c.close();
			dao.cleanup();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String account = MainActivity.myInfo;
				// This check runs on the worker thread after the database lookup, so it sees any
				// account found there; a null account always goes on to open a session.
				if (account != null && ManageClientConServer.getClientThread(account) != null) {
					return;
				}
				User user = new User();
				user.setOperation("goTalk");
				user.setType("1");
				user.setAccount(account);
				user.setDriverId(MainActivity.myInfoId);
				try {
					new BridgeClient(context).goTalkInfo(user);
				} catch (BridgeException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
