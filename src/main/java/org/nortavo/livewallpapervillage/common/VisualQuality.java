/*
 * Four quality levels, from High down to Off.
 */
package org.nortavo.livewallpapervillage.common;

public enum VisualQuality {
    High,
    Medium,
    Low,
    Off
}
