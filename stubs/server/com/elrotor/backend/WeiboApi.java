// Part of the backend stand-in (see Backend): a plain stand-in of the Weibo API paths that the app posts to.
package com.elrotor.backend;

class WeiboApi {

	static void register(final Backend b) {
	}
}
