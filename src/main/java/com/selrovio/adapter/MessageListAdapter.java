/*
 * Shows a chat conversation in a RecyclerView using four row layouts: incoming or outgoing, each
 * as either text or image. getItemViewType turns each message's two flags into one of four type
 * codes. onCreateViewHolder uses that code to pick a layout and holder class, and onBindViewHolder
 * uses the holder's type to choose a configure method. Image rows treat the message text as an
 * image URI and open it in a pop-up when tapped. The Context saved when holders are created is
 * what that pop-up uses.
 */
package com.selrovio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.common.Print;
import com.selrovio.helper.AdjustableDraweeView;
import com.selrovio.luvtuch.R;
import com.selrovio.model.MessageModel;
import com.selrovio.view.CommonView;
import com.selrovio.view.TextViewRegular;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MessageModel> dataList;
    /**
     * The four view-type codes; onCreateViewHolder and onBindViewHolder both switch on exactly
     * these values.
     */
    private final int INCOMING_TEXT = 1, INCOMING_IMAGE = 2, OUTGOING_TEXT = 3, OUTGOING_IMAGE = 4;
    private Context context;

    public MessageListAdapter(ArrayList<MessageModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        MessageModel model = dataList.get(position);
        // Example: a message with is_incoming true and is_image true maps to INCOMING_IMAGE (2);
        // one with both false maps to OUTGOING_TEXT (3).
        return model.is_incoming() ? (model.is_image() ? INCOMING_IMAGE : INCOMING_TEXT) :
                (model.is_image() ? OUTGOING_IMAGE : OUTGOING_TEXT);
    }

    /**
     * Holder for text rows, used by both the incoming and the outgoing text layouts.
     */
    public class TextMessageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imgProfile;
        public TextViewRegular txtMessage, txtDate;

        public TextMessageViewHolder(View v) {
            super(v);
            imgProfile = (SimpleDraweeView) v.findViewById(R.id.imgProfile);
            txtMessage = (TextViewRegular) v.findViewById(R.id.txtMessage);
            txtDate = (TextViewRegular) v.findViewById(R.id.txtDate);
        }
    }

    /**
     * Holder for image rows; imgMessage shows the message's own image.
     */
    public class ImageMessageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imgProfile;
        public AdjustableDraweeView imgMessage;
        public TextViewRegular txtDate;

        public ImageMessageViewHolder(View v) {
            super(v);
            imgProfile = (SimpleDraweeView) v.findViewById(R.id.imgProfile);
            imgMessage = (AdjustableDraweeView) v.findViewById(R.id.imgMessage);
            txtDate = (TextViewRegular) v.findViewById(R.id.txtDate);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row view when it leaves the window, so it does
        // not carry over when the view is reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Saved for the image click listener, which opens its pop-up with this Context.
        context = viewGroup.getContext();

        // Every code that getItemViewType can return has a case here; for any other value the
        // method would return null.
        switch (viewType) {
            case INCOMING_TEXT:
                View v1 = inflater.inflate(R.layout.content_chat_in_text, viewGroup, false);
                viewHolder = new TextMessageViewHolder(v1);
                break;
            case INCOMING_IMAGE:
                View v2 = inflater.inflate(R.layout.content_chat_in_image, viewGroup, false);
                viewHolder = new ImageMessageViewHolder(v2);
                break;
            case OUTGOING_TEXT:
                View v3 = inflater.inflate(R.layout.content_chat_out_text, viewGroup, false);
                viewHolder = new TextMessageViewHolder(v3);
                break;
            case OUTGOING_IMAGE:
                View v4 = inflater.inflate(R.layout.content_chat_out_image, viewGroup, false);
                viewHolder = new ImageMessageViewHolder(v4);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Incoming and outgoing rows share a configure method; only their layouts differ.
        switch (viewHolder.getItemViewType()) {
            case INCOMING_TEXT:
                TextMessageViewHolder in_text = (TextMessageViewHolder) viewHolder;
                configureTextMessageView(in_text, position);
                break;
            case INCOMING_IMAGE:
                ImageMessageViewHolder in_image = (ImageMessageViewHolder) viewHolder;
                configureImageMessageView(in_image, position);
                break;
            case OUTGOING_TEXT:
                TextMessageViewHolder out_text = (TextMessageViewHolder) viewHolder;
                configureTextMessageView(out_text, position);
                break;
            case OUTGOING_IMAGE:
                ImageMessageViewHolder out_image = (ImageMessageViewHolder) viewHolder;
                configureImageMessageView(out_image, position);
                break;
        }
    }

    private void configureTextMessageView(TextMessageViewHolder viewHolder, int position) {
        MessageModel message = dataList.get(position);

        // Errors while loading the profile image are dropped with no log, so the date and text
        // below are still set.
        try {
            Print.e(message.getProfile_image());
            Uri uri = Uri.parse(message.getProfile_image());
            viewHolder.imgProfile.setImageURI(uri);
        } catch (Exception e) {
        }

        try {
            viewHolder.txtDate.setText(message.getDateTime());
            viewHolder.txtMessage.setText(message.getMessage());

        } catch (Exception e) {
            Print.exception(e);
        }

    }

    private void configureImageMessageView(ImageMessageViewHolder viewHolder, int position) {
        MessageModel message = dataList.get(position);

        try {
            Print.e(message.getProfile_image());
            Uri uri = Uri.parse(message.getProfile_image());
            viewHolder.imgProfile.setImageURI(uri);
        } catch (Exception e) {
        }

        try {
            viewHolder.txtDate.setText(message.getDateTime());
        } catch (Exception e) {
            // A failure here returns before the message image and its click listener are set.
            Print.exception(e);
            return;
        }

        try {
            // For image messages the message text holds the image URI.
            final Uri uri = Uri.parse(message.getMessage());
            viewHolder.imgMessage.setImageURI(uri);
            // The listener captures this bind's uri, so a reused row opens its current image.
            viewHolder.imgMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonView.showImagePopUp(context, uri);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live list, not a copy; callers must notify the adapter after changing it.
     */
    public ArrayList<MessageModel> getData() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

}
