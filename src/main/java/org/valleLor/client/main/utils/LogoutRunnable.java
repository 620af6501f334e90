/*
 * Runs on a worker thread and builds a User with the stored user id, the loginOut operation and
 * the login type. It sends this User through a new BridgeClient and then posts EXIT_APPLICATION to
 * DialogUtils.handler. Exit is posted whether or not BridgeException is thrown, so the app closes
 * even if logout fails.
 */
package org.valleLor.client.main.utils;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.server.common.User;

class LogoutRunnable implements Runnable {
	final LogoutClickListener outer;
	private final String loginType;
	BridgeClient bridgeClient;
	LogoutRunnable(LogoutClickListener logoutClickListener, String loginType) {
		outer = logoutClickListener;
		this.loginType = loginType;
		bridgeClient = new BridgeClient();
	}

	@Override
	public void run() {
		try {
			User user = new User();
			String userId = UserControl.getUser(Constants.userId);
			user.setDriverId(userId);
			user.setOperation("loginOut");
			user.setType(loginType);
			bridgeClient.loginOut(user);
			DialogUtils.handler.sendEmptyMessage(Constants.EXIT_APPLICATION);
		} catch (BridgeException e) {
			DialogUtils.handler.sendEmptyMessage(Constants.EXIT_APPLICATION);
		}
	}
}
