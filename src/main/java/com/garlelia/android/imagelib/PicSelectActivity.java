package com.garlelia.android.imagelib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garlelia.android.R;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图库中选择图片（最多 Config.setLimit 张），以 images 返回
 */
public class PicSelectActivity extends Activity {
	private ListView lv_pic_select;
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
		// Only the DATA column is read, so the index in paths matches the list position.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		lv_pic_select = (ListView) findViewById(R.id.lv_pic_select);
		lv_pic_select.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
		lv_pic_select.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_pic_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click has already toggled the row, so a count above the limit means this tap
				// went over. With limit 3, a fourth check gives 4 and is unchecked again, while
				// unchecking lowers the count and never trips this.
				if (lv_pic_select.getCheckedItemCount() > Config.getLimit()) {
					lv_pic_select.setItemChecked(position, false);
					MyToast.makeText(PicSelectActivity.this, "最多选择" + Config.getLimit() + "张图片", 0, 0).show();
				}
			}
		});
		((Button) findViewById(R.id.bt_pic_select_done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ImageBean> images = new ArrayList<ImageBean>();
				SparseBooleanArray checked = lv_pic_select.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					// Positions that were never checked read false.
					if (checked.get(i)) {
						images.add(new ImageBean(paths.get(i)));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("images", images));
				finish();
			}
		});
	}
}
