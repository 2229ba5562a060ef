/*
 * Runs phone registration in the same three on-screen steps as the password reset: phone, SMS
 * code, then password twice. Before a code is sent, the user agreement must also be checked,
 * either directly or by confirming AgreementActivity, whose RESULT_OK is caught in
 * onActivityResult. Completion waits for the onSendCodeResult and onRegisterResult callbacks.
 * These post messages to the handler, which shows toasts or closes the screen. On success the
 * phone, password, uid and token are stored through settingManager.
 */
package com.sf.afh.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.afh.R;
import com.sf.afh.component.NewBaseActivity;
import com.sf.afh.util.PhoneUtil;
import com.sf.afh.util.StringUtil;
import com.sf.afh.util.ToastUtil;

/**
 * 注册
 */
public class RegisterActivity extends NewBaseActivity {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. The result callbacks post here so that toasts and finish() run on that
     * thread, whatever thread the callbacks arrive on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

                // msg.what carries an enum ordinal, so reordering handler_key changes the mapping,
                // and a value outside the enum throws. REG_SUCCESS shows a resource string and
                // ignores msg.obj. TOAST shows msg.obj as text. TICK_TIME matches no case and does
                // nothing.
                handler_key what = handler_key.values()[msg.what];
                switch (what) {
                    case REG_SUCCESS:
                        ToastUtil.showToast(getString(R.string.register_successful));

                    finish();
                    break;
                    case TOAST:
                        ToastUtil.showToast((String) msg.obj);
                        break;
            }
        }
    };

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
    CheckBox agreementCheck;
    TextView phoneNumberText;
    private TextView agreementText;
    /**
     * Started by the send and resend handlers and cancelled by the confirm handler and onDestroy;
     * RegisterCountDownTimer writes straight into resentCalibrateButton.
     */
    RegisterCountDownTimer countDownTimer;

    public RegisterActivity() {
        super(R.layout.register_activity);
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
        return new View[] {phoneNumberEdit, receiveCalibrateEdit, passwordFirstEdit, passwordSecondEdit};
    }

    private void initTimer() {
        // 60000 ms with ticks every 1000 ms: about a minute before resend is allowed again.
        countDownTimer = new RegisterCountDownTimer(this, 60000, 1000);
    }

    private void initViews() {
        setTitleText(getString(R.string.account_register));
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
        agreementCheck = (CheckBox) findViewById(R.id.user_agreement_check);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_text_view);
        agreementText = (TextView) findViewById(R.id.user_agreement_text);
    }

    /**
     * Needs initViews to have run, because every listener here is attached to a field that it
     * assigns.
     */
    private void initListeners() {
        sendCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank, format, agreement. The first failure shows a toast
                // and keeps step one; the agreement failure does not move focus.
                String phone = getPhoneNumber();
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_number_not_null));
                    phoneNumberEdit.requestFocusFromTouch();
                } else if (!PhoneUtil.isValidPhone(phone)) {
                    ToastUtil.showToast(getString(R.string.phone_number_error));
                    phoneNumberEdit.requestFocusFromTouch();
                } else if (!agreementCheck.isChecked()) {
                    ToastUtil.showToast(getString(R.string.please_agree_user_agreement));
                } else {
                    //发送短信验证码
                    cmdCenter.cRequestSendVerifyCode(phone);
                    // Moves to step two: phone entry and the send button are hidden, code entry is
                    // shown with the number echoed, and resend stays locked until the timer's
                    // onFinish.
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
                    // Cancelling skips onFinish, so resend stays disabled after the code step is
                    // left.
                    countDownTimer.cancel();
                }
            }
        });

        completeRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank first entry is reported before a blank confirmation, and a mismatch only
                // once both are present; both values are trimmed.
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
                    // Only submits the request. The screen stays open until onRegisterResult
                    // reports success, so a failed registration leaves the user on step three to
                    // try again.
                    cmdCenter.cRegisterPhoneUser(getPhoneNumber(), getReceiveCode(), pwd);

                }
            }
        });

        resentCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送短信验证码
                cmdCenter.cRequestSendVerifyCode(getPhoneNumber());
                // Resend reuses the number validated in step one, whose field is hidden by then.
                resentCalibrateButton.setEnabled(false);
                resentCalibrateButton.setBackgroundResource(R.drawable.gray);
                countDownTimer.start();
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AgreementActivity.class);
            }
        });
    }

    private void openActivity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(getApplicationContext(), targetActivity);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AgreementActivity is the only activity started for a result here. Its confirm button
        // returns RESULT_OK, and leaving it any other way leaves the checkbox as it was. The
        // request code is not checked.
        if (resultCode == RESULT_OK)
            agreementCheck.setChecked(true);
    }

    /**
     * The getters trim the current field text on each call; onRegisterResult reads the fields
     * again directly.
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
        // Stops the countdown so that no callback touches this activity's button after it is
        // destroyed.
        countDownTimer.cancel();
    }


    /**
     * Only REG_SUCCESS and TOAST are posted, by the two result callbacks below.
     */
    enum handler_key {
        TICK_TIME,
        REG_SUCCESS, //注册是否成功
                TOAST,
    }

    @Override
    protected void onRegisterResult(int errorCode, String errorMsg, String uid,String uToken) {
        //注册回掉 错误错误失败处理
        Log.i("error message uid token",errorCode+" "+errorMsg+" "+uid);

        // Success is judged by uid and uToken both being non-empty, not by errorCode. On failure,
        // errorMsg is shown as a toast and nothing is stored.
        if(uid.equals("") || uToken.equals("")){
        //执行异常处理
            Message msg = new Message();
            msg.what = handler_key.TOAST.ordinal();
            msg.obj = errorMsg;
            handler.sendMessage(msg);

        }else{
        //关闭出验证码界面
        Message msg = new Message();
        // The handler shows the success resource string and finishes the activity; the obj set
        // here is not displayed.
        msg.what = handler_key.REG_SUCCESS.ordinal();
        msg.obj = "注册成功";
        handler.sendMessage(msg);

            //写入用户登记存储

            settingManager.setUserName(phoneNumberEdit.getText().toString().trim());
            // Stores the trimmed first password entry next to the phone number saved just above,
            // then the uid and token returned by registration.
            settingManager.setPassword(passwordFirstEdit.getText().toString().trim());
            settingManager.setUid(uid);
            settingManager.setToken(uToken);

        }

    }

    @Override
    protected  void onSendCodeResult(int errorCode, String errorMsg){
        //发送验证码回调 错误情况失败处理
        Log.i("error message ",errorCode+" "+errorMsg);
        // errorCode 0 means the code was sent, and any other value shows errorMsg. Both paths post
        // TOAST and leave the current step and the timer unchanged.
        if(errorCode!=0){
            //显示错误信息处理
            Message msg = new Message();
            msg.what = handler_key.TOAST.ordinal();
            msg.obj = errorMsg;
            handler.sendMessage(msg);
        }else{
            //显示发送验证码成功 提示
            Message msg = new Message();
            msg.what = handler_key.TOAST.ordinal();
            msg.obj = "发送成功";
            handler.sendMessage(msg);

        }
    }

}
