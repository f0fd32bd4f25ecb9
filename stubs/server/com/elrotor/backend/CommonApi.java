// Part of the backend stand-in (see Backend): paths that several areas share: comments,
// favourites of news (favoriteType 3), shops (1) and photo posts (2), and uploaded pictures.
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class CommonApi {

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The news item, shop or photo post that a favourite of {@code type} points at, or null. */
	static JSONObject content(Backend b, String type, String contentId) throws Exception {
		String list = "1".equals(type) ? "shops" : "2".equals(type) ? "photos" : "news";
		return Backend.find(b.list(list), "contentId", contentId);
	}

	static void register(final Backend b) {
		// a content's comments, newest first
		b.on("appContentAct/getcontentpl.jspx", req -> {
			JSONArray mine = Backend.where(b.list("comments"), "contentId", req.get("contentId"));
			JSONArray newest = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--) {
				newest.put(mine.get(i));
			}
			return Backend.ok().put("comments", Backend.page(newest, req));
		});
		b.on("allcomment-novali.jspx", req -> {
			if (req.get("userId").isEmpty() || req.get("text").trim().isEmpty()) {
				return Backend.fail("请登录后再评论");
			}
			JSONObject user = Backend.find(b.list("users"), "userId", req.get("userId"));
			b.list("comments").put(new JSONObject().put("contentId", req.get("contentId")).put("replyId", b.newId())
					.put("replyText", req.get("text")).put("replytime", now())
					.put("replyname", user == null ? req.get("userId") : user.getString("username"))
					.put("userPic", user == null ? "" : user.optString("userImg")));
			return Backend.ok();
		});
		// contentType 1 adds a favourite, 2 removes one, or several ids joined by "-"
		b.on("content_favorite_Json.jspx", req -> {
			JSONArray favs = b.list("favorites");
			if (req.get("userId").isEmpty()) {
				return Backend.fail("请先登录");
			}
			if ("2".equals(req.get("contentType"))) {
				for (String id : req.get("favoriteId").split("-")) {
					for (int i = favs.length() - 1; i >= 0; i--) {
						JSONObject f = favs.getJSONObject(i);
						if (f.getString("favoriteId").equals(id) && f.getString("userId").equals(req.get("userId"))) {
							favs.remove(i);
						}
					}
				}
				return Backend.ok();
			}
			if (!favoriteId(b, req.get("userId"), req.get("contentId"), req.get("favoriteType")).isEmpty()) {
				return Backend.fail("已收藏");
			}
			String id = b.newId();
			favs.put(new JSONObject().put("favoriteId", id).put("userId", req.get("userId"))
					.put("contentId", req.get("contentId")).put("favoriteType", req.get("favoriteType")));
			return Backend.ok().put("attrs", new JSONObject().put("favoriteId", id));
		});
		// an uploaded picture is kept and served back under the path it is given
		b.on("upload_attachment_json.jspx", req -> {
			byte[] file = req.files.get("attachmentFile");
			if (file == null || file.length == 0) {
				return new JSONObject().put("status", 1).put("msg", "上传文件为空");
			}
			String path = "/u/upload/" + b.newId() + ".jpg";
			b.uploads.put(path, file);
			b.uploads.put("/jiulongpo" + path, file);
			return new JSONObject().put("status", 0).put("msg", "").put("attrs", new JSONObject().put("attachmentPath", path));
		});
	}

	/** The favourite id of {@code userId} for a content, or "" when there is none. */
	static String favoriteId(Backend b, String userId, String contentId, String type) throws Exception {
		JSONArray favs = b.list("favorites");
		for (int i = 0; i < favs.length(); i++) {
			JSONObject f = favs.getJSONObject(i);
			if (f.getString("userId").equals(userId) && f.getString("contentId").equals(contentId)
					&& f.getString("favoriteType").equals(type)) {
				return f.getString("favoriteId");
			}
		}
		return "";
	}
}
