/*
 * Activity screen that inflates the home page layout and keeps references to its search and
 * user-info icons, login button, footmark section and two grids, looking the views up before data
 * setup runs.
 */
package com.garlelia.android.activitys;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlelia.android.R;
import com.garlelia.android.model.HomeModel;

public class MyHomePage extends BaseActivity {

	private ImageView searchIcon;
	private ImageView userInfoIcon;
	private LinearLayout loginButton;
	private LinearLayout footmarkLayout;
	private GridView joinedForumGrid;
	private GridView footmarkGrid;
	
	/**
	 * Created with the activity instance, before onCreate.
	 */
	private HomeModel homeModel = new HomeModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home_page);

		// Must follow setContentView, because findViewById searches the inflated layout and would
		// otherwise return null.
		initViews();
		initData();
	}
	
	/**
	 * Each cast must match the widget type declared in the layout, or a ClassCastException is
	 * thrown.
	 */
	private void initViews() {
		searchIcon = (ImageView)findViewById(R.id.iv_my_home_page_search);
		userInfoIcon = (ImageView)findViewById(R.id.iv_my_home_page_user_info);
		loginButton = (LinearLayout)findViewById(R.id.ll_my_home_page_login_btn);
		footmarkLayout = (LinearLayout)findViewById(R.id.ll_my_home_page_footmark);
		joinedForumGrid = (GridView)findViewById(R.id.gv_my_home_page_joined_forum);
		footmarkGrid = (GridView)findViewById(R.id.gv_my_home_page_footmark);
	}
	
	private void initData(){
	}

}
