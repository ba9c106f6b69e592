/*
 * Adds the season option to VillagePrefs and fixes the preferences file name used by every
 * subclass.
 */
package org.nortavo.livewallpapervillage.common;

import android.content.SharedPreferences;

public abstract class VillagePrefsFull extends VillagePrefs {

	public static final String OPT_SEASON = "season";
	public static final String OPT_SEASON_DEF = "Summer";

	/**
	 * Matches exact, case-sensitive strings, with "NY" giving NewYear; any other value, or an
	 * absent key, yields Summer.
	 */
	public static Season getSeason(SharedPreferences prefs) {
		String value = prefs.getString(OPT_SEASON, OPT_SEASON_DEF);
		if (value.equals("Summer"))
			return Season.Summer;
		if (value.equals("Autumn"))
			return Season.Autumn;
		if (value.equals("Winter"))
			return Season.Winter;
		if (value.equals("Spring"))
			return Season.Spring;
		if (value.equals("NY"))
			return Season.NewYear;
		else
			return Season.Summer;
	}

	@Override
	protected String getPreferencesIdentifier() {
		return "org.nortavo.livewallpapervillage";
	}
}
