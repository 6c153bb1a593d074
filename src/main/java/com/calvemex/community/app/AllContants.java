/*
 * Holds one mutable global debug flag, which is off unless other code sets it.
 */
package com.calvemex.community.app;

public class AllContants {
	public static boolean IS_DEBUG = false;
}
