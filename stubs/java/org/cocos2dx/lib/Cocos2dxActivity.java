// Stand-in for the Cocos2d-x engine's activity (the engine is not here): a plain view stands for
// the GL view, and the main looper stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private final Handler mGLThread = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(new View(this));
		setContentView(frameLayout);
	}

	public void runOnGLThread(Runnable runnable) {
		mGLThread.post(runnable);
	}
}
