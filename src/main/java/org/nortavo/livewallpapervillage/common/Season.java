/*
 * Lists the seasonal variants that VillagePrefsFull.getSeason maps stored strings onto.
 */
package org.nortavo.livewallpapervillage.common;

public enum Season {
	Winter, Spring, Summer, Autumn, NewYear
}
