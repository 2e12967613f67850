/*
 * Shows one topic in the forum: its header, source thread, image, text, cover advertisement, the
 * row of participant avatars and a scrolling reply list. onCreate runs a fixed order: views are
 * found first, then intent data and listeners, then the handler, and only then the background
 * thread that loads the topic starts. bindTopic fills the header from the loaded JSON and, when
 * replies exist, starts a second thread through loadReplies. onActivityResult adds a reply the
 * user just sent to the top of the list, and it adds the user's avatar to the participant row
 * without a reload.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.adapter.PostAdapter;
import com.garlelia.android.dialog.ForumJoiner;
import com.garlelia.android.dialog.FootDialog;
import com.garlelia.android.dialog.JoinDialog;
import com.garlelia.android.dialog.ModerateDialog;
import com.garlelia.android.emoji.EmojiParser;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.DensityUtil;
import com.garlelia.android.view.ConfirmDialog;
import com.garlelia.android.view.ListViewForScrollView;
import com.garlelia.android.view.ScrollBottomScrollView;
import com.garlelia.android.view.ToastUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetail extends BaseActivity {
	/**
	 * Both ids come from the "topicid" and "fid" intent extras and stay 0 if these are absent.
	 */
	int topicId = 0;
	int forumId = 0; 
	List postItems;
	Map topicData;
	
	private ScrollBottomScrollView scrollView;
	private LayoutInflater inflater;
	LinearLayout progressBar;
	RelativeLayout footView;

	private TextView subjectView;
	TextView usernameView;
	private TextView dateView;
	//people who join this topic 
	private LinearLayout joinLayout;
	private TextView joinCountView;
	private LinearLayout joinAvatarLayout;

	private LinearLayout sourceLayout;
	private TextView sourceSubject;
	private TextView sourceCount;

	private TextView contentText;
	private ImageView contentImage;

	private TextView adTitle;
	private ImageView adImage;

	private TextView replyCount;
	ListViewForScrollView postList;

	private RelativeLayout replyFootLayout;

	PostAdapter postAdapter;
	FootDialog footDialog;
	ModerateDialog moderateDialog;
	JoinDialog joinDialog;
	ConfirmDialog takeDownDialog;
	private ImageView topMenuButton;
	private TextView emptyReplyView;

	String subject = "";
	private int replyTotal = 0;
	/**
	 * Taken from data.posts in showJoinAvatars and raised by one when the current user's first
	 * reply is added locally.
	 */
	int joinCount;
	
	int pageNum = 0;//current page number
	int pageCount = 0;//total page count
	boolean loading = false;
	boolean loadingReplies = false;
	/**
	 * Cleared once the current user is found among the loaded joiners or has been added after
	 * replying, so their avatar is appended at most once.
	 */
	private boolean showJoinUser = true;
	private YoYo.YoYoString fadeAnimator;
	boolean isEditor = false;
	boolean isForumManager = false;

	String imageSrc;
	boolean shareBoardShowing = false;
	/**
	 * Set when the avatar row was cut short and ends in a "more" item; onActivityResult then
	 * removes one avatar before appending the user's own.
	 */
	private boolean joinOverflow = false;
	boolean loadMore = true;//if load more replies.
	String lastId = "0";

	String forumName;
	Handler handler;	
	
	//share to other platform
	final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private SocializeConfig shareConfig = shareService.getConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before initIntent, because initIntent attaches listeners to
		// scrollView and topMenuButton, which findViews assigns.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_topic_detail);
		initTitleBar();
		setTitleText("话题");
		findViews();
		initIntent();
		initHandler();
		initData();
		initFootClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The success flag is reset straight after the toast, so the message shows only once per
		// publish.
		if (sp.getBoolean("thread_success", false)) {
			ToastUtil.makeText(this,
					"发布成功!",
					sp.getString("thread_success_message", "发布成功"),
					1).show();
			sp.edit().putBoolean("thread_success", false).commit();
		}
		// Each onStart that finds this flag set starts a new reply refresh on a background thread;
		// the flag is not cleared here.
		if(sp.getBoolean("ReplyTo_Comment_Success", false)){
			try {
	    		TopicReplyRefreshListener replyListener = new TopicReplyRefreshListener(this);
	    		new Thread(new TopicReplyRefreshRunnable(this,replyListener)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initHandler() {
		handler = new TopicDetailHandler(this);
	}
	private void initData(){
		startProgressDialog(this, "");
		new Thread(new TopicLoadRunnable(this)).start();
	}
	public void loadReplies(){
		loadingReplies = true;
		new Thread(new TopicRepliesLoadRunnable(this)).start();
	}

	private void initIntent() {
		postItems = new ArrayList();
		topicId = getIntent().getIntExtra("topicid", 0);
		forumId = getIntent().getIntExtra("fid", 0);

		scrollView.setScrollBottomListener(new TopicScrollBottomListener(this));
		topMenuButton.setOnClickListener(new TopicMenuClickListener(this));
		shareService.setShareBoardListener(new TopicShareBoardListener(this));
	}

	//-----------------start base actionbar dialog event---------------------
	final void showModerateDialog(){
		// Forum managers get the take-down label ("下架") and everyone else gets the report label
		// ("举报"); the dialog is rebuilt on every call and placed at the top right.
		String moderate = "";
		if(isForumManager){
			moderate = "下架";
		}else{
			moderate = "举报";
		}
		
		moderateDialog = new ModerateDialog(this, R.style.ThreadSuccessDialog,
				new TopicModerateListener(this),
				"话题",moderate);
		moderateDialog.getWindow().getAttributes().gravity=Gravity.RIGHT | Gravity.TOP;
	}
	
	protected void showTakeDownDialog() {
		// Built on the first call and reused afterwards.
		if (takeDownDialog == null) {
			
			TopicTakeDownListener confirmListener = new TopicTakeDownListener(this);
			takeDownDialog = new ConfirmDialog(this,R.style.ForumDetailDialog, "是否下架此话题", 
					"确定", "取消",new TopicTakeDownConfirmListener(this,confirmListener));
		}
		takeDownDialog.show();
	}
	
	final void showJoinDialog() {
		// Without a login the call does nothing.
		if (isLogin) {
			if (joinDialog == null) {
				joinDialog = new JoinDialog(this, R.style.ForumDetailDialog,
						new TopicJoinConfirmListener(this),
						new TopicJoinCancelListener(this));
			}
			joinDialog.show();
		}
	}
	
	//------------------------end base actionbar dialog event---------------------
	
	// Handles SSO authorization callbacks and newly sent replies
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(
				requestCode);
		// Forwards the result to the share SDK's SSO handler when one is registered for this
		// request code; the SDK's own comment says SSO needs this.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The layout id of the send screen serves as the request code for a newly sent reply.
		if (requestCode == R.layout.activity_send_reply_or_topic && data != null) {
			// 重新构造新增数据
			Map subData = new HashMap();
			subData.put("subject", data.getStringExtra("subject"));
			subData.put("threadposts", data.getStringExtra("threadposts"));
			subData.put("message", data.getStringExtra("message"));
			subData.put("replyid", data.getIntExtra("replyid", 0));
			subData.put("tid", data.getIntExtra("tid", 0));
			subData.put("imagesrc", data.getStringExtra("imagesrc"));// 图片地址
			subData.put("showimage", data.getStringExtra("showimage"));

			subData.put("uid", account.getUid());
			subData.put("username", account.getUsername());
			subData.put("avatar",account.getAvatar());
			subData.put("dateline", "刚刚");
			subData.put("replies", 0);
			subData.put("lauds", 0);
			subData.put("islauds", 0);
			// A non-empty subject marks a reply that quotes a thread ("referthread"); otherwise it
			// is "normal".
			if (!data.getStringExtra("subject").equals("")) {
				subData.put("type", "referthread");
			}else {
				subData.put("type", "normal");

			}
			
			// With no adapter yet, the topic had no loaded replies, so the list is created here
			// and the empty placeholder is hidden. Index 0 puts the newest reply first in either
			// case.
			if (postAdapter == null) {
				postItems.add(0, subData);
				postList.setVisibility(View.VISIBLE);
				postAdapter = new PostAdapter(this,postItems,forumId,topicId,isLogin,"topic");
				postList.setAdapter(postAdapter);

				emptyReplyView.setVisibility(View.GONE);
			} else {
				postItems.add(0, subData);
			}
			replyCount.setText(++replyTotal + "条回应");
			postAdapter.notifyDataSetChanged();
			
			if(showJoinUser){
				showJoinUser = false;
				joinCountView.setText(++joinCount + "人参与");
				// A count of 1 means the user is the first participant; the join row was hidden by
				// showJoinAvatars, so it is shown and made clickable here.
				if (joinCount == 1) {
					joinLayout.setVisibility(View.VISIBLE);
					joinLayout.setOnClickListener(new TopicJoinClickListener(this));
				} else {
					if (joinOverflow) {
						// in case the '...' dots is over limit of joins
						int positon = joinAvatarLayout.getChildCount() - 3;
						joinAvatarLayout.removeViewAt(positon);
					}
				}

				View view = inflater.inflate(
						R.layout.activity_post_detail_digest_user_item, null);
				RelativeLayout postsLayout = (RelativeLayout) view
						.findViewById(R.id.rl_posts);
				RelativeLayout digestLayout = (RelativeLayout) view
						.findViewById(R.id.rl_digest);
				postsLayout.setVisibility(View.VISIBLE);
				digestLayout.setVisibility(View.GONE);
				view.findViewById(R.id.iv_posts_right);
				ImageView avatarImage = (ImageView) view
						.findViewById(R.id.iv_posts_avatar);
				ImageLoader.loadImage(account.getAvatar(), avatarImage);
				joinAvatarLayout.addView(view);
			}
		}

	}

	private void initFootClick() {
		replyFootLayout.setOnClickListener(new TopicReplyClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Every dialog is dismissed and dropped, so none stays attached to the destroyed
		// activity's window.
		if (footDialog != null) {
			footDialog.dismiss();
			footDialog = null;
		}
		if (moderateDialog != null) {
			moderateDialog.dismiss();
			moderateDialog = null;
		}
		if (joinDialog != null) {
			joinDialog.dismiss();
			joinDialog = null;
		}
		if (takeDownDialog != null) {
			takeDownDialog.dismiss();
			takeDownDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the share board and consumes the key while the board is showing; every other
		// case gets the default handling.
		if (shareBoardShowing && (keyCode == KeyEvent.KEYCODE_BACK)) {
			shareService.dismissShareBoard();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void findViews() {
		subjectView = (TextView) this.findViewById(R.id.tv_topic_detail_subject);
		usernameView = (TextView) this.findViewById(R.id.tv_topic_detail_username);
		dateView = (TextView) this.findViewById(R.id.tv_topic_detail_dateline);
				
		joinLayout = (LinearLayout) this.findViewById(R.id.ll_topic_detail_join);
		joinCountView = (TextView) this.findViewById(R.id.tv_topic_detail_join_count);
		joinAvatarLayout = (LinearLayout) this.findViewById(R.id.ll_topic_detail_join_avatar);
		
		sourceLayout = (LinearLayout) this.findViewById(R.id.ll_topic_detail_source);
		sourceSubject = (TextView) this.findViewById(R.id.tv_topic_detail_source_subject);
		sourceCount = (TextView) this.findViewById(R.id.tv_topic_detail_source_count);
		
		contentText = (TextView) this.findViewById(R.id.tv_topic_detail_content_text);
		contentImage = (ImageView) findViewById(R.id.iv_topic_detail_content_image);
		
		adTitle = (TextView) findViewById(R.id.tv_topic_detail_advertisement);
		adImage = (ImageView) findViewById(R.id.iv_topic_detail_advertisement);

		replyCount = (TextView) findViewById(R.id.tv_topic_detail_reply_count);
		postList = (ListViewForScrollView) this.findViewById(R.id.lv_topic_detail_list);
		
		replyFootLayout = (RelativeLayout) findViewById(R.id.rl_topic_detail_foot_reply);
		
		// The inflater and an empty topicData map are also created here, ahead of any loading that
		// uses them.
		inflater = LayoutInflater.from(this);
		topicData = new HashMap();

		scrollView = (ScrollBottomScrollView) findViewById(R.id.sv_topic_detail);
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		footView = (RelativeLayout) findViewById(R.id.rl_post_detail_foot_view);

		topMenuButton = (ImageView) findViewById(R.id.iv_topic_top_menu);
		emptyReplyView = (TextView) findViewById(R.id.tv_topic_detail_reply_empty);
	}

	public void showJoinAvatars(JSONObject result) throws JSONException {
		// data.posts gives the participant count; with zero the row is hidden.
		joinCount = result.getJSONObject("data").getInt("posts");
		if (result.getJSONObject("data").getInt("posts") > 0) {
			joinLayout.setVisibility(View.VISIBLE);
			joinCountView.setText(joinCount + "人参与");
			// Number of 38dp avatar slots that fit after a 28dp margin. For example, on a 1080px
			// screen at density 3: (1080 − 84) / 114 = 8.
			int avatarCount = (getScreenWidth() - DensityUtil.dipToPx(this,28)) / DensityUtil.dipToPx(this,38);
			JSONArray joinAvatarArray = result.getJSONObject("data").getJSONArray("postsavatar");
			int arrayLength = joinAvatarArray.length();
			// Equal counts also take this path, so the last shown slot becomes the "more" item
			// rather than an avatar.
			if (avatarCount <= arrayLength) {// if count is much more than the
												// width to show then set the
												// overflow flag
				joinOverflow = true;
				arrayLength = avatarCount;
			}
			for (int i = 0; i < arrayLength; i++) {
				View view = inflater.inflate(
						R.layout.activity_post_detail_digest_user_item, null);
				RelativeLayout postsLayout = (RelativeLayout) view
						.findViewById(R.id.rl_posts);
				RelativeLayout digestLayout = (RelativeLayout) view
						.findViewById(R.id.rl_digest);
				postsLayout.setVisibility(View.VISIBLE);
				digestLayout.setVisibility(View.GONE);
				View cutLayout = view
						.findViewById(R.id.iv_posts_right);
				ImageView avatarImage = (ImageView) view
						.findViewById(R.id.iv_posts_avatar);
				// When every avatar fits, all of them load. Otherwise the last slot (i =
				// avatarCount − 1) gets the "more" drawable and its divider is hidden.
				if (avatarCount > joinAvatarArray.length()) {
					ImageLoader.loadImage(joinAvatarArray.getJSONObject(i)
							.getString("avatar"), avatarImage);
				} else {
					if (i != avatarCount - 1) {
						ImageLoader.loadImage(joinAvatarArray.getJSONObject(i)
								.getString("avatar"), avatarImage);
					} else {
						avatarImage
								.setBackgroundResource(R.drawable.post_detail_digest_more);
						cutLayout.setVisibility(View.GONE);
					}
				}
				// Finding the current user among the joiners stops onActivityResult from adding
				// their avatar a second time.
				if (joinAvatarArray.getJSONObject(i).getString("uid")
						.equals(account.getUid())) {
					showJoinUser = false;
				}

				joinAvatarLayout.addView(view);
			}
			joinLayout.setOnClickListener(new TopicJoinClickListener(this));
		} else {
			joinLayout.setVisibility(View.GONE);
		}
	}

	public void showAdvertisement() {
		// Shows the cover image only when topicData holds entries; a click on it goes to
		// TopicAdClickListener.
		if (topicData != null && !topicData.toString().equals("[]") && topicData.size()>0) {
			adTitle.setVisibility(View.VISIBLE);
			adImage.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(topicData.get("coversrc").toString(),adImage,this);
			adImage.setOnClickListener(new TopicAdClickListener(this));
		}
	}

	public void bindTopic(JSONObject result) throws JSONException {
		JSONObject jsonData = result.getJSONObject("data");
		
		// The API flags are integers, and only the value 1 counts as true.
		isEditor = 1==jsonData.getInt("is_editor");
		isForumManager = 1 == jsonData.getInt("is_forum_manage");
		forumName = jsonData.getString("forumname");
		subject = jsonData.getString("subject");
		subjectView.setText("         「" + subject + "」");
		usernameView.setText(jsonData.getString("username"));
		usernameView.setOnClickListener(new TopicUserClickListener(this, jsonData));
		dateView.setText("发起于" + jsonData.getString("dateline"));
		dateView.setVisibility(View.VISIBLE);

		// no source thread
		if (jsonData.getInt("tid") == 0) {
			sourceLayout.setVisibility(View.GONE);
		} else {
			sourceLayout.setVisibility(View.VISIBLE);
			sourceCount.setText(jsonData.getString("threadposts"));
			sourceSubject.setText(jsonData.getString("threadsubject"));
			// Caps the source subject at screen width minus 97dp.
			sourceSubject.setMaxWidth(getScreenWidth() - DensityUtil.dipToPx(this, 90+7));
			sourceLayout.setOnClickListener(new TopicSourceClickListener(this, jsonData));
		}

		if (!jsonData.getString("imagesrc").equals("")) {
			contentImage.setVisibility(View.VISIBLE);
			imageSrc = jsonData.getString("imagesrc");
			ImageLoader.loadImage(imageSrc, contentImage);
		} else {
			// An empty string rather than null records that the topic has no image.
			imageSrc = "";
		}
		SpannableString content = EmojiParser.getInstance().parseEmoji(this,
				jsonData.getString("message").toString(), 16, 1);
		contentText.setText(content);

		replyTotal = jsonData.getInt("replies");
		replyCount.setText(replyTotal + "条回应");

		// With no replies, the empty placeholder is shown and also opens the reply action.
		if (replyTotal == 0) {
			emptyReplyView.setVisibility(View.VISIBLE);
			emptyReplyView.setOnClickListener(new TopicReplyClickListener(this));
		}

		// Replies load on a separate thread; the list is made non-focusable so that it does not
		// take focus inside the scroll view.
		if (Integer.parseInt(jsonData.getString("replies")) > 0) {
			loadReplies();
			postList.setVisibility(android.view.View.VISIBLE);
			postList.setFocusable(false);
		}
	}

	public void handleReply() {
		// Editors get the bottom reply dialog, built once, while the foot bar fades out over 300
		// ms.
		if (isEditor) {
			if(footDialog == null){
				footDialog = new FootDialog(this,R.style.FootButtonDialog, "话题",
						new TopicFootDialogListener(this), footView);
				footDialog.getWindow().getAttributes().gravity=Gravity.BOTTOM;
			}
			footDialog.show();
			fadeAnimator = YoYo.with(Techniques.FadeOut)
					.duration(300L)
					.playOn(footView);
		} else if (isEditor ||// 是否有权限编辑
				sp.getBoolean(
								"join_forum", false) || isForumManager) {
			// A forum member who is not a manager is promoted to editor for this screen, and the
			// recursive call then takes the editor branch. A forum manager who is not an editor
			// falls through with no action.
			if (!isEditor && !isForumManager) {
				isEditor = true;
				handleReply();
			}

		} else {
			// Users who have neither joined nor manage the forum are asked to join it before
			// replying.
			ForumJoiner.showJoinForumDialog(this, forumId,forumName,"回应");
		}
	}
}
