// Part of the backend stand-in (see Backend): log in, register, passwords, e-mail codes, profile,
// feedback and the favourites list; the other version's login.html.
package com.elrotor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

class UserApi {

	static JSONObject attrs(JSONObject u) throws Exception {
		return new JSONObject().put("userId", u.getString("userId")).put("username", u.getString("username"))
				.put("userImg", u.optString("userImg")).put("realname", u.optString("realname"))
				.put("mobile", u.optString("mobile")).put("email", u.optString("email"));
	}

	/** The code last mailed to {@code email}, or "". */
	static String code(Backend b, String email) throws Exception {
		JSONObject c = Backend.find(b.list("emailCodes"), "email", email);
		return c == null ? "" : c.getString("code");
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	static void register(final Backend b) {
		// the other version's login: a user by name and MD5 password, or a third-party account by openId
		// and type (made the first time; a login that sends a password must send the first one); each login gives a new token
		b.on("login.html", req -> {
			JSONObject data = new JSONObject().put("token", UUID.randomUUID().toString()).put("gender", 0);
			JSONObject who;
			if (req.get("openId").isEmpty()) {
				who = Backend.find(b.list("users"), "username", req.get("loginName"));
				if (who == null || !md5(who.getString("password")).equals(req.get("pwd"))) {
					return new JSONObject().put("code", 1).put("message", "用户名或密码错误");
				}
				data.put("nickName", who.getString("username")).put("imgUrl", who.optString("userImg"))
						.put("email", who.optString("email")).put("loginType", 1);
			} else {
				JSONArray accounts = b.list("accounts");
				who = null;
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject a = accounts.getJSONObject(i);
					if (a.getString("openId").equals(req.get("openId")) && a.getString("type").equals(req.get("type"))) {
						who = a;
					}
				}
				if (who == null) {
					accounts.put(who = new JSONObject().put("openId", req.get("openId")).put("type", req.get("type"))
							.put("nickName", req.get("nickName")).put("imgUrl", req.get("imgUrl")).put("pwd", req.get("pwd")));
				} else if (!req.get("pwd").isEmpty() && !who.getString("pwd").equals(req.get("pwd"))) {
					return new JSONObject().put("code", 1).put("message", "密码错误");
				}
				data.put("nickName", who.getString("nickName")).put("imgUrl", who.getString("imgUrl")).put("loginType", 2);
			}
			who.put("token", data.getString("token"));
			return new JSONObject().put("code", 0).put("message", "").put("data", data);
		});
		b.on("appUserRegister/userloginress.jspx", req -> {
			JSONObject u = Backend.find(b.list("users"), "username", req.get("username"));
			if (u == null || !u.getString("password").equals(req.get("password"))) {
				return Backend.fail("用户名或密码错误");
			}
			return Backend.ok().put("msg", "登录成功").put("attrs", attrs(u));
		});
		b.on("appUserRegister/regMess.jspx", req -> {
			JSONArray users = b.list("users");
			if (Backend.find(users, "username", req.get("username")) != null) {
				return Backend.fail("该用户名已被注册");
			}
			JSONObject u = new JSONObject().put("userId", b.newId()).put("username", req.get("username"))
					.put("password", req.get("password")).put("realname", req.get("realname"))
					.put("mobile", req.get("mobile")).put("email", req.get("email")).put("userImg", req.get("faceImg"));
			users.put(u);
			return Backend.ok().put("msg", "注册成功").put("attrs", attrs(u));
		});
		// a new 6-digit code for a registered address, kept as the mail the user would read
		b.on("appUserRegister/emailregisators.jspx", req -> {
			if (Backend.find(b.list("users"), "email", req.get("email")) == null) {
				return Backend.fail("该邮箱未注册");
			}
			JSONArray codes = b.list("emailCodes");
			JSONObject c = Backend.find(codes, "email", req.get("email"));
			if (c == null) {
				codes.put(c = new JSONObject().put("email", req.get("email")));
			}
			c.put("code", String.format("%06d", new Random().nextInt(1000000)));
			return Backend.ok().put("msg", "验证码已发送到您的邮箱").put("attrs", new JSONObject());
		});
		b.on("appUserRegister/valiemailvali.jspx", req -> {
			if (req.get("valiemail").isEmpty() || !code(b, req.get("email")).equals(req.get("valiemail"))) {
				return Backend.fail("验证码错误");
			}
			return Backend.ok().put("msg", "验证成功").put("attrs", new JSONObject());
		});
		// type 1: reset by the e-mail code; type 2: change with the old password
		b.on("appUserRegister/updateMessPwd.jspx", req -> {
			JSONObject u;
			if ("1".equals(req.get("type"))) {
				u = Backend.find(b.list("users"), "email", req.get("email"));
				if (u == null || req.get("valiemail").isEmpty() || !code(b, req.get("email")).equals(req.get("valiemail"))) {
					return Backend.fail("验证码错误");
				}
				Backend.find(b.list("emailCodes"), "email", req.get("email")).put("code", "");
			} else {
				u = Backend.find(b.list("users"), "userId", req.get("userId"));
				if (u == null || !u.getString("password").equals(req.get("oldpassword"))) {
					return Backend.fail("当前密码输入错误");
				}
			}
			u.put("password", req.get("password"));
			return Backend.ok();
		});
		// an empty faceImg keeps the old avatar
		b.on("appUserRegister/updateMess.jspx", req -> {
			JSONObject u = Backend.find(b.list("users"), "userId", req.get("userId"));
			if (u == null) {
				return Backend.fail("请先登录");
			}
			u.put("mobile", req.get("mobile")).put("email", req.get("email"));
			if (!req.get("faceImg").isEmpty()) {
				u.put("userImg", req.get("faceImg"));
			}
			return Backend.ok().put("attrs", attrs(u));
		});
		b.on("usersay/addusersay.jspx", req -> {
			if (req.get("userId").isEmpty()) {
				return Backend.fail("请先登录");
			}
			if (req.get("description").isEmpty()) {
				return Backend.fail("请填写您的意见");
			}
			b.list("feedback").put(new JSONObject().put("userId", req.get("userId"))
					.put("description", req.get("description")).put("time", CommonApi.now()));
			return Backend.ok();
		});
		// the user's favourites of one kind, each joined with its news item, shop or photo post
		b.on("collectListall.jspx", req -> {
			JSONArray out = new JSONArray();
			JSONArray favs = Backend.where(b.list("favorites"), "userId", req.get("userId"));
			for (int i = 0; i < favs.length(); i++) {
				JSONObject f = favs.getJSONObject(i);
				if (!f.getString("favoriteType").equals(req.get("favoriteType"))) {
					continue;
				}
				JSONObject c = CommonApi.content(b, f.getString("favoriteType"), f.getString("contentId"));
				if (c == null) {
					c = new JSONObject();
				}
				JSONArray pics = c.optJSONArray("piclist");
				boolean photo = "2".equals(f.getString("favoriteType"));
				out.put(new JSONObject().put("favoriteId", f.getString("favoriteId"))
						.put("favoriteType", f.getString("favoriteType")).put("contentId", f.getString("contentId"))
						.put("favoriteTitle", c.optString(photo ? "username" : "title"))
						.put("favoriteDes", c.optString("description"))
						.put("favoriteImg", photo && pics != null && pics.length() > 0
								? pics.getJSONObject(0).optString("img") : c.optString("image"))
						.put("faceImg", c.optString("faceImg")).put("photographytime", c.optString("photographytime"))
						.put("username", c.optString("username")).put("releaseDate", c.optString("releaseDate"))
						.put("piclist", pics == null ? new JSONArray() : pics));
			}
			return Backend.ok().put("collectlist", Backend.page(out, req));
		});
	}
}
