/*
 * Hosts four message child activities as swipeable pages of a ScrollTab inside an ActivityGroup.
 * Each page starts as a blank placeholder. The first click on its tab replaces the placeholder
 * with the decor view of a child activity started through the local activity manager, and later
 * clicks only scroll to that page. Page changes come back through a callback that recolors titles
 * and tab buttons, moves the indicator and hides that page's unread marker. The starting page and
 * unread markers come from the launching intent's "from" and "msgType" extras.
 */
package com.garlelia.android.activitys;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.view.ScrollTab;
import com.umeng.analytics.MobclickAgent;

public class MessagesActivity extends ActivityGroup implements
		View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Starting page index taken from the "from" extra; it is 0 when the extra is absent.
	 */
	private int tabNum = 0;
	/**
	 * Decor views of the started child activities. Each stays null until its tab is first opened,
	 * and that null is what triggers the start in onClick.
	 */
	private View view1, view2, view3, view4;

	protected RelativeLayout title_bar;
	protected TextView pageTitle;
	protected Button menuButton;
	protected Button actionButton1;
	protected Button actionButton2;

	private ScrollTab sl;
	private TextView tv_messages_write_private;

	private Button tab1, tab2, tab3, tab4;
	private RelativeLayout tab_1, tab_2, tab_3, tab_4;
	private View indicator1, indicator2, indicator3, indicator4;
	private TextView type_title_reply, type_title_speak, type_title_private,
			type_title_message;

	/**
	 * Unread markers indexed 0-3, in the same order as the ScrollTab pages and the onScreenChanage
	 * page numbers.
	 */
	private View[] warnViews = new View[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_messages);
		setTitleBar(getApplicationContext());
		Intent intent = getIntent();
		tabNum = intent.getIntExtra("from", 0);
		tv_messages_write_private = ((TextView) findViewById(R.id.tv_messages_write_private));
		tv_messages_write_private.setOnClickListener(this);

		// The loop below reads msgType[0..3] with no null or length check, so the intent must
		// carry a boolean array of at least four entries. Markers with true are made visible; the
		// others keep their layout visibility.
		boolean[] msgType = intent.getBooleanArrayExtra("msgType");
		warnViews[0] = findViewById(R.id.news_indicator1);
		warnViews[1] = findViewById(R.id.news_indicator2);
		warnViews[2] = findViewById(R.id.news_indicator3);
		warnViews[3] = findViewById(R.id.news_indicator4);
		for (int i = 0; i < 4; i++) {
			if (msgType[i]) {
				warnViews[i].setVisibility(View.VISIBLE);
			}
		}

		type_title_message = (TextView) findViewById(R.id.type_title_message);
		type_title_speak = (TextView) findViewById(R.id.type_title_speak);
		type_title_reply = (TextView) findViewById(R.id.type_title_reply);
		type_title_private = (TextView) findViewById(R.id.type_title_private);

		tab1 = (Button) findViewById(R.id.tab1);
		tab2 = (Button) findViewById(R.id.tab2);
		tab3 = (Button) findViewById(R.id.tab3);
		tab4 = (Button) findViewById(R.id.tab4);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);

		tab_1 = (RelativeLayout) findViewById(R.id.tab_1);
		tab_2 = (RelativeLayout) findViewById(R.id.tab_2);
		tab_3 = (RelativeLayout) findViewById(R.id.tab_3);
		tab_4 = (RelativeLayout) findViewById(R.id.tab_4);

		indicator1 = findViewById(R.id.indicator1);
		indicator2 = findViewById(R.id.indicator2);
		indicator3 = findViewById(R.id.indicator3);
		indicator4 = findViewById(R.id.indicator4);

		tab_1.setOnClickListener(this);
		tab_2.setOnClickListener(this);
		tab_3.setOnClickListener(this);
		tab_4.setOnClickListener(this);

		sl = (ScrollTab) findViewById(R.id.container);

		LayoutInflater inflager = LayoutInflater.from(this);
		// The four placeholders make sure that removeViewAt(i) followed by mAddView(view, i) in
		// onClick always finds a child at each index from 0 to 3.
		View viewa = inflager.inflate(R.layout.whitebg, null); // 添加默认4个空view，防止溢出
		View viewb = inflager.inflate(R.layout.whitebg, null);
		View viewc = inflager.inflate(R.layout.whitebg, null);
		View viewd = inflager.inflate(R.layout.whitebg, null);
		sl.mAddView(viewa);
		sl.mAddView(viewb);
		sl.mAddView(viewc);
		sl.mAddView(viewd);

		// All tab buttons are grayed and the container is positioned at the starting page before
		// reply and tab1 get the highlight color.
		setGrayColor();
		sl.setmCurScreen(tabNum);
		// 将回复 设置为默认
		type_title_reply.setTextColor(getResources().getColor(
				R.color.system_comment_blue));
		// Reply and tab1 are highlighted whatever tabNum is; onScreenChanage recolors them once a
		// page change is reported.
		tab1.setTextColor(getResources().getColor(R.color.system_comment_blue));

		// onScreenChanage and glideNext both assume page is 0-3: warnViews[page] throws outside
		// that range, and the switches ignore it.
		sl.setOnScreenChangeCallBack(new ScrollTab.OnScreenChanageCallBack() {
			@Override
			public void onScreenChanage(int page) {
				// Each case colors its own page's title and tab button blue and the others black,
				// and shows only that page's indicator; setGrayColor runs first but every case
				// then resets all four buttons.
				setGrayColor();
				// Reaching a page counts as reading it, so its unread marker is hidden for good.
				warnViews[page].setVisibility(View.GONE);
				switch (page) {
				case 0:
					type_title_reply.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					type_title_speak.setTextColor(getResources().getColor(
							R.color.black));
					type_title_private.setTextColor(getResources().getColor(
							R.color.black));
					type_title_message.setTextColor(getResources().getColor(
							R.color.black));

					tab1.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					tab2.setTextColor(getResources().getColor(R.color.black));
					tab3.setTextColor(getResources().getColor(R.color.black));
					tab4.setTextColor(getResources().getColor(R.color.black));

					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.INVISIBLE);
					indicator3.setVisibility(View.INVISIBLE);
					indicator4.setVisibility(View.INVISIBLE);

					tv_messages_write_private.setVisibility(View.GONE);
					break;
				case 1:
					type_title_reply.setTextColor(getResources().getColor(
							R.color.black));
					type_title_speak.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					type_title_private.setTextColor(getResources().getColor(
							R.color.black));
					type_title_message.setTextColor(getResources().getColor(
							R.color.black));

					tab1.setTextColor(getResources().getColor(R.color.black));
					tab2.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					tab3.setTextColor(getResources().getColor(R.color.black));
					tab4.setTextColor(getResources().getColor(R.color.black));

					indicator2.setVisibility(View.VISIBLE);
					indicator1.setVisibility(View.INVISIBLE);
					indicator3.setVisibility(View.INVISIBLE);
					indicator4.setVisibility(View.INVISIBLE);

					tv_messages_write_private.setVisibility(View.GONE);
					break;
				case 2:
					type_title_reply.setTextColor(getResources().getColor(
							R.color.black));
					type_title_speak.setTextColor(getResources().getColor(
							R.color.black));
					type_title_private.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					type_title_message.setTextColor(getResources().getColor(
							R.color.black));

					tab1.setTextColor(getResources().getColor(R.color.black));
					tab2.setTextColor(getResources().getColor(R.color.black));
					tab3.setTextColor(getResources().getColor(
							R.color.system_comment_blue));
					tab4.setTextColor(getResources().getColor(R.color.black));

					indicator3.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.INVISIBLE);
					indicator1.setVisibility(View.INVISIBLE);
					indicator4.setVisibility(View.INVISIBLE);

					// Case 2 is the only page that shows the write-private button; the other cases
					// hide it.
					tv_messages_write_private.setVisibility(View.VISIBLE);
					break;
				case 3:
					type_title_reply.setTextColor(getResources().getColor(
							R.color.black));
					type_title_speak.setTextColor(getResources().getColor(
							R.color.black));
					type_title_private.setTextColor(getResources().getColor(
							R.color.black));
					type_title_message.setTextColor(getResources().getColor(
							R.color.system_comment_blue));

					tab1.setTextColor(getResources().getColor(R.color.black));
					tab2.setTextColor(getResources().getColor(R.color.black));
					tab3.setTextColor(getResources().getColor(R.color.black));
					tab4.setTextColor(getResources().getColor(
							R.color.system_comment_blue));

					indicator4.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.INVISIBLE);
					indicator3.setVisibility(View.INVISIBLE);
					indicator1.setVisibility(View.INVISIBLE);

					tv_messages_write_private.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void glideNext(int page) {
				switch (page) {
				case 0:
					MessagesActivity.this.onClick(tab1);
					break;
				case 1:
					MessagesActivity.this.onClick(tab2);
					break;
				case 2:
					MessagesActivity.this.onClick(tab3);
					break;
				case 3:
					MessagesActivity.this.onClick(tab4);
					break;
				}
			}
		});

		// tabNum 0, 1 and 3 pick a button to click; tabNum 2 or any other value leaves btn null,
		// so no child activity is started here. The chosen button is set black before the click.
		Button btn = null;
		switch (tabNum) {
		case 0:
			btn = tab1;
			tab1.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			btn = tab2;
			tab2.setTextColor(getResources().getColor(R.color.black));
			break;
		case 3:
			btn = tab4;
			tab4.setTextColor(getResources().getColor(R.color.black));
			break;
		}
		if (btn != null) {
			onClick(btn);
		}
	}

	/**
	 * Only the four tab buttons are changed; titles and indicators keep their colors.
	 */
	public void setGrayColor() {
		tab1.setTextColor(getResources().getColor(
				R.color.System_title_text_gray));
		tab2.setTextColor(getResources().getColor(
				R.color.System_title_text_gray));
		tab3.setTextColor(getResources().getColor(
				R.color.System_title_text_gray));
		tab4.setTextColor(getResources().getColor(
				R.color.System_title_text_gray));
	}

	@Override
	public void onClick(View v) {
		// Each tab button and its surrounding layout share a case, so tapping either opens the
		// same page.
		switch (v.getId()) {
		case R.id.tv_messages_write_private:
			Intent intent = new Intent(this, ContactListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in,
					R.layout.push_left_out);
			break;
		case R.id.tab1:
		case R.id.tab_1: {
			// On first open the placeholder at index 0 is removed, MessageCommentActivity is
			// started under the id "tab1", and its decor view is inserted at the same index so the
			// page order stays 0-3.
			if (view1 == null) {
				AppUtils.logInfo(TAG, "===============>>初始化view1");
				sl.removeViewAt(0);
				view1 = getLocalActivityManager()
						.startActivity("tab1",
								new Intent(this, MessageCommentActivity.class))
						.getDecorView();
				sl.mAddView(view1, 0);
			}
			Log.i(TAG, "sl.moveToView(0)");
			sl.moveToView(0);
			break;
		}
		case R.id.tab2:
		case R.id.tab_2: {
			// Same lazy start for page 1, using MessageSpeakActivity under the id "tab2".
			if (view2 == null) {
				AppUtils.logInfo(TAG, "===============>>初始化view2");
				sl.removeViewAt(1);

				view2 = getLocalActivityManager()
						.startActivity("tab2",
								new Intent(this, MessageSpeakActivity.class))
						.getDecorView();
				sl.mAddView(view2, 1);
			}
			sl.moveToView(1);
			Log.i(TAG, "sl.moveToView(1)");
			break;
		}
		case R.id.tab3:
		case R.id.tab_3: {
			// Same lazy start for page 2, using MessagePrivateActivity under the id "tab3".
			if (view3 == null) {
				AppUtils.logInfo(TAG, "===============>>初始化view3");
				sl.removeViewAt(2);

				view3 = getLocalActivityManager()
						.startActivity("tab3",
								new Intent(this, MessagePrivateActivity.class))
						.getDecorView();
				sl.mAddView(view3, 2);
			}
			Log.i(TAG, "sl.moveToView(2)");
			sl.moveToView(2);
			break;
		}
		case R.id.tab4:
		case R.id.tab_4: {

			// Same lazy start for page 3, using MessageNoticeActivity under the id "tab4".
			if (view4 == null) {
				AppUtils.logInfo(TAG, "===============>>初始化view4");
				sl.removeViewAt(3);
				view4 = getLocalActivityManager()
						.startActivity("tab4",
								new Intent(this, MessageNoticeActivity.class))
						.getDecorView();
				sl.mAddView(view4, 3);
			}
			Log.i(TAG, "sl.moveToView(3)");
			sl.moveToView(3);
			break;

		}

		}
	}

	public void setTitleBar(Context context) {
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		menuButton = (Button) title_bar.findViewById(R.id.menu_button);

		// The menu button closes the whole group with the right-slide transition, the reverse of
		// the left-slide used when opening screens.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.layout.push_right_in,
						R.layout.push_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with onPause. With a continuation of 30000 ms, a return
		// within 30 seconds counts as the same session.
		MobclickAgent.onResume(this);
		MobclickAgent.setSessionContinueMillis(30000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide transition, and the key event is still passed to
		// super, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.layout.push_right_in,
					R.layout.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
