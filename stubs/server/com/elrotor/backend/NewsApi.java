// Part of the backend stand-in (see Backend): news lists and details, government items, a news item's vote.
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NewsApi {

	static void register(final Backend b) {
		// a channel's items, newest first, filtered by q in the title; 259 holds every government channel (260-264)
		b.on("getlistwithuser/getallnews.jspx", req -> {
			String ch = req.get("channelId");
			List<JSONObject> hits = new ArrayList<JSONObject>();
			JSONArray all = b.list("news");
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				int c = o.optInt("channelId");
				if ((o.getString("channelId").equals(ch) || "259".equals(ch) && c >= 260 && c <= 264)
						&& o.getString("title").contains(req.get("q"))) {
					hits.add(o);
				}
			}
			hits.sort((x, y) -> y.optString("releaseDate").compareTo(x.optString("releaseDate")));
			JSONArray list = new JSONArray();
			JSONArray banner = new JSONArray();
			for (JSONObject o : hits) {
				list.put(new JSONObject().put("contentId", o.getString("contentId")).put("title", o.getString("title"))
						.put("image", o.optString("image")).put("releaseDate", o.optString("releaseDate")));
				if ("1".equals(o.optString("banner"))) {
					banner.put(new JSONObject().put("contentId", o.getString("contentId")).put("title", o.getString("title"))
							.put("typeImg", o.optString("typeImg")));
				}
			}
			JSONObject reply = Backend.ok().put("contentlist", Backend.page(list, req));
			if ("235".equals(ch)) {
				reply.put("scrollList", banner);
			} else if ("238".equals(ch)) {
				reply.put("link", hits.isEmpty() ? "" : hits.get(0).optString("link"));
			}
			return reply;
		});
		b.on("appContentAct/getcontentDetail.jspx", req -> {
			JSONObject o = Backend.find(b.list("news"), "contentId", req.get("contentId"));
			if (o == null) {
				return Backend.fail("内容不存在");
			}
			JSONObject c = new JSONObject().put("contentId", o.getString("contentId"));
			for (String k : new String[] { "title", "releaseDate", "author", "shareUrl", "txt", "voteId" }) {
				c.put(k, o.optString(k));
			}
			c.put("favoriteId", CommonApi.favoriteId(b, req.get("userId"), o.getString("contentId"), "3"));
			return Backend.ok().put("content", c);
		});
	}
}
