package com.velmedex.kidscartoons;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;

/**
 * Render loop that locks the surface canvas each frame, aiming at MAX_FPS, so one frame lasts 20
 * ms.
 */
public class DrawThread extends Thread {
	private static final String TAG = DrawThread.class.getSimpleName();

	/* Desired fps */
	private final static int 	MAX_FPS = 50;
	/* number of fps stored */
	private final static int	FPS_HISTORY_NR = 10;
	/* max number of frames the engine can skip */
	private final static int	MAX_FRAME_SKIPS = 5;
	/* time interval for status check */
	private final static int	STAT_INTERVAL = 1000; //ms
	
	/* the frame period required by the desired FPS */
	private final static int	FRAME_PERIOD = 1000 / MAX_FPS;
	
	/**
	 * For example, 49.5 prints as "49.5" and 50.0 prints as "50".
	 */
	private DecimalFormat df = new DecimalFormat("0.##"); // 2 dp
	// we'll cater to this much precision if the specsheet fps have long decimal
	// forms.

	private boolean 			running;
	private SurfaceHolder 		surfaceHolder;
	private CartoonsDrawingPanel 				gamePanel;

	private long statusIntervalTimer = 0l;
	private long totalFramesSkipped = 0;							// total frames skipped since the game started
	private long framesSkippedPerStatCycle = 0;						// frame skipped per stat cycle (s)
	private int frameCountPerStatCycle = 0;							// number of rendered frames per stat cycle (s)
	private long totalFrameCount = 0;
	// this is the frame rate we are getting... its the frames per cycle/
	// over STAT_INTERVAL (remember thread sleeps.) if the value > MAX_FPS then
	// the CPU is battling (as we have less sleeping time)
	private double fpsStore[];
	private long statsCount = 0;
	private double averageFps = 0.0;

	public DrawThread(SurfaceHolder surfaceHolder, CartoonsDrawingPanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	/*
	 * Called to switch the running state on or off
	 */
	public void setRunning(boolean isRunning) {
		running = isRunning;
	}

	@Override
	public void run() {
		Canvas canvas;
		Log.d(TAG, "Starting game loop");
		long beginTime;			// the time when the cycle begun
		long timeDiff;			// the time it took for the current cycle to begin & end
		int sleepTime = 0;		// ms to sleep (<0 if we're behind)

		initTimingElements();
		
		while (running) {
			canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				// Holding the holder's lock makes other code that synchronizes on it wait for the
				// whole frame, sleep included.
				synchronized (surfaceHolder) {
					beginTime = System.currentTimeMillis();
					
					int framesSkipped = 0;	// resetting skipped frames
					gamePanel.update();	// update game state
					gamePanel.render(canvas);	// render state to the screen

					//calculating the time required to render physics, sprites & canvas and 
					//and setting remaining as wait.
					timeDiff = System.currentTimeMillis() - beginTime;
					// For example, an 8 ms render sleeps 12 ms, while a 45 ms render gives -25.
					sleepTime = (int) (FRAME_PERIOD - timeDiff);
					
					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}
					
					// With -25, update runs twice (-25 to -5 to 15), and never more than
					// MAX_FRAME_SKIPS times per frame.
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
						//if we are falling behind, we should not draw the frames but do physics & keep sprites up to date
						//so that when the remaining cycle time > 1, we will draw the action.
						gamePanel.update();
						
						sleepTime += FRAME_PERIOD;
						framesSkipped++;
					}
					
					framesSkippedPerStatCycle += framesSkipped;
					storeStats();
				}
			} finally {
				// only the surface should be unlocked. exception otherwise.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * The timer adds the nominal FRAME_PERIOD rather than measured time, so a stat cycle is always
	 * 50 frames and actualFps is always 50.
	 */
	private void storeStats() {
		frameCountPerStatCycle++;
		totalFrameCount++;
		//assuming that the sleep works properly
		statusIntervalTimer += FRAME_PERIOD;
		//check stat interval
		if(statusIntervalTimer >= STAT_INTERVAL){
			//calculate actual fps attained. 
			//since we have slept well in the expected intervals, we expect to get 
			//this many fps
			double actualFps = (double)(frameCountPerStatCycle / (STAT_INTERVAL/1000));
			// Ring buffer holding the last FPS_HISTORY_NR readings.
			fpsStore[(int)statsCount % FPS_HISTORY_NR] = actualFps;
			statsCount++;
			
			double totalFps = 0;
			for(int i=0;i<FPS_HISTORY_NR;i++){
				totalFps += fpsStore[i];
			}
			
			// Until the buffer fills, empty slots are 0, so the sum is divided by the readings
			// stored, e.g. after 3 cycles by 3.
			if(statsCount < FPS_HISTORY_NR){
				averageFps = totalFps/statsCount;
			}else{
				averageFps = totalFps/FPS_HISTORY_NR;
			}
			totalFramesSkipped += framesSkippedPerStatCycle;
			framesSkippedPerStatCycle = 0;
			statusIntervalTimer = 0;
			frameCountPerStatCycle = 0;
			gamePanel.setAvgFps("FPS: " + df.format(averageFps));
		}
	}

	/**
	 * Allocates fpsStore, so it has to run before the first storeStats call. run() calls it before
	 * the loop.
	 */
	private void initTimingElements() {
		fpsStore = new double[FPS_HISTORY_NR];
		for(int i=0;i<FPS_HISTORY_NR;i++){
			fpsStore[i] = 0;
		}
		Log.d(TAG + ".initTimingElements()", "Timing elements for stats initialised");
	}

}
