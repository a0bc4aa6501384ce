/*
 * Shows a one-time welcome message that greets the user by name and offers two choices: open the
 * premium subscription purchase screen, or dismiss the welcome.
 */
package com.selrovio.luvtuch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selrovio.common.Common;
import com.selrovio.common.Print;
import com.selrovio.config.Session;
import com.selrovio.view.ButtonRegular;
import com.selrovio.view.TextViewRegular;

public class ActivityWelcomeScreen extends AppCompatActivity {

    //Variables
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        Print.page();
        context = this;
        // Clears the show-welcome flag as soon as the screen opens, so it is not shown again even
        // if the user leaves without pressing a button.
        Session.setShowWelcomeScreen(context, false);

        String name = "";
        Intent intent = getIntent();

        // With no name extra, the empty string is inserted into the greeting as it is.
        if (intent != null && intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }

        TextViewRegular txtDialog = (TextViewRegular) findViewById(R.id.welcome_txtWelcomeDialog);
        ButtonRegular btnSubscribe = (ButtonRegular) findViewById(R.id.welcome_btnSubscribe);
        ButtonRegular btnNotNow = (ButtonRegular) findViewById(R.id.welcome_btnNotNow);

        txtDialog.setText(Common.injectInsideStringResource(context, R.string.hello_x_we_have_enabled_free_bronze_subscription_for_you_please_go_ahead_and_explore_luvtuch, name));

        btnSubscribe.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ActivityPurchasePremiumSubscription.class);
                        // Clear-top plus new-task launches the purchase screen and removes any
                        // activities above an existing copy of it; this screen then finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
        );

        btnNotNow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    /**
     * Back does nothing here, so the two buttons are the only way out.
     */
    @Override
    public void onBackPressed() {
        // back button is disabled on this screen
    }
}
