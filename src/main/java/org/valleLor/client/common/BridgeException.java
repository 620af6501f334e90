/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package org.valleLor.client.common;

/**
 * 与服务器通讯失败时 BridgeClient 抛出的异常
 */
public class BridgeException extends Exception {
	private static final long serialVersionUID = 1L;

	public BridgeException(String message) {
		super(message);
	}
}
