/*
 * Shows the forum list to users who are not logged in: a recommended list, a latest list, or one
 * category with a grid of its subcategories, as chosen by the intent extra category_type. Each
 * loader reads a text cache first and otherwise calls the API on a background thread. Both paths
 * post a Message with what 1 to the main-thread Handler built in init, and the handler picks its
 * branch from arg1. The fields currentPage, maxPage and enter are shared by those threads, the
 * handler and onLoadMore to drive paging: enter 1 replaces the list and enter 2 appends a page.
 * Outside the list, onStart sends users who have a stored auth string to the user home, the back
 * key must be pressed twice to exit, and an update response can lead to a prompt or a direct APK
 * download.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ForumListAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Account;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.utils.LocationUtil;
import com.garlelia.android.utils.PicUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.UpdateDialog;
import com.garlelia.android.view.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未登录首页
 */

public class UnLoginHomeActivity extends FatherActivity implements XListView.IXListViewListener
{

	private final String TAG = getClass().getSimpleName();// Log标签
	protected Account account;
	protected View emptyView;
	private Button bt_forum_search,bt_forum_login,bt_forum_regist;
	private ImageButton bt_forum_more;
	private EditText et_forum_search_content;
	protected TextView emptyInfo;
	protected TextView tv_forum_category_name;
	private SubCategoryAdapter scAdapter;//子分类适配器
	private View advertisementView;//广告位view
	private ImageView iv_advertisement_icon;//广告位图片
	private LinearLayout ll_forum_login_regist;//登录注册
	private KeyboardLayout  ll_root;
	private ImageView iv_forum_search_line;
	
	/**
	 * Set from msg.arg2 when a category page arrives in the handler's arg1 4 branch.
	 */
	private int currentType = -1;// 类型ID
	private int category_type=0;//推荐最新
	/**
	 * Passed to putDataToForunList as its opcode, so 1 builds a new list and 2 appends a page. It
	 * also gates the cache reads: onLoadMore sets it to 2 so the next page skips the cache, and
	 * tapping a subcategory resets it to 1.
	 */
	private int enter = 1;
	/**
	 * The network threads pre-increment this before each request, so the first request after a
	 * reset to 0 asks for page 1. The cache paths of loadForums and loadByTypeForums set it to 1
	 * directly.
	 */
	private int currentPage = 0;// 当前加载页码
	/**
	 * Read from the response's data.max_page. When it equals currentPage, the handler and
	 * onLoadMore stop paging.
	 */
	private int maxPage = 0;// 最大页码
	private Mresult mresult = new Mresult();
	private XListView forumList;//精选社列表
	private List<Map<String, Object>> forumData = null;// 精选社数据
	private String newVersionUrl;//新版本下载地址
	/**
	 * Maps category names to cateid. It is seeded with 推荐 mapped to -1, the same type id that
	 * loadForums sends to getForumsByType.
	 */
	Map<String, Integer> forumTypes = new HashMap<String, Integer>();
	private Dialog checkUpdateDialog,dialog,helpDialog;
	DisplayMetrics dm = new DisplayMetrics();
	private UpdateDialog updateDialog;
	protected SharedPreferences sp;
	/**
	 * Passed with every forum and advertisement request and to the list adapter.
	 */
	public boolean isLogin=false;
	private SharedPreferences isFirstSP;
	private SharedPreferences dataSp;
	private Intent intent;
	private ForumListAdapter listAdapter;
	private View footView;//加载更多footview
	/**
	 * When true, addSubCategoryName preselects the first grid cell, which is 全部.
	 */
	private boolean isFirst=true;
	/**
	 * Subcategory rows filled by the handler's arg1 10 branch. The same list object backs
	 * SubCategoryAdapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Written by a background thread in loadForums and read by the handler when the first page
	 * arrives.
	 */
	private JSONObject advertisement;
	private BitmapDrawable bdIcon;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;
	private View categoryView;
	public int cateid=0;
	/**
	 * Subcategory chosen in the grid. While it is 0, onLoadMore pages the parent cateid instead.
	 */
	int scateid=0;
	float density;
	int selectedType=0;
	/**
	 * Ensures the advertisement is fetched and its header added only for the first page result.
	 */
	private boolean isFirstadd=true;
	private int drawableWidth=0;
	private int drawableHeight=0;
	int statusBarHeight;
	Rect frame;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_un_login_home);
		// This preferences file holds the auth string checked in onStart and the provinceCount
		// sent with advertisement requests.
		sp = getSharedPreferences("kaoderv3", MODE_PRIVATE);
		isFirstSP= getSharedPreferences("is_first", Context.MODE_PRIVATE);
		intent=getIntent();
		ll_forum_login_regist=(LinearLayout) findViewById(R.id.ll_forum_login_regist);
		// Runs before init, so its state is in place before any loader reads isLogin.
		setLoginState();
		init();
		ll_root=(KeyboardLayout) findViewById(R.id.ll_root);
		// Stops FxService while the soft keyboard is visible and starts it again once the keyboard
		// hides.
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
		            case KeyboardLayout.KEYBOARD_STATE_SHOW:
		            	Intent sintent = new Intent(UnLoginHomeActivity.this, FxService.class);
		        	    stopService(sintent);
		                break;
		            case KeyboardLayout.KEYBOARD_STATE_HIDE:
		            	Intent intent = new Intent(UnLoginHomeActivity.this, FxService.class);
		        	    startService(intent);
		            	break;
		            default:
		            	break;
		            }
			}
		});
		checkUpdate();
	}

	/**
	 * Reads a counter stored under today's date formatted as yyyy-MM-dd, with a missing key read
	 * as 0. While that counter is below 5, it saves the province from LocationUtil, parsed as an
	 * int, under provinceCount. Advertisement requests and click reports later read that value,
	 * falling back to 1 if it is missing.
	 */
	private void checkUpdate() {
		dataSp = getSharedPreferences("dateCount", MODE_PRIVATE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (dataSp.getInt(df.format(new Date()), 0) < 5) {
			sp.edit()
					.putInt("provinceCount",
							Integer.parseInt(LocationUtil.getProvince(this)))
					.commit();
		}
	}
	/**
	 * Returns versionName from the PackageInfo of this app's own package. getPackageInfo throws if
	 * the package is not found, and this method passes that on to its caller.
	 */
	private String getVersionName() throws Exception{
		//获取packagemanager的实例
		 PackageManager packageManager = getPackageManager(); 
		//getPackageName()是你当前类的包名,0代表是获取版本信息
		 PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0); 
		 String version = packInfo.versionName;
		 return version;
	}

	/**
	 * Binds the views and listeners and builds the result Handler. It then starts exactly one
	 * first load, chosen by category_type.
	 */
	@SuppressLint("NewApi") private void init()
	{
		// Fills dm with the display metrics so density can be read from it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		frame = new Rect();
		forumList = (XListView) findViewById(R.id.lv_forum_list);
		iv_forum_search_line=(ImageView) findViewById(R.id.iv_forum_search_line);
		// Paging works only by pulling up. Pull-to-refresh is off, and onRefresh is empty.
		forumList.setPullLoadEnable(true);
		forumList.setPullRefreshEnable(false);
		forumList.setXListViewListener(UnLoginHomeActivity.this);
		System.out.println("状态栏高度"+statusBarHeight);
		addEmptyView(UnLoginHomeActivity.this, forumList, "暂时没有数据");
		// addEmptyView comes from the parent class and sets super.emptyView, whose info text
		// setAlertText later changes.
		emptyInfo = (TextView) super.emptyView.findViewById(R.id.info);// 空页面的提示文字
		// Footer appended to the list once the last page has been loaded.
		footView=LayoutInflater.from(UnLoginHomeActivity.this).inflate(R.layout.unlogin_home_foot_view, null);
		et_forum_search_content = (EditText) findViewById(R.id.et_forum_search_content);// 搜索输入框
		// Swaps the underline drawable under the search box as it gains or loses focus.
		et_forum_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_forum_search_line.setBackgroundResource(R.drawable.forum_input);
				}else{
					iv_forum_search_line.setBackgroundResource(R.drawable.forum_input2);
				}
				
			}
		});
		tv_forum_category_name = (TextView) findViewById(R.id.tv_forum_category_name);
		bt_forum_search = (Button) findViewById(R.id.bt_forum_search);// 搜索按钮
		bt_forum_more = (ImageButton) findViewById(R.id.ib_forum_more);// 更多分类按钮
		bt_forum_login=(Button) findViewById(R.id.bt_forum_login);
		bt_forum_regist=(Button) findViewById(R.id.bt_forum_regist);
		bt_forum_more.setOnClickListener(clickListener);
		bt_forum_login.setOnClickListener(clickListener);
		bt_forum_regist.setOnClickListener(clickListener);
		bt_forum_search.setOnClickListener(clickListener);
		forumTypes.put("推荐", -1);
		// Every loader sends what 1 and selects a branch through arg1. When a request fails, the
		// finally blocks still send the message with obj null, and some leave arg1 at its obtained
		// value of 0. In that case no branch matches and only the progress dialog is closed.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				if (msg.what == 1)
				{					
					stopProgressDialog();
					if (msg.arg1 == 1)
					{
						// Example: with max_page 3, after the third page both values are 3, so
						// load-more is disabled and the end footer is shown.
						if (maxPage == currentPage)
						{
							forumList.stopLoadMore();
							forumList.setPullLoadEnable(false);
							forumList.addFooterView(footView);
						}
						// The ad header is added at most once, and only when the response has a
						// non-null data object. After that the flag stays false even if no header
						// was added.
						if(isFirstadd){
							if(advertisement!=null && !advertisement.isNull("data")){
								addAdvertisement(advertisement);
							}
							isFirstadd=false;
						}
						if (msg.obj != null)
						{
							JSONArray forums = (JSONArray) msg.obj;
							// With enter 1 this replaces the list, and with enter 2 it appends to
							// it.
							putDataToForunList(enter,forums,true);
						}
					}else if (msg.arg1 == 2){
						JSONArray array = null;
						if (msg.obj != null)
						{
							array = (JSONArray) msg.obj;
							List<String> list = new ArrayList<String>();
							list.add("推荐");
							list.add("最新");
							// Records each category's name and cateid in forumTypes. A bad row
							// shows a toast and the loop goes on with the next row.
							for (int i = 0; i < array.length(); i++)
							{
								try
								{
									JSONObject temp = array.getJSONObject(i);
									list.add(temp.getString("name"));
									forumTypes.put(temp.getString("name"),
											temp.getInt("cateid"));
								}
								catch (JSONException e)
								{
									MyToast.makeText(UnLoginHomeActivity.this, "数据错误", 0, 0).show();
								}
							}
						}
					}else if (msg.arg1 == 4)
					{
						// Category page results. arg2 carries the type that was requested.
						if (msg.obj != null)
						{
							currentType = msg.arg2;
							JSONArray forums = (JSONArray) msg.obj;
							putDataToForunList(enter,forums,currentPage==-1?true:false);
						}
					}else if (msg.arg1 == 5)
					{
						if (msg.obj != null)
						{
							JSONArray forums = (JSONArray) msg.obj;
							// Always appends, whatever the value of enter.
							putDataToForunList(2,forums,currentPage==-1?true:false);
						}
					}else if (msg.arg1 == 10){
						if (msg.obj != null)
						{
							JSONArray forums = (JSONArray) msg.obj;
							// Each element wraps its name and cateid in a category object. A fresh
							// map per row keeps the entries of the shared list separate.
							for (int i = 0; i < forums.length(); i++)
							{
								try
								{
									map=new HashMap<String, Object>();
									map.put("name", (((forums.getJSONObject(i)))
											.getJSONObject("category")).getString("name"));
									map.put("cateid", (((forums.getJSONObject(i)))
											.getJSONObject("category")).getInt("cateid"));
									list.add(map);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
						// Runs even when obj is null, in which case the grid shows only its 全部
						// cell.
						addSubCategoryName(cateid);
					}else if (msg.arg1 == 100){
						// Update check response. The update path runs only when errno passes
						// mresult.isRight.
						JSONObject json=(JSONObject) msg.obj;
						try {
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight())
							{
								//检查更新
								executeUpdate(json);
							}
						} catch (JSONException e) {
							mresult.printError("JSONException:" + e.getMessage());
						}
					}
				}
			}

		};
		// category_type 0 loads recommended forums, 1 loads the latest forums, and any other value
		// loads the subcategories of cateid. Zeroing both page fields first makes the first
		// pre-increment request page 1.
		category_type=intent.getIntExtra("category_type", 0);
		cateid=intent.getIntExtra("cateid", 0);
		if (category_type == 0) 
		{
			currentPage = 0;
			maxPage = 0;
			loadForums();// 加载首次数据
		}else if(category_type==1){
			currentPage = 0;
			maxPage = 0;
			loadLatestForums();
		}else{
			currentPage = 0;
			maxPage = 0;
			selectedType=intent.getIntExtra("cateid", 0);
			getSubCategoryList();//分类
		}
	}
	protected void addAdvertisement(final JSONObject advertisement) {
		advertisementView = LayoutInflater.from(UnLoginHomeActivity.this).inflate(R.layout.unlogin_home_head_advertisement_view, null);
		iv_advertisement_icon = (ImageView) advertisementView.findViewById(R.id.iv_advertisement);
		iv_advertisement_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		try {
			forumList.addHeaderView(advertisementView);
			ImageCacheUtil.setImageView(advertisement.getJSONObject("data").getString("url"),iv_advertisement_icon,UnLoginHomeActivity.this);
			if(!advertisement.getJSONObject("data").getString("linkurl").equals("")){
				iv_advertisement_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String url="http://"+advertisement.getJSONObject("data").getString("linkurl");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										new API().clicUnloginAdvertisement(2, sp.getInt("provinceCount", 1), Integer.parseInt(advertisement.getJSONObject("data").get("aid").toString()));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (APIException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}}).start();
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * upgradecode 1 stores downurl and asks the user first, and 2 stores downurl and downloads at
	 * once. Any other code does nothing, and a missing key is only logged.
	 */
	protected void executeUpdate(JSONObject json) {
		try {
			int opcode = json.getInt("upgradecode");
			switch(opcode){
			case 1:
				newVersionUrl = json.getString("downurl");
				alertUpdate();
				break;
			case 2:
				newVersionUrl = json.getString("downurl");
				downLoadApk();
				break;
			}
		} catch (JSONException e) {
			mresult.printError("JSONException:" + e.getMessage());
		}
		
	}

	/**
	 * Without network it only shows a toast. Otherwise it shows a horizontal progress dialog,
	 * hands that dialog to FileUtil.getFileFromServer, and then on a background thread waits 3
	 * seconds and launches the install. On any exception it sends what -1 to the handler and
	 * closes the dialog.
	 */
	private void downLoadApk() {
		if(!mresult.checkNetState(UnLoginHomeActivity.this)){
			MyToast.makeText(UnLoginHomeActivity.this, "网络不给力", 0, 0).show();
		}else{
			final ProgressDialog pd; 
			pd = new ProgressDialog(this);  
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread()
			{
				public void run()
				{
					try
					{
						File file = FileUtil.getFileFromServer(newVersionUrl, pd);
						sleep(3000);
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框  
					}
					catch (Exception e)
					{
						Message msg = Message.obtain(handler);
						msg.what = -1;
						msg.sendToTarget();
						pd.dismiss();
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * An ACTION_VIEW intent with the file Uri and the Android package-archive MIME type passes the
	 * downloaded file to the system installer.
	 */
	protected void installApk(File file)
	{
		AppUtils.logInfo(TAG, file.getName()+"路径：:"+file.getPath());
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
	}
	/**
	 * Back only closes the dialog. Download closes it and then starts downLoadApk.
	 */
	private void alertUpdate()
	{
		updateDialog = new UpdateDialog(this, R.style.ForumDetailDialog,
				new UpdateDialog.UpdateDialogListener()
				{
					@Override
					public void onClick(View view)
					{
						switch (view.getId())
						{
						case R.id.bt_update_back:
							updateDialog.dismiss();
							break;
						case R.id.bt_update_download:
							updateDialog.dismiss();
							downLoadApk();
							break;
						}
					}
				});

		updateDialog.show();
	}
	/**
	 * 获取子分类
	 */
	private void getSubCategoryList()
	{
		// Offline: it clears any list already shown and shows the message in the empty view,
		// without starting a thread.
		if (!mresult.checkNetState(UnLoginHomeActivity.this))
		{
			if (listAdapter != null)// 还没有载入过精选社时没有列表
			{
				listAdapter.setData(null);
				listAdapter.notifyDataSetChanged();
			}
			setAlertText("网络不给力");
		}
		else
		{
			startProgressDialog(UnLoginHomeActivity.this, "数据加载中");
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The network is checked again on the worker thread. If it is gone by then, no
					// message is sent.
					if (mresult.checkNetState(UnLoginHomeActivity.this))
					{
						Message msg = Message.obtain(handler);
						try
						{
							// 通过api接口获取数据
							API mapi = new API();
							JSONArray forumArray = mapi.getSubCategory(cateid).getJSONArray("data");
							msg.obj = forumArray;
							// arg1 is set only on success, so after a failure the handler only
							// closes the progress dialog.
							msg.arg1=10;
						}
						catch (APIException e)
						{
							mresult.printError("APIException"
									+ e.getMessage());
						}
						catch (JSONException e){
							mresult.printError("APIException"
									+ e.getMessage());
						}
						finally
						{
							msg.what = 1;
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
	}
	/**
	 * 将子分类加给列表
	 * */
	private void addSubCategoryName(int cateid) {
		categoryView = LayoutInflater.from(UnLoginHomeActivity.this).inflate(
				R.layout.forum_category_gridview, null);
		final GridView subCategoryView = (GridView) categoryView
				.findViewById(R.id.gv_category_gv);
		scAdapter = new SubCategoryAdapter(list);
		subCategoryView.setAdapter(scAdapter);
		subCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_category_gv_cateid=(TextView) view.findViewById(R.id.tv_category_gv_cateid);
				scAdapter.setSeclection(position);
				scateid = Integer.parseInt(tv_category_gv_cateid.getText().toString());
				enter = 1;// 新选的分类从第一页载入
				currentPage = 0;
				loadByTypeForums(scateid);
				scAdapter.notifyDataSetChanged();
				
			}
		});
		if (isFirst) {
			scAdapter.setSeclection(0);
			scAdapter.notifyDataSetChanged();
		} // 默认选中第一行
		loadByTypeForums(cateid);
		forumList.addHeaderView(categoryView);
	}

	/**
	 * The grid has one more cell than list has rows. Cell 0 is 全部 and carries the parent cateid,
	 * and cell p shows row p - 1. Example: 3 subcategories give 4 cells, and tapping cell 2 loads
	 * the cateid of row 1.
	 */
	class SubCategoryAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		/**
		 * Position of the highlighted cell. At -1 no cell is highlighted.
		 */
		private int clickTemp = -1;// 标识选择的Item

		public SubCategoryAdapter() {

		}

		public SubCategoryAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(UnLoginHomeActivity.this).inflate(
					R.layout.forum_category_gridview_item, null);
			TextView tv_category_gv_item = (TextView) view
					.findViewById(R.id.tv_category_gv_item);
			TextView tv_category_gv_cateid = (TextView) view
					.findViewById(R.id.tv_category_gv_cateid);
			if(position==0){
				tv_category_gv_item.setText("全部");
				tv_category_gv_cateid.setText(cateid+"");
				
			}else{
				tv_category_gv_item.setText(list.get(position-1).get("name").toString());
				tv_category_gv_cateid.setText(list.get(position-1).get("cateid").toString());
			}

			if (clickTemp == position) {
				tv_category_gv_item
						.setBackgroundResource(R.drawable.forum_inputh108_r);
				tv_category_gv_item.setTextColor(getResources().getColor(
						R.color.system_comment_blue));
			} else {
				tv_category_gv_item
						.setBackgroundResource(R.drawable.forum_detail_add_j);
				tv_category_gv_item.setTextColor(getResources().getColor(
						R.color.messages_title_text_black));
			}
			return view;
		}
	}

	/**
	 * 处理推荐精选社数据
	 */
	public void loadForums()
	{
		tv_forum_category_name.setText("精选社 | 推荐");
		if (enter != 2)
		{
			if (UnLoginHomeActivity.this != null && !isFinishing())
			{
				String s = TextCacheUtil.readRecommForums(UnLoginHomeActivity.this);
				if (s != null)
				{
					try
					{
						AppUtils.logInfo(TAG,"读取到了推荐精选社数据缓存");
						final JSONObject json = new JSONObject(s);
						final Message message = Message.obtain(handler);
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// 获取广告数据
									if(isFirstadd){
										advertisement=new API().getAdvertisement(16, 2, sp.getInt("provinceCount", 1), 1,isLogin);
										if(!advertisement.getJSONObject("data").getString("url").equals("")){
											bdIcon=PicUtil.getcontentPic(advertisement.getJSONObject("data").getString("url"));
										}
									}
									maxPage = json.getJSONObject("data").getInt("max_page");
									message.obj = json.getJSONObject("data").getJSONArray("flist");
									message.what = 1;
									message.arg1 = 1;
									// currentPage is set before the message is sent, so the
									// handler's last-page check sees page 1.
									currentPage=1;
									message.sendToTarget();
								}
								catch (APIException e)
								{
									e.printStackTrace();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}).start();
						// Returning here skips the network request. If parsing fails instead, the
						// exception handler runs and the network path below is used.
						return;
					}
					catch (JSONException e)
					{
						mresult.printError(TAG+"  APIException: "+e.getMessage());
					}
				}
			}
			// The progress dialog is not shown over helpDialog while that dialog is showing.
			if(helpDialog==null || !helpDialog.isShowing()){
				startProgressDialog(UnLoginHomeActivity.this, "数据加载中");
			}
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = Message.obtain(handler);
				try
				{
					API mapi = new API();
			    	JSONObject json = mapi.getForumsByType(-1,++currentPage,isLogin);
					mresult.setError(json.getInt("errno"),
							json.getString("errstr"));
						if(isFirstadd){
							advertisement=new API().getAdvertisement(16, 2, sp.getInt("provinceCount", 1), 1,isLogin);
							if(!advertisement.getJSONObject("data").getString("url").equals("")){
								bdIcon=PicUtil.getcontentPic(advertisement.getJSONObject("data").getString("url"));
							}
						}
					if (!mresult.isRight())
					{
						AppUtils.logInfo(TAG, "数据错误");
					}
					else
					{
						maxPage = json.getJSONObject("data").getInt("max_page");
						msg.obj = json.getJSONObject("data").getJSONArray("flist");
						if (currentPage == 1){
							TextCacheUtil.writeRecommForums(json.toString());
						}
					}
				}
				catch (JSONException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				catch (APIException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				finally
				{
					msg.what = 1;
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}


	/**
	 * 处理请求最新精选社数据
	 */
	public void loadLatestForums()
	{
		tv_forum_category_name.setText("精选社·最新");
		if (enter != 2)
		{
			String s = TextCacheUtil.readLatestForums(UnLoginHomeActivity.this);
			if (s != null)
			{
				try
				{
					AppUtils.logInfo(TAG,"读取到了最新精选社数据缓存");
					JSONObject json = new JSONObject(s);
					{
						Message message = Message.obtain(handler);
						message.obj = json.getJSONObject("data").getJSONArray("flist");
						message.what = 1;
						message.arg1 = 1;
						message.sendToTarget();
						return;
					}
				}
				catch (JSONException e2)
				{
					mresult.printError(TAG+"  APIException: "+e2.getMessage());
				}
			}
		}
		if(helpDialog==null || !helpDialog.isShowing()){
			startProgressDialog(UnLoginHomeActivity.this, "数据加载中");
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = Message.obtain(handler);
				try
				{
					API mapi = new API(UnLoginHomeActivity.this);
					JSONObject json;
					json = mapi.getLatestForum(++currentPage,isLogin);
					mresult.setError(json.getInt("errno"),json.getString("errstr"));
					if (!mresult.isRight())
					{
						AppUtils.logInfo(TAG, "数据错误");
					}
					else
					{
						// 获取精选社数据
						maxPage = json.getJSONObject("data").getInt("max_page");
						msg.obj = json.getJSONObject("data").getJSONArray("flist");
						TextCacheUtil.writeLatestForums(json.toString());
					}
				}
				catch (JSONException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				catch (APIException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				finally
				{
					msg.what = 1;
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * 处理请求某个类型精选社数据
	 */
	public void loadByTypeForums(final int selectedType)
	{
		tv_forum_category_name.setText("精选社·"+intent.getStringExtra("category_name"));
		if (enter != 2)
		{
			String s = TextCacheUtil.readForumsByType(this, selectedType);
			if (s != null)
			{
				Log.i(TAG, "读取到" + selectedType + "类型的精选社缓存数据");
				try
				{
					JSONObject json = new JSONObject(s);
					currentPage = 1;
					maxPage = json.getJSONObject("data").getInt("max_page");
					Message msg = Message.obtain(handler);
					msg.obj = json.getJSONObject("data").getJSONArray("flist");
					msg.arg1 = 4;
					// arg2 carries the type id, which the handler stores in currentType.
					msg.arg2 = selectedType;
					msg.what = 1;
					msg.sendToTarget();
					return;
				}
				catch (JSONException e2)
				{
					mresult.printError("JSONException:" + e2.getMessage());
				}
			}
			if (!mresult.checkNetState(UnLoginHomeActivity.this))
			{
				if (listAdapter != null)// 还没有载入过精选社时没有列表
				{
					listAdapter.setData(null);
					listAdapter.notifyDataSetChanged();
				}
				setAlertText("网络不给力");
				return;
			}
		}
		startProgressDialog(UnLoginHomeActivity.this, "数据加载中");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mresult.checkNetState(UnLoginHomeActivity.this))
				{
					Message msg = Message.obtain(handler);
					try
					{
						API mapi = new API();

						JSONObject json = mapi.getForumsByType(selectedType,++currentPage,isLogin);
						JSONArray forumArray = json.getJSONObject("data").getJSONArray("flist");
						maxPage = json.getJSONObject("data").getInt("max_page");
						msg.obj = forumArray;
						msg.arg1 = 4;
						msg.arg2 = selectedType;
						if (currentPage == 1) {// 只缓存第一页
							TextCacheUtil.writeForumsByType(json.toString(),selectedType);
						}
					}
					catch (APIException e)
					{
						mresult.printError("APIException"
								+ e.getMessage());
					}
					catch (JSONException e){
						mresult.printError("APIException"
								+ e.getMessage());
					}
					finally
					{
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * Creates the dialog only the first time, so the message text set then stays for later calls
	 * that pass a different msg. A null msg falls back to 正在加载....
	 */
	@Override
	public void startProgressDialog(Context context, String msg)
	{
		if (customDialog == null)
		{
			customDialog = ThreadSuccessDialog.createDialog(context);
			msg = (msg == null) ? "正在加载..." : msg;
			customDialog.setMessage(msg);
		}
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();
	}
	/**
	 * 获取精选社首页分类
	 */
	public void loadForumTypes()
	{
		String s = TextCacheUtil.readForumTypes(UnLoginHomeActivity.this);
		if (s != null){
			if (s != null)
			{
				try
				{
					Log.i(TAG, "读取到了类型缓存数据");
					JSONObject json = new JSONObject(s);
					Message message = Message.obtain(handler);
					message.obj = json.getJSONObject("data").getJSONArray("flist");
					message.what = 1;
					message.arg1 = 2;
					message.sendToTarget();
					return;
				}
				catch (JSONException e2)
				{
					mresult.printError("JSONException" + e2.getMessage());
				}
			}
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = Message.obtain(handler);
				try
				{
					JSONObject json = new API().getForumTypes();
					mresult.setError(json.getInt("errno"),json.getString("errstr"));
					if (!mresult.isRight())
					{
						AppUtils.logInfo(TAG, "数据错误");
					}
					else
					{
						msg.obj = json.getJSONObject("data").getJSONArray("flist");
						AppUtils.logInfo(TAG, "写类型缓存数据");
						TextCacheUtil.writeForumTypes(json.toString());
					}
				}
				catch (JSONException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				catch (APIException e)
				{
					mresult.printError(TAG+"  APIException: "+e.getMessage());
				}
				finally
				{
					msg.what = 1;
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * 将数据放入精选社listview
	 */
	public void putDataToForunList(int opcode,JSONArray forums,boolean isRecomm){
		if(opcode==1){
			Log.i(TAG, "加载page==1精选社数据");
			forumData = DataDealUtil.JSONArrayToList(UnLoginHomeActivity.this, forums);
			listAdapter = new ForumListAdapter(UnLoginHomeActivity.this,isLogin);
			listAdapter.setData(forumData);
			forumList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			if(isFirstSP.getBoolean("is_first_UnLoginHomeActivity", true)){
				Intent intent=new Intent(UnLoginHomeActivity.this, GuideUnLoginActivity.class);
				startActivity(intent);
				isFirstSP.edit().putBoolean("is_first_UnLoginHomeActivity", false).commit();
			}
		}else if(opcode==2){
			List<Map<String, Object>> moreForums = DataDealUtil.JSONArrayToList(UnLoginHomeActivity.this, forums);
			forumData.addAll(moreForums);
			listAdapter.setData(forumData);
			listAdapter.notifyDataSetChanged();
			forumList.stopLoadMore();
			forumList.stopRefresh();
		}
	}
	/**
	 * Left empty because init turns pull-to-refresh off.
	 */
	@Override
	public void onRefresh()
	{

	}

	/**
	 * Asks for the next page of whichever list is showing, with enter 2 so the cache is skipped.
	 * On the last page it only stops the indicator, and offline it shows a toast. A category pages
	 * the chosen subcategory, or the parent cateid while scateid is 0. Example: cateid 7 with
	 * nothing tapped loads the next page of 7.
	 */
	@Override
	public void onLoadMore()
	{
		if (maxPage == currentPage)
		{
			forumList.stopLoadMore();
		}
		else if (!mresult.checkNetState(UnLoginHomeActivity.this))
		{
			MyToast.makeText(UnLoginHomeActivity.this, "网络不给力", 0, 0).show();
			forumList.stopLoadMore();
		}
		else
		{
			enter = 2;
			if(category_type==0){
				loadForums();	
			}else if(category_type==1){
				loadLatestForums();
			}else{
				selectedType=intent.getIntExtra("cateid", 0);
				loadByTypeForums(scateid != 0 ? scateid : cateid);// 所选分类的下一页
			}
		}
	}

	/**
	 * 空页面问题
	 */
	@Override
	public void setAlertText(String text)
	{
		emptyInfo.setText(text);
	}

	Toast toast = null;
	/**
	 * 按钮监听器
	 * */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Search passes the trimmed input and closes this screen, as do login and the category
			// list. Register leaves it open, so pressing back returns here.
			case R.id.bt_forum_search: // 搜索
				Intent searchIntent = new Intent(UnLoginHomeActivity.this, SearchActivity.class);
				searchIntent.putExtra("search_content", et_forum_search_content.getText().toString().trim());
				startActivity(searchIntent);//跳转到search页面
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				finish();
				break;
			case R.id.bt_forum_login: // 登录
				Intent loginIntent = new Intent(UnLoginHomeActivity.this, LoginActivity.class);
				startActivity(loginIntent);//跳转到登录页面
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				finish();
				break;
			case R.id.bt_forum_regist: // 注册
				Intent PhoneNumRegisterIntent = new Intent(UnLoginHomeActivity.this, PhoneNumRegister1Activity.class);
				startActivity(PhoneNumRegisterIntent);//跳转到注册页面
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				break;
			case R.id.ib_forum_more: // 更多分类
				Intent forumCategoryListIntent = new Intent(UnLoginHomeActivity.this, ForumCategoryListActivity.class);
				startActivity(forumCategoryListIntent);//跳转到ForumCategoryList页面
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				finish();
				break;
			}
		}

	};
	   
	   //返回键按两次退出
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // The back key goes to ExitApp instead of the default handling.
	      if (keyCode == KeyEvent.KEYCODE_BACK)
	      {
	    	  ExitApp();
	    	  return false;
	      }
	      return super.onKeyDown(keyCode, event);
	   }
	   
	   /**
	    * A press more than 2000 ms after the last toast shows the toast again and restarts the
	    * timer. A second press within 2000 ms stops FxService and exits the app. Example: presses
	    * at t and t + 1500 exit, but a press at t + 2500 only shows the toast again. Because
	    * exitTime starts at 0, the toast branch always runs first, so toast is set when cancel is
	    * reached.
	    */
	   private void ExitApp() {  
           if ((System.currentTimeMillis() - exitTime) > 2000)  
           {  
               toast=Toast.makeText(UnLoginHomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT);
               toast.show();
               exitTime = System.currentTimeMillis();  
           }
           else 
           {
        	   Intent intent = new Intent(UnLoginHomeActivity.this, FxService.class);
        	   stopService(intent);
               MyApplication.getInstance().exit();  
               toast.cancel();
           }  
   }  
 
	@Override
	protected void onStart()
	{
		// Runs on every start, so any stored non-empty auth string sends the user to the logged-in
		// home and closes this screen.
		super.onStart();
		// 判断登录状态
		if (!sp.getString("garlelia_auth", "").equals(""))
		{
			Intent intent = new Intent(UnLoginHomeActivity.this, UserHomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			finish();
		}
	}
	
	/**
	 * 关闭对话框
	 */
	@Override
	protected void onDestroy()
	{
		// Dismissing dialogs still tied to this activity avoids a leaked-window error once it is
		// destroyed.
		super.onDestroy();
		if (helpDialog != null)
		{
			helpDialog.dismiss();
			helpDialog = null;
		}
		if (updateDialog != null)
		{
			updateDialog.dismiss();
			updateDialog = null;
		}
	}
}
