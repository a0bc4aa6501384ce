/*
 * Shows a scrolling list of events, each row with an image, title, place and description, and
 * opens the event detail screen for a tapped row. onCreateViewHolder inflates the row and stores
 * the parent's Context in a field. onBindViewHolder fills the row and writes its position into the
 * title view's tag. The holder's click listener reads that tag back, takes the event from the
 * shared list and starts the detail screen with the captured Context.
 */
package com.selrovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.luvtuch.ActivityEventDetails;
import com.selrovio.luvtuch.R;
import com.selrovio.model.EventModel;
import com.selrovio.view.TextViewRegular;

import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied, so changes made by the caller show up on the next count or
     * bind once the adapter is notified.
     */
    private final ArrayList<EventModel> list;
    private Context context;

    public EventListAdapter(ArrayList<EventModel> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_event_list, parent, false);

        // Kept for the row click listener, which has no other route to a Context for starting the
        // detail screen.
        context = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.sdvImage.setImageURI(Uri.parse(list.get(position).getImage()));
        holder.tvName.setText(list.get(position).getTitle());
        // The click handler reads this tag to find which event was tapped, so it must be rewritten
        // on every bind of a recycled row.
        holder.tvName.setTag(position);
        holder.tvLocation.setText(list.get(position).getPlace());
        holder.tvDetails.setText(list.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * View Holder Class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView sdvImage;
        public TextViewRegular tvName, tvLocation, tvDetails;

        public MyViewHolder(View view) {
            super(view);
            sdvImage = (SimpleDraweeView) view.findViewById(R.id.sdvImage);
            tvName = (TextViewRegular) view.findViewById(R.id.tvName);
            tvLocation = (TextViewRegular) view.findViewById(R.id.tvLocation);
            tvDetails = (TextViewRegular) view.findViewById(R.id.tvDetails);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the position stored during the last bind of this row.
                    int pos = (Integer) tvName.getTag();
                    EventModel eventModel = list.get(pos);
                    Intent intent = new Intent(context, ActivityEventDetails.class);
                    intent.putExtra("data", eventModel);
                    // NEW_TASK lets startActivity succeed even when the captured Context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
