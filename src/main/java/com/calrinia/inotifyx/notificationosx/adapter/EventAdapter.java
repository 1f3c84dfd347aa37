/*
 * Shows up to three calendar events, each row tinted with the event's color and giving its name
 * and time. Every row shown except the last has a divider. Clicking a row broadcasts
 * "ClosePanelNotify" and opens that event in the calendar app by its id. updateEvents copies in a
 * new non-empty list and refreshes; an empty list keeps the old events.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.R;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {

    ArrayList<CalendarEvent> events = new ArrayList<>();
    Context context;

    public EventAdapter(Context context, ArrayList<CalendarEvent> events) {
        // A non-empty list is kept by reference, so the caller's later changes to it show here. A
        // null or empty list leaves the initial empty list.
        if(events != null && !events.isEmpty()){
            this.events = events;
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        // Caps the rows at three, e.g. five events still show three.
        return events.size() <= 3 ? events.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.e("EventCalenderAdapter2", "getView: " + getCount() + ", " + position);
        EventViewHolder holder;
        if(view == null){
            // The holder's views are looked up once per inflated row and reused through the view
            // tag.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event_calender, viewGroup, false);
            holder = new EventViewHolder(view);
            holder.eventLayout = view.findViewById(R.id.item_event);
            holder.divider = view.findViewById(R.id.view_divider_line);
            holder.timeText = (TextView)view.findViewById(R.id.tv_time_event);
            holder.nameText = (TextView)view.findViewById(R.id.tv_name_event);

            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
            view.setTag(holder);
        }else {
            holder = (EventViewHolder)view.getTag();
        }
        // The tint is the event's stored color, used as an ARGB int.
        holder.eventLayout.setBackgroundTintList(ColorStateList.valueOf(events.get(position).getColor()));
        holder.nameText.setText(events.get(position).getName());
        holder.timeText.setText(events.get(position).getTime());

        // Compared with getCount rather than events.size, so with five events the row at position
        // 2 is the last shown and hides its divider.
        if(position == getCount() - 1){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before the open is tried, so the panel closes even when no calendar app
                // handles the intent.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));

                long eventID = Long.parseLong(events.get(position).getEventId());
                Log.e("EventCalenderAdapter", "EventCalenderAdapter: " + eventID);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The event id is appended to the calendar provider's events URI for ACTION_VIEW.
                Uri uri = Uri.parse("content://com.android.calendar/events/" + eventID);
                intent.setData(uri);
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, as a
                    // service or application context would be.
                    context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,"Calender App not found", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    public void updateEvents(ArrayList<CalendarEvent> events) {
        Log.e("EventCalenderAdapter2", "updateListEvent: " + events.size() +", " + this.events.size());
        // Copies the list element by element, so the caller's later changes do not affect it. An
        // empty list keeps the current events, but the view is still refreshed.
        if(!events.isEmpty()){
            this.events = new ArrayList<>();
            for(int i = 0; i < events.size(); i++){
                this.events.add(events.get(i));
            }
        }
        Log.e("EventCalenderAdapter2", "updateListEvent: " + events.size() +", " + this.events.size());
        notifyDataSetChanged();
    }

    /**
     * Used as a plain holder for this BaseAdapter's rows; getView fills its fields after
     * construction.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        View eventLayout;
        View divider;
        TextView timeText;
        TextView nameText;
        View itemView;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
