/*
 * Lists music apps with their icon and name, and marks the app whose package matches the
 * "DefaultMusicApp" value stored in Hawk. Tapping a row stores that app's package, name and
 * service name, then sends a "MUSIC_APP" local broadcast. It then rebinds every row, so only the
 * new choice keeps its check mark.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.AppInfo2;
import com.calrinia.inotifyx.notificationosx.R;

import java.util.ArrayList;

public class MusicAppAdapter extends RecyclerView.Adapter<MusicAppAdapter.MusicAppViewHolder> {

    Context context;
    PackageManager packageManager;
    ArrayList<AppInfo2> musicApps = new ArrayList<>();

    public MusicAppAdapter(Context context, ArrayList<AppInfo2> listMusicApp, PackageManager packageManager){
        this.context = context;
        // The caller's list object itself is kept, not a copy.
        musicApps = listMusicApp;
        this.packageManager = packageManager;
    }

    @Override
    public MusicAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MusicAppViewHolder holder, int position) {
        bindMusicAppViewHolder(holder, position);
    }

    public MusicAppViewHolder createMusicAppViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_music, parent, false);
        return new MusicAppViewHolder(v);

    }

    public void bindMusicAppViewHolder(final MusicAppViewHolder holder, final int position){

        // Read on every bind, so each row reflects the stored choice at the moment it is drawn.
        // When nothing is stored yet, every check stays hidden.
        String defaultMusicApp = Hawk.get("DefaultMusicApp", null);
        if (defaultMusicApp != null){
            // Both branches set the check's visibility because a recycled row may still show the
            // check from another app.
            if (defaultMusicApp.equals(musicApps.get(position).getPackageName())){
                Log.e("MusicAppAdapter", "MusicAppAdapter: " + defaultMusicApp);
                holder.checkView.setVisibility(View.VISIBLE);
            }else{
                holder.checkView.setVisibility(View.GONE);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        holder.iconView.setImageDrawable(musicApps.get(position).getIcon());
        holder.labelView.setText(musicApps.get(position).getAppName());
        // The position is captured at bind time; notifyDataSetChanged below rebinds all rows, so
        // the captured positions stay current.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three keys are written before the broadcast, so receivers of "MUSIC_APP" can
                // already read the new choice.
                Hawk.put("DefaultMusicApp", musicApps.get(position).getPackageName());
                Hawk.put("MusicAppName", musicApps.get(position).getAppName());
                Hawk.put("ServiceName", musicApps.get(position).getServiceName());

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MUSIC_APP"));
                // Shows the check at once. The rebind then reads the newly stored package and
                // hides the check on the previously chosen row.
                holder.checkView.setVisibility(View.VISIBLE);

                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if(musicApps != null && !musicApps.isEmpty()){
            Log.e("MusicAppAdapter", "size: " + musicApps.size());
            return musicApps.size();
        }
        return 0;
    }

    public static class MusicAppViewHolder extends RecyclerView.ViewHolder{

        View itemView;

        ImageView iconView;
        TextView labelView;
        ImageView checkView;
        RelativeLayout contentLayout;

        public MusicAppViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            // Views are looked up once per holder, in the constructor, rather than on each bind.
            iconView = (ImageView)itemView.findViewById(R.id.iv_icon_app);
            checkView = (ImageView)itemView.findViewById(R.id.iv_check);
            labelView = (TextView) itemView.findViewById(R.id.tv_app_name);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_content);
        }
    }
}
