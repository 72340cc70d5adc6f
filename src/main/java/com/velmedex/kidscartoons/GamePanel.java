/*
 * Draws a full-screen background and one character animation on a SurfaceView, chosen by the
 * character and action held in AnimationConfig. The constructor and startAnimation both look up
 * the config for that pair and build either a SpriteAnimation or an ImageAnimation, loading each
 * bitmap through ImageUtilities' memory cache and decoding it from resources only on a miss.
 * update advances whichever animation isSpriteAnim selects using the wall clock, and render paints
 * the background for the current action and then that animation. startAnimation hands this panel
 * and its holder to a new MainThread, and stopAnimation signals that thread to stop and waits for
 * it to end.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GamePanel extends SurfaceView implements
        SurfaceHolder.Callback {

    private String avgFps;
    private static final String TAG = GamePanel.class.getSimpleName();
    private Context mContext;
    private SpriteAnimation spriteAnimation; 
    private Bitmap sky;
    private Bitmap park;
    /**
     * Frame image of the current animation, used by both animation types and replaced each time a
     * config is loaded.
     */
    private Bitmap bitmap;
    private ImageAnimation imageAnimation; 
    /**
     * Selects which of the two animation fields update and render use; it is set together with
     * whichever one the config builds.
     */
    private boolean isSpriteAnim=true;
    
    /**
     * Drawing loop for this panel; it is null until startAnimation first runs, which
     * surfaceDestroyed checks before joining.
     */
    private MainThread thread ;
    public GamePanel(Context context,AttributeSet attrs) {
        super(context,attrs);
        getHolder().addCallback(this);
        mContext=context;
        // The backgrounds are cached under fixed string keys, so later panels reuse the decoded
        // bitmaps instead of decoding them again.
        sky=ImageUtilities.getBitmapFromMemCache(context,"2130837826");
       	if(sky==null){
       		sky=BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper);
       		ImageUtilities.addBitmapToMemoryCache("2130837826",sky);
       	}
       	park=ImageUtilities.getBitmapFromMemCache(context,"2130837789");
       if(park==null){
       		park=BitmapFactory.decodeResource(getResources(), R.drawable.schoolpark);
       		ImageUtilities.addBitmapToMemoryCache("2130837789",park);
       	}
       // The lookup key is character and action joined as text, so Mickey with action FLY gives
       // "Mickey2".
       Object animconfig= AnimationConfig.getAnimConfig(AnimationConfig.character+""+AnimationConfig.action);
       // Only one of spriteAnimation or imageAnimation is built. If the config is neither type,
       // both stay null and render draws only the background.
       if(SpriteAnimConfig.class.isInstance(animconfig)){
    	   SpriteAnimConfig sac=(SpriteAnimConfig)animconfig; 
    	   isSpriteAnim=true;
    	   bitmap=ImageUtilities.getBitmapFromMemCache(context,""+sac.sprite_image);
   	    	if(bitmap==null){
   	    		bitmap=BitmapFactory.decodeResource(getResources(), sac.sprite_image);
   	    		ImageUtilities.addBitmapToMemoryCache(""+sac.sprite_image,bitmap);
   	    	}

   	    	// The sprite sheet is passed along with its position, frame size, frame rate, frame
   	    	// count and direction from the config.
   	    	spriteAnimation = new SpriteAnimation(mContext,bitmap, sac.x,sac.y, sac.width, sac.height, sac.fps, sac.frames,sac.direction);

       }else if(ImageAnimConfig.class.isInstance(animconfig)){
    	   isSpriteAnim=false;
    	   ImageAnimConfig iac=(ImageAnimConfig)animconfig; 
    	   bitmap=ImageUtilities.getBitmapFromMemCache(context,""+iac.cartoon_image);
   	    	if(bitmap==null){
   	    		bitmap=BitmapFactory.decodeResource(getResources(), iac.cartoon_image);
   	    		ImageUtilities.addBitmapToMemoryCache(""+iac.cartoon_image,bitmap);
   	    	}
   	    	imageAnimation = new ImageAnimation(bitmap, iac.x,iac.y, iac.fps,iac.direction);

       }
		
		
    }
    public void setAvgFps(String avgFps){
    	this.avgFps=avgFps;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface is being destroyed");
        
        // join is retried until it completes, so an interrupt while waiting cannot let this method
        // return before the drawing thread has ended.
        boolean retry = true;
        if(thread!=null){
        while (retry) {
            try {
                thread.join();
               
                retry = false; 
            } catch (InterruptedException e) {
            }
        }
        }
        Log.d(TAG, "Thread was shut down cleanly");
    }

 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed and otherwise ignored.
        return true;
    }

    public void render(Canvas canvas) {
    	// A null canvas is skipped entirely.
    	if(canvas!=null){
    		// FLY draws sky and every other action draws park. Either is stretched to the
    		// whole canvas, so a 480x800 bitmap fills a 1080x1920 canvas.
    		if(AnimationConfig.action==AnimationConfig.FLY){
    	    	
    	    	Rect src=new Rect(0,0,sky.getWidth(),sky.getHeight());
    	    	Rect dst=new Rect(0,0,canvas.getWidth(),canvas.getHeight());
    	    	canvas.drawBitmap(sky, src, dst, null);
    	    }else{
    	    	Rect src=new Rect(0,0,park.getWidth(),park.getHeight());
    	    	Rect dst=new Rect(0,0,canvas.getWidth(),canvas.getHeight());
    	    	canvas.drawBitmap(park, src, dst, null);
    	    	
    	    }
        // The background is drawn first so that the animation lands on top of it.
        if(isSpriteAnim){
        	if(spriteAnimation!=null)
        		spriteAnimation.draw(canvas);
        }else{ 
        	if(imageAnimation!=null)
        		imageAnimation.draw(canvas);
        }
    	}
    }
    public void update() {
    	
    	if(isSpriteAnim){
    		if(spriteAnimation!=null){
    			// Both animation types receive the current wall-clock time in milliseconds rather
    			// than a frame delta.
    			spriteAnimation.update(System.currentTimeMillis());
    		}
    	}else{
    		if(imageAnimation!=null)
        		imageAnimation.update(System.currentTimeMillis());
    	}
    	

    }
    private void displayFps(Canvas canvas, String fps) {
        if (canvas != null && fps != null) {
            Paint paint = new Paint();
            paint.setARGB(255, 255, 255, 255);
            // The text's left edge sits 50 px from the panel's right edge, with its baseline 20 px
            // down, so on a 720 px wide panel it starts at x = 670 and longer strings run past the
            // edge.
            canvas.drawText( fps, this.getWidth() - 50,
                    20, paint);
        }
    }
  
    public void startAnimation(){
    	
    	 // An already running thread is only signalled to stop, not waited for, before the new one
    	 // replaces it in thread.
    	 if(thread!=null){
    		 if(thread.isAlive())
    			 thread.setRunning(false);
    	 }
    	   
        Object animconfig= AnimationConfig.getAnimConfig(AnimationConfig.character+""+AnimationConfig.action);
        if(SpriteAnimConfig.class.isInstance(animconfig)){
     	   SpriteAnimConfig sac=(SpriteAnimConfig)animconfig; 
     	   isSpriteAnim=true;
     	   bitmap=ImageUtilities.getBitmapFromMemCache(mContext,""+sac.sprite_image);
     	   // In this branch any exception while loading the sprite sheet returns early, which
     	   // leaves the old thread signalled to stop and no new one started.
     	   try{
    	    	if(bitmap==null){
    	    		bitmap=BitmapFactory.decodeResource(getResources(), sac.sprite_image);
    	    		ImageUtilities.addBitmapToMemoryCache(""+sac.sprite_image,bitmap);
    	    	}
     	   }catch(Exception e){
     		   return;
     	   }

    	    	spriteAnimation = new SpriteAnimation(mContext,bitmap, sac.x,sac.y, sac.width, sac.height, sac.fps, sac.frames,sac.direction);

        }else if(ImageAnimConfig.class.isInstance(animconfig)){
     	   isSpriteAnim=false;
     	   ImageAnimConfig iac=(ImageAnimConfig)animconfig; 
     	   bitmap=ImageUtilities.getBitmapFromMemCache(mContext,""+iac.cartoon_image);
    	    	if(bitmap==null){
    	    		bitmap=BitmapFactory.decodeResource(getResources(), iac.cartoon_image);
    	    		ImageUtilities.addBitmapToMemoryCache(""+iac.cartoon_image,bitmap);
    	    	}
    	    	imageAnimation = new ImageAnimation(bitmap, iac.x,iac.y, iac.fps,iac.direction);

        }
    
    	// A new thread is created every time because a Thread that has run cannot be started
    	// again.
    	thread = new MainThread(getHolder(), this);
		setFocusable(true);
		thread.setRunning(true);
		thread.start();
    }
    public void stopAnimation(){

    	if(thread!=null){
   		 if(thread.isAlive()){
   			 thread.setRunning(false);
   			 // Calling surfaceDestroyed reuses its join loop, so stopAnimation blocks until the
   			 // drawing thread has exited.
   			 surfaceDestroyed(getHolder());
    	 }
    	 }
    }
}
