/*
 * Binds a list of fan entries, each a map with "name", "signature", "stage", "avatar", "uid" and
 * "ismutual" keys, to rows of a list, reusing row views through a holder kept in each view's tag.
 * Each row shows the fan's text and avatar, opens that fan's profile when the text or avatar is
 * tapped, and draws a follow state from "ismutual". Tapping the follow area either starts a
 * background follow call or, after a confirm dialog, an unfollow call. The worker thread stores
 * the errno in the shared mresult and posts a message to a Handler, which shows a toast and
 * switches the row's icon and label. Without a stored auth cookie, both actions open the login
 * screen instead.
 */
package com.garlelia.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.HisPersonalCenterActivity;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyFansAdapter extends BaseAdapter {

	/**
	 * Read once in the constructor from the "garlelia_auth" key of the "kaoderv3" preferences;
	 * null means no stored login, and it is not read again, so a login made after construction is
	 * not seen here.
	 */
	private String cookie;

	/**
	 * 这边是List适配器，用来显示listView，将BaseAdapter封装起来，实现getView，getcount方法
	 * 在getView()方法中用findViewById()对里面布局的控件分别进行操作，数据从后台获得数据，添加到控件上显示出来。
	 */

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Holds the errno of the latest follow or unfollow call; the worker thread sets it before
	 * sending its message, and the Handler reads it to pick the success or failure path.
	 */
	private Mresult mresult = new Mresult();
	/**
	 * Compared with each row's "name" to hide that row's follow area; only the five-argument
	 * constructor sets it.
	 */
	private String myUsername;
	/**
	 * Only tested against null to choose between the two sets of "ismutual" display rules in
	 * getView and the two click branches.
	 */
	private String uid;
	/**
	 * Reassigned on every unfollow tap; the dialog's button listener dismisses whatever dialog
	 * this field holds at that moment.
	 */
	private CannelSubscribe dialog;
	/**
	 * When false, getView never changes the follow area's visibility.
	 */
	private boolean isLogin;

	/**
	 * Leaves data, context and inflater null, so setData must supply a list before getCount is
	 * called.
	 */
	public MyFansAdapter() {
		super();
	}

	public MyFansAdapter(Activity context, List<Map<String, Object>> data,
			boolean isLgoin, String uid) {
		super();
		this.context = context;
		this.data = data;
		this.isLogin = isLgoin;
		this.uid = uid;
		inflater = LayoutInflater.from(context);
		// Mode 0 is MODE_PRIVATE; getString returns the null default when the key was never
		// written.
		cookie = this.context.getSharedPreferences(
				"kaoderv3", 0).getString(
				"garlelia_auth", null);
	}

	public MyFansAdapter(Activity context, List<Map<String, Object>> data,
			boolean isLgoin, String uid, String myUsername) {
		super();
		this.context = context;
		this.data = data;
		this.isLogin = isLgoin;
		this.myUsername = myUsername;
		this.uid = uid;
		inflater = LayoutInflater.from(context);
		cookie = this.context.getSharedPreferences(
				"kaoderv3", 0).getString(
				"garlelia_auth", null);
	}

	/**
	 * Only swaps the list reference; the owner must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<Map<String, Object>> temp) {
		data = temp;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView stage;
		TextView name;
		TextView signature;
		ImageView iv_mutual;
		LinearLayout ll_my_fans_item;
		LinearLayout ll_my_fans_text;
		TextView industry;
		TextView tv_mutual;
		TextView uid;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the position, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A fresh row is inflated and its holder stored as the tag only when the list offers no
		// view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_my_fans_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_my_fans_avatar);
			holder.iv_mutual = (ImageView) convertView.findViewById(R.id.iv_my_fans_mutual);
			holder.name = (TextView) convertView.findViewById(R.id.tv_my_fans_name);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_my_fans_signature);
			holder.stage = (TextView) convertView.findViewById(R.id.tv_my_fans_age);
			holder.tv_mutual = (TextView) convertView.findViewById(R.id.tv_my_fans_mutual);
			holder.ll_my_fans_item = (LinearLayout) convertView.findViewById(R.id.ll_my_fans_item);
			holder.ll_my_fans_text = (LinearLayout) convertView.findViewById(R.id.ll_my_fans_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every value goes through toString, so the map for each row must hold "name",
		// "signature", "stage" and "avatar" as non-null values.
		holder.name.setText(data.get(position).get("name").toString());
		holder.signature.setText(data.get(position).get("signature").toString());
		holder.stage.setText(data.get(position).get("stage").toString());
		if (isLogin) {
			// Hides the follow area on the row whose name matches the signed-in username, so a
			// user cannot follow themselves from their own list.
			if (data.get(position).get("name").toString().equals(myUsername)) {
				holder.ll_my_fans_item.setVisibility(View.INVISIBLE);
			} else {
				holder.ll_my_fans_item.setVisibility(View.VISIBLE);
			}
		}

		// 加载头像
		ImageCacheUtil.setImageView(data.get(position).get("avatar").toString(), holder.avatar, context);

		// One listener serves both the text block and the avatar; it reads "uid" through the final
		// position captured at bind time.
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, HisPersonalCenterActivity.class);
				intent.putExtra("uid", data.get(position).get("uid").toString());
				context.startActivity(intent);
				context.overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		};
		holder.ll_my_fans_text.setOnClickListener(listener);
		holder.avatar.setOnClickListener(listener);

		// 判断关注状态
		if (uid != null) {
			if (data.get(position).get("ismutual").equals("0")) {
				holder.iv_mutual
						.setBackgroundResource(R.drawable.search_follow01);
				holder.tv_mutual.setText("关注TA");
				holder.tv_mutual.setTextColor(context.getResources().getColor(
						R.color.attention_green));
			} else if (data.get(position).get("ismutual").equals("1")) {
				holder.iv_mutual
						.setBackgroundResource(R.drawable.search_follow02);
				holder.tv_mutual.setText("已关注");
				holder.tv_mutual.setTextColor(context.getResources().getColor(
						R.color.System_content_text_gray));
			} else if (data.get(position).get("ismutual").equals("2")) {
				holder.iv_mutual
						.setBackgroundResource(R.drawable.search_follow00);
				holder.tv_mutual.setText("已关注");
				holder.tv_mutual.setTextColor(context.getResources().getColor(
						R.color.System_content_text_gray));
			}
		} else {
			if (data.get(position).get("ismutual").equals("0")) {
				holder.iv_mutual
						.setBackgroundResource(R.drawable.search_follow01);
				holder.tv_mutual.setText("关注TA");
				holder.tv_mutual.setTextColor(context.getResources().getColor(
						R.color.attention_green));
			} else if (data.get(position).get("ismutual").equals("1")) {
				holder.iv_mutual
						.setBackgroundResource(R.drawable.search_follow00);
				holder.tv_mutual.setText("已关注");
				holder.tv_mutual.setTextColor(context.getResources().getColor(
						R.color.System_content_text_gray));
			}
		}

		// A new listener, with its own Handler, is attached on every bind. getView runs on the UI
		// thread, so the Handler is tied to that thread's looper.
		holder.ll_my_fans_item.setOnClickListener(new View.OnClickListener() {
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what = msg.what;
					try {
						// The worker's finally block always sets what to 1. arg1 is 100 after a
						// follow and 101 after an unfollow. If the call threw before arg1 was set,
						// arg1 stays 0 and neither branch runs.
						if (what == 1) {
							if (msg.arg1 == 100) {
								JSONObject json = (JSONObject) msg.obj;
								// mresult's verdict on the stored errno decides whether the row's
								// icon and label change or only a failure toast with the server's
								// "errstr" is shown.
								if (mresult.isRight()) {
									MyToast.makeText(context,
											json.getString("errstr"),
											1, 0).show();
									holder.iv_mutual
											.setBackgroundResource(R.drawable.search_follow02);
									holder.tv_mutual.setText("已关注");
									holder.tv_mutual.setTextColor(context
											.getResources()
											.getColor(
													R.color.System_content_text_gray));
								} else {
									MyToast.makeText(context,
											json.getString("errstr"),
											0, 0).show();
								}
							}
							if (msg.arg1 == 101) {
								JSONObject json = (JSONObject) msg.obj;
								if (mresult.isRight()) {
									MyToast.makeText(context,
											json.getString("errstr"),
											1, 0).show();
									holder.iv_mutual
											.setBackgroundResource(R.drawable.search_follow01);
									holder.tv_mutual.setText("关注TA");
									holder.tv_mutual.setTextColor(context
											.getResources().getColor(
													R.color.attention_green));
								} else {
									MyToast.makeText(context,
											json.getString("errstr"),
											0, 0).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			public void onClick(View v) {
				if (uid != null) {
					// The visible label drives the action. "关注TA" starts a follow, and any other
					// text asks to unfollow. The Handler rewrites this label after a successful
					// call, so the next tap does the opposite action.
					if (holder.tv_mutual.getText().toString().equals("关注TA")) {
						if (cookie != null) {
							new Thread(new Runnable() {
								// Obtained when the Runnable is built on the UI thread, with
								// mHandler as its target, so sendToTarget later delivers it back
								// to that thread.
								Message msg = Message.obtain(mHandler);

								public void run() {
									try {
										// The row's uid string is parsed to an int for the API
										// call, which runs off the UI thread because it does
										// network work.
										JSONObject json = new API(context).addFollow(
												Integer.parseInt(data
														.get(position)
														.get("uid").toString()));
										mresult.setErrno(json.getInt("errno"));
										msg.obj = json;
										msg.arg1 = 100;
									} catch (APIException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										// Sending in finally means the Handler hears back even
										// when the API or JSON parsing fails; obj is then null and
										// arg1 is unset.
										msg.what = 1;
										msg.sendToTarget();
									}
								}
							}).start();

						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in,
									R.layout.push_left_out);
						}
					} else {
						if (cookie != null) {
							// The confirm dialog names the fan. Its exit button starts the
							// unfollow call, and its cancel button only closes the dialog.
							dialog = new CannelSubscribe(context,
									R.style.ForumDetailDialog,
									"是否取消对 " + data.get(position).get("name").toString()
											+ " 的关注", "是", "否",
									new CannelSubscribe.CannelSubscribeListener() {

										@Override
										public void onClick(View view) {
											switch (view.getId()) {
											case R.id.bt_cannel_subscribe_exit:
												new Thread(new Runnable() {
													Message msg = Message.obtain(mHandler);

													public void run() {
														try {
															JSONObject json = new API(context).cancelFollow(Integer.parseInt(data.get(position).get("uid").toString()));
															mresult.setErrno(json.getInt("errno"));
															msg.obj = json;
															msg.arg1 = 101;
														} catch (APIException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														} finally {
															msg.what = 1;
															msg.sendToTarget();
														}
													}
												}).start();
												// The dialog closes at once, without waiting for the
												// unfollow call; its result arrives later through
												// mHandler.
												dialog.dismiss();
												break;
											case R.id.bt_cannel_subscribe_cannel:// 取消
												dialog.dismiss();
												break;

											default:
												break;
											}
										}
									});
							dialog.show();
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in,
									R.layout.push_left_out);
						}
					}

				} else {
					// With uid null, the click does the same follow, unfollow and login steps as
					// the branch above; only the icons drawn in getView differ.
					if (holder.tv_mutual.getText().toString().equals("关注TA")) {
						if (cookie != null) {
							new Thread(new Runnable() {
								Message msg = Message.obtain(mHandler);

								public void run() {
									try {
										JSONObject json = new API(context).addFollow(
												Integer.parseInt(data
														.get(position)
														.get("uid").toString()));
										mresult.setErrno(json.getInt("errno"));
										msg.obj = json;
										msg.arg1 = 100;
									} catch (APIException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										msg.what = 1;
										msg.sendToTarget();
									}
								}
							}).start();

						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in,
									R.layout.push_left_out);
						}
					} else {
						if (cookie != null) {
							dialog = new CannelSubscribe(context,
									R.style.ForumDetailDialog,
									"是否取消对 " + data.get(position).get("name").toString()
											+ " 的关注", "是", "否",
									new CannelSubscribe.CannelSubscribeListener() {

										@Override
										public void onClick(View view) {
											switch (view.getId()) {
											case R.id.bt_cannel_subscribe_exit:
												new Thread(new Runnable() {
													Message msg = Message.obtain(mHandler);

													public void run() {
														try {
															JSONObject json = new API(context).cancelFollow(Integer.parseInt(data.get(position).get("uid").toString()));
															mresult.setErrno(json.getInt("errno"));
															msg.obj = json;
															msg.arg1 = 101;
														} catch (APIException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														} finally {
															msg.what = 1;
															msg.sendToTarget();
														}
													}
												}).start();
												dialog.dismiss();
												break;
											case R.id.bt_cannel_subscribe_cannel:// 取消
												dialog.dismiss();
												break;

											default:
												break;
											}
										}
									});
							dialog.show();
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in,
									R.layout.push_left_out);
						}
					}
				}
			}
		});

		// The recycled or new row is returned, with its holder and listeners rebound to this
		// position.
		return convertView;
	}
}
