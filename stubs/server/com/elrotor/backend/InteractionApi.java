// Part of the backend stand-in (see Backend): sign-up activities, 随手拍 photo posts and votes.
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;

class InteractionApi {

	static void register(final Backend b) throws Exception {
		// the posts' starting comments join the shared comments
		JSONArray seed = b.list("photoComments");
		for (int i = 0; i < seed.length(); i++) {
			b.list("comments").put(seed.get(i));
		}
		b.on("getlistwithuser/list.jspx", req -> {
			JSONArray out = new JSONArray();
			JSONArray page = Backend.page(b.list("activities"), req);
			for (int i = 0; i < page.length(); i++) {
				JSONObject a = page.getJSONObject(i);
				out.put(new JSONObject().put("contentId", a.getString("contentId")).put("title", a.getString("title"))
						.put("typeImg", a.getString("typeImg")).put("description", a.getString("description"))
						.put("isouttime", outOfTime(a)).put("starttime", a.getString("starttime"))
						.put("endtime", a.getString("endtime")));
			}
			return Backend.ok().put("activitylist", out);
		});
		b.on("getlistwithuser/listzxdetail.jspx", req -> {
			JSONObject a = Backend.find(b.list("activities"), "contentId", req.get("contentId"));
			if (a == null) {
				return Backend.fail("对不起,该活动不存在");
			}
			return Backend.ok().put("content", new JSONObject().put("txt", a.getString("txt")).put("title", a.getString("title"))
					.put("mobile", a.getString("mobile")).put("isouttime", outOfTime(a))
					.put("baoming", signUp(b, req) == null ? "" : "1").put("typeImg", a.getString("typeImg")));
		});
		b.on("getlistwithuser/activitySignIn.jspx", req -> {
			JSONObject a = Backend.find(b.list("activities"), "contentId", req.get("contentId"));
			if (req.get("userId").isEmpty()) {
				return Backend.fail("请先登录");
			} else if (a == null || "1".equals(outOfTime(a))) {
				return Backend.fail("对不起,该活动已结束");
			} else if (signUp(b, req) != null) {
				return Backend.fail("您已报名");
			} else if (req.get("realname").isEmpty() || req.get("mobile").length() != 11) {
				return Backend.fail("请填写姓名和11位手机号");
			}
			b.list("signups").put(new JSONObject().put("contentId", req.get("contentId")).put("userId", req.get("userId"))
					.put("realname", req.get("realname")).put("mobile", req.get("mobile")));
			return Backend.ok();
		});
		b.on("getlistwithuser/listssp.jspx", req -> {
			JSONArray out = new JSONArray();
			JSONArray page = Backend.page(b.list("photos"), req);
			for (int i = 0; i < page.length(); i++) {
				JSONObject p = new JSONObject(page.getJSONObject(i).toString());
				String id = p.getString("contentId");
				p.put("comments", String.valueOf(Backend.where(b.list("comments"), "contentId", id).length()));
				p.put("favoriteId", CommonApi.favoriteId(b, req.get("userId"), id, "2"));
				out.put(p);
			}
			return Backend.ok().put("actionlist", out);
		});
		// a new post: its pictures come in the query (picPaths, repeated), the rest in the body
		b.on("appAddContent/saveContent.jspx", req -> {
			if (req.get("userId").isEmpty()) {
				return Backend.fail("请先登录");
			} else if (req.get("description").trim().isEmpty()) {
				return Backend.fail("请填写内容");
			}
			JSONArray pics = new JSONArray();
			for (String pair : String.valueOf(req.query).split("&")) {
				if (pair.startsWith("picPaths=") && pair.length() > 9) {
					pics.put(new JSONObject().put("img", URLDecoder.decode(pair.substring(9), "UTF-8")));
				}
			}
			JSONObject user = Backend.find(b.list("users"), "userId", req.get("userId"));
			String id = b.newId();
			JSONObject post = new JSONObject().put("contentId", id).put("userId", req.get("userId"))
					.put("username", req.get("title")).put("photographytime", req.get("attr_photographytime"))
					.put("description", req.get("description")).put("faceImg", user == null ? "" : user.optString("userImg"))
					.put("shareUrl", "/ssp/" + id + ".jhtml").put("imagepx", req.get("attr_imagepx"))
					.put("imagepy", req.get("attr_imagepy")).put("piclist", pics);
			JSONArray photos = b.list("photos");
			for (int i = photos.length(); i > 0; i--) {
				photos.put(i, photos.get(i - 1));
			}
			photos.put(0, post);
			return Backend.ok();
		});
		b.on("voteapplist-jlp.jspx", req -> {
			JSONArray out = new JSONArray();
			JSONArray page = Backend.page(b.list("votes"), req);
			for (int i = 0; i < page.length(); i++) {
				JSONObject v = new JSONObject(page.getJSONObject(i).toString());
				out.put(v.put("voteed", voted(b, v, req) ? "1" : "0"));
			}
			return Backend.ok().put("data", out);
		});
		// a news item's vote, by the news item's contentId
		b.on("appContentAct/getcontenttp.jspx", req -> {
			JSONObject news = Backend.find(b.list("news"), "contentId", req.get("contentId"));
			JSONObject v = news == null ? null : vote(b, news.optString("voteId"));
			if (v == null) {
				return Backend.fail("对不起,该新闻没有投票活动");
			}
			JSONObject out = new JSONObject(v.toString());
			return out.put("status", "0").put("msg", "").put("voteed", voted(b, v, req) ? 1 : 0);
		});
		b.on("voteapp-jlp.jspx", req -> {
			JSONObject v = vote(b, req.get("voteId"));
			String[] ids = req.get("subIds").split("-");
			if (req.get("userId").isEmpty()) {
				return Backend.fail("请先登录");
			} else if (v == null) {
				return Backend.fail("对不起,该投票不存在");
			} else if (voted(b, v, req)) {
				return Backend.fail("您已经投过票了");
			} else if ("1".equals(v.getString("voteType")) && ids.length != 1) {
				return Backend.fail("单选投票只能选一项");
			}
			JSONArray items = v.getJSONArray("voteItems");
			for (String id : ids) {
				if (Backend.find(items, "itemsId", id) == null) {
					return Backend.fail("请选择");
				}
			}
			for (String id : ids) {
				JSONObject item = Backend.find(items, "itemsId", id);
				item.put("itemsCount", item.optInt("itemsCount") + 1);
			}
			b.list("voteCasts").put(new JSONObject().put("voteId", req.get("voteId")).put("userId", req.get("userId"))
					.put("subIds", req.get("subIds")));
			return Backend.ok();
		});
	}

	static String outOfTime(JSONObject activity) throws Exception {
		return activity.getString("endtime").compareTo(CommonApi.now()) < 0 ? "1" : "0";
	}

	/** The sign-up of the request's user to the request's activity, or null. */
	static JSONObject signUp(Backend b, Backend.Request req) throws Exception {
		JSONArray mine = Backend.where(b.list("signups"), "userId", req.get("userId"));
		return req.get("userId").isEmpty() ? null : Backend.find(mine, "contentId", req.get("contentId"));
	}

	static boolean voted(Backend b, JSONObject vote, Backend.Request req) throws Exception {
		JSONArray mine = Backend.where(b.list("voteCasts"), "userId", req.get("userId"));
		return !req.get("userId").isEmpty() && Backend.find(mine, "voteId", vote.getString("voteId")) != null;
	}

	/** A vote of the vote list, or the vote of a news item (the news area's "newsVotes"). */
	static JSONObject vote(Backend b, String voteId) throws Exception {
		JSONObject v = Backend.find(b.list("votes"), "voteId", voteId);
		return v != null ? v : Backend.find(b.list("newsVotes"), "voteId", voteId);
	}
}
