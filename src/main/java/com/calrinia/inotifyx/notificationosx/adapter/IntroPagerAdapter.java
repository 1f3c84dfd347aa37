/*
 * Supplies the four pages of an intro slideshow to a ViewPager. Each page is inflated from one
 * shared layout and then filled by position with a background and an illustration loaded through
 * Glide, plus a title and body text. The pager calls instantiateItem to build and attach a page.
 * It then uses isViewFromObject to match the returned key to that page, and calls destroyItem to
 * detach it. The page view itself serves as the key, so no separate key objects are tracked.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;

public class IntroPagerAdapter extends PagerAdapter {

    private static LayoutInflater inflater = null;
    Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        // Layout inflater
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Fixed at four to match cases 0 to 3 in instantiateItem; any other position would get the
        // bare layout with no images or text.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // Inflated with a null parent, so the view is attached to the container explicitly further
        // down; every call builds a fresh view rather than reusing one.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_slide_intro_1, null);
        ImageView backgroundView = viewGroup.findViewById(R.id.iv_background);
        ImageView introView = viewGroup.findViewById(R.id.iv_intro);
        // The casts require these ids to be CustomTextView in the layout, otherwise inflation of a
        // page throws ClassCastException.
        TextView titleView = (CustomTextView) viewGroup.findViewById(R.id.tv_title);
        TextView contentView = (CustomTextView) viewGroup.findViewById(R.id.tv_content);
        switch (position) {
            case 0:
                Glide.with(context).load(R.drawable.bg1).into(backgroundView);
                Glide.with(context)
                        .load(R.drawable.slide_1)
                        .into(introView);
                titleView.setText("Control Center");
                contentView.setText("Swipe up from the bottom\nEasy to adjust your settings everywhere");
                break;
            case 1:
                Glide.with(context).load(R.drawable.bg2).into(backgroundView);
                Glide.with(context)
                        .load(R.drawable.slide_2)
                        .into(introView);
                titleView.setText("Notification Center");
                contentView.setText("Swipe down from the top\nBeautiful OS X style has appeared on Android");

                break;
            case 2:
                Glide.with(context).load(R.drawable.bg3).into(backgroundView);
                Glide.with(context)
                        .load(R.drawable.slide_3)
                        .into(introView);
                titleView.setText("Notification Widgets");
                contentView.setText("Use and feel the new powerful notification system\n                                      ");
                break;
            case 3:
                Glide.with(context).load(R.drawable.bg4).into(backgroundView);
                Glide.with(context)
                        .load(R.drawable.slide_4)
                        .into(introView);
                titleView.setText("Lock Screen");
                contentView.setText("Never miss any messages\nEasy to view notification from lock screen");
                break;

        }

        // The pager expects instantiateItem to attach the page itself before returning its key.
        container.addView(viewGroup);
        return viewGroup;
    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ViewGroup that instantiateItem returned for this position.
        container.removeView((View) object);
    }

}
