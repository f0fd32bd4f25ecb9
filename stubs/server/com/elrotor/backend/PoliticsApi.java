// Part of the backend stand-in (see Backend): the other version's petitions (问政, "petitions"). wz/save.html keeps
// a new one, or replaces the one of the given id, with its Base64 photos decoded into the uploads; wz/modify/{id}.html
// gives a kept one back for editing. Both need the token of a logged-in account ("users" or "accounts").
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

class PoliticsApi {

	static final String[] TYPES = { "建言献策", "投诉举报", "咨询求助", "其他" };

	/** The logged-in user or third-party account whose token the request carries, or null. */
	static JSONObject owner(Backend b, Backend.Request req) throws Exception {
		String token = req.get("token");
		if (token.isEmpty()) {
			return null;
		}
		JSONObject u = Backend.find(b.list("users"), "token", token);
		return u != null ? u : Backend.find(b.list("accounts"), "token", token);
	}

	/** The petition {@code id} of {@code owner}, or null. */
	static JSONObject petition(Backend b, String id, JSONObject owner) throws Exception {
		JSONObject p = Backend.find(b.list("petitions"), "questionId", id);
		return p != null && p.opt("owner") == owner ? p : null;
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("code", "-1").put("msg", msg);
	}

	static void register(final Backend b) {
		b.on("wz/save.html", req -> {
			JSONObject owner = owner(b, req);
			if (owner == null) {
				return fail("请先登录");
			}
			int type = req.getInt("type", 0);
			if (type < 1 || type > TYPES.length) {
				return fail("请选择事件类型");
			}
			JSONObject p = new JSONObject();
			if (!req.get("id").isEmpty()) {
				p = petition(b, req.get("id"), owner);
				if (p == null) {
					return fail("问政不存在");
				}
			} else {
				b.list("petitions").put(p.put("questionId", b.newId()).put("owner", owner));
			}
			StringBuilder images = new StringBuilder();
			for (String photo : req.get("photos").split(",")) {
				if (!photo.isEmpty()) {
					String path = "/wz/upload/" + b.newId() + ".jpg";
					b.uploads.put(path, Base64.getMimeDecoder().decode(photo));
					images.append(images.length() == 0 ? "" : ",").append("https://api.newsportal.example").append(path);
				}
			}
			JSONArray collect = new JSONArray();
			String[] ids = req.get("collectIds").split(",", -1);
			String[] values = req.get("collectValues").split(",", -1);
			for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
				collect.put(new JSONObject().put("id", ids[i]).put("value", i < values.length ? values[i] : ""));
			}
			p.put("type", type).put("typeStr", TYPES[type - 1])
					.put("regionCode", req.get("regionCode")).put("regionName", req.get("regionName"))
					.put("title", req.get("title")).put("content", req.get("content")).put("images", images.toString())
					.put("collectInfo", collect).put("status", "待审核");
			return new JSONObject().put("code", "0").put("msg", "").put("sessionId", req.get("sessionId")).put("data", "1");
		});
		b.on("wz/modify/*.html", req -> {
			JSONObject owner = owner(b, req);
			if (owner == null) {
				return fail("请先登录");
			}
			JSONObject p = petition(b, req.path.replaceAll(".*/(.*)\\.html$", "$1"), owner);
			if (p == null) {
				return fail("问政不存在");
			}
			JSONObject data = new JSONObject().put("questionId", Long.parseLong(p.getString("questionId")));
			for (String key : new String[] { "title", "content", "images", "type", "typeStr", "regionCode", "regionName",
					"collectInfo" }) {
				data.put(key, p.get(key));
			}
			return new JSONObject().put("code", "0").put("msg", "").put("data", data);
		});
	}
}
