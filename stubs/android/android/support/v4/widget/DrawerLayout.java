package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small working replacement for the support library's DrawerLayout (support-v4 r7, the newest
 * served here, has none): the children with a layout_gravity are drawers, hidden until
 * openDrawer shows one over the content; the listener hears each opening and closing. There is
 * no sliding or scrim drawing.
 */
public class DrawerLayout extends FrameLayout {
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity != Gravity.NO_GRAVITY
					&& ((LayoutParams) getChildAt(i).getLayoutParams()).gravity != -1) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	public void setScrimColor(int color) {
	}

	public void setDrawerLockMode(int lockMode) {
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	public void openDrawer(View drawerView) {
		drawerView.setVisibility(VISIBLE);
		drawerView.bringToFront();
		if (listener != null) {
			listener.onDrawerOpened(drawerView);
		}
	}

	public void closeDrawer(View drawerView) {
		if (drawerView.getVisibility() == VISIBLE) {
			drawerView.setVisibility(GONE);
			if (listener != null) {
				listener.onDrawerClosed(drawerView);
			}
		}
	}

	public boolean isDrawerOpen(View drawerView) {
		return drawerView.getVisibility() == VISIBLE;
	}
}
