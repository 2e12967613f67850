/*
 * Single-method callback that receives an int identifying a view.
 */
package com.garlelia.android.view;

/**
 * 滚动Item改变显示居中View接口回调函数<br>
 * 
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);//刷新翻页时候改变显示的view
}
