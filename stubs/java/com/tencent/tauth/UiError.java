// Stand-in for the QQ SDK's UiError: what went wrong in a request.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
}
