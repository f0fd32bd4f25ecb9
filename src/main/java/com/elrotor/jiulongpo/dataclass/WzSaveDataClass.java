/*
 * Save reply that adds a session id and a plain string data field to DataClass.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

public class WzSaveDataClass extends DataClass{
	@Expose
	public String sessionId;
	@Expose
	public String data;
}
