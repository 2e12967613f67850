/*
 * Supplies the tiles of a paged two-column grid, six per page, from a shared list of maps: page p
 * shows entries p*6 to p*6+5. With userInfoIncluded, the first entry becomes the member's own
 * tile, which opens the personal information screen; entries with an fid key become forum tiles
 * that open the forum on click and offer leaving on long press; other entries give a bare tile
 * with no listeners. Leaving unsubscribes on a worker thread and, on success, removes the entry
 * and has the grid rebuild.
 */
package com.garlelia.android.dynamicgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activity.MyPersonalInformation;
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.ConfirmDialog;
import com.garlelia.android.view.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页方格里的格子：自己（可带一个占位格）与加入的精选社；点精选社进入，长按退出它
 */
public class DynamicGridAdapter {
	static final int COLUMNS = 2;
	private static final int ROWS = 3;
	private final Activity context;
	private final PagedDragDropGrid grid;
	private final int columnWidth;
	/**
	 * The constructor's list itself, not a copy, so removals here also change the caller's list.
	 */
	private final List<Map<String, Object>> items;
	private final boolean userInfoIncluded;

	public DynamicGridAdapter(Context context, PagedDragDropGrid grid, int columnWidth, List forums, String auth, boolean userInfoIncluded) {
		this.context = (Activity) context;
		this.grid = grid;
		this.columnWidth = columnWidth;
		this.items = forums;
		this.userInfoIncluded = userInfoIncluded;
	}

	public int getPageCount() {
		// Ceiling division with a floor of one page: 7 items give (7 + 5) / 6 = 2 pages, and an
		// empty list still gives 1.
		return Math.max(1, (items.size() + COLUMNS * ROWS - 1) / (COLUMNS * ROWS));
	}

	public boolean hasMultiplePages() {
		return getPageCount() > 1;
	}

	int itemCount(int page) {
		// Entries left from this page's start, capped at 6 and floored at 0: with 7 items, page 0
		// holds 6, page 1 holds 1 and page 2 holds 0.
		return Math.max(0, Math.min(COLUMNS * ROWS, items.size() - page * COLUMNS * ROWS));
	}

	View view(int page, int index) {
		// index must be below itemCount(page), or get throws.
		final Map<String, Object> item = items.get(page * COLUMNS * ROWS + index);
		LinearLayout tile = new LinearLayout(context);
		tile.setOrientation(LinearLayout.VERTICAL);
		// Each tile is a vertical column columnWidth wide, with a square icon half that width
		// above the name.
		tile.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView icon = new ImageView(context);
		TextView name = new TextView(context);
		tile.addView(icon, new LinearLayout.LayoutParams(columnWidth / 2, columnWidth / 2));
		tile.addView(name);
		// The member tile is chosen by position alone, so it reads username and modavatar instead
		// of forum keys.
		if (userInfoIncluded && page == 0 && index == 0) {
			name.setText(String.valueOf(item.get("username")));
			ImageLoader.loadImage(String.valueOf(item.get("modavatar")), icon);
			tile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.startActivity(new Intent(context, MyPersonalInformation.class));
				}
			});
		} else if (item.containsKey("fid")) {
			name.setText(String.valueOf(item.get("name")));
			ImageLoader.loadImage(String.valueOf(item.get("icon")), icon, context);
			tile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// fid is parsed from its string form with Integer.parseInt, so a non-numeric
					// value throws here.
					context.startActivity(new Intent(context, ForumDetailActivity.class).putExtra("fid", Integer.parseInt(item.get("fid").toString()))
							.putExtra("name", item.get("name").toString()));
					context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			});
			tile.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					confirmLeave(context, item, new Runnable() {
						public void run() {
							// Removes this same map object, then the grid re-clamps its page and
							// rebuilds.
							items.remove(item);
							grid.itemRemoved();
						}
					});
					// Returning true consumes the long press so the short click does not fire as
					// well.
					return true;
				}
			});
		}
		return tile;
	}

	/** 确认后退出这个精选社（forum 的 fid 与 name），退出了再做 onLeft */
	public static void confirmLeave(final Activity context, final Map<String, Object> forum, final Runnable onLeft) {
		final ConfirmDialog[] dialog = new ConfirmDialog[1];
		// Same one-slot-array pattern as ForumJoiner; only a button1 click leads to leave.
		dialog[0] = new ConfirmDialog(context, R.style.ForumDetailDialog, "退出「" + forum.get("name") + "」？", "退出", "取消", new View.OnClickListener() {
			public void onClick(View v) {
				dialog[0].dismiss();
				if (v.getId() == android.R.id.button1) {
					leave(context, forum, onLeft);
				}
			}
		});
		dialog[0].show();
	}

	private static void leave(final Activity context, final Map<String, Object> forum, final Runnable onLeft) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on a worker thread; everything that touches views is posted back with
					// runOnUiThread.
					final JSONObject json = new API(context).cancleSubscribe(Integer.parseInt(forum.get("fid").toString()));
					context.runOnUiThread(new Runnable() {
						public void run() {
							try {
								boolean left = json.getInt("errno") == 0;
								MyToast.makeText(context, json.getString("errstr"), left ? 1 : 0, 0).show();
								// onLeft runs only when errno is 0; a failure shows just the
								// server's errstr, and a network error shows a generic toast.
								if (left) {
									onLeft.run();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (APIException e) {
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						public void run() {
							MyToast.makeText(context, "网络不给力", 0, 0).show();
						}
					});
				}
			}
		}).start();
	}
}
