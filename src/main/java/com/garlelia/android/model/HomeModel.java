package com.garlelia.android.model;

/**
 * 新主页的数据（页面尚未读取任何数据）
 */
public class HomeModel {
}
