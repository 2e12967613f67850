/*
 * Lets the user compose a submission, either as a titled rich-text draft with bold, italic,
 * underline and inline pictures, or by fetching a page from a URL into that same editor. A
 * two-page ViewPager holds the text editor (page 0) and the URL field (page 1), and the tab titles
 * and indicators follow the selected page. Gallery and camera pictures are scaled to 600 pixels
 * wide, shown inline as ImageSpans over placeholder text, and uploaded on worker threads. Upload
 * URLs, the draft count, fetched pages and save results all return to one Handler under what ==
 * PHOTO_SUCCESS, which branches on arg1. "Next" turns the editor into HTML, puts the uploaded URLs
 * into the image tags, stores title, content and draft in MyApplication, and opens
 * EditDraftsActivity2. Leaving with text offers to save it as a draft.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.exception.MyExceptionHanlder;
import com.garlelia.android.richedittext.RichEditText;
import com.garlelia.android.richedittext.SimpleBooleanEffect;
import com.garlelia.android.richedittext.StyleEffect;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.HTMLDecoder;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.ThreadSuccessDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*投稿界面*/
public class ThreadActivity extends FatherActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	EditText et_drafts_title;
	private RichEditText et_drafts_content;
	ImageView et_drafts_line;
	private ScrollView sv_thread_drafts;
	private String drafts_title, drafts_content;
	private EditText et_drafts_url;
	ImageButton ib_drafts_image, ib_drafts_comera, ib_drafts_bold,
			ib_drafts_italic, ib_drafts_underline;

	Intent intent;

	private ThreadSuccessDialog tsDialog;
	protected RelativeLayout title_bar;
	/**
	 * Gallery insertion that waits for the upload: onActivityResult builds it, and the handler's
	 * arg1 == 1 branch posts it once the URL arrives.
	 */
	private Runnable runnable;
	private CharSequence selectText;
	/**
	 * Counter for camera placeholders; it is pre-incremented, so the first photo is named
	 * "[local]1[/local]".
	 */
	private int photoCount = 0;
	private Handler handler;
	/**
	 * Placeholder text of each inline picture in insertion order, added by getBitmapMime; later
	 * searched in the editor text to find where each picture sits.
	 */
	private List<String> picPathList = new ArrayList<String>();
	/**
	 * picCount starts at 1 and the guard is picCount < 2, so this list only ever receives the
	 * first inserted bitmap.
	 */
	private List<Bitmap> picCountList = new ArrayList<Bitmap>();
	private int start, end, picCount = 1;
	private String picPaths;
	private Editable editable;
	private final static int PHOTO_SUCCESS = 1;
	private final static int CAMERA_SUCCESS = 2;
	/**
	 * Maps a picture name (gallery file path or camera placeholder) to the URL the server returned
	 * for it; filled by the handler's arg1 == 1 branch.
	 */
	private Map<String, String> picNetPath = new HashMap<String, String>();
	/**
	 * Picture names in the order pictures were picked; the handler pairs each returned URL with
	 * the last entry here.
	 */
	private List<String> picNameList = new ArrayList<String>();
	private File picFile;
	private KeyboardLayout ll_root;
	/**
	 * Used here only for checkNetState before each network request.
	 */
	private Mresult mresult = new Mresult();

	private List<View> views;
	private Html.ImageGetter imageGetter;
	private RelativeLayout rl_thread_draft_count;
	private TextView tv_thread_draft_count, tv_thread_next;
	private CannelSubscribe cannelSubscribe;
	private View indicator1;
	private View indicator2;
	private View view1;
	private View view2;
	private ViewPager viewPager; // 页卡内容
	private TextView textView1;
	private TextView textView2;
	private Button tab1;
	private Button tab2;
	private RelativeLayout tab_1;
	private RelativeLayout tab_2;
	/**
	 * Written by the URL-fetch worker thread and read by the handler's arg1 == 4 branch to fill
	 * the title field.
	 */
	private String title;
	/**
	 * Sent as the "thumb" extra only on the "next" path without pictures; the path with pictures
	 * sets MyApplication's thumb instead.
	 */
	private String thumb;

	/**
	 * Order matters: InitViewPager inflates view1 and view2, and init looks up the editor, title
	 * and URL fields inside them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addThreadActivity(this);
		setContentView(R.layout.activity_thread);
		intent = getIntent();
		setTitleBar();
		// Replaces the process-wide default handler, so uncaught exceptions on any thread,
		// including the upload threads, go to MyExceptionHanlder.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHanlder(this));
		InitTextView();
		InitViewPager();
		init();
		ll_root = (KeyboardLayout) this.findViewById(R.id.ll_root);
		// Stops FxService while the soft keyboard is shown and starts it again when the keyboard
		// hides.
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ThreadActivity.this,
							FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ThreadActivity.this,
							FxService.class);
					startService(intent);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Page 0 is the rich-text editor and page 1 the URL form. Both are inflated without a parent
	 * because the adapter attaches them itself.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.activity_thread_text, null);
		view2 = inflater.inflate(R.layout.activity_thread_url, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tv_thread_next = (TextView) findViewById(R.id.tv_thread_next);
		tv_thread_next.setOnClickListener(this);

	}

	/**
	 * Tapping a tab title moves the pager to index 0 or 1; MyOnPageChangeListener then recolours
	 * the tabs.
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.type_title1);
		textView2 = (TextView) findViewById(R.id.type_title2);
		indicator1 = findViewById(R.id.indicator1);
		indicator2 = findViewById(R.id.indicator2);
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));

	}

	private void init() {
		sp.edit().putString("ThreadActivity_fid", intent.getStringExtra("fid"));

		// Created up front. The save-result branch dismisses it and sets it to null, and
		// ExitEditDrafts creates a new one when it finds null.
		tsDialog = ThreadSuccessDialog.createDialog(this);

		ib_drafts_image = (ImageButton) findViewById(R.id.ib_drafts_image);
		ib_drafts_comera = (ImageButton) findViewById(R.id.ib_drafts_comera);
		ib_drafts_bold = (ImageButton) findViewById(R.id.ib_drafts_bold);
		ib_drafts_italic = (ImageButton) findViewById(R.id.ib_drafts_italic);
		ib_drafts_underline = (ImageButton) findViewById(R.id.ib_drafts_underline);

		et_drafts_content = (RichEditText) view1
				.findViewById(R.id.et_drafts_content);
		et_drafts_title = (EditText) view1.findViewById(R.id.et_drafts_title);
		et_drafts_line = (ImageView) view1.findViewById(R.id.et_drafts_line);
		sv_thread_drafts = (ScrollView) view1
				.findViewById(R.id.sv_thread_drafts);
		
		et_drafts_url = (EditText) view2.findViewById(R.id.et_drafts_url);

		// The toolbar buttons only respond while the content field has focus; see onFocusChange.
		et_drafts_title.setOnFocusChangeListener(onFocusChange);
		et_drafts_content.setOnFocusChangeListener(onFocusChange);

		ib_drafts_bold.setOnClickListener(this);
		ib_drafts_italic.setOnClickListener(this);
		ib_drafts_underline.setOnClickListener(this);

		// The content field wraps and grows vertically instead of scrolling sideways.
		et_drafts_content
				.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_drafts_content.setSingleLine(false);
		et_drafts_content.setHorizontallyScrolling(false);

		ib_drafts_comera.setOnClickListener(this);
		ib_drafts_image.setOnClickListener(this);
		et_drafts_content.setOnClickListener(this);
		tv_thread_draft_count = (TextView) findViewById(R.id.tv_thread_draft_count);
		rl_thread_draft_count = (RelativeLayout) findViewById(R.id.rl_thread_draft_count);
		et_drafts_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Turns on fake bold for the title paint after an edit. Nothing here turns it off
				// again.
				if (s != null && !((Spanned) s).equals("")) {
					et_drafts_title.getPaint().setFakeBoldText(true);
					
				}
			}
		});

		// Used by Html.fromHtml on the URL-fetch worker thread, so each image is downloaded from
		// its src URL one at a time on that thread. If the stream cannot be opened, it stops the
		// progress dialog and returns null.
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					URL url = new URL(source);
					InputStream is = url.openStream();
					try {
						drawable = Drawable
								.createFromResourceStream(getResources(), null,
										is, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					stopProgressDialog();
					e.printStackTrace();
					return drawable;
				}
				if (drawable == null) {
					return null;
				}

				// 缩放图片
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				float s;
				// Keeps the aspect ratio when capping the width at 600: a 1200x800 image gives s =
				// 800 * (600 / 1200) = 400, so the bounds are 600x400. Narrower images keep their
				// own size.
				if (width > 600) {
					s = (float) height * ((float) 600 / drawable
							.getIntrinsicWidth());
					drawable.setBounds(0, 0, 600, (int) s);
				} else {
					drawable.setBounds(0, 0, width, height);
				}

				return drawable;
			}
		};
		// Every message sent in the code shown uses what == PHOTO_SUCCESS. arg1 picks the branch:
		// 1 upload URL, 2 list of image URLs, 3 draft count, 4 fetched page, 101 draft-save
		// result.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == PHOTO_SUCCESS) {
					if (msg.arg1 == 1) {
						String url = (String) msg.obj;
						// Keys the URL by the most recently picked picture name, then posts the
						// pending gallery runnable so the picture is inserted into the editor.
						picNetPath.put(picNameList.get(picNameList.size() - 1),
								url);
						postDelayed(runnable, 0);
					} else if (msg.arg1 == 2) {
						JSONArray array = (JSONArray) msg.obj;
						String title = et_drafts_title.getText().toString()
								.trim();

						String content = Html.toHtml(et_drafts_content
								.getText());
						content = HTMLDecoder.decode(content);
						// The intro is the HTML with every tag removed by a non-greedy match and
						// newlines dropped. Anything over 100 characters is cut to its first 90,
						// so a 120-character text becomes 90 and one of exactly 100 stays whole.
						String intro = content.replaceAll("\\<.*?>", "").trim()
								.replaceAll("\n", "");
						if (intro.length() > 100) {
							intro = intro.substring(0, 90);
						}

						for (int i = 0; i < array.length(); i++) {
							try {
								// Each URL in the array fills the first remaining <img src="null">
								// tag, so the array order must match the order of the tags in the
								// document.
								content = content.replaceFirst(
										"<img src=\"null\">",
										"<img src=\"" + array.getString(i)
												+ "\">");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						MyApplication
								.setDraft(et_drafts_content
										.getText());
						MyApplication.setTitle(title);
						MyApplication.setContent(content);

						Intent nextIntent = new Intent(ThreadActivity.this,
								EditDraftsActivity2.class);
						nextIntent.putExtra("fid",
								intent.getStringExtra("fid"));
						nextIntent.putExtra("title", title);
						nextIntent.putExtra("content", intro);
						nextIntent.putExtra("head", "投稿");
						// Committed before the next screen opens, so EditDraftsActivity2 can read
						// it.
						sp.edit().putBoolean("need_echo", true).commit();
						stopProgressDialog();
						startActivity(nextIntent);
						overridePendingTransition(R.layout.push_left_in,
								R.layout.push_left_out);

					} else if (msg.arg1 == 3) {
						int count = (Integer) msg.obj;
						// A positive count shows the clickable banner that opens the drafts list.
						// Zero hides it, and negative values leave it as it is.
						if (count > 0) {
							rl_thread_draft_count.setVisibility(View.VISIBLE);
							tv_thread_draft_count.setText("草稿箱中还有" + count
									+ "篇投稿,点击打开草稿箱");
							rl_thread_draft_count.setOnClickListener(ThreadActivity.this);
							tv_thread_draft_count
									.setOnClickListener(ThreadActivity.this);

						} else if (count == 0) {
							rl_thread_draft_count.setVisibility(View.GONE);
						}
					} else if (msg.arg1 == 4) {
						stopProgressDialog();
						// A null obj only shows a toast. Otherwise the fetched title and the
						// Spanned body replace the editor contents, and the pager moves back to
						// the editor page.
						if (msg.obj == null) {
							MyToast.makeText(ThreadActivity.this, "网页所包含的图片过大!",
									0, 0).show();
						} else {
							Spanned content = (Spanned) msg.obj;
							et_drafts_title.setText(title);
							et_drafts_content.setText(content);
							viewPager.setCurrentItem(0);
						}

					} else if (msg.arg1 == 101) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							// Setting the dialog to null makes the next save in ExitEditDrafts
							// build a new one.
							if (tsDialog != null) {
								tsDialog.dismiss();
								tsDialog = null;
							}

							// errno 0 means the draft was saved: the server's errstr is shown and
							// the activity closes. Any other errno shows errstr and keeps the
							// editor open.
							if (json.getInt("errno") == 0) {
								MyToast.makeText(ThreadActivity.this,
										json.getString("errstr"),
										1, 0).show();
								ThreadActivity.this.finish();
							} else {
								MyToast.makeText(ThreadActivity.this,
										json.getString("errstr"),
										0, 0).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			}
		};

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu button asks for confirmation when either the title or the content has
				// text. The back key in onKeyDown asks only when both do.
				if ((!(et_drafts_content.getText().toString().equals("")) && et_drafts_content
						.getText().toString() != null)
						|| (et_drafts_title.getText().toString() != null && !et_drafts_title
								.getText().toString().equals(""))) {
					ExitEditDrafts();
				} else {
					finish();
				}
			}
		});
		checkDrafts();
	}

	/**
	 * Runs from init and again from every onStart, so the first launch sends two count requests.
	 * The banner changes only when errno is 0 and draft_count is present. Any failure is printed
	 * and nothing is sent.
	 */
	private void checkDrafts() {
		if (!mresult.checkNetState(ThreadActivity.this)) {
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		} else {
			new Thread(new Runnable() {
				// The message is obtained when the Runnable is built, on the calling thread, and
				// filled in later on the worker.
				Message msg = handler.obtainMessage();

				@Override
				public void run() {

					try {
						JSONObject json = new API(ThreadActivity.this)
								.getDraftsCount();
						if (json.getInt("errno") == 0) {
							if (json.getJSONObject("data").isNull("draft_count") == false) {
								msg.obj = json.getJSONObject("data").getInt(
										"draft_count");
								msg.arg1 = 3;
								msg.what = PHOTO_SUCCESS;
								msg.sendToTarget();
							}
						}
					} catch (APIException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * Enables the five formatting and picture buttons only while the content field has focus, and
	 * disables them when it loses focus.
	 */
	View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_drafts_content:
				if (hasFocus) {
					ib_drafts_image.setClickable(true);
					ib_drafts_comera.setClickable(true);
					ib_drafts_bold.setClickable(true);
					ib_drafts_italic.setClickable(true);
					ib_drafts_underline.setClickable(true);
				} else {
					ib_drafts_image.setClickable(false);
					ib_drafts_comera.setClickable(false);
					ib_drafts_bold.setClickable(false);
					ib_drafts_italic.setClickable(false);
					ib_drafts_underline.setClickable(false);
				}

				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_drafts_content:
			// Making the field focusable and requesting focus also fires onFocusChange, which
			// enables the toolbar.
			et_drafts_content.setFocusable(true);
			et_drafts_content.setFocusableInTouchMode(true);
			et_drafts_content.requestFocus();
			break;
		case R.id.ib_drafts_image:
			// 跳转到图库
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, PHOTO_SUCCESS);
			break;

		case R.id.ib_drafts_comera:
			// 跳转到相机
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, CAMERA_SUCCESS);
			break;

		case R.id.ib_drafts_bold:
			// Toggles bold: it is applied when the selection does not already have it and removed
			// when it does. Italic and underline below work the same way.
			StyleEffect boldEffect = new StyleEffect(Typeface.BOLD);
			et_drafts_content.applyEffect(RichEditText.BOLD,
					!boldEffect.existsInSelection(et_drafts_content));
			break;

		case R.id.ib_drafts_italic:
			StyleEffect italicEffect = new StyleEffect(Typeface.ITALIC);
			et_drafts_content.applyEffect(RichEditText.ITALIC,
					!italicEffect.existsInSelection(et_drafts_content));
			break;

		case R.id.ib_drafts_underline:
			UnderlineEffect underlineEffect = new UnderlineEffect();
			et_drafts_content.applyEffect(RichEditText.UNDERLINE,
					!underlineEffect.existsInSelection(et_drafts_content));
			break;

		case R.id.tv_thread_next:

			// Page 0 sends the composed draft on after checking that the title and then the
			// content are non-empty once trimmed. Page 1 fetches the page behind the entered URL.
			if (viewPager.getCurrentItem() == 0) {
				if (et_drafts_title != null
						&& !et_drafts_title.getText().toString().trim()
								.equals("")) {
					if (et_drafts_content != null
							&& !et_drafts_content.getText().toString().trim()
									.equals("")) {
						intent.getStringExtra("fid");
						if (!mresult.checkNetState(ThreadActivity.this)) {
							MyToast.makeText(this, "网络不给力",
									0, 0).show();
						} else {
							startProgressDialog(ThreadActivity.this, "正在加载...");

							if (picPathList.size() > 0) {
								String title = et_drafts_title.getText()
										.toString().trim();

								// The TreeSet sorts the placeholder positions, so the lookups
								// below follow document order, which is the order the <img
								// src="null"> tags appear in the HTML. Example: placeholders found
								// at 40 and 5 give {5, 40}, and the first tag gets map.get(5). A
								// placeholder no longer in the text gives -1 and sorts first.
								TreeSet<Integer> set = new TreeSet<Integer>();
								set.comparator();
								int index;
								Map<Integer, String> map = new HashMap<Integer, String>();

								String content = et_drafts_content.getText()
										.toString();
								for (int i = 0; i < picPathList.size(); i++) {
									index = content.indexOf(picPathList.get(i));
									set.add(index);
									// If a picture's upload has not returned yet, picNetPath has
									// no entry for it, the value stored is null, and that tag ends
									// up as src="null" again.
									map.put(index,
											picNetPath.get(picPathList.get(i)));
								}
								Object[] array = set.toArray();
								content = Html.toHtml(et_drafts_content
										.getText());
								content = HTMLDecoder.decode(content);
								for (int i = 0; i < set.size(); i++) {
									content = content
											.replaceFirst(
													"<img src=\"null\">",
													"<img src=\""
															+ map.get(Integer
																	.parseInt((array[i]
																			.toString())))
															+ "\">");
								}

								String intro = content.replaceAll("\\<.*?>", "")
										.trim().replaceAll("\n", "");
								if (intro.length() > 100) {
									intro = intro.substring(0, 90);
								}
								MyApplication
										.setDraft(et_drafts_content
												.getText());
								MyApplication.setTitle(title);
								MyApplication.setContent(content);
								
								// The thumbnail is the uploaded URL of the first picture in
								// document order, set only when that URL is non-null and
								// non-empty.
								if (map.get(Integer.parseInt((array[0]
										.toString()))) != null
										&& !map.get(
												Integer.parseInt((array[0]
														.toString()))).toString()
												.equals("")) {
									MyApplication.setThumb(map.get(
											Integer.parseInt((array[0]
													.toString()))).toString());
								}

								Intent nextIntent = new Intent(
										ThreadActivity.this,
										EditDraftsActivity2.class);
								nextIntent.putExtra("fid",
										intent.getStringExtra("fid"));
								nextIntent.putExtra("title", title);
								nextIntent.putExtra("content", intro);
								nextIntent.putExtra("head", "投稿");

								sp.edit().putBoolean("need_echo", true)
										.commit();
								stopProgressDialog();
								startActivity(nextIntent);
								overridePendingTransition(R.layout.push_left_in,
										R.layout.push_left_out);
							} else {
								String title = et_drafts_title.getText()
										.toString().trim();

								String content = Html.toHtml(et_drafts_content
										.getText());
								content = HTMLDecoder.decode(content);
								String intro = content.replaceAll("\\<.*?>", "")
										.trim().replaceAll("\n", "");
								if (intro.length() > 100) {
									intro = intro.substring(0, 90);
								}
								MyApplication
										.setDraft(et_drafts_content
												.getText());
								MyApplication.setTitle(title);
								MyApplication.setContent(content);

								Intent nextIntent = new Intent(
										ThreadActivity.this,
										EditDraftsActivity2.class);
								nextIntent.putExtra("fid",
										intent.getStringExtra("fid"));
								nextIntent.putExtra("title", title);
								nextIntent.putExtra("content", intro);
								nextIntent.putExtra("head", "投稿");
								nextIntent.putExtra("thumb", thumb);

								sp.edit().putBoolean("need_echo", true)
										.commit();

								stopProgressDialog();
								startActivity(nextIntent);
								overridePendingTransition(R.layout.push_left_in,
										R.layout.push_left_out);
							}

						}
					} else {
						MyToast.makeText(this, "内容不能为空!", 0,
								0).show();
					}
				} else {
					MyToast.makeText(this, "标题不能为空!", 0, 0)
							.show();
					// Posted so the scroll runs after the current click has been handled, bringing
					// the empty title into view.
					handler.post(new Runnable() {
						@Override
						public void run() {
							sv_thread_drafts.fullScroll(ScrollView.FOCUS_UP);
						}

					});
				}

			} else {
				if (et_drafts_url != null
						&& !et_drafts_url.getText().toString().trim()
								.equals("")) {
					// The progress dialog is stopped by the handler's arg1 == 4 branch.
					startProgressDialog(ThreadActivity.this, "正在加载...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					JSONObject json;
					try {
						json = new API(ThreadActivity.this).postUrl(et_drafts_url.getText().toString());
						if (json.getInt("errno") == 0) {
						  if(json.getJSONObject("data") != JSONObject.NULL){
							title = json.getJSONObject("data").getString("title");
							msg.arg1 = 4;
							String content = (json.getJSONObject("data")).getString("content");
							// Puts a <br> before every <img>, so each fetched image starts on its
							// own line in the editor.
							content = content.replaceAll("<img", "<br><img");
							// fromHtml runs here, on the worker thread, because imageGetter
							// downloads every image while building the Spanned result.
							msg.obj = Html.fromHtml(content, imageGetter, null);
							msg.what = PHOTO_SUCCESS;
							msg.sendToTarget();

						}
						
						}
					} catch (APIException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else{
			MyToast.makeText(this, "链接地址不能为空!", 0, 0).show();
		}

			}
			
			break;
		case R.id.rl_thread_draft_count:
		case R.id.tv_thread_draft_count:
			// Reached from both the banner and its text, which the handler makes clickable when
			// the draft count is above zero.
			Intent intent = new Intent(ThreadActivity.this, DraftsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Collects the src values of <img> tags. The outer pattern's greedy .* can make one match run
	 * from the first <img to the last > on a line. Each match is appended to img after a comma,
	 * and the inner pattern scans all of img, so each pass adds the src values of every match
	 * found so far.
	 */
	public static List<String> getImgStr(String htmlStr) {
		String img = "";
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			// 得到<img />数据
			img = img + "," + m_image.group();
			// 匹配<img>中的src数据
			Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				pics.add(m.group(1));
			}
		}
		return pics;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog appears for every result, so the cancelled branch at the end must stop it.
		startProgressDialog(ThreadActivity.this, "正在导入图片...");
		getContentResolver();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_SUCCESS:
				if (data != null) {
					Bitmap bitmap;
					Uri imageFilePath = data.getData(); // 获取图片路径
					// Resolves the chosen content URI to a file path through the MediaStore DATA
					// column, and uses that path as the picture's name.
					Cursor cursor = getContentResolver().query(imageFilePath,
							null, null, null, null);
					cursor.moveToFirst();
					String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					picNameList.add(imgPath);
					cursor.close();
					Bitmap pic = saveBefore(imgPath);
					// Decodes the whole file, then scales it to 600 pixels wide.
					final Bitmap bitmap2 = resizeImage(pic);
					bitmap = bitmap2;
					// Insertion waits until the upload URL arrives and the handler posts this
					// runnable, so an offline or failed upload never puts the picture into the
					// editor.
					runnable = new Runnable() {
						@Override
						public void run() {
							if (picCount < 2) {
								picCountList.add(bitmap2);
								picCount++;
							}
							insertIntoEditText(
									getBitmapMime(bitmap2, imgPath),
									et_drafts_content.getSelectionStart());

							stopProgressDialog();
						}
					};
					if (!mresult.checkNetState(ThreadActivity.this)) {
						MyToast.makeText(this, "网络不给力", 0, 0)
								.show();
						stopProgressDialog();
					} else {
						startProgressDialog(ThreadActivity.this, "正在导入图片...");
						new Thread(new Runnable() {
							Message msg = handler.obtainMessage();

							@Override
							public void run() {

								JSONObject json;
								try {
									json = new API(ThreadActivity.this)
											.uploadImage(bitmaptoString(bitmap,
													100));
									if (json.getInt("errno") == 0) {
										if (json.getJSONObject("data") != JSONObject.NULL) {
											if (json.getJSONObject("data")
													.isNull("url") == false) {
												String url = json
														.getJSONObject("data")
														.getString("url");
												msg.what = PHOTO_SUCCESS;
												msg.arg1 = 1;
												msg.obj = url;
												msg.sendToTarget();
											}
										}
									}
								} catch (APIException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				break;
			case CAMERA_SUCCESS:
				if (data != null) {
					Bitmap originalBitmap = (Bitmap) data.getExtras().get(
							"data");

					originalBitmap = resizeImage(originalBitmap);
					// Camera pictures have no file path, so a numbered placeholder stands in as
					// both the span text and the key for picNetPath.
					String path = "[local]" + ++photoCount + "[/local]";
					// Unlike gallery pictures, camera pictures are inserted before the upload
					// starts.
					insertIntoEditText(getBitmapMime(originalBitmap, path),
							et_drafts_content.getSelectionStart());
					picNameList.add(path);
					final Bitmap bitmap = originalBitmap;
					if (picCount < 2) {
						picCountList.add(originalBitmap);
						picCount++;
					}
					new Thread(new Runnable() {
						Message msg = handler.obtainMessage();

						@Override
						public void run() {
							JSONObject json;
							try {
								json = new API(ThreadActivity.this)
										.uploadImage(bitmaptoString(bitmap, 100));
								if (json.getInt("errno") == 0) {
									if (json.getJSONObject("data") != JSONObject.NULL) {
										if (json.getJSONObject("data").isNull(
												"url") == false) {
											String url = json.getJSONObject(
													"data").getString("url");
											msg.what = PHOTO_SUCCESS;
											msg.arg1 = 1;
											msg.obj = url;
											msg.sendToTarget();
										}
									}
								}
							} catch (APIException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			default:
				break;
			}
		} else {// 取消了选图或拍照
			stopProgressDialog();
		}
	}


	/**
	 * Both axes use 600 / width, so the result is always 600 wide with the aspect ratio kept.
	 * Example: 300x200 gives a scale of 2.0 and a 600x400 bitmap, so small images are enlarged. A
	 * 1200x900 image gives 0.5 and 600x450.
	 */
	private Bitmap resizeImage(Bitmap originalBitmap) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int newWidth = 600;
		float scanleWidth = (float) newWidth / width;
		float scanleHeight = (float) newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scanleWidth, scanleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	/* 将缩放前的Bitmap转化 */
	public Bitmap saveBefore(String path) {
		// Default options decode the whole file at full size. The result is null if the path
		// cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;

	}

	/* 保存经过压缩处理的Bitmap图片 */
	public String saveJPGE_After(Bitmap bitmap, String path) {
		File file = new File(path);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;

	}

	/**
	 * 在当前光标处插入一个SpannableString
	 * 
	 * @param ss
	 * 
	 * @param selectionStart
	 */

	private void insertIntoEditText(SpannableString ss,
			int selectionStart) {
		Editable et = et_drafts_content.getText();
		SpannableString newlines = new SpannableString("\n\n");
		et.insert(selectionStart, newlines);
		et.insert(selectionStart + 1, ss);
		et.insert(ss.length() + selectionStart + 2, newlines);
		// setText is given the same Editable it just edited, after the three inserts.
		et_drafts_content.setText(et);
		et_drafts_content.setSelection(ss.length() + selectionStart + 3);
	}

	/* 把Bitmap图片转化成文本 */
	private SpannableString getBitmapMime(Bitmap pic, String path) {
		SpannableString ss = new SpannableString(path);
		picPathList.add(ss.toString());
		ImageSpan span = new ImageSpan(this, pic);
		ss.setSpan(span, 0, path.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/* Bitmap转化成String */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/* JSON数据存储 */
	public static JSONObject getJsonObject(String key, Object value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected void onStart() {
		super.onStart();
		sp.getBoolean("need_echo", false);
		// rl_thread_draft_count is only set once init has run, so this refreshes the draft count
		// each time the activity becomes visible again.
		if (rl_thread_draft_count != null) {
			checkDrafts();
		}

	}

	/**
	 * Draws the drawable into a bitmap, then scales it to 600 pixels wide through resizeImage.
	 */
	public Drawable zoomDrawable(Drawable drawable) {
		Bitmap oldbmp = drawableToBitmap(drawable);
		Bitmap newbmp = resizeImage(oldbmp);
		Drawable d = new BitmapDrawable(null, newbmp);
		return d;
	}

	/* Drawable→Bitmap */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(
						w,
						h,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key asks to save only when both the title and the content have text.
			// Otherwise it closes with the right-slide animation.
			if ((et_drafts_title.getText().toString() != null
					&& et_drafts_content.getText().toString() != null
					&& !(et_drafts_content.getText().toString().equals("")) && !(et_drafts_title
					.getText().toString().equals("")))) {
				ExitEditDrafts();
			} else {
				this.finish();
				overridePendingTransition(R.layout.push_right_in,
						R.layout.push_right_out);
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds a two-button dialog: the "cannel" button id closes without saving, and the "exit"
	 * button id checks the fields and saves the draft.
	 */
	private void ExitEditDrafts() {
		cannelSubscribe = new CannelSubscribe(this, R.style.ForumDetailDialog,
				"退出编辑,是否要保存投稿?", "保存投稿", "不保存投稿",
				new CannelSubscribe.CannelSubscribeListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.bt_cannel_subscribe_cannel:
							cannelSubscribe.dismiss();
							ThreadActivity.this.finish();
							overridePendingTransition(
									R.layout.push_right_in,
									R.layout.push_right_out);
							break;

						case R.id.bt_cannel_subscribe_exit:
							cannelSubscribe.dismiss();

							if ((et_drafts_title.getText().toString() != null && !(et_drafts_title
									.getText().toString().equals("")))) {
								if ((et_drafts_content.getText().toString() != null && !(et_drafts_content
										.getText().toString().equals("")))) {
									// 弹出Dialog
									if (tsDialog == null) {// 上一次保存后已关闭
										tsDialog = ThreadSuccessDialog.createDialog(ThreadActivity.this);
									}
									tsDialog.setMessage("正在保存...");
									tsDialog.show();
									String content;
									// Same placeholder-to-URL substitution as the "next" path:
									// positions are sorted into document order and fill the <img
									// src="null"> tags one by one.
									if (picPathList.size() > 0) {

										TreeSet<Integer> set = new TreeSet<Integer>();
										set.comparator();
										Map<Integer, String> map = new HashMap<Integer, String>();
										int index;
										content = et_drafts_content.getText()
												.toString();
										for (int i = 0; i < picPathList.size(); i++) {
											index = content
													.indexOf(picPathList.get(i));
											set.add(index);
											map.put(index, picNetPath
													.get(picPathList.get(i)));
										}
										Object[] array = set.toArray();
										content = Html
												.toHtml(et_drafts_content
														.getText());
										content = HTMLDecoder.decode(content);
										for (int i = 0; i < set.size(); i++) {
											content = content
													.replaceFirst(
															"<img src=\"null\">",
															"<img src=\""
																	+ map.get(Integer
																			.parseInt(array[i]
																					.toString()))
																	+ "\">");
										}
									} else {
										content = Html
												.toHtml(et_drafts_content
														.getText());
										content = HTMLDecoder.decode(content);
									}

									// Final copies are taken so the worker thread sees the content
									// and title as they were when the user confirmed.
									final String keepContent = content;
									final String title = et_drafts_title
											.getText().toString().trim();

									// 请求保存草稿
									new Thread(new Runnable() {
										// The result returns as arg1 == 101. On an exception no
										// message is sent, and the saving dialog stays open.
										Message msg = handler.obtainMessage();

										@Override
										public void run() {
											try {
												try {
													JSONObject json = new API(
															ThreadActivity.this)
															.keepThreadToDrafts(
																	keepContent,
																	title);
													msg.obj = json;
													msg.arg1 = 101;
													msg.what = PHOTO_SUCCESS;
													msg.sendToTarget();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											} catch (APIException e) {
												e.printStackTrace();
											}
										}
									}).start();

								} else {
									MyToast.makeText(ThreadActivity.this,
											"内容不能为空!", 0, 0)
											.show();
								}
							} else {
								MyToast.makeText(ThreadActivity.this,
										"标题不能为空!", 0, 0)
										.show();
								handler.post(new Runnable() {
									@Override
									public void run() {
										sv_thread_drafts
												.fullScroll(ScrollView.FOCUS_UP);
									}

								});
							}
							break;

						default:
							break;
						}

					}
				});
		cannelSubscribe.show();
	}

	private Drawable getImageThumbnail(InputStream fis) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the size into outWidth and outHeight; the decodes below use
		// the same stream.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fis, null, opts);
		opts.inJustDecodeBounds = false;

		Drawable drawable = null;
		int newWidth = 600;
		int h = opts.outHeight;
		int w = opts.outWidth;
		// w / newWidth is integer division before the float conversion: w = 1800 gives 3, w = 500
		// gives 0, which is then raised to 1. The scaled branch only runs when the height is over
		// 600.
		float beWidth = w / newWidth;
		float be = beWidth;
		if (h > newWidth) {
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = (int) be;
			Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
			b = ThumbnailUtils.extractThumbnail(b, newWidth, (int) (h * be),
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			drawable = new BitmapDrawable(null, b);
		} else {
			opts.inSampleSize = 1;
			Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
			drawable = new BitmapDrawable(null, b);
		}
		return drawable;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog window is not left attached to a finished
		// activity.
		if (tsDialog != null) {
			tsDialog.dismiss();
			tsDialog = null;
		}
		super.onDestroy();
	}

	public static Bitmap getimage(InputStream is, BitmapFactory.Options opts) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;// be=1表示不缩放

		// Sample-size rule: wide images over 480 divide by 480, tall images over 800 divide by
		// 800, and everything else, including square ones, stays at 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		return BitmapFactory.decodeStream(is, null, opts);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Colours the selected tab's title blue and the other black, and shows only the selected
		 * tab's indicator; pages other than 0 or 1 change nothing.
		 */
		@Override
		public void onPageSelected(int arg0) {

			if (arg0 == 0) {
				textView1.setTextColor(getResources().getColor(
						R.color.blue_button_normal));
				textView2.setTextColor(getResources().getColor(R.color.black));
				indicator1.setVisibility(View.VISIBLE);
				indicator2.setVisibility(View.INVISIBLE);

			} else if (arg0 == 1) {
				textView1.setTextColor(getResources().getColor(R.color.black));
				textView2.setTextColor(getResources().getColor(
						R.color.blue_button_normal));
				indicator1.setVisibility(View.INVISIBLE);
				indicator2.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Moves the pager to the fixed page index given at construction; used for the two tab titles.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Underline toggling, matched by UnderlineSpan type, while bold and italic use StyleEffect
	 * with a typeface style.
	 */
	private static class UnderlineEffect extends
			SimpleBooleanEffect<UnderlineSpan> {
		UnderlineEffect() {
			super(UnderlineSpan.class);
		}
	}

	/**
	 * Serves a fixed list of already-inflated views: each page adds its view to the container and
	 * uses the view itself as the page key, so isViewFromObject is an identity check.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}


}
