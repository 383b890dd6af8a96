package com.pelrovan.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class ImageLoadRunnable implements Runnable {

	final AdImageLoader loader;

	ImageLoadRunnable(AdImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		Bitmap bitmap;
		BitmapFactory.Options options;

		String url = "list_ad/img" + loader.imageIndex + ".jpg";
		File f = loader.context.getFilesDir();
		File img = new File(f, url);
		Boolean IsDownload = false;
		// retry until the image file has been downloaded
		while (!IsDownload) {
			try {
				FileInputStream fi = new FileInputStream(img);
				options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(fi, null, options);
				loader.imageView.setImageBitmap(bitmap);
				IsDownload = true;
			} catch (FileNotFoundException e) {

				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

		}
	}
}
