/*
 * Shows up to three contacts in a RecyclerView, each row with a photo, a name, and call and
 * message buttons, and sizes that RecyclerView to fit the rows. Contacts come in through the
 * constructor or setContacts and go into allContacts and displayedContacts. filterContacts
 * rebuilds displayedContacts from allContacts by name, and binding reads only displayedContacts.
 * Every tap starts an activity with FLAG_ACTIVITY_NEW_TASK and sends a "ClosePanelNotify" local
 * broadcast.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyx.notificationosx.ContactInfo;
import com.calrinia.inotifyx.notificationosx.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListContactAdapter extends RecyclerView.Adapter<ListContactAdapter.ContactViewHolder> {


    private static String TAG = "ListContactAdapter";
    /**
     * Held only so updateRecyclerHeight can set its height; when it is null, resizing is skipped.
     */
    RecyclerView recyclerView;
    /**
     * addContacts only appends, so filterContacts searches every contact added since the last
     * setContacts.
     */
    ArrayList<ContactInfo> allContacts = new ArrayList<>();
    /**
     * The rows to show, in order; getItemCount caps how many of them are drawn at three.
     */
    ArrayList<ContactInfo> displayedContacts = new ArrayList<>();
    Context context;

    public ListContactAdapter(Context context, ArrayList<ContactInfo> listContact, RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
        // Both lists start empty, so this fills them with the given contacts, without resizing the
        // view.
        addContacts(listContact);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        bindContactViewHolder(holder, position);
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);

        ContactViewHolder contactViewHolder = new ContactViewHolder(v);

        // The child views are looked up once per holder here, so binding, which runs far more
        // often, does no lookups.
        contactViewHolder.profileImageView = (CircleImageView)v.findViewById(R.id.iv_profile_picture);
        contactViewHolder.nameView = (TextView)v.findViewById(R.id.tv_name_contact);
        contactViewHolder.sendMessageButton = (ImageView)v.findViewById(R.id.iv_send_message);
        contactViewHolder.callButton = (ImageView)v.findViewById(R.id.iv_call);
        contactViewHolder.dividerView = v.findViewById(R.id.view_divider_line);

        return contactViewHolder;

    }

    public void bindContactViewHolder(final ContactViewHolder contactViewHolder, int position){

        ContactInfo contact = displayedContacts.get(position);

        // Loading the avatar, rather than skipping the load, replaces the photo a recycled row may
        // still show.
        if (contact.getPhoto() != null)
            Glide.with(context).load(contact.getPhoto()).into(contactViewHolder.profileImageView);
        else
            Glide.with(context).load(R.drawable.avatar).into(contactViewHolder.profileImageView);

        contactViewHolder.nameView.setText(contact.getName());

        // Listeners are replaced on each bind and capture this bind's contact, so a recycled row
        // never acts on the contact it held before.
        contactViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once instead of opening the dialer. NEW_TASK lets
                // startActivity run from a context that is not an Activity.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhoneNumber()))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
            }
        });

        contactViewHolder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",contact.getPhoneNumber(),null))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(smsIntent);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
            }
        });

        // This compares against the capped count. With five contacts displayed, row 2 is last and
        // loses its divider. Setting VISIBLE in the other branch undoes a GONE left on a recycled
        // row.
        if (position == getItemCount() -1){
            contactViewHolder.dividerView.setVisibility(View.GONE);
        }else{
            contactViewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        contactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the close broadcast goes out before the activity starts, unlike for the
                // call and message buttons.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Appending the contact id to the Contacts content URI addresses that one contact,
                // so ACTION_VIEW opens its detail screen.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getContactId());
                intent.setData(uri);
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    // Shows at most three contacts.
    @Override
    public int getItemCount() {

        int i = 0;
        if (displayedContacts != null && !displayedContacts.isEmpty()) {
            if (displayedContacts.size() < 3)
                i = displayedContacts.size();
            else
                i = 3;
        }
        return i;
    }

    public void filterContacts(String filterPattern) {
        displayedContacts.clear();
        Log.e("listSearchContact", "listContact: " + allContacts.size());
        for (int j = 0; j < allContacts.size(); j++) {
            ContactInfo contactInfo = allContacts.get(j);
            // Only the name is lowercased, so the pattern must already be lowercase to match:
            // "ann" finds "Anna", "Ann" does not. A null pattern keeps every contact, up to the
            // cap.
            String name = contactInfo.getName().toLowerCase();
            Log.e("listSearchContact", "getName: " + name);
            if (filterPattern == null) {
                Log.e("listSearchContact", "" + name);
                displayedContacts.add(contactInfo);
            } else if (name.contains(filterPattern)) {
                Log.e("listSearchContact", "" + name);
                displayedContacts.add(contactInfo);
            }
            // Stopping at three matches the row cap in getItemCount; contacts after the third
            // match are not checked.
            if (displayedContacts.size() == 3)
                break;
        }

        // With no matches this passes 0, so the height stays as it was while no rows show.
        updateRecyclerHeight(displayedContacts.size());

        notifyDataSetChanged();
    }

    /**
     * Puts the contacts in place of what is held. Search calls this each time it opens, so adding
     * to the held contacts would list each contact once more every time.
     */
    public void setContacts(ArrayList<ContactInfo> listContact) {
        // The height uses the full list size, before any cap: ten contacts give the 150dp maximum,
        // one gives 50dp.
        updateRecyclerHeight(listContact.size());
        allContacts.clear();
        displayedContacts.clear();
        addContacts(listContact);

        notifyDataSetChanged();
    }

    private void addContacts(ArrayList<ContactInfo> listContact){
        for (ContactInfo info : listContact){
            Log.e(TAG, "getAllContact: " + info.getName());
        }

        for (ContactInfo contactInfo : listContact) {
            // Each contact goes into both lists, so after adding, every held contact is displayed
            // until the next filter.
            allContacts.add(contactInfo);
            displayedContacts.add(contactInfo);
        }
    }

    public boolean hasContacts(){
        // This checks displayedContacts, so it returns false after a filter with no matches even
        // when allContacts is not empty.
        if (displayedContacts != null && !displayedContacts.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    // Sizes the list to 50dp per row, capped at 150dp.
    private void updateRecyclerHeight(int contactCount){
        // A count of 0 leaves the height as it was. The cast needs the list to sit in a
        // RelativeLayout. Two contacts give 100dp, which is 200px at density 2.0.
        if (contactCount > 0 && recyclerView != null){
            // One contact gives 50dp and two give 100dp; three or more all give 150dp.
            if (contactCount <3){
                Log.e(TAG, "updateParams: " + contactCount);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                // The int cast drops any fraction: 50dp at density 1.75 is 87.5, which becomes
                // 87px.
                params.height = (int) dpToPx(contactCount * 50, context);
                recyclerView.setLayoutParams(params);

            }else{
                Log.e(TAG, "updateParams: " + contactCount);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                params.height = (int) dpToPx(150, context);
                recyclerView.setLayoutParams(params);
            }
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        CircleImageView profileImageView;
        TextView nameView;
        ImageView sendMessageButton;
        ImageView callButton;
        View dividerView;


        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public static float dpToPx(float dp, Context context) {
        // Multiplies by the display density factor; at density 3.0, 150dp becomes 450px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
