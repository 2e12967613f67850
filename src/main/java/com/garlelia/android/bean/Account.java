/*
 * Plain holder for one signed-in member's profile, filled and read through getters and setters
 * with no checks or conversion. Text fields such as stage, sex, industry and province sit beside
 * int fields with an _id suffix, and each side is set on its own, so nothing here keeps a name and
 * its id in step. Unset strings stay null and unset ints stay 0.
 */
package com.garlelia.android.bean;

/**
 * 登录账号信息（与 kaoderv3 存储的各项对应）
 */
public class Account {
	private String email;
	private String password;
	private String avatar;
	private String username;
	/**
	 * Same name as the kaoderv3 preference key under which the login token issued by the server is
	 * stored.
	 */
	private String garlelia_auth;
	private String phoneNum;
	private String stage;
	private String sex;
	private String signature;
	private String industry;
	private String province;
	private String uid;
	/**
	 * These ids start at 0 when never set, so an unset id cannot be told apart from a stored id of
	 * 0 by its value alone.
	 */
	private int province_id;
	private int industry_id;
	private int stage_id;
	private int sex_id;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the same avatar field as getAvatar, so setAvatar changes what both of them return.
	 */
	public String getAvatarUrl() {
		return avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGarlelia_auth() {
		return garlelia_auth;
	}

	public void setGarlelia_auth(String garlelia_auth) {
		this.garlelia_auth = garlelia_auth;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getIndustry_id() {
		return industry_id;
	}

	public void setIndustry_id(int industry_id) {
		this.industry_id = industry_id;
	}

	public int getStage_id() {
		return stage_id;
	}

	public void setStage_id(int stage_id) {
		this.stage_id = stage_id;
	}

	public int getSex_id() {
		return sex_id;
	}

	public void setSex_id(int sex_id) {
		this.sex_id = sex_id;
	}
}
