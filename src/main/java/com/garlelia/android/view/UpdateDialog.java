/*
 * Version-update dialog with back and download buttons and a text that shows a file name. The name
 * can be set before or after creation: setFileName stores it and writes it at once if the view
 * exists, and onCreate applies any stored name. Clicks go to UpdateDialogListener when one was
 * given; otherwise either button dismisses the dialog.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.android.R;

/**
 * 版本更新提示
 */
public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	
	
	private Button bt_update_back,bt_update_download;
	
	private TextView tv_update_filename;

	Context context;
	private UpdateDialogListener listener;
	private String fileName;
	/**
	 * tv_update_filename is null until onCreate, so the stored fileName covers calls made before
	 * show().
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		if (tv_update_filename != null) {
			this.tv_update_filename.setText(fileName);
		}
	}

	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateDialog(Context context, int theme, UpdateDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);

		bt_update_back = (Button) findViewById(R.id.bt_update_back);
		bt_update_download = (Button) findViewById(R.id.bt_update_download);
		tv_update_filename = (TextView) findViewById(R.id.tv_update_filename);
		if (fileName != null) {
			tv_update_filename.setText(fileName);
		}
		
		bt_update_back.setOnClickListener(this);
		bt_update_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The one-argument constructor leaves listener null, which makes both buttons close the
		// dialog.
		if (listener != null) {
			listener.onClick(v);
		} else {
			dismiss();
		}
	}

	public interface UpdateDialogListener {
		public abstract void onClick(View v);
	}

}
