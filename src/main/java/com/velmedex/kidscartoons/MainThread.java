package com.velmedex.kidscartoons;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The GamePanel loop: each frame locks the canvas, updates and renders the panel, and unlocks.
 * It ends once setRunning(false) is called.
 */
public class MainThread extends Thread {
	private static final String TAG = MainThread.class.getSimpleName();

	/* the frame period for 50 fps */
	private final static int	FRAME_PERIOD = 1000 / 50;

	private volatile boolean 	running;
	private SurfaceHolder 		surfaceHolder;
	private GamePanel 			gamePanel;

	public MainThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setRunning(boolean isRunning) {
		running = isRunning;
	}

	@Override
	public void run() {
		Canvas canvas;
		Log.d(TAG, "Starting game loop");
		while (running) {
			canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					gamePanel.update();
					gamePanel.render(canvas);
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(FRAME_PERIOD);
			} catch (InterruptedException e) {
			}
		}
	}
}
