/*
 * Two-button confirmation dialog whose title and button labels can be supplied by the caller, with
 * every click handed to one CannelSubscribeListener. Views are looked up in onCreate, so label
 * overrides stored by the constructor take effect there. The listener decides what each button
 * means by the clicked view.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.android.R;

public class CannelSubscribe extends Dialog implements android.view.View.OnClickListener {

	// 取消和退出按钮
	private Button cannel, exit;
	// 文件名
	private TextView tv_update_filename;
	Context context;
	private CannelSubscribeListener listener;
	
	private String title,remove,unremove;
	
	/**
	 * tv_update_filename is only assigned in onCreate, so this works only once the dialog has been
	 * created, for example after show().
	 */
	public void setFileName(String fileName) {
		this.tv_update_filename.setText(fileName);
	}

	public CannelSubscribe(Context context) {
		super(context);
		this.context = context;
	}

	public CannelSubscribe(Context context, int theme, CannelSubscribeListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	public CannelSubscribe(Context context, int theme,String title,String remove,String unremove,CannelSubscribeListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.remove = remove;
		this.unremove = unremove;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cannel_subscribe);

		
		cannel = (Button) findViewById(R.id.bt_cannel_subscribe_cannel);
		exit = (Button) findViewById(R.id.bt_cannel_subscribe_exit);
		tv_update_filename = (TextView) findViewById(R.id.tv_update_filename);	
		
		// All three strings must be present to replace the layout's texts; a partial set leaves
		// every label as inflated.
		if(title !=null && remove != null && unremove != null){
			tv_update_filename.setText(title);
			exit.setText(remove);
			cannel.setText(unremove);
		}
		
		// Only this exact label value gives the exit button the blue title color.
		if(remove != null && remove.equals("保存投稿")){
			exit.setTextColor(getContext().getResources().getColor(R.color.messages_title_text_blue));
		}

		// 设置点击事件
		cannel.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons land here, and listener is set only by the two themed constructors.
		listener.onClick(v);
	}

	public interface CannelSubscribeListener {
		public abstract void onClick(View v);
	}

}
