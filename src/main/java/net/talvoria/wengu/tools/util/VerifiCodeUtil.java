/*
 * Builds four-digit captcha pictures and keeps the digits of the last one drawn so input can be
 * checked against them. The single shared instance holds one code, so getCode always matches the
 * latest createBitmap call from any screen.
 */
package net.talvoria.wengu.tools.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * A local picture code (captcha) of four digits: createBitmap makes a new code and draws it,
 * getCode gives the code of the last picture.
 */
public class VerifiCodeUtil {

	/**
	 * Width 140 by height 50 pixels, four digits at text size 36, plus four noise lines.
	 */
	private static final int WIDTH = 140, HEIGHT = 50, LENGTH = 4, FONT_SIZE = 36, LINES = 4;

	private static VerifiCodeUtil instance;

	private final Random random = new Random();
	private String code = "";

	public static synchronized VerifiCodeUtil getInstance() {
		if (instance == null) {
			instance = new VerifiCodeUtil();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(random.nextInt(10));
		}
		// Replaces the previous code before drawing, so an older picture no longer matches.
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// 140 / 5 = 28 pixels per slot; the fifth slot's width is left free for the last digit's
		// glyph.
		int step = WIDTH / (LENGTH + 1);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			canvas.save();
			// Example: digit 0 starts at 14 + 0..13 and digit 3 at 98 + 0..13, so the last digit
			// starts at 111 at most and stays inside 140.
			float x = step / 2 + i * step + random.nextInt(step / 2);
			// Integer math gives 25 + 12 = 37 as the baseline, shifted by -3..3.
			float y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(7) - 3;
			// Tilts each digit by -15..15 degrees around its own anchor; save and restore keep the
			// tilts from adding up.
			canvas.rotate(random.nextInt(31) - 15, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel below 160 keeps the digits darker than the light grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
