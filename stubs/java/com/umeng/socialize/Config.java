// Part of the Umeng U-Share stand-in (see UMShareAPI): the Weibo redirect address the app sets.
package com.umeng.socialize;

public class Config {
	public static String REDIRECT_URL = "";
}
