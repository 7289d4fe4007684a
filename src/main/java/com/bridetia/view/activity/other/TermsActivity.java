/*
 * Shows the terms layout with its toolbar set as the action bar, records the screen with
 * trackScreen, and makes the back icon act like the system back button.
 */
package com.bridetia.view.activity.other;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bridetia.R;
import com.bridetia.view.activity.BaseActivity;

public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        trackScreen("TermsActivity");

        // Calling onBackPressed makes the icon follow the same back handling as the hardware
        // button.
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
