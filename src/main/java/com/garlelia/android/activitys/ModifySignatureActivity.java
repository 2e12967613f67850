/*
 * Lets the user edit a signature and submit it, handing the result back to the calling screen. The
 * starting text and the other profile fields arrive in the "modifyMap" extra. On submit, the new
 * text replaces that map's "signature" entry, and the whole map goes to API.modifyUserInfo on a
 * worker thread. A Handler on the main thread then either toasts the server's error text or
 * returns the reply with result code 18 and finishes. FxService is stopped while the soft keyboard
 * is shown and started again when it hides.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改签名 页面
 *
 */
public class ModifySignatureActivity extends FatherActivity{

	private Mresult mresult = new Mresult();
	private EditText et_modify_signature_content;
	private KeyboardLayout ll_root;
	private Button bt_modify_signature_commit;
	private Handler handler;
	private Map<String, Object> modifyMap = null;

	private final String TAG = getClass().getSimpleName();
	/**
	 * The caller receives this code only on a successful save; on an error reply the screen stays
	 * open and no result is set.
	 */
	private static final int RESULT_CODE = 18;

	protected void onCreate(Bundle savedInstanceState) {
		modifyMap = new HashMap<String,Object>();
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_signature);
		setTitleBar();
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		// Keyboard states other than show and hide leave FxService as it is.
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				// -3 stops the floating service, -2 starts it
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ModifySignatureActivity.this, FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ModifySignatureActivity.this, FxService.class);
					startService(intent);
					break;
				}

			}
		});
		bt_modify_signature_commit = (Button)findViewById(R.id.bt_modify_signature_commit);
		et_modify_signature_content = (EditText)findViewById(R.id.et_modify_signature_content);
		//获取传来的数据
		modifyMap =  (Map<String, Object>) getIntent().getSerializableExtra("modifyMap");
		// The field is pre-filled only when a signature was passed in, so a missing entry leaves
		// it empty.
		if(modifyMap.get("signature") != null) {
			et_modify_signature_content.setText(modifyMap.get("signature").toString());
		}
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// A message arrives only after the reply's errno and errstr parsed. An
				// APIException or JSONException on the worker sends nothing, so the screen stays
				// as it is.
				if(msg.what == 1){
					if(msg.obj != null){
						JSONObject js = (JSONObject) msg.obj;
						try {
							mresult.setError(js.getInt("errno"), js.getString("errstr"));
							if (!mresult.isRight()) {
								MyToast.makeText(ModifySignatureActivity.this, mresult.getErrstr(), 0, 0).show();
							} else {
								//注意跳转回EditDatum时要将后台返回的json原样回传
								Intent intent = new Intent(ModifySignatureActivity.this, EditDatumActivity.class);
								intent.putExtra("result", js.toString());
								//将简介传回去
								intent.putExtra("introduce", et_modify_signature_content.getText().toString());
								setResult(RESULT_CODE,intent);
								finish();
							}
						} catch (JSONException e) {
						}

					}
				}
			}

		};
		//提交
		bt_modify_signature_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String s = et_modify_signature_content.getText().toString();
				// The network check comes before the text check, so an offline user gets the toast
				// even with an empty field.
				if (!mresult.checkNetState(ModifySignatureActivity.this)) {
					MyToast.makeText(ModifySignatureActivity.this, "网络不给力", 0, 0).show();
				} else {
					// Whitespace-only input, e.g. "   ", is cleared from the field and no request
					// is made.
					if (s == null || "".equals(s.trim())) {
						et_modify_signature_content.setText("");
						return;
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = Message.obtain(handler);
							// The rest of the caller's map goes to the server along with the new
							// signature.
							modifyMap.put("signature", s);
							try {
								JSONObject json = new API(ModifySignatureActivity.this).modifyUserInfo(modifyMap);
								mresult.setError(json.getInt("errno"), json.getString("errstr"));
								msg.obj = json;
								msg.what = 1;
								msg.sendToTarget();
							} catch (APIException e) {
								mresult.printError(TAG + "  APIException: " + e.getMessage());
							} catch (JSONException e) {
								mresult.printError(TAG + "  JSONException: " + e.getMessage());
							} 
						}
					}).start();
				}
			}
		});
	}

}
