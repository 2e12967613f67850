package com.garlelia.android.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.bean.Account;
import com.garlelia.android.view.XListView;

/**
 * 另一版页面的基类：沿用 FatherActivity 的偏好、登录状态、账号、进度框与空视图，
 * 只加上这些页面用到的名字
 */
public class BaseActivity extends FatherActivity {
	/** 当前账号（即 FatherActivity 的 account） */
	protected static Account UserSession;
	protected SharedPreferences preferences;
	/** 标题栏的返回图标 */
	protected ImageView menuButton;
	protected View statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = sp;
		UserSession = account;
	}

	public void initTitleBar() {
		menuButton = (ImageView) findViewById(R.id.menu_button);
		View.OnClickListener back = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
			}
		};
		menuButton.setOnClickListener(back);
		findViewById(R.id.menu_textview).setOnClickListener(back);
	}

	public void initTitle() {
		initTitleBar();
	}

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.menu_textview)).setText(title);
	}

	public void showLoading(Context context, String msg) {
		startProgressDialog(context, msg);
	}

	/** 列表的状态视图：列表为空或出错时显示在列表处 */
	public void bindListView(Context context, XListView listView, String title, String content) {
		addEmptyView((Activity) context, listView, title);
		statusView = emptyView;
		((ViewGroup) listView.getParent()).addView(statusView);
		((TextView) statusView.findViewById(R.id.info)).setText(title + content);
	}

	public void showErrorView(String title, String content, int iconRes) {
		stopProgressDialog();
		((TextView) statusView.findViewById(R.id.info)).setText(title + "，" + content);
		empty_content.setImageResource(iconRes);
		statusView.setVisibility(View.VISIBLE);
	}
}
