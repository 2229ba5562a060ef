/*
 * Shows the user agreement and reports acceptance back to whoever started it for a result. Tapping
 * the confirm button returns RESULT_OK and closes the screen, and RegisterActivity then ticks its
 * agreement checkbox. Leaving the screen any other way returns no RESULT_OK.
 */
package com.sf.afh.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;

public class AgreementActivity extends NewBaseActivity {

    private Button confirmButton;

    public AgreementActivity() {
        super(R.layout.agreement_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    private void initViews() {
        setTitleText(getString(R.string.register_agreement_title));
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish() so that it reaches the calling activity.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
