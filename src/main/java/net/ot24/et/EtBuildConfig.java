package net.ot24.et;

/** Build constants of the app. */
public class EtBuildConfig {
	/** The versionName of the manifest. */
	public static final String VER = "1.0";
	/** The distribution channel, sent as "tag" to the shop. */
	public static final String CHANNEL = "default";
}
