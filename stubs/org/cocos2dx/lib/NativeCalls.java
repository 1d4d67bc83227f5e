package org.cocos2dx.lib;

/**
 * Stand-in only: reads the record that the native stand-in library (stubs/native/hellocpp.c)
 * keeps of the calls it has received, one line each. The library is loaded by HelloCpp.
 */
public class NativeCalls {
	public static native String log();
}
