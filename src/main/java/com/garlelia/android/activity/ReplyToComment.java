/*
 * Shows one forum reply with its nested replies and a compose bar for answering it. onCreate
 * inflates the layout, and initViews wires the input field, emoji panel and keyboard listener.
 * initViews also reads the intent extras that choose the mode: plain thread, special topic, topic,
 * or reply-to-reply. loadDetail then starts a ReplyLoader thread, and onDataLoaded takes each
 * parsed response. onDataLoaded binds the post through bindDetailViews on the first load and
 * appends nested replies on later ones. topicId and specialTopicId, which hold -1 when unused, are
 * shared by these stages and decide which JSON fields are read.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ReplyDetailAdapter;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.util.ForumJsonParser;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.util.Logger;
import com.garlelia.android.emoji.EmojiParser;
import com.garlelia.android.emoji.FaceRelativeLayout;
import com.garlelia.android.view.KeyboardRelativeLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyToComment extends BaseActivity implements XListView.IXListViewListener {
	final String tag = this.getClass().getSimpleName(); // log的tag
	private TextView nameView;// 用户名
	private TextView datelineView;// 时间
	private TextView contentView;// 内容
	private ImageView avatarView;// 用户头像
	/** 该帖的所有评论 */
	List replyList;
	/** 回帖列表 */
	XListView listView;
	/** 回帖列表的adapter */
	ReplyDetailAdapter adapter;
	/** 评论的button */
	Button replyNumButton;
	/** 评论的num */
	TextView commentNumView;
	/** 赞的button */
	Button favourButton;
	/** 赞的img */
	ImageView favourIcon;
	/** 提交回帖 */
	Button sendButton;
	private TextView replyTagView;// 评论
	private LinearLayout footLayout;
	private LayoutInflater inflater;
	Map replyData;
	private View headerView;
	private View rootView;
	private KeyboardRelativeLayout keyboardLayout; // 软键盘布局
	Handler handler;
	private ImageButton faceButton; // 表情按钮
	EditText editText;
	FaceRelativeLayout faceLayout; // 整个表情布局
	RelativeLayout faceChooseLayout;// 表情布局
	View foggyView; // 阴影

	private int loadOffset = 0;
	/*** 回复类型 默认1 若为2表示回复回复 ***/
	int replyMode = 1;
	String username;
	String authorName;
	ImageView speakBgImage; // 回复背景
	ImageView speakImage; // 回复图标

	/** 输入框表情栏是否可见 */
	boolean faceVisible = false;
	/** 是否赞过 */
	boolean liked = false;

	int fid; // 发表评论的forum id
	private String type; // 回复类型
	String forumName = "";
	/**
	 * Id of the post being answered. It starts as the replyid extra and becomes the toreplyid
	 * extra in the reply and topicreply modes.
	 */
	int toReplyId = 0;
	int tid = 0;
	/**
	 * Both ids use -1 to mean the mode is off. bindDetailViews and onDataLoaded compare against
	 * -1, not 0, to choose the JSON shape.
	 */
	int specialTopicId = -1;
	int topicId = -1;
	String replyUser;
	int replyUid;
	int replyCount;
	int authorUid;
	int threadUid;
	int clickedPosition;
	int replyId;
	/**
	 * Set from the response in onDataLoaded before bindDetailViews formats it on the favour
	 * button.
	 */
	int laudCount;
	/*** 网络检查类 ***/
	NetworkUtil networkChecker = new NetworkUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this); // 加入到Activity栈
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_reply_to_comment, null);
		setContentView(rootView);
		setTitleText("回复");
		initTitleBar();
		initViews();
	}

	/**
	 * The compose bar, emoji panel and keyboard listener are wired before the extras are read,
	 * because the popup branch below calls toggleInput. toggleInput uses speakImage, editText and
	 * faceLayout, so they must already be found.
	 */
	@SuppressLint("HandlerLeak")
	private void initViews() {
		foggyView = this.findViewById(R.id.bt_user_speak_foggy);
		listView = (XListView) this.findViewById(R.id.xlv_reply_detail_list);
		initFootBar();
		editText = (EditText) findViewById(R.id.et_user_speak_content); // 发送评论输入框
		faceChooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose); // 表情View
		faceLayout = (FaceRelativeLayout) findViewById(R.id.include); // 表情选择布局初始化
		faceLayout.setEditText(editText); // 建立表情与输入框的关联
		faceButton = (ImageButton) findViewById(R.id.btn_face); // 表情按钮初始化
		bindFaceButton();
		setHintWithIcon();
		sendButton = (Button) findViewById(R.id.bt_user_speak_send);
		editText.addTextChangedListener(new ReplyTextWatcher(this));
		speakBgImage = (ImageView) findViewById(R.id.iv_reply_user_speak_bg_m);
		speakImage = (ImageView) findViewById(R.id.et_reply_user_speak_img);
		editText.setOnFocusChangeListener(new ReplyFocusListener(this));
		keyboardLayout = (KeyboardRelativeLayout) this
				.findViewById(R.id.kl_reply_detail);
		footLayout = (LinearLayout) findViewById(R.id.ll_user_speak_foot);
		keyboardLayout.setOnkbdStateListenerRelative(new ReplyKeyboardListener(
				this));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this.itemClickListener);
		handler = new ReplyHandler(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to -1, which the rest of the class reads as unset.
			fid = intent.getIntExtra("fid", -1);
			tid = intent.getIntExtra("tid", -1);
			specialTopicId = intent.getIntExtra("stopicid", -1);
			replyId = intent.getIntExtra("replyid", -1);
			toReplyId = replyId;
			username = intent.getStringExtra("username");
			type = intent.getStringExtra("type");
			// The "reply" and "topicreply" types switch replyMode to 2 and target the given user
			// and post. The "topic" and "topicreply" types set topicId. With "topicreply", a
			// missing topicid becomes 0; that still differs from -1, so topic mode is still
			// selected.
			if (type != null) {
				if (type.equals("reply")) {
					replyMode = 2;
					replyUser = username;
					replyUid = intent.getIntExtra("uid", 0);
					toReplyId = intent.getIntExtra("toreplyid", 0);
				}
				if (type.equals("topic")) {
					topicId = intent.getIntExtra("topicid", -1);
				}
				if (type.equals("topicreply")) {
					replyMode = 2;
					replyUser = username;
					replyUid = intent.getIntExtra("uid", 0);
					toReplyId = intent.getIntExtra("toreplyid", 0);
					topicId = intent.getIntExtra("topicid", 0);
				}
			}
		}
		// Decides whether the soft keyboard opens at once when the screen appears.
		boolean popup = intent.getBooleanExtra("popup", false);
		if (popup) {
			toggleInput(true);
		} else {
			toggleInput(false);
		}

		if ((fid == -1 || replyId == -1) && networkChecker.isNetworkAvailable(this)) {
			MyToast.makeText(this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
		} else {
			// loadDetail returns right after starting the loader thread; the header views are
			// bound later in onDataLoaded.
			loadDetail();
			editText.setHint("       回复：" + username);
			bindSendButton();
		}
	}

	/** 表情按钮监听器设置 */
	private void bindFaceButton() {
		faceButton.setOnClickListener(new FaceButtonListener(this));
	}

	/**
	 * 设置编辑框提示和铅笔图标
	 */
	private void setHintWithIcon() {
		// Prefixes the current hint with seven spaces and replaces the character at index 1 with
		// the pencil drawable as an ImageSpan. setBounds is required because the span draws the
		// drawable inside its bounds, which stay empty until set.
		Drawable d = getResources().getDrawable(
				R.drawable.reply_down_write_char);
		String hint = "       " + editText.getHint();// 设置要填充的字符
		SpannableString ss = new SpannableString(hint);// 创建一个SpannableString对象
		// 设置Drawable对象的边界范围
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(is, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		editText.setHint(ss);
	}

	/**
	 * When offline, it shows a toast and calls stopLoadMore so the list footer leaves its loading
	 * state. When online, the blocking progress dialog appears only on the first load, while no
	 * adapter exists yet. Later pages rely on the list footer, and onDataLoaded closes the dialog.
	 */
	private void loadDetail() {
		if (!networkChecker.isNetworkAvailable(this)) {
			MyToast.makeText(this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
			listView.stopLoadMore();
		} else {
			if (adapter == null) {
				startProgressDialog(this, "数据更新中...");
			}
			new Thread(new ReplyLoader(this)).start();
		}
	}

	/**
	 * 绑定评论主体相关数据
	 * 
	 * @throws JSONException
	 */
	private void bindDetailViews(JSONObject data, View header)
			throws JSONException {
		// header is non-null when nested replies exist and the detail sits in an inflated list
		// header. When it is null, the detail uses the views built into the activity layout. Both
		// branches look up the same ids.
		TextView subjectView;
		TextView countView;
		LinearLayout replyNumLayout;
		LinearLayout favourNumLayout;
		if (header != null) {
			datelineView = (TextView) header
					.findViewById(R.id.tv_reply_detail_dataline);
			subjectView = (TextView) header
					.findViewById(R.id.tv_reply_detail_subject);
			replyNumButton = (Button) header
					.findViewById(R.id.bt_reply_detail_replynum);
			favourButton = (Button) header
					.findViewById(R.id.bt_reply_detail_favournum);
			replyNumLayout = (LinearLayout) header
					.findViewById(R.id.ll_reply_detail_replynum);
			favourNumLayout = (LinearLayout) header
					.findViewById(R.id.ll_reply_detail_favournum);
			avatarView = (ImageView) header
					.findViewById(R.id.iv_reply_detail_avatar);
			contentView = (TextView) header
					.findViewById(R.id.tv_reply_detail_content);
			nameView = (TextView) header
					.findViewById(R.id.tv_reply_detail_name);
			commentNumView = (TextView) header
					.findViewById(R.id.tv_reply_detail_comment_num);
			favourIcon = (ImageView) header
					.findViewById(R.id.iv_reply_detail_favournum);
			countView = (TextView) header.findViewById(R.id.tv_reply_detail_count);

		} else {
			subjectView = (TextView) this.findViewById(R.id.tv_reply_detail_subject);
			datelineView = (TextView) this
					.findViewById(R.id.tv_reply_detail_dataline);
			replyNumButton = (Button) this.findViewById(R.id.bt_reply_detail_replynum);
			favourButton = (Button) this.findViewById(R.id.bt_reply_detail_favournum);
			replyNumLayout = (LinearLayout) this.findViewById(R.id.ll_reply_detail_replynum);
			favourNumLayout = (LinearLayout) this.findViewById(R.id.ll_reply_detail_favournum);
			avatarView = (ImageView) this.findViewById(R.id.iv_reply_detail_avatar);
			contentView = (TextView) this.findViewById(R.id.tv_reply_detail_content);
			nameView = (TextView) this.findViewById(R.id.tv_reply_detail_name);
			commentNumView = (TextView) this.findViewById(R.id.tv_reply_detail_comment_num);
			favourIcon = (ImageView) this.findViewById(R.id.iv_reply_detail_favournum);
			countView = (TextView) this.findViewById(R.id.tv_reply_detail_count);
		}

		// In topic mode the top-level object carries the subject, while the post itself sits under
		// replyone.
		if (topicId != -1) {
			subjectView.setText("         「" + data.getString("subject") + "」");
			subjectView.setOnClickListener(new ThreadTitleClickListener(this));
			TextView tag;
			if (header != null) {
				tag = (TextView) header
						.findViewById(R.id.tv_post_detail_reply_tag);
				header.findViewById(R.id.tv_reply_detail_icon)
						.setVisibility(View.GONE);
				header.findViewById(R.id.tv_reply_detail_count)
						.setVisibility(View.GONE);
				// A nonzero replyone.tid means the post links an article. The linked block is
				// shown, labelled by a type of referthread or newthread, and tid is overwritten
				// with that article's id.
				if (data.getJSONObject("replyone").getInt("tid") != 0) {
					TextView thread1Type = (TextView) header
							.findViewById(R.id.tv_send_reply_or_topic_title);
					LinearLayout copageLayout1 = (LinearLayout) header
							.findViewById(R.id.ll_send_reply_or_topic_title);

					TextView recommend1 = (TextView) header
							.findViewById(R.id.tv_send_reply_or_topic_subject);
					TextView recommendtips1 = (TextView) header
							.findViewById(R.id.tv_send_reply_or_topic_count);
					tid = data.getJSONObject("replyone").getInt("tid");

					if (data.getJSONObject("replyone").getString("type")
							.equals("referthread")) {
						thread1Type.setText("引用文章");
					} else if (data.getJSONObject("replyone")
							.getString("type").equals("newthread")) {
						thread1Type.setText("新发文章");
					}
					thread1Type.setVisibility(View.VISIBLE);
					copageLayout1.setVisibility(View.VISIBLE);
					recommend1.setText(data.getJSONObject("replyone")
							.getString("subject"));
					recommendtips1.setText(data.getJSONObject("replyone")
							.getString("threadposts"));
					copageLayout1.setOnClickListener(new ReplySubjectClickListener(this));
				}
				// A non-empty imagesrc shows a thumbnail, and tapping it hands the showimage URL
				// to ReplyImageClickListener.
				if (!data.getJSONObject("replyone").getString("imagesrc")
						.equals("")) {
					ImageView textImageView = (ImageView) header
							.findViewById(R.id.tv_send_reply_or_topic_img);
					textImageView.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(data.getJSONObject("replyone").getString(
							"imagesrc"), textImageView);
					String imageUrl = data.getJSONObject("replyone").getString(
							"showimage");
					textImageView
							.setOnClickListener(new ReplyImageClickListener(this, imageUrl));
				}
			} else {
				tag = (TextView) this.findViewById(R.id.tv_post_detail_reply_tag);
				this.findViewById(R.id.tv_reply_detail_icon).setVisibility(View.GONE);
				this.findViewById(R.id.tv_reply_detail_count)
						.setVisibility(View.GONE);
				if (data.getJSONObject("replyone").getInt("tid") != 0) {
					TextView thread1Type = (TextView) this
							.findViewById(R.id.tv_send_reply_or_topic_title);
					LinearLayout copageLayout1 = (LinearLayout) this
							.findViewById(R.id.ll_send_reply_or_topic_title);

					TextView recommend1 = (TextView) this
							.findViewById(R.id.tv_send_reply_or_topic_subject);
					TextView recommendtips1 = (TextView) this
							.findViewById(R.id.tv_send_reply_or_topic_count);
					tid = data.getJSONObject("replyone").getInt("tid");
					if (data.getJSONObject("replyone").getString("type")
							.equals("referthread")) {
						thread1Type.setText("引用文章");
					} else if (data.getJSONObject("replyone")
							.getString("type").equals("newthread")) {
						thread1Type.setText("新发文章");
					}
					thread1Type.setVisibility(View.VISIBLE);
					copageLayout1.setVisibility(View.VISIBLE);
					recommend1.setText(data.getJSONObject("replyone")
							.getString("subject"));
					recommendtips1.setText(data.getJSONObject("replyone")
							.getString("threadposts"));
					copageLayout1.setOnClickListener(new ReplySubjectClickListener(this));
				}
				if (!data.getJSONObject("replyone").getString("imagesrc")
						.equals("")) {
					ImageView textImageView = (ImageView) this
							.findViewById(R.id.tv_send_reply_or_topic_img);
					textImageView.setVisibility(View.VISIBLE);
					ImageLoader.loadImage(data.getJSONObject("replyone").getString(
							"imagesrc"), textImageView);
					String imageUrl = data.getJSONObject("replyone").getString(
							"showimage");
					textImageView
							.setOnClickListener(new ReplyImageClickListener(this, imageUrl));
				}
			}
			tag.setVisibility(View.VISIBLE);
			// From here on, data is the replyone object, so replies, username, message, dateline
			// and avatar below come from the post rather than from the topic.
			data = data.getJSONObject("replyone");
			if (data.getInt("islauds") == 1) {
				liked = true;
			} else {
				liked = false;
			}
		} else {
			// Non-numeric replies text makes the parseInt below throw NumberFormatException.
			subjectView.setText(data.getString("subject"));
			subjectView.setOnClickListener(new ReplySubjectClickListener(this));
			replyCount = Integer.parseInt(data.getString("replies"));
			// A plain thread reads its liked state and post count. A special topic instead gets
			// the 专题: prefix and shows the reply count, leaving liked unchanged.
			if (specialTopicId == -1) {
				if (data.getInt("islauds") == 1) {
					liked = true;
				} else {
					liked = false;
				}
				countView.setText(data.getString("posts"));
			} else {
				subjectView.setText("专题:" + data.getString("subject"));
				countView.setText(data.getString("replies"));
			}
		}

		// When replies is "0", the button keeps its layout text, while the summary line still
		// reads 0条回复.
		if (!data.getString("replies").equals("0")) {
			replyNumButton.setText(" " + data.getString("replies"));
		}
		commentNumView.setText(data.getString("replies") + "条回复");
		authorName = data.getString("username");
		nameView.setText(authorName);
		SpannableString spantext = EmojiParser.getInstance().parseEmoji(this,
				data.getString("message"), 16, 1);
		contentView.setText(spantext);
		datelineView.setText(data.getString("dateline").toString());
		ImageLoader.loadImage(data.getString("avatar"), avatarView);

		// threadUid and the like count apply only to plain threads. A laudCount of 0 clears the
		// button text, and 5 shows " 5".
		if (specialTopicId == -1 && topicId == -1) {
			threadUid = Integer.parseInt(data.getString("threaduid")
					.toString());
			if (laudCount == 0) {
				favourButton.setText("");
			} else {
				favourButton.setText(" " + laudCount);
			}
		}
		// Only a liked post changes the icon; otherwise the layout's default background stays.
		if (liked) {
			favourIcon.setBackgroundResource(R.drawable.reply_like_24);
		}
		AvatarClickListener l = new AvatarClickListener(this);
		nameView.setOnClickListener(l);
		avatarView.setOnClickListener(l);
		replyNumLayout.setOnClickListener(new ReplyCountClickListener(this));
		favourNumLayout.setOnClickListener(new FavourClickListener(this));
		// Special topics get no like control: the favour area is hidden, and the reply counter is
		// pinned to the top-right corner with zero margins.
		if (specialTopicId != -1) {
			favourNumLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			replyNumLayout.setLayoutParams(params);
		}
	}

	/**
	 * 设置评论提交按钮
	 */
	public void bindSendButton() {
		sendButton.setOnClickListener(new SendClickListener(this));
	}

	/**
	 * 触屏点击时间处理事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on a press while the emoji panel is open. A press outside footLayout closes
		// the keyboard and the panel and resets the hint. Returning false without calling super
		// means that press reaches no view, so the tap only dismisses the panel.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && faceVisible) {
			View v = footLayout;
			Log.i(tag, "view type" + (v instanceof LinearLayout));
			if (isTouchOutside(v, ev)) {// 判断点击的点是否在View外
				toggleInput(false);
				faceVisible = false;
				editText.setHint("       回复" + username);
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates. The comparisons
	 * are strict, so a touch exactly on an edge counts as outside. A null view, or one that is not
	 * a LinearLayout, always reports false, so no dismissal follows.
	 */
	public boolean isTouchOutside(View view, MotionEvent event) {
		if ((view != null) && (view instanceof LinearLayout)) {
			int leftTop[] = { 0, 0 };
			// 获取View在窗口中的左上角坐标
			view.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击在View区域内
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Left empty; pull-to-refresh is disabled in initViews.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Fetches the next page through the same loader. onDataLoaded appends the result once
	 * replyList is set.
	 */
	@Override
	public void onLoadMore() {
		loadDetail(); // 加载评论相关
	}

	/**
	 * 弹出和隐藏输入法
	 * 
	 * @param show
	 *            true表示显示，false表示隐藏
	 */
	public void toggleInput(boolean show) {
		// Showing toggles the soft keyboard with HIDE_NOT_ALWAYS, and hiding uses the input
		// field's window token. Either way the emoji panel is hidden afterwards.
		if (show) {
			speakImage.setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			speakImage.setVisibility(View.VISIBLE);
		}

		if (faceLayout != null) {
			faceLayout.hideFaceView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the emoji panel whenever the screen becomes visible again, for example on returning
	 * from another activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (faceLayout != null) {
			faceLayout.hideFaceView();
		}
	}

	/**
	 * Fields are filled before any binding, because bindDetailViews reads laudCount and, in topic
	 * mode, may overwrite tid from replyone. The first response, while replyList is still null,
	 * builds the header; later responses append their replytwo entries to the list.
	 */
	public void onDataLoaded(JSONObject data) throws JSONException {
		// Plain threads keep lauds, tid, uid and forumname at the top level, while topic responses
		// keep lauds and uid under replyone.
		if (specialTopicId == -1 && topicId == -1) {
			laudCount = data.getInt("lauds");
			tid = data.getInt("tid");
		}
		if (topicId != -1) {
			laudCount = data.getJSONObject("replyone").getInt("lauds");
			authorUid = data.getJSONObject("replyone").getInt("uid");
			topicId = data.getInt("topicid");
		} else {
			forumName = data.getString("forumname");
			authorUid = data.getInt("uid");
		}

		if (replyList == null) { // 第一次加载
			stopProgressDialog();
			// With no replytwo entries, the header in the activity layout is reused and replyList
			// stays null, so a later response is handled as a first load again. A missing replytwo
			// key throws JSONException.
			if (data.getJSONArray("replytwo") == null
					|| data.getJSONArray("replytwo").length() <= 0) {
				headerView = findViewById(R.id.ll_reply_detail_header);
				bindDetailViews(data, null);
				headerView.setVisibility(View.VISIBLE);
			} else {
				// Nested replies exist, so the detail is inflated as a list header and scrolls
				// together with them.
				headerView = inflater.inflate(
						R.layout.activity_reply_detail_item1, null);
				bindDetailViews(data, headerView);
				listView.addHeaderView(headerView);
				replyList = ForumJsonParser.parseList(this, data.getJSONArray("replytwo"));// 返回数据（该评论陈列其它楼的list集合）
				adapter = new ReplyDetailAdapter(this, replyList,
						account.getUid(), authorName, forumName, fid);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			if (replyTagView != null) {
				replyTagView.setOnClickListener(new ReplyCountClickListener(this));
			}
		} else { // 后续加载
			Logger.log(tag, "停止加载更多");
			listView.stopLoadMore(); // 停止加载更多
			listView.stopRefresh(); // 停止刷新
			if (data != null && data.length() > 0) {
				replyList.addAll(ForumJsonParser.parseList(this,
						data.getJSONArray("replytwo")));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Initialized with the instance, so it already exists when initViews hands it to the list
	 * during onCreate.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ReplyItemClickListener(this);
}
