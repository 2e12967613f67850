/*
 * Screen for writing a reply to a thread, a reply inside a topic, or a new topic, chosen by the
 * intent's "type" and "isReply" extras. onCreate looks up the views, reads the extras, builds one
 * of two layouts, and then wires listener objects that each get this activity. The activity
 * results of the image and source-thread pickers fill the attachment rows. compressImage turns the
 * shown picture into Base64 in encodedImage. The imageChosen, sourceChosen and foggyDismissed
 * flags are shared state that decides whether showFoggy may reveal the foggy overlay.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.DensityUtil;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.emoji.FaceRelativeLayout;
import com.garlelia.android.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReplyOrTopic extends BaseActivity {

	private ImageButton imageButton;
	private View foggyView;
	TextView submitButton;
	private String subject = "";
	String imagePath = "";

	ImageView imageView;
	EditText titleEdit, contentEdit;
	FaceRelativeLayout faceLayout;
	RelativeLayout imageLayout, sourceLayout;
	private RelativeLayout subjectLayout, titleLayout;
	private ImageView imageDeleteView;
	private ImageView sourceDeleteView;
	private TextView subjectText, countText, replyButton;
	private TextView sourceSubjectText, sourceCountText;
	private TextView topicDetailSubjectText;
	private TextView titleText;
	TextView titleLeftText;
	private LinearLayout titleContainer;

	String sourceSubject = "", replyCountText = "";
	int statusBarHeight;
	Intent intent;
	String extraText = "", extraText2 = "";
	/**
	 * Stays -1 in topic mode; in other modes the "replyCount" extra replaces it, defaulting to 0,
	 * and only a value above zero is shown.
	 */
	private int replyCount = -1;
	int topicId;
	Handler handler;
	/**
	 * Zero means no source thread; it is set from the "tid" extra or from the thread picker's
	 * result.
	 */
	int sourceTid = 0;
	int forumId;
	int extraCount = 0;
	int extraInt;
	boolean isReply;
	View contentArea;
	/**
	 * Set to false by the topic layout and to true by initTextWatchers whenever no title watcher
	 * is attached.
	 */
	boolean titleVisible = false;
	boolean foggyDismissed = false;
	boolean isTopic = false;
	boolean extraFlag = false;
	View rootView;
	/**
	 * Once an image or a source thread is attached, showFoggy no longer reveals the overlay.
	 */
	boolean imageChosen = false;
	boolean sourceChosen = false;
	NetworkUtil responseHandler = new NetworkUtil();
	/**
	 * Filled by compressImage with the Base64 JPEG of the shown picture; empty until then.
	 */
	String encodedImage = "";

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardLayoutListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initViews must run before any method that uses the view fields, and
		// readIntentExtras must set isTopic and intent before the layout branch and
		// initTextWatchers read them.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(SendReplyOrTopic.this);
		setContentView(R.layout.activity_send_reply_or_topic);
		initViews();
		initTitleBar();
		readIntentExtras();
		if (isTopic) {
			initTopicReplyView();
		} else
			initReplyOrTopicView();
		initContentListeners();
		initTextWatchers();
		initHandler();
		initSubmitListener();
		if (isTopic)
			showGuide();
	}

	private void showGuide() {
		// The guide shows only once: the stored flag defaults to false, so the first visit shows
		// it and then writes true.
		SharedPreferences sharedPreferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		boolean isFirstStart = sharedPreferences.getBoolean(
				"isShowNewGuideInSendReplyOrTopic", false);
		if (!isFirstStart) {
			// Subject text takes focus so the content editor, and with it the keyboard, is not
			// focused while the guide is up.
			subjectText.setFocusable(true);
			subjectText.setFocusableInTouchMode(true);
			subjectText.requestFocus();
			final RelativeLayout mask = (RelativeLayout) findViewById(R.id.rl_forum_detail_guide);
			LinearLayout layout = (LinearLayout) findViewById(R.id.ll_forum_detail_guide);
			mask.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			mask.setOnClickListener(new GuideDismissListener(this, layout, mask));
			// commit writes synchronously, so the flag is stored before the guide is dismissed.
			sharedPreferences.edit()
					.putBoolean("isShowNewGuideInSendReplyOrTopic", true)
					.commit();
		}
	}

	/**
	 * Topic-reply layout: it hides the title row and shows the topic subject banner above the
	 * content editor.
	 */
	private void initTopicReplyView() {
		sourceSubjectText.setMaxWidth(getScreenWidth() - DensityUtil.dipToPx(this, 97.0f));
		setTitleText("回应");
		faceLayout.setEditText(contentEdit);
		replyButton.setVisibility(View.VISIBLE);
		subjectLayout.setVisibility(View.VISIBLE);
		// The subject is wrapped in corner brackets after ten leading spaces.
		topicDetailSubjectText.setText("          「" + subject + "」");
		titleEdit.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		titleContainer.setVisibility(View.GONE);
		titleVisible = false;
		contentEdit.setHint("我想说......");
		titleLayout.setVisibility(View.GONE);
		bindButtons();
		replyButton.setOnClickListener(new ReplyClickListener(this));
		sourceDeleteView.setOnClickListener(new SourceDeleteListener(this));
	}

	private void initHandler() {
		handler = new SendResultHandler(this);
	}

	private void initSubmitListener() {
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	

	/**
	 * 将图片压缩为JPEG并进行Base64编码
	 */
	public String encodeBitmap(Bitmap bitmap, int quality) {
		// quality runs from 0 to 100 for JPEG; Base64.DEFAULT wraps the output into lines.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// 将baos流转换为Base64类型进行编码，然后生成字符流
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	private void initTextWatchers() {
		// Only a new topic, which is neither a reply nor a topic reply, gets a title watcher; the
		// other modes count the title as already visible.
		if ((titleEdit != null) && !isReply && !isTopic)
			titleEdit.addTextChangedListener(new TitleTextWatcher(this));
		else
			titleVisible = true;
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));
	}

	private void initContentListeners() {
		if (titleEdit != null)
			contentEdit.setOnFocusChangeListener(new TitleFocusListener(this));
		contentEdit.setOnFocusChangeListener(new ContentFocusListener(this));
		// The editor and the area around it share one click behaviour.
		contentEdit.setOnClickListener(new ContentClickListener(this));
		contentArea.setOnClickListener(new ContentClickListener(this));
	}

	/**
	 * 回复或发起话题界面的初始化
	 */
	private void initReplyOrTopicView() {
		faceLayout.setEditText(contentEdit);
		// getStringExtra gives null when "subject" is absent, and the text is then left as laid
		// out.
		if (subject != null)
			subjectText.setText(subject);
		subjectText.setMaxWidth(getScreenWidth() - DensityUtil.dipToPx(this, 97.0f));
		if (replyCount > 0)
			countText.setText(new StringBuilder().append(replyCount).toString());
		contentEdit.setFocusable(true);

		if (isReply) {
			setTitleText("回应");
			titleEdit.setVisibility(View.GONE);
			imageButton.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			contentEdit.setHint("我想说......");
		} else {
			// A missing "type" extra would already have failed in readIntentExtras, so txt is
			// non-null here.
			String txt = intent.getStringExtra("type");
			if (txt.equals("sendtopic")) {
				titleText.setVisibility(View.GONE);
				titleContainer.setVisibility(View.GONE);
			}
			setTitleText("发起话题");
			bindButtons();
		}
	}

	public void bindButtons() {
		imageButton.setOnClickListener(new ImageButtonClickListener(this));
		imageDeleteView.setOnClickListener(new ImageDeleteClickListener(this));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The layout resource id is reused as the request code of the source-thread picker; 2 is
		// the image picker.
		switch (requestCode) {
		case R.layout.activity_send_reply_or_topic:
			// A tid of 0 means the picker returned no thread, and nothing is shown.
			sourceTid = data.getIntExtra("tid", 0);
			sourceSubject = data.getStringExtra("subject");
			replyCountText = data.getStringExtra("replyCount");
			if (sourceTid != 0) {
				sourceLayout.setVisibility(View.VISIBLE);
				sourceChosen = true;
				foggyView.setVisibility(View.GONE);
				// A content area taller than 40dp is shrunk to 12dp once an attachment is shown.
				if (contentArea.getHeight() > DensityUtil.dipToPx(this, 40.0f))
					setContentHeight(12);
				sourceSubjectText.setText(sourceSubject);
				sourceCountText.setText(replyCountText);
			}
			break;
		case 2:
			try {
				Uri imageUri = data.getData();
				// FileUtil resolves the picked Uri to a file path so BitmapFactory can decode it
				// from disk.
				imagePath = FileUtil.getPath(getApplicationContext(), imageUri);
				Bitmap bitmap = decodeSampledBitmap(imagePath);
				imageLayout.setVisibility(View.VISIBLE);
				imageChosen = true;
				foggyView.setVisibility(View.GONE);
				if (contentArea.getHeight() > DensityUtil.dipToPx(this, 40.0f))
					setContentHeight(12);
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MyToast.makeText(this, "图片太大", 0, 0).show();
			}
			break;
		}
	}

	/**
	 * height is given in dp and converted to pixels for this screen's density.
	 */
	public void setContentHeight(int height) {
		contentArea.getLayoutParams().height = DensityUtil.dipToPx(this, height);
		contentArea.requestLayout();
	}

	/**
	 * Decodes in two passes: a bounds-only pass, then a full decode in RGB_565. If an Error is
	 * thrown, it decodes again at a quarter of each side. It returns null when an Exception
	 * occurs.
	 */
	public Bitmap decodeSampledBitmap(String largePath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
			// and outHeight.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(largePath, opts);
			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;
			opts.outWidth = 600;
			opts.outHeight = (int) ((float) opts.outWidth / imageWidth * imageHeight);
			opts.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(largePath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(largePath, opts);
			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;
			opts.outWidth = 600;
			opts.outHeight = (int) ((float) opts.outWidth / imageWidth * imageHeight);
			// A sample size of 4 keeps every fourth pixel per side, so a 4000x3000 file decodes to
			// 1000x750, a sixteenth of the pixels.
			opts.inSampleSize = 4;
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(largePath, opts);
			e.printStackTrace();
		}
		return bitmap;
	}

	private void initViews() {
		imageButton = (ImageButton) findViewById(R.id.btn_img);
		foggyView = findViewById(R.id.messages_write_private_foggy);
		submitButton = (TextView) findViewById(R.id.bt_feedback_submit);
		imageView = (ImageView) findViewById(R.id.iv_send_reply_or_topic_img);
		titleEdit = (EditText) findViewById(R.id.et_send_reply_or_topic_title);
		titleLeftText = (TextView) findViewById(R.id.et_send_reply_or_topic_title_left);
		faceLayout = (FaceRelativeLayout) findViewById(R.id.include);
		contentEdit = (EditText) findViewById(R.id.et_send_reply_or_topic_content);
		contentArea = findViewById(R.id.v_send_reply_or_topic_content);
		subjectText = ((TextView) findViewById(R.id.tv_send_reply_or_topic_subject));
		countText = ((TextView) findViewById(R.id.tv_send_reply_or_topic_count));
		imageLayout = (RelativeLayout) findViewById(R.id.rl_send_reply_or_topic_img);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_send_reply_or_topic_title);
		imageDeleteView = (ImageView) findViewById(R.id.iv_send_reply_or_topic_delete);
		replyButton = (TextView) findViewById(R.id.tv_send_reply_thread);
		sourceLayout = (RelativeLayout) findViewById(R.id.rl_reply_topic_source);
		subjectLayout = (RelativeLayout) findViewById(R.id.rl_reply_topic_subject);
		topicDetailSubjectText = (TextView) findViewById(R.id.tv_topic_detail_subject);
		sourceDeleteView = (ImageView) findViewById(R.id.iv_reply_topic_source_detele);
		sourceSubjectText = ((TextView) findViewById(R.id.tv_reply_topic_source_subject));
		sourceCountText = ((TextView) findViewById(R.id.tv_reply_topic_source_count));
		titleText = (TextView) findViewById(R.id.tv_send_reply_or_topic_title);
		titleContainer = (LinearLayout) findViewById(R.id.ll_send_reply_or_topic_title);
		rootView = findViewById(R.id.ll_root);
		statusBarHeight = getStatusBarHeight(getApplicationContext());
	}

	// 通过反射读取系统内部的状态栏高度资源
	public static int getStatusBarHeight(Context context) {
		int temp = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			temp = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}


	private void readIntentExtras() {
		intent = getIntent();
		String type = intent.getStringExtra("type");
		// A missing "type" extra makes equals throw NullPointerException, so every caller must
		// send one.
		if (type.equals("topic")) {
			isTopic = true;
			topicId = intent.getIntExtra("topicid", 0);
		} else {
			isTopic = false;
			isReply = intent.getBooleanExtra("isReply", false);
			replyCount = intent.getIntExtra("replyCount", 0);
			sourceTid = intent.getIntExtra("tid", 0);

		}
		// subject and fid are read in both modes.
		subject = intent.getStringExtra("subject");
		forumId = intent.getIntExtra("fid", 0);

	}

	public void showFoggy() {
		// The overlay appears only if it is hidden, was not dismissed, and neither an image nor a
		// source thread is attached.
		if (!foggyView.isShown() && !foggyDismissed && !imageChosen
				&& !sourceChosen)
			foggyView.setVisibility(View.VISIBLE);
	}

	public void hideFoggy() {
		if (foggyView.isShown())
			foggyView.setVisibility(View.GONE);
	}

	/**
	 * Passes the server's errno and errstr to NetworkUtil; a missing key throws JSONException.
	 */
	public void handleResponse(JSONObject response) throws JSONException {
		responseHandler.handleError(response.getInt("errno"),
				response.getString("errstr"));
	}

	@SuppressLint("NewApi")
	public void compressImage() {
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		// getByteCount is the in-memory pixel size, not the file size; an RGB_565 bitmap of
		// 1000x750 is 1,500,000 bytes.
		int imageSize = bitmap.getByteCount();
		if (imageSize > 1 * 1024 * 1024) {
			// Integer division drives the quality: 1.5 MB gives 100/1 = 100, 2 MB gives 100/2 = 50
			// and is kept, and 3 MB gives 33, which is below 50 and becomes 25.
			int quality = 100 / (imageSize / (1 * 1024 * 1024));
			if (quality < 50) {
				quality = 25;
			}
			encodedImage = encodeBitmap(bitmap, quality);
		} else {
			encodedImage = encodeBitmap(bitmap, 100);
		}
	}

}
