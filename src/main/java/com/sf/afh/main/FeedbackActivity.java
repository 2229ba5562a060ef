/*
 * A feedback screen that sets its title and closes when the confirm button is pressed; nothing
 * entered on it is read or sent by this code.
 */
package com.sf.afh.main;

import android.os.Bundle;
import android.view.View;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;

public class FeedbackActivity extends NewBaseActivity {

    public FeedbackActivity() {
        super(R.layout.feedback_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.idea_feedback));
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
