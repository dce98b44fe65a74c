package com.eldelor.wizsign.app.sharedKey;

/**
 * A protected request that could not be decoded or verified. showToUser tells whether the message
 * is meant for the user.
 */
public class SharedKeyHandlerException extends Exception {
	private final boolean showToUser;

	public SharedKeyHandlerException(String message, boolean showToUser) {
		super(message);
		this.showToUser = showToUser;
	}

	public SharedKeyHandlerException(String message, boolean showToUser, Throwable cause) {
		super(message, cause);
		this.showToUser = showToUser;
	}

	public boolean isShowToUser() {
		return showToUser;
	}
}
