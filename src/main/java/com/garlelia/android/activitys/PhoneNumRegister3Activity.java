/*
 * Third registration step: takes a username and password, registers them with the phone number
 * from the launching intent, then loads the new user's profile. A click validates the fields and
 * registerGarlelia calls the API on a worker thread, which records the outcome in the shared
 * mresult and saves the login data to sp on success. The worker always messages the main-thread
 * handler, which closes the progress dialog and either shows the error or starts UserInfoTask.
 * That task copies the profile into account and sp, then opens UserHomeActivity, or on failure
 * clears sp and shows the error.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.MyTextWatcher;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumRegister3Activity extends FatherActivity {

    private EditText et_register3_username, et_register3_pwd;
    private ImageView iv_register3_username_icon, iv_register3_pwd_icon;
    private Button bt_register3_next;
    /**
     * Error state written by the registration thread and by UserInfoTask, then read on the main
     * thread by the handler and onPostExecute to choose the next step.
     */
    private Mresult mresult = new Mresult();
    private Handler handler;
    private String TAG = this.getClass().getSimpleName();
    public Intent intent;
    private String username, password, phoneNum;
    private KeyboardLayout ll_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_phone_num_register3);
        setTitleBar();
        init();
    }

    private void init() {
        // Read first, because the click listener takes phoneNum from it on every click.
        intent = getIntent();
        et_register3_username = (EditText) findViewById(R.id.et_register3_username);
        et_register3_pwd = (EditText) findViewById(R.id.et_register3_pwd);
        iv_register3_username_icon = (ImageView) findViewById(R.id.iv_register3_username_icon);
        iv_register3_pwd_icon = (ImageView) findViewById(R.id.iv_register3_pwd_icon);
        et_register3_username.addTextChangedListener(new MyTextWatcher(et_register3_username,
                iv_register3_username_icon, R.drawable.login_register_user, R.drawable.login_register_user_r));
        et_register3_pwd.addTextChangedListener(new MyTextWatcher(et_register3_pwd, iv_register3_pwd_icon,
                R.drawable.login_register_lock, R.drawable.login_register_lock_r));
        bt_register3_next = (Button) findViewById(R.id.bt_register3_next);
        bt_register3_next.setOnClickListener(onClickListener);
        // 处理注册结果
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what = 1 is set in the worker's finally block, so this branch runs after every
                // registration attempt, including ones that threw, and dismisses the progress
                // dialog.
                if (msg.what == 1) { // 注册手机号账号的子线程
                    stopProgressDialog();
                    if (!mresult.isRight()) {
                        // 注册失败
                        MyToast.makeText(PhoneNumRegister3Activity.this, mresult.getErrstr(), 0, 0).show();
                    } else {
                        // 手机号注册成功
                        UserInfoTask task = new UserInfoTask(); // 注册成功的话，获取个人信息
                        task.execute();
                    }
                }
            }
        };
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 第三步界面注册校验
            phoneNum = intent.getStringExtra("phoneNum"); // 手机号
            username = et_register3_username.getText().toString().trim(); // 用户名
            password = et_register3_pwd.getText().toString().trim(); // 密码
            if (!ParamUtil.validateParams(username, password)) {// 验证参数
                MyToast.makeText(PhoneNumRegister3Activity.this, "注册信息不能为空", 0, 0).show();
            } else {
                registerGarlelia(phoneNum, username, password);
            }
        }
    };

    /**
     * 3.手机号注册，并自动登录
     */
    private void registerGarlelia(final String phoneNum, final String username, final String password) {
        // 第三步手机号注册账号
        if (!mresult.checkNetState(PhoneNumRegister3Activity.this)) {
            MyToast.makeText(PhoneNumRegister3Activity.this, "网络不给力", 0, 0).show();
        } else {
            startProgressDialog(PhoneNumRegister3Activity.this, "正在提交服务器...");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    JSONObject json;
                    try {
                        json = new API().phoneNumRegisterGarlelia(username, password, phoneNum);
                        // A missing errno or errstr key throws JSONException and is reported as a
                        // data error.
                        setError(mresult, json.getInt("errno"), json.getString("errstr"));
                        if (mresult.isRight()) {
                            // Saved only when the response reports success; commit writes
                            // synchronously, so the values are stored before the handler is
                            // notified.
                            sp.edit().putString("username", username).putString("phoneNum", phoneNum)
                                    .putString("garlelia_auth", json.getString("garlelia_auth")).commit();
                            msg.obj = json;
                        }
                    } catch (APIException e) {
                        // Each caught failure records error code 1 with a message that the handler
                        // shows as a toast.
                        setError(mresult, 1, "网络不给力");
                        printError(TAG + " APIException: " + e.getMessage());
                    } catch (JSONException e) {
                        setError(mresult, 1, "数据错误");
                        printError(TAG + " JSONException:" + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Sent from finally so the handler is notified on success and on both
                        // caught failures; msg.obj is set only on success and the handler does not
                        // read it.
                        msg.what = 1;
                        msg.sendToTarget();
                    }
                }
            }).start();
        }
    }


    /**
     * 获得用户信息 异步任务
     */
    private class UserInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A missing key in the profile sends control to the JSONException branch; sp is then
            // not written because its commit comes last, though account may already hold some new
            // values.
            try {
                // 获取用户资料
                JSONObject json = new API(PhoneNumRegister3Activity.this).getUserInfo();
                // 访问服务器中的方法，返回的是json

                mresult.setError(json.getInt("errno"), json.getString("errstr"));// 将json里的
                // 错误码和错误信息放到mresult中
                if (mresult.isRight()) {// 服务器中方法无错
                    // 获得返回的json对象json,并取出里面的key为（data）的json对象
                    JSONObject jObject = json.getJSONObject("data").getJSONObject("user_info");
                    System.out.println(jObject.toString());
                    // 获得头像
                    account.setAvatar(jObject.getString("avatar"));
                    // 获得阶段
                    account.setStage(jObject.getString("stage"));
                    // 获得性别
                    account.setSex(jObject.getString("sex"));
                    // 获得签名档
                    account.setSignature(jObject.getString("signature"));
                    // 获得行业
                    account.setIndustry(jObject.getString("industry"));
                    // 获得用户名
                    account.setUsername(jObject.getString("username"));
                    // 获得省份
                    account.setProvince(jObject.getString("province"));
                    // 获得kaoder号
                    account.setUid(jObject.getString("uid"));
                    // 获得省份id
                    account.setProvince_id(jObject.getInt("province_id"));
                    // 获得行业id
                    account.setIndustry_id(jObject.getInt("industry_id"));
                    // 获得阶段id
                    account.setStage_id(jObject.getInt("stage_id"));
                    // 获得性别id（男1，女0，保密2）
                    if (jObject.getString("sex").equals("男")) {
                        // Any other sex value leaves sex_id as account already had it.
                        account.setSex_id(1);
                    } else if (jObject.getString("sex").equals("女")) {
                        account.setSex_id(0);
                    } else if (jObject.getString("sex").equals("保密")) {
                        account.setSex_id(2);
                    }
                    // 保存账户信息
                    sp.edit().putString("avatar", account.getAvatar()).putString("stage", account.getStage())
                            .putString("sex", account.getSex()).putString("signature", account.getSignature())
                            .putString("industry", account.getIndustry()).putString("username", account.getUsername())
                            .putString("province", account.getProvince()).putString("uid", account.getUid())
                            .putInt("province_id", account.getProvince_id()).putInt("industry_id", account.getIndustry_id())
                            .putInt("stage_id", account.getStage_id()).putInt("sex_id", account.getSex_id()).commit();
                } else {
                    // Replaces the server's message with a fixed one for the toast in
                    // onPostExecute; the error code set above is left as it is.
                    mresult.setErrstr("获取个人资料失败");
                }
            } catch (APIException e) {// 获取个人资料异常
                mresult.setError(1, "网络不给力");
                mresult.printError(TAG + " APIException: " + e.getMessage());
            } catch (JSONException e) {// json数据异常
                mresult.setError(1, "数据错误");
                mresult.printError(TAG + " APIException: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgressDialog();
            // On success opens the home screen, finishes this activity and then calls
            // MyApplication exit; this activity and the previous step both registered there
            // through addActivity in onCreate.
            if (mresult.isRight()) {
                // 获取个人资料成功
                Intent intent = new Intent(PhoneNumRegister3Activity.this, UserHomeActivity.class);
                startActivity(intent); // 进入用户主页
                overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
                finish();
                MyApplication.getInstance().exit();
            } else {
                // On failure every key in sp is cleared, including the garlelia_auth and username
                // saved by the registration thread, and the user stays on this screen.
                sp.edit().clear().commit();
                MyToast.makeText(PhoneNumRegister3Activity.this, mresult.getErrstr(), 0, 0)
                        .show();
            }
        }
    }
}
