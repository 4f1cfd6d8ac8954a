/*
 * Text is drawn in three phases per frame. load rasterises every character into a grid bitmap and
 * records each advance width. begin makes the program and texture when the surface count has
 * changed, copies the view-projection matrix and empties the batch. Each drawC transforms its
 * quads to world space on the CPU and appends them. end uploads the batch and draws it in one call
 * with the shared colour.
 */
package com.mivoro.opengl.program;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.mivoro.opengl.ModelRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A bitmap font: load renders the characters 32..255 of a font asset into one atlas, and the text
 * given to drawC between begin and end is drawn as one batch of textured quads. load may run on
 * any thread; the GL program and texture are made on the GL thread, at the first begin of each
 * surface.
 */
public class GLText {
	/**
	 * 224 characters in rows of 16 give an atlas 16 cells wide and 14 cells high.
	 */
	public static final int FIRST = 32;
	public static final int LAST = 255;
	public static final int COLS = 16;
	// x, y, z, u, v
	public static final int STRIDE = 5;

	public static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;\n" +
			"attribute vec4 a_Position;\n" +
			"attribute vec2 a_TexCoord;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main() {\n" +
			"  v_TexCoord = a_TexCoord;\n" +
			"  gl_Position = u_MVPMatrix * a_Position;\n" +
			"}";

	public static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform vec4 u_Color;\n" +
			"uniform sampler2D u_Texture;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = vec4(u_Color.rgb, u_Color.a * texture2D(u_Texture, v_TexCoord).a);\n" +
			"}";

	public AssetManager mAssets;
	public Bitmap mAtlas = null;
	/**
	 * Advance widths indexed by character minus FIRST; drawC lays characters out by these, not by
	 * cell width.
	 */
	public float[] mCharWidths = new float[LAST - FIRST + 1];
	public int mCellW, mCellH, mPadX, mPadY;
	public float mCharH;
	public float mScale = 1.0f;
	public float[] mColor = { 1.0f, 1.0f, 1.0f, 1.0f };

	public int mProgram = 0;
	public int mTexture = 0;
	// The surface count the program and texture were made for; -1 before any.
	public int mMadeFor = -1;
	public float[] mVPMatrix = new float[16];
	/**
	 * Room for 64 characters at first (6 vertices of 5 floats each); add doubles it when it fills.
	 */
	public float[] mBatch = new float[STRIDE * 6 * 64];
	public int mBatchSize = 0;
	public FloatBuffer mBuffer = null;

	public GLText(AssetManager assets) {
		mAssets = assets;
	}

	/** Renders the font at size pixels, each character padded by padX, padY in its cell. */
	public void load(String font, int size, int padX, int padY) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.createFromAsset(mAssets, font));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative, so the sum of both absolute values is the full line height.
		mCharH = (float) Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
		float maxW = 0;
		float[] w = new float[1];
		for (int c = FIRST; c <= LAST; c++) {
			paint.getTextWidths(String.valueOf((char) c), w);
			mCharWidths[c - FIRST] = w[0];
			maxW = Math.max(maxW, w[0]);
		}
		mPadX = padX;
		mPadY = padY;
		// With a widest glyph of 20.3 px and padX 2, a cell is 21 + 4 = 25 px wide.
		mCellW = (int) Math.ceil(maxW) + 2 * padX;
		mCellH = (int) mCharH + 2 * padY;
		// Ceiling division: (223 + 16) / 16 = 14 rows.
		int rows = (LAST - FIRST + COLS) / COLS;
		mAtlas = Bitmap.createBitmap(COLS * mCellW, rows * mCellH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mAtlas);
		for (int c = FIRST; c <= LAST; c++) {
			int i = c - FIRST;
			// The baseline sits -fm.top below the cell's top padding, so the font's top lands
			// exactly at padY.
			canvas.drawText(String.valueOf((char) c), (i % COLS) * mCellW + padX,
					(i / COLS) * mCellH + padY - fm.top, paint);
		}
		// Forces the next begin to rebuild the texture from the new atlas.
		mMadeFor = -1;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void setColor(float[] color) {
		// A shorter array changes only its leading components; entries past four are ignored.
		System.arraycopy(color, 0, mColor, 0, Math.min(color.length, 4));
	}

	public void begin(float[] vpMatrix) {
		// Without a loaded atlas nothing is made and mProgram stays 0, so end draws nothing.
		if (mMadeFor != ModelRenderer.sSurfaceCount && mAtlas != null) {
			make();
		}
		System.arraycopy(vpMatrix, 0, mVPMatrix, 0, 16);
		mBatchSize = 0;
	}

	/** Adds text, centred at x, y, z and turned by the angles in degrees (x, then y, then z). */
	public void drawC(String text, float x, float y, float z, float angleX, float angleY, float angleZ) {
		if (mAtlas == null) {
			return;
		}
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			// Characters outside the atlas are measured as '?', matching what is drawn for them.
			width += mCharWidths[index(text.charAt(i))];
		}
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, x, y, z);
		// rotateM post-multiplies, so the last rotation applied here acts first on a vertex: x,
		// then y, then z, after scaling.
		Matrix.rotateM(m, 0, angleZ, 0, 0, 1);
		Matrix.rotateM(m, 0, angleY, 0, 1, 0);
		Matrix.rotateM(m, 0, angleX, 1, 0, 0);
		Matrix.scaleM(m, 0, mScale, mScale, mScale);
		// Runs first on each vertex, moving the string's centre to the origin in unscaled atlas
		// pixels.
		Matrix.translateM(m, 0, -width / 2, -mCharH / 2, 0);

		float aw = mAtlas.getWidth();
		float ah = mAtlas.getHeight();
		float cx = 0;
		for (int i = 0; i < text.length(); i++) {
			int c = index(text.charAt(i));
			// The quad reaches padX left of and padY below the pen position, so the glyph pixels
			// in the padded cell line up with it.
			float x0 = cx - mPadX, y0 = -mPadY;
			float x1 = x0 + mCellW, y1 = y0 + mCellH;
			// 'A' (65) has index 33, giving column 1 and row 2 of the atlas.
			float u0 = (c % COLS) * mCellW / aw, v0 = (c / COLS) * mCellH / ah;
			float u1 = u0 + mCellW / aw, v1 = v0 + mCellH / ah;
			// The atlas runs top down, the quad bottom up.
			add(m, x0, y0, u0, v1);
			add(m, x1, y0, u1, v1);
			add(m, x1, y1, u1, v0);
			add(m, x0, y0, u0, v1);
			add(m, x1, y1, u1, v0);
			add(m, x0, y1, u0, v0);
			// Advancing by the glyph width rather than the cell width lets the padding of
			// neighbouring quads overlap.
			cx += mCharWidths[c];
		}
	}

	public void end() {
		if (mBatchSize == 0 || mProgram == 0) {
			return;
		}
		// Sized to the whole of mBatch, so a new buffer is needed only after add has grown the
		// batch.
		if (mBuffer == null || mBuffer.capacity() < mBatchSize) {
			mBuffer = ByteBuffer.allocateDirect(mBatch.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		mBuffer.clear();
		mBuffer.put(mBatch, 0, mBatchSize);

		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix"), 1, false, mVPMatrix, 0);
		GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "u_Color"), 1, mColor, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 0);
		int pos = GLES20.glGetAttribLocation(mProgram, "a_Position");
		int tex = GLES20.glGetAttribLocation(mProgram, "a_TexCoord");
		// Both attributes share one buffer with a 20-byte stride: position starts at float 0 and
		// texture coordinates at float 3.
		mBuffer.position(0);
		GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, STRIDE * 4, mBuffer);
		GLES20.glEnableVertexAttribArray(pos);
		mBuffer.position(3);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, STRIDE * 4, mBuffer);
		GLES20.glEnableVertexAttribArray(tex);
		// Glyph cells are mostly clear and must not hide what is drawn behind them.
		GLES20.glDepthMask(false);
		// Each vertex takes five floats.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mBatchSize / STRIDE);
		GLES20.glDepthMask(true);
		GLES20.glDisableVertexAttribArray(pos);
		GLES20.glDisableVertexAttribArray(tex);
		Program.checkGlError("GLText.end");
	}

	public static int index(char c) {
		// Anything outside 32..255 falls back to '?'.
		return c >= FIRST && c <= LAST ? c - FIRST : '?' - FIRST;
	}

	public void add(float[] m, float x, float y, float u, float v) {
		if (mBatchSize + STRIDE > mBatch.length) {
			float[] bigger = new float[mBatch.length * 2];
			System.arraycopy(mBatch, 0, bigger, 0, mBatchSize);
			mBatch = bigger;
		}
		float[] p = new float[4];
		// Vertices are stored already placed, so end passes only the view-projection matrix to the
		// shader.
		Matrix.multiplyMV(p, 0, m, 0, new float[] { x, y, 0, 1 }, 0);
		mBatch[mBatchSize++] = p[0];
		mBatch[mBatchSize++] = p[1];
		mBatch[mBatchSize++] = p[2];
		mBatch[mBatchSize++] = u;
		mBatch[mBatchSize++] = v;
	}

	/** Makes the program and the atlas texture in the current GL context. */
	public void make() {
		int vs = Program.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fs = Program.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vs);
		GLES20.glAttachShader(mProgram, fs);
		GLES20.glLinkProgram(mProgram);
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		mTexture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mAtlas, 0);
		Program.checkGlError("GLText.make");
		// Recording the count makes later begins skip make until a new surface is created or load
		// runs again.
		mMadeFor = ModelRenderer.sSurfaceCount;
	}
}
