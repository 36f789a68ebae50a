package ro.ralnora.elefantmobile.util;

/**
 * The environment the app talks to. Not final: the hidden environment picker switches it.
 */
public class Profile {

	public static String WEBSITE = "https://www.shop.example";
	public static String ENDPOINT = "https://www.shop.example";
	public static String HOSTNAME = "www.shop.example";
}
