/*
 * Draws a clock made of six concentric arcs (second, minute, hour, weekday, day of month, month)
 * and a ring of 12 tick lines, each an Object3DData added to the scene, plus a date animation that
 * a tap on the ticks toggles. getTimeRadian turns the current Date into one angle per ring.
 * generate rebuilds a ring's vertices into the shared m_vertexBuffer and then creates the object
 * or updates its color and buffer, so building the vertices must directly precede their use.
 * onPreDrawFrame refreshes seconds and minutes every frame and the outer rings only while the
 * second is zero. applySettings derives a palette from a theme color and regenerates every ring.
 */
package com.mivoro.widgets;

import android.opengl.GLES20;

import com.jaldalor.cpuinformation.R;
import com.jaldalor.cpuinformation.utils.Utils;
import com.mivoro.opengl.SceneLoader;
import com.mivoro.opengl.program.GLText;

import java.util.Date;

import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.wavefront.WavefrontLoader;

public class RoundClockWidget extends BaseWidgetInterface {
  public DateAnimation mDateAnimation = null;
  public SceneLoader mParent = null;

  // arcs
  public float[] mCurrRadian = new float[COUNT];
  /**
   * One object per ring constant, null until generate creates it.
   */
  public Object3DData[] mClock = new Object3DData[COUNT];
  public float[] mGlobalPos = { -2.8f, 5.0f, 0.0f };
  /**
   * Indexed by the ring constants below; the last entry colors the ticks.
   */
  public int[] colors = { 
	  0xddddff,
	  0xbbbbff,
	  0x9999ff,
	  0x7777ff,
	  0x5555ff,
	  0x3333ff,
	  0xddddff         // extra for last tick. 
  };
  
  /**
   * Ring indices into mCurrRadian, mClock, colors and the radius table in generate; COUNT sizes
   * the arrays.
   */
  public static final int SECOND		= 0;
  public static final int MINUTE		= 1;
  public static final int HOUR			= 2;
  public static final int DAYOFWEEK		= 3;
  public static final int DAYOFMONTH   	= 4;
  public static final int MONTH   		= 5;
  public static final int TICKS 		= 6;
  public static final int COUNT 		= 7;

  /**
   * Angles must be computed before generate uses them, and every generate must run before
   * addObject because mClock entries are null until then.
   */
  public RoundClockWidget(SceneLoader parent) {
    mParent = parent;
    mDateAnimation = new DateAnimation ( mParent, colors[0], mGlobalPos, 1.2f, 2.5f );
    mParent.addObject ( mDateAnimation.object3D() );

    getTimeRadian();
    generate ( SECOND );
    generate ( MINUTE );
    generate ( HOUR );
    generate ( DAYOFWEEK );
    generate ( DAYOFMONTH );
    generate ( MONTH );
    generate ( TICKS );

    mParent.addObject ( mClock[SECOND] );
    mParent.addObject ( mClock[MINUTE] );
    mParent.addObject ( mClock[HOUR] );
    mParent.addObject ( mClock[DAYOFWEEK] );
    mParent.addObject ( mClock[DAYOFMONTH] );
    mParent.addObject ( mClock[MONTH] );
    mParent.addObject ( mClock[TICKS] );

    // clicking the ticks toggles the date animation
    mClock[TICKS].setClickable(true);
    // Plays a sound, then flips the date animation on or off.
    mClock[TICKS].setOnClickListener(new Object3DData.OnClickListener() {
			@Override
			public void onClickListener(Object3DData source, float[] touchPoint) {
			  Utils.playSound (mParent.getActivity(), R.raw.whoosh, 80 );
			  mDateAnimation.toggle();
			}
		});
  }
  
 
  public void applySettings(int theme, boolean showAnim) {
    // Splits the RGB channels by mask and shift; any alpha bits in theme are ignored here.
    int red = (0xff0000&theme)>>16&0xff;
    int green = (0x00ff00&theme)>>8&0xff;
    int blue = 0x0000ff&theme&0xff;

    // fake and lazy
    float rStep = (float) ( 255 - red) / (float)colors.length;
    float gStep = (float) ( 255 - green) / (float)colors.length;
    float bStep = (float) ( 255 - blue) / (float)colors.length;
    for ( int i = 0; i < colors.length; i++ ) {
      int c = colors.length-i-1;
      int r = (int)(rStep * i + red);
      r = r > 255 ? 255 : r;
      int g = (int)(gStep * i + green);
      g = g > 255 ? 255 : g;
      int b = (int)(bStep * i + blue);
      b = b > 255 ? 255 : b;
      colors[c] = ( ( r << 16 ) | ( g << 8 ) | b ) & 0x00ffffff;
    }
    // Ticks reuse the lightest color, replacing the theme value written to the last slot.
    colors[TICKS] = colors[0];
    
    // Regenerates every ring so the new colors are applied.
    for ( int i = 0; i < mClock.length; i++ ) {
    	generate(i);
    }
    // the date animation takes the theme color itself
    float[] rgba = Utils.toFloatColor(theme);
  
    // The animation takes the full theme color, converted including alpha, rather than a gradient
    // entry.
    mDateAnimation.setColor( rgba );
  }

  // -------------------------------------------------
  private void generateArc(float r1, float r2, int steps, float theta, float arcTheta) {
    // Two start vertices plus one per step, three floats each; 36 steps give 114 floats.
    int vertexCount = steps*3 + 6; // take care of the starting triangle as well
    float[] vertexData = new float[vertexCount];
    float phi = arcTheta / (float)steps;
    int vi = 0;
    // A start of 90° puts the first pair at (0, r), the top, and the negated x makes growing
    // angles move right, so arcs sweep clockwise from twelve o'clock.
    double radian = theta / 180f * (float)Math.PI;

    // start point
    vertexData[vi++] = (float)(-r2*Math.cos(radian));
    vertexData[vi++] = (float)(r2*Math.sin(radian));
    vertexData[vi++] = 0;
    vertexData[vi++] = (float)(-r1*Math.cos(radian));
    vertexData[vi++] = (float)(r1*Math.sin(radian));
    vertexData[vi++] = 0;

    for (int i = 0; i < steps; ++i) {
      // The last step repeats the previous angle on the other radius, squaring off the strip end;
      // with 36 steps the final pair sits at 35·phi, i.e. 35/36 of arcTheta.
      int i2 = i == (steps-1) ? i - 1 : i;
      // Alternating the outer and inner radius on each step makes the triangle strip zig-zag
      // across the band.
      float r = (i % 2 == 0 ? r2 : r1);
      float a = (float)((i2+1) * (Math.PI / 180) * phi + radian);
      vertexData[vi++] = (float)(-r*Math.cos(a));
      vertexData[vi++] = (float)(r*Math.sin(a));
      vertexData[vi++] = 0;
    }
    m_vertexBuffer = makeFloatBuffer(vertexData);
  }
  
  private void generateTicks( float r1, float r2, int steps ) {	  
	  float[] rgba = Utils.toFloatColor(colors[TICKS] );
	  // Twelve ticks are 30° apart, each a line from r1 to r2 using two vertices of three floats.
	  float degree = 360f / steps;
	  float theta = 0f;
	  int vi = 0;
	  float[] vertexData = new float[  (steps*3*2 )  ]; 
	  for ( int i = 0; i < steps; i++ ) {
		  float x1,x2,y1,y2;
		  float a = i * degree * (float)Math.PI / 180f + theta;
		  x1 = (float)(r1*Math.cos(a));
		  y1 = (float)(r1*Math.sin(a));
		  x2 = (float)(r2*Math.cos(a));
		  y2 = (float)(r2*Math.sin(a));
		  
		  vertexData[vi++] = x1;
		  vertexData[vi++] = y1;
		  vertexData[vi++] = 0f;
		  vertexData[vi++] = x2;
		  vertexData[vi++] = y2;
		  vertexData[vi++] = 0f;
	  }
    m_vertexBuffer = makeFloatBuffer(vertexData);
    Object3DData data = mClock[TICKS];
    // The first call creates the GL_LINES object; later calls only refresh its color and vertices.
    if( data == null ) {    
        // width of line for the current display
  	  float width = Utils.getLineWidth ( mParent.getActivity(), 12 );
  	  data = new Object3DData(m_vertexBuffer);
        data.setDrawMode(GLES20.GL_LINES);
        data.setFaces(new WavefrontLoader.Faces(0));
        data.setColor(rgba[0], rgba[1], rgba[2], rgba[3] );
        data.setLineWidth(width);
        data.setClickable(false);
        data.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
        
        mClock[TICKS] = data;
    } else {
  	  data.setColor(rgba[0], rgba[1], rgba[2], rgba[3] );
        data.setVertexArrayBuffer(m_vertexBuffer);
    }
  }
  
  /**
   * Looks up the month length in the table and uses 29 when the combined leap condition is true;
   * Date.getYear returns years since 1900, so the checks test that offset value, e.g. 124 for
   * 2024.
   */
  private int getEndOfMonth ( Date date ) {
      int[] monthLengths = { 31,28,31,30,31,30,31,31,30,31,30,31 };
      int feb = 1; // february is the index
      int year = date.getYear();
      int monthLength = 
      (date.getMonth() == feb ) && (year % 4 == 0) && (year % 100 != 0) || year % 400 == 0
      ?
      29 : monthLengths[date.getMonth()];

      return monthLength;
  }

  private boolean getTimeRadian() {
	  Date date = new Date();
	  // seconds
	  int endMonth = getEndOfMonth(date);
	  
	  // 15 seconds gives 15π/30 = π/2, a quarter turn.
	  mCurrRadian[SECOND] = (float)( (1.0f * date.getSeconds() * Math.PI) / 30.0f );
	  // Each ring adds a share of the next finer ring so it moves smoothly: a full second turn
	  // (2π) divided by 60 equals one minute step of π/30. The hour, weekday, day of month and
	  // month lines scale their added term the same way by 24, 7, endMonth and 12.
	  mCurrRadian[MINUTE] = (float)( (1.0f * date.getMinutes() * Math.PI) / 30.0f + mCurrRadian[SECOND] / 60.0f ) ;
	  // Twelve divides π here, so a full turn covers 24 hours.
	  mCurrRadian[HOUR] = (float)( (1.0f * date.getHours() * Math.PI) / 12.0f + mCurrRadian[MINUTE] / 24.0f );
	  mCurrRadian[DAYOFWEEK] = (float)( ( 1.0f * date.getDay() * Math.PI ) / 3.5f + mCurrRadian[HOUR] / 7.0f );
	  mCurrRadian[DAYOFMONTH] = (float) ( ( 1.0f * ( date.getDate() - 1 ) ) * Math.PI / ( (float)endMonth / 2.0f ) ) + mCurrRadian[HOUR] / (float)(endMonth);
	  mCurrRadian[MONTH] = (float) ( ( 1.0f * date.getMonth() * Math.PI ) / 6.0f  + mCurrRadian[DAYOFMONTH] / 12.0f );

	  // True throughout second zero, so every frame drawn during that second triggers the
	  // outer-ring refresh.
	  return mCurrRadian[SECOND] == 0;
  }

  private void generate(int which ) {
	  // Inner radius is radius·0.65 with a fixed band of 0.0975, so the second ring is a wedge
	  // from 0 to 0.0975 and the ticks span 0.78 to 0.8775.
	  float[] radius = { 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.2f };
	  // current value of this arc in degrees
	  float arcTheta = mCurrRadian[which] * 180f / (float)Math.PI;
	  if ( which == TICKS ) {
		  generateTicks ( radius[which] * 0.65f, radius[which] * 0.65f + 0.065f*1.5f, 12 );
	  } else {
		  generate ( radius[which] * 0.65f, 0.065f*1.5f, arcTheta, 36, which );
	  }
  }
  	  
  public Object3DData generate( float r1, float r2, float arcTheta, int steps, int type ) {
      float[] rgba = Utils.toFloatColor(colors[type]);
      // Starts each arc at 90°, the top of the dial (see generateArc).
      float theta = 90f;
      generateArc(r1, r1+r2, steps, theta, arcTheta);
      Object3DData data = mClock[type];
      if ( data == null ) {
          data = new Object3DData(m_vertexBuffer);
          
          data.setDrawMode(GLES20.GL_TRIANGLE_STRIP);
          data.setFaces(new WavefrontLoader.Faces(0));
          data.setColor(rgba[0], rgba[1], rgba[2], rgba[3] );
          data.setClickable(false);
          data.setGlobalPosition(mGlobalPos[0], mGlobalPos[1], mGlobalPos[2]);
          mClock[type] = data;
      } else {
    	  data.setColor(rgba[0], rgba[1], rgba[2], rgba[3] );
    	  data.setVertexArrayBuffer(m_vertexBuffer);
      }
      return data;
  }
  
  // PUBLIC
  
  public GLText getGLText() {
	  return mDateAnimation.getGLText();
  }
  
  public void processRotate(float xDelta, float yDelta) {
  }

  /**
   * The date text is refreshed every frame. The early return keeps the ring update from running
   * until the tick object exists. Outer rings are rebuilt only when getTimeRadian reports second
   * zero.
   */
  @Override
  public void onPreDrawFrame(long elapsedTime) {
    if ( mDateAnimation != null ) {
      mDateAnimation.setDateTime();
    }
    if ( mClock[TICKS] == null ) {
      return;
    }
    boolean minute60 = getTimeRadian();
    generate( SECOND );
    generate( MINUTE );
    if ( minute60 ) {
      generate( HOUR );
      generate( DAYOFWEEK );
      generate( DAYOFMONTH );
      generate( MONTH );
    }
  }

  @Override
  public void onPostDrawFrame(long elapsedTime) {

  }

}
