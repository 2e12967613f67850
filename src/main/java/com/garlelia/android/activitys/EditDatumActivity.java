/*
 * Shows the account's profile as four choice spinners, a signature text and an avatar, and saves
 * changes through API.modifyUserInfo. A save click collects the current values with modifyMap and
 * posts them on a worker thread. The Handler built in onCreate then reports the outcome on the
 * main thread. On success it calls saved, which copies the returned user_info into the shared
 * preferences, and closes the screen. Tapping the signature hands the same map to
 * ModifySignatureActivity, and its result is stored the same way through saved.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.MyToast;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料：头像、性别、阶段、行业、省份、简介（简介在 ModifySignatureActivity 中修改）
 */
public class EditDatumActivity extends FatherActivity implements View.OnClickListener {
	private static final String TAG = "EditDatumActivity";
	/**
	 * These are request codes. A successful signature edit must come back with resultCode equal to
	 * MODIFY_SIGNATURE, not RESULT_OK, to be picked up in onActivityResult.
	 */
	private static final int PICK_AVATAR = 1, MODIFY_SIGNATURE = 18;
	private Spinner sp_edit_datum_sex, sp_edit_datum_stage, sp_edit_datum_industry, sp_edit_datum_province;
	private ImageView iv_edit_datum_avatar;
	private TextView tv_edit_datum_signature;
	private String avatarPath;
	private Handler handler;
	/**
	 * Shared by the save thread, which writes errno and errstr, and the handler, which reads them
	 * once the message arrives.
	 */
	private Mresult mresult = new Mresult();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_datum);
		setTitleBar();
		iv_edit_datum_avatar = (ImageView) findViewById(R.id.iv_edit_datum_avatar);
		tv_edit_datum_signature = (TextView) findViewById(R.id.tv_edit_datum_signature);
		// The stored ids serve as spinner positions, and modifyMap sends positions back as ids, so
		// the order of each array resource must match the server's numbering.
		sp_edit_datum_sex = spinner(R.id.sp_edit_datum_sex, R.array.sexes, account.getSex_id());
		sp_edit_datum_stage = spinner(R.id.sp_edit_datum_stage, R.array.stages, account.getStage_id());
		sp_edit_datum_industry = spinner(R.id.sp_edit_datum_industry, R.array.industries, account.getIndustry_id());
		sp_edit_datum_province = spinner(R.id.sp_edit_datum_province, R.array.provinces, account.getProvince_id());
		((TextView) findViewById(R.id.tv_edit_datum_username)).setText(account.getUsername());
		tv_edit_datum_signature.setText(account.getSignature());
		ImageCacheUtil.setImageView(account.getAvatar(), iv_edit_datum_avatar, this);
		iv_edit_datum_avatar.setOnClickListener(this);
		tv_edit_datum_signature.setOnClickListener(this);
		findViewById(R.id.bt_edit_datum_save).setOnClickListener(this);
		// Runs on the main thread. A null obj means the request or the JSON read failed. Otherwise
		// mresult decides between showing the server's error and storing the reply.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				if (msg.obj == null) {
					MyToast.makeText(EditDatumActivity.this, "网络不给力", 0, 0).show();
				} else if (!mresult.isRight()) {
					MyToast.makeText(EditDatumActivity.this, mresult.getErrstr(), 0, 0).show();
				} else {
					saved((String) msg.obj);
					MyToast.makeText(EditDatumActivity.this, mresult.getErrstr(), 1, 0).show();
					finish();
				}
			}
		};
	}

	/**
	 * Fills a spinner from a string-array resource and selects the given position. A position past
	 * the end falls back to 0: a stored id of 7 against a 5-item array selects item 0.
	 */
	private Spinner spinner(int id, int array, int selection) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection < adapter.getCount() ? selection : 0);
		return spinner;
	}

	/** 要提交的资料 */
	private HashMap<String, Object> modifyMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Positions are sent as ids, mirroring how spinner() selected them.
		map.put("sex_id", sp_edit_datum_sex.getSelectedItemPosition());
		map.put("stage_id", sp_edit_datum_stage.getSelectedItemPosition());
		map.put("industry_id", sp_edit_datum_industry.getSelectedItemPosition());
		map.put("province_id", sp_edit_datum_province.getSelectedItemPosition());
		map.put("signature", tv_edit_datum_signature.getText().toString());
		// The avatar key is present only after onActivityResult has set a picked path.
		if (avatarPath != null) {
			map.put("avatar", avatarPath);
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_datum_avatar:
			// Lets the user choose an image from the media store. The file path is read back in
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_AVATAR);
			break;
		case R.id.tv_edit_datum_signature:
			Intent intent = new Intent(this, ModifySignatureActivity.class);
			// Passes the whole current profile map, so the signature screen gets the spinner
			// values and any picked avatar along with the signature. HashMap is Serializable; the
			// cast only selects that putExtra overload.
			intent.putExtra("modifyMap", (Serializable) modifyMap());
			startActivityForResult(intent, MODIFY_SIGNATURE);
			overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			break;
		case R.id.bt_edit_datum_save:
			// The map is built on the main thread before the worker starts, so the thread never
			// touches the views.
			final HashMap<String, Object> map = modifyMap();
			startProgressDialog(this, "正在保存...");
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						JSONObject json = new API(EditDatumActivity.this).modifyUserInfo(map);
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						// obj is set only after errno and errstr were read. Any APIException or
						// JSONException leaves it null, and the handler then shows the network
						// error.
						msg.obj = json.toString();
					} catch (APIException e) {
						mresult.printError(TAG + " APIException: " + e.getMessage());
					} catch (JSONException e) {
						mresult.printError(TAG + " JSONException: " + e.getMessage());
					}
					// Sent after both the success path and the caught-exception paths, so the
					// handler dismisses the progress dialog either way.
					msg.sendToTarget();
				}
			}.start();
			break;
		}
	}

	/**
	 * 保存成功：服务器返回修改后的资料，存入本地
	 */
	private void saved(String result) {
		try {
			// Expects the reply shaped as data.user_info. A missing key throws JSONException,
			// which is logged, and nothing is written to the preferences.
			JSONObject user = new JSONObject(result).getJSONObject("data").getJSONObject("user_info");
			// sex_id is taken from the spinner position, while the other ids come from the server
			// reply. commit writes synchronously, so the values are stored before setLoginState
			// runs.
			sp.edit().putString("avatar", user.getString("avatar")).putString("signature", user.getString("signature"))
					.putString("sex", user.getString("sex")).putInt("sex_id", sp_edit_datum_sex.getSelectedItemPosition())
					.putString("stage", user.getString("stage")).putInt("stage_id", user.getInt("stage_id"))
					.putString("industry", user.getString("industry")).putInt("industry_id", user.getInt("industry_id"))
					.putString("province", user.getString("province")).putInt("province_id", user.getInt("province_id")).commit();
			setLoginState();
		} catch (JSONException e) {
			mresult.printError(TAG + " JSONException: " + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ModifySignatureActivity returns the new text as introduce and the raw server reply as
		// result. saved parses that reply exactly like a save response.
		if (requestCode == MODIFY_SIGNATURE && resultCode == MODIFY_SIGNATURE) {
			tv_edit_datum_signature.setText(data.getStringExtra("introduce"));
			saved(data.getStringExtra("result"));
		} else if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null) {
			// A null path also clears any earlier pick, so no avatar key is sent and the preview
			// stays unchanged.
			avatarPath = FileUtil.getPath(this, data.getData());
			if (avatarPath != null) {
				iv_edit_datum_avatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
			}
		}
	}
}
