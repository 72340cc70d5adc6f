package com.velmedex.kidscartoons;

/**
 * A closed polygon of integer points, used to find which fillable shape a tap falls in.
 */
public class Polygon {
	private final int[] xpoints, ypoints;
	private final int npoints;

	public Polygon(int[] xpoints, int[] ypoints, int npoints) {
		this.xpoints = xpoints;
		this.ypoints = ypoints;
		this.npoints = npoints;
	}

	/**
	 * Even-odd rule: a horizontal ray from the point crosses the edges an odd number of times
	 * when the point is inside.
	 */
	public boolean contains(int x, int y) {
		boolean inside = false;
		for (int i = 0, j = npoints - 1; i < npoints; j = i++) {
			if ((ypoints[i] > y) != (ypoints[j] > y)
					&& x < xpoints[j] + (double) (xpoints[i] - xpoints[j]) * (y - ypoints[j]) / (ypoints[i] - ypoints[j]))
				inside = !inside;
		}
		return inside;
	}
}
