/*
 * Feedback screen that sends the entered text and an optional contact to the server. When commit
 * is pressed with non-empty content and a network connection, a worker thread calls API.feedback
 * and posts the JSON reply to a main-thread Handler as what 1 and arg1 1. The handler reads errno
 * into mresult. On success it clears both fields, shows a toast and closes the screen; otherwise
 * it shows a failure toast.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.MyTextWatcher;
import com.garlelia.android.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	
	private EditText content,contact;
	private Button commit;
	private ImageButton back;
	private ImageView content_line,contact_line;
	private Mresult mresult;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		
		init();
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread; the
		// click listener reaches it only after a click, by which time it is set.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the message shape sent by the worker is handled; anything else is ignored.
				if (msg.what == 1 && msg.arg1 == 1) {
				    JSONObject json = (JSONObject) msg.obj;
				    try {
						// Only errno is read, and isRight decides the outcome; if errno is
						// missing, the JSONException is logged and no toast appears.
						mresult.setErrno(json.getInt("errno"));
				    	if (mresult.isRight()) {
							content.setText("");
							contact.setText("");
							MyToast.makeText(FeedbackActivity.this, "反馈成功", 1, 0).show();
							finish();
						}
						else{
							MyToast.makeText(FeedbackActivity.this, "操作失败", 0, 0).show();
						}
					} catch (JSONException e) {
						mresult.printError("JSONException:"+e.getMessage());
					}
				
				}
			}
		};
	}
	
	private void init(){
		mresult = new Mresult();
		commit = (Button)findViewById(R.id.bt_feedback_commit);
		back = (ImageButton)findViewById(R.id.iv_feedback_back);
		content_line = (ImageView)findViewById(R.id.iv_feedback_content_line);
		contact_line = (ImageView)findViewById(R.id.iv_feedback_contact_line);
		content = (EditText)findViewById(R.id.et_feedback_content);
		contact = (EditText)findViewById(R.id.et_feedback_contact);
		// Each watcher gets its field, its underline image and two drawables, one per input state.
		content.addTextChangedListener(new MyTextWatcher(content, content_line, R.drawable.forum_input2, R.drawable.forum_input));
		contact.addTextChangedListener(new MyTextWatcher(contact, contact_line, R.drawable.forum_input2, R.drawable.forum_input));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
	
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty-string test is what filters input, so content of only spaces, such as
				// "  ", is still sent.
				if(content.getText().toString() != null&& !content.getText().toString().equals("")){
					if(mresult.checkNetState(FeedbackActivity.this)){						
						new Thread(new Runnable() {
						    @Override
						    public void run() {
						           try {
										API api = new API();																								
										// The contact and content values are read when the thread
										// runs, and contact may be empty.
										JSONObject json = api.feedback(contact.getText().toString(),content.getText().toString());
									
							           	// Obtaining the message with the handler sets its target,
							           	// so sendToTarget delivers it to handleMessage.
							           	Message msg = Message.obtain(handler);
								        msg.obj = json;
								        msg.arg1 = 1;
								        msg.what = 1;
								        msg.sendToTarget();						
									} catch (APIException e) {
										// On APIException no message is posted, so the user sees
										// no toast and the screen stays open.
										mresult.printError("APIException:"+e.getMessage());
									}
						    } 
						}).start();
					}else {
						MyToast.makeText(FeedbackActivity.this, "网络不给力", 0, 0).show();
					}
				}else{
					// Empty content sends nothing; the field is just cleared.
					content.setText("");
				}					
			}
		});
	
	}
	/************友盟统计***********/
		@Override
		public void onResume() {
			super.onResume();
			// Reports this screen to MobclickAgent analytics, paired with onPause below.
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
