/*
 * Shows the about screen with its title set, and closes it when the confirm button is tapped.
 * initViews runs before setListeners because the listener is attached to the button that initViews
 * finds.
 */
package com.sf.afh.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;

public class AboutActivity extends NewBaseActivity {

    private Button confirmButton;

    public AboutActivity() {
        super(R.layout.about_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        setTitleText(getString(R.string.about));
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before finishing, so a caller that started this screen for a
                // result sees success.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
