/*
 * Paints a three-column grid background for a given item count. The number of rows is the count
 * divided by three, rounded up, and each cell is a square a third of Common.SCREEN_WIDTH wide. A
 * light grey fill is crossed by darker grey lines. onDraw paints the grid live after init sets the
 * count, while getBg renders the same grid into a new bitmap.
 */
package cn.galdelix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galdelix.android.Common;

public class IndexBg extends View
{
	/**
	 * Defaults to 3, which gives one row until init is called.
	 */
	private int itemSize = 3;
	public IndexBg(Context context)
	{
		super(context);
	}
	
	public IndexBg(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void init(int itemSize)
	{
		this.itemSize = itemSize;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int line = 0;
		// Rounds up: 7 items give 3 rows, and with SCREEN_WIDTH 1080 the grid is 1080 px tall.
		if(itemSize%3 == 0)
		{
			line = itemSize/3;
		}
		else
		{
			line = itemSize/3 + 1;
		}
		int height = Common.SCREEN_WIDTH/3*line;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFF2F2F2);
		paint.setAntiAlias(true);
		canvas.drawRect(0, 0, Common.SCREEN_WIDTH, height, paint);
		for(int i=1;i<3;i++)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFDCDCDC);
			paint.setAntiAlias(true);
			// Two vertical lines at one and two thirds of the width split the columns.
			canvas.drawLine(Common.SCREEN_WIDTH/3*i, 0, Common.SCREEN_WIDTH/3*i, height, paint);
		}
		// Only the lines between rows are drawn here, none along the bottom edge.
		for(int i=1;i<line;i++)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFDCDCDC);
			paint.setAntiAlias(true);
			canvas.drawLine(0, Common.SCREEN_WIDTH/3*i, Common.SCREEN_WIDTH, Common.SCREEN_WIDTH/3*i, paint);
		}
	}
	
	/**
	 * Unlike onDraw, this also draws a line at the bottom edge of the last row; itemSize must be
	 * positive, since a height of 0 makes Bitmap.createBitmap throw.
	 */
	public static Bitmap getBg(int itemSize)
	{
		int line = 0;
		if(itemSize%3 == 0)
		{
			line = itemSize/3;
		}
		else
		{
			line = itemSize/3 + 1;
		}
		int height = Common.SCREEN_WIDTH/3*line;
		// ARGB_4444 stores two bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(Common.SCREEN_WIDTH, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFF2F2F2);
		paint.setAntiAlias(true);
		canvas.drawRect(0, 0, Common.SCREEN_WIDTH, height, paint);
		for(int i=1;i<3;i++)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFDCDCDC);
			paint.setAntiAlias(true);
			canvas.drawLine(Common.SCREEN_WIDTH/3*i, 0, Common.SCREEN_WIDTH/3*i, height, paint);
		}
		for(int i=1;i<=line;i++)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFDCDCDC);
			paint.setAntiAlias(true);
			canvas.drawLine(0, Common.SCREEN_WIDTH/3*i, Common.SCREEN_WIDTH, Common.SCREEN_WIDTH/3*i, paint);
		}
		return bitmap;
	}
}
