package com.selmelin.ddwtl.config;

/**
 * App config
 */
public final class AppConfig {
	public static boolean debugFlag = false;
    public static boolean stateFlag = false;
    public static boolean modeFlag = false;
    public static boolean optionFlag = false;
    /**
     * Plain static fields that any class may change at runtime; every reader sees the same value.
     */
    public static boolean enabledFlag = true;
    /**
     * cert password
     */
    public static String certPassword = "CERT_PASSWORD_PLACEHOLDER";
    /**
     * default code
     */
    public static String defaultCode = "-1";
    public static int counter = 0;
    public static boolean activeFlag = true;
    public static boolean extraFlag = false;
    public static String infoText = "";
    public static String noteText = "";
    /**
     * video witness: leave the speaker as it is (true) or turn it on at full volume (false)
     */
    public static boolean keepSpeakerOff = false;


}
