// Part of the Umeng U-Share stand-in (see UMShareAPI): the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, SINA
}
