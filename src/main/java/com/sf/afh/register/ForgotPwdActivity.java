/*
 * Runs a three-step password reset on one layout: the user enters a phone number, then the SMS
 * code sent to it, then a new password twice. The click handler of each step hides that step's
 * container and button and shows the next ones, so all state lives in this activity's view fields.
 * A shared ForgotPwdCountDownTimer locks the resend button for 60 seconds after every code request
 * and is cancelled once the code step is passed or the activity is destroyed. Only the last step
 * sends phone, code and password together through cmdCenter; earlier the code is only checked for
 * being non-blank.
 */
package com.sf.afh.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;
import com.sf.afh.util.PhoneUtil;
import com.sf.afh.util.StringUtil;
import com.sf.afh.util.ToastUtil;

/**
 * 忘记密码
 */
public class ForgotPwdActivity extends NewBaseActivity {

    View inputPhoneContainer;
    View confirmCalibrateContainer;
    View completeRegisterContainer;
    Button sendCalibrateButton;
    Button confirmCalibrateButton;
    Button completeRegisterButton;
    Button resentCalibrateButton;
    EditText phoneNumberEdit;
    EditText receiveCalibrateEdit;
    EditText passwordFirstEdit;
    EditText passwordSecondEdit;
    TextView phoneNumberText;
    /**
     * Started by the send and resend handlers and cancelled by the confirm handler and onDestroy;
     * it writes straight into resentCalibrateButton.
     */
    ForgotPwdCountDownTimer countDownTimer;

    public ForgotPwdActivity() {
        super(R.layout.forgot_pwd_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTimer();
        initViews();
        initListeners();
    }

    @Override
    public View[] getInputFields() {
        // Hands the four text inputs to the base class, in the order the user fills them.
        return new View[] {phoneNumberEdit, receiveCalibrateEdit, passwordFirstEdit, passwordSecondEdit};
    }

    private void initTimer() {
        // 60000 ms in total with a tick every 1000 ms, so the resend button counts down for about
        // a minute before it is enabled again.
        countDownTimer = new ForgotPwdCountDownTimer(this, 60000, 1000);
    }

    /**
     * Must run before initListeners, which uses these fields. The timer may be built first because
     * it reads the button only when it ticks.
     */
    private void initViews() {
        setTitleText(getString(R.string.forgot_pwd));
        inputPhoneContainer = findViewById(R.id.input_phone_number_container);
        confirmCalibrateContainer = findViewById(R.id.confirm_calibrate_container);
        completeRegisterContainer = findViewById(R.id.complete_register_container);
        sendCalibrateButton = (Button) findViewById(R.id.send_calibrate_button);
        confirmCalibrateButton = (Button) findViewById(R.id.confirm_calibrate_button);
        completeRegisterButton = (Button) findViewById(R.id.complete_register_button);
        resentCalibrateButton = (Button) findViewById(R.id.resent_calibrate_button);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit_view);
        receiveCalibrateEdit = (EditText) findViewById(R.id.receive_calibrate_number);
        passwordFirstEdit = (EditText) findViewById(R.id.password_first_calibrate_edit);
        passwordSecondEdit = (EditText) findViewById(R.id.password_second_calibrate_edit);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_text_view);
    }

    private void initListeners() {
        sendCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank, then format through PhoneUtil. The first failure
                // shows a toast, puts focus back on the phone field and keeps the screen on step
                // one.
                String phone = getPhoneNumber();
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_number_not_null));
                    phoneNumberEdit.requestFocusFromTouch();
                } else if (!PhoneUtil.isValidPhone(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_number_error));
                    phoneNumberEdit.requestFocusFromTouch();
                } else {
                    // Requests the code and moves to step two: the phone field and send button are
                    // hidden, and the number is echoed in phoneNumberText. Resend stays disabled
                    // and gray until the timer's onFinish enables it.
                    cmdCenter.cRequestSendVerifyCode(phone);
                    inputPhoneContainer.setVisibility(View.GONE);
                    confirmCalibrateContainer.setVisibility(View.VISIBLE);
                    sendCalibrateButton.setVisibility(View.GONE);
                    confirmCalibrateButton.setVisibility(View.VISIBLE);
                    phoneNumberText.setText(phone);
                    resentCalibrateButton.setEnabled(false);
                    resentCalibrateButton.setBackgroundResource(R.drawable.gray);
                    countDownTimer.start();
                }
            }
        });

        confirmCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(getReceiveCode())) {
                    ToastUtil.showToast(getString(R.string.calibrate_number_not_null));
                    receiveCalibrateEdit.requestFocusFromTouch();
                } else {
                    confirmCalibrateContainer.setVisibility(View.GONE);
                    completeRegisterContainer.setVisibility(View.VISIBLE);
                    confirmCalibrateButton.setVisibility(View.GONE);
                    completeRegisterButton.setVisibility(View.VISIBLE);
                    // Cancelling skips onFinish, so the resend button stays disabled once the code
                    // step is left.
                    countDownTimer.cancel();
                }
            }
        });

        completeRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The getters trim both entries, so surrounding spaces are ignored; for example "
                // abc" and "abc" count as equal.
                String pwd = getPassword();
                String confirm = getPasswordConfirm();
                if (StringUtil.isBlank(pwd)) {
                    ToastUtil.showToast(getString(R.string.password_not_null));
                    passwordFirstEdit.requestFocusFromTouch();
                } else if (StringUtil.isBlank(confirm)) {
                    ToastUtil.showToast(getString(R.string.password_not_null));
                    passwordSecondEdit.requestFocusFromTouch();
                } else if (!pwd.equals(confirm)) {
                    ToastUtil.showToast(getString(R.string.two_pwd_not_equal));
                    passwordSecondEdit.requestFocusFromTouch();
                } else {
                    // Phone and code are read again from their fields, which were only hidden, not
                    // cleared. The success toast and finish() follow at once, without waiting for
                    // any result from cmdCenter.
                    cmdCenter.cChangeUserPasswordWithCode(getPhoneNumber(), getReceiveCode(), pwd);
                    ToastUtil.showToast(getString(R.string.pwd_already_reset));
                    finish();
                }
            }
        });

        resentCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the number validated in step one; its field is hidden by now and cannot
                // be edited.
                cmdCenter.cRequestSendVerifyCode(getPhoneNumber());
                resentCalibrateButton.setEnabled(false);
                resentCalibrateButton.setBackgroundResource(R.drawable.gray);
                countDownTimer.start();
            }
        });
    }

    /**
     * Each getter reads the current text of its field and trims whitespace, so callers always get
     * the latest entry.
     */
    final String getPhoneNumber() {
        return phoneNumberEdit.getText().toString().trim();
    }

    final String getReceiveCode() {
        return receiveCalibrateEdit.getText().toString().trim();
    }

    final String getPassword() {
        return passwordFirstEdit.getText().toString().trim();
    }

    final String getPasswordConfirm() {
        return passwordSecondEdit.getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no pending tick or finish callback updates this activity's
        // button after it is destroyed.
        countDownTimer.cancel();
    }


}
