package com.ixnora.bridge;

public class Version {
	/**
	 * Compile-time constant: code that reads it inlines the value and must be recompiled after a
	 * change.
	 */
	public static final String VER = "2.0.5";
}
