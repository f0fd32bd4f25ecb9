/*
 * No-op callback base; callers override onResult, which SinaWeiboUtil calls after login or logout.
 */
package com.elrotor.jiulong.share;

public class WeiboListener {

	public void init(boolean isToNextPage) {

	}

	public void onResult() {

	}
}
