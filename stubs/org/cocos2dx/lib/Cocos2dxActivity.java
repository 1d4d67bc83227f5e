package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity base, which is not rebuilt here:
 * a plain Activity without the engine's GL surface and renderer.
 */
public class Cocos2dxActivity extends Activity {
}
