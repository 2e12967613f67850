/*
 * Report dialog built from a layout with a back button, a group of six radio choices, a free-text
 * field and a commit button. It keeps no report state of its own. Clicks on back and commit go to
 * InformDialogListener, radio selection changes go to InformDialogCheckedListener, and the caller
 * reads the typed text through getContent. Views are found and listeners are wired in onCreate, so
 * getContent and the callbacks work only once the dialog has been created.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlelia.android.R;

/**
 * 举报自定义对话框
 * 
 */
public class InformDialog extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	Context context;

	private ImageButton ib_inform_dialog_back;
	private RadioGroup rg_inform_dialog_group;
	private RadioButton rb_inform_dialog_radio1, rb_inform_dialog_radio2,
			rb_inform_dialog_radio3, rb_inform_dialog_radio4,
			rb_inform_dialog_radio5, rb_inform_dialog_radio6;
	private Button bt_inform_dialog_commit;
	private EditText et_inform_dialog_content;

	/**
	 * Both listeners are set only by the four-argument constructor.
	 */
	InformDialogListener listener;

	InformDialogCheckedListener checkedListener;

	public InformDialog(Context context) {
		super(context);
		this.context = context;
	}

	public InformDialog(Context context, int theme,
			InformDialogListener listener,
			InformDialogCheckedListener checkedListener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.checkedListener = checkedListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail_custom_inform_dialog);

		ib_inform_dialog_back = (ImageButton) findViewById(R.id.ib_inform_dialog_back);

		rg_inform_dialog_group = (RadioGroup) findViewById(R.id.rg_inform_dialog_group);

		rb_inform_dialog_radio1 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio1);
		rb_inform_dialog_radio2 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio2);
		rb_inform_dialog_radio3 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio3);
		rb_inform_dialog_radio4 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio4);
		rb_inform_dialog_radio5 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio5);
		rb_inform_dialog_radio6 = (RadioButton) findViewById(R.id.rb_inform_dialog_radio6);

		et_inform_dialog_content = (EditText) findViewById(R.id.et_inform_dialog_content);

		bt_inform_dialog_commit = (Button) findViewById(R.id.bt_inform_dialog_commit);

		// The group reports changes to this dialog, which relays them, so the caller receives the
		// group and the checked id rather than the button objects.
		rg_inform_dialog_group.setOnCheckedChangeListener(this);
		ib_inform_dialog_back.setOnClickListener(this);
		bt_inform_dialog_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Receives clicks from both the back image button and the commit button; the caller
		// distinguishes them by the view's id.
		listener.onClick(v);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkedListener.onCheckedChanged(group, checkedId);
	}

	public String getContent() {
		// Leading and trailing whitespace is removed, so input made only of spaces yields an empty
		// string.
		return et_inform_dialog_content.getText().toString().trim();
	}

	public interface InformDialogListener {
		public abstract void onClick(View v);
	}

	public interface InformDialogCheckedListener {
		public abstract void onCheckedChanged(RadioGroup group, int checkedId);
	}

}
