/*
 * Shows a post's title, content and optional thumbnail, taken from the intent and MyApplication,
 * and lets the user type a reason. When the head extra equals 投稿, the button reads 发布 and
 * publishes on a worker thread; the handler then shows the server's error or opens
 * ForumDetailActivity for the fid and sets the thread_success flag that DraftsActivity.onStart
 * turns into a toast. Otherwise the button reads 下一步 and forwards the title, content, picture
 * paths, id and reason to EditDraftsActivity3. FxService is stopped while the keyboard is shown
 * and restarted when it hides.
 */
package com.garlelia.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.ThreadSuccessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDraftsActivity2 extends FatherActivity {

	private LinearLayout ll_image;
	private ImageView iv_image1;
	private ImageView iv_image2;
	private ImageView iv_image3;
	private TextView tv_head;
	private TextView tv_next;
	private TextView tv_content;
	private TextView tv_title;
	private EditText et_reason;
	private Intent intent;
	private String picPaths;
	private Mresult mresult = new Mresult();
	private Handler handler = null;
	private ThreadSuccessDialog tsDialog;
	private KeyboardLayout ll_root;
	/**
	 * Draft id from the intent, -1 when absent; only passed on to the next step.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addThreadActivity(this);
		setContentView(R.layout.activity_edit_drafts_activity2);
		this.setTitleBar();
		init();
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				// -3 stops the floating service, -2 starts it again
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(EditDraftsActivity2.this,FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(EditDraftsActivity2.this,FxService.class);
					startService(intent);
					break;
				}
			}
		});
	}

	private void init() {
		intent = getIntent();
		id = intent.getIntExtra("id", -1);
		tsDialog = ThreadSuccessDialog.createDialog(this);
		tv_head = (TextView) findViewById(R.id.tv_edit_drafts2_head);
		tv_next = (TextView) findViewById(R.id.tv_edit_drafts2_next);
		tv_title = (TextView) findViewById(R.id.tv_edit_drafts2_title);
		tv_content = (TextView) findViewById(R.id.tv_edit_drafts2_content);
		ll_image = (LinearLayout) findViewById(R.id.ll_edit_drafts2_image);
		iv_image1 = (ImageView) findViewById(R.id.iv_edit_drafts2_image1);
		iv_image2 = (ImageView) findViewById(R.id.iv_edit_drafts2_image2);
		iv_image3 = (ImageView) findViewById(R.id.iv_edit_drafts2_image3);
		et_reason = (EditText) findViewById(R.id.et_edit_drafts2_reason);
		// The thumbnail is handed over through MyApplication rather than the intent and is cleared
		// after use, so a later screen does not show it again.
		if (MyApplication.getThumb() != null
				&& !MyApplication.getThumb().equals("")) {
			ll_image.setVisibility(View.VISIBLE);
			iv_image1.setVisibility(View.VISIBLE);
			MyApplication.getInstance().IMAGE_CACHE.get(MyApplication.getThumb(),
					iv_image1);
			MyApplication.setThumb("");
		}
		// The head extra must be present, since equals is called on it directly; it also decides
		// which path the button takes.
		if (intent.getStringExtra("head").equals("投稿")) {
			tv_next.setText("发布");
		} else {
			tv_next.setText("下一步");
			picPaths = intent.getStringExtra("picPaths");
		}
		tv_head.setText(intent.getStringExtra("head"));
		tv_title.setText(intent.getStringExtra("title"));
		tv_content.setText(intent.getStringExtra("content"));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// mresult is written by the worker before the message is sent; if the API or
					// JSON step throws, it keeps whatever state it had before.
					if (!mresult.isRight()) {
						MyToast.makeText(EditDraftsActivity2.this,
								mresult.getErrstr(), Toast.LENGTH_SHORT, 0)
								.show();
						if (tsDialog != null) {
							tsDialog.dismiss();
							tsDialog = null;
						}
					} else {
						// Same as testing errno == 0.
						if (Integer.toString(mresult.getErrno()).equals("0")) {
							if (tsDialog != null) {
								tsDialog.dismiss();
								tsDialog = null;
							}
							Intent backIntent = new Intent(
									EditDraftsActivity2.this,
									ForumDetailActivity.class);
							// fid travels as a string extra and is parsed here, so it must be
							// numeric.
							backIntent.putExtra("fid", Integer
									.parseInt(intent.getStringExtra("fid")));
							backIntent.putExtra("success", true);
							startActivity(backIntent);
							overridePendingTransition(R.layout.push_left_in,
									R.layout.push_left_out);
							// commit writes the flag synchronously, before DraftsActivity can read
							// it in onStart.
							sp.edit()
									.putBoolean("thread_success", true)
									.commit();
						} else {
							MyToast.makeText(EditDraftsActivity2.this,
									mresult.getErrstr(), Toast.LENGTH_SHORT, 0)
									.show();
						}
					}
				}
			}
		};
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intent.getStringExtra("head").equals("投稿")) {
					if (!mresult.checkNetState(EditDraftsActivity2.this)) {
						MyToast.makeText(EditDraftsActivity2.this, "网络不给力",
								Toast.LENGTH_SHORT, 0).show();
					} else {
						// the dialog is released after a failed publish
						if (tsDialog == null) {
							tsDialog = ThreadSuccessDialog.createDialog(EditDraftsActivity2.this);
						}
						tsDialog.setMessage("投稿发布中...");
						tsDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Obtained inside run, so each publish attempt uses its own
								// Message.
								Message msg = handler.obtainMessage();
								try {
									JSONObject json = new API(
											EditDraftsActivity2.this)
											.publishThread(intent.getStringExtra("title"),
													MyApplication.getContent(),
													intent.getStringExtra("fid"),
													et_reason.getText().toString().trim(),
													intent.getStringExtra("thumb"),
													"0");
									mresult.setError(json.getInt("errno"),
											json.getString("errstr"));
									msg.obj = json;
								} catch (APIException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// Always sent, so the handler can dismiss the progress dialog
									// even after an exception.
									msg.what = 1;
									msg.sendToTarget();
								}
							}
						}).start();
					}
				} else {
					// No network call on this path; the reason is trimmed and carried forward with
					// the rest.
					Intent nextIntent = new Intent(EditDraftsActivity2.this,EditDraftsActivity3.class);
					nextIntent.putExtra("title", intent.getStringExtra("title"));
					nextIntent.putExtra("content", MyApplication.getContent());
					nextIntent.putExtra("picPaths", picPaths);
					nextIntent.putExtra("id", id);
					nextIntent.putExtra("reason", et_reason.getText().toString().trim());
					startActivity(nextIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private Bitmap resizeImage(Bitmap originalBitmap) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Target width is a third of the screen width after 36dp is removed, e.g. 1080px at
		// density 3 gives (1080 - 108) / 3 = 324.
		int w_screen = (dm.widthPixels - dip2px(this, 36)) / 3;
		int h_screen = dm.heightPixels;
		// Both scale factors are the same value, so the bitmap keeps its aspect ratio.
		float scanleWidth = (float) w_screen / width;
		float scanleHeight = (float) w_screen / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scanleWidth, scanleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive input, e.g. 100px at density 3
		// gives 33.83, so 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 36dp at density 2.75 gives 99.5, truncated to 99px.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so a publish dialog still showing does not outlive the activity.
		if (tsDialog != null) {
			tsDialog.dismiss();
			tsDialog = null;
		}
	}
}
