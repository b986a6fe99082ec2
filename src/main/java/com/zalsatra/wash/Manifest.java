/*
 * Holds the package's custom JPush message permission name as a constant.
 */
package com.zalsatra.wash;

public final class Manifest {

	public static final class permission {
		// jpush
		public static final String JPUSH_MESSAGE = "com.zalsatra.wash.permission.JPUSH_MESSAGE";
	}
}
