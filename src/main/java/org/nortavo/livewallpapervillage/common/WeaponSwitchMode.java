/*
 * Weapon switching options: next, previous, or no switch.
 */
package org.nortavo.livewallpapervillage.common;

public enum WeaponSwitchMode {
    Next,
    Previous,
    None
}
