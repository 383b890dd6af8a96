package com.pelrovan.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ImageLoadRunnable implements Runnable {

	final AdImageLoader loader;

	ImageLoadRunnable(AdImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		Bitmap bitmap;
		BitmapFactory.Options options;

		// Relative to the app's files directory. For example, imageIndex 3 gives
		// files/list_ad/img3.jpg.
		String url = "list_ad/img" + loader.imageIndex + ".jpg";
		File f = loader.context.getFilesDir();
		File img = new File(f, url);
		// retry until the image file has been downloaded: every 200 ms while the image view is
		// on screen, without holding the main thread
		try {
			FileInputStream fi = new FileInputStream(img);
			options = new BitmapFactory.Options();
			// A value of 2 decodes at half width and half height, which is a quarter of the
			// pixels.
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(fi, null, options);
			loader.imageView.setImageBitmap(bitmap);
			fi.close();
		} catch (FileNotFoundException e) {

			// Only a missing file is retried. Other read errors end the attempt.
			loader.imageView.postDelayed(this, 200);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
