/*
 * Shows a forum's profile. The forum id comes from the launching intent's "fid" extra, and
 * API.getForum fetches the profile on a worker thread. The result is posted to a Handler on the
 * main thread, which fills the text views and icon. The worker and the handler share the Mresult
 * field: the worker records the server's error state in it, and the handler reads it to decide
 * whether to display anything. Each request sends its message from a finally block, so the
 * progress dialog started for it is dismissed even when the request fails.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutForumActivity extends FatherActivity {
	private ImageView iv_about_forum_more;
	private TextView tv_about_forum_name;
	private TextView tv_about_forum_modname;
	private TextView tv_about_forum_emplayee;
	private TextView tv_about_forum_editor;
	private TextView tv_about_forum_threadgrade;
	private TextView tv_about_forum_description;
	private ImageView iv_about_forum_icon;
	private Handler handler;
	private Intent intent;
	private String fid;
	private Mresult mresult = new Mresult();
	private final String TAG = this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_forum);
		setTitleBar();
		init();
		
	}
	private void init() {
		intent = getIntent();
		// If the extra is absent, fid is null and is passed unchanged to getForum.
		fid = intent.getStringExtra("fid");
		iv_about_forum_more = (ImageView) findViewById(R.id.iv_about_forum_more);
		tv_about_forum_name = (TextView) findViewById(R.id.tv_about_forum_name);
		tv_about_forum_modname = (TextView) findViewById(R.id.tv_about_forum_modname);
		tv_about_forum_emplayee = (TextView) findViewById(R.id.tv_about_forum_emplayee);
		tv_about_forum_editor = (TextView) findViewById(R.id.tv_about_forum_editor);
		tv_about_forum_threadgrade = (TextView) findViewById(R.id.tv_about_forum_threadgrade);
		tv_about_forum_description = (TextView) findViewById(R.id.tv_about_forum_description);
		iv_about_forum_icon = (ImageView) findViewById(R.id.iv_about_forum_icon);
		// Created on the main thread, so handleMessage runs there and may touch views. It must
		// exist before getData runs, because the worker calls handler.obtainMessage.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				
				super.handleMessage(msg);
				// getData sets what to 1 for every message it sends.
				if (msg.what==1) {
					stopProgressDialog();
					// mresult was written by the worker before it sent the message, so the
					// worker's error state is visible here.
					if(mresult.isRight()){
						
						// arg1 is 1 only if the worker read the "data" object without an
						// exception; otherwise obj was never set.
						if(msg.arg1==1){
							JSONObject data=(JSONObject) msg.obj;
							try {
								tv_about_forum_name.setText(data.getString("name"));
								tv_about_forum_modname.setText(data.getString("modname"));
								tv_about_forum_emplayee.setText(data.getString("users"));
								tv_about_forum_editor.setText(data.getString("editors_num"));
								tv_about_forum_threadgrade.setText(data.getString("digest_thread_count"));
								tv_about_forum_description.setText(data.getString("description"));
								ImageCacheUtil.setImageView(data.getString("icon"),iv_about_forum_icon, AboutForumActivity.this);
							} catch (JSONException e) {
								mresult.printError("JSONException:"+e.getMessage());
							}
						}
					}
				}
					
			};
		};
		iv_about_forum_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// Called last so that every view and the handler already exist when the response arrives.
		getData();
	}
	
	/**定义获取精选社资料数据的方法*/
	private void getData(){
		
		// When offline, only a toast is shown: no dialog is started, no request is made and no
		// message is sent.
		if(!mresult.checkNetState(this)){//如果网络连接错误			
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 0, 0).show();
			
		}
		else{//如果网络连接正常
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable(){
			     public void run(){					     
			    	Message msg=handler.obtainMessage(); //利用消息处理机制，保证保证UI的正常更新
			    	
			    	
			        try{
			            API api=new API(AboutForumActivity.this);
			                 
			            JSONObject res =api.getForum(fid);
			            	
			            // Stores errno and errstr so that the handler can test them through
			            // isRight.
			            mresult.setError(res.getInt("errno"),res.getString("errstr"));
			            
			            if(!(mresult.isRight())){
			            	mresult.printError("精选社资料  数据错误~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			            }

			            // Read even when the error check failed; a missing "data" key throws
			            // JSONException and leaves arg1 at 0, so nothing is displayed.
			            msg.obj=res.getJSONObject("data");
			            msg.arg1=1;

						
					}
					catch (APIException e) {
						mresult.printError("APIException:"+e.getMessage());
						
				     }  
			        catch (JSONException e) {
						
						mresult.printError("JSONException:"+e.getMessage());
					}
					finally{
						// Runs on success and on both exception paths, so the handler always runs
						// to dismiss the dialog.
						msg.what=1;
						msg.sendToTarget();
					}
			  }
			}
		 ).start();
	}
	}
}
