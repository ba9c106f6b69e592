/*
 * Orders HouseParams by the squared distance of each model's center point from a reference point
 * set through setX and setY, using only x and y.
 */
package org.nortavo.livewallpapervillage.common;

import java.util.Comparator;

public class DistanceComparator implements Comparator<HouseParams> {

	private float x, y;

	public void setX(float x) {
		this.x = x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	@Override
	public int compare(HouseParams lhs, HouseParams rhs) {
		float dx1 = lhs.getModel().getPointCenter().x - x;
		float dy1 = lhs.getModel().getPointCenter().y - y;
		float dx2 = rhs.getModel().getPointCenter().x - x;
		float dy2 = rhs.getModel().getPointCenter().y - y;
		// Squared distances keep the same order as true distances, so no square root is needed.
		float d1 = dx1 * dx1 + dy1 * dy1;
		float d2 = dx2 * dx2 + dy2 * dy2;
		// Signum of the float difference gives -1, 0 or 1; for example d1 = 4 and d2 = 9 yield -1,
		// so lhs sorts first.
		return (int) Math.signum(d1 - d2);
	}
	
}
