/*
 * Reads and writes the user's uuid, name, token, id and account through ConfigUtil under fixed
 * keys, calling commit after each group of writes. Null arguments are skipped in setUuid and
 * setUserInfo. Logout blanks name, token and id but keeps uuid and account.
 */
package com.raldator.sdk.app.util;

public class UserInfo {
	private static final String UUID = "uuid";
	private static final String USERNAME = "username";
	private static final String ACCOUNT = "account";
	private static final String TOKEN = "token";
	private static final String USERID = "userid";

	public static void setUuid(ConfigUtil config, String uuid) {
		if (uuid != null) {
			config.storeShareDataWithCommit(UUID, uuid);
		}
		config.commit();
	}

	public static String getUuid(ConfigUtil config) {
		return config.getStringShareData(UUID);
	}

	public static String getUsername(ConfigUtil config) {
		return config.getStringShareData(USERNAME);
	}

	public static String getToken(ConfigUtil config) {
		return config.getStringShareData(TOKEN);
	}

	public static String getUserid(ConfigUtil config) {
		return config.getStringShareData(USERID);
	}
	
	/**
	 * A null argument leaves that field's earlier value in place, so an update with only a new
	 * token keeps the stored username and userid.
	 */
	public static void setUserInfo(ConfigUtil config, String username, String token, String userid) {
		if (username != null) {
			config.storeShareDataWithCommit(USERNAME, username);
		}
		if (token != null) {
			config.storeShareDataWithCommit(TOKEN, token);
		}
		if (userid != null) {
			config.storeShareDataWithCommit(USERID, userid);
		}
		config.commit();
	}

	public static void exitLogin(ConfigUtil config) {
		// Blanked with empty strings rather than null, since null would be skipped by setUserInfo.
		config.storeShareDataWithCommit(USERNAME, "");
		config.storeShareDataWithCommit(TOKEN, "");
		config.storeShareDataWithCommit(USERID, "");
		config.commit();
	}

	public static void setAccount(ConfigUtil config, String account) {
		// Unlike the other setters, a null account is passed through unchecked.
		config.storeShareDataWithCommit(ACCOUNT, account);
		config.commit();
	}

	public static String getAccount(ConfigUtil config) {
		return config.getStringShareData(ACCOUNT);
	}
}
