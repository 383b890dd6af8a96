/*
 * Entry point. Constructing it hands the context to SplashAdLoader and starts a background
 * download of one ad slot. Display then launches MainActivity for slot 0.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;

public class Splash {

    public static String identity = "";
    Context context;

    static int index;
    final int count;

    public Splash(Context c)
    {
        context = c;
        count = 1;
        index = 0;

        SplashAdLoader.context = context;
        (new AdDownloadTask(c,count)).execute();
    }

    public final void Display() {

        // index is static and reset to 0 by each constructor, so Display opens the ad at most once
        // per construction.
        if (index > 0 )
                return;

            Intent intent = new Intent(context,MainActivity.class);
            intent.putExtra("img_name", "splash_ad/img" + index + ".jpg");
            intent.putExtra("xml_name", "xml" + index + ".xml");
            intent.putExtra("identity", identity);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            index++;
    }

    public void set_identity(String c)
    {
         identity = c;
    }
}
