package com.jaldalor.cpuinformation.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's stored settings.
 */
public class SettingsUtil {
	/**
	 * Makes lang (an ISO 639 code such as "de") the locale of the app's resources.
	 */
	public static void setLanguage(Context context, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
