/*
 * Supplies up to eight launcher rows, each showing an app's icon and name. Clicking a row launches
 * that app and broadcasts "ClosePanelNotify". The constructor copies the given apps into allApps
 * and shows all of them. filterApps rebuilds visibleApps from allApps by name match, or from
 * recentApps when the query is empty. setRecentApps must therefore run before filterApps for
 * recent apps to appear.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.AppInfo;
import com.calrinia.inotifyx.notificationosx.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    Context context;
    List<AppInfo> allApps;
    ArrayList<AppInfo> visibleApps;
    PackageManager packageManager;
    /**
     * Static, so each new adapter replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    /**
     * Static, so every instance sees the same last clicked app. It is set on click even when no
     * launch intent exists or the launch fails.
     */
    static AppInfo lastLaunched = null;

    ArrayList<AppInfo> recentApps = new ArrayList<>();


    public AppAdapter(Context context, List<AppInfo> appList) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        allApps = new ArrayList<>();
        if(appList != null && !appList.isEmpty()) {
            allApps.addAll(appList);
        }

        packageManager = context.getPackageManager();

        visibleApps = new ArrayList<>();
        for(int i = 0; i< allApps.size(); i++){
            visibleApps.add(allApps.get(i));
        }

    }

    @Override
    public int getCount() {
        // Caps the rows at eight, e.g. 12 matches still show 8, though visibleApps keeps all 12.
        return visibleApps.size() <= 8? visibleApps.size() : 8;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed by position; getView reads visibleApps directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        AppViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.item_app, viewGroup, false);
            holder = new AppViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (AppViewHolder)view.getTag();
        }

        holder.icon.setImageDrawable(visibleApps.get(position).getIcon());
        holder.name.setText(visibleApps.get(position).getName());
        // A new listener is set on every bind, because a recycled view may now stand for another
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time, because filterApps may have shrunk visibleApps
                // since the row was bound.
                if(position < visibleApps.size()) {
                    String pkg = visibleApps.get(position).getPackageName();
                    Intent intent = packageManager.getLaunchIntentForPackage(pkg);
                    lastLaunched = visibleApps.get(position);
                    if (intent != null) {
                        try {
                            context.startActivity(intent);
                            // The close broadcast is sent only if startActivity returns without
                            // throwing.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                }
            }
        });
        return view;
    }

    public void filterApps(String query) {
        visibleApps.clear();
        if(query != null && !query.isEmpty()) {
            for(int i = 0; i< allApps.size(); i++){
                AppInfo appInfo = allApps.get(i);
                // Only the app name is lowercased; the query is compared as given.
                if(appInfo.getName().toLowerCase().contains(query)){
                    visibleApps.add(appInfo);
                }
            }
        }else {
            // A null or empty query shows the recent apps if any were set, and otherwise every
            // app.
            if(!recentApps.isEmpty()){
                visibleApps.addAll(recentApps);
            }else {
                visibleApps.addAll(allApps);
            }
        }

        Log.e("Update", "listApp: " + visibleApps.size());
        Log.e("Update", "listAppInstalled: " + allApps.size());
        notifyDataSetChanged();
    }

    public void setRecentApps(List<AppInfo> recentApps) {
        if(recentApps != null && !recentApps.isEmpty()){
            this.recentApps.clear();
            // Stored in reverse, so the last element of the given list comes first. A null or
            // empty list keeps the previous recent apps.
            for(int i = recentApps.size() -1 ; i >= 0 ; i--){
                this.recentApps.add(recentApps.get(i));
            }
        }
        Log.e("updateRecentApps", "size: " + this.recentApps.size());
    }

    public boolean hasVisibleApps() {
        return !visibleApps.isEmpty();
    }

    public AppInfo getLastLaunched() {
        return lastLaunched;
    }

    /**
     * Holds the row's views, found once per inflated row and reused through the view tag.
     */
    static class AppViewHolder {
        View itemView;
        ImageView icon;
        TextView name;

        public AppViewHolder(View v){
            itemView = v;
            icon = (ImageView)itemView.findViewById(R.id.iv_icon_app);
            name = (TextView) itemView.findViewById(R.id.tv_app_name);

        }
    }
}
