/*
 * Lists vertical directions, with None for no movement.
 */
package org.nortavo.livewallpapervillage.common;

public enum FallDirection {
	Up, Down, None
}
