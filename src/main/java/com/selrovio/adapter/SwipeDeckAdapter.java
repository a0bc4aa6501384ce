/*
 * Builds the cards for a swipe deck, one card per profile, with a photo and a caption of name and
 * age. Card views are reused through convertView, and each child view is looked up again on every
 * call. Tapping a card hands the whole list and the card's position to
 * FragmentFindMatches.onCardClicked.
 */
package com.selrovio.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.luvtuch.FragmentFindMatches;
import com.selrovio.luvtuch.R;
import com.selrovio.model.ProfileModel;
import com.selrovio.view.TextViewBold;

import java.util.ArrayList;

public class SwipeDeckAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ProfileModel> cardList;

    public SwipeDeckAdapter(ArrayList<ProfileModel> cardList, Activity activity) {
        this.cardList = cardList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position within cardList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A view is inflated only when no reusable view is passed in.
        if (v == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflate
            v = inflater.inflate(R.layout.custome_swipe_card, parent, false);
        }

        // The photo URL is the base and the file name joined directly; for example "img/" and
        // "p1.jpg" give "img/p1.jpg".
        Uri imageUri = Uri.parse(cardList.get(position).getImage_url() + cardList.get(position).getImage());
        // Looked up on each call because no holder is cached on the view.
        SimpleDraweeView imgProfile = (SimpleDraweeView) v.findViewById(R.id.swipe_card_adapter_ImgProfile);
        imgProfile.setImageURI(imageUri);

        TextViewBold txtName = (TextViewBold) v.findViewById(R.id.swipe_card_adapter_txtName);
        // Caption reads name, comma, age, for example "Sam, 25".
        txtName.setText(cardList.get(position).getFirst_name() + ", " + cardList.get(position).getAge());

        // The listener is replaced on every call, so a reused card reports its current position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFindMatches.onCardClicked(activity, cardList, position);
            }
        });

        return v;
    }
}
