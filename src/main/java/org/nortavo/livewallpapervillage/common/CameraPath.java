/*
 * Holds the three splines that describe one camera route and a flipped flag: a 3D spline for the
 * camera position, a 3D spline for the point it looks at, and a one-dimensional spline for
 * banking. It only stores and returns them and evaluates nothing itself.
 */
package org.nortavo.livewallpapervillage.common;

import org.nortavo.livewallpapertulips.common.Spline;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class CameraPath {

	private Spline bankingSpline;
	private Spline3D cameraSpline;
	private Spline3D lookatSpline;
	private boolean flipped = false;
	
	public Spline getBankingSpline() {
		return bankingSpline;
	}
	public void setBankingSpline(Spline bankingSpline) {
		this.bankingSpline = bankingSpline;
	}
	public Spline3D getCameraSpline() {
		return cameraSpline;
	}
	public void setCameraSpline(Spline3D cameraSpline) {
		this.cameraSpline = cameraSpline;
	}
	public Spline3D getLookatSpline() {
		return lookatSpline;
	}
	public void setLookatSpline(Spline3D lookatSpline) {
		this.lookatSpline = lookatSpline;
	}
	public boolean isFlipped() {
		return flipped;
	}
	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
}
