/*
 * Lets the user change an existing set of interests and hands the chosen ones back to the calling
 * screen. On creation it requests the full interest list from the server. When the launching
 * intent carries an "INTERESTS" list, it draws each interest as a tag and pre-selects the ones
 * whose ids match. A tag click flips the tag between selected and unselected. "Done" returns the
 * selected interests only when there are at least three. Whether a tag is selected is read from
 * its layoutBorderSize: 0.0f means selected and 1.0f means unselected.
 */
package com.selrovio.luvtuch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cunoraz.tagview.OnTagClickListener;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.selrovio.common.Print;
import com.selrovio.model.InterestModel;
import com.selrovio.view.ShowDialoge;
import com.selrovio.volley.VolleyJsonBodyRequest;
import com.selrovio.volley.VolleyResponseError;
import com.selrovio.volley.VolleyResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInterestEditor extends AppCompatActivity {

    private Activity activity;
    private Context context;
    private Intent intent;
    private TagView tagInterests;
    /**
     * Holds the tags last read from or pushed into tagInterests; the network callback and both
     * click handlers overwrite it, so it has no lasting meaning between events.
     */
    private List<Tag> tagList;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_selection);

        activity = this;
        context = this;
        intent = getIntent();

        tagInterests = (TagView) findViewById(R.id.interest_selection_tagInterests);
        btnDone = (Button) findViewById(R.id.interest_selection_btnDone);

        //get interests

        getInterestList();
        // The click toggles only the tapped tag; the other tags keep their state, and the server
        // is not contacted until the result is returned.
        tagInterests.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int i) {
                tagList = tagInterests.getTags();
                //remove clicked tag, toggle its state and put it back at the same position
                tagList.remove(tag);
                // The border size doubles as the selection flag, so the colours and the border
                // size must change together; otherwise "Done" would disagree with what the user
                // sees.
                if (tag.layoutBorderSize == 1.0f) {
                    tag.layoutColor = Color.parseColor("#FD2366");
                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                    tag.tagTextColor = Color.parseColor("#FFFFFF");
                    tag.layoutColorPress = Color.WHITE;
                    tag.layoutBorderSize = 0.0f;
                }
                else {
                    tag.layoutColor = Color.parseColor("#FFFFFF");
                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                    tag.tagTextColor = Color.parseColor("#FD2366");
                    tag.layoutColorPress = Color.TRANSPARENT;
                    tag.layoutBorderSize = 1.0f;
                }
                // Reinserting at index i keeps the tag's place; for example, a tag tapped at index
                // 2 with border 1.0f goes back at index 2 with border 0.0f, now counted as
                // selected.
                tagList.add(i, tag);
                // The view is cleared and refilled from the edited list so that the changed
                // colours are drawn.
                tagInterests.removeAll();
                tagInterests.addTags(tagList);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagList = tagInterests.getTags();
                ArrayList<InterestModel> interestList = new ArrayList<InterestModel>();
                // Tags are read back from the view, so the returned order follows the order the
                // server sent and not the order of the clicks.
                for(Tag tag : tagList){
                    //selected
                    if(tag.layoutBorderSize == 0.0f){
                        InterestModel interestModel = new InterestModel();
                        interestModel.setId(tag.id);
                        interestModel.setName(tag.text);
                        interestList.add(interestModel);
                    }
                }
                // With fewer than three selected, the activity stays open and only a message is
                // shown, so the caller never gets a shorter list through RESULT_OK.
                if(interestList.size() >= 3) {
                    Intent intent = new Intent();
                    // Sent as a Serializable ArrayList under "INTERESTS_SELECTED"; the caller must
                    // read that same key.
                    intent.putExtra("INTERESTS_SELECTED", interestList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else{
                    ShowDialoge.message(context, "Select at least 3 Interests");
                }
            }
        });
    }

    /**
     * Only defers to the superclass; no state is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * get list of all interests
     */
    private void getInterestList() {
        try {

            JSONObject jRequest = new JSONObject();
            jRequest.put("function", "getInterestInfo");
            jRequest.put("token", "");

            // The request is asynchronous, so the tag view stays empty until onResponse runs and
            // builds the tags.
            VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", jRequest, true, "Loading...", new VolleyResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Without an "INTERESTS" extra, the response is ignored entirely and no
                        // tags are shown, so callers must always pass the current selection, even
                        // if it is empty.
                        if(intent != null && intent.hasExtra("INTERESTS")){
                            ArrayList<InterestModel> selectedInterestList = (ArrayList<InterestModel>) intent.getSerializableExtra("INTERESTS");

                            ArrayList<InterestModel> allInterestList = new ArrayList<InterestModel>();

                            // A missing "details" array, or an entry without "interest_id" or
                            // "title", throws JSONException and goes to the catch below. In that
                            // case no tags are drawn.
                            JSONArray interestJsonArray = response.getJSONArray("details");
                            for (int i = 0; i < interestJsonArray.length(); i++) {
                                JSONObject InterestJObject = interestJsonArray.getJSONObject(i);
                                InterestModel interestModel = new InterestModel();
                                interestModel.setId(InterestJObject.getInt("interest_id"));
                                interestModel.setName(InterestJObject.getString("title"));
                                interestModel.setSelected(false);

                                // Matches by id only. For example, with server ids 1, 2, 3 and a
                                // selected list holding id 2, only interest 2 is marked selected.
                                // Selected ids that the server no longer lists are dropped.
                                for(InterestModel selectedInterest : selectedInterestList){
                                    if(selectedInterest.getId() == interestModel.getId()){
                                        interestModel.setSelected(true);
                                        break;
                                    }
                                }
                                allInterestList.add(interestModel);
                            }
                            tagList = new ArrayList<>();
                            for(InterestModel interest : allInterestList){
                                Tag tag = new Tag(interest.getName());
                                tag.id = interest.getId();
                                if(interest.isSelected()) {
                                    //selected
                                    tag.radius = 12.0f;
                                    tag.layoutColor = Color.parseColor("#FD2366");
                                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                                    tag.tagTextColor = Color.parseColor("#FFFFFF");
                                    tag.layoutColorPress = Color.WHITE;
                                    tag.layoutBorderSize = 0.0f;
                                }
                                else{
                                    //not selected
                                    tag.radius = 12.0f;
                                    tag.layoutColor = Color.parseColor("#FFFFFF");
                                    tag.layoutBorderColor = Color.parseColor("#FD2366");
                                    tag.tagTextColor = Color.parseColor("#FD2366");
                                    tag.layoutColorPress = Color.TRANSPARENT;
                                    tag.layoutBorderSize = 1.0f;
                                }
                                tagList.add(tag);
                            }
                            // Clearing first keeps tags from doubling if a response is handled
                            // more than once.
                            tagInterests.removeAll();
                            tagInterests.setPadding(10, 10, 10, 10);
                            tagInterests.addTags(tagList);
                        }

                    } catch (JSONException e) {
                        Print.exception(e);
                        ShowDialoge.somethinWentWrong(context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyResponseError error) {
                    // Request failures show the error's own title and message; the tag view is
                    // left unchanged.
                    ShowDialoge.titledMessage(context, error.getTitle(), error.getMessage());
                }
            });

        } catch (JSONException e) {
            Print.exception(e);
            ShowDialoge.somethinWentWrong(context);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, so the caller keeps its old selection; the "MSG" extra is attached
        // to the cancelled result.
        Intent intent = new Intent();
        intent.putExtra("MSG", 12);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
}
