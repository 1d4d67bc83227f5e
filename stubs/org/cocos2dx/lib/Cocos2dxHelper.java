package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper, which is not rebuilt here:
 * only the flag that the engine sets after a resource update, so that the game starts again.
 */
public class Cocos2dxHelper {
	public static boolean needRestart = false;
}
