/*
 * Renders a thread's comment list and wires two buttons on each row: one opens that comment's
 * reply thread, the other sends a like to the server. Each getView fills the avatar, date, reply
 * and like counts and a styled "username(stars)：message" text, and stores the row map on the reply
 * button. A like runs its API call on a new thread and hands the JSON to a main-looper Handler,
 * which raises the count on the button and in the row map. fid and tid, from the constructor or
 * setters, go into every reply intent and like request.
 */
package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.ReplyDetailActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.ChangeTextColor;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述：“帖子评论列表”适配器
 */
public class PostDetailCommentAdapter extends BaseAdapter {

	// 上下文
	private Activity context;
	// 布局打气筒
	private LayoutInflater inflater;
	// Adapter的数据data
	private List<Map<String, Object>> data;
	/**
	 * Static, so all instances share it and each constructor reassigns it to the "kaoderv3"
	 * preferences. The reply click reads "garlelia_auth" from it.
	 */
	protected static SharedPreferences sp;
	// 用户是否已经登录
	private boolean isLogin;

	private int fid;
	private int threaduid;
	private int tid;
	private Handler handler;
	private Map<String, Object> itemMap;

	private String tousername;
	private int touid;
	private int replyid;

	private Button replyBtn;
	private boolean isReplyComment = false;
	private PostDetailActivity postDetailActivity;

	/**
	 * These are overwritten on every getView call, so after a pass they hold the last bound row's
	 * strings rather than any particular row's.
	 */
	private String message1;
	private String message2;
	private String content;

	private String content2;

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

	// 构造方法
	public PostDetailCommentAdapter(Activity context,
			List<Map<String, Object>> mapList, int fid, int tid,
			int threaduid, Handler handler,
			PostDetailActivity postDetailActivity, boolean isLogin) {
		this.data = mapList;
		this.context = context;

		inflater = LayoutInflater.from(context);
		this.fid = fid;
		this.threaduid = threaduid;
		this.tid = tid;
		this.handler = handler;
		this.isLogin = isLogin;
		this.postDetailActivity = postDetailActivity;
		sp = context.getSharedPreferences("kaoderv3", Activity.MODE_PRIVATE);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused. Each row's
		// listeners therefore capture that call's position and its own lauds button.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.activity_post_detail_reply_list_item, null);

		holder.replyid = (TextView) convertView.findViewById(R.id.replyidTex);
		holder.commentUid = (TextView) convertView.findViewById(R.id.commentUid);
		holder.dateline = (TextView) convertView.findViewById(R.id.tv_post_detail_reply_dataline);
		holder.content = (TextView) convertView.findViewById(R.id.tv_post_detail_reply_content);
		holder.replyBtn = (Button) convertView.findViewById(R.id.bt_post_detail_reply_favournum);
		holder.avatar = (ImageView) convertView.findViewById(R.id.iv_post_detail_reply_avatar);

		convertView.setTag(holder);

		final Button lauds = (Button) convertView.findViewById(R.id.bt_post_detail_reply_replynum);

		String imageUrl = (String) data.get(position).get("avatar");
		holder.avatar.setTag(imageUrl);
		ImageCacheUtil.setImageView(imageUrl, holder.avatar, context);
		String ustars;
		// The star label prefers "lang_ustars" when that key exists, otherwise "ustars", and is
		// wrapped in parentheses: "x" becomes "(x)".
		if(data.get(position).containsKey("lang_ustars")){
			ustars= "(" + (String) data.get(position).get("lang_ustars") + ")";
		}else{
			 ustars= "(" + (String) data.get(position).get("ustars") + ")";
		}
		holder.dateline.setText((String) data.get(position).get("dateline"));
		// Each counter shows its number unless it is the string "0". In that case the reply button
		// reads "评论" and the like button reads "赞".
		if (!("0".equals((String) data.get(position).get("replies")))) {
			holder.replyBtn.setText((String) data.get(position).get("replies"));// 回复的次数
		} else {
			holder.replyBtn.setText("评论");
		}

		if (!("0".equals((String) data.get(position).get("lauds")))) {
			lauds.setText((String) data.get(position).get("lauds"));
		} else {
			lauds.setText("赞");
		}

		// The whole row map is attached to the reply button as its tag.
		holder.replyBtn.setTag(data.get(position));

		holder.replyid.setText((String) data.get(position).get("replyid"));
		holder.commentUid.setText((String) data.get(position).get("uid"));

		// Four strings are handed to ChangeTextColor. For user "a", stars "(x)" and message "hi"
		// they are "a", "a(x)", "a(x)：hi" and "a：hi".
		message1 = (String) data.get(position).get("username");// 用户名
		message2 = data.get(position).get("username") + ustars;
		content = data.get(position).get("username") + ustars
				+ "："
				+ (String) data.get(position).get("message") ;
		content2 = data.get(position).get("username")
				+ "：" + (String) data.get(position).get("message");
		
		
		ChangeTextColor.setMessageStyle(context, holder.content, content,
				message1, message2, content2);

		System.out.println(data.get(position).toString());

		holder.replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Login is re-read from the preferences at click time, so a login made after the
				// adapter was built is seen. The constructor flag is overwritten.
				isLogin = (sp.getString("garlelia_auth", null) != null);
				if (isLogin) {
					// 跳转到回复详情Activity
					Intent intent = new Intent(context,
							ReplyDetailActivity.class);
					intent.putExtra("fid", fid);
					intent.putExtra("tid", tid);

					// replyid must be a numeric string, or Integer.parseInt throws
					// NumberFormatException.
					intent.putExtra("replyid",
							Integer.parseInt(data.get(position).get("replyid")
									.toString()));
					intent.putExtra("username", data.get(position)
							.get("username").toString());
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);

				} else {
					// 未登录时去登陆
					Intent intent = new Intent(context, LoginActivity.class);
					// This path only tells LoginActivity which screen it came from. The like
					// button goes through toLoginActivity instead, which also passes fid and tid.
					intent.putExtra("from", "PostDetailActivity");
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
				}
			}
		});

		lauds.setOnClickListener(new View.OnClickListener() {

			// Bound to the main looper so it may update the button. It acts only when what is 1
			// and arg1 is 6, the pair the like thread sends.
			private Handler mHandler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						switch (msg.arg1) {
						case 6:
							JSONObject json = (JSONObject) msg.obj;
							try {
								if (json.getInt("errno") == 0) {
									Log.i("赞", "赞成功...");
									// A row with lauds "4" becomes "5" on the button and in the
									// map, so the new count survives a redraw of the row. An errno
									// other than 0 shows errstr in a toast instead.
									String num = (Integer
											.parseInt(data.get(position)
													.get("lauds").toString()) + 1)
											+ "";
									lauds.setText(num);
									data.get(position).put("lauds", num);
								} else {
									Toast.makeText(context,
											json.getString("errstr"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
							}
							break;
						}
					}
				}
			};

			@Override
			public void onClick(View v) {
				// 检查是否已经登录
				if (!AppUtils.isLogin(context)) {
					toLoginActivity();
				} else {
					// 检查网络状态
					if (!AppUtils.isNetWell(context)) {
						Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The like request runs off the main thread. The row's "uid" and "replyid"
						// must parse as ints.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// 赞的API
									API api = new API(context);
									JSONObject json = api
											.sayGood(
													fid,
													Integer.parseInt(data.get(
															position).get("uid")
															.toString()),
													Integer.parseInt(data.get(
															position)
															.get("replyid")
															.toString()));
									// Message.obtain(mHandler) targets this listener's own
									// handler, so sendToTarget delivers the result to
									// handleMessage above.
									Message msg = Message.obtain(mHandler);
									msg.arg1 = 6;
									msg.obj = json;
									msg.what = 1;
									msg.sendToTarget();
								} catch (APIException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 待登录的前置操作 <br>
	 * 为跳转到登陆界面，传递参数fid 和tid
	 */
	public void toLoginActivity() {
		// Packs fid and tid into a bundle for AppUtils.toLoginActivity, together with the
		// PostDetailActivity class name.
		Bundle bundle = new Bundle();
		bundle.putInt("fid", fid);
		bundle.putInt("tid", tid);
		AppUtils.toLoginActivity(context,
				"com.garlelia.android.activitys.PostDetailActivity", bundle);
	}

	// 视图Holder类
	class ViewHolder {
		/**
		 * getView fills only avatar, dateline, content, replyBtn, replyid and commentUid; the
		 * other fields stay null.
		 */
		ImageView avatar;
		TextView username;
		TextView message;
		TextView ustars;
		TextView dateline;
		// 帖子内容
		TextView content;
		// 回复按钮
		Button replyBtn;
		// 点赞
		Button lauds;
		TextView replyid;

		TextView commentUid;
	}
}
