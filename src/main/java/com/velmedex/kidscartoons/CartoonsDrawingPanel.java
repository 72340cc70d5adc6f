/*
 * Runs a connect-the-dots colouring game on a SurfaceView, with a free-drawing mode beside it.
 * Coordinate tables give the dots and fillable polygons of each outline in outline-bitmap pixels.
 * render scales the outline to the canvas and stores the offset and scale factor (shiftX, shiftY,
 * mf), and the touch handlers use these to map table coordinates to the screen, so at least one
 * render must run before touches line up. When the finger reaches the next dot, touch_move commits
 * a segment into mBitmap and advances index. Finishing the outline unlocks polygons, which
 * touch_start then fills on a tap, and a message from render plays a sound.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class CartoonsDrawingPanel extends SurfaceView  implements SurfaceHolder.Callback {

	public int pointIndex=0;
	   /**
	    * Screen offset of the outline's top-left corner, recomputed every render frame. Screen
	    * position = shift + mf * table value.
	    */
	   int shiftX=0,shiftY=0;
	   /**
	    * Scale from outline-bitmap pixels to screen pixels, recomputed every render frame. The
	    * touch handlers read the last value render wrote.
	    */
	   float mf=1;
	   /**
	    * Index into paintColors for the dot fill colour; setDrawingColor changes it.
	    */
	   int colorIndex=0;
	   /**
	    * Reset to 300 by surfaceCreated and resetDrawing; no method in this class reads it.
	    */
	   public static int pointSleep=300;
	   /**
	    * Centre of the scaled outline on screen, set by render and used as the centre of the
	    * arc-drawn circle outline.
	    */
	   int cx=0, cy=0;
	   /**
	    * Radius of the arc-drawn circle outline, recomputed in render from the scaled outline
	    * width.
	    */
	   int radius=200;
	   /**
	    * Position in the current point list: the segment from point index to point index+1 is the
	    * next one to trace. Once index reaches length-1, the outline is complete.
	    */
	   int index=0;
	private static final String TAG = CartoonsDrawingPanel.class.getSimpleName();
	private DrawThread thread;
	private String avgFps;
	/**
	 * First index into every table. No method here changes it, and outlines has a single row, so
	 * it must stay 0 for render's outlines lookup.
	 */
	private int selected_category=0;

	/**
	 * Persistent layer for committed segments, arcs, polygon fills and free strokes. It is
	 * replaced, and its content lost, on surfaceChanged and resetDrawing.
	 */
	private Bitmap mBitmap;
	/**
	 * Rubber-band layer holding only the line from the last reached dot to the finger. touch_move
	 * replaces it on every move that misses the target.
	 */
	private Bitmap tempBitmap;
	private Canvas mCanvas;
	private Canvas tempCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	/**
	 * Latch that render arms while the outline is unfinished. It makes the completion sound fire
	 * on exactly one frame.
	 */
	boolean playTTS=false;
	
	/**
	 * Minimum movement in pixels, along either axis, before a free-drawing path is extended.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Last point added to the free-drawing path; quadTo uses it as the control point.
	 */
	private float mX, mY;
	private MediaPlayer mMediaPlayer;
	
	/**
	 * When true, render skips mBitmap and, in category 2, shows the outline bitmap. fill sets it
	 * in category 2 at level 1, and resetCanvas clears it.
	 */
	private boolean displayImage;
	private static boolean bgInit = false;
	/**
	 * Density scale densityDpi/160; for example, 480 dpi gives 3.0, so 6 * dp is an 18-pixel dot
	 * radius.
	 */
	private double dp = 1.0f;
	/**
	 * Parsed with Color.parseColor. The random highlight colours use nextInt(length - 1), which
	 * gives 0..5, so the last entry is never picked there.
	 */
	private String[] paintColors = {"#0000ff", "#ff0000", "#000000", "#53933f", "#6a3ab2", "#bb6008", "#ffffff"}; 
	
	private Paint mPaint;
	/**
	 * Outline drawable per [category][RhymeConstants.currentIndex]; render decodes and scales it
	 * every frame.
	 */
	int[][] outlines={ {
						R.drawable.butterfly,
						R.drawable.tree,
						R.drawable.house,
						R.drawable.kite,
						R.drawable.star,
						R.drawable.shell,
						R.drawable.duck,
						R.drawable.fish,
						R.drawable.whale,
						R.drawable.flower									
					}
					};

	/* Points to connect, per category and outline image */
	int[][][] pointX={
			 	 {
					{253, 211, 143, 29, 87, 189, 120, 73, 183, 258, 280, 314, 382, 496, 446, 350, 424, 477, 367, 285},
					{349, 362, 348, 318, 393, 434, 451, 449, 411, 423, 390, 344, 304, 263, 263, 255, 253, 263, 212, 226, 233, 222, 263, 222, 185, 138, 95, 69, 57, 71, 37, 25, 30, 51, 105, 161, 133, 124, 132, 151, 201, 236, 268, 317, 349},
					{227, 181, 132, 91, 122, 158, 196, 232, 270, 308, 347, 383, 327, 274, 227},
					{109, 207, 319, 336, 354, 375, 279, 171, 60, 84, 109},
					{216, 285, 430, 333, 363, 231, 106, 123, 17, 158, 216},
					{136, 167, 198, 232, 257, 292, 314, 335, 371, 398, 409, 410, 438, 453, 451, 428, 442, 426, 383, 322, 279, 242, 203, 194, 173, 145, 126, 77, 40, 69, 107, 106, 111, 136},
					{330, 353, 375, 389, 393, 388, 370, 347, 314, 311, 331, 340, 341, 334, 316, 282, 221, 154, 103, 73, 57, 36, 29, 32, 24, 50, 80, 106, 137, 163, 191, 225, 229, 195, 159, 140, 128, 132, 142, 120, 161, 190, 225, 263, 299, 330},
					{383, 423, 449, 471, 441, 391, 354, 373, 351, 333, 311, 324, 277, 247, 207, 178, 146, 153, 173, 152, 131, 109, 68, 60, 72, 38, 86, 134, 131, 108, 111, 119, 140, 176, 217, 266, 328, 337, 383},
					{429, 460, 479, 487, 478, 497, 504, 505, 492, 462, 436, 408, 374, 338, 303, 287, 259, 197, 223, 161, 127, 103, 90, 92, 51, 24, 68, 93, 108, 140, 180, 179, 140, 153, 196, 230, 253, 284, 324, 376, 429},
					{284, 285, 298, 335, 380, 422, 396, 383, 368, 403, 440, 466, 431, 401, 368, 391, 398, 401, 366, 331, 300, 284, 270, 266, 236, 212, 204, 175, 137, 102, 101, 112, 140, 103, 78, 41, 68, 100, 146, 125, 119, 120, 149, 179, 217, 229, 251, 284},
					{374, 358, 309, 251, 192, 136, 83, 37, 15, 36, 62, 108, 162, 216, 272, 311, 335, 383, 383}
				},{
						{13, 75, 150, 225, 300, 387, 387, 387, 387, 300, 225, 150, 75, 13, 13, 13, 13},
						{220, 320, 393, 420, 393, 320, 220, 120, 47, 20, 47, 120, 220},
						{203, 228, 248, 271, 295, 327, 356, 382, 338, 284, 226, 165, 111, 62, 20, 44, 71, 99, 128, 159, 183, 203},
						{156, 183, 198, 224, 239, 323, 373, 307, 268, 294, 307, 235, 201, 131, 94, 121, 132, 64, 25, 116, 156},
						{26, 83, 148, 215, 285, 370, 370, 370, 370, 370, 370, 307, 244, 170, 96, 24, 24, 24, 24, 24, 25},
						{111, 158, 212, 265, 320, 373, 361, 345, 331, 316, 301, 285, 240, 192, 135, 71, 23, 35, 51, 66, 82, 97, 111},
						{28, 66, 113, 157, 198, 238, 282, 328, 371, 358, 341, 322, 305, 252, 192, 142, 96, 77, 60, 43, 28},
						{109, 163, 229, 293, 319, 348, 377, 354, 325, 289, 228, 168, 114, 81, 52, 22, 48, 79, 109},
						{111, 165, 226, 289, 328, 364, 366, 366, 366, 366, 329, 288, 235, 170, 114, 87, 60, 33, 34, 34, 34, 76, 111}
					},{
						{325, 329, 325, 308, 283, 237, 183, 146, 84, 52, 30, 16, 18, 32, 58, 99, 131, 195, 255, 310, 357, 376, 387, 382, 362, 359, 367, 325},
						{143, 106, 75, 62, 66, 82, 103, 139, 185, 231, 271, 300, 323, 328, 313, 302, 274, 235, 203, 183, 166, 170, 143},
						{87, 65, 48, 45, 43, 47, 64, 83, 117, 173, 210, 234, 244, 245, 244, 235, 214, 184, 222, 190, 253, 197, 233, 190, 219, 168, 160, 141, 108, 117, 69, 112, 74, 114, 70, 105, 78, 100, 87},
						{132, 94, 55, 30, 11, 9, 18, 40, 60, 69, 64, 89, 126, 166, 205, 237, 265, 287, 298, 298, 289, 268, 239, 203, 152, 155, 132, 132},
						{134, 96, 60, 41, 38, 47, 66, 97, 142, 186, 237, 274, 297, 306, 294, 266, 222, 172, 134, 113, 92, 82, 87, 115, 151, 191},
						{113, 103, 99, 110, 132, 160, 199, 256, 301, 335, 348, 346, 323, 286, 235, 185, 150, 125, 111, 95, 73, 96, 113},
						{133, 109, 93, 64, 40, 20, 16, 25, 50, 79, 122, 165, 177, 196, 223, 252, 285, 319, 351, 375, 390, 395, 394, 393, 383, 356, 342, 304, 272, 247, 244, 233, 220, 205, 185, 158, 133},
						{159, 118, 89, 73, 64, 62, 64, 75, 114, 162, 210, 250, 288, 318, 333, 333, 315, 294, 317, 343, 364, 321, 275, 280, 293, 278, 264, 247, 227, 215, 198, 194, 218, 186, 159},
						{299, 255, 212, 174, 130, 97, 62, 33, 22, 42, 73, 109, 154, 205, 249, 280, 309, 333, 342, 340, 324, 299},
						{123, 93, 78, 73, 64, 47, 33, 30, 37, 55, 84, 116, 161, 199, 235, 268, 292, 309, 322, 322, 310, 289, 256, 233, 216, 195, 173, 145, 137, 133, 114, 118, 123}
		   }	  
	  };
	 
	 /**
	  * Y coordinates paired entry by entry with pointX, with the same [category][outline][point]
	  * shape. Both lists of an outline must have the same length, because the handlers index them
	  * together up to pointX's length.
	  */
	 int[][][] pointY={
						{
							{200, 141, 98, 99, 215, 272, 319, 413, 397, 333, 199, 141, 90, 84, 203, 266, 310, 398, 393, 335},
							{66, 98, 144, 188, 178, 190, 213, 252, 291, 339, 387, 390, 372, 340, 340, 379, 424, 475, 475, 432, 384, 343, 342, 343, 384, 395, 388, 366, 332, 294, 270, 239, 204, 176, 168, 185, 144, 109, 73, 48, 46, 79, 51, 46, 66},
							{48, 93, 143, 186, 206, 186, 205, 188, 205, 186, 204, 188, 136, 90, 48},
							{77, 92, 107, 219, 334, 470, 416, 351, 286, 177, 77},
							{71, 198, 213, 317, 459, 398, 470, 329, 232, 203, 71},
							{55, 41, 47, 66, 55, 57, 72, 95, 100, 122, 150, 192, 217, 247, 275, 308, 345, 389, 409, 420, 420, 416, 406, 434, 459, 425, 376, 338, 292, 277, 274, 190, 116, 55},
							{45, 60, 79, 111, 140, 172, 210, 236, 260, 293, 316, 349, 379, 411, 436, 453, 448, 442, 449, 436, 416, 390, 363, 297, 266, 276, 281, 272, 271, 273, 282, 291, 273, 261, 233, 204, 164, 135, 111, 103, 75, 51, 34, 30, 36, 45},
							{130, 168, 198, 227, 273, 323, 347, 376, 442, 418, 399, 359, 368, 391, 394, 381, 371, 334, 307, 289, 303, 333, 357, 323, 287, 214, 230, 248, 203, 209, 178, 149, 110, 75, 51, 40, 50, 99, 130},
							{198, 226, 261, 290, 349, 366, 387, 413, 447, 432, 409, 425, 429, 426, 419, 440, 448, 424, 396, 369, 347, 318, 281, 245, 231, 190, 177, 186, 208, 174, 172, 212, 242, 280, 284, 257, 225, 196, 182, 178, 198},
							{86, 119, 159, 134, 126, 132, 156, 186, 216, 217, 233, 255, 260, 278, 288, 313, 343, 387, 371, 363, 351, 376, 405, 436, 412, 386, 349, 358, 365, 385, 350, 315, 289, 286, 267, 257, 234, 218, 215, 186, 151, 116, 134, 138, 151, 122, 101, 86},
							{116, 137, 153, 160, 162, 159, 153, 142, 118, 93, 62, 44, 41, 40, 44, 61, 17, 15, 83}
					    },{
							{11, 11, 11, 11, 11, 11, 75, 150, 208, 208, 208, 208, 208, 208, 150, 75, 11},
							{20, 47, 120, 220, 320, 393, 420, 393, 320, 220, 120, 47, 20},
							{9, 47, 79, 115, 154, 205, 254, 299, 299, 299, 299, 299, 299, 299, 299, 259, 219, 174, 128, 80, 43, 9},
							{137, 60, 19, 91, 135, 135, 135, 185, 208, 287, 332, 283, 259, 302, 328, 248, 213, 165, 136, 136, 137},
							{15, 15, 15, 15, 15, 15, 74, 128, 206, 281, 360, 360, 360, 360, 360, 360, 291, 229, 156, 82, 15},
							{25, 25, 25, 25, 25, 25, 74, 126, 174, 226, 273, 319, 319, 319, 319, 319, 319, 279, 227, 175, 122, 71, 25},
							{158, 128, 93, 57, 24, 55, 89, 125, 158, 202, 257, 315, 375, 376, 376, 376, 376, 323, 265, 209, 158},
							{22, 22, 22, 22, 71, 122, 176, 220, 272, 332, 332, 332, 332, 280, 228, 179, 132, 79, 22},
							{20, 20, 20, 20, 59, 95, 140, 186, 239, 293, 331, 369, 372, 372, 372, 346, 320, 292, 224, 156, 102, 55, 20}
					   },{
							{43, 77, 100, 129, 172, 215, 235, 237, 221, 217, 211, 226, 251, 279, 305, 323, 333, 335, 320, 291, 241, 207, 173, 138, 100, 77, 43, 43},
							{106, 115, 148, 196, 256, 298, 338, 371, 366, 369, 343, 288, 237, 205, 145, 127, 103, 110, 120, 74, 74, 120, 106},
							{282, 314, 352, 381, 417, 479, 513, 536, 547, 546, 534, 501, 459, 420, 379, 337, 308, 289, 256, 255, 208, 217, 154, 175, 108, 151, 84, 143, 92, 150, 114, 175, 169, 207, 210, 234, 236, 274, 282},
							{32, 35, 52, 79, 120, 170, 206, 247, 278, 309, 340, 367, 381, 382, 370, 350, 320, 272, 215, 163, 113, 72, 44, 30, 29, 1, 1, 32},
							{300, 305, 324, 355, 393, 427, 463, 495, 518, 524, 509, 482, 438, 386, 332, 287, 266, 279, 300, 248, 194, 140, 87, 43, 26, 29},
							{92, 119, 164, 201, 230, 254, 270, 270, 249, 217, 176, 128, 83, 49, 33, 37, 54, 82, 53, 31, 43, 62, 92},
							{30, 43, 74, 104, 134, 182, 231, 274, 314, 338, 359, 353, 396, 436, 465, 473, 462, 447, 416, 376, 329, 289, 246, 211, 183, 180, 159, 172, 198, 213, 175, 133, 101, 66, 38, 30, 30},
							{75, 91, 125, 171, 220, 272, 312, 334, 340, 338, 328, 316, 297, 268, 233, 194, 151, 115, 128, 120, 103, 96, 99, 82, 59, 51, 72, 89, 67, 40, 23, 61, 80, 73, 75},
							{16, 32, 51, 69, 93, 103, 121, 136, 162, 183, 211, 230, 243, 243, 234, 215, 195, 164, 125, 91, 50, 16},
							{92, 108, 139, 176, 216, 256, 294, 335, 376, 411, 435, 452, 463, 461, 452, 433, 411, 383, 344, 298, 255, 217, 185, 148, 113, 87, 77, 81, 53, 22, 23, 56, 92}
					   }
		 					 
					};
	 /**
	  * Start angles, in degrees clockwise from three o'clock, for the arc outline of category 1,
	  * outline 1. Segment index sweeps 30 degrees from angles[index], so index 0 covers 270..300,
	  * the arc starting at the top point. Its 13 entries match that outline's 13 points.
	  */
	 int[] angles={270, 300, 330, 360, 30, 60, 90, 120, 150, 180, 210, 240, 270};
	 /**
	  * Per outline, the point counts at which tracing jumps to a new polygon. In touch_move, when
	  * index+1 equals polyCount[polyIndex], index gets an extra increment, which skips one
	  * segment, and one more polygon becomes fillable. Butterfly trace: reaching point 9 from
	  * index 8 moves index to 10 and polyIndex to 1, so the gap between the wings is never drawn.
	  * An empty list means polygons unlock only when the outline is complete.
	  */
	 int[][][] polyCount={{{9, 19}, {13, 22, 44}, {}, {}, {}, {}, {}, {}, {}, {}, {}},
			               {{}, {}, {}, {}, {}, {}, {}, {}, {}},
			               {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}}
	                      };
	 
	 // X coordinates of the fillable polygons of each outline
	 int[][][][] polygonX={
						 {
							 {{253, 211, 143, 29, 87, 189, 120, 73, 183, 258, 253}, {280, 314, 382, 496, 446, 350, 424, 477, 367, 285, 280}},
							 {{349, 362, 348, 318, 393, 434, 451, 449, 411, 423, 390, 344, 304, 263, 349}, {263, 255, 253, 263, 212, 226, 233, 222, 263}, {263, 222, 185, 138, 95, 69, 57, 71, 37, 25, 30, 51, 105, 161, 133, 124, 132, 151, 201, 236, 268, 317, 349, 263}},
							 {{227, 181, 132, 91, 122, 158, 196, 232, 270, 308, 347, 383, 327, 274, 227}, {162, 216, 215, 163, 162}, {264, 315, 315, 264, 264}, {91, 122, 158, 196, 232, 270, 308, 347, 383, 383, 91, 91}},
							 {{109, 60, 190, 109}, {109, 319, 190, 109}, {60, 375, 190, 60}, {319, 375, 190, 319}},
							 {{216, 158, 285, 216}, {158, 17, 123, 158}, {123, 106, 231, 123}, {231, 363, 333, 231}, {333, 430, 285, 333}},
							 {{136, 167, 198, 232, 257, 292, 314, 335, 371, 398, 409, 410, 438, 453, 451, 428, 442, 426, 383, 322, 279, 242, 203, 194, 173, 145, 126, 77, 40, 69, 107, 106, 111, 136}},
							 {{229, 195, 159, 140, 128, 132, 142, 120, 161, 190, 225, 263, 299, 330, 353, 375, 389, 393, 388, 370, 347, 314, 229}, {229, 314, 311, 225, 229}, {311, 331, 340, 341, 334, 316, 282, 221, 154, 103, 73, 57, 36, 29, 32, 24, 50, 80, 106, 137, 163, 191, 225, 311}, {32, 24, 50, 80, 32}},
							 {{354, 373, 351, 333, 311, 324, 354}, {277, 247, 207, 178, 146, 153, 173, 277}, {131, 108, 111, 119, 140, 176, 217, 266, 328, 337, 300, 265, 226, 188, 163, 144, 131}, {152, 131, 109, 68, 60, 72, 38, 86, 134, 152}, {337, 383, 423, 449, 471, 441, 391, 354, 324, 277, 173, 152, 134, 131, 144, 163, 188, 226, 265, 300, 337}},
							 {{478, 497, 504, 505, 492, 462, 436, 478}, {303, 287, 259, 197, 223, 303}, {92, 51, 24, 68, 93, 108, 140, 180, 179, 140, 92}, {429, 460, 479, 487, 478, 436, 408, 374, 338, 303, 223, 161, 127, 103, 90, 92, 140, 153, 196, 230, 253, 284, 324, 376, 429}},
							 {{298, 335, 380, 422, 396, 383, 368, 298}, {368, 403, 440, 466, 431, 401, 368, 368}, {368, 391, 398, 401, 366, 331, 300, 368}, {300, 284, 270, 266, 236, 212, 204, 300}, {204, 175, 137, 102, 101, 112, 140, 204}, {140, 103, 78, 41, 68, 100, 146, 140}, {146, 125, 119, 120, 149, 179, 217, 146}, {217, 229, 251, 284, 285, 298, 217}, {217, 298, 368, 368, 300, 204, 140, 146, 217}},
							 {{142, 175, 175, 142, 142}, {189, 222, 222, 189, 189}, {235, 270, 270, 235, 235}, {109, 53, 61, 83, 109, 109}, {311, 335, 383, 383, 357, 311}, {331, 365, 392, 392, 365, 344, 331}, {358, 309, 251, 192, 136, 83, 37, 15, 36, 62, 108, 162, 216, 272, 311, 355, 343, 343, 374}, {278, 265, 266, 278, 290, 289, 278}, {97, 84, 85, 98, 109, 107, 97}, {283, 273, 275, 280, 283}, {102, 92, 94, 99, 102}}
						 },
						 {
						    {{13, 75, 150, 225, 300, 387, 387, 387, 387, 300, 225, 150, 75, 13, 13, 13, 13}},
						    {{220, 320, 393, 420, 393, 320, 220, 120, 47, 20, 47, 120, 220}},
						    {{203, 228, 248, 271, 295, 327, 356, 382, 338, 284, 226, 165, 111, 62, 20, 44, 71, 99, 128, 159, 183, 203}},
						    {{156, 183, 198, 224, 239, 323, 373, 307, 268, 294, 307, 235, 201, 131, 94, 121, 132, 64, 25, 116, 156}},
						    {{26, 83, 148, 215, 285, 370, 370, 370, 370, 370, 370, 307, 244, 170, 96, 24, 24, 24, 24, 24, 25}},
						    {{111, 158, 212, 265, 320, 373, 361, 345, 331, 316, 301, 285, 240, 192, 135, 71, 23, 35, 51, 66, 82, 97, 111}},
						    {{28, 66, 113, 157, 198, 238, 282, 328, 371, 358, 341, 322, 305, 252, 192, 142, 96, 77, 60, 43, 28}},
						    {{109, 163, 229, 293, 319, 348, 377, 354, 325, 289, 228, 168, 114, 81, 52, 22, 48, 79, 109}},
						    {{111, 165, 226, 289, 328, 364, 366, 366, 366, 366, 329, 288, 235, 170, 114, 87, 60, 33, 34, 34, 34, 76, 111}}
						 },
						 {
						    {{325, 329, 325, 308, 283, 237, 183, 146, 84, 52, 30, 16, 18, 32, 58, 99, 131, 195, 255, 310, 357, 376, 387, 382, 362, 359, 367, 325}},
						 	{{143, 106, 75, 62, 66, 82, 103, 139, 185, 231, 271, 300, 323, 328, 313, 302, 274, 235, 203, 183, 166, 170, 143}},
						 	{{87, 65, 48, 45, 43, 47, 64, 83, 117, 173, 210, 234, 244, 245, 244, 235, 214, 184, 222, 190, 253, 197, 233, 190, 219, 168, 160, 141, 108, 117, 69, 112, 74, 114, 70, 105, 78, 100, 87}},
						 	{{132, 94, 55, 30, 11, 9, 18, 40, 60, 69, 64, 89, 126, 166, 205, 237, 265, 287, 298, 298, 289, 268, 239, 203, 152, 155, 132, 132}},
						 	{{96, 60, 41, 38, 47, 66, 97, 142, 186, 237, 274, 297, 306, 294, 266, 222, 172, 134, 113, 92, 82, 87, 115, 151, 191}},
						 	{{113, 103, 99, 110, 132, 160, 199, 256, 301, 335, 348, 346, 323, 286, 235, 185, 150, 125, 111, 95, 73, 96, 113}},
						 	{{133, 109, 93, 64, 40, 20, 16, 25, 50, 79, 122, 165, 177, 196, 223, 252, 285, 319, 351, 375, 390, 395, 394, 393, 383, 356, 342, 304, 272, 247, 244, 233, 220, 205, 185, 158, 133}},
						 	{{159, 118, 89, 73, 64, 62, 64, 75, 114, 162, 210, 250, 288, 318, 333, 333, 315, 294, 317, 343, 364, 321, 275, 280, 293, 278, 264, 247, 227, 215, 198, 194, 218, 186}},
						 	{{299, 255, 212, 174, 130, 97, 62, 33, 22, 42, 73, 109, 154, 205, 249, 280, 309, 333, 342, 340, 324, 299}},
						 	{{123, 93, 78, 73, 64, 47, 33, 30, 37, 55, 84, 116, 161, 199, 235, 268, 292, 309, 322, 322, 310, 289, 256, 233, 216, 195, 173, 145, 137, 133, 114, 118, 123}}
						 }
	 };
	 
	 /**
	  * Y coordinates paired with polygonX, with the shape [category][outline][polygon][vertex].
	  * Each polygon needs at least as many Y entries as X entries, because fill sizes both arrays
	  * from polygonX. Most polygons repeat their first vertex at the end.
	  */
	 int[][][][] polygonY={
			 		    {
								{{200, 141, 98, 99, 215, 272, 319, 413, 397, 333, 200}, {199, 141, 90, 84, 203, 266, 310, 398, 393, 335, 199}},
								{{66, 98, 144, 188, 178, 190, 213, 252, 291, 339, 387, 390, 372, 340, 66}, {340, 379, 424, 475, 475, 432, 384, 343, 342}, {342, 343, 384, 395, 388, 366, 332, 294, 270, 239, 204, 176, 168, 185, 144, 109, 73, 48, 46, 79, 51, 46, 66, 342}},
								{{48, 93, 143, 186, 206, 186, 205, 188, 205, 186, 204, 188, 136, 90, 48}, {330, 330, 420, 420, 330}, {236, 237, 279, 279, 236}, {186, 206, 186, 205, 188, 205, 186, 204, 188, 428, 428, 186}},
								{{77, 286, 196, 77}, {77, 107, 196, 77}, {286, 470, 196, 286}, {107, 470, 196, 107}},
								{{71, 203, 198, 71}, {203, 232, 329, 203}, {329, 470, 398, 329}, {398, 459, 317, 398}, {317, 213, 198, 317}},
								{{55, 41, 47, 66, 55, 57, 72, 95, 100, 122, 150, 192, 217, 247, 275, 308, 345, 389, 409, 420, 420, 416, 406, 434, 459, 425, 376, 338, 292, 277, 274, 190, 116, 55}},
								{{273, 261, 233, 204, 164, 135, 111, 103, 75, 51, 34, 30, 36, 45, 60, 79, 111, 140, 172, 210, 236, 260, 273}, {273, 260, 293, 291, 273}, {293, 316, 349, 379, 411, 436, 453, 448, 442, 449, 436, 416, 390, 363, 297, 266, 276, 281, 272, 271, 273, 282, 291, 293}, {297, 266, 276, 281, 297}},
								{{347, 376, 442, 418, 399, 359, 347}, {368, 391, 394, 381, 371, 334, 307, 368}, {203, 209, 178, 149, 110, 75, 51, 40, 50, 99, 91, 92, 105, 126, 150, 175, 203}, {289, 303, 333, 357, 323, 287, 214, 230, 248, 289},{99, 130, 168, 198, 227, 273, 323, 347, 359, 368, 307, 289, 248, 203, 175, 150, 126, 105, 92, 91, 99}},
								{{349, 366, 387, 413, 447, 432, 409, 349}, {419, 440, 448, 424, 396, 419}, {245, 231, 190, 177, 186, 208, 174, 172, 212, 242, 245}, {198, 226, 261, 290, 349, 409, 425, 429, 426, 419, 396, 369, 347, 318, 281, 245, 242, 280, 284, 257, 225, 196, 182, 178, 198}},
								{{159, 134, 126, 132, 156, 186, 216, 159}, {216, 217, 233, 255, 260, 278, 288, 216}, {288, 313, 343, 387, 371, 363, 351, 288}, {351, 376, 405, 436, 412, 386, 349, 351}, {349, 358, 365, 385, 350, 315, 289, 349}, {289, 286, 267, 257, 234, 218, 215, 289},
						          {215, 186, 151, 116, 134, 138, 151, 215}, {151, 122, 101, 86, 119, 159, 151}, {151, 159, 216, 288, 351, 349, 289, 215, 151}
						       },
								{{111, 112, 75, 75, 111}, {112, 112, 75, 75, 112}, {112, 112, 75, 75, 112}, {111, 111, 87, 69, 63, 111}, {61, 17, 15, 83, 83, 61}, {83, 85, 89, 111, 117, 120, 117}, {137, 153, 160, 162, 159, 153, 142, 118, 93, 62, 44, 41, 40, 44, 61, 83, 82, 120, 116},
									{178, 185, 202, 206, 200, 184, 178}, {177, 185, 200, 205, 199, 181, 177}, {157, 158, 177, 177, 157}, {156, 155, 176, 176, 156}
							    }
							    },
							    {
									{{11, 11, 11, 11, 11, 11, 75, 150, 208, 208, 208, 208, 208, 208, 150, 75, 11}},
									{{20, 47, 120, 220, 320, 393, 420, 393, 320, 220, 120, 47, 20}},
									{{9, 47, 79, 115, 154, 205, 254, 299, 299, 299, 299, 299, 299, 299, 299, 259, 219, 174, 128, 80, 43, 9}},
									{{137, 60, 19, 91, 135, 135, 135, 185, 208, 287, 332, 283, 259, 302, 328, 248, 213, 165, 136, 136, 137}},
									{{15, 15, 15, 15, 15, 15, 74, 128, 206, 281, 360, 360, 360, 360, 360, 360, 291, 229, 156, 82, 15}},
									{{25, 25, 25, 25, 25, 25, 74, 126, 174, 226, 273, 319, 319, 319, 319, 319, 319, 279, 227, 175, 122, 71, 25}},
									{{158, 128, 93, 57, 24, 55, 89, 125, 158, 202, 257, 315, 375, 376, 376, 376, 376, 323, 265, 209, 158}},
									{{22, 22, 22, 22, 71, 122, 176, 220, 272, 332, 332, 332, 332, 280, 228, 179, 132, 79, 22}},
									{{20, 20, 20, 20, 59, 95, 140, 186, 239, 293, 331, 369, 372, 372, 372, 346, 320, 292, 224, 156, 102, 55, 20}}
								},
								{ 
									{{43, 77, 100, 129, 172, 215, 235, 237, 221, 217, 211, 226, 251, 279, 305, 323, 333, 335, 320, 291, 241, 207, 173, 138, 100, 77, 43, 43}},
									{{106, 115, 148, 196, 256, 298, 338, 371, 366, 369, 343, 288, 237, 205, 145, 127, 103, 110, 120, 74, 74, 120, 106}},
									{{282, 314, 352, 381, 417, 479, 513, 536, 547, 546, 534, 501, 459, 420, 379, 337, 308, 289, 256, 255, 208, 217, 154, 175, 108, 151, 84, 143, 92, 150, 114, 175, 169, 207, 210, 234, 236, 274, 282}},
									{{32, 35, 52, 79, 120, 170, 206, 247, 278, 309, 340, 367, 381, 382, 370, 350, 320, 272, 215, 163, 113, 72, 44, 30, 29, 1, 1, 32}},
									{{305, 324, 355, 393, 427, 463, 495, 518, 524, 509, 482, 438, 386, 332, 287, 266, 279, 292, 248, 194, 140, 87, 43, 26, 29}},
									{{92, 119, 164, 201, 230, 254, 270, 270, 249, 217, 176, 128, 83, 49, 33, 37, 54, 82, 53, 31, 43, 62, 92}},
									{{30, 43, 74, 104, 134, 182, 231, 274, 314, 338, 359, 353, 396, 436, 465, 473, 462, 447, 416, 376, 329, 289, 246, 211, 183, 180, 159, 172, 198, 213, 175, 133, 101, 66, 38, 30, 30}},
									{{75, 91, 125, 171, 220, 272, 312, 334, 340, 338, 328, 316, 297, 268, 233, 194, 151, 115, 128, 120, 103, 96, 99, 82, 59, 51, 72, 89, 67, 40, 23, 61, 80, 73}},
									{{16, 32, 51, 69, 93, 103, 121, 136, 162, 183, 211, 230, 243, 243, 234, 215, 195, 164, 125, 91, 50, 16}},
									{{92, 108, 139, 176, 216, 256, 294, 335, 376, 411, 435, 452, 463, 461, 452, 433, 411, 383, 344, 298, 255, 217, 185, 148, 113, 87, 77, 81, 53, 22, 23, 56, 92}}
							    }							    
			 				 };
	

	/**
	 * Number of polygons currently fillable, counted from the first. fill tests only polygons
	 * below it. It is also the cursor into polyCount, and it is set to the full polygon count once
	 * the last segment is traced.
	 */
	int polyIndex=0;
	int polyPointIndex=0;
	
	/**
	 * touch_start, touch_move and touch_up each branch on this value, and both modes share the
	 * same layers.
	 */
	private int level=1; // 1 - copy drawing, 2 - free drawing
	/**
	 * Stroke width for user lines, and also the radius in dp of the two highlight rings in render.
	 * render raises the field itself to at least 15 while an outline is unfinished.
	 */
	private int penWidth=1;
	/**
	 * Colour with which render clears the canvas at the start of every frame.
	 */
	private int bgColor=Color.WHITE;
	
	/* Plays a sound once the outline is complete */
	private Handler handler = new Handler() {
	    // The Handler uses the looper of the thread that built this view, so playSound runs there
	    // rather than on the thread that called render. mContext must be a CartoonsDrawing, or the
	    // cast throws.
	    @Override
	    public void handleMessage(Message msg) {
	       ((CartoonsDrawing)mContext).playSound();
	    }
	};
	/* Random number generator*/	
	Random random;
	
	/**
	 * Fill paint for tapped polygons; setDrawingColor keeps its colour in step with the line
	 * colour.
	 */
	Paint polyPaint;
	
	/**
	 * mPaint draws the outline bitmap, dots and highlight rings, and render changes its colour and
	 * style each frame. mBitmapPaint draws everything the user adds. The draw thread is created
	 * here but only started in surfaceCreated.
	 */
	public CartoonsDrawingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view for its own surface callbacks, so the layers and the thread follow
		// the surface lifecycle.
		getHolder().addCallback(this);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);
        
        polyPaint=new Paint();
        polyPaint.setColor(Color.BLUE);
        polyPaint.setStyle(Paint.Style.FILL);
        
		random=new Random();
        
		mPath = new Path();
	   	mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	   	mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setColor(Color.BLUE);
        mBitmapPaint.setStyle(Paint.Style.STROKE);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setStrokeWidth(10);
        
		// Must be assigned before the display metrics lookup that follows, which reads resources
		// through it.
		mContext = context;
		bgInit = false;
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        dp = metrics.densityDpi/160f;
        displayImage=false;
		// Built with this view and its holder. resetCanvas replaces it with a new instance before
		// calling surfaceCreated again, because a thread object can be started only once.
		thread = new DrawThread(getHolder(), this);
		setFocusable(true);
	}
	
	public void setAvgFps(String avgFps) {
		this.avgFps = avgFps;
	}
	/**
	 * Used for resources, the completion-sound callback and the relaunch intent on out-of-memory.
	 */
	private Context mContext;
	
	/**
	 * Recreates both layers at the new surface size, so any existing drawing is discarded. The old
	 * bitmaps are recycled first so their memory can be reclaimed before the new allocations.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		try{
			if(mBitmap !=null)
				mBitmap.recycle();
			if(tempBitmap !=null)
				tempBitmap.recycle();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
			
			// ARGB_8888 takes 4 bytes per pixel: a 1080x1920 surface needs about 8.3 MB per layer,
			// about 16.6 MB for the two.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			
			tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        tempCanvas = new Canvas(tempBitmap);
		}
		catch(OutOfMemoryError error){
			// On out-of-memory, the launch activity is requested with CLEAR_TOP and the current
			// process is then ended. startActivity is called before killProcess so the request is
			// issued before the process stops.
			Intent i = mContext.getPackageManager().getLaunchIntentForPackage( mContext.getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Resets tracing progress so the current outline starts again from its first point, then
	 * starts the draw thread. Starting a thread object that was already started throws
	 * IllegalThreadStateException, which the catch prints.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		polyIndex=0;
		index=0;
		polyPointIndex=0;
		try {
			pointSleep=300;
			thread.setRunning(true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * join returns only after the thread's run ends, so callers clear the running flag first, as
	 * resetCanvas does. An interruption is swallowed and the join retried.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		Log.d(TAG, "Surface is being destroyed");
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
		Log.d(TAG, "Thread was shut down cleanly");
	}


	/**
	 * Paints one frame in layer order: background, committed layer (unless displayImage is set),
	 * rubber-band layer, free path in progress, outline bitmap, dots, then the two highlight
	 * rings. It also recomputes mf, shiftX, shiftY, cx, cy and radius, which the touch handlers
	 * depend on.
	 */
	public void render(Canvas canvas) {
		try{
		    if (canvas != null) {
		        canvas.drawColor(bgColor);
		        // Draw the user's drawing unless the full image is shown
		        if(mBitmap != null && !mBitmap.isRecycled() && !displayImage){
			    		try{
			    			canvas.drawBitmap(mBitmap , 0, 0, mBitmapPaint);
			    		}
			    		catch(Exception e){
			    		}
		        }    
			    if (tempBitmap!=null && !tempBitmap.isRecycled())
			      {
			    		try{  
			    			canvas.drawBitmap(tempBitmap , 0, 0, mBitmapPaint);
			    		}
			    		catch(Exception e){
			    		}
			      } 
			    canvas.drawPath(mPath, mBitmapPaint);
			    
			    // Scale and center the outline image below the top bar
			    	Bitmap bitmap=BitmapFactory.decodeResource(getResources(),outlines[selected_category][RhymeConstants.currentIndex]);
			    	// Centring offset at native bitmap size; it is corrected below once the scale
			    	// is known.
			    	int x=(canvas.getWidth() - bitmap.getWidth())/2;
			    	
			    	// Available square side: canvas height less a 50 dp top band, capped by the
			    	// width. For example, 1080x1920 at dp 3 gives min(1920 - 150, 1080) = 1080.
			    	int tempSize=(int)(canvas.getHeight()-50*dp);
			    	if(canvas.getWidth()< (int)(canvas.getHeight()-50*dp))
			    		tempSize=canvas.getWidth();			    	
			    	
			    	// The larger bitmap side, so the whole outline fits the square. A 500x480
			    	// bitmap gives 500, and mf = 1080 / 500 = 2.16.
			    	int tempBmpSize=bitmap.getWidth();
			    	if(bitmap.getWidth()< bitmap.getHeight())
			    		tempBmpSize=bitmap.getHeight();
			    	mf=(float)tempSize/tempBmpSize;
			    	
					// Recentres on the scaled width when scaling up: (1080 - 2.16 * 500) / 2 = 0.
					// The second test does the same when a bitmap wider than the canvas left a
					// negative or small native offset.
					if(mf>1) x=(canvas.getWidth()-(int)(mf*bitmap.getWidth()))/2;
					if(x<10) x=(canvas.getWidth() - (int)(mf*bitmap.getWidth()))/2;

					shiftX=x;
					// 5 dp below the 50 dp band reserved at the top.
					shiftY=(int)(55*dp);
					Rect source=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					Rect destination=new Rect(shiftX, shiftY, (int)(shiftX+mf*bitmap.getWidth()), (int)(shiftY+mf*bitmap.getHeight()));					

					// Category 0 always shows the outline bitmap, category 1 never does, and
					// category 2 shows it only once displayImage is set.
					if(selected_category!=1 && (displayImage || selected_category!=2)){
						 try{
							canvas.drawBitmap(bitmap, source, destination, mPaint);
						 }
						catch(Exception e){
						}
					}
					
			    	// Arc centre and radius for the circle outline: half the scaled width minus 20
			    	// * mf. For example, (1080 / 2) - 43.2 gives 496.
			    	cx=destination.centerX();
					cy=destination.centerY();
					radius=(int)(((destination.right-destination.left)/2)-20*mf);
					// Recycled here because the next frame decodes a new copy.
					if(bitmap!=null){
						bitmap.recycle();
					}
			    	
			    	// Draws a dot for every point except the last, which usually repeats the
			    	// first. The index condition makes all dots vanish once the outline is
			    	// complete. x equals shiftX here, so dots line up with touch targets.
			    	for(int count=0;count<(pointX[selected_category][RhymeConstants.currentIndex].length-1) && index<pointX[selected_category][RhymeConstants.currentIndex].length-1;count++){
			    		mPaint.setColor(Color.parseColor(paintColors[colorIndex]));
			    		mPaint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(x+mf*pointX[selected_category][RhymeConstants.currentIndex][count], shiftY+ mf*pointY[selected_category][RhymeConstants.currentIndex][count], (float) (6 * dp), mPaint);
			    	}
			    	// Switches mPaint back to a 10-pixel stroke after the filled dots, so the
			    	// highlight rings are outlines.
			    	mPaint.setStrokeWidth(10);
					mPaint.setStyle(Paint.Style.STROKE);					
					// While unfinished, rings the current point and the target point in random
					// colours on every frame, which makes them flicker.
					if(index<pointX[selected_category][RhymeConstants.currentIndex].length-1){
						playTTS=true;
						// Ring radius is penWidth * dp, so the minimum 15 at dp 2 gives 30 pixels.
						// This changes the field but not mBitmapPaint's stroke width.
						if(penWidth<15)
							penWidth=15;
						
						mPaint.setColor(Color.parseColor(paintColors[random.nextInt(paintColors.length-1)]));
						canvas.drawCircle(x+mf*pointX[selected_category][RhymeConstants.currentIndex][index], shiftY+ mf*pointY[selected_category][RhymeConstants.currentIndex][index], (float) (penWidth * dp), mPaint);
						mPaint.setColor(Color.parseColor(paintColors[random.nextInt(paintColors.length-1)]));
						canvas.drawCircle(x+mf*pointX[selected_category][RhymeConstants.currentIndex][index+1], shiftY+ mf*pointY[selected_category][RhymeConstants.currentIndex][index+1], (float) (penWidth * dp), mPaint);
					}
					else if(playTTS){
						// Play the sound only once
				    	handler.sendEmptyMessage(0);
						playTTS = false;
					}
		    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing; progress advances only in the touch handlers.
	 */
	public void update() {
		
	}
	
	/**
	 * Draws the given text 50 pixels from the right edge at a baseline of 20, with a default
	 * paint.
	 */
	private void displayFps(Canvas canvas, String fps) {
		if (canvas != null && fps != null) {
			Paint paint = new Paint();
			canvas.drawText(fps, this.getWidth() - 50, 20, paint);
		}
	}
	
	/** Draws a large gray letter in the background
	 * 
	 */
	private void displayLetter(Canvas canvas,String letter) {
		// Text is left-aligned from 10 dp right of centre, at 150 dp size with a 150 dp baseline,
		// so the glyph sits in the top area.
		if (canvas != null && letter != null) {
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(5);
			paint.setTextSize((int)(dp*150));
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(letter, canvas.getWidth()/2+ (int)(dp*10), (int)(dp*150), paint);
		}
	}
	
    /**
     * Writes the same field as setMainThread; replacing it does not stop the thread it held
     * before.
     */
    public void setDrawThread(DrawThread mainThread) {
        this.thread = mainThread;
    }	

    public DrawThread getDrawThread(){
    	return thread;
    }
    
    public void setMainThread(DrawThread mainThread) {
        this.thread = mainThread;
    }	

    public DrawThread getMainThread() {
        return thread;
    }

    /**
     * Discards any leftover path. Level 2 starts a new free stroke at the touch point. Otherwise a
     * tap tries a fill, but only once at least one polygon is unlocked.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        if(level==2){
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
        else{
        	if(polyIndex>0)
        		fill(x,y);
        }
    }
    
    /**
     * Maps each unlocked polygon to the screen with the scale and offset from the last render, and
     * tests it against the touch. Only the first polygon containing the point is acted on, so list
     * order decides which of two overlapping regions is filled.
     */
    private void fill(float x, float y){    	
    	for(int i=0;polygonX!=null && i<polygonX[selected_category][RhymeConstants.currentIndex].length && i<polyIndex;i++){
			// Both arrays take polygonX's length; the matching polygonY list supplies the same
			// number of entries.
			int[] tempx=new int[polygonX[selected_category][RhymeConstants.currentIndex][i].length];
			int[] tempy=new int[polygonX[selected_category][RhymeConstants.currentIndex][i].length];
			for(int j=0;j<polygonX[selected_category][RhymeConstants.currentIndex][i].length;j++){
				// The int cast truncates, so vertices can be up to a pixel from the exact scaled
				// position.
				tempx[j]=(int)(shiftX+mf*polygonX[selected_category][RhymeConstants.currentIndex][i][j]);
				tempy[j]=(int)(shiftY+mf*polygonY[selected_category][RhymeConstants.currentIndex][i][j]);
			}
			Polygon polygon = new Polygon(tempx, tempy, tempx.length);
			
			// Fill the first touched polygon with the current color
			if(polygon.contains(((int)x),(int)(y))){
				// In category 2 at level 1, a hit reveals the full outline image instead of
				// painting a region.
				if(selected_category==2 && level==1){
					displayImage=true;
					return;
				}
				Path polyPath=new Path();
				polyPath.moveTo(tempx[0], tempy[0]);
				for(int k=0;k<tempx.length;k++){
					polyPath.lineTo(tempx[k], tempy[k]);
				}
				
				// Painted into mBitmap so the fill persists across frames until the layers are
				// replaced.
				mCanvas.drawPath(polyPath, polyPaint);
				break;
			}
		}
    }
    
    /**
     * Extends the free stroke at level 2, then checks whether the finger is near the next dot. A
     * hit commits the segment and advances index. A miss at level 1 redraws the rubber band from
     * the last reached dot to the finger.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
        	if(level==2){
	            // Smooths the stroke by using the previous point as control and ending at the
	            // midpoint. From (100,100) to (120,110) the curve ends at (110,105).
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
        	}
        }
        // The hit test is a square of 30 screen pixels, not scaled by dp, on each side of the
        // target. index advances on a hit at either level, but segments are drawn only at level 1.
        if(index<pointX[selected_category][RhymeConstants.currentIndex].length-1 && Math.abs(x-(shiftX+mf*pointX[selected_category][RhymeConstants.currentIndex][index+1]))<30
        		&& Math.abs(y-(shiftY+mf*pointY[selected_category][RhymeConstants.currentIndex][index+1]))<30){
			if(level==1){
				if(index<pointX[selected_category][RhymeConstants.currentIndex].length-1){
					// The circle outline is drawn as a 30-degree arc per segment on the
					// render-computed circle, not as a straight chord between the points.
					if(selected_category==1 && RhymeConstants.currentIndex==1 && level==1){
						RectF oval=new RectF();
						oval.set(cx-radius, cy-radius, cx+radius, cy+radius);
						mCanvas.drawArc(oval, angles[index], 30, false, mBitmapPaint);
					}
					else
						mCanvas.drawLine(shiftX+mf*pointX[selected_category][RhymeConstants.currentIndex][index],shiftY+mf*pointY[selected_category][RhymeConstants.currentIndex][index], shiftX+mf*pointX[selected_category][RhymeConstants.currentIndex][index+1], shiftY+mf*pointY[selected_category][RhymeConstants.currentIndex][index+1],  mBitmapPaint);
				}
				// True when the segment just drawn ends at the last point; for a 20-point outline
				// that is index 18.
				if(index==pointX[selected_category][RhymeConstants.currentIndex].length-2){
					// Outline complete: every polygon becomes fillable
					polyIndex=polygonX[selected_category][RhymeConstants.currentIndex].length;
				}
			}
			// The length check keeps polyIndex from reading past polyCount; empty lists never
			// trigger the jump.
			if(polyCount[selected_category][RhymeConstants.currentIndex].length >polyIndex){
				if(index+1==polyCount[selected_category][RhymeConstants.currentIndex][polyIndex]){
					index++;
					polyIndex++;
				}
			}
			index++;
		}		
		else{
			try{
				if(level==1){	
			        // A fresh bitmap replaces the rubber-band layer on every move that misses the
			        // target. This clears the previous line before the new one from the current
			        // point to the finger is drawn.
			        // The draw thread renders while holding the holder, so the swap waits for it.
			        synchronized (getHolder()) {
			        Bitmap tempbmp = tempBitmap;
			        // Both layers always share one size from surfaceChanged or resetDrawing, so
			        // mixing tempCanvas width and mCanvas height is equivalent.
			        tempBitmap = Bitmap.createBitmap(tempCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
					tempCanvas = new Canvas(tempBitmap);
					// The old layer is recycled only after the field points to its replacement, so
					// render's isRecycled check finds the new one.
					tempbmp.recycle();
			        }
					// After completion the new layer stays empty, which removes any leftover
					// rubber-band line.
					if(index<pointX[selected_category][RhymeConstants.currentIndex].length-1)
						tempCanvas.drawLine(shiftX+mf*pointX[selected_category][RhymeConstants.currentIndex][index], shiftY+mf*pointY[selected_category][RhymeConstants.currentIndex][index], x,y,  mBitmapPaint);
				
				}
			}
			catch(OutOfMemoryError error){
				// Same relaunch-then-exit path as surfaceChanged when the replacement layer cannot
				// be allocated.
				Intent i = mContext.getPackageManager().getLaunchIntentForPackage( mContext.getPackageName() );
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
				android.os.Process.killProcess(android.os.Process.myPid());
		 	}
		}
    }
    /**
     * At level 2, finishes the stroke at the last recorded point and commits it to mBitmap. At
     * other levels the path is only reset, and the rubber-band layer is left as it is.
     */
    private void touch_up() {
    	if(level!=1){
	        mPath.lineTo(mX, mY);
	        // commit the path to our offscreen
	        mCanvas.drawPath(mPath,  mBitmapPaint);
    	}
        // kill this so we don't double draw
        mPath.reset();
    }
    
    
    
    /**
     * getAction is compared unmasked, so secondary-pointer events do not match any case and are
     * ignored. Returning true keeps the move and up events of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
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
     * pos indexes paintColors, 0..6. It sets the line colour, the polygon fill colour and the dot
     * colour together.
     */
    public void setDrawingColor(int pos){
    	mBitmapPaint.setColor(Color.parseColor(paintColors[pos]));
    	polyPaint.setColor(Color.parseColor(paintColors[pos]));
    	colorIndex=pos;
    }
    
    /**
     * Replaces both layers with empty ones of the same size, erasing all user drawing. index and
     * polyIndex are kept; resetCanvas, through surfaceCreated, resets those.
     */
    public void resetDrawing(int selectedIndex){
    	try{
    		pointSleep=300;
        	// Clear the user's drawing by replacing both bitmaps
        	if(mCanvas !=null){
        		Bitmap tempbmp = mBitmap;
	        	mBitmap = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				tempbmp.recycle();
				
				tempbmp = tempBitmap;
				tempBitmap = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
				tempCanvas = new Canvas(tempBitmap);
				tempbmp.recycle();
        	}
    	}
    	catch(OutOfMemoryError error){
    		// close the current process and start again
			Intent i = mContext.getPackageManager().getLaunchIntentForPackage( mContext.getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	mContext.startActivity(i);
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }
    
    /**
     * Clears the running flag, waits for the old thread through surfaceDestroyed, then builds and
     * starts a new one. Through surfaceCreated it also restarts tracing from the first point. The
     * layers are kept, so erasing them also needs resetDrawing.
     */
    public void resetCanvas(){
    	displayImage=false;
    	thread.setRunning(false);
    	surfaceDestroyed(getHolder());
		thread = new DrawThread(getHolder(),this);
		
		this.setFocusable(true);
    	surfaceCreated(getHolder());
    }
    
    /**
     * Only clears the running flag; it does not wait for the thread to finish.
     */
    public void stopAnimation(){
    	if(thread != null && thread.isAlive())
    		thread.setRunning(false);
    }

    /**
     * Takes effect on the next touch event; tracing progress and the layers are unchanged.
     */
    public void setLevel(int level){
    	this.level=level;
    }

	/**
	 * Sets the width of committed lines and free strokes. Through penWidth it also sets the
	 * highlight ring radius in render, with a floor of 15 there.
	 */
	public void setPaintStrokeWidth(int strokeWidth) {
		this.penWidth = strokeWidth;
		mBitmapPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Read at the start of every render frame, so the change shows on the next frame.
	 */
	public void setBgColor(int color) {
		bgColor = color;
	}
}
