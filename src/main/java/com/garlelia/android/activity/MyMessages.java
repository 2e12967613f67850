/*
 * Hosts a four-tab message screen as an ActivityGroup. A ScrollTab holds four screens, each
 * starting as a blank placeholder, and the tab buttons or tab layouts choose which screen is
 * shown. onCreate reads the starting tab and the per-tab hint flags from the launching Intent and
 * wires every click target to onClick. It then calls onClick for the starting tab, so that tab is
 * built and shown like any other tap. On a tab's first selection only, onClick starts that tab's
 * child activity through the local activity manager and puts its decor view into the matching
 * ScrollTab slot. Analytics session hooks run in onResume and onPause.
 */
package com.garlelia.android.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ContactListActivity;
import com.garlelia.android.activitys.MessageCommentActivity;
import com.garlelia.android.activitys.MessageNoticeActivity;
import com.garlelia.android.activitys.MessagePrivateActivity;
import com.garlelia.android.activitys.MessageSpeakActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.Logger;
import com.garlelia.android.view.ScrollTab;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class MyMessages extends ActivityGroup implements View.OnClickListener {

	private final String logTag = getClass().getSimpleName();
	/**
	 * Index of the tab opened first, taken from the "from" extra. It must be 0 to 3: onCreate
	 * passes the matching button to onClick, and any other value leaves that button null, so getId
	 * throws.
	 */
	private int startTab = 0;

	private ScrollTab scrollTab;
	/**
	 * Decor views of the child activities, null until their tab is first selected. A non-null
	 * value means the placeholder at that ScrollTab index has already been replaced.
	 */
	private View page1, page2, page3, page4;
	View indicator1;
	View indicator2;
	View indicator3;
	View indicator4;
	Button tabButton1;
	Button tabButton2;
	Button tabButton3;
	Button tabButton4;
	private RelativeLayout tabLayout1;
	private RelativeLayout tabLayout2;
	private RelativeLayout tabLayout3;
	private RelativeLayout tabLayout4;
	Handler handler;
	private ImageView menuButton;
	private TextView menuText;
	protected RelativeLayout titleBar;

	RelativeLayout writePrivateLayout;

	TextView messageTitle;
	TextView speakTitle;
	TextView replyTitle;
	TextView privateTitle;
	/**
	 * Each hinted tab overwrites this timer and task, so only the last pair scheduled stays
	 * referenced here.
	 */
	private Timer timer;
	private MessageHintTask timerTask;
	 /**
	  * Hint dots for the four tabs, indexed like the tabs and the hint flags.
	  */
	 View[] indicators=new View[4];

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_messages);
		initTitleBar(getApplicationContext());
		final Intent intent = getIntent();
		startTab = intent.getIntExtra("from", 0);
		// Tapping the write-private entry opens the contact list through onClick.
		writePrivateLayout = (RelativeLayout) findViewById(R.id.tv_messages_write_private);
		writePrivateLayout.setOnClickListener(this);
		initHandler();

		// One flag per tab. If the extra is missing or has fewer than four entries, the loop below
		// throws, and the catch leaves the remaining dots hidden.
		boolean[] hints = intent.getBooleanArrayExtra("msgType");
		try{
		indicators[0] = findViewById(R.id.news_indicator1);
		indicators[1] = findViewById(R.id.news_indicator2);
		indicators[2] = findViewById(R.id.news_indicator3);
		indicators[3] = findViewById(R.id.news_indicator4);
		 
		
		for (int i=0; i < 4;i++){
			// Only indices 1 and 2 can show a dot, so flags at 0 and 3 are ignored. For each dot
			// shown, a MessageHintTask runs once, 500 ms later, on its own Timer thread.
			if (hints[i] && i!=0 && i!=3){
				indicators[i].setVisibility(View.VISIBLE);
				timerTask = new MessageHintTask(MyMessages.this);
				timer = new Timer();
				timer.schedule(timerTask, 500);
			}
		}}catch(Exception e){e.printStackTrace();}
		
		messageTitle = (TextView) findViewById(R.id.type_title_message);
		speakTitle = (TextView) findViewById(R.id.type_title_speak);
		replyTitle = (TextView) findViewById(R.id.type_title_reply);
		privateTitle = (TextView) findViewById(R.id.type_title_private);

		tabButton1 = (Button) findViewById(R.id.tab1);
		tabButton2 = (Button) findViewById(R.id.tab2);
		tabButton3 = (Button) findViewById(R.id.tab3);
		tabButton4 = (Button) findViewById(R.id.tab4);
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
		tabButton4.setOnClickListener(this);
		
		tabLayout1 = (RelativeLayout) findViewById(R.id.tab_1);
		tabLayout2 = (RelativeLayout) findViewById(R.id.tab_2);
		tabLayout3 = (RelativeLayout) findViewById(R.id.tab_3);
		tabLayout4 = (RelativeLayout) findViewById(R.id.tab_4);
		indicator1 = findViewById(R.id.indicator1);
		indicator2 = findViewById(R.id.indicator2);
		indicator3 = findViewById(R.id.indicator3);
		indicator4 = findViewById(R.id.indicator4);
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		tabLayout4.setOnClickListener(this);
		
		// Four blank placeholder screens reserve slots 0 to 3. onClick can then remove the view at
		// a tab's index and insert the real page at that same index.
		scrollTab = (ScrollTab) findViewById(R.id.container);
		LayoutInflater local = LayoutInflater.from(this);
		View subView1 = local.inflate(R.layout.whitebg, null);
		View subView2 = local.inflate(R.layout.whitebg, null);
		View subView3 = local.inflate(R.layout.whitebg, null);
		View subView4 = local.inflate(R.layout.whitebg, null);

		scrollTab.addScreen(subView1);
		scrollTab.addScreen(subView2);
		scrollTab.addScreen(subView3);
		scrollTab.addScreen(subView4);
		// All tabs start gray. The switch below gives the starting tab its selected color, which
		// overrides the tab1 color set just before when startTab is 0.
		resetTabColors();
		scrollTab.setmCurScreen(startTab);
		replyTitle.setTextColor(this.getResources().getColor(
				R.color.newblue));
		tabButton1.setTextColor(this.getResources().getColor(
				R.color.System_content_text_gray2));
		// ScrollTab reports screen changes, such as swipes, to ScreenChangeListener rather than to
		// onClick.
		scrollTab.setOnScreenChangeCallBack(new ScreenChangeListener(this));

		Button selectedTab = null;
		switch (startTab) {
		case 0:
			selectedTab = tabButton1;
			tabButton1.setTextColor(this.getResources().getColor(
					R.color.Forum_home_gray));
			break;
		case 1:
			selectedTab = tabButton2;
			tabButton2.setTextColor(this.getResources().getColor(
					R.color.Forum_home_gray));
			break;
		case 2:
			selectedTab = tabButton3;
			tabButton3.setTextColor(this.getResources().getColor(
					R.color.Forum_home_gray));
			break;
		case 3:
			selectedTab = tabButton4;
			tabButton4.setTextColor(this.getResources().getColor(
					R.color.Forum_home_gray));
			break;
		}
		// 开始跳转到指定的Tab标签
		onClick(selectedTab);
	}

	private void initHandler() {
		handler = new MessageHandler(this);
	}

	public void resetTabColors() {
		tabButton1.setTextColor(this.getResources().getColor(
				R.color.System_title_text_gray));
		tabButton2.setTextColor(this.getResources().getColor(
				R.color.System_title_text_gray));
		tabButton3.setTextColor(this.getResources().getColor(
				R.color.System_title_text_gray));
		tabButton4.setTextColor(this.getResources().getColor(
				R.color.System_title_text_gray));
	}

	@Override
	public void onClick(View arg0) {
		// Each tab button shares a case with its tab layout, so tapping either view builds and
		// shows the same page.
		switch (arg0.getId()) {
		case R.id.tv_messages_write_private:
			startActivity(new Intent(this, ContactListActivity.class));
			super.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			break;
		case R.id.tab1:
		case R.id.tab_1:
			// On the first selection only, the child activity starts under the id "tab1" and its
			// decor view replaces placeholder 0. page1 caches that view, so later taps just
			// scroll. Removing the placeholder before adding the page keeps one view per index.
			if (page1 == null) {
				Logger.debug(logTag, "===============>>初始化view1");
				Intent intent = new Intent(this, MessageCommentActivity.class);
				scrollTab.removeViewAt(0);
				page1 = getLocalActivityManager()
						.startActivity("tab1", intent).getDecorView();
				scrollTab.addScreen(page1, 0);
			}
			Log.i(logTag, "sl.moveToView(0)");
			scrollTab.moveToView(0);
			break;
		case R.id.tab2:
		case R.id.tab_2:
			// Same lazy pattern for slot 1, using the private-message activity under id "tab2".
			if (page2 == null) {
				Logger.debug(logTag, "===============>>初始化view2");
				Intent intent = new Intent(this, MessagePrivateActivity.class);
				scrollTab.removeViewAt(1);
				page2 = getLocalActivityManager()
						.startActivity("tab2", intent).getDecorView();
				scrollTab.addScreen(page2, 1);
			}
			scrollTab.moveToView(1);
			Log.i(logTag, "sl.moveToView(1)");
			break;
		case R.id.tab3:
		case R.id.tab_3:
			// Same lazy pattern for slot 2, using the notice activity under id "tab3".
			if (page3 == null) {
				Logger.debug(logTag, "===============>>初始化view3");
				Intent intent3 = new Intent(this, MessageNoticeActivity.class);
				scrollTab.removeViewAt(2);
				page3 = getLocalActivityManager()
						.startActivity("tab3", intent3).getDecorView();
				scrollTab.addScreen(page3, 2);
			}
			Log.i(logTag, "sl.moveToView(2)");
			scrollTab.moveToView(2);
			break;
		case R.id.tab4:
		case R.id.tab_4:
			// Same lazy pattern for slot 3, using the speak activity under id "tab4".
			if (page4 == null) {
				Logger.debug(logTag, "===============>>初始化view4");
				Intent intent4 = new Intent(this, MessageSpeakActivity.class);
				scrollTab.removeViewAt(3);
				page4 = getLocalActivityManager()
						.startActivity("tab4", intent4).getDecorView();
				scrollTab.addScreen(page4,3);
			}
			Log.i(logTag, "sl.moveToView(3)");
			scrollTab.moveToView(3);
			break;
		}

	}

	public void initTitleBar(Context context) {
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// One listener serves both the menu icon and its text label.
		TitleBarClickListener listener = new TitleBarClickListener(this);
		menuButton = (ImageView) titleBar.findViewById(R.id.menu_button);
		menuText = (TextView) titleBar.findViewById(R.id.menu_textview);
		menuText.setText("消息");
		menuButton.setOnClickListener(listener);
		menuText.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		 // Umeng analytics treat a return within 30000 ms (30 s) as the same session.
		 MobclickAgent.setSessionContinueMillis(30000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with a right-push exit animation. The key is still passed to
		// super.onKeyDown, and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			 super.overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
