/*
 * Searches threads by keyword so that the user can pick one to quote, and returns the chosen tid,
 * subject and reply count to the calling activity. The search runs on a background thread through
 * TrackbackSearchRunnable, and the bottom-of-list listener drives paging through page, hasMore and
 * keyword. Leaving with back always goes through returnResult, so the caller receives a result
 * even when nothing was picked.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.app.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * search thread to quote it
 *
 */
public class TrackbackPost extends BaseActivity {
	private EditText searchInput;

	List items;
	/**
	 * Stays 0 until a thread is chosen, so pressing back before a choice returns tid 0.
	 */
	int tid = 0;
	int fid;// forumId
	NetworkUtil networkUtil = new NetworkUtil();
	Handler handler;

	LinearLayout emptyLayout;
	TextView emptyView;
	View foggyView;
	TextView hintView;
	DropDownListView listView;
	TrackbackAdapter adapter;

	LayoutInflater inflater;
	int page = 0;
	int pageCount = 0;
	private TextView submitButton;
	private int scrollOffset = 0;
	private int scrollCount = 0;
	String keyword = "";
	String replyCount = "";
	String subject = "";
	String forumName = "";
	String lastKeyword = "";

	/**
	 * When false, the next search restarts from the first page.
	 */
	boolean hasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_trackback_post);
		setTitleText("引用文章");

		initViews();
		initHandler();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		items = new ArrayList();
		fid = getIntent().getIntExtra("fid", 0);

		foggyView = findViewById(R.id.messages_write_private_foggy);

		searchInput = (EditText) findViewById(R.id.et_trackback_post_search);
		submitButton = (TextView) findViewById(R.id.bt_feedback_submit);
		emptyView = (TextView) findViewById(R.id.tv_trackback_post_empty);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_trackback_post_empty);
		listView = (DropDownListView) findViewById(R.id.lv_trackback_post_list);
		initHeader();

		// Pull-down refresh is turned off, while loading more at the bottom is turned on.
		listView.setDropDownStyle(false);
		setLoadStyle(true);

		submitButton.setOnClickListener(new TrackbackSubmitClickListener(this));

		listView.setOnBottomListener(new TrackbackBottomListener(this));
		
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new TrackbackMenuClickListener(this));

		searchInput.setOnEditorActionListener(new TrackbackEditorActionListener(this));
		searchInput.addTextChangedListener(new TrackbackTextWatcher(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is never called, so back is handled only through returnResult, and no key is
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return false;
	}

	/**
	 * init listView header
	 */
	public void initHeader() {
		View headView = inflater
				.inflate(R.layout.activity_trackback_post_head, null);
		hintView = (TextView) headView.findViewById(R.id.tv_trackback_post_hint);
		listView.addHeaderView(headView);
	}

	private void initHandler() {
		handler = new TrackbackHandler(this);
	}

	final void setLoadStyle(boolean loadMore) {
		 listView.setOnBottomStyle(loadMore);
		 listView.setAutoLoadOnBottom(loadMore);
	}
	final void search() {
		// A changed trimmed query resets paging to page 0 before the background search starts.
		if(!keyword.equals(searchInput.getText().toString().trim())){
			page = 0;
			keyword = searchInput.getText().toString().trim();
		}
		// first page
		if (!hasMore) {
			page = 0;
		}
		new Thread(new TrackbackSearchRunnable(this)).start();
	}

	/**
	 * Colours each keyword character wherever it appears, ignoring case. A character is skipped
	 * when it has no exact-case match; after that, up to 100 case-insensitive matches are
	 * coloured. With keyword "ab" and snip "Abcab", 'a' is found at index 3, so the upper-case
	 * search colours indices 0 and 3, and 'b' colours indices 1 and 4.
	 */
	private void highlightKeyword(TextView view, String snipString) {
		SpannableStringBuilder builder = new SpannableStringBuilder(snipString);
		for (int i = 0; i < keyword.length(); i++) {
			String temp = keyword.substring(i, i + 1);
			if (snipString.indexOf(temp) != -1) {
				int fixedIndex = snipString.toUpperCase()
						.indexOf(temp.toUpperCase());
				int end = fixedIndex + temp.length();
				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.blue_button_normal));

				builder.setSpan(span, fixedIndex, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				// retrieve the same character
				for (int j = 0; j < 99; j++) {
					try{
						fixedIndex = snipString.toUpperCase().indexOf(temp.toUpperCase(),
								fixedIndex + 1);
						if (fixedIndex != -1) {
							end = fixedIndex + temp.length();
							ForegroundColorSpan span1 = new ForegroundColorSpan(
									getResources().getColor(R.color.blue_button_normal));
							builder.setSpan(span1, fixedIndex, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							break;
						}
					}catch (Exception e){
						break;
					}
				}
			}
		}
		view.setText(builder);
	}

	public void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("tid", tid);
		intent.putExtra("subject", subject);
		intent.putExtra("replyCount", replyCount);
		// The result code is a layout id, which the caller must check for.
		setResult(R.layout.activity_my_forum, intent);
		finish();
		overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
	}

}
