// Part of the backend stand-in (see Backend): the paths of its area.
package com.elrotor.backend;

class UserApi {

	static void register(final Backend b) {
	}
}
