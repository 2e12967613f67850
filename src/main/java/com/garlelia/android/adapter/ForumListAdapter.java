/*
 * Builds one list row per forum from a list of maps, showing the forum's name, head, member and
 * editor counts, and a latest-activity line parsed from the JSON string under "last_feed". Each
 * row has a join button and a leave button, and the "is_add" flag in the row's map picks which one
 * shows. Joining or leaving calls the API on a new thread and posts the JSON reply to a Handler
 * made in getView. That Handler writes "is_add" back into the map and swaps the buttons. Tapping
 * the name, icon or text opens the detail screen with the row's fid and name; joining while not
 * logged in opens the login screen.
 */
package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;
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

public class ForumListAdapter extends BaseAdapter {

	private String TAG = getClass().getSimpleName();
	private LayoutInflater inflater; // 视图容器
	private List<Map<String, Object>> data;
	private boolean isLogin;
	/**
	 * Reassigned at the start of every getView call, so it only ever holds the feed of the row
	 * being bound.
	 */
	JSONObject json = null;
	/**
	 * One instance serves every row and every worker thread; it holds the errno of whichever
	 * request set it last.
	 */
	private Mresult mresult = new Mresult();
	private Activity context;
	private String content ;
	/**
	 * Holds the most recently created leave dialog; the dialog's own button listener closes the
	 * dialog through this field.
	 */
	CannelSubscribe csDialog;

	/**
	 * isLogin is only set here, so the join button's behaviour follows the value passed at
	 * construction for the adapter's whole life.
	 */
	public ForumListAdapter(Activity context, boolean isLogin) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isLogin = isLogin;
	}

	/**
	 * The list is kept by reference, and the result handlers write "is_add" into these same map
	 * objects, so the caller's list sees those changes too.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public List<Map<String, Object>> getData() {
		return this.data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a forum only while the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderWithAllPart holderWitha;
		final Map<String, Object> map = this.data.get(position);
		// Turns the thumbnail URL into the large one, e.g. ".../small/7.png" becomes
		// ".../big/7.png"; "small" has no regex metacharacters, so replaceAll acts as a plain
		// replace.
		final String icon = map.get("icon").toString().replaceAll("small", "big");
		
		try {
			// A JSONException from this parse, or from a later read of the feed, jumps to the
			// catch at the end and skips the rest of the binding.
			json = new JSONObject((String) map.get("last_feed"));
			// Views are inflated and looked up once per recycled row and cached in a holder stored
			// as the view's tag.
			if (convertView == null) {
				holderWitha = new ViewHolderWithAllPart();
				convertView = inflater.inflate(R.layout.activity_forum_item_new, null);
				holderWitha.titleContent = (TextView) convertView.findViewById(R.id.tv_forum_item_titlecontent);    //content
				holderWitha.titleType = (TextView) convertView.findViewById(R.id.tv_forum_item_titletype);			//type
				holderWitha.titleIcon = (ImageView) convertView.findViewById(R.id.tv_forum_item_titleicon);         //is_icon
				
				holderWitha.name = (TextView) convertView.findViewById(R.id.tv_forum_name);     	//name
				holderWitha.forumBoss = (TextView) convertView.findViewById(R.id.tv_forum_boss); 	//modname
				holderWitha.forumPersonNum = (TextView) convertView.findViewById(R.id.tv_forum_person);  //users
				holderWitha.forumEditorNum = (TextView) convertView.findViewById(R.id.tv_forum_editor);  //editors
				holderWitha.forumId = (TextView) convertView.findViewById(R.id.tv_fid);			//fid
				holderWitha.ll_forum = (LinearLayout) convertView.findViewById(R.id.ll_forum_ll);
				holderWitha.ll_enter_forum = (LinearLayout) convertView.findViewById(R.id.ll_enter_forum);
				holderWitha.icon = (ImageView) convertView.findViewById(R.id.iv_forum_icon);
				convertView.setTag(holderWitha);
				// The placeholder is set on both paths, so a reused row does not show the previous
				// forum's icon while the new one loads.
				holderWitha.icon.setImageResource(R.drawable.ic_launcher_ic);
			} else {
				holderWitha = (ViewHolderWithAllPart) convertView.getTag();
				holderWitha.icon.setImageResource(R.drawable.ic_launcher_ic);
			}
				// The view is tagged with the URL it should show before the image is requested.
				holderWitha.icon.setTag(icon);
				if (holderWitha.icon.getTag() != null && holderWitha.icon.getTag().equals(icon)) {
					ImageCacheUtil.setImageView(icon, holderWitha.icon,
							context);
				}
				// These are declared final so the handlers and listeners below capture this row's
				// buttons and not a later row's.
				final Button bt_join_forum = (Button) convertView.findViewById(R.id.bt_join_forum);
				final LinearLayout ll_join_forum = (LinearLayout) convertView.findViewById(R.id.ll_join_forum);
				final Button bt_join_forum_yet = (Button) convertView.findViewById(R.id.bt_join_forum_yet);
				// 根据是否加入父版设置按钮显示
				if (map.get("is_add").toString().equals("1")) {
					bt_join_forum_yet.setVisibility(View.VISIBLE);
					bt_join_forum.setVisibility(View.GONE);
					ll_join_forum.setVisibility(View.GONE);
				} else {
					bt_join_forum_yet.setVisibility(View.GONE);
					bt_join_forum.setVisibility(View.VISIBLE);
					ll_join_forum.setVisibility(View.VISIBLE);
				}
				// The Handler is created on the thread that runs getView, so handleMessage runs
				// there and may change views. msg.obj is null when the leave request failed, and
				// then nothing happens. An errno of "0" sets "is_add" to "0" and shows the join
				// controls. Any other errno shows the server's errstr.
				Handler mHandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						try {
							JSONObject json = (JSONObject) msg.obj;
							if (json == null) {
								return;
							}
							if (json.get("errno").toString() == null
									|| json.get("errno").toString().equals("0")) {
								map.put("is_add", "0");
								bt_join_forum_yet.setVisibility(View.GONE);
								bt_join_forum.setVisibility(View.VISIBLE);
								ll_join_forum.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(context,
										json.getString("errstr"),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					};
				};
				// The leave button does not leave at once; it opens a confirmation dialog first.
				View.OnClickListener onClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cannelSubscribe();
					}

					/** 取消订阅函数 **/
					private void cannelSubscribe() {
						// In the dialog, the cancel button only closes it. The exit button checks
						// the network, starts the leave request, and then closes the dialog
						// without waiting for the reply.
						csDialog = new CannelSubscribe(context,
								R.style.ForumDetailDialog,
								new CannelSubscribe.CannelSubscribeListener() {
									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.bt_cannel_subscribe_cannel:
											csDialog.dismiss();
											break;
										case R.id.bt_cannel_subscribe_exit:
											// 执行退订操作
											if (mresult.checkNetState(context)) {
												new Thread(
														new Runnable() {
															// The Message is obtained in the initializer, so it
															// is created when the Runnable is built and is
															// already aimed at mHandler.
															Message msg;
															{
																msg = Message
																		.obtain(mHandler);
															}
															@Override
															public void run() {
																try {
																	JSONObject json = new API(
																			context)
																			.cannelSubscribe(Integer
																					.parseInt(map
																							.get("fid")
																							.toString()));
																	mresult.setErrno(json
																			.getInt("errno"));
																	// The reply is attached only when its errno counts
																	// as right; otherwise obj stays null and the handler
																	// stops.
																	if (mresult
																			.isRight())
																		msg.obj = json;
																} catch (APIException e) {
																	mresult.printError("APIException:"
																			+ e.getMessage());
																} catch (JSONException e) {
																	mresult.printError("APIException:"
																			+ e.getMessage());
																} finally {
																	// Sending in finally means the handler runs after
																	// every outcome, including exceptions. mHandler
																	// reads only obj, not what or arg1.
																	msg.what = 1; // 请求完毕
																	msg.arg1 = 200;
																	msg.sendToTarget();
																}
															}
														}).start();
												csDialog.dismiss();
											} else {
												Toast.makeText(context, "网络不给力",
														Toast.LENGTH_SHORT)
														.show();
											}
											break;
										default:
											break;
										}
									}
								});
						csDialog.show();
					}
				};
				// 为退出订阅按钮设置监听器
				bt_join_forum_yet.setOnClickListener(onClick);
				// 加入订阅
				Handler handler = new Handler() {
					// Handles the join result. A null obj means the request failed and shows
					// "加入失败". An errno of 0 sets "is_add" to "1", shows errstr in a long toast and
					// swaps to the leave button. Any other errno shows errstr in a short toast.
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (msg.obj != null) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								// 当错误处理:0为订阅成功
								int errno = (Integer) json.getInt("errno");
								if (errno == 0) {
									map.put("is_add", "1");
									MyToast.makeText(context,
											json.getString("errstr"),
											Toast.LENGTH_LONG,
											0).show();
									bt_join_forum.setVisibility(View.GONE);
									ll_join_forum.setVisibility(View.GONE);
									bt_join_forum_yet.setVisibility(View.VISIBLE);
								} else {
									MyToast.makeText(context,
											json.getString("errstr"),
											Toast.LENGTH_SHORT,
											0).show();
								}

							} catch (JSONException e) {
								mresult.printError("APIException:"
										+ e.getMessage());
							}
						} else {
							Toast.makeText(context, "加入失败",
									Toast.LENGTH_SHORT).show();
						}
					};
				};
				// One listener serves both the join controls and the detail views; it dispatches
				// on the clicked view's id.
				View.OnClickListener click = new View.OnClickListener() {
					Intent intent = null;
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 进入关注某一个小编
						case R.id.bt_join_forum:
						case R.id.ll_join_forum: {
							// A logged-in user with no network gets a toast, and the break leaves
							// the switch without sending a request.
							if (isLogin) {
								if (!mresult.checkNetState(context)) {
									MyToast.makeText(context, "网络不给力",
											Toast.LENGTH_SHORT, 0)
											.show();
									break;
								}
								new Thread(new Runnable() {
									Message msg;
									{
										// Built the same way as the leave request: the Message
										// targets handler, obj is set only on a right errno, and
										// the message is sent in finally.
										msg = Message.obtain(handler);
									}
									@Override
									public void run() {
										try {
											JSONObject json = new API(context)
													.subscribe(Integer
															.parseInt(map.get(
																	"fid")
																	.toString()));
											mresult.setErrno(json
													.getInt("errno"));
											if (mresult.isRight())
												msg.obj = json;
										} catch (APIException e) {
											mresult.printError("APIException:"
													+ e.getMessage());
										} catch (JSONException e) {
											mresult.printError("APIException:"
													+ e.getMessage());
										} finally {
											msg.what = 1; // 请求完毕
											msg.arg1 = 3; // 大体表明是 关注
											msg.sendToTarget();
										}
									}
								}).start();
							} else {
								/* 未登录用户提醒登录 */
								intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
								context.overridePendingTransition(
										R.layout.push_left_in,
										R.layout.push_left_out);
							}
							break;
						}
						// 进入小编的详情
						case R.id.iv_forum_icon:
						case R.id.tv_forum_name:
						case R.id.tv_forum_boss:
						case R.id.tv_forum_person:
						case R.id.tv_forum_editor:
						case R.id.tv_forum_item_titlecontent:
						{
							// The detail screen receives fid as an int parsed from the map and the
							// forum name as a string.
							intent = new Intent(context,
									ForumDetailActivity.class);
							intent.putExtra("fid", Integer.parseInt(map.get(
									"fid").toString()));
							intent.putExtra("name", map.get("name").toString());
							context.startActivity(intent);
							context.overridePendingTransition(
									R.layout.push_left_in,
									R.layout.push_left_out);
							break;
						}
						default:
							break;
						}
					}
				};
				/** 为Item上面的按钮(文本)设置监听 **/
				holderWitha.name.setOnClickListener(click);
				// Listeners are set again on every bind because each one captures this row's map
				// and buttons.
				holderWitha.icon.setOnClickListener(click);
				holderWitha.forumBoss.setOnClickListener(click);
				holderWitha.forumPersonNum.setOnClickListener(click);
				holderWitha.forumEditorNum.setOnClickListener(click);
				holderWitha.titleContent.setOnClickListener(click);
				bt_join_forum.setOnClickListener(click);
				ll_join_forum.setOnClickListener(click);
				holderWitha.forumId.setText(map.get("fid").toString());
				holderWitha.name.setText(map.get("name").toString());
				// String concatenation turns a missing value into the text "null". For example,
				// users = 12 shows "社员:12".
				holderWitha.forumPersonNum.setText("社员:" + map.get("users"));
				holderWitha.forumEditorNum.setText("小编:" + map.get("editors"));
				holderWitha.forumBoss.setText("社长:" + map.get("modname"));
				
				// Known feed types become a Chinese label ending in a colon. An unknown type keeps
				// its raw text, e.g. "usergroup" stays "usergroup" with no colon.
				String type = json.get("type").toString();
				if (type.equals("post"))
					type = "新投稿：";
				else if (type.equals("reply"))
					type = "新评论：";
				else if(type.equals("digest"))
					type = "新推荐：";
				else if(type.equals("message"))
					type = "新发言：";
				else if(type.equals("threadgrade"))
					type = "新精品：";
				else if(type.equals("stopic"))
					type = "新专题：";
				else if(type.equals("module"))
					type = "新社长发布：";
				
				// For example, type "reply" with content " hi " gives "新评论：hi". Because the label
				// comes first, content is empty only when the type is empty and the trimmed
				// content is empty.
				content = type + json.getString("content").toString().trim();
				
				if (!content.equals("")) {
					holderWitha.titleContent.setVisibility(View.VISIBLE);
					// is_icon "1" and "2" pick two different badges; any other value shows no
					// badge.
					String isGood = json.get("is_icon").toString();
					// 判断content后面插入图片
					Drawable d = null;
					if (isGood.equals("1")) {
						d = context.getResources().getDrawable(
								R.drawable.forum_detail_j_icon_18);
					} else if (isGood.equals("2")) {
						d = context.getResources().getDrawable(
								R.drawable.forum_detail_jing_icon_18);
					}

					// Four spaces are appended so the badge can replace the last one. "新评论：hi" has
					// 7 characters, so the string has 11, and the image span covers index 10 to
					// 11.
					SpannableString spannableString = new SpannableString(content
							+ "    ");
					if (d != null) {
						// ImageSpan draws the drawable within its bounds, so they are set to the
						// drawable's own size first.
						d.setBounds(0, 0, d.getIntrinsicWidth(),
								d.getIntrinsicHeight());
						spannableString.setSpan(new ImageSpan(d,
								ImageSpan.ALIGN_BASELINE),
								spannableString.length() - 1,
								spannableString.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					
					// 给type上色
					spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dynamic_type)), 0, type.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					// The colour span set above covers index 0 to type.length(). With the label
					// "新评论：" that is the first four characters.
					holderWitha.titleContent.setText(spannableString);
				} else {
					// INVISIBLE keeps the line's space in the layout, so rows with and without a
					// feed line keep the same height.
					holderWitha.titleContent.setVisibility(View.INVISIBLE);
				}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
				return convertView;
	}

	
	//全角转半角
	public static String ToDBC(String input) {
	    // Maps full-width characters to ASCII. The ideographic space 12288 becomes space 32, and
	    // 65281 to 65374 shift down by 65248, e.g. 'Ａ' (65313) becomes 'A' (65).
	    char[] c = input.toCharArray();
	    for (int i = 0; i < c.length; i++) {
	        if (c[i] == 12288) {
	            c[i] = (char) 32;
	            continue;
	        }
	        if (c[i] > 65280 && c[i] < 65375) {
	            c[i] = (char) (c[i] - 65248);
	        }
	    }
	    return new String(c);
	}
	
	/**
	 * Holds the view references shared by rows; the subclass adds the counts and the feed line.
	 */
	class ViewHolder {
		TextView forumId; // 社团id
		ImageView icon; // 图标
		TextView name; // 社团名字
		LinearLayout ll_forum;
		Button bt_join_forum; // 加入社团
		LinearLayout ll_join_forum;
		LinearLayout ll_enter_forum; // 进入社团
	}

	/**
	 * This is the holder getView stores as the row's tag and reads back when a row is reused.
	 */
	class ViewHolderWithAllPart extends ViewHolder {

		TextView forumPersonNum; // 社团人数
		TextView forumEditorNum; // 小编人数
		TextView forumBoss;		//社长姓名
		TextView titleType; //  信息类型(post,reply,message,module,usergroup) 

		TextView titleContent; // 动态资讯任务
		ImageView titleIcon; // 加精华
		
		int flag =0;

	}

	/**
	 * 为名字和图标设置空的点击监听
	 * 
	 * @param holder
	 * @param convertView
	 * @param map
	 */
	public void initView(ViewHolder holder, View convertView,
			Map<String, Object> map) {

		// A listener with an empty body makes the view clickable but does nothing on tap. Each
		// call replaces any listener set on the view before, including the one from getView.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}
}
