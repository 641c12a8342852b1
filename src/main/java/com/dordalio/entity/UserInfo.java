/*
 * Serializable record of a logged-in courier's profile, each field held as a String and stored by
 * its setter without checks. Only id, mobile, grap_num and online_time have getters; company name
 * and id, number, username, avatar, identity and client_id can be set but not read back here.
 */
package com.dordalio.entity;

import java.io.Serializable;

/**
 * 登录的配送员
 */
public class UserInfo implements Serializable {
	/**
	 * Kept fixed so serialized forms stay loadable while fields remain compatible; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String company_name;
	private String company_id;
	private String number;
	private String username;
	private String avatar;
	private String identity;
	private String mobile;
	private String client_id;
	private String grap_num;
	private String online_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getGrap_num() {
		return grap_num;
	}

	public void setGrap_num(String grap_num) {
		this.grap_num = grap_num;
	}

	public String getOnline_time() {
		return online_time;
	}

	public void setOnline_time(String online_time) {
		this.online_time = online_time;
	}
}
