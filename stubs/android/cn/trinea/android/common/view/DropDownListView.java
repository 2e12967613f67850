package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

/**
 * Small working replacement for Trinea android-common's DropDownListView: a ListView whose
 * bottom button ("加载更多") calls the bottom listener when clicked or, with auto-load on,
 * when the list is scrolled to its end; onBottomComplete() ends the loading and setHasMore()
 * hides the button when nothing more is to come. The drop-down (pull) style is not drawn.
 */
public class DropDownListView extends ListView {
	private final Button bottomButton;
	private OnClickListener onBottomListener;
	private boolean autoLoadOnBottom;
	private boolean loading;
	private boolean hasMore = true;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bottomButton = new Button(context);
		bottomButton.setText("加载更多");
		bottomButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBottom();
			}
		});
		addFooterView(bottomButton, null, false);
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (autoLoadOnBottom && total > getHeaderViewsCount() + getFooterViewsCount() && first + visible >= total) {
					onBottom();
				}
			}
		});
	}

	private void onBottom() {
		if (onBottomListener != null && hasMore && !loading) {
			loading = true;
			bottomButton.setText("加载中...");
			onBottomListener.onClick(bottomButton);
		}
	}

	public void setDropDownStyle(boolean dropDownStyle) {
	}

	public void setOnBottomStyle(boolean onBottomStyle) {
		bottomButton.setVisibility(onBottomStyle && hasMore ? VISIBLE : GONE);
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		this.autoLoadOnBottom = autoLoadOnBottom;
	}

	public void setOnBottomListener(OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public void onBottomComplete() {
		loading = false;
		bottomButton.setText("加载更多");
		bottomButton.setVisibility(hasMore ? VISIBLE : GONE);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
