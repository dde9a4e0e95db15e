package net.ot24.et.logic.db;

import net.ot24.et.EtBuildConfig;
import net.ot24.et.db.Settings;
import net.ot24.et.utils.Runtimes;
import net.ot24.n2d.lib.R;

/** The app's stored state, one Settings key for each getter and setter pair. */
public class LogicSetting {
	private static String get(String key) {
		return Settings.getString(key, "");
	}

	public static String getUid() {
		return get("uid");
	}

	public static void setUid(String uid) {
		Settings.putString("uid", uid);
	}

	/** The version that the update check last reported. */
	public static String getLastAppVer() {
		return Settings.getString("lastAppVer", EtBuildConfig.VER);
	}

	public static void setLastAppVer(String ver) {
		Settings.putString("lastAppVer", ver);
	}

	/** The version that the main screen last handled. */
	public static String getNextAppVer() {
		return get("nextAppVer");
	}

	public static void setNextAppVer(String ver) {
		Settings.putString("nextAppVer", ver);
	}

	public static void setBannerVer(String ver) {
		Settings.putString("bannerVer", ver);
	}

	public static void setCallNoNetCalling(boolean on) {
		Settings.putString("callNoNetCalling", String.valueOf(on));
	}

	public static String isAddContactNewding() {
		return get("addContactNewding");
	}

	public static void setAddContactNewding(String value) {
		Settings.putString("addContactNewding", value);
	}

	/** "0": push on. */
	public static String getPushSwitch() {
		return Settings.getString("pushSwitch", "0");
	}

	/** "1": authorized with WeChat. */
	public static String isAuthorizeted() {
		return Settings.getString("authorizeted", "0");
	}

	public static void setAuthorizeted(String value) {
		Settings.putString("authorizeted", value);
	}

	public static void setFrom_author(String from) {
		Settings.putString("from_author", from);
	}

	/** "1": the user logged out. */
	public static String getQuiteStatus() {
		return Settings.getString("quiteStatus", "0");
	}

	public static void setQuiteStatus(String value) {
		Settings.putString("quiteStatus", value);
	}

	public static String getIdExit() {
		return Settings.getString("idExit", "true");
	}

	public static void setIdExit(String value) {
		Settings.putString("idExit", value);
	}

	public static String getNewMsgCou() {
		return Settings.getString("newMsgCou", "0");
	}

	public static void setNewMsgCou(String count) {
		Settings.putString("newMsgCou", count);
	}

	/** "true": call tips are switched off. */
	public static String getTipsCallClose() {
		return Settings.getString("tipsCallClose", "false");
	}

	public static void setTipsCallClose(String value) {
		Settings.putString("tipsCallClose", value);
	}

	/** Start time in ms of the last balance query of the settings screen. */
	public static long getTaskApartTime() {
		return Long.parseLong(Settings.getString("taskApartTime", "0"));
	}

	public static void setTaskApartTime(long time) {
		Settings.putString("taskApartTime", String.valueOf(time));
	}

	/** The points of the account. */
	public static String getGouWuBi() {
		return get("gouWuBi");
	}

	public static void setGouWuBi(String points) {
		Settings.putString("gouWuBi", points);
	}

	public static String getHome_url() {
		return get("home_url");
	}

	public static String getAppHint() {
		return get("appHint");
	}

	public static void setAppHint(String hint) {
		Settings.putString("appHint", hint);
	}

	/** Download url of a newer version, empty when the app is current. */
	public static String getAppUrl() {
		return get("appUrl");
	}

	public static void setAppUrl(String url) {
		Settings.putString("appUrl", url);
	}

	public static String getLoginNum() {
		return get("loginNum");
	}

	public static String getShare_url() {
		return get("share_url");
	}

	public static String getShare_content() {
		return get("share_content");
	}

	/** Package names that make SMS payment unsafe, separated by ';'. */
	public static String getSmsPaySafeChec() {
		return get("smsPaySafeCheck");
	}

	/** Address of the account server. */
	public static String getServerUrl() {
		return Settings.getString("serverUrl", Runtimes.getContext().getString(R.string.config_server_url));
	}
}
