/*
 * Single-button dialog built from the drafts layout that passes the button's click to a
 * caller-supplied DraftsDeleteOnClickListener. The button field is public but assigned only in
 * onCreate, so it is null until the dialog is created.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlelia.android.R;

/**
 * 草稿长按删除自定义对话框
 * 
 */
public class DraftsDeleteDialog extends Dialog implements View.OnClickListener {
	public Button id_drafts_delete_long_click;

	public DraftsDeleteOnClickListener listener;

	public DraftsDeleteDialog(Context context, int theme,
			DraftsDeleteOnClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drafts_delete_long_click);
		id_drafts_delete_long_click = (Button) findViewById(R.id.id_drafts_delete_long_click);
		id_drafts_delete_long_click.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog does not dismiss itself here; closing it is left to the listener.
		listener.onClick(v);
	}

	public interface DraftsDeleteOnClickListener {
		public abstract void onClick(View v);
	}

}
