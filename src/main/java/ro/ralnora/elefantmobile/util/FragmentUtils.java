package ro.ralnora.elefantmobile.util;

public class FragmentUtils {

	/**
	 * While set, the drawer fragments run their transitions instantly.
	 */
	public static boolean sDisableFragmentAnimations = false;
}
