/*
 * Base for the list pages in this package: it adds screen-size helpers, a title bar whose back
 * icon and title text both close the page with a slide-right animation, a dimming layer that hides
 * the soft keyboard when tapped, and a status view shown in place of a list. Call bindListView
 * before showErrorView, because showErrorView writes into statusView and bindListView is what sets
 * it.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.XListView;

/**
 * activity 包中的页面与 MyDigestActivity、MyMessageActivity 的基类：沿用 FatherActivity 的偏好、登录状态、账号、进度框与空视图，
 * 只加上这些页面用到的视图与方法
 */
public class BaseActivity extends FatherActivity {
	/** 标题栏的返回图标 */
	protected ImageView menuButton;
	/**
	 * Status view that bindListView copies from the inherited emptyView and attaches beside the
	 * list; showErrorView fills it and makes it visible.
	 */
	protected View statusView;
	protected ImageLoader imageLoader = new ImageLoader();
	/** 空视图的图标、标题与说明 */
	protected ImageView iconView;
	protected TextView titleView, contentView;

	/**
	 * Size in pixels, read from the current display metrics on every call.
	 */
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void initTitleBar() {
		// One listener is shared by the back icon and the title text, so tapping either closes the
		// page.
		View.OnClickListener back = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Called right after finish() so that the slide-right animation replaces the
				// default exit animation.
				overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
			}
		};
		findViewById(R.id.menu_button).setOnClickListener(back);
		findViewById(R.id.menu_textview).setOnClickListener(back);
	}

	/** 文章列表的工具：标题栏、右上角的“全部”与底部的“按精选社查看” */
	public void initToolbar() {
		// Sets up the title bar first, then shows the "All" button at the top right and the footer
		// at the bottom.
		initTitleBar();
		findViewById(R.id.tv_my_thread_title_right).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_mythread_unlogin_foot_view).setVisibility(View.VISIBLE);
	}

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.menu_textview)).setText(title);
	}

	/** 空视图里的提示文字（setAlertText 用） */
	public void initBaseViews() {
		// Fills the inherited emptyInfo field with the view whose id is info in the current
		// layout, so it must run after setContentView.
		emptyInfo = (TextView) findViewById(R.id.info);
	}

	/** 输入栏弹出时的阴影：点一下收起输入 */
	public void initFootBar() {
		// Declared final so the click listener can hide this same view before it dismisses the
		// keyboard.
		final View foggy = findViewById(R.id.bt_user_speak_foggy);
		foggy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				foggy.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/** 列表的状态视图：列表为空或出错时显示在列表处 */
	public void bindListView(Context context, XListView listView, String title, String content) {
		// addEmptyView is expected to leave its view in emptyView, which the next line reads, so
		// these two lines must stay in this order.
		addEmptyView((Activity) context, listView, title);
		statusView = emptyView;
		((ViewGroup) listView.getParent()).addView(statusView);
		((TextView) statusView.findViewById(R.id.info)).setText(title + content);
	}

	/** 空视图的标题、说明与图标 */
	public void setEmptyView(String title, String content, int iconRes) {
		titleView.setText(title);
		contentView.setText(content);
		// The handlers pass 0 here, and setBackgroundResource(0) removes the icon's background.
		iconView.setBackgroundResource(iconRes);
	}

	public void showErrorView(String title, String content, int iconRes) {
		// The progress dialog is closed first, so a failed load does not leave the spinner on
		// screen.
		stopProgressDialog();
		((TextView) statusView.findViewById(R.id.info)).setText(title + "，" + content);
		empty_content.setImageResource(iconRes);
		statusView.setVisibility(View.VISIBLE);
	}
}
