/*
 * Popup menu that shows ActionItem rows in the ListView of the inflated title_popup layout and
 * drops down under an anchor view. Callers fill it with addAction, setAction or cleanAction;
 * addAction and cleanAction mark the list dirty. show rebuilds the adapter only when that mark is
 * set, then opens the popup. A tap closes the popup and passes the tapped item to the registered
 * listener. showType picks which of the first three rows gets the highlighted background.
 */
package com.garlelia.android.appwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.utils.ConstantUtil;

import java.util.ArrayList;

/**
 * @ClassName: TitlePopup
 * @Description: 加载动态按钮菜单
 * 
 */
public class TitlePopup extends PopupWindow {

	protected final int LIST_PADDING = 10;

	/**
	 * Screen rectangle of the most recent anchor, filled by show. For example, an anchor at
	 * (40,100) that is 80 by 50 gives (40,100,120,150).
	 */
	private Rect mRect = new Rect();

	private int mScreenWidth, mScreenHeight;

	/**
	 * True when the item list changed since the adapter was last built. It starts false, so a
	 * popup that never had an item added never gets an adapter.
	 */
	private boolean mIsDirty;

	private int popupGravity = Gravity.NO_GRAVITY;

	/**
	 * 点击事件监听器
	 */
	private OnItemOnClickListener mItemOnClickListener;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Action item list
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	/**
	 * ListView
	 */
	private ListView mListView;

	/**
	 * popup据top的相对位置
	 */
	private String location;
	/**
	 * 判断是否首页的listtopitem，0,普通，1首页显示分享的item，2热议显示的item，3广场显示的item
	 */
	private int showType;

	/**
	 * 首页随机碎片 listview记录上次view
	 */
	private View oldView;

	/**
	 * 创建一个空的弹出窗口
	 * 
	 * @param context
	 */
	public TitlePopup(Context context) {
		// Uses WRAP_CONTENT for both sizes and a freshly inflated title_popup layout, which must
		// contain the search_list ListView that initUI looks up.
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutInflater.from(context).inflate(R.layout.title_popup, null));
	}

	/**
	 * 对指定的视图创建一个弹出窗口
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param view
	 */
	public TitlePopup(Context context, int width, int height, View view) {
		super(view);
		mContext = context;
		mContentView = view;

		// 设置可触
		setFocusable(true);
		setTouchable(true);
		// Together with focusable and the non-null background set below, lets a touch outside the
		// popup close it.
		setOutsideTouchable(true);

		mScreenWidth = ConstantUtil.getScreenWidth(mContext);
		mScreenHeight = ConstantUtil.getScreenHeight(mContext);

		// 设置弹窗的宽和高
		setWidth(width);
		setHeight(height);

		// 设置背景使弹窗外可点
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(mContentView);

		// Must run last, after mContentView is assigned, because initUI finds the list through
		// that field.
		initUI();
	}

	/**
	 * @Title: 设置弹泡开关按钮状态类型
	 * @param showType
	 * @return: void
	 */
	public void setShowType(int showType) {
		// getView reads this each time a row is bound, so set it before show. Values 1, 2 and 3
		// highlight rows 0, 1 and 2; any other value leaves row backgrounds as they were.
		this.showType = showType;
	}

	private View mContentView;

	/**
	 * @Title: initUI
	 * @Description: 初始化菜单项的操作
	 * @return: void
	 */
	private void initUI() {

		// No adapter is attached until populateActions runs, so the list stays empty until then.
		mListView = (ListView) mContentView.findViewById(R.id.search_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closes the popup first, so it is already dismissed when the listener runs.
				dismiss();

				if (mItemOnClickListener != null) {
					// position indexes mActionItems directly, which holds because getCount and
					// getView read the same list.
					mItemOnClickListener.onItemClick(
							mActionItems.get(position), position, view);
				}
			}
		});
	}

	/**
	 * 显示弹出列表，如果有一个固定的动作。使用此
	 * 
	 * @param v
	 */
	public void show(View v, boolean isUserHome) {

		// popup据top的相对位置
		v.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(),
				mLocation[1] + v.getHeight());

		if (mIsDirty) {
			// Rebuilds only after the list changed; repeated shows with no change reuse the
			// current adapter.
			populateActions();
		}

		showAsDropDown(v);

	}

	/**
	 * 锚点视图在屏幕上的坐标
	 */
	private final int[] mLocation = new int[2];

	/**
	 * @Title: populateActions
	 * @return: void
	 */
	private void populateActions() {
		// Cleared before the new adapter is set, so the next show skips this work unless items
		// change again.
		mIsDirty = false;

		mListView.setAdapter(new BaseAdapter() {
			private LayoutInflater inflater;

			{
				inflater = LayoutInflater.from(mContext);
			}

			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// New rows inflate the layout and store their child views in a holder on the tag;
				// recycled rows take the holder back from the tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.title_popup_item,
							null);
					viewHolder = new ViewHolder();
					viewHolder.icon = (ImageView) convertView
							.findViewById(R.id.iv_title_popup_icon);
					// 此处为首页添加自定义的头像
					viewHolder.icon2 = (ImageView) convertView
							.findViewById(R.id.iv_title_popup_icon2);
					viewHolder.content = (TextView) convertView
							.findViewById(R.id.tv_title_popup_content);
					viewHolder.update = (ImageView) convertView
							.findViewById(R.id.iv_title_popup_update);
					viewHolder.ll_titile_popup_bg = (LinearLayout) convertView
							.findViewById(R.id.ll_titile_popup_bg);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ActionItem item = mActionItems.get(position);
				// 首页调用时传入头像资源直接设置头像，其他页面直接设置 mDrawable_l 即可。
				viewHolder.content.setText(item.mTitle);

				// Both SDK branches behave the same way. Row 0 shows the left drawable in icon2
				// and hides icon; every other row does the reverse.
				if (item.mDrawable_l != null) {
					if (Build.VERSION.SDK_INT < 16) {
						if (position == 0) {
							// 如果是第一个item的话，将其中头像图像替换为首页logo
							viewHolder.icon.setVisibility(View.GONE);
							viewHolder.icon2.setVisibility(View.VISIBLE);
							viewHolder.icon2.setImageDrawable(item.mDrawable_l);
						} else {
							viewHolder.icon2.setVisibility(View.GONE);
							viewHolder.icon.setVisibility(View.VISIBLE);
							viewHolder.icon.setImageDrawable(item.mDrawable_l);
						}

					} else {
						if (position == 0) {
							// 如果是第一个item的话，将其中头像图像替换为首页logo
							viewHolder.icon.setVisibility(View.GONE);
							viewHolder.icon2.setVisibility(View.VISIBLE);
							viewHolder.icon2.setImageDrawable(item.mDrawable_l);
						} else {
							viewHolder.icon2.setVisibility(View.GONE);
							viewHolder.icon.setVisibility(View.VISIBLE);
							viewHolder.icon.setImageDrawable(item.mDrawable_l);
						}
					}
				} else {
					// 没有头像时隐藏图标并设置默认头像背景。
					viewHolder.icon.setVisibility(View.GONE);
					// Only icon changes here. icon2 keeps whatever visibility a recycled row had
					// before.
					viewHolder.icon
							.setBackgroundResource(R.drawable.ic_launcher_user_icon_y);

				}

				// 当加载修改状态的时候，设置修改状态的图标。
				if (item.mDrawable_r != null) {
					// The update icon depends only on whether mDrawable_r is non-null; that
					// drawable is not put on the view.
					viewHolder.update.setVisibility(View.VISIBLE);
				} else {
					viewHolder.update.setVisibility(View.GONE);
				}

				// 按显示类型高亮对应的item，其余清除背景
				if (showType == 1) { // 首页取load
					// The highlighted row is the one whose index is showType minus one. All other
					// rows have their background cleared, so a recycled view does not keep an old
					// highlight.
					if (position == 0) {
						viewHolder.ll_titile_popup_bg
								.setBackgroundResource(R.drawable.list_item_bg_share);
					} else {
						// setBackground exists only from API 16, so older releases use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < 16) {
							viewHolder.ll_titile_popup_bg
									.setBackgroundDrawable(null);
						} else {
							viewHolder.ll_titile_popup_bg
									.setBackground(null);
						}

					}
				} else if (showType == 2) { // 热议取load
					if (position == 1) {
						viewHolder.ll_titile_popup_bg
								.setBackgroundResource(R.drawable.list_item_bg_share);
					} else {
						if (Build.VERSION.SDK_INT < 16) {
							viewHolder.ll_titile_popup_bg
									.setBackgroundDrawable(null);
						} else {
							viewHolder.ll_titile_popup_bg
									.setBackground(null);
						}
					}
				} else if (showType == 3) { // 广场取load
					if (position == 2) {
						viewHolder.ll_titile_popup_bg
								.setBackgroundResource(R.drawable.list_item_bg_share);
					} else {
						if (Build.VERSION.SDK_INT < 16) {
							viewHolder.ll_titile_popup_bg
									.setBackgroundDrawable(null);
						} else {
							viewHolder.ll_titile_popup_bg
									.setBackground(null);
						}
					}
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Ids are simply positions, so they shift when items are inserted or removed.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public int getCount() {
				// Reads the live field, so a list swapped in by cleanAction is counted too.
				return mActionItems.size();
			}

			/**
			 * popup's viewHolder
			 * 
			 */
			class ViewHolder {
				TextView content;
				ImageView update;
				ImageView icon, icon2;
				LinearLayout ll_titile_popup_bg;
			}
		});
	}

	/**
	 * 添加Action到弹窗中
	 * 
	 * @param action
	 */
	public void addAction(ActionItem action) {
		// null is ignored; the same item may be added more than once.
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清除所有的Action
	 */
	public void cleanAction() {
		// Does nothing on an empty list, leaving the dirty mark unchanged. Otherwise it installs a
		// new list, which the adapter reaches through the field.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mActionItems = null;
			mActionItems = new ArrayList<ActionItem>();
			mIsDirty = true;
		}
	}

	/**
	 * 获取指定的Action
	 * 
	 * @param position
	 * @return
	 */
	public ActionItem getAction(int position) {
		// Returns null instead of throwing when the index is out of range.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	/**
	 * 重置指定页面的item，为了方便适配广场编辑模式，广场编辑模式有个删除按钮，为了方便逻辑这里做下改变，用来重置指定item。
	 * 
	 * @param position
	 * @return
	 */
	public void setAction(ActionItem mActionItem, int position) {
		// remove(Object) drops the first element equal to the one at position, and ActionItem
		// compares by identity. With [A,B,A], calling setAction(C,2) removes index 0 and gives
		// [B,A,C]. An out-of-range position throws. The dirty mark is not set; rows show the
		// change when they are next bound.
		mActionItems.remove(mActionItems.get(position));
		mActionItems.add(position, mActionItem);
	}

	/**
	 * 设置Item的点击件听器
	 * 
	 * @param listener
	 */
	public void setItemOnClickListener(OnItemOnClickListener listener) {

		// Passing null leaves taps only closing the popup.
		this.mItemOnClickListener = listener;
	}

	/**
	 * @ClassName: OnItemOnClickListener
	 * @Description: 弹框点击事件
	 * 
	 */
	public interface OnItemOnClickListener {
		/**
		 * Called after the popup is dismissed, with the tapped item, its index and its row view.
		 */
		public void onItemClick(ActionItem item, int position, View view);
	}
}
