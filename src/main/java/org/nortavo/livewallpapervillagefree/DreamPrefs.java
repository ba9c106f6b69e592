/*
 * Settings screen that reuses Prefs but inflates the dream settings XML instead.
 */
package org.nortavo.livewallpapervillagefree;

public class DreamPrefs extends Prefs {
    @Override
    protected int getSettingsResource() {
        return R.xml.dreamsettings;
    }
}
