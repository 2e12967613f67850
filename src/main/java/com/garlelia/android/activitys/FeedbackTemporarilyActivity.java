/*
 * Collects a feedback text and up to three picked images, uploads each image in turn as a Base64
 * PNG, then submits the text with the returned image paths and some device details. A click on the
 * picture area opens PicSelectActivity with request code 291, and onActivityResult stores the
 * returned list in imagesList and shows thumbnails. The submit click runs the uploads and the
 * final call on a background thread. That thread reports back through handler with what 1 and arg1
 * 0 (image upload failed), 1 (submitted) or 2 (submit failed). The handler dismisses the dialog,
 * shows a toast, and finishes the activity on success.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.imagelib.Config;
import com.garlelia.android.imagelib.ImageBean;
import com.garlelia.android.imagelib.PicSelectActivity;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTemporarilyActivity extends Activity {

	private RelativeLayout rl_feedback_temporarily_icon;
	private ImageView iv_feedback_back;
	private LinearLayout ll_feedback_back;
	private ImageView iv_feedback_pic1;
	private ImageView iv_feedback_pic2;
	private ImageView iv_feedback_pic3;
	private Button bt_feedback_submit;
	private EditText tv_feedback_content;
	private ThreadSuccessDialog tsDialog;
	private String phoneModel;// 手机型号
	private String systemVersion;// 手机系统版本
	private String apkVersion;// 应用版本
	private String withAndHeight;// 长和宽
	private boolean isLogin;// 是否登陆
	/**
	 * Static, so it is shared by every instance; init reassigns it each time the activity is
	 * created.
	 */
	private static SharedPreferences sp;
	/**
	 * Starts empty, so a submit with no pictures skips all uploads; the picker result replaces it
	 * wholesale, and only its first three entries are ever used.
	 */
	private List<ImageBean> imagesList;
	/**
	 * Created in init on the main thread, so handleMessage runs there and may touch views; the
	 * upload thread only posts messages to it.
	 */
	private Handler handler;
	// 点击监听器
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.iv_feedback_back:
			case R.id.ll_feedback_back:
				finish();
				break;
			// 选择图片
			case R.id.rl_feedback_temporarily_icon:
				Intent intent = new Intent(FeedbackTemporarilyActivity.this,
						PicSelectActivity.class);
				// Sets the limit on Config to 3 before the picker starts, matching the three
				// preview ImageViews and the three upload steps below.
				Config.setLimit(3);
				// 291 is the request code that onActivityResult checks for.
				startActivityForResult(intent, 291);
				break;
			// 确认
			case R.id.bt_feedback_submit:

				// 显示加载框
				if (tsDialog != null) {
					tsDialog.setMessage("正在提交...");
					tsDialog.show();
				} else
					tsDialog = ThreadSuccessDialog
							.createDialog(FeedbackTemporarilyActivity.this);

				// 线程
				new Thread(new Runnable() {
					// One Message is obtained when the Runnable is built; each exit path fills
					// what, arg1 and obj and sends it once before returning.
					Message msg = handler.obtainMessage();

					@Override
					public void run() {
						String content = tv_feedback_content.getText()
								.toString().trim();
						// Collects the server img_src values joined by '|', e.g. "p1|p2" for two
						// images; it stays empty when no images were chosen.
						String pics = "";
						try {
							API api;
							JSONObject jsonObject;
							// Each image is decoded with downsampling by saveBefore, scaled by
							// resizeImage when wider than 600 px, encoded as a Base64 PNG and
							// uploaded. A nonzero errno ends the whole submit with arg1 0 and the
							// server errstr.
							if (imagesList.size() > 0) {
								api = new API(FeedbackTemporarilyActivity.this);
								jsonObject = api
										.uploadFeedbackImage(bitmaptoString(
												resizeImage(saveBefore(imagesList
														.get(0).getPath())),
												100));
								if (jsonObject.getInt("errno") != 0) {
									msg.obj = jsonObject.getString("errstr");
									msg.what = 1;
									msg.arg1 = 0;
									msg.sendToTarget();
									return;
								} else {
									pics = jsonObject.getJSONObject("data")
											.getString("img_src");
								}
							}
							// The second and third images repeat the same steps, prefixing '|' so
							// the paths stay separated.
							if (imagesList.size() > 1) {
								api = new API(FeedbackTemporarilyActivity.this);
								jsonObject = api
										.uploadFeedbackImage(bitmaptoString(
												resizeImage(saveBefore(imagesList
														.get(1).getPath())),
												100));
								if (jsonObject.getInt("errno") != 0) {
									msg.obj = jsonObject.getString("errstr");
									msg.what = 1;
									msg.arg1 = 0;
									msg.sendToTarget();
									return;
								} else {
									pics += "|"
											+ jsonObject.getJSONObject("data")
													.getString("img_src");
								}
							}
							if (imagesList.size() > 2) {
								api = new API(FeedbackTemporarilyActivity.this);
								jsonObject = api
										.uploadFeedbackImage(bitmaptoString(
												resizeImage(saveBefore(imagesList
														.get(2).getPath())),
												100));
								if (jsonObject.getInt("errno") != 0) {
									msg.obj = jsonObject.getString("errstr");
									msg.what = 1;
									msg.arg1 = 0;
									msg.sendToTarget();
									return;
								} else {
									pics += "|"
											+ jsonObject.getJSONObject("data")
													.getString("img_src");
								}
							}
							// Reached only after every chosen image has uploaded; sends the
							// content, login flag, joined paths and the device fields gathered in
							// init.
							api = new API(FeedbackTemporarilyActivity.this);
							jsonObject = api.feedbackTemporarily(content,
									isLogin, pics, phoneModel, systemVersion,
									withAndHeight, apkVersion);
							if (jsonObject.getInt("errno") == 0) {
								msg.what = 1;
								msg.arg1 = 1;
								msg.obj = jsonObject;
								msg.sendToTarget();
							} else {
								msg.what = 1;
								msg.arg1 = 2;
								msg.obj = jsonObject.getString("errstr");
								msg.sendToTarget();
							}
						} catch (APIException e) {
							e.printStackTrace();
							msg.what = 1;
							msg.arg1 = 2;
							msg.obj = "网络不给力";
							msg.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 1;
							msg.arg1 = 2;
							msg.obj = "数据错误";
							msg.sendToTarget();
						}
					}
				}).start();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_temporarily);
		init();
	}

	private void init() {

		// sharedPreferences文件
		sp = getSharedPreferences("kaoderv3", MODE_PRIVATE);

		imagesList = new ArrayList<ImageBean>();

		// 选择图片
		rl_feedback_temporarily_icon = (RelativeLayout) findViewById(R.id.rl_feedback_temporarily_icon);
		rl_feedback_temporarily_icon.setOnClickListener(onClickListener);

		// 取消
		iv_feedback_back = (ImageView) findViewById(R.id.iv_feedback_back);
		ll_feedback_back = (LinearLayout) findViewById(R.id.ll_feedback_back);
		iv_feedback_back.setOnClickListener(onClickListener);

		// 图片
		iv_feedback_pic1 = (ImageView) findViewById(R.id.iv_feedback_pic1);
		iv_feedback_pic2 = (ImageView) findViewById(R.id.iv_feedback_pic2);
		iv_feedback_pic3 = (ImageView) findViewById(R.id.iv_feedback_pic3);

		// 确认
		bt_feedback_submit = (Button) findViewById(R.id.bt_feedback_submit);
		bt_feedback_submit.setOnClickListener(onClickListener);

		// 内容
		tv_feedback_content = (EditText) findViewById(R.id.tv_feedback_content);

		// 加载框
		tsDialog = ThreadSuccessDialog.createDialog(this);

		// 获取手机型号
		String brand = String.valueOf(Build.BRAND);
		// Brand and model are joined with no separator.
		phoneModel = brand + Build.MODEL;

		// 获取手机系统版本
		systemVersion = Build.VERSION.RELEASE;

		// 获取应用版本
		apkVersion = getAppVersionName(this);

		// 获取长宽
		withAndHeight = String.valueOf(MyApplication.getInstance().getWith())
				+ "|"
				+ String.valueOf(MyApplication.getInstance().getHeight());

		// 是否登陆
		isLogin = (sp.getString("garlelia_auth", null) != null) ? true : false;

		// arg1 0 and arg1 2 both dismiss the dialog and toast the error string in msg.obj; arg1 1
		// toasts a thank-you and closes the activity. Setting tsDialog to null lets onDestroy skip
		// a second dismiss.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (msg.arg1 == 0) {// 图片上传失败
						if (tsDialog != null) {
							tsDialog.dismiss();
							tsDialog = null;
						}
						MyToast.makeText(FeedbackTemporarilyActivity.this,
								(String) msg.obj, 0, 0)
								.show();
					}
					if (msg.arg1 == 1) {// 提交成功
						if (tsDialog != null) {
							tsDialog.dismiss();
							tsDialog = null;
						}
						MyToast.makeText(FeedbackTemporarilyActivity.this,
								"小编收到了啦......么么哒", 1, 0).show();
						finish();
					}
					if (msg.arg1 == 2) {// 提交失败
						if (tsDialog != null) {
							tsDialog.dismiss();
							tsDialog = null;
						}
						MyToast.makeText(FeedbackTemporarilyActivity.this,
								(String) msg.obj, 0, 0)
								.show();
					}
				}
			}
		};

	}

	// 获取返回得到的图片
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 控件重置
		iv_feedback_pic1.setVisibility(View.GONE);
		iv_feedback_pic2.setVisibility(View.GONE);
		iv_feedback_pic3.setVisibility(View.GONE);

		// 开始显示
		if (requestCode == 291 && resultCode == -1) {
			// -1 is Activity.RESULT_OK; on any other result all three previews stay hidden after
			// the reset above.
			List<ImageBean> images = (List<ImageBean>) data
					.getSerializableExtra("images");
			// The picker's list replaces imagesList, so a later submit uploads these images.
			imagesList = images;
			if (images.size() > 0) {
				// Thumbnails are 28 dp square, converted to pixels for the current screen density.
				iv_feedback_pic1.setImageBitmap(getImageThumbnail(images.get(0)
						.getPath(), dip2px(this, 28), dip2px(this, 28)));
				iv_feedback_pic1.setVisibility(View.VISIBLE);
			}
			if (images.size() > 1) {
				iv_feedback_pic2.setImageBitmap(getImageThumbnail(images.get(1)
						.getPath(), dip2px(this, 28), dip2px(this, 28)));
				iv_feedback_pic2.setVisibility(View.VISIBLE);
			}
			if (images.size() > 2) {
				iv_feedback_pic3.setImageBitmap(getImageThumbnail(images.get(2)
						.getPath(), dip2px(this, 28), dip2px(this, 28)));
				iv_feedback_pic3.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 改变ImageView显示
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		// Reads only the bounds first, then decodes with inSampleSize set to the smaller of the
		// width and height ratios. For example, a 3000x2000 photo with an 84x84 target gives
		// ratios 35 and 23, so it samples by 23. extractThumbnail then center-crops to the exact
		// size and recycles the intermediate bitmap.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;

		// 得到图片的宽和高
		int h = options.outHeight;
		int w = options.outWidth;
		// 得到缩放比例
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 0;
		if (beWidth < beHeight)
			be = beWidth;
		else
			be = beHeight;
		// A source smaller than the target gives a ratio of 0, which is raised to 1 so the file
		// decodes at full size.
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		// 重新读入图片
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 利用Bitmap对图片进行裁剪
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	// dp转像素
	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 28 dp at density 3.0
		// gives 84.5, which becomes 84.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	// 压缩图片尺寸
	private Bitmap resizeImage(Bitmap bitmap) {
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Bitmaps 600 px wide or narrower come back unchanged. Wider ones are scaled on both axes
		// by 600/width, keeping the aspect ratio, e.g. 1200x900 becomes 600x450.
		int new_width = 600;
		// 设置想要的大小
		int newWidth;
		if (width > new_width) {// 如果宽度大于600
			newWidth = new_width;
		} else
			return bitmap;
		int newHeight = newWidth;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / width;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	// 过滤图片
	public Bitmap saveBefore(String path) {
		// Files at most 600 px wide decode at full size. Wider ones are sampled by width/600
		// (integer division) and then cropped to 600 by w/beHeight, e.g. a width of 1800 gives
		// sample 3 and a 600x600 output.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		bitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// 得到图片的宽
		int w = options.outWidth;
		int width = w;
		int new_width = 600;
		// 设置想要的大小
		int newWidth;
		if (width > new_width) {// 如果宽度大于600
			newWidth = new_width;
		} else {
			// inJustDecodeBounds was cleared above, so this decode returns a real bitmap.
			bitmap = BitmapFactory.decodeFile(path, options);
			return bitmap;
		}
		// 得到缩放比例
		int beWidth = w / newWidth;
		int beHeight = beWidth;
		int be = 0;
		if (beWidth < beHeight)
			be = beWidth;
		else
			be = beHeight;
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		// 重新读入图片
		bitmap = BitmapFactory.decodeFile(path, options);
		// 利用Bitmap对图片进行裁剪
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, newWidth,
				w / beHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * convert Bitmap to String string
	 * 
	 * @param bitmap
	 * @return
	 */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value does not change the output bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		// Base64.DEFAULT inserts line breaks into the encoded text.
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/**
	 * 返回当前程序版本名
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Falls back to an empty string when the name is null or empty, or when the lookup
			// throws.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a dialog that is still showing when the activity is destroyed, e.g. after
		// leaving during a submit.
		if (tsDialog != null) {
			tsDialog.dismiss();
			tsDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics and sets the session continuation interval to 30
		// seconds.
		MobclickAgent.onResume(this);
		MobclickAgent.setSessionContinueMillis(30 * 1000);
	}
}
