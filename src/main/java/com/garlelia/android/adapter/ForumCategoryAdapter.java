/*
 * Supplies forum-category rows in one of two modes, picked by whether a JSONArray was given. In
 * JSON mode rows 0 and 1 are fixed recommended and newest entries, and each later row shows the
 * category object of array element position-2, with an icon chosen by category name; tapping a row
 * opens ForumListActivity with category_type 0, 1 or 2, the last adding cateid and category_name.
 * In list mode each row shows a map's name and description or moderator line, and the name at
 * selectedPos is drawn in blue; no click handler is set. getCount, getItem and getView all branch
 * on array being null.
 */
package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ForumCategoryAdapter extends BaseAdapter {

	/**
	 * Held as an Activity rather than a Context so overridePendingTransition can run after each
	 * start.
	 */
	private Activity context;
	/**
	 * A non-null array selects JSON mode everywhere, even if data has also been set.
	 */
	private JSONArray array;
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * The default of -1 matches no position, so no row is highlighted.
	 */
	private int selectedPos = -1;

	public ForumCategoryAdapter() {
	}

	public ForumCategoryAdapter(Activity context, JSONArray array) {
		this.context = context;
		this.array = array;
		this.inflater = LayoutInflater.from(this.context);
	}

	/** ForumCategory 的左栏：分类或精选社，selectedPos 为选中的一行 */
	public ForumCategoryAdapter(Activity context, List<Map<String, Object>> data, int selectedPos, String name) {
		this.context = context;
		this.data = data;
		this.selectedPos = selectedPos;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Only affects rows while array is null.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// JSON mode adds the two fixed rows in front of the array entries, so five categories give
		// seven rows.
		if (array == null) {
			return data.size();
		}
		return array.length() + 2;
	}

	@Override
	public Object getItem(int position) {
		if (array == null) {
			return data.get(position);
		}
		try {
			// On JSONException the stack trace is printed and the Integer position is returned
			// instead of a JSONObject, so callers cannot rely on the element type.
			return array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through the ViewHolder tag; the branch below fills them from the map list
	 * or from the JSON array.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.activity_forum_category_item, null);
			holder.categoryIntro = (TextView) convertView
					.findViewById(R.id.tv_forum_category_intro);
			holder.categoryName = (TextView) convertView
					.findViewById(R.id.tv_forum_category_name);
			holder.categoryIcon = (ImageView) convertView
					.findViewById(R.id.iv_forum_category_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The description is used when the key exists; otherwise the intro shows a moderator label
		// followed by modname, which string concatenation turns into "null" if that key is missing
		// too.
		if (array == null) {
			Map<String, Object> item = data.get(position);
			holder.categoryName.setText(item.get("name").toString());
			holder.categoryIntro.setText(item.containsKey("description") ? item.get("description").toString() : "社长：" + item.get("modname"));
			// The colour is set on every bind so a recycled row does not keep an earlier
			// highlight.
			holder.categoryName.setTextColor(context.getResources().getColor(position == selectedPos ? R.color.newblue : R.color.black));
			return convertView;
		}
		// The first two rows are fixed entries; the rest come from the array
		if (position == 0) {
			holder.categoryIntro.setText("最受欢迎精选社，精彩停不下来");
			holder.categoryName.setText("推荐");
			holder.categoryIcon
					.setBackgroundResource(R.drawable.category_tuijian);

			convertView.findViewById(R.id.ll_forum_category).setOnClickListener(new View.OnClickListener() {// 与分类行相同：复用的行换掉旧的监听器

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("category_type", 0);
					intent.setClass(context, ForumListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
				}
			});
		} else if (position == 1) {
			holder.categoryIntro.setText("最近新开精选社，期待爱好相同的你");
			holder.categoryName.setText("最新");
			holder.categoryIcon.setBackgroundResource(R.drawable.category_zuixin);
			convertView.findViewById(R.id.ll_forum_category).setOnClickListener(new View.OnClickListener() {// 与分类行相同：复用的行换掉旧的监听器

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("category_type", 1);
					intent.setClass(context, ForumListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
				}
			});
		} else {
			try {
				// Subtracting 2 maps row 2 onto array index 0; each element wraps its fields in a
				// nested category object holding name, description and cateid.
				String name = array.getJSONObject(position - 2)
						.getJSONObject("category").getString("name");
				holder.categoryIntro.setText(array.getJSONObject(position - 2)
						.getJSONObject("category").getString("description"));
				holder.categoryName.setText(name);
				// A name matching no branch leaves the icon background untouched, so a recycled
				// row keeps the icon of the row it last showed.
				if (name.equals("人文")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_renwen);
				} else if (name.equals("艺术")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_yishu);
				} else if (name.equals("时尚")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_shishang);
				} else if (name.equals("体育")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_tiyu);
				} else if (name.equals("财经")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_jingji);
				} else if (name.equals("社会")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_shehui);
				} else if (name.equals("科技")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_keji);
				} else if (name.equals("其他")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_qita);
				} else if (name.equals("军事")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_junshi);
				} else if (name.equals("生活")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_shenghuo);
				} else if (name.equals("宗教")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_zongjiao);
				} else if (name.equals("工程")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_gongcheng);
				} else if (name.equals("医疗")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_yiliao);
				} else if (name.equals("教育")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_jiaoyu);
				} else if (name.equals("法律")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_falv);
				} else if (name.equals("自然")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_ziran);
				} else if (name.equals("新闻")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_news);
				} else if (name.equals("历史")) {
					holder.categoryIcon
							.setBackgroundResource(R.drawable.category_lishi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set on every bind like the fixed rows, so a recycled row loses the listener of its
			// earlier position.
			convertView.findViewById(R.id.ll_forum_category).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("category_type", 2);
					// The JSON is read again at click time; if cateid or name is missing, no
					// activity starts and only a stack trace is printed.
					try {
						intent.putExtra("cateid", array.getJSONObject(
								position - 2).getJSONObject("category")
								.getInt("cateid"));
						intent.putExtra("category_name",
								array.getJSONObject(position - 2)
										.getJSONObject("category")
										.getString("name") + "");
						intent.setClass(context, ForumListActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.layout.push_left_in,
								R.layout.push_left_out);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the icon and the two text views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView categoryIcon;
		TextView categoryName;
		TextView categoryIntro;
	}

}
