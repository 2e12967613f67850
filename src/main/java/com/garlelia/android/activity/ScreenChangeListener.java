/*
 * Keeps MyMessages' four tab buttons in step with the ScrollTab page. On a page change it resets
 * every tab colour, shows only the chosen underline, colours the chosen tab blue and hides its
 * new-message marker. On a glide it goes through MyMessages' own click handler for that tab, so
 * the page opens the same way a tap would open it.
 */
package com.garlelia.android.activity;

import android.view.View;
import android.widget.Button;

import com.garlelia.android.R;
import com.garlelia.android.view.ScrollTab;

/**
 * 消息标签页切换：选中的标签变蓝、显示其下划线、去掉其新消息标记；滑向某页时先打开该页
 */
class ScreenChangeListener implements ScrollTab.OnScreenChanageCallBack {
	private final MyMessages mm;

	ScreenChangeListener(MyMessages mm) {
		this.mm = mm;
	}

	@Override
	public void onScreenChanage(int page) {
		// page indexes these four-element arrays and indicators, so it must be 0 to 3.
		Button[] tabs = { mm.tabButton1, mm.tabButton2, mm.tabButton3, mm.tabButton4 };
		View[] lines = { mm.indicator1, mm.indicator2, mm.indicator3, mm.indicator4 };
		mm.resetTabColors();
		for (int i = 0; i < tabs.length; i++) {
			lines[i].setVisibility(i == page ? View.VISIBLE : View.INVISIBLE);
		}
		tabs[page].setTextColor(mm.getResources().getColor(R.color.newblue));
		mm.indicators[page].setVisibility(View.GONE);
	}

	@Override
	public void glideNext(int page) {
		Button[] tabs = { mm.tabButton1, mm.tabButton2, mm.tabButton3, mm.tabButton4 };
		mm.onClick(tabs[page]);
	}
}
