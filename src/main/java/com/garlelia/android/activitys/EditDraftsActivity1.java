/*
 * Edits a saved draft in a rich-text screen. It loads the draft by id on a worker thread and
 * renders its HTML, including remote images, into the editor. Gallery or camera pictures go into
 * the editor as placeholder text covered by an ImageSpan, and each one is uploaded so that its
 * placeholder maps to the returned URL. On "next" or "save", the editor is turned back into HTML,
 * with the null-source images swapped for the uploaded URLs. Every worker thread reports to one
 * Handler, which tells results apart by arg1.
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.richedittext.RichEditText;
import com.garlelia.android.richedittext.SimpleBooleanEffect;
import com.garlelia.android.richedittext.StyleEffect;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.HTMLDecoder;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that edits one draft; the draft id comes from the launching Intent's "id" extra,
 * defaulting to -1.
 */
public class EditDraftsActivity1 extends FatherActivity implements View.OnClickListener{
	
	TextView tv_drafts1_next;
	private Intent intent;
	ImageButton ib_drafts_image,ib_drafts_comera,ib_drafts_bold,ib_drafts_italic,ib_drafts_underline;
	RichEditText et_drafts_content;
	EditText et_drafts_title;
	private SpannableStringBuilder spanText;
	private Html.ImageGetter imageGetter;
	private CharSequence selectText;
	private int start,end;
	private String editable;
	private Handler handler;
	private String title;
	private int id;
	private String thumb;
	private String content;
	private String picPaths;
	private static final int PHOTO_SUCCESS = 1;
	private static final int CAMERA_SUCCESS  = 2;
	private Mresult mresult = new Mresult();
	private String TAG = "EditDraftsActivity1";
	/**
	 * Holds the first inserted bitmap only; picCount starting at 1 with the "< 2" checks caps it
	 * at one entry.
	 */
	private List<Bitmap> picCountList = new ArrayList<Bitmap>();
	/**
	 * Placeholder texts in insertion order; each one is looked up by indexOf in the editor text
	 * when the HTML is built.
	 */
	private List<String> picPathList = new ArrayList<String>();
	/**
	 * Same placeholder strings as picPathList, in insertion order; an upload result is keyed by
	 * the last entry here.
	 */
	private List<String> picNameList = new ArrayList<String>();
	/**
	 * Maps a placeholder text to the URL the server returned for its upload; a missing key gives
	 * null.
	 */
	private Map<String, String> picNetPath = new HashMap<String, String>();
	private int picCount = 1;
	private KeyboardLayout ll_root;
	/**
	 * Counter that makes each camera placeholder distinct, e.g. the third photo gets
	 * "[local]3[/local]".
	 */
	private int photoCount = 0;
	private ScrollView sv_edit_drafts;
	/**
	 * Snapshot of the title and content right after the draft loads; the menu button compares
	 * against these to decide whether anything changed.
	 */
	private String drafts_title;
	private String drafts_content;
	private CannelSubscribe cannelSubscribe;
	ImageView et_drafts_line;
	/**
	 * Registers the activity with the application, builds the UI in init() (which also starts
	 * loading the draft), then ties FxService to keyboard visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addThreadActivity(this);
		setContentView(R.layout.activity_edit_drafts_activity1);
		intent = getIntent();
		init();
		/*
		 *键盘状态改变事件 
		 */
		ll_root = (KeyboardLayout)findViewById(R.id.ll_root);
		// Starts FxService when the soft keyboard hides and stops it when the keyboard shows.
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){

			@Override
			public void onKeyBoardStateChange(int state) {
				switch(state){
					case KeyboardLayout.KEYBOARD_STATE_HIDE:
						Intent intent = new Intent(EditDraftsActivity1.this,FxService.class);
						startService(intent);
						break;
					case KeyboardLayout.KEYBOARD_STATE_SHOW:
						Intent sintent = new Intent(EditDraftsActivity1.this,FxService.class);
						stopService(sintent);
						break;
				}
				
			}
			
		});
	}

	/**
	 * Reads the draft id, binds views and listeners, creates the image getter and result Handler,
	 * then calls getData(), which needs both of them.
	 */
	private void init(){
		
		spanText = new SpannableStringBuilder();
		id = intent.getIntExtra("id", -1);
		setTitleBar();
		tv_drafts1_next = (TextView) findViewById(R.id.tv_drafts1_next);
		ib_drafts_image = (ImageButton) findViewById(R.id.ib_drafts_image);
		ib_drafts_comera = (ImageButton) findViewById(R.id.ib_drafts_comera);
		ib_drafts_bold = (ImageButton) findViewById(R.id.ib_drafts_bold);
		ib_drafts_italic = (ImageButton) findViewById(R.id.ib_drafts_italic);
		ib_drafts_underline = (ImageButton) findViewById(R.id.ib_drafts_underline);
		sv_edit_drafts = (ScrollView) findViewById(R.id.sv_edit_drafts);
		et_drafts_content = (RichEditText) findViewById(R.id.et_drafts_content);
		et_drafts_title = (EditText) findViewById(R.id.et_drafts_title);
		et_drafts_line = (ImageView) findViewById(R.id.et_drafts_line);
		
		//标题输入字体改变监听
		et_drafts_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			// Switches the title paint to fake bold once text has been typed; nothing here
			// switches it back.
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null && !s.equals("")){
			           et_drafts_title.getPaint().setFakeBoldText(true);  
				}
			}
		});
		
		//标题和内容输入框焦点改变监听
		et_drafts_title.setOnFocusChangeListener(onFocusChange);
		et_drafts_content.setOnFocusChangeListener(onFocusChange);
		ib_drafts_bold.setOnClickListener(this);
		ib_drafts_italic.setOnClickListener(this);
		ib_drafts_underline.setOnClickListener(this);
		// Makes the content field wrap over many lines instead of scrolling sideways as one line.
		et_drafts_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    et_drafts_content.setSingleLine(false);
	    et_drafts_content.setHorizontallyScrolling(false);
		ib_drafts_comera.setOnClickListener(this);
		ib_drafts_image.setOnClickListener(this);
		tv_drafts1_next.setOnClickListener(this);
		// Html.fromHtml calls this from getData's worker thread, so the blocking URL download here
		// does not run on the UI thread.
		imageGetter = new Html.ImageGetter() {

	        @Override
	        public Drawable getDrawable(String source) {
	            Drawable drawable = null;
	            try {
	                URL url = new URL(source);
	                InputStream openStream = url.openStream();
	                drawable = Drawable.createFromResourceStream(getResources(), null, openStream, "");
	                
	            } catch (Exception e) {
	                // On any download or decode failure, a null drawable is returned.
	                e.printStackTrace();
	                return drawable;
	            }
	          
	            // Keeps the aspect ratio while capping width at 600, e.g. 1200x800 gets bounds
	            // 600x400; narrower images keep their own size.
	            int intrinsicWidth = drawable.getIntrinsicWidth();
	            int intrinsicHeight = drawable.getIntrinsicHeight();
	            if (intrinsicWidth > 600) {
	                float s = intrinsicHeight * (600.0f / drawable.getIntrinsicWidth());
	                drawable.setBounds(0, 0, 600, (int) s);
	            } else {
	                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
	            }
	            return drawable;
	        }
	    };
	    
		// Runs on the UI thread; every worker sends what == 1, and arg1 picks the case: 10 loaded
		// draft, 1 uploaded image URL, 0 failure (also the default when arg1 was never set), 101
		// save reply.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what ==1){
					if(msg.arg1 == 10){
						Spanned content = (Spanned) msg.obj;
						stopProgressDialog();
				        et_drafts_title.setText(title);
						et_drafts_content.setText(content);
						drafts_content = et_drafts_content.getText().toString();
						drafts_title = et_drafts_title.getText().toString();
					}
					// The URL is assigned to the newest name in picNameList, so this relies on the
					// reply matching the most recently inserted picture.
					if(msg.arg1 == 1){
						String url = (String) msg.obj;
						picNetPath.put(picNameList.get(picNameList.size()-1), url);
						stopProgressDialog();
					}else if(msg.arg1 == 0){// 加载草稿或导入图片失败
						stopProgressDialog();
						MyToast.makeText(EditDraftsActivity1.this, mresult.getErrstr(), 0, 0).show();
					}else if(msg.arg1 == 101){
						// Save reply: errno 0 shows the server text and closes the screen;
						// otherwise the screen stays open with the message.
						JSONObject json = (JSONObject) msg.obj;
						try {
							if(json.getInt("errno") == 0){
								MyToast.makeText(EditDraftsActivity1.this, json.getString("errstr"), 1, 0).show();
								finish();
							}else{
								MyToast.makeText(EditDraftsActivity1.this, json.getString("errstr"), 0,
										0).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
			// Leaves at once if both fields still equal the loaded snapshot or are both empty;
			// otherwise asks whether to save first.
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(et_drafts_content.getText().toString().equals(drafts_content) && et_drafts_title.getText().toString().equals(drafts_title)){
						finish();
					}else if((et_drafts_content.getText().toString()!=null && !et_drafts_content.getText().toString().equals("")) || (et_drafts_title.getText().toString()!=null && !et_drafts_title.getText().toString().equals(""))){
						ExitEditDrafts();
					}else{
						finish();
					}
					
				}
			});
			
		getData();	
	}
	
	/**
	 * Loads the draft when the network check passes; the worker's finally always sends a message,
	 * so the progress dialog is closed on success and on failure.
	 */
	private void getData(){
		if(!mresult.checkNetState(this)){
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		}else{
			startProgressDialog(this  ,"正在加载...");
			new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						API api = new API(EditDraftsActivity1.this);
						JSONObject json = api.getDrafts(id);
						if(json.getInt("errno") == 0){
							// If data is JSON null, arg1 stays 0, so the handler shows whatever
							// error mresult last held.
							if(json.getJSONObject("data") != JSONObject.NULL){
								title = json.getJSONObject("data").getString("title");
								msg.arg1 = 10;
								// The added "<br>" puts each image on its own line; fromHtml calls
								// imageGetter for every img tag, on this thread.
								Spanned html  = Html.fromHtml(json.getJSONObject("data").getString("content").replaceAll("<img", "<br><img"),imageGetter,null);
								msg.obj = html;
							
							}
						}else{
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
						}
					} catch (APIException e) {
						mresult.setError(1, "网络错误");
						mresult.printError(TAG+"  APIException: "+e.getMessage());
					} catch (JSONException e) {
						mresult.setError(1, "数据错误");
						mresult.printError(TAG+"  APIException: "+e.getMessage());
					}finally{
						msg.what=1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Handles the toolbar: "next" validates and hands the draft to EditDraftsActivity2, the image
	 * buttons start pickers, and bold, italic and underline toggle a style on the selection.
	 */
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_drafts1_next:
				if((et_drafts_title != null) && !(et_drafts_title.getText().toString().trim().equals(""))){
					if((et_drafts_content != null) && !(et_drafts_content.getText().toString().trim().equals(""))){
						if(!mresult.checkNetState(this)){
							MyToast.makeText(this, "网络不给力", 0, 0).show();
						}else{
							String title = et_drafts_title.getText().toString().trim();
							String content;
							// Sorts placeholder positions so that the k-th null-source img tag
							// gets the URL of the k-th placeholder in text order. For example,
							// placeholders at 40 and 5 are sorted to 5 and 40, so the first tag
							// gets the URL of the one at 5. A placeholder no longer in the text
							// gives -1, which sorts first.
							if(picPathList.size()>0){
								TreeSet<Integer> set = new TreeSet<Integer>();
								set.comparator();
								Map<Integer, String> map = new HashMap<Integer, String>();
								String t = et_drafts_content.getText().toString();
								for(int i=0;i<picPathList.size();i++){
									int end = t.indexOf(picPathList.get(i));
									set.add(end);
									map.put(end, picNetPath.get(picPathList.get(i)));
								}
								Object[] array = set.toArray();
								// Bitmap-backed ImageSpans have no source, so Html.toHtml writes
								// them as src="null" in place of the placeholder text. Images
								// loaded from the server keep their real src and are left alone.
								String s = HTMLDecoder.decode(Html.toHtml(et_drafts_content.getText()));
								for(int i=0;i<set.size();i++){
									s = s.replaceFirst("<img src=\"null\">", "<img src=\""+map.get(Integer.parseInt(array[i].toString()))+"\">");
								}
								content = s;
								
							}else{
								String s = HTMLDecoder.decode(Html.toHtml(et_drafts_content.getText()));
								content = s;
							}
							/*
    						 * 取第一张站内图片作为缩略图
    						 */
    						String thumb = "";
    							// The thumbnail is the first image URL that contains the site's
    							// own host; if none matches, it stays empty.
    							if(content != null){
    								List<String> listUrl = getImgStr(content);
    								if (listUrl.size() >0 ) {
    									for (int j= 0;j <listUrl.size(); j++) {
    										if(listUrl.get(j).contains("garlelia.com")){
    											thumb = listUrl.get(j);
    											break;
    										}
    									}
    								}
    							}
							
							// Plain-text summary: tags are stripped non-greedily and newlines
							// removed.
							String intro = content.replaceAll("\\<.*?>","").trim().replaceAll("\n", "");
							
							// Only text longer than 100 characters is cut, and then to 90, e.g.
							// 150 becomes 90 and 95 stays 95.
							if(intro.length() >100){
								intro = intro.substring(0, 90);
							}
							
							// The styled text, title, HTML and thumbnail are stored statically in
							// MyApplication as well as sent as extras.
							MyApplication.setDraft(et_drafts_content.getText());
							MyApplication.setTitle(title);
							MyApplication.setContent(content);
							MyApplication.setThumb(thumb);
							Intent nextIntent = new Intent(this,EditDraftsActivity2.class);
							nextIntent.putExtra("title", title);
							if(picPaths!=null){
								nextIntent.putExtra("picPaths", picPaths);
							}else{
								nextIntent.putExtra("picPaths", "没有本地图片");
							}
							nextIntent.putExtra("content", intro);
							nextIntent.putExtra("head", "我的草稿箱");
							nextIntent.putExtra("thumb", thumb);
							nextIntent.putExtra("id", id);
							
							
							// Sets the need_echo flag before moving to the next screen.
							sp.edit().putBoolean("need_echo", true).commit();
							stopProgressDialog();
							startActivity(nextIntent);
							overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
						}
					}else{
						MyToast.makeText(this, "内容不能为空!", 0, 0).show();
					}
				}else{
					MyToast.makeText(this, "标题不能为空!", 0, 0).show();
					// Posted so the scroll to the top runs after the current event has finished.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							sv_edit_drafts.fullScroll(ScrollView.FOCUS_UP);
						}
					});
				}
				break;
			// Request code 1 is handled in onActivityResult as a gallery pick.
			case R.id.ib_drafts_image:
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage,1);
				break;
				
			// Request code 2 is the camera; only the small bitmap returned in the result extras is
			// used.
			case R.id.ib_drafts_comera:	
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera,2);
				break;
				
			// Toggles: if bold already covers the selection it is removed, otherwise it is
			// applied; italic and underline below work the same way.
			case R.id.ib_drafts_bold:
				final StyleEffect effectBold = new StyleEffect(Typeface.BOLD);
                final boolean exists = effectBold.existsInSelection(et_drafts_content);
                et_drafts_content.applyEffect(RichEditText.BOLD, !exists);
				break;
				
			case R.id.ib_drafts_italic:
				final StyleEffect effectItalic = new StyleEffect(Typeface.ITALIC);
                final boolean existsI = effectItalic.existsInSelection(et_drafts_content);
                et_drafts_content.applyEffect(RichEditText.ITALIC, !existsI);
				break;
				
			case R.id.ib_drafts_underline:

				final UnderlineEffect effectUnderline = new UnderlineEffect();
                final boolean existsU = effectUnderline.existsInSelection(et_drafts_content);
                et_drafts_content.applyEffect(RichEditText.UNDERLINE, !existsU);
				break;
		
		}
		
	}
	
	/**
	 * Inserts a picked or captured picture as a placeholder with an ImageSpan at the cursor, then
	 * uploads it on a worker thread. The uploaded URL reaches picNetPath through the Handler.
	 */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getContentResolver();
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case 1: 
					if(data!=null){
						Bitmap originalBitmap = null;
						//图片路径
						Uri uri = data.getData();
						// Resolves the picked content Uri to a file path through the MediaStore
						// DATA column; the path doubles as the placeholder text.
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						cursor.moveToFirst();
						String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						picNameList.add(imgPath);
						cursor.close();
						originalBitmap = saveBefore(imgPath);
						final Bitmap bitmap = resizeImage(originalBitmap);
						//只记录第一张图片
						if(picCount<2){
							picCountList.add(bitmap);
							picCount++;

						}
						SpannableString ss = getBitmapMime(bitmap, imgPath);
				        insertIntoEditText(ss, et_drafts_content.getSelectionStart());
				        // The picture is inserted before the network check, so it stays in the
				        // editor even when no upload starts.
				        if(!mresult.checkNetState(this)){
							MyToast.makeText(this, "网络不给力", 0, 0).show();
				        }else{
				        	startProgressDialog(this,"正在导入图片...");
				        	new Thread(new Runnable() {
				    			// The Message is obtained when this Runnable is built on the UI
				    			// thread, and is sent at most once from the worker.
				    			Message msg = handler.obtainMessage();
				    			public void run() {
				    				try {
				    					JSONObject json = new API(EditDraftsActivity1.this).uploadImage(bitmaptoString(bitmap, 100));
				    					if(json.getInt("errno")  == 0 ){
				    						if(json.getJSONObject("data") != JSONObject.NULL && !json.getJSONObject("data").isNull("url")){
				    							String data = json.getJSONObject("data").getString("url");
				    							msg.what = 1;
				    							msg.arg1 = 1;
				    							msg.obj = data;
				    							msg.sendToTarget();
				    						}
				    					}else{
				    						// A failed upload leaves arg1 at 0, so the handler
				    						// shows this error text.
				    						mresult.setError(1, json.getString("errstr"));
				    						msg.what = 1;
				    						msg.sendToTarget();
				    					}
				    				} catch (APIException e) {
				    					e.printStackTrace();
				    					mresult.setError(1, "网络不给力");
				    					msg.what = 1;
				    					msg.sendToTarget();
				    				} catch (JSONException e) {
				    					e.printStackTrace();
				    					mresult.setError(1, "数据错误");
				    					msg.what = 1;
				    					msg.sendToTarget();
				    				}
				    			}
				    		}).start();
				        }
				        
					}
					break;
					
				case 2:
					if(data != null){
						Bitmap originalBitmap = (Bitmap) data.getExtras().get("data");
						originalBitmap = resizeImage(originalBitmap);
						// Camera shots have no file path, so a numbered tag serves as the unique
						// placeholder text.
						String path = "[local]"+(++photoCount)+"[/local]";
						SpannableString ss = getBitmapMime(originalBitmap, path);
					    insertIntoEditText(ss, et_drafts_content.getSelectionStart());
					    picNameList.add(path);
					    final Bitmap bitmap = originalBitmap;
					    if(picCount<2){
							picCountList.add(bitmap);
							picCount++;

						}
					    // This upload has no progress dialog; on failure or a missing URL nothing
					    // is sent, so the placeholder keeps no URL.
					    new Thread(new Runnable() {
			    			Message msg = handler.obtainMessage();
			    			public void run() {
			    				try {
			    					JSONObject json = new API(EditDraftsActivity1.this).uploadImage(bitmaptoString(bitmap, 100));
			    					if(json.getInt("errno") == 0 && json.getJSONObject("data") != JSONObject.NULL && !json.getJSONObject("data").isNull("url")){
			    							String data = json.getJSONObject("data").getString("url");
			    							msg.what = 1;
			    							msg.arg1 = 1;
			    							msg.obj = data;
			    							msg.sendToTarget();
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
					
			}
		}
	}
	/**
	 * Scales both axes by 600 / width so the aspect ratio is kept and the result is always 600
	 * wide, enlarging small images too; e.g. 300x200 becomes 600x400.
	 */
	private Bitmap resizeImage(Bitmap bitmap){//将图片按比例缩放到指定宽度
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 600;	//要缩放大小
		float scanleWidth = ((float)newWidth)/width;
		float scanleHeight = ((float)newWidth)/width;
		Matrix matrix = new Matrix();
		matrix.postScale(scanleWidth, scanleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
		return resizeBitmap;
	}
	
	/**
	 * Decodes the file with default options, so the bitmap is full size.
	 */
	public Bitmap saveBefore(String path){//从文件解码Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100 and returns the given path whether or not the write
	 * succeeded.
	 */
	public String saveJPGE_After(Bitmap bitmap,String path){//将bitmap保存到指定路径
		File file = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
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
	 * Puts the span between blank lines: "\n\n" goes in at index, the span at index+1, and "\n\n"
	 * after it. With index 0 and a 10-character span, the cursor ends at 13, inside the trailing
	 * newlines.
	 */
	private void insertIntoEditText(SpannableString ss,int index){
        Editable et = et_drafts_content.getText();
        SpannableString blankLines = new SpannableString("\n\n");
        et.insert(index, blankLines);
        et.insert(index + 1, ss);
        et.insert(ss.length() + index + 2, blankLines);
        et_drafts_content.setText(et);
        et_drafts_content.setSelection(ss.length() + index + 3);
        
	}
	
	/**
	 * Records the placeholder text in picPathList and covers the whole of it with an ImageSpan, so
	 * the editor shows the picture in place of the text.
	 */
	private SpannableString getBitmapMime(Bitmap pic,String path){
		SpannableString ss = new SpannableString(path);
		picPathList.add(ss.toString()); 
		ImageSpan span = new ImageSpan(this, pic);  
		ss.setSpan(span, 0, path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	/**
	 * Encodes the bitmap as Base64 PNG for upload; PNG is lossless, so the quality argument has no
	 * effect.
	 */
	public String bitmaptoString(Bitmap bitmap,int bitmapQuality){
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * 用单个键值对构造JSONObject
	 */
	public static JSONObject getJsonObject(String key, Object value) {
		// If put throws, the error is printed and an empty object is returned.
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	protected void onStart() {
		super.onStart();
		sp.getBoolean("need_echo", false);
		
	}
	/**
	 * Renders the drawable to a bitmap and rescales it to 600 wide through resizeImage.
	 */
	public Drawable zoomDrawable(Drawable drawable){
		Bitmap oldbmp = drawableToBitmap(drawable);//drawable转换成bitmap
	    Bitmap newbmp = resizeImage(oldbmp);//缩放Bitmap
	    Drawable newdrawable = new BitmapDrawable(null, newbmp);//Bitmap转换成Drawable
	    return newdrawable;
	}
	 
	/**
	 * Draws at intrinsic size, using ARGB_8888 unless the drawable reports itself opaque, in which
	 * case RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		int w = drawable.getIntrinsicWidth();
	    int h = drawable.getIntrinsicHeight();
	    Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, w, h);
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	/**
	 * Collects the src values of img tags, case-insensitively; each value runs from after src= and
	 * an optional quote up to the next quote, '>' or whitespace.
	 */
	public static List<String> getImgStr(String htmlStr){
		String img = "";
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src=(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE); m_image = p_image.matcher(htmlStr);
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
	
	/**
	 * Back with any text in either field opens the save dialog; otherwise the screen closes.
	 * Returning false without calling super stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        if((et_drafts_content.getText().toString()!=null && !et_drafts_content.getText().toString().equals("")) || (et_drafts_title.getText().toString()!=null && !et_drafts_title.getText().toString().equals(""))){
	        	ExitEditDrafts();
	        }else{
	        	finish();
   				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
	        }
	        return false;

		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Exit dialog: one button discards and finishes. The other checks title and content, builds
	 * HTML the same way as "next", and saves it with keepDrafts on a worker. The reply reaches the
	 * Handler as arg1 101, which finishes only on errno 0.
	 */
	private void ExitEditDrafts(){
		cannelSubscribe = new CannelSubscribe(EditDraftsActivity1.this,R.style.ForumDetailDialog, "退出编辑,是否要保存投稿?", "保存投稿", "不保存投稿", new CannelSubscribe.CannelSubscribeListener(){

			@Override
			public void onClick(View view) {
				switch(view.getId()){
					// Discard: closes the dialog and finishes with the right-slide animation.
					case R.id.bt_cannel_subscribe_cannel:
						cannelSubscribe.dismiss();
						finish();
						overridePendingTransition(R.layout.push_right_in,R.layout.push_right_out);
						break;
					case R.id.bt_cannel_subscribe_exit:
						cannelSubscribe.dismiss();
						if(et_drafts_title.getText().toString()!=null && !et_drafts_title.getText().toString().equals("")){
							if(et_drafts_content.getText().toString()!=null && !et_drafts_content.getText().toString().equals("")){
								String keepDraftsContent;
								
								if(picPathList.size()>0){
									TreeSet<Integer> set = new TreeSet<Integer>();
									set.comparator();
									Map<Integer, String> map = new HashMap<Integer, String>();
									String t = et_drafts_content.getText().toString();
									for(int i=0;i<picPathList.size();i++){
										int end = t.indexOf(picPathList.get(i));
										set.add(end);
										map.put(end, picNetPath.get(picPathList.get(i)));
									}
									Object[] array = set.toArray();
									String s = HTMLDecoder.decode(Html.toHtml(et_drafts_content.getText()));
									for(int i=0;i<set.size();i++){
										s = s.replaceFirst("<img src=\"null\">", "<img src=\""+map.get(Integer.parseInt(array[i].toString()))+"\">");
									}
									keepDraftsContent = s;
									
								}else{
									String s = HTMLDecoder.decode(Html.toHtml(et_drafts_content.getText()));
									keepDraftsContent = s;
								}
								new Thread(new Runnable() {
									Message msg = handler.obtainMessage();
							        public void run() {  
							        	try {
											et_drafts_content.getText();
											// Reads the title on the worker thread; an
											// APIException sends no message, so nothing appears on
											// screen.
											JSONObject json = new API(EditDraftsActivity1.this).keepDrafts(keepDraftsContent, et_drafts_title.getText().toString(), id);
											msg.obj = json;
											msg.arg1 = 101;
											msg.what = 1;
											msg.sendToTarget();
										} catch (APIException e) {
											e.printStackTrace();
										} 	
							        }
							    }).start();
							}else{
								MyToast.makeText(EditDraftsActivity1.this, "内容不能为空!", 0,0).show();
							}
						}else{
							MyToast.makeText(EditDraftsActivity1.this, "标题不能为空!", 0, 0).show();
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									sv_edit_drafts.fullScroll(ScrollView.FOCUS_UP);
								}
							});
						}
						break;
				}
				
			}
		});
				
		cannelSubscribe.show();
	}
	
	/**
	 * Only the content field is handled: the five toolbar buttons are clickable and the underline
	 * is highlighted only while the content field has focus.
	 */
	View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId()){
				case R.id.et_drafts_content:
					if(hasFocus){
						et_drafts_line.setBackgroundResource(R.drawable.forum_input2);
						ib_drafts_image.setClickable(true);
						ib_drafts_comera.setClickable(true);
						ib_drafts_bold.setClickable(true);
						ib_drafts_italic.setClickable(true);
						ib_drafts_underline.setClickable(true);
					}else{
						et_drafts_line.setBackgroundResource(R.drawable.forum_input);
						ib_drafts_image.setClickable(false);
						ib_drafts_comera.setClickable(false);
						ib_drafts_bold.setClickable(false);
						ib_drafts_italic.setClickable(false);
						ib_drafts_underline.setClickable(false);
					}
					break;
			}
		}
	};
	
	/**
	 * Lets the underline button test whether UnderlineSpan already covers the selection, as
	 * StyleEffect does for bold and italic.
	 */
	private static class UnderlineEffect extends SimpleBooleanEffect<UnderlineSpan> {
        UnderlineEffect() {
            super(UnderlineSpan.class);
        }
    }
	/**
	 * Closes a dialog still showing so it does not outlive its activity's window.
	 */
	protected void onDestroy() {
		if(cannelSubscribe != null){
			cannelSubscribe.dismiss();
			cannelSubscribe = null;
		}
		super.onDestroy();
	}

}
