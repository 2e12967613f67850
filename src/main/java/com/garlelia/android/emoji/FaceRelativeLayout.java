package com.garlelia.android.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.garlelia.android.R;

import java.util.ArrayList;

/**
 * 输入栏的表情面板：表情按钮(btn_face)开关面板(ll_facechoose)，点一个表情把它的 [名字] 插到输入框
 */
public class FaceRelativeLayout extends RelativeLayout {
	private EditText editText;
	private View faceChoose;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the children are inflated, so the findViewById calls below find
		// ll_facechoose, btn_face and gv_face.
		super.onFinishInflate();
		faceChoose = findViewById(R.id.ll_facechoose);
		findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				faceChoose.setVisibility(faceChoose.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		final ArrayList<String> names = new ArrayList<String>(EmojiParser.FACES.keySet());
		GridView grid = (GridView) findViewById(R.id.gv_face);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>(EmojiParser.FACES.values())));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editText != null) {
					// getSelectionStart is -1 when the field has no cursor, so it is clamped to 0.
					// Before setEditText is called, taps do nothing.
					editText.getText().insert(Math.max(editText.getSelectionStart(), 0), names.get(position));
				}
			}
		});
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void hideFaceView() {
		faceChoose.setVisibility(GONE);
	}
}
