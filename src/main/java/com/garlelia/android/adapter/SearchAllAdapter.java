/*
 * Feeds a list of search results, keeping one row per map in the data list and drawing each row
 * with a layout chosen by the category string given to the constructor: forum rows, member rows
 * with a follow toggle, or post rows for "全部" and "投稿". Views are recycled through tagged holders,
 * and every bind attaches new click listeners that capture the row position and open a detail
 * screen with the same slide transition. A follow or unfollow tap runs the API call on a worker
 * thread. The result comes back through a Handler that updates both the row and the row's
 * "ismutual" entry.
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
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.HisPersonalCenterActivity;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.SearchActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索功能adapter
 */
public class SearchAllAdapter extends BaseAdapter{
	private Activity context;//上下文
	private List<Map<String, Object>> data;//数据源
	private LayoutInflater inflater;
	/**
	 * Only the four literal values compared in getView ("全部", "投稿", "精选社", "会员") pick a row
	 * layout; for any other value getView inflates nothing and returns convertView as passed.
	 */
	private String category;//判断列表种类的参数
	private CannelSubscribe dialog;
	private int id;
	/**
	 * Set through setID; when false, tapping the follow area opens LoginActivity instead of
	 * calling the follow API.
	 */
	private boolean isLogin;
	private boolean isAll = false;
	private SearchActivity mContext;
	private String keyWord;
	/**
	 * One result object shared by every member row: the worker thread stores the API errno here
	 * before sending its message, and the Handler reads isRight() from it on the main thread.
	 */
	private Mresult mresult = new Mresult();
	private String user_uid1,user_uid2,user_uid3,user_uid4;
	private JSONObject headJson;
	/**
	 * The same map instance is reused, so calling setHeadData twice inserts this one map at the
	 * front of the list twice.
	 */
	Map<String, Object> headMap = new HashMap<String, Object>();
	String threadsCount;
	String forumCount;
	String userCount;

	List<Map<String, Object>> forumData;
	List<Map<String, Object>> userData;
	public SearchAllAdapter(){
	};
	/**
	 * The inflater is created from the activity, which is also used to start activities, build API
	 * clients and resolve colors.
	 */
	@SuppressWarnings("static-access")
	public SearchAllAdapter(Activity activity, List<Map<String, Object>> data, String category, boolean isAll){
		this.context = activity;
		this.data = data;
		this.category = category;
		this.isAll = isAll;
		this.inflater = LayoutInflater.from(context);


	};
	/**
	 * The list is kept by reference, not copied, so setHeadData and the follow handler change the
	 * caller's list.
	 */
	public void setData(List<Map<String, Object>> data){
		this.data = data;
	}
	public void setID(boolean isLogin){
		this.isLogin = isLogin;
	}
	/**
	 * Needs data to be non-null already; inserting at index 0 shifts every existing row down by
	 * one position.
	 */
	public void setHeadData(JSONObject headJson){
		this.headJson = headJson;
		headMap.put("headJson", headJson);

		data.add(0, headMap);
	}
	public void setActivity(SearchActivity mContext){
		this.mContext = mContext;
	}


	public void setKeyWord(String keyWord){
		this.keyWord = keyWord;
	}
	@Override
	public int getCount() {
		// Includes the head map when setHeadData has inserted it.
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when setHeadData shifts the list.
		return position;
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//动态设置控件内容
		ForumViewHolder holder2 = null;
		// Example: "会员" gives a member row, "精选社" a forum row, and "全部" or "投稿" a post row. The
		// category is fixed after construction, so a recycled view always carries the holder type
		// that the branch casts to.
		if(!category.equals("全部")&&!category.equals("投稿")){
			if(category.equals("精选社")){
				// A null convertView means no recycled row is available, so the layout is inflated
				// and its views are found once and stored in the tag; later binds read them back
				// from the tag.
				if(convertView == null){
					convertView = inflater.inflate(R.layout.activity_search_forum_item, null);
					holder2 = new ForumViewHolder();
					holder2.tv_forum_boss = (TextView) convertView.findViewById(R.id.tv_forum_boss);
					holder2.tv_forum_name = (TextView) convertView.findViewById(R.id.tv_forum_name);
					holder2.tv_forum_person = (TextView) convertView.findViewById(R.id.tv_forum_person);
					holder2.tv_forum_editor = (TextView) convertView.findViewById(R.id.tv_forum_editor);

					holder2.iv_forum_icon = (ImageView) convertView.findViewById(R.id.iv_forum_icon);
					holder2.ll_serarch_forum_ll = (LinearLayout) convertView.findViewById(R.id.ll_serarch_forum_ll);
					convertView.setTag(holder2);
				}else{
					holder2 = (ForumViewHolder) convertView.getTag();
				}
				//跳转界面
				holder2.ll_serarch_forum_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ForumDetailActivity.class);
						// The "fid" value must parse as an int, otherwise Integer.parseInt throws
						// NumberFormatException.
						intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
						context.startActivity(intent);
						context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					}
				});
				// Each forum map must hold non-null "modname", "name", "users", "editors" and
				// "icon" values, because toString() is called on every one of them.
				holder2.tv_forum_boss.setText("社长:"+data.get(position).get("modname").toString());
				holder2.tv_forum_name.setText(data.get(position).get("name").toString());
				holder2.tv_forum_person.setText("社员:"+data.get(position).get("users").toString());
				holder2.tv_forum_editor.setText("小编:"+data.get(position).get("editors").toString());
				ImageCacheUtil.setImageView(data.get(position).get("icon").toString(), holder2.iv_forum_icon, context);
			}else if(category.equals("会员")){

				UserViewHolder viewHodler = null;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.activity_search_member_item, null);
					viewHodler = new UserViewHolder();
					viewHodler.tv_search_user_name = (TextView) convertView.findViewById(R.id.tv_search_user_name);
					viewHodler.tv_search_user_industry = (TextView) convertView.findViewById(R.id.tv_search_user_industry);
					viewHodler.tv_search_user_age = (TextView) convertView.findViewById(R.id.tv_search_user_age);
					viewHodler.tv_search_user_signature = (TextView) convertView.findViewById(R.id.tv_search_user_signature);
					viewHodler.tv_search_user_mutual = (TextView) convertView.findViewById(R.id.tv_search_user_mutual);
					viewHodler.iv_search_user_mutual = (ImageView) convertView.findViewById(R.id.iv_search_user_mutual);
					viewHodler.iv_search_user_avatar = (ImageView) convertView.findViewById(R.id.iv_search_user_avatar);
					viewHodler.ll_search_member_content = (LinearLayout) convertView.findViewById(R.id.ll_search_member_content);
					viewHodler.ll_search_user_icon = (LinearLayout) convertView.findViewById(R.id.ll_search_user_icon);
					convertView.setTag(viewHodler);
				}else{
					viewHodler = (UserViewHolder) convertView.getTag();
				}
				ImageCacheUtil.setImageView(data.get(position).get("avatar").toString(), viewHodler.iv_search_user_avatar, context);
				viewHodler.tv_search_user_name.setText(data.get(position).get("name").toString());
				viewHodler.tv_search_user_industry.setText(data.get(position).get("industry").toString());
				viewHodler.tv_search_user_age.setText(data.get(position).get("stage").toString());
				viewHodler.tv_search_user_signature.setText(data.get(position).get("signature").toString());
				// "ismutual" drives the follow button: "0" shows "关注TA", while "1" and "2" both
				// show "已关注" with different icons. Any other value leaves whatever the recycled
				// view showed last.
				if(data.get(position).get("ismutual").toString().equals("0")){
					viewHodler.tv_search_user_mutual.setText("关注TA");
					viewHodler.iv_search_user_mutual.setBackgroundResource(R.drawable.search_follow01);
				}else if(data.get(position).get("ismutual").toString().equals("1")){
					viewHodler.tv_search_user_mutual.setText("已关注");
					viewHodler.tv_search_user_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
					viewHodler.iv_search_user_mutual.setBackgroundResource(R.drawable.search_follow02);
				}else if(data.get(position).get("ismutual").toString().equals("2")){
					viewHodler.tv_search_user_mutual.setText("已关注");
					viewHodler.tv_search_user_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
					viewHodler.iv_search_user_mutual.setBackgroundResource(R.drawable.search_follow00);
				}
				viewHodler.tv_search_user_mutual.getText().toString();

				// A final copy lets the anonymous Handler and listener reach this row's views
				// after getView has returned.
				final UserViewHolder holder = viewHodler;
				// One listener serves the avatar, the content area and the follow area, and it
				// tells them apart by view id.
				View.OnClickListener onclick = new View.OnClickListener() {
					Intent intent;
					@SuppressLint("HandlerLeak")
					Handler mHandler = new Handler(){
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							try {
								// what is always set to 1 in the workers' finally blocks. arg1 is
								// 100 for follow and 200 for unfollow, and it stays 0 when the API
								// call threw. In that case neither branch runs and no toast
								// appears.
								if(msg.what == 1){
									if(msg.arg1 == 100){//关注
										JSONObject json = (JSONObject)msg.obj;
										if(mresult.isRight()){
											MyToast.makeText(context, json.getString("errstr"), 1, 0).show();
											// Writing the new state back into the map makes the
											// row still show the right button after it scrolls
											// away and is bound again.
											data.get(position).put("ismutual", "1");
											holder.tv_search_user_mutual.setText("已关注");
											holder.tv_search_user_mutual.setTextColor(context.getResources().getColor(R.color.System_content_text_gray));
											holder.iv_search_user_mutual.setBackgroundResource(R.drawable.search_follow02);
										}else{
											MyToast.makeText(context, json.getString("errstr"), 0, 0).show();
										}
									}else if(msg.arg1 == 200){//取消关注
										JSONObject json = (JSONObject)msg.obj;
										if(mresult.isRight()){
											MyToast.makeText(context, json.getString("errstr"), 1, 0).show();
											data.get(position).put("ismutual", "0");
											holder.tv_search_user_mutual.setText("关注TA");
											holder.tv_search_user_mutual.setTextColor(context.getResources().getColor(R.color.attention_green));
											holder.iv_search_user_mutual.setBackgroundResource(R.drawable.search_follow01);
										}else{
											MyToast.makeText(context, json.getString("errstr"), 0, 0).show();
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					};

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.ll_search_user_icon:
								if(isLogin){
									//已关注时先确认是否取消关注
									if(holder.tv_search_user_mutual.getText().toString().equals("已关注")){
										// Kept in a field so the dialog's own button listener can
										// dismiss it.
										dialog = new CannelSubscribe(context,R.style.ForumDetailDialog,"是否取消对 "+data.get(position).get("name").toString()+" 的关注", "是", "否", new CannelSubscribe.CannelSubscribeListener() {
											@Override
											public void onClick(View view) {
												switch(view.getId()){
													case R.id.bt_cannel_subscribe_cannel:
														dialog.dismiss();
														break;
													case R.id.bt_cannel_subscribe_exit:
														// The network call runs off the UI thread; only the
														// Handler touches views.
														new Thread(new Runnable() {
															// The message is obtained when the Runnable is built
															// and targets mHandler. The finally block sends it
															// whether the call succeeded or threw.
															Message msg = Message.obtain(mHandler);
															@Override
															public void run() {
																try {
																	// The target user's "uid" must parse as an int for
																	// the API call.
																	JSONObject json = new API(context).cancelFollow(Integer.parseInt(data.get(position).get("uid").toString()));
																	mresult.setErrno(json.getInt("errno"));
																	msg.obj = json;
																	msg.arg1 = 200;
																} catch (APIException e) {
																	mresult.printError("APIException:"+e.getMessage());
																}catch (JSONException e) {
																	mresult.printError("APIException:"+e.getMessage());
																}finally{
																	msg.what = 1;
																	msg.sendToTarget(); 
																}
															}
														}).start();
														// The dialog closes right away; the worker thread
														// runs on without it.
														dialog.dismiss();
														break;
												}
											}
										});
										dialog.show();
									}else{
										//加关注
										new Thread(new Runnable() {
											Message msg = Message.obtain(mHandler);
											@Override
											public void run() {
												try {
													JSONObject json = new API(context).addFollow(Integer.parseInt(data.get(position).get("uid").toString()));
													mresult.setErrno(json.getInt("errno"));
													msg.obj = json;
													msg.arg1 = 100;
												} catch (APIException e) {
													mresult.printError("APIException:"+e.getMessage());
												}catch (JSONException e) {
													mresult.printError("APIException:"+e.getMessage());
												}finally{
													msg.what = 1;
													msg.sendToTarget(); 
												}
											}
										}).start();
									}
								}else{
									// Not logged in: the follow tap leads to the login screen and
									// no API call is made.
									intent = new Intent(context, LoginActivity.class);
									context.startActivity(intent);
									context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
								}
								break;
							// Both the content area and the avatar fall through to open the user's
							// profile. Here "uid" is passed as a String, while "fid" and "tid"
							// elsewhere are passed as ints.
							case R.id.ll_search_member_content:
							case R.id.iv_search_user_avatar:
								intent = new Intent(context, HisPersonalCenterActivity.class);
								intent.putExtra("uid", data.get(position).get("uid").toString());
								context.startActivity(intent);
								context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
								break;
							default:
								break;
						}
					}
				};
				viewHodler.iv_search_user_avatar.setOnClickListener(onclick);
				viewHodler.ll_search_member_content.setOnClickListener(onclick);
				viewHodler.ll_search_user_icon.setOnClickListener(onclick);
			}
		}else{
			// Post rows, used for both "全部" and "投稿".
			ViewHolder holder;
			if(convertView == null){//投稿
				convertView = inflater.inflate(R.layout.activity_search_thread_item, null);
				holder = new ViewHolder();
				holder.tv_search_thread_title = (TextView) convertView.findViewById(R.id.tv_search_thread_title);
				holder.tv_search_thread_forumname = (TextView) convertView.findViewById(R.id.tv_search_thread_forumname);
				holder.iv_search_thread_thumb = (ImageView) convertView.findViewById(R.id.iv_search_thread_thumb);
				convertView.setTag(holder);
				holder.ll_search_thread_content = (LinearLayout) convertView.findViewById(R.id.ll_search_thread_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each post map must hold non-null "subject", "forum_name", "thumb", "fid" and "tid"
			// values.
			holder.tv_search_thread_title.setText(data.get(position).get("subject").toString());
			holder.tv_search_thread_forumname.setText(data.get(position).get("forum_name").toString());
			// An empty "thumb" hides the image and limits the title to 2 lines; otherwise the
			// image loads and the title may use 3. Both branches set visibility and line count so
			// a recycled row drops its earlier state.
			if(!data.get(position).get("thumb").toString().equals("")){
				holder.iv_search_thread_thumb.setVisibility(View.VISIBLE);
				ImageCacheUtil.setImageView(data.get(position).get("thumb").toString(), holder.iv_search_thread_thumb, context);
				holder.tv_search_thread_title.setMaxLines(3);
			}else{
				holder.iv_search_thread_thumb.setVisibility(View.GONE);
				holder.tv_search_thread_title.setMaxLines(2);
			}
			View.OnClickListener listener = new View.OnClickListener() {
				Intent intent;
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.ll_search_thread_content:
							intent = new Intent(context, PostDetailActivity.class);
							// Opening a post passes both the forum id and the post id as ints.
							intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
							intent.putExtra("tid", Integer.parseInt(data.get(position).get("tid").toString()));
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							break;
						// Tapping the forum name opens the forum itself rather than the post.
						case R.id.tv_search_thread_forumname:
							intent = new Intent(context, ForumDetailActivity.class);
							intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
							break;
						default:
							break;
					}
				}
			};
			holder.tv_search_thread_forumname.setOnClickListener(listener);
			holder.ll_search_thread_content.setOnClickListener(listener);

		}
		return convertView;
	}
	/** 投稿*/
	static class ViewHolder{
		TextView tv_search_thread_title, tv_search_thread_forumname;
		ImageView iv_search_thread_thumb;
		LinearLayout ll_search_thread_content;
	}
	class HeadViewHolder{
		TextView tv_search_thread_all_num,tv_search_forum_all_num,tv_search_member_all_num,
		tv_search_all_forum_name1,tv_search_all_forum_name2,tv_search_all_forum_name3,tv_search_all_forum_name4,
		tv_search_all_member_name1,tv_search_all_member_name2,tv_search_all_member_name3,tv_search_all_member_name4;
		ImageView iv_search_all_forum_image1,iv_search_all_forum_image2,iv_search_all_forum_image3,iv_search_all_forum_image4,
		iv_search_all_forum_more,iv_search_all_member_image1,iv_search_all_member_image2,iv_search_all_member_image3,
		iv_search_all_member_image4,iv_search_all_member_more;
		LinearLayout ll_search_all_forum1,ll_search_all_forum2,ll_search_all_forum3,ll_search_all_forum4,ll_search_all_forum_empty,
		ll_search_all_forum,ll_search_all_member,ll_search_all_member1,ll_search_all_member2,
		ll_search_all_member3,ll_search_all_member4,ll_activity_search_empty,ll_search_all_member_empty,
		ll_search_all_thread_empty;
		LinearLayout search_all_header_item;
	}
	/**
	 * Holds the views of a forum row.
	 */
	static class ForumViewHolder{
		TextView tv_forum_boss,tv_forum_name,tv_forum_person,tv_forum_editor;
		ImageView iv_forum_icon;
		LinearLayout ll_serarch_forum_ll;
	}
	/**
	 * Holds the views of a member row, including the follow text and icon that the Handler
	 * updates.
	 */
	static class UserViewHolder{
		ImageView iv_search_user_avatar, iv_search_user_mutual;
		TextView tv_search_user_name, tv_search_user_industry, tv_search_user_age, tv_search_user_signature, tv_search_user_mutual;
		LinearLayout ll_search_user_icon,ll_search_member_content;
	}
}
