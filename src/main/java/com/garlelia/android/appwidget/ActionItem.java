package com.garlelia.android.appwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {
	public CharSequence mTitle;
	public Drawable mDrawable_l;
	/**
	 * TitlePopup only checks this for null to show its update icon; the drawable itself is never
	 * drawn there.
	 */
	public Drawable mDrawable_r = null;

	public int showType;//标识是否首页的listTopitem，0,普通，1首页显示分享的item，2热议显示的item，3广场显示的item
	/**
	 * 显示用户的网络小头像
	 */
	public String modavatarUrl;

	public ActionItem(Context mContext, CharSequence title) {
		mTitle = title;
	}

	public ActionItem(Context mContext, Drawable icon, CharSequence title) {

		mDrawable_l = icon;
		mTitle = title;
	}

	/**
	 * Only the resource-id constructors read the context, so the others work with any context,
	 * including null.
	 */
	public ActionItem(Context mContext, int titleId, int iconId) {

		mTitle = mContext.getResources().getText(titleId);
		mDrawable_l = mContext.getResources().getDrawable(iconId);
	}

	public ActionItem(Context mContext, CharSequence title, int iconId) {
		mTitle = title;
		mDrawable_l = mContext.getResources().getDrawable(iconId);
	}

	/**
	 * 重载一个话题里的修改按钮
	 * @param mContext
	 * @param title
	 * @param iconId_r
	 */
	public ActionItem(Context mContext, CharSequence title, Drawable iconId_r) {
		mTitle = title;
		mDrawable_r = iconId_r;
	}

	/**
	 * 重载用户自己的名片
	 * 
	 * @param mContext
	 * @param title
	 * @param iconId_l
	 * @param iconId_r
	 */
	public ActionItem(Context mContext, CharSequence title, int iconId_l,
			int iconId_r) {
		mTitle = title;
		mDrawable_l = mContext.getResources().getDrawable(iconId_l);
		mDrawable_r = mContext.getResources().getDrawable(iconId_r);
	}

	/**
	 * 显示头像
	 * 
	 * @param mContext
	 * @param icon
	 * @param title
	 */
	public ActionItem(Context mContext, String icon, CharSequence title) {
		// Only the URL is stored here; the left drawable stays null, so TitlePopup hides the left
		// icon for this item.
		modavatarUrl = icon;
		mTitle = title;
	}

}
