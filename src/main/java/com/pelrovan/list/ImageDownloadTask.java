/*
 * Downloads one bitmap off the main thread and sets it on the given ImageView when done; a failed
 * download is reported through AdInfoSender and the view receives null.
 */
package com.pelrovan.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>
{
    ImageView imageView;
    final MainActivity activity;

    public ImageDownloadTask(MainActivity activity, ImageView imageView)
    {
        this.activity = activity;
        this.imageView = imageView;
      }

    /**
     * Only urls[0] is used, so any extra arguments are ignored; any exception is caught and yields
     * a null bitmap.
     */
    protected Bitmap downloadBitmap(String... urls)
    {
        String url = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            new AdInfoSender(activity.getApplicationContext()).execute(new String[]{
                "DownloadImageTask ", e.toString(), "AppList"
            });
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void setImage(Bitmap result)
    {
        imageView.setImageBitmap(result);
    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {
        return downloadBitmap(urls);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        setImage(result);
    }

    @Override
    protected  void onPreExecute()
    {
        super.onPreExecute();
    }
}
