/*
 * Bitmap helpers: decoding a local file to a width limit, cutting and scaling a region, masking a
 * bitmap to a rounded shape, and clearing the image cache.
 */
package org.seldario.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 读取本地图片，宽度不超过maxWidth（等比缩放）
	 */
	public static Bitmap getLocalBitmapLimitWidth(File file, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = 1;
		// Doubles the sample size while the halved width still reaches maxWidth; for width 1000
		// and maxWidth 300, 500 ≥ 300 gives 2, then 250 < 300 stops, so about 500 pixels are
		// decoded.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap != null && bitmap.getWidth() > maxWidth) {
			// The remaining excess is scaled away keeping the aspect: 500×400 at maxWidth 300
			// gives height 240, at least 1.
			int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(height, 1), true);
		}
		return bitmap;
	}

	/**
	 * 截取(x,y)处w*h的矩形，并缩放到宽度size
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, int w, int h, int x, int y, int size) {
		Bitmap cut = Bitmap.createBitmap(bitmap, x, y, w, h);
		// Height keeps the cut's ratio: w 200, h 100, size 148 gives 74.
		return Bitmap.createScaledBitmap(cut, size, Math.max(size * h / w, 1), true);
	}

	/**
	 * 圆形图片
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Half the shorter side, so a square becomes a circle.
		float radius = Math.min(width, height) / 2f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 清除图片缓存
	 */
	public static void cleanCache() {
		GrapeImage.getInstance().clearCache();
	}
}
