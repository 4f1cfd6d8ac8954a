/*
 * A compound view that draws a ring-shaped progress gauge beside a label. init inflates a layout
 * holding a TextView and an ImageView and reads five styled attributes. On each global layout
 * pass, initBitmap derives three rectangles from the view size and the thickness, then refresh
 * paints a fresh bitmap into the ImageView. setProgress clamps the value and rewrites the label
 * but does not redraw; only refresh repaints the ring.
 */
package com.mivoro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.StyleableRes;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalor.cpuinformation.R;

public class CircularProgress extends LinearLayout {
	/**
	 * Positions into the attribute array built in init, in its order (text, units, progress,
	 * thickness, ring color); reordering that array means changing these.
	 */
	@StyleableRes public int index0 = 0;
	@StyleableRes public int index1 = 1;
	@StyleableRes public int index2 = 2;
	@StyleableRes public int index3 = 3;
	@StyleableRes public int index4 = 4;


	public float mProgress = 0;
	public TextView mText = null;
	public ImageView mImage = null;
	public String mUnit = "%";
	public int mWidth = 30;
	public int mColor = 0xAADDDDDD;

	public Paint mPaint = new Paint();
	public RectF mBounds = new RectF(0, 0, 100, 100);
	public RectF mOuterBounds = new RectF(0, 0, 100, 100);
	public RectF mInnerBounds = new RectF(0, 0, 100, 100);

	public CircularProgress(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)	{
		LinearLayout.inflate(context, R.layout.circular_progress, this);
		mText = (TextView)findViewById(R.id.cp_text);
		mImage = (ImageView)findViewById(R.id.cp_image);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
				R.attr.text, R.attr.units, R.attr.progress, android.support.design.R.attr.thickness, R.attr.clrRing
		});
		CharSequence text = a.getText(index0);
		CharSequence units = a.getText(index1);
		float progress = a.getFloat(index2, 0);
		int thickness = a.getInt(index3, 30);
		int color = a.getInt(index4, 0xFF1122AA);
		a.recycle();
		setUnits(units);
		setColor(color);
		setThikness(thickness);
		setText(text);
		// Stored directly, so a progress attribute is neither clamped to 0..100 nor written into
		// the label.
		mProgress = progress;
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.cp_layout);
		// Build the ring bitmap once the layout has real dimensions
		layout.getViewTreeObserver().addOnGlobalLayoutListener(()->{
			initBitmap();
		});
	}

	private void initBitmap()
	{
		Point dim = getDimensions();
		// With thickness 30 on a 200x200 area, half is 15 and tenth is (int)1.5 = 1. The arc rect
		// is then 15..185, so the 30-pixel stroke centred on it spans 0..200; the outer thin
		// circle sits at 1..199 and the inner one at 30..170.
		int half_width = (int)(mWidth/2.0f);
		int tenth_width = (int)(half_width*0.1f);
		mBounds = new RectF(half_width, half_width, dim.x-half_width, dim.y-half_width);
		mOuterBounds = new RectF(tenth_width, tenth_width, dim.x-tenth_width, dim.y-tenth_width);
		mInnerBounds = new RectF(mWidth, mWidth, dim.x-mWidth, dim.y-mWidth);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mWidth);
		refresh();
	}

	public int getColor()
	{
		return mColor;
	}

	public Point getDimensions()
	{
		Point dim = new Point();
		// Before layout the size is 0, so each side becomes -10 and the 100 fallback applies.
		dim.x = this.getWidth() - 10;
		dim.y = this.getHeight() - 10;

		if(dim.x <=0 )
			dim.x = 100;

		if(dim.y <=0 )
			dim.y = 100;

		return dim;
	}

	public float getProgress()
	{
		return mProgress;
	}

	public CharSequence getText()
	{
		return mText.getText();
	}

	public int getThikness()
	{
		return mWidth;
	}

	public CharSequence getUnits()
	{
		return mUnit;
	}

	public void refresh() {
			Point dimension = getDimensions();
			int halfX = (int) (dimension.x / 2.0f), halfY = (int) (dimension.y / 2.0f);
			Bitmap bitmap = null;
			Canvas canvas;
			try
			{
				bitmap = Bitmap.createBitmap(dimension.x, dimension.y, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			} catch(OutOfMemoryError o)
			{
				return;
			}
			// Progress 25 gives 90 degrees, swept clockwise from 270, the top of the oval.
			float angle = mProgress / 100 * 360.0f;

			mPaint.setStrokeWidth(mWidth);
			canvas.drawArc(mBounds, 270.0f, angle, false, mPaint);

			mPaint.setStrokeWidth((float) mWidth*0.1f);
			// Both guide circles are full turns drawn at a tenth of the thickness (3 pixels for
			// 30), inside the rectangles fixed by the last initBitmap.
			canvas.drawArc(mInnerBounds, 360.0f, 360.0f, false, mPaint);
			canvas.drawArc(mOuterBounds, 360.0f, 360.0f, false, mPaint);

			mImage.setImageBitmap(bitmap);
	}

	public void setColor(int color)
	{
		mColor = color;
		if(mPaint!=null)
			mPaint.setColor(mColor);
	}

	public void setProgress(float progress)
	{
		setProgress(progress, true);
	}

	public void setProgress(float progress, boolean setText)
	{
		if (progress > 100)
			progress = 100;
		if (progress < 0)
			progress = 0;
		mProgress = progress;
		// With the default unit, 42.36 becomes "42.4%"; the decimal separator follows the default
		// locale.
		if(setText)
			setText(String.format("%.1f", mProgress) + mUnit);
	}

	public void setText(CharSequence txt)
	{
		if(txt!=null) {
			// Text is parsed as HTML, so markup renders as styling; null leaves the current label.
			Spanned sp = Html.fromHtml(txt.toString());
			mText.setText(sp);
		}
	}

	public void setThikness(int thikness)
	{
		// Only stores the value; the rectangles keep the old thickness until the next layout pass
		// reruns initBitmap.
		mWidth = thikness;
	}

	public void setUnits(CharSequence unit)
	{
		if(unit!=null) {
			mUnit = unit.toString();
		}
	}
}
