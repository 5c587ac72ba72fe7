package com.lanvilia.dmfa.main.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapOperations {
	private static final int THUMB_SIZE = 128;

	/**
	 * Decodes an image file scaled down to about thumbnail size; null when it cannot be read.
	 */
	public static Bitmap decodeBitmapThumb(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
