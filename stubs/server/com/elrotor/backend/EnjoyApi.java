// Part of the backend stand-in (see Backend): the paths of its area.
package com.elrotor.backend;

class EnjoyApi {

	static void register(final Backend b) {
	}
}
