/*
 * Response shape that adds a session id and a boolean data field to DataClass, both marked @Expose
 * for Gson.
 */
package com.elrotor.jiulongpo.dataclass;

import com.google.gson.annotations.Expose;

public class ShareLogDataClass extends DataClass {
    @Expose
	public String sessionId;
	@Expose 
	public boolean data;
}
