// Part of the backend stand-in (see Backend): a plain stand-in of the Weibo API paths that the app posts to.
// It gives out access tokens, keeps the posted statuses ("weiboStatuses") and their pictures, and refuses
// a missing or unknown token with Weibo's error body.
package com.elrotor.backend;

import org.json.JSONObject;

class WeiboApi {

	static void register(final Backend b) {
		b.on("oauth2/access_token", req -> {
			JSONObject t = new JSONObject().put("access_token", "2.00" + b.newId()).put("uid", b.newId())
					.put("expires_in", 86400).put("remind_in", "86400");
			b.list("weiboTokens").put(t);
			return t;
		});
		b.on("statuses/update.json", req -> status(b, req, null));
		b.on("statuses/upload.json", req -> status(b, req, req.files.get("pic")));
	}

	private static JSONObject status(Backend b, Backend.Request req, byte[] pic) throws Exception {
		String token = req.get("access_token");
		JSONObject owner = Backend.find(b.list("weiboTokens"), "access_token", token);
		if (owner == null) {
			return new JSONObject().put("request", req.path).put("error_code", token.isEmpty() ? 21301 : 21332)
					.put("error", token.isEmpty() ? "auth faild!" : "invalid_access_token");
		}
		String id = b.newId();
		JSONObject s = new JSONObject().put("id", Long.parseLong(id)).put("idstr", id).put("text", req.get("status"))
				.put("created_at", CommonApi.now()).put("uid", owner.get("uid"));
		if (pic != null) {
			String path = "/weibo/large/" + id + ".jpg";
			b.uploads.put(path, pic);
			s.put("original_pic", "http://api.weibo.example" + path);
		}
		b.list("weiboStatuses").put(s);
		return s;
	}
}
