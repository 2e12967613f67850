/*
 * Adapter that lists the replies of a post, reversing the caller's list in place and inflating a
 * new row for each position. Each row shows the author's avatar, date, reply and like counts, and
 * a single text line with a blue name, a red stars tag and the message. Tapping the row or the
 * reply button opens ReplyDetailActivity for that reply. The like button checks login and network,
 * calls the API on a worker thread, then a main-thread Handler adds one to the stored count and
 * refreshes the list.
 */
package com.garlelia.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.ReplyDetailActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyListAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Activity context;
	private LayoutInflater inflater;
	private int fid;
	private int tid;
	private int threaduid;
	private Map<String, Object> itemMap;
	private Button replyBtn;
	private boolean isReplyComment = false;//是否是回复评论
	private boolean isShowMore = false;//是否显示更多
	private String tousername; //被回复人
	private int touid;
	private int replyid; //被回复的评论ID
	private Handler handler;
	private PostDetailActivity postDetailActivity;
	/**
	 * content, content2, message1 and message2 are written by getView just before it calls
	 * setMessageStyle, which reads content2 from the field, so these hold only the row built last.
	 */
	private String content;
	private int lausNum;
	private int positions;
	private String content2;
	private String message1;
	private String message2;

	/** 打开评论详情（行视图中的字段传给详情页） */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login is checked before network, so a logged-out user goes to login even when
			// offline.
			if (!AppUtils.isLogin(context)) {
				toLoginActivity();
			} else if (!AppUtils.isNetWell(context)) {
				Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
			} else {
				switch (v.getId()) {
				case R.id.bt_post_detail_reply_favournum:
					Intent intent = new Intent(context, ReplyDetailActivity.class);
					intent.putExtra("fid", fid);
					View rootView = (View) v.getParent().getParent().getParent();
					TextView replyId = (TextView) rootView.findViewById(R.id.replyidTex);
					TextView commentuid = (TextView) rootView.findViewById(R.id.commentUid);
					TextView username = (TextView) rootView.findViewById(R.id.username);
					TextView message = (TextView) rootView.findViewById(R.id.tv_post_detail_reply_content);
					TextView dateline = (TextView) rootView.findViewById(R.id.tv_post_detail_reply_dataline);
					// The avatar view's tag holds the image URL set when the row was bound.
					String avatar = rootView.findViewById(R.id.avatar).getTag().toString();
					Button lauds = (Button) rootView.findViewById(R.id.bt_post_detail_reply_replynum);
					Button replies = (Button) rootView.findViewById(R.id.bt_post_detail_reply_favournum);
					// Integer.valueOf throws on non-numeric text, so the hidden replyid and uid
					// views must hold digits.
					intent.putExtra("replyid", Integer.valueOf(replyId.getText().toString()));
					intent.putExtra("tid", tid);
					intent.putExtra("threaduid", threaduid);
					intent.putExtra("touid", Integer.valueOf(commentuid.getText().toString()));
					intent.putExtra("isFromBtn", true);
					Log.i("PostDetailCommentAdapter username", "username:" + username.getText().toString());
					intent.putExtra("username", username.getText().toString());
					intent.putExtra("message", message.getText().toString());
					intent.putExtra("dateline", dateline.getText().toString());
					intent.putExtra("lauds", lauds.getText().toString().trim());
					intent.putExtra("replies", replies.getText().toString());
					intent.putExtra("avatar", avatar);
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Collections.reverse works on the caller's list, so the caller sees the new order too: [a, b,
	 * c] becomes [c, b, a].
	 */
	public ReplyListAdapter(Activity context, List<Map<String, Object>> data,
			int fid, int tid, int threaduid, Handler handler,PostDetailActivity postDetailActivity) {
		Collections.reverse(data); //倒序
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fid = fid;
		this.threaduid = threaduid;
		this.tid = tid;
		this.handler = handler;
		this.postDetailActivity = postDetailActivity;
	}
	
	public Map<String, Object> getItemMap() {
		return itemMap;
	}

	public void setItemMap(Map<String, Object> itemMap) {
		this.itemMap = itemMap;
	}

	public Button getReplyBtn() {
		return replyBtn;
	}

	public void setReplyBtn(Button replyBtn) {
		this.replyBtn = replyBtn;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public boolean isReplyComment() {
		return isReplyComment;
	}

	public void setReplyComment(boolean isReplyComment) {
		this.isReplyComment = isReplyComment;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setThreaduid(int threaduid) {
		this.threaduid = threaduid;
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
		// The id is just the position, so it does not follow an item if the list changes.
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = data.get(position);
		
		// A new row is inflated on every call and convertView is replaced, so the holder is
		// rebuilt each time and no old listeners or text carry over.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.activity_reply_list_item, null);
		holder.replyid = (TextView) convertView.findViewById(R.id.replyidTex);
		holder.commentUid = (TextView) convertView.findViewById(R.id.commentUid);
		holder.dateline = (TextView) convertView.findViewById(R.id.tv_reply_list_dataline);
		holder.content = (TextView) convertView.findViewById(R.id.tv_reply_list_content);
		holder.replyBtn = (Button) convertView.findViewById(R.id.bt_reply_list_favournum);
		holder.lauds = (Button) convertView.findViewById(R.id.bt_reply_list_replynum);
		holder.avatar = (ImageView) convertView.findViewById(R.id.iv_reply_list_avatar);
		holder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_reply_list_layout);
		
		convertView.setTag(holder);
		
		/** 头像处理 */
		String imageUrl = (String) map.get("avatar");
		// The tag keeps the URL on the view for code that later reads it back from the row.
		holder.avatar.setTag(imageUrl);
		ImageCacheUtil.setImageView(imageUrl, holder.avatar,context);
		
		/** 用户积分显示 */
		String ustars = "";
		// lang_ustars wins over ustars, and with neither key ustars stays empty; a value of 5
		// gives "(5)".
		if(map.containsKey("lang_ustars"))
		{
			ustars ="("+map.get("lang_ustars").toString()+")";
		}
		else if(map.containsKey("ustars"))
		{
			ustars="("+map.get("ustars").toString()+")";
		}
		
		/** 回复时间处理*/ 
		String dateline = map.get("dateline").toString();
		holder.dateline.setText(dateline);
		
		/** 回复数处理*/ 
		if (!"0".equals(map.get("replies").toString())) {
			holder.replyBtn.setText(map.get("replies").toString());
		}else {
			holder.replyBtn.setText("回复");
		}
		
		/** 赞数处理*/ 
		if (!"0".equals(map.get("lauds").toString())) {
			holder.lauds.setText(map.get("lauds").toString());
		}else {
			holder.lauds.setText("赞");
		}

		// lauds must parse as an int or this throws before the row's listeners are set.
		lausNum = Integer.parseInt(map.get("lauds").toString());
		/** 点击回复 评论 */
		holder.replyBtn.setTag(map);
		// replyid and uid are cast to String, so they must be stored as strings for this line.
		holder.replyid.setText((String) map.get("replyid"));
		holder.commentUid.setText((String) map.get("uid"));

		// Html.fromHtml turns the markup into styled text, but joining it into a String keeps only
		// plain text; with name tom, stars (5) and message hi, content is "tom(5):hi", content2
		// "tom:hi", message1 "tom" and message2 "tom(5)".
		content2 = map.get("username")+":"+Html.fromHtml((String) map.get("message"));
		message1 = (String) map.get("username");
		message2 = map.get("username")+ustars;
		content = map.get("username")+ustars+":"+Html.fromHtml((String) map.get("message"));
		setMessageStyle(context, holder.content, content, message1, message2);
		System.out.println(map.toString());
		positions = position;
		// Row taps add the popup flag, which the reply button's intent below leaves out.
		holder.ll_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReplyDetailActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("replyid", Integer.parseInt(map.get("replyid").toString()));
				intent.putExtra("username", map.get("username").toString());
				intent.putExtra("tid", tid);
				intent.putExtra("popup", true);
				context.startActivity(intent);
				context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}

		});
		holder.replyBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReplyDetailActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("replyid", Integer.parseInt(map.get("replyid").toString()));
				intent.putExtra("username", map.get("username").toString());
				intent.putExtra("tid", tid);
				context.startActivity(intent);
				context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		holder.lauds.setOnClickListener(new OnClickListener() {
			
			// The no-argument Handler binds to the looper of the thread running getView, the main
			// thread, so handleMessage may touch views.
			@SuppressLint("HandlerLeak") final Handler mHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					// what 1 with arg1 6 matches the message the worker thread below builds.
					if(msg.what == 1) {
						if(msg.arg1 == 6){
							JSONObject json = null;
							try {
								if (msg.obj != null) {
									json = (JSONObject) msg.obj;
									if (json.getInt("errno")==0) {
										Log.i("赞","赞成功...");
									}
									// The new count is the map's lauds plus one, so 3 becomes 4;
									// it is stored back as an Integer, which later toString calls
									// still read as "4".
									int newLauds = Integer.parseInt(map.get("lauds").toString()) + 1;
									holder.lauds.setText(String.valueOf(newLauds));
									data.get(position).put("lauds", newLauds);
									// Refreshing the list rebinds every visible row from data, so
									// the new count survives the rebuild.
									ReplyListAdapter.this.notifyDataSetChanged();
		                		}else {
		                			Toast.makeText(context, json.getString("errstr"), Toast.LENGTH_SHORT).show();
								}	
							} catch (Exception e) {
							
							}
						}
					}
				}
			};
			
			@Override
			public void onClick(View view) {
				if (!AppUtils.isLogin(context)) {
					//检查是否登陆
					toLoginActivity();		
				} else if(!AppUtils.isNetWell(context)){
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("赞.......................");
					// The API call runs off the main thread; only a result with errno 0 is posted,
					// and any exception is printed and the tap does nothing visible.
					new Thread(new Runnable() {
		                @Override
		                public void run() {
			                 try {
			            
			                	 // The arguments are the forum id, the reply author's uid and the
			                	 // reply id, all parsed from the row's map.
			                	 JSONObject json = new API(context).sayGood(fid,Integer.parseInt(map.get("uid").toString()),Integer.parseInt(map.get("replyid").toString()));
			                	if(json.getInt("errno")==0){
			                		Message msg = Message.obtain(mHandler);
				                    msg.arg1 = 6;
									msg.obj = json;
									msg.what =  1;
									msg.sendToTarget();
			                	}
							} catch (Exception e) {
								System.out.println("APIException:"+e.getMessage());
							}
		                }
					}).start();
				}
			}
		});

		return convertView;
	}
	/**
	 * Colors the name blue over [0, name length) and the stars red over [name length, name+stars
	 * length); for "tom(5):hi" blue covers 0 to 3 and red covers 3 to 6. With no stars the red
	 * range is empty, 3 to 3.
	 */
	public void setMessageStyle(Context context,
			TextView textView, String message, String replyarrUsername,
			String replyarrUsername2) {
		SpannableStringBuilder builder = new SpannableStringBuilder(message);

		// The else branch runs only when the stars text is exactly "()", meaning the stored stars
		// value was empty; the builder is then swapped for content2, the text without stars, so
		// the blue span still starts at 0.
		if (!replyarrUsername2.equals(replyarrUsername+"()")) {
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context
					.getResources()
					.getColor(R.color.System_text_red2));
			builder.setSpan(redSpan, replyarrUsername.length(),
					replyarrUsername2.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else{
			builder = new SpannableStringBuilder(content2);
		}
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
				.getResources()
				.getColor(R.color.blue_button_normal));
		// EXCLUSIVE_INCLUSIVE lets the span grow over text inserted right at its end but not at
		// its start.
		builder.setSpan(blueSpan, 0,
				replyarrUsername.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		textView.setText(builder);
	}
	
	/**
	 * Holds the row's child views, found once after inflation and kept as the row's tag.
	 */
	class ViewHolder{
		ImageView avatar;
		TextView username,ustars,dateline,message,commentUid,replyid,content;
		Button replyBtn,lauds;
		LinearLayout ll_layout;
	}
	/**
	 * Sends AppUtils the post detail activity's class name plus a bundle with this adapter's fid
	 * and tid.
	 */
	public void toLoginActivity(){
		Bundle bundle = new Bundle();
		bundle.putInt("fid", fid);
		bundle.putInt("tid", tid);
		AppUtils.toLoginActivity(context, "com.garlelia.android.activitys.PostDetailActivity", bundle);
	}
}
