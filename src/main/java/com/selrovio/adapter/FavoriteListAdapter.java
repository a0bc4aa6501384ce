/*
 * Fills a classic list view with favorite profiles, each row showing a first name, a location and
 * a profile image. Row views are reused through convertView, and each reused view carries its
 * ViewHolder in its tag, so child lookups happen only when a row view is first inflated. Tapping a
 * row's image opens a pop-up of that same image through CommonView.
 */
package com.selrovio.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.luvtuch.R;
import com.selrovio.model.FavoriteListModel;
import com.selrovio.view.CommonView;
import com.selrovio.view.TextViewRegular;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseAdapter {
    private static final String TAG = FavoriteListAdapter.class.getSimpleName();
    private Activity activity;
    private ArrayList<FavoriteListModel> favoriteList;
    public FavoriteListAdapter(Activity activity, ArrayList<FavoriteListModel> favoriteList) {
        this.activity = activity;
        this.favoriteList = favoriteList;
    }

    @Override
    public int getCount() {
        return favoriteList.size();
    }

    /**
     * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged for
     * the view to follow.
     */
    public ArrayList<FavoriteListModel> getData() {
        return favoriteList;
    }

    @Override
    public FavoriteListModel getItem(int position) {
        return favoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay tied to a profile when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view_holder;

        // A new view is inflated only when there is no recycled view to reuse; the holder created
        // here is then kept in the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_favorite, null);
            view_holder = new ViewHolder();
            view_holder.txtName = (TextViewRegular) convertView.findViewById(R.id.txtName);
            view_holder.imgProfilePicture = (SimpleDraweeView) convertView.findViewById(R.id.imgProfilePicture);
            view_holder.txtLocation = (TextViewRegular) convertView.findViewById(R.id.txtLocation);

            convertView.setTag(view_holder);
        } else {
            // A recycled view always carries the holder set above, because this adapter produces
            // exactly one row layout.
            view_holder = (ViewHolder) convertView.getTag();
        }
        final FavoriteListModel object = favoriteList
                .get(position);

        view_holder.txtName.setText(object.getFirst_name());
        view_holder.txtLocation.setText(object.getLocation());

        final Uri uri = Uri.parse(object.getImage());
        view_holder.imgProfilePicture.setImageURI(uri);
        // The listener is replaced on every bind, so a recycled row opens the image of its current
        // profile rather than the one it was first built for.
        view_holder.imgProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonView.showImagePopUp(activity, uri);
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so that findViewById is not repeated when the row view is
     * reused.
     */
    public class ViewHolder {
        TextViewRegular txtName, txtLocation;
        SimpleDraweeView imgProfilePicture;
    }
}
