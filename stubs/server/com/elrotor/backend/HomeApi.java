// Part of the backend stand-in (see Backend): start, home, weather, version and push paths.
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

	static void register(final Backend b) {
		// the welcome image: no status, only startImg
		b.on("jrjlp/navqd.jsonx", req -> new JSONObject().put("startImg", b.db.optString("startImg")));
		// one registration per device number
		b.on("appRegister/glhRegisterApp.jspx", req -> {
			JSONArray regs = b.list("registrations");
			if (Backend.find(regs, "number", req.get("number")) != null) {
				return Backend.fail("该设备已经注册");
			}
			regs.put(new JSONObject().put("number", req.get("number")).put("version", req.get("version")));
			return Backend.ok();
		});
		b.on("getweatherIndexV.jspx", req -> Backend.ok().put("attrs", b.db.getJSONObject("weather")));
		b.on("appRegister/glhappversion.jspx", req -> Backend.ok().put("attrs", b.db.getJSONObject("version")));
		// the first unread system message, or an empty list
		b.on("getlistwithuser/onesysMessage.jspx", req -> {
			JSONArray unread = Backend.where(b.list("sysMessages"), "read", "0");
			JSONArray out = new JSONArray();
			if (unread.length() > 0) {
				out.put(unread.getJSONObject(0));
			}
			return Backend.ok().put("系统消息列表", out);
		});
		b.on("getlistwithuser/changememessstatus.jspx", req -> {
			JSONObject msg = Backend.find(b.list("sysMessages"), "id", req.get("id"));
			if (msg == null) {
				return Backend.fail("消息不存在");
			}
			msg.put("read", "1");
			return Backend.ok();
		});
	}
}
