/*
 * Crops a bitmap to a circle: a pixels-square ARGB canvas gets an opaque circle, then the input
 * image is composited onto it so that only its pixels inside the circle remain.
 */
package com.elsaria.minerva.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Bitmap辅助类
 */
public class CircleBitmapUtils {

	/** 将Bitmap裁剪为圆形图片 */
	public static Bitmap toCircleBitmap(Bitmap bitmap_input, int pixels) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// 创建一个 pixels x pixels 大小的图片，并创建Canvas绘制图片
		Bitmap bitmap = Bitmap.createBitmap(pixels, pixels,	Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// 先画圆
		canvas.drawCircle(pixels / 2, pixels / 2, pixels / 2, paint);
		
		// 只保留原图与圆重叠的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 再画原图
		canvas.drawBitmap(bitmap_input, 0, 0, paint);
		
		return bitmap;
	}
}
