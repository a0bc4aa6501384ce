/*
 * Shows a horizontal strip of mutual matches, each with a profile image and a first name, and
 * opens the other person's profile screen when one is tapped. onCreateViewHolder inflates the item
 * and saves the parent's Context. onBindViewHolder fills the item and stores its position in the
 * name view's tag. The click listener reads that position back and copies the match's id, names,
 * location and image into a new ProfileModel. It then starts the profile screen with both the id
 * and that partial profile as extras.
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
import com.selrovio.luvtuch.ActivityProfileOthers;
import com.selrovio.luvtuch.R;
import com.selrovio.model.FavoriteListModel;
import com.selrovio.model.ProfileModel;
import com.selrovio.view.TextViewRegular;

import java.util.ArrayList;

public class MutualMatchesListAdapter extends RecyclerView.Adapter<MutualMatchesListAdapter.MyViewHolder> {

    /**
     * Held by reference, so the adapter always reads the caller's current list.
     */
    private final ArrayList<FavoriteListModel> horizontalList;
    private Context context;

    public MutualMatchesListAdapter(ArrayList<FavoriteListModel> horizontalList) {
        this.horizontalList = horizontalList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mutual_matches, parent, false);

        // Used later by the item click listener to start the profile screen.
        context = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Uri uri = Uri.parse(horizontalList.get(position).getImage());
        holder.imgProfilePicture.setImageURI(uri);
        holder.txtName.setText(horizontalList.get(position).getFirst_name());
        // Written on every bind so a recycled item reports its current position when tapped.
        holder.txtName.setTag(position);
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    /**
     * View Holder Class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView imgProfilePicture;
        public TextViewRegular txtName;

        public MyViewHolder(View view) {
            super(view);
            imgProfilePicture = (SimpleDraweeView) view.findViewById(R.id.imgProfilePicture);
            txtName = (TextViewRegular) view.findViewById(R.id.txtName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the position stored during the last bind of this item.
                    int pos = (Integer) txtName.getTag();
                    FavoriteListModel mutualModel = horizontalList.get(pos);
                    // Only member id, first and last name, location and image are filled in; the
                    // other ProfileModel fields keep their default values.
                    ProfileModel profileModel = new ProfileModel();
                    profileModel.setMember_id(mutualModel.getMember_id());
                    profileModel.setFirst_name(mutualModel.getFirst_name());
                    profileModel.setLast_name(mutualModel.getLast_name());
                    profileModel.setLocation(mutualModel.getLocation());
                    profileModel.setImage(mutualModel.getImage());

                    Intent intent = new Intent(context, ActivityProfileOthers.class);
                    // The member id is sent both as its own extra and inside profile_data.
                    intent.putExtra("profile_id", mutualModel.getMember_id());
                    intent.putExtra("profile_data", profileModel);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK lets startActivity succeed even when the saved Context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
