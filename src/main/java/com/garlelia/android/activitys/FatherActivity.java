/*
 * Base screen that other activities extend to share login state, progress dialogs and lifecycle
 * hooks. onCreate registers the activity with MyApplication, loads the common title bar layout,
 * opens the "kaoderv3" preferences and copies the stored login fields into a static Account
 * through setLoginState. Because account, sp and isLogin are static, every subclass instance reads
 * and refreshes the same values. onRestart refreshes them again, onResume reports to
 * MobclickAgent, calls the getLastPageData hook and starts FxService, and onPause stops FxService
 * if it is running.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Account;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.umeng.analytics.MobclickAgent;

public class FatherActivity extends Activity{
    /**
     * Static, so one Account is shared by every instance; setLoginState creates it once and then
     * updates it in place.
     */
    protected static Account account;
    protected static SharedPreferences sp;
    protected static boolean isLogin = false;
    /**
     * Created lazily by startProgressDialog and set back to null when stopped or destroyed.
     */
    protected ThreadSuccessDialog customDialog = null;
    //titleBar的ui组件的声明
    protected RelativeLayout title_bar;
    protected TextView pageTitle;
    protected Button menuButton,actionButton1,actionButton2;
    protected ImageView empty_content,reply_empty_content;
    protected View emptyView;
    protected TextView emptyInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_title_bar);
        menuButton = (Button) findViewById(R.id.menu_button);

        // Must run before setLoginState, which reads sp.
        sp = this.getSharedPreferences("kaoderv3", Activity.MODE_PRIVATE);
        this.setLoginState();

    }

    /**
     * 刷新账号信息
     */
    public void setLoginState(){
        if(account == null)
            account = new Account();
        // Login depends only on whether the garlelia_auth key exists: a stored empty string still
        // counts as logged in, and only an absent key gives false.
        isLogin = sp.getString("garlelia_auth", null)!=null?true:false;
        // When not logged in, nothing is cleared, so the shared Account keeps whatever values it
        // held before.
        if(isLogin==true){
            account.setEmail(sp.getString("email", ""));
            account.setPassword(sp.getString("password", ""));
            account.setAvatar(sp.getString("avatar", ""));
            account.setUsername(sp.getString("username", ""));
            account.setGarlelia_auth(sp.getString("garlelia_auth", ""));
            account.setPhoneNum(sp.getString("phoneNum", ""));
            account.setStage(sp.getString("stage", ""));
            account.setSex(sp.getString("sex", ""));
            account.setSignature(sp.getString("signature", ""));
            account.setIndustry(sp.getString("industry", ""));
            account.setProvince(sp.getString("province", ""));
            account.setUid(sp.getString("uid", ""));
            // Integer ids fall back to 0 when their keys are absent.
            account.setProvince_id(sp.getInt("province_id", 0));
            account.setIndustry_id(sp.getInt("industry_id", 0));
            account.setStage_id(sp.getInt("stage_id", 0));
            account.setSex_id(sp.getInt("sex_id", 0));
        }
    }
    /**
     * 配置标题栏菜单按钮
     */
    public void setTitleBar(){
        // Looks the button up in whatever layout is current when this is called, so call it after
        // the final setContentView.
        menuButton = (Button) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FatherActivity.this.finish();
                overridePendingTransition(R.layout.push_right_in,R.layout.push_right_out);
            }
        });
    }
    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title){
        // Requires pageTitle to be bound to a view first.
        pageTitle.setText(title);
    }


    /**
     * 发生异常的情况下 + 打印错误日志
     * @param errorMsg
     */
    protected void printError(String errorMsg){
        System.err.println(errorMsg);
    }
    /**
     *客户端自定义错误信息
     * @param mresult Mresult对象
     * @param error  错误码
     * @param msg    错误信息
     */
    protected void setError(Mresult mresult,int error,String msg){
        mresult.setErrno(error);
        mresult.setErrstr(msg);
    }
    /**
     * 自定义进度条
     * @param context 上下文
     * @param msg     进度条信息
     */
    public void startProgressDialog(Context context, String msg) {
        // If a dialog already exists, msg is ignored and only show is called, so the first message
        // stays until stopProgressDialog runs.
        if (customDialog == null) {
            customDialog = ThreadSuccessDialog.createDialog(context);
            // A null msg falls back to the default loading text.
            if(msg==null)
                msg = "正在加载...";
            customDialog.setMessage(msg);
        }
        customDialog.show();
    }

    /**
     * 结束自定义进度条
     */
    public void stopProgressDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            // Clearing the field makes the next startProgressDialog build a new dialog with its
            // own message.
            customDialog = null;
        }
    }
    /**
     * 设置自定义进度条是否可取消
     * @param cancelable
     */
    public void setDialogCancelable(boolean cancelable) {
        // Does nothing when no dialog is open.
        if (customDialog != null) {
            customDialog.setCancelable(cancelable);
        }
    }
    public void addEmptyView(Activity context,ListView lv,String on_loading) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.emptyview,
                null);
        empty_content = (ImageView)emptyView.findViewById(R.id.empty_content);
        reply_empty_content = (ImageView)emptyView.findViewById(R.id.reply_empty_content);

        // The ListView shows emptyView or hides it depending on whether its adapter is empty.
        lv.setEmptyView(emptyView);

    }
    public void setAlertText(String text){
        emptyInfo.setText(text);
    }
    /************友盟统计***********/
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 30 * 1000 = 30000 ms, so a return within 30 seconds continues the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(30*1000);
        // Empty hook that subclasses override; it runs on every resume, before the service starts.
        getLastPageData();
        Intent intent = new Intent(FatherActivity.this, FxService.class);
        // Runs on every resume; if FxService is already running, Android delivers another start
        // request to the existing instance instead of creating a new one.
        startService(intent);

    }
    //重回屏幕时，刷新账号信息
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart comes before onResume, so the account is fresh again when the user returns to
        // this screen.
        setLoginState();
    }
    protected void getLastPageData(){
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on the list, and the class-name string must match
        // FxService's fully qualified name for the stop to happen.
        for (ActivityManager.RunningServiceInfo service : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.garlelia.android.service.FxService".equals(service.service.getClassName()))
            {
                Intent intent = new Intent(FatherActivity.this, FxService.class);
                stopService(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog while the activity's window still exists.
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen with the same slide transition as the menu button, and the
            // event still goes on to super.
            this.finish();
            overridePendingTransition(R.layout.push_right_in,R.layout.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
