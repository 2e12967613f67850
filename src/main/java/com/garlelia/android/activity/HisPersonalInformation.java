/*
 * Shows another user's profile and the current follow relation with them. onCreate binds the
 * views, reads the target uid and the relation and private-message codes from the launching
 * intent, creates a UserInfoHandler and starts a UserInfoFetcher on a new thread. bindUserInfo
 * copies fields from the userInfo JSON into the views. updateRelationView turns relationState into
 * the label, colour and background of the relation button. The fields userInfo, uid, relationState
 * and allowPmCode are shared by both methods and are not private, so code outside this class can
 * read or set them.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.util.DensityUtil;

@SuppressLint("NewApi")
public class HisPersonalInformation extends BaseActivity {

    private ImageView avatarView;
    private ImageView unloginFootView,footIcon;
    /**
     * Every getString on this object throws JSONException if the key is absent, so bindUserInfo
     * stops at the first missing field.
     */
    JSONObject userInfo;
    private TextView usernameView;
    private TextView sexView;
    private TextView ageView;
    private TextView signatureView;
    private TextView industryView;
    private TextView provinceView;
    ImageView relationIcon;
    private TextView forumNameView, forumButton;
    String uid;
    Handler handler;
    private ImageView sendIcon;
    Map<String, Object> params;
    /**
     * Holds -1 when the intent has no "ismutual" extra; updateRelationView reacts only to 0, 1 or
     * 2.
     */
    int relationState;
    int allowPmCode;
    TextView relationText;
    private TextView sendText;
    private RelativeLayout relationLayout;
    RelativeLayout sendLayout;
    private LinearLayout forumLayout;
    private Intent intent;
    private String data;
    private String type;
    com.garlelia.android.net.NetworkUtil helper = new com.garlelia.android.net.NetworkUtil();
    Drawable exitForumIcon;
    Drawable followDrawable;
    private Drawable mutualDrawable;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Derived in updateRelationView: true only when allowPmCode is exactly 1.
     */
    boolean allowPm = false;// 记录状态



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_his_person_information);

        initTitleBar();

        setTitleText("TA的个人信息");

        // Must run before the listeners are attached below, or those calls would act on null
        // fields.
        bindViews();

        intent = getIntent();

        data = intent.getStringExtra("data");
        type = intent.getStringExtra("type");
        uid = intent.getStringExtra("uid");

        // -1 is the fallback when the extra is missing, which updateRelationView treats like any
        // code other than 1.
        allowPmCode = intent.getIntExtra("allowpm", -1);
        relationState = intent.getIntExtra("ismutual", -1);

        // The handler field is set before the fetch thread starts.
        initHandler();

        fetchUserInfo();

        // The field clickListener is already non-null here because field initializers run when the
        // activity is constructed.
        relationText.setOnClickListener(clickListener);
        relationIcon.setOnClickListener(clickListener);
        relationLayout.setOnClickListener(clickListener);
        sendText.setOnClickListener(clickListener);

        // This local shadows the clickListener field, so the forum button and footer image get a
        // ForumClickListener while the relation and send views get the field's ClickListener.
        ForumClickListener clickListener = new ForumClickListener(this);
        forumButton.setOnClickListener(clickListener);
        unloginFootView.setOnClickListener(clickListener);

    }

    /**
     * 绑定用户个人信息
     */
    final void bindUserInfo() throws JSONException {
        // 绑定头像
        com.garlelia.android.util.ImageLoader.loadImage(userInfo.getString("avatar")
                , avatarView);
        // 绑定用户信息
        usernameView.setText(userInfo.getString("username"));
        sexView.setText(userInfo.getString("sex"));
        ageView.setText(userInfo.getString("stage"));
        signatureView.setText(userInfo.getString("signature"));
        industryView.setText(userInfo.getString("industry"));
        provinceView.setText(userInfo.getString("province"));

        // An empty forum name leaves forumLayout at the visibility set in the layout; the name is
        // shown only when non-empty.
        if (!userInfo.getString("forumname").equals("")) {
            forumLayout.setVisibility(View.VISIBLE);
            forumNameView.setText(userInfo.getString("forumname"));
        }
        // Replaces the uid taken from the intent with the one in the loaded profile.
        uid = userInfo.getString("uid");

    }

    /**
     * 初始化Handler
     */
    @SuppressLint("NewApi")
    private void initHandler() {
        handler = new UserInfoHandler(this);
    }

    private void fetchUserInfo() {
        Thread thread = new Thread(new UserInfoFetcher(this));
        thread.start();
    }

    public void setViewBackground(ImageView v, Drawable d) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
        // Width grows 12 dp per character of the current relation label: "关注" gives 24+24+20 = 68
        // dp, "已关注" 80 dp, "互相关注" 92 dp. The label must be set before this call for the width to
        // match it.
        int px = DensityUtil.dipToPx(this, 24 + (relationText.length()) * 12 + 20);
        int py = DensityUtil.dipToPx(this, 24);
        // Fresh RelativeLayout params carry no positioning rules, so any rules from the layout XML
        // are dropped.
        v.setLayoutParams(new RelativeLayout.LayoutParams(px, py));
    }

    /**
     * 绑定关系View
     */

    @SuppressLint({"ResourceAsColor", "NewApi"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void updateRelationView() {
        if (allowPmCode == 1) {
            allowPm = true;
        } else {
            allowPm = false;
        }
        // The drawables are reloaded on each call; followDrawable and mutualDrawable come from the
        // same resource.
        Resources res = getResources();
        exitForumIcon = res.getDrawable(R.drawable.exit_forum_icon);
        followDrawable = res.getDrawable(R.drawable.button_small03b);
        mutualDrawable = res.getDrawable(R.drawable.button_small03b);
        // 绑定关系
        if (relationState == 0) {
            relationText.setText("关注");
            relationText.setTextColor(getResources().getColor(
                    R.color.newblue));
            setViewBackground(relationIcon, exitForumIcon);
        } else if (relationState == 1) {
            relationText.setText("已关注");
            relationText.setTextColor(getResources().getColor(
                    R.color.white));
            setViewBackground(relationIcon, followDrawable);
        } else if (relationState == 2) {
            relationText.setText("互相关注");
            relationText.setTextColor(getResources().getColor(
                    R.color.white));
            setViewBackground(relationIcon, mutualDrawable);
        }

    }

    /**
     * 初始化绘制Views
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.iv_his_personal_information_avatar);
        usernameView = (TextView) findViewById(R.id.tv_his_personal_information_name);
        sexView = (TextView) findViewById(R.id.tv_his_personal_information_sex);
        ageView = (TextView) findViewById(R.id.tv_his_personal_information_age);
        signatureView = (TextView) findViewById(R.id.tv_his_personal_information_signature);
        industryView = (TextView) findViewById(R.id.tv_his_personal_information_industry);
        provinceView = (TextView) findViewById(R.id.tv_his_personal_information_province);
        unloginFootView = (ImageView) findViewById(R.id.iv_mythread_unlogin_footview_m);
        relationText = (TextView) findViewById(R.id.tv_his_personal_information_relation);
        relationIcon = (ImageView) findViewById(R.id.iv_his_personal_information_relation);
        sendIcon = (ImageView) findViewById(R.id.iv_his_personal_information_send);
        sendText = (TextView) findViewById(R.id.tv_his_personal_information_send);
        sendLayout = (RelativeLayout) findViewById(R.id.rl_his_personal_information_send);
        relationLayout = (RelativeLayout) findViewById(R.id.rl_his_personal_information_relation);
        forumLayout = (LinearLayout) findViewById(R.id.ll_his_personal_information_forum);
        forumNameView = (TextView) findViewById(R.id.tv_his_personal_information_forum);
        forumButton = (TextView) findViewById(R.id.tv_my_thread_foot_forum);
        footIcon = (ImageView) findViewById(R.id.iv_my_thread_foot);

        // Fixed sizes: the send image is 68×24 dp and the footer image 137×37 dp, converted to
        // pixels for this screen's density.
        sendIcon.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 68), DensityUtil.dipToPx(this, 24)));
        footIcon.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 137), DensityUtil.dipToPx(this, 37)));
    }

    /**
     * Built during construction, before onCreate, which is why onCreate can attach it straight
     * away.
     */
    View.OnClickListener clickListener =new ClickListener(this);



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown each time this screen is destroyed.
        com.garlelia.android.common.AppCleaner.clear();
    }

}
