// Stand-in for the Weibo SDK's WeiboException: an error in an authorisation or request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
