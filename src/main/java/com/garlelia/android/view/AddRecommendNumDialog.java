/*
 * Dialog that shows a count string, passed in at construction, in a single TextView from its
 * layout. The layout is inflated in onCreate, so the text is applied when the dialog is first
 * created and not in the constructor.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.garlelia.android.R;

/**
 * 显示新增推荐数的自定义对话框
 * 
 */
public class AddRecommendNumDialog extends Dialog {
	Context context;
	private TextView tv_recommend_num;
	private String addNum;

	public AddRecommendNumDialog(Context context) {
		super(context);
		this.context = context;

	}

	public AddRecommendNumDialog(Context context, int theme, String addNum) {
		super(context, theme);
		this.context = context;
		this.addNum = addNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_recommend_num_dialog);
		tv_recommend_num = (TextView) findViewById(R.id.tv_recommend_num);
		// The one-argument constructor leaves addNum null, so the layout's own text is kept.
		if (addNum != null)
			tv_recommend_num.setText(addNum);
	}
}
