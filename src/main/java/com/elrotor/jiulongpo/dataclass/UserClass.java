/*
 * ORMLite row for the local user, with private columns and accessors. DatabaseHelper seeds row 1,
 * and the login screen writes the token, nickname, avatar and login flags into it through UserDao.
 */
package com.elrotor.jiulongpo.dataclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 当前用户，id为1的一行；登录后保存token等信息
 */
@DatabaseTable(tableName = "tb_user")
public class UserClass {
	@DatabaseField(id = true)	private int id;
	@DatabaseField				private String sessionId;
	@DatabaseField				private String token;
	@DatabaseField				private String nickname;
	@DatabaseField				private String img_url;
	@DatabaseField				private String telephone;
	@DatabaseField				private String sex;
	@DatabaseField				private String email;
	/**
	 * is_login 1 means signed in; a freshly seeded row keeps the int default 0.
	 */
	@DatabaseField				private int is_login;
	@DatabaseField				private int login_type;

	public void setId(int id) {
		this.id = id;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setIs_login(int is_login) {
		this.is_login = is_login;
	}
	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}
}
