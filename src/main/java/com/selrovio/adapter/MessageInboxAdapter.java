/*
 * Fills a classic list view with one summary row per conversation, showing the contact's first
 * name, the message text, the date and a profile image. Row views are reused through convertView,
 * and each view keeps its ViewHolder in its tag, so child lookups run only when a row view is
 * first inflated. Apart from inflating rows, the adapter only reads from the list, and getData
 * exposes that same list to callers.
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
import com.selrovio.model.MessageHeadModel;
import com.selrovio.view.TextViewRegular;

import java.util.ArrayList;

public class MessageInboxAdapter extends BaseAdapter {
    private static final String TAG = MessageInboxAdapter.class.getSimpleName();
    private Activity activity;
    private ArrayList<MessageHeadModel> messageHeadList;
    public MessageInboxAdapter(Activity activity, ArrayList<MessageHeadModel> messageHeadList) {
        this.activity = activity;
        this.messageHeadList = messageHeadList;
    }

    @Override
    public int getCount() {
        return messageHeadList.size();
    }

    /**
     * Returns the live list, not a copy; changes made through it need notifyDataSetChanged before
     * the list view shows them.
     */
    public ArrayList<MessageHeadModel> getData() {
        return messageHeadList;
    }

    @Override
    public MessageHeadModel getItem(int position) {
        return messageHeadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes for an entry whenever items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view_holder;

        // A view is inflated only when no recycled view is offered; the new holder is stored in
        // the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_message_head, null);
            view_holder = new ViewHolder();
            view_holder.txtName = (TextViewRegular) convertView.findViewById(R.id.txtName);
            view_holder.imgProfilePicture = (SimpleDraweeView) convertView.findViewById(R.id.imgProfilePicture);
            view_holder.txtMessage = (TextViewRegular) convertView.findViewById(R.id.txtMessage);
            view_holder.txtDate = (TextViewRegular) convertView.findViewById(R.id.txtDate);

            convertView.setTag(view_holder);
        } else {
            // Reused views always hold this adapter's ViewHolder, because there is only one row
            // layout.
            view_holder = (ViewHolder) convertView.getTag();
        }
        final MessageHeadModel object = messageHeadList.get(position);

        view_holder.txtName.setText(object.getFirst_name());
        view_holder.txtMessage.setText(object.getMessage());
        view_holder.txtDate.setText(object.getDate());

        // The image is set again on every bind, which replaces whatever a recycled row showed
        // before.
        final Uri uri = Uri.parse(object.getImage());
        view_holder.imgProfilePicture.setImageURI(uri);

        return convertView;
    }

    /**
     * Caches one row's child views so that reuse skips the findViewById calls.
     */
    public class ViewHolder {
        TextViewRegular txtName, txtMessage, txtDate;
        SimpleDraweeView imgProfilePicture;
    }
}
