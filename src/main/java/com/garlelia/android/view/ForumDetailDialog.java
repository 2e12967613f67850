/*
 * Three-button menu dialog whose button texts depend on which constructor ran, with every button
 * click forwarded to one ForumDetailDialogListener. onCreate applies the stored strings in a fixed
 * order, so later assignments win, and the three-label constructor overwrites all three buttons
 * last. setSmallerBG, setNormalBG and setLargerBG each highlight one button and paint the other
 * two white, which lets the same dialog act as a three-way choice. These methods use buttons found
 * in onCreate, so the dialog must be created before they are called.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlelia.android.R;

/**
 * 论坛收藏和举报提示自定义对话框
 * 
 */
public class ForumDetailDialog extends Dialog implements View.OnClickListener {
	Context context;
	private Button id_forum_detail_share, id_forum_detail_collect,
			id_forum_detail_inform;

	private ForumDetailDialogListener listener;
	private String collectContent = null;
	private String remove = null;
	/**
	 * Filled only by the three-label constructor; onCreate uses them only when all three are
	 * non-null.
	 */
	private String smaller = null, normal = null, larger = null;

	public ForumDetailDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ForumDetailDialog(Context context, String collectContent,
			int theme, ForumDetailDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.collectContent = collectContent;
	}

	public ForumDetailDialog(Context context, String collectContent,
			String remove, int theme, ForumDetailDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.remove = remove;
		this.collectContent = collectContent;
	}

	public ForumDetailDialog(Context context, String smaller, String normal,
			String larger, int theme, ForumDetailDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.smaller = smaller;
		this.normal = normal;
		this.larger = larger;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_detail_custom_dialog_menu);
		// 点击对话框以外的地方时关闭对话框
		setCanceledOnTouchOutside(true);

		id_forum_detail_share = (Button) findViewById(R.id.id_forum_detail_share);
		id_forum_detail_collect = (Button) findViewById(R.id.id_forum_detail_collect);
		id_forum_detail_inform = (Button) findViewById(R.id.id_forum_detail_inform);

		id_forum_detail_share.setOnClickListener(this);
		id_forum_detail_collect.setOnClickListener(this);
		id_forum_detail_inform.setOnClickListener(this);

		id_forum_detail_collect.setText(collectContent);
		if (remove != null)
			id_forum_detail_inform.setText(remove);
		if (collectContent != null)
			id_forum_detail_collect.setText(collectContent);

		// Checked last, so when all three size labels are given they replace whatever collect and
		// inform texts were set above.
		if (smaller != null && normal != null && larger != null) {
			id_forum_detail_share.setText(smaller);
			id_forum_detail_collect.setText(normal);
			id_forum_detail_inform.setText(larger);
		}
	}

	/**
	 * Marks the first button as selected by giving it function_item_left_bg and resetting the
	 * other two to white; the next two methods do the same for the second and third buttons.
	 */
	public void setSmallerBG() {
		id_forum_detail_share.setBackgroundColor(context.getResources()
				.getColor(R.color.function_item_left_bg));
		id_forum_detail_collect.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
		id_forum_detail_inform.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
	}

	public void setNormalBG() {
		id_forum_detail_share.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
		id_forum_detail_collect.setBackgroundColor(context.getResources()
				.getColor(R.color.function_item_left_bg));
		id_forum_detail_inform.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
	}

	public void setLargerBG() {
		id_forum_detail_share.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
		id_forum_detail_collect.setBackgroundColor(context.getResources()
				.getColor(R.color.white));
		id_forum_detail_inform.setBackgroundColor(context.getResources()
				.getColor(R.color.function_item_left_bg));
	}

	@Override
	public void onClick(View v) {
		// All three buttons share this handler, and the listener tells them apart by the view
		// passed in.
		listener.onClick(v);
	}

	public interface ForumDetailDialogListener {
		public abstract void onClick(View v);
	}

}
