package com.garlelia.android.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.view.MyToast;

import org.json.JSONObject;

/**
 * 悬浮图标：应用在前台且键盘收起时显示，点击把复制的文字或网址保存到草稿箱
 */
public class FxService extends Service {
	private WindowManager mWindowManager;
	private LinearLayout mFloatLayout;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older versions
		// use TYPE_PHONE. Either needs the draw-over-apps permission, or addView throws.
		wmParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so the overlay never takes keyboard input from the app below.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mFloatLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.userhome_float, null);
		mWindowManager.addView(mFloatLayout, wmParams);
		((Button) mFloatLayout.findViewById(R.id.bt_float_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// getText is null for clips that are not text, which is treated like an empty
				// clipboard.
				CharSequence text = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
				if (text == null || text.toString().trim().length() == 0) {
					MyToast.makeText(FxService.this, "剪贴板中没有内容", 0, 0).show();
				} else {
					saveToDrafts(text.toString().trim());
				}
			}
		});
	}

	/**
	 * 把复制字/url保存到草稿箱
	 */
	private void saveToDrafts(final String text) {
		new Thread() {
			@Override
			public void run() {
				String msg;
				boolean ok = false;
				try {
					API api = new API(FxService.this);
					JSONObject json = text.matches("https?://\\S+") ? api.clipboardURL(text)
							: api.clipboardText(text, text.length() > 20 ? text.substring(0, 20) : text);
					ok = json.getInt("errno") == 0;
					msg = ok ? "已保存到草稿箱" : json.getString("errstr");
				} catch (Exception e) {
					// Any failure, including JSON without errno, shows the generic message.
					msg = "网络不给力";
				}
				final String toast = msg;
				final int icon = ok ? 1 : 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyToast.makeText(FxService.this, toast, icon, 0).show();
					}
				});
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		super.onDestroy();
	}
}
