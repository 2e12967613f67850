/*
 * Shows a list of users as follow rows (name, signature, stage, uid, avatar and an ismutual code)
 * and lets the viewer follow or unfollow each one. getView reuses rows through a ViewHolder, fills
 * them and picks the follow button's icon and label from ismutual, whose codes mean different
 * things depending on whether uid was given. Clicking the button either starts a background thread
 * calling API.addFollow, or shows a CannelSubscribe confirmation whose "yes" calls cancelFollow;
 * with no stored auth value it opens LoginActivity instead. Results come back to a Handler that
 * reads the errno kept in the shared mresult, shows the server's errstr and updates both the row
 * map and the button.
 */
package com.garlelia.android.adapter;

import android.content.Context;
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
import android.widget.Toast;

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

public class MyFollowAdapter extends BaseAdapter {
	
	/**
	 * Holds the most recently built unfollow confirmation so that dialog's own button listener can
	 * dismiss it; each unfollow click replaces it.
	 */
	private CannelSubscribe dialog;
	/**
	 * Read once from shared preferences at construction; when it is null every follow or unfollow
	 * click opens LoginActivity instead of calling the API.
	 */
	private String cookie;
	private Activity context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	/**
	 * One result object shared by all rows: a worker thread stores the errno in it and the Handler
	 * later judges it through isRight(), so overlapping requests write to the same instance.
	 */
	private Mresult mresult=new Mresult();
	/**
	 * Only compared with null; it selects which meaning of the ismutual codes getView and the
	 * Handler use.
	 */
	private String uid;
	private String myUsername;
	public MyFollowAdapter() {
		super();
	}
	
	/**
	 * Leaves myUsername null, so the name check in getView never matches and every row shows its
	 * follow button.
	 */
	public MyFollowAdapter(Activity context, List<Map<String, Object>> data, String uid) {
		super();
		this.context = context;
		this.data = data;
		this.uid = uid;
		inflater = LayoutInflater.from(context);
		cookie = this.context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null);
	}
	
	public MyFollowAdapter(Activity context, List<Map<String, Object>> data,
			String uid, String myUsername) {
		super();
		this.context = context;
		this.myUsername = myUsername;
		this.data = data;
		this.uid = uid;
		inflater = LayoutInflater.from(context);
		cookie = this.context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null);
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<Map<String, Object>> temp){
		this.data = temp;
	}
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once, then later calls take the cached
		// ViewHolder from the tag, so the values set below overwrite whatever the reused row
		// showed before.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_my_follow_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_my_follow_avatar);
			holder.iv_mutual = (ImageView) convertView.findViewById(R.id.iv_my_follow_mutual);
			holder.name = (TextView) convertView.findViewById(R.id.tv_my_follow_name);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_my_follow_signature);
			holder.stage= (TextView) convertView.findViewById(R.id.tv_my_follow_age);
			holder.tv_mutual=(TextView) convertView.findViewById(R.id.tv_my_follow_mutual);
			holder.ll_my_follow_name=(LinearLayout) convertView.findViewById(R.id.ll_my_follow_name);
			holder.ll_my_follow_mutual=(LinearLayout) convertView.findViewById(R.id.ll_my_follow_mutual);
			holder.uid=(TextView) convertView.findViewById(R.id.tv_uid);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//初始化
		holder.name.setText(data.get(position).get("name").toString());
		holder.signature.setText(data.get(position).get("signature").toString());
		holder.stage.setText(data.get(position).get("stage").toString());
		holder.uid.setText(data.get(position).get("uid").toString());
		// Hides the follow button on the viewer's own row and shows it again on any other, since a
		// reused row may have been hidden.
		if (data.get(position).get("name").toString().equals(myUsername)) {
			holder.ll_my_follow_mutual.setVisibility(View.INVISIBLE);
		} else {
			holder.ll_my_follow_mutual.setVisibility(View.VISIBLE);
		}
		// One listener, shared by the name area and the avatar, opens the profile for this row's
		// uid.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HisPersonalCenterActivity.class);
				intent.putExtra("uid", data.get(position).get("uid").toString());	
				context.startActivity(intent);
				context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);	
			}
		};
		holder.ll_my_follow_name.setOnClickListener(listener);
		holder.avatar.setOnClickListener(listener);
		ImageCacheUtil.setImageView(data.get(position).get("avatar").toString(), holder.avatar, context);
		// With uid set, "0" means not followed and shows a green follow label, while "1" and "2"
		// both show the followed label with different icons; any other code leaves the button as
		// the reused row had it.
		if (uid != null) {
			if (data.get(position).get("ismutual").equals("0")) {
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow01);
				holder.tv_mutual.setText("关注TA");
				holder.tv_mutual.setTextColor(context.getResources().getColor(R.color.attention_green));
				
			}else if (data.get(position).get("ismutual").equals("1")) {
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow02);
				holder.tv_mutual.setText("已关注");
				holder.tv_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
			}else if (data.get(position).get("ismutual").equals("2")) {
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow00);
				holder.tv_mutual.setText("已关注");
				holder.tv_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
			}
		}else {
			// Without uid the codes shift: "0" and "1" show followed, and any other value, such as
			// the "-1" the Handler writes after unfollowing, shows the follow label.
			if (data.get(position).get("ismutual").equals("0")) {
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow02);
				holder.tv_mutual.setText("已关注");
			}else if (data.get(position).get("ismutual").equals("1")) {
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow00);
				holder.tv_mutual.setText("已关注");
			}else {// 已取消关注
				holder.iv_mutual.setBackgroundResource(R.drawable.search_follow01);
				holder.tv_mutual.setText("关注TA");
			}
		}
		
		
		// Copied into a final local so the click listener and its Handler can update this row's
		// views later.
		final ViewHolder clickHolder=holder;
		
		
		holder.ll_my_follow_mutual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			                                   
				// The action is chosen from the button's current label, not from ismutual; the uid
				// and no-uid branches make the same calls.
				if (uid!=null) {
					if (clickHolder.tv_mutual.getText().toString().equals("关注TA")) {
						if (cookie!=null) {
							// The network call runs off the UI thread. The Message is obtained
							// when the Runnable is built, and finally always sets what to 1 and
							// sends it, so the Handler hears back even after an exception, in
							// which case arg1 stays 0 and neither result branch runs.
							new Thread(new Runnable() {
								Message msg=Message.obtain(mHandler);
								
								public void run() {
									JSONObject json;
									try {
										json = new API(context).addFollow(Integer.parseInt(data.get(position).get("uid").toString()));
										mresult.setErrno(json.getInt("errno"));
										msg.obj = json;
										msg.arg1 = 100;
									} catch (APIException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();						
									}finally{
										msg.what=1;
										msg.sendToTarget();
									}
								}
							}).start();
							
						}else {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							
						}
					}else {
						if (cookie!=null) {
							// Unfollowing asks first: the "yes" button (bt_cannel_subscribe_exit)
							// starts the cancelFollow thread, which tags its message 101, and both
							// buttons dismiss the dialog.
							dialog = new CannelSubscribe(context, R.style.ForumDetailDialog, "是否取消对 "+data.get(position).get("name").toString()+" 的关注","是", "否", new CannelSubscribe.CannelSubscribeListener() {
								
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.bt_cannel_subscribe_exit:
										new Thread(new Runnable() {
											Message msg=Message.obtain(mHandler);
											
											public void run() {
												JSONObject json;
												try {
													json = new API(context).cancelFollow(Integer.parseInt(data.get(position).get("uid").toString()));
													mresult.setErrno(json.getInt("errno"));
													msg.obj = json;
													msg.arg1 = 101;
												} catch (APIException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();						
												}finally{
													msg.what=1;
													msg.sendToTarget();
												}
											}
										}).start();
										dialog.dismiss();
										break;
									case R.id.bt_cannel_subscribe_cannel:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
							dialog.show();
							
						}else {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							
						}
					}
					
								
				}else {
					if (clickHolder.tv_mutual.getText().toString().equals("关注TA")) {
						if (cookie!=null) {
							new Thread(new Runnable() {
								Message msg=Message.obtain(mHandler);
								
								public void run() {
									JSONObject json;
									try {
										json = new API(context).addFollow(Integer.parseInt(data.get(position).get("uid").toString()));
										mresult.setErrno(json.getInt("errno"));
										msg.obj = json;
										msg.arg1 = 100;
									} catch (APIException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();						
									}finally{
										msg.what=1;
										msg.sendToTarget();
									}
								}
							}).start();
							
						}else {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							
						}
					}else {
						if (cookie!=null) {
							dialog = new CannelSubscribe(context, R.style.ForumDetailDialog, "是否取消对 "+data.get(position).get("name").toString()+" 的关注","是", "否", new CannelSubscribe.CannelSubscribeListener() {
								
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.bt_cannel_subscribe_exit:
										new Thread(new Runnable() {
											Message msg=Message.obtain(mHandler);
											
											public void run() {
												JSONObject json;
												try {
													json = new API(context).cancelFollow(Integer.parseInt(data.get(position).get("uid").toString()));
													mresult.setErrno(json.getInt("errno"));
													msg.obj = json;
													msg.arg1 = 101;
												} catch (APIException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();						
												}finally{
													msg.what=1;
													msg.sendToTarget();
												}
											}
										}).start();
										dialog.dismiss();
										break;
									case R.id.bt_cannel_subscribe_cannel:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
							dialog.show();
							
						}else {
							Intent intent=new Intent(context, LoginActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							
						}
					}
					
				}
								
			}
			
			// Built with the click listener inside getView on the main thread, so with no looper
			// given it handles messages there and may touch views. arg1 100 marks a follow result
			// and 101 an unfollow result.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what = msg.what;
					try {
						if (what == 1) {
							if (msg.arg1 == 100) {
								JSONObject json = (JSONObject) msg.obj;
								if (mresult.isRight()) {
									MyToast.makeText(context, json.getString("errstr"), Toast.LENGTH_LONG, 0).show();
									// Writes the new code into the row map so a later getView
									// shows the same state: "1" with uid or "0" without, both of
									// which getView draws as followed.
									data.get(position).put("ismutual", uid != null ? "1" : "0");
									clickHolder.iv_mutual.setBackgroundResource(R.drawable.search_follow02);
									clickHolder.tv_mutual.setText("已关注"); 
									clickHolder.tv_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
								}else {
									MyToast.makeText(context, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();	
								}
							}
							if (msg.arg1 == 101) {
								JSONObject json = (JSONObject) msg.obj;
								if (mresult.isRight()) {
									MyToast.makeText(context, json.getString("errstr"), Toast.LENGTH_LONG, 0).show();
									// Likewise "0" with uid and "-1" without both redraw as not
									// followed.
									data.get(position).put("ismutual", uid != null ? "0" : "-1");
									clickHolder.iv_mutual.setBackgroundResource(R.drawable.search_follow01);
									clickHolder.tv_mutual.setText("关注TA"); 
									clickHolder.tv_mutual.setTextColor(context.getResources().getColor(R.color.attention_green));
								}else {
									MyToast.makeText(context, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();	
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
		});
		
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView avatar;
		ImageView iv_mutual;
		TextView uid;
		TextView name;
		TextView industry;
		TextView stage;
		TextView signature;
		TextView tv_mutual;
		LinearLayout ll_my_follow_name;
		LinearLayout ll_my_follow_mutual;
	}


}
