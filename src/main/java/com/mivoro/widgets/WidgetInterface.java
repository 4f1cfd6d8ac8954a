/*
 * Declares per-frame hooks run before and after drawing, plus temperature display settings.
 */
package com.mivoro.widgets;

public interface WidgetInterface {
	public void onPreDrawFrame( long lTime );
	public void onPostDrawFrame( long lTime );
	public void applySettings( int iTemperatureType, boolean bUseDegreesC, boolean bFahrenheitInnerTemp );
}
