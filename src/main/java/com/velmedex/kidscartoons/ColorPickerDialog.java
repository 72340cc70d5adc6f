/*
 * Builds the whole dialog in the constructor, so nothing can be added after it is shown. Swatches
 * go into a four-column grid in order: the initial colour, then the fixed palette without it.
 */
package com.velmedex.kidscartoons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * A plain dialog of colour swatches, the initial colour first. Touching a swatch reports its
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK,
			Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		setTitle("Colour");
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(4);
		// Converts 48 dp to pixels. At density 2.0 a swatch is 96 px with 12 px margins from size
		// / 8.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		addSwatch(grid, listener, initialColor, size);
		for (int color : COLORS) {
			// Skipping the initial colour keeps it from showing twice. A colour outside COLORS
			// gives eleven swatches instead of ten.
			if (color != initialColor)
				addSwatch(grid, listener, color, size);
		}
		setContentView(grid);
	}

	private void addSwatch(GridLayout grid, final OnColorChangedListener listener, final int color, int size) {
		View swatch = new View(getContext());
		swatch.setBackgroundColor(color);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = size;
		params.height = size;
		params.setMargins(size / 8, size / 8, size / 8, size / 8);
		swatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(color);
				dismiss();
			}
		});
		grid.addView(swatch, params);
	}
}
