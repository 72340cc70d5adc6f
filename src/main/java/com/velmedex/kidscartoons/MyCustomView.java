/*
 * Finger-painting view: touches build a smoothed Path that is committed on lift to an offscreen
 * bitmap, and onDraw paints that bitmap plus the stroke in progress. While the shared
 * RhymeConstants.traceRecording flag is on and a stream is open, each stroke step is also written
 * as a text line to a file named drawing in the BlackBoard activity's external cache dir.
 * playTrace reopens that file, and onDraw replays one line per frame, 25 ms apart, repeating the
 * touch logic until the file ends and the board is wiped. startRecording must precede recording
 * and stopRecording closes the file; the hosting context must be a BlackBoard.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyCustomView extends View{
	
	private Paint       mPaint;
	private MaskFilter  mEmboss;
	private MaskFilter  mBlur;
		
	private MyCustomView mcv;
	/**
	 * Density scale, densityDpi/160, e.g. 2.0 at 320 dpi.
	 */
	private float dp;
	private Context mContext=null;
	
	private static final float MINP = 0.25f;
	private static final float MAXP = 0.75f;
	
	/**
	 * Offscreen bitmap holding finished strokes; created in onSizeChanged and replaced by
	 * resetDrawing.
	 */
	private Bitmap  mBitmap;
	protected Canvas  mCanvas;
	/**
	 * Stroke in progress, drawn live over the bitmap until touch_up or a replayed "2" line commits
	 * it.
	 */
	private Path    mPath;
	private Paint   mBitmapPaint;
	
	/**
	 * Recording stream opened by startRecording and closed by stopRecording.
	 */
	FileOutputStream fos;
	Canvas canvas;
	private static int x, y;
	
	/**
	 * Last accepted point, the control point for the next quadTo.
	 */
	private float mX, mY;
	/**
	 * Pixels a point must move on either axis before it extends the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	
	public MyCustomView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(20);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();		
		dp=metrics.densityDpi/160f;
		mcv = this;
			
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
		                               0.4f, 6, 3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
				
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(bgColor);
        initPoints=false;
    }
	
	private boolean initPoints=false;

	/**
	 * Playback reader set by playTrace; null when nothing is being replayed.
	 */
	BufferedReader in;	

	/**
	 * Lets playTrace's background thread trigger the first replay frame on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {				
			invalidate();
		}
	};

	@Override   
	protected void onDraw(Canvas canvas) {		
			this.canvas = canvas;
		
		// Each frame consumes one recorded line and calls invalidate, so the next onDraw reads the
		// next line; the 25 ms sleep on the drawing thread paces the replay.
		if(RhymeConstants.tracePlaying && in!=null) {			
			
			 try {	
				Thread.sleep(25);
			} catch (InterruptedException e1) {				
				e1.printStackTrace();
			}	
				try {
					String str = in.readLine();
					
					if(str!=null){					
					
					String[] tokens=str.split(",");
					// Line format is "op,x,y," with op 0 for start, 1 for move and 2 for lift; the
					// cases mirror touch_start, touch_move and touch_up.
					switch(Integer.parseInt(tokens[0])){
					case 0:
						mPath.reset();
						  mX = Float.parseFloat(tokens[1]);
					      mY = Float.parseFloat(tokens[2]);
					      mPath.moveTo(mX, mY);
						invalidate();
						break;
					case 1:
					
				        float x = Float.parseFloat(tokens[1]);
				        float y = Float.parseFloat(tokens[2]);
				        float dx = Math.abs(x - mX);
				        float dy = Math.abs(y - mY);
				        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				            mX = x;
				            mY = y;
				        }
						
						invalidate();
						break;	
					case 2:
						  mPath.lineTo(mX, mY);
					        // commit the path to our offscreen
					        mCanvas.drawPath(mPath, mPaint);
					        // kill this so we don't double draw
					        mPath.reset();
							invalidate();
						break;	
				    }
				  }
				  else{
					  // End of file: close the reader, stop playback and wipe the board.
					  in.close();
					  in=null;
					  RhymeConstants.tracePlaying=false;
					  resetDrawing();
				  }
				} catch (Exception e) {			
					e.printStackTrace();
				}			
		} 	
		
		// Any exception from drawing the bitmap is ignored so the live path is still drawn.
		try{
		canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint );
		} catch(Exception e){}
		
		canvas.drawPath( mPath,  mPaint );			
	}
	
	/**
	 * Starts a stroke and records "0,x,y,".
	 */
	private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        	if(RhymeConstants.traceRecording && fos!=null)
    		try {
    			fos.write(("0,"+x+","+y+","+"\n").getBytes());
    		} catch (IOException e) {    			
    			e.printStackTrace();
    		}
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Example: from (10,10), a move to (12,13) is ignored, while (15,10) passes and adds a
        // curve ending at the midpoint (12.5,10), which smooths the stroke.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            if(RhymeConstants.traceRecording && fos!=null)
    		try {
    			fos.write(("1,"+x+","+y+","+"\n").getBytes());
    		} catch (IOException e) {    			
    			e.printStackTrace();
    		}
        }
    }
   
    /**
     * Closes the stroke at the last point, bakes it into the bitmap and records "2,".
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        if(RhymeConstants.traceRecording && fos!=null)
		try {
			fos.write(("2,\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();        
       
        // Returning true below keeps the move and up events of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }
	
	
	/**
	 * Swaps in a blank bitmap of the same size filled with bgColor and recycles the old one only
	 * after the new canvas exists; needs onSizeChanged to have run.
	 */
	public void resetDrawing(){
		Bitmap tempbmp = mBitmap;
	     
        mBitmap = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(bgColor);	             
        tempbmp.recycle();
        
		invalidate();
	}
	
	public Paint getPaint(){
		return mPaint;
	}

	/**
	 * Switches from recording to playback and opens the saved trace; if the file is missing, a
	 * toast asks the user to record first. The thread still posts one message after 100 ms, so a
	 * redraw starts the replay when the reader is open.
	 */
	public void playTrace(){		
		RhymeConstants.traceRecording=false;
		RhymeConstants.tracePlaying=true;
		try {
		
			File f = ((BlackBoard)mContext).getExternalCacheDir();	
			f = new File(f, "drawing");			
			
		 if(in!=null)
		  in.close();
		 if(f.exists())
		  in = new BufferedReader(new InputStreamReader(new FileInputStream(f))); 
		 else {
			 Toast toast = Toast.makeText(mContext, "Please record writing and then Play", Toast.LENGTH_LONG);        
		        toast.show();
		 }
		new Thread(){
		public void run(){
			try {
				Thread.sleep(100);
				} catch (Exception e) {			
				}
			
		handler.sendEmptyMessage(0);
			}
		}.start();
		
		} catch (Exception e) {			
			e.printStackTrace();
		}	
	}
	
	/**
	 * Wipes the board before closing the recording file, then turns recording off.
	 */
	public void stopRecording(){	
		try {	
			resetDrawing();
			fos.close();			
			} catch (IOException e) {			
			e.printStackTrace();
			}
		RhymeConstants.traceRecording=false;
	}
	
	/**
	 * Returns false when the cache dir is missing or not writable, or the file cannot be opened;
	 * otherwise the file is truncated and fos receives the strokes that follow. traceRecording is
	 * set either way, but the touch methods also check fos.
	 */
	public boolean startRecording(){			
		RhymeConstants.traceRecording=true;
		RhymeConstants.tracePlaying=false;
		boolean result=false;
		try {			
			File f = ((BlackBoard)mContext).getExternalCacheDir();						
			if (f == null || !f.canWrite()) {				
				result=false;				
			} else {
				f = new File(f, "drawing");				
				fos = new FileOutputStream(f);		
				result=true;				
			}
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	
	protected int bgColor=Color.WHITE;
	
	/**
	 * Takes effect on the next onSizeChanged or resetDrawing, which fill the new bitmap with it.
	 */
	public void setBgColor(int color){
		bgColor=color;
	}
	
    /**
     * Writes the committed strokes, without the stroke in progress, as PNG to drawing.png in the
     * cache dir; returns true only when written.
     */
    public boolean saveScreenshot(){
        try {						
			File f = ((BlackBoard)mContext).getExternalCacheDir();		
			
			if (f!=null && f.canWrite()) {			
				f = new File(f, "drawing.png");				
				FileOutputStream fos =new FileOutputStream(f);	
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				return true;
			}
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
