package com.wellaren.settings;

public final class ThemeSettings {
	public final Colors colors = new Colors();

	public static final class Colors {
		/** "DARK" selects the dark layouts; any other value the light ones. */
		public String PrimaryBgColor;
		/** A colour such as "#3F51B5". */
		public String ActionBarBgColor;
	}
}
