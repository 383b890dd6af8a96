/*
 * Turns the ads held in AdRepository's static lists into list rows, building each row in code. A
 * row shows, right-aligned, the ad's icon, a column with title and message, a small spacer and the
 * ad image. ImageDownloadTask fetches the icon, and the image view is handed to AdImageLoader
 * together with the row position.
 */
package com.pelrovan.list;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdListAdapter extends ArrayAdapter
{
    Context context;
    final MainActivity activity;


    /**
     * The backing array is AdRepository.adIds, but getCount and getView read the other lists at
     * the same position, so all of these lists must have equal length.
     */
    public AdListAdapter(MainActivity activity, Context context)
    {
        super(context, android.R.layout.simple_list_item_1, AdRepository
                .adIds);
        this.activity = activity;
        this.context = context;

    }

    /**
     * The row count comes from titles, not from the adIds list given to the superclass.
     */
    @Override
    public int getCount()
    {
        return AdRepository.titles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = activity.getResources().getDisplayMetrics()
                .widthPixels - 20;
        int heightPixels = activity.getResources().getDisplayMetrics()
                .heightPixels - 20;

        // Sizes derive from the shorter screen side less 20 px. On a 1080x1920 screen, widthPixels
        // is 1060 and heightPixels is 1900, so dimen is 1060/3 = 353. That gives a 353 px row, a
        // 348 px ad image and a 70 px icon.
        int temp = widthPixels < heightPixels? widthPixels : heightPixels;
        int dimen = temp / 3;

        LinearLayout adHeadLayout = new LinearLayout(context);
        adHeadLayout.setOrientation(LinearLayout.HORIZONTAL);
        adHeadLayout.setHorizontalGravity(Gravity.RIGHT);
        adHeadLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        adHeadLayout.setLayoutParams(new AbsListView.LayoutParams
                (widthPixels, dimen));

        // Ad image, shows a progress drawable until ImageLoader fills it
        RelativeLayout.LayoutParams viewParams = new RelativeLayout
                .LayoutParams(dimen - 5, dimen - 5);

        viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        ImageView viewImage = new ImageView(activity.getApplicationContext());
        viewImage.setLayoutParams(viewParams);
        viewImage.setImageResource(android.R.drawable
                .progress_indeterminate_horizontal);
        new AdImageLoader(context, viewImage, position);

        View spaceView = new View(activity.getApplicationContext());
        RelativeLayout.LayoutParams spaceParams = new RelativeLayout
                .LayoutParams(10, 10);
        spaceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        spaceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        spaceView.setLayoutParams(spaceParams);

        // Ad Icon | Title + Message | Separator | Ad Image
        LinearLayout adLayout = new LinearLayout(context);
        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setVerticalGravity(Gravity.CENTER);
        adLayout.setHorizontalGravity(Gravity.RIGHT);
        // With the same numbers, the text column gets 1060 - 353 - 15 - 70 = 622 px, which leaves
        // room for the icon, spacer and image within the row.
        adLayout.setLayoutParams(new RelativeLayout.LayoutParams((widthPixels -
                dimen - 15 - (dimen / 5)), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Ad Title
        RelativeLayout.LayoutParams titleParams = new RelativeLayout
                .LayoutParams(widthPixels - dimen - 15, ViewGroup.LayoutParams
                .WRAP_CONTENT);

        TextView adTitle = new TextView(activity.getApplicationContext());
        adTitle.setGravity(Gravity.RIGHT);
        adTitle.setTextSize(20);
        adTitle.setLayoutParams(titleParams);

        // Ad Message
        RelativeLayout.LayoutParams messageParams = new RelativeLayout
                .LayoutParams((widthPixels - dimen - 15), ViewGroup.LayoutParams
                .WRAP_CONTENT);

        TextView adMessage = new TextView(activity.getApplicationContext());
        adMessage.setGravity(Gravity.RIGHT);
        adMessage.setLayoutParams(messageParams);

        // Ad Icon
        RelativeLayout.LayoutParams imageParams = new RelativeLayout
                .LayoutParams(dimen / 5, dimen / 5);

        ImageView adIcon = new ImageView(activity.getApplicationContext());
        adIcon.setLayoutParams(imageParams);

        // The icon loads asynchronously; the view stays empty until the bitmap arrives, and
        // receives null if the download fails.
        new ImageDownloadTask(activity, adIcon).execute(AdRepository.iconUrls.get(position));

        adTitle.setText(AdRepository.titles.get(position));
        adMessage.setText(AdRepository.messages.get(position));

        adLayout.addView(adTitle);
        adLayout.addView(adMessage);

        // The order of addView calls sets the order of children in the horizontal row: icon, text
        // column, spacer, image.
        adHeadLayout.addView(adIcon);
        adHeadLayout.addView(adLayout);
        adHeadLayout.addView(spaceView);
        adHeadLayout.addView(viewImage);

        return adHeadLayout;
    }

}
