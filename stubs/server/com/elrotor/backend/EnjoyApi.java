// Part of the backend stand-in (see Backend): enjoy (channels, shops, categories, banner) and
// service hall paths (services, sub-lists, parking points).
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class EnjoyApi {

	static void register(final Backend b) {
		// the children of a channel: the enjoy grid (239), a channel's categories, the service hall (243)
		Backend.Handler nav = req -> Backend.ok().put("channelList", Backend.where(b.list("navChannels"), "parentId", req.get("channelId")));
		b.on("jlplm/nav.jsonx", nav);
		b.on("category/nav.jsonx", nav);
		b.on("jlpsj/navgd.jsonx", req -> Backend.ok().put("banner", Backend.where(b.list("shops"), "banner", "1")));
		// a channel's (or category's) shops, filtered by area and sorted by distance, rating or price
		b.on("getlistwithuser/listsj.jspx", req -> {
			String channel = req.get("channelId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray shops = b.list("shops");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject s = shops.getJSONObject(i);
				if ((channel.isEmpty() || channel.equals(s.getString("channelId")) || channel.equals(s.getString("category")))
						&& (req.get("belongTo").isEmpty() || req.get("belongTo").equals(s.getString("area")))) {
					found.add(s);
				}
			}
			if ("0".equals(req.get("range_a"))) {
				final double x = Double.parseDouble(req.get("position_x")), y = Double.parseDouble(req.get("position_y"));
				found.sort(Comparator.comparingDouble(s -> Math.hypot((s.optDouble("positionx") - x) * Math.cos(Math.toRadians(y)),
						s.optDouble("positiony") - y)));
			} else if ("0".equals(req.get("appraise_b"))) {
				found.sort(Comparator.comparingDouble(s -> -s.optDouble("appraise")));
			} else if ("0".equals(req.get("price_c"))) {
				found.sort(Comparator.comparingDouble(s -> s.optDouble("price")));
			}
			return Backend.ok().put("contentlist", Backend.page(new JSONArray(found), req));
		});
		b.on("getlistwithuser/detailsj.jspx", req -> {
			JSONObject s = Backend.find(b.list("shops"), "contentId", req.get("contentId"));
			if (s == null) {
				return Backend.fail("商家不存在");
			}
			JSONObject attrs = new JSONObject(s.toString());
			attrs.put("comments", Backend.where(b.list("comments"), "contentId", req.get("contentId")).length());
			attrs.put("favoriteId", CommonApi.favoriteId(b, req.get("userId"), req.get("contentId"), "1"));
			return Backend.ok().put("attrs", attrs);
		});
		// a service's sub-list (status 2) and the parking points of the map (status 3)
		b.on("jlpfw/sublist.jsonx", req -> Backend.ok().put("contentlist", Backend.where(b.list("serviceItems"), "parentId", req.get("channelId"))));
		b.on("jlpfw/parking.jsonx", req -> Backend.ok().put("data", b.list("parking")));
	}
}
