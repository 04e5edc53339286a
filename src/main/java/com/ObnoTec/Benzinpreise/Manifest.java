/*
 * Exposes one permission name as a string constant nested under a permission class.
 */
package com.ObnoTec.Benzinpreise;

public final class Manifest {
 
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ObnoTec.Benzinpreise.permission.C2D_MESSAGE";
	}
}
