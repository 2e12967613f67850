/*
 * Second registration step: checks the verification code the user types against the expected one,
 * and lets the user ask for a new code after a countdown. onCreate sets up the layout, restores
 * the countdown length after a configuration change and calls init. init wires the next button,
 * reads authCode from the launching intent and starts the first countdown. A resend click runs a
 * worker thread whose JSON result reaches the main-thread handler, which may replace authCode and
 * always restarts the countdown. The resend button only gets its click listener when a countdown
 * finishes.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机验证码界面
 */
public class PhoneNumRegister2Activity extends FatherActivity {

    private EditText et_register2_checkout;
    private Button bt_register2_next, bt_register2_countdown;
    /**
     * Countdown length in milliseconds: 1200 * 100 = 120000, two minutes. Being static, it is
     * shared by every instance and is overwritten from saved state in onCreate before init builds
     * a timer with it.
     */
    private static long myTime = 1200 * 100;
    private Mresult mresult = new Mresult();
    /**
     * authCode holds the expected code, first from the launching intent's extra and later from a
     * resend response.
     */
    private String authCode, TAG = this.getClass().getSimpleName();
    private Handler handler;
    /**
     * The launching intent, kept so its extras can be read and passed on to the next step.
     */
    public Intent intent;
    private CountDownTimer myTimer;
    private KeyboardLayout ll_root;

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 验证码校验
                case R.id.bt_register2_next:
                    // Blank or whitespace-only input is rejected first; input equal to authCode
                    // moves on, anything else shows an error toast. If authCode is null, no input
                    // matches.
                    if (et_register2_checkout.getText().toString().trim().equals("")) {
                        MyToast.makeText(PhoneNumRegister2Activity.this, "验证码不能为空", 0, 0).show();
                    } else if (et_register2_checkout.getText().toString().trim().equals(authCode)) {
                        // Reusing the launching intent carries its extras, including phoneNum,
                        // which the next activity reads.
                        intent.setClass(PhoneNumRegister2Activity.this, PhoneNumRegister3Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
                    } else {
                        MyToast.makeText(PhoneNumRegister2Activity.this, "验证码不正确", 0, 0).show();
                    }
                    break;

                // 重新发送验证码
                case R.id.bt_register2_countdown:
                    if (!mresult.checkNetState(PhoneNumRegister2Activity.this)) {
                        AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
                        MyToast.makeText(PhoneNumRegister2Activity.this, "网络不给力", 0, 0).show();
                    } else {
                        new Thread(new Runnable() {
                            // The message is taken from the handler while the Runnable is built on
                            // the main thread, then filled in and sent from the worker.
                            Message msg = handler.obtainMessage();

                            @Override
                            public void run() {
                                try {
                                    // 发送一次验证码
                                    JSONObject json = new API().checkPhoneNum(intent.getStringExtra("phoneNum"));
                                    msg.obj = json;
                                    // what = 1 together with arg1 = 2 is the pair the handler
                                    // checks to recognise a resend result.
                                    msg.what = 1;
                                    msg.arg1 = 2;
                                    msg.sendToTarget();
                                } catch (APIException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_phone_num_register2);
        setTitleBar();
        // 数据恢复,恢复最新的timer对象。cancel()之前的。
        if (savedInstanceState != null) {
            myTime = savedInstanceState.getLong("timer_state");
            myTimer = (CountDownTimer) getLastNonConfigurationInstance();
            if (myTimer != null) {
                myTimer.cancel();
            }
        }
        init();

        // 软键盘的弹出和收起——键盘状态改变监听
        ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
        // Stops FxService while the soft keyboard is shown and starts it again when the keyboard
        // hides; other states are ignored.
        ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case KeyboardLayout.KEYBOARD_STATE_SHOW:// 软键盘弹出
                    {
                        // 关闭Service
                        Intent sintent = new Intent(PhoneNumRegister2Activity.this, FxService.class);
                        stopService(sintent);
                        break;
                    }
                    case KeyboardLayout.KEYBOARD_STATE_HIDE:// 键盘收起
                    {
                        // 启动Service
                        Intent intent = new Intent(PhoneNumRegister2Activity.this, FxService.class);
                        startService(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Hands the running timer to the next instance across a configuration change, where onCreate
     * retrieves and cancels it.
     */
    public Object onRetainNonConfigurationInstance() {
        return myTimer;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("timer_state", myTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    private void init() {
        bt_register2_next = (Button) findViewById(R.id.bt_register2_next);
        et_register2_checkout = (EditText) findViewById(R.id.et_register2_checkout);
        bt_register2_countdown = (Button) findViewById(R.id.bt_register2_countdown);
        bt_register2_next.setOnClickListener(onClickListener);
        // Must run before the handler or a click uses intent and authCode.
        intent = getIntent();
        authCode = intent.getStringExtra("authCode");
        // 处理重新发送验证码的结果
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1 && msg.arg1 == 2) {
                    JSONObject json = (JSONObject) msg.obj;

                    try {
                        // A present, non-zero errno shows the response's errstr; otherwise a data
                        // object, if present, supplies the new code from its activation field. A
                        // missing errno counts as success.
                        if (!json.isNull("errno") && json.getInt("errno") != 0) {
                            MyToast.makeText(PhoneNumRegister2Activity.this, json.getString("errstr"), 0, 0).show();
                        } else {
                            if (!json.isNull("data")) {
                                authCode = json.getJSONObject("data").getString("activation");
                            }
                        }
                        // 显示“重新发送验证码”，并设置倒计时
                        myTime = 1200 * 100;
                        // The countdown restarts whether or not the request succeeded; the
                        // listener is removed first so the button ignores clicks until onFinish
                        // attaches it again.
                        bt_register2_countdown.setOnClickListener(null);
                        myTimer = new CountDownTimer(myTime, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Integer division drops the fraction: 45800 ms left shows 45.
                                bt_register2_countdown.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
                            }

                            public void onFinish() {
                                bt_register2_countdown.setEnabled(true);
                                bt_register2_countdown.setText("点击重新发送验证码");
                                bt_register2_countdown.setOnClickListener(onClickListener);
                            }
                        }.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Initial countdown, started as soon as the screen opens: 120000 ms on first launch, or
        // the restored value after a configuration change. Until it finishes the resend button has
        // no click listener.
        myTimer = new CountDownTimer(myTime, 1000) {
            public void onTick(long millisUntilFinished) {
                bt_register2_countdown.setText(millisUntilFinished / 1000 + "秒后可重新发送验证码");
            }

            public void onFinish() {
                bt_register2_countdown.setEnabled(true);
                bt_register2_countdown.setText("点击重新发送验证码");
                bt_register2_countdown.setOnClickListener(onClickListener);
            }
        }.start();
    }
}
