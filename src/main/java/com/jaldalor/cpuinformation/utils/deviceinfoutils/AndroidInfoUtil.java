package com.jaldalor.cpuinformation.utils.deviceinfoutils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Facts about an Android version from its JSON asset (android_MAJOR.json):
 * { "name", "major_version", "icon" (a drawable name), "description" (HTML),
 *   "releases": { "VERSION CODE": { "api", "release_date", "notes" (HTML) } } }.
 */
public class AndroidInfoUtil {

	/**
	 * The asset name, without ".json", for this device's major Android version, e.g. android_15.
	 */
	public static String getAndroidResource() {
		return "android_" + Build.VERSION.RELEASE.split("\\.")[0];
	}

	/**
	 * The asset file as JSON, or null where there is none.
	 */
	public static JSONObject getMainObj(Context context, String file) {
		try (InputStream in = context.getAssets().open(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return new JSONObject(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/**
	 * The user-visible version of the device, e.g. "15" or "8.1.0".
	 */
	public static String getAndroidVersionCode() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The name of the device's API level in Build.VERSION_CODES, e.g. VANILLA_ICE_CREAM.
	 */
	public static String getAndroidVersionName() {
		for (Field field : Build.VERSION_CODES.class.getFields()) {
			try {
				if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT)
					return field.getName();
			} catch (IllegalAccessException e) {
				// every field of VERSION_CODES is public
			}
		}
		return Build.VERSION.CODENAME;
	}

	public static String getName(JSONObject obj) {
		return obj.optString("name");
	}

	public static String getMajorVersion(JSONObject obj) {
		return obj.optString("major_version");
	}

	public static String getDescription(JSONObject obj) {
		return obj.optString("description");
	}

	/**
	 * One release's facts; empty where the JSON does not hold that version code.
	 */
	private static JSONObject getRelease(JSONObject obj, String ver) {
		JSONObject releases = obj.optJSONObject("releases");
		JSONObject release = releases == null ? null : releases.optJSONObject(ver);
		return release == null ? new JSONObject() : release;
	}

	public static String getAPIVersion(JSONObject obj, String ver) {
		return getRelease(obj, ver).optString("api");
	}

	public static String getReleaseDate(JSONObject obj, String ver) {
		return getRelease(obj, ver).optString("release_date");
	}

	public static String getReleaseNotes(JSONObject obj, String ver) {
		return getRelease(obj, ver).optString("notes");
	}

	/**
	 * The drawable that the JSON's "icon" names, 0 where there is none.
	 */
	public static int parseAndroidInfoIcon(Context context, JSONObject obj) {
		return context.getResources().getIdentifier(obj.optString("icon"), "drawable", context.getPackageName());
	}
}
