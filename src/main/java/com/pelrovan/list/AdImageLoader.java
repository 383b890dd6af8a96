/*
 * Holds a context, an image view and an index, and on construction posts an ImageLoadRunnable with
 * zero delay. The image file for that index is then decoded and shown on a later pass of the
 * constructing thread's looper.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class AdImageLoader {

	final Context context;
	ImageView imageView;
	int imageIndex;

	public AdImageLoader(Context applicationContext, ImageView imageView,
			int imageIndex) {
		this.context = applicationContext;
		this.imageView = imageView;
		this.imageIndex = imageIndex;

		scheduleLoad();

	}

	public void scheduleLoad() {

		// new Handler() binds to the current thread's Looper, so this must run on a thread that
		// has one.
		Handler handler = new Handler();

		handler.postDelayed(new ImageLoadRunnable(this), 0);
	}

}
