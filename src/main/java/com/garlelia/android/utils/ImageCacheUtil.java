/*
 * Loads images from URLs into ImageViews, preferring a copy already in the SD-card cache folder
 * and otherwise asking an ImageSDCardCache to fetch it. A static block sets up that cache once per
 * class load: its folder, a file-name rule matching the path setImageView checks, and a listener
 * that decodes the finished file downsampled to screen size. Each view is tagged with its cleaned
 * URL before loading, so late results for a reused view are dropped. When storage is not writable,
 * loading goes through PicUtil instead.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.ObjectUtils;
import cn.trinea.android.common.util.StringUtils;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.Constants;
import com.garlelia.android.appwidget.MyApplication;

import java.io.File;

/**
 * 下载并取得网络图片,本地缓存
 * 
 */
public class ImageCacheUtil {
	private static final String TAG_CACHE = ImageCacheUtil.class.getSimpleName();

	public final static ImageSDCardCache IMAGE_CACHE = new ImageSDCardCache();
	/**
	 * Screen limits are read once at class load; getImageScale keeps doubling the sample size
	 * until the image fits under both.
	 */
	private static int IMAGE_MAX_WIDTH = MyApplication.getWith();
	private static int IMAGE_MAX_HEIGHT = MyApplication.getHeight();
	@SuppressWarnings("unused")
	private static final AsynImageLoader asynImageLoader = new AsynImageLoader();

	static {
		// Runs for each result of IMAGE_CACHE and relies on the view tag that setImageView sets
		// before requesting.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache) {
				// Drops a result when the view has since been tagged with another URL, for example
				// a recycled list row, so an old image never overwrites a newer one.
				if (view.getTag() != null && !ObjectUtils.isEquals((String) view.getTag(), imageUrl)) {
					return;
				}

				if (!StringUtils.isEmpty(imagePath) && view != null) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// Downsampling keeps large cached files from being decoded at full resolution.
					option.inSampleSize = getImageScale(imagePath);
					Bitmap bm = BitmapFactory.decodeFile(imagePath, option);
					// A file that fails to decode shows the launcher icon instead.
					if (bm != null) {
						((ImageView) view).setImageBitmap(bm);
					} else {
						((ImageView) view).setImageResource(R.drawable.ic_launcher);
					}
				}
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {

			}

			@Override
			public void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason) {
				// Failures are only logged; the view keeps whatever image it already had.
				Log.e(TAG_CACHE, new StringBuilder(128).append("get image ").append(imageUrl).append(" error").toString());
			}
		};
		IMAGE_CACHE.setOnImageSDCallbackListener(imageCallBack);

		IMAGE_CACHE.setCacheFolder(Constants.SDCACHEPATH);

		// Cache file names come from FileUtil.getFileName, the same rule setImageView uses, so its
		// existence check looks for the name the cache writes under SDCACHEPATH.
		FileNameRule fileNameRule = new FileNameRule() {

			@Override
			public String getFileName(String imageUrl) {
				return FileUtil.getFileName(imageUrl);
			}

		};
		IMAGE_CACHE.setFileNameRule(fileNameRule);
	}

	@SuppressWarnings("deprecation")
	private static int getImageScale(String imagePath) {
		int widthTmp, heightTmp;
		int scale = 1;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, option);
		widthTmp = option.outWidth;
		heightTmp = option.outHeight;
		while (true) {
			if (widthTmp / scale >= IMAGE_MAX_WIDTH || heightTmp / scale >= IMAGE_MAX_HEIGHT) {
				scale *= 2;
				if (scale == 0) {
					// 溢出时不缩放
					return 1;
				}
			} else {
				break;
			}
		}

		return scale;
	}

	/**
	 * 加载图片到ImageView，优先读取本地缓存
	 */
	public static void setImageView(String key, final ImageView imageView, final Context context) {

		// Null, blank or non-http keys are rejected with only a console message.
		if (key == null || key.trim().equals("") || !key.startsWith("http")) {
			System.out.println("---------------------图片地址为null或者地址不合法---------------------");
			return;
		}
		// 先去除?后面的参数防止加载图片重复
		if(key.indexOf("?")!=-1){
			key = key.substring(0, key.lastIndexOf("?"));
		}

		// The tag must be set before any fetch because the cache listener compares it with the
		// URL.
		imageView.setTag(key);

		if (FileUtil.isExternalStorageWritable()) {
			final String IMAGE_URL = key;
			System.out.println("IMAGE_URL:" + IMAGE_URL);
			String filePath = new StringBuilder().append(Constants.SDCACHEPATH).append(FileUtil.getFileName(IMAGE_URL))
					.toString();
			File file = new File(filePath);
			Log.i(TAG_CACHE, "尝试从本地读取到图片");
			boolean isHasFile = file.exists();
			// Without a cached file the application's cache is asked first, and control then falls
			// through to this class's cache request below as well.
			if (!isHasFile) {
				// 没本地图片
				MyApplication.getInstance();
				if (imageView.getTag().equals(IMAGE_URL)) {
					MyApplication.IMAGE_CACHE.get(IMAGE_URL, imageView);
				}
			} else {
				// 有本地图片
				Bitmap bm = FileUtil.getimage(filePath);

				// A decode failure or a changed tag skips the return and falls through to a
				// network fetch.
				if (((String) imageView.getTag()).equals(IMAGE_URL) && bm != null) {
					Log.i(TAG_CACHE, "本地成功读取到图片---------------->>>");
					imageView.setImageBitmap(bm);
					return;
				}
			}
			// 本地获取图片失败，进行网络获取
			Log.i(TAG_CACHE, "网络获取图片");
			IMAGE_CACHE.get(IMAGE_URL, imageView);
		} else {
			// Without writable storage PicUtil loads the bitmap, and the callback sets it with no
			// tag check.
			PicUtil.loadBitmap(context, key, new PicUtil.ImageCallback() {
				public void loadImage(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
		}

	}

	/**
	 * 加载圆角图片到ImageView，优先读取本地缓存
	 * 
	 * @param pixels
	 *            圆角半径
	 */
	public static void setImageView(String key, final ImageView imageView, final Context context, final int pixels) {

		// Same flow as the plain overload, but a locally cached image is rounded with
		// PicUtil.getRoundedCornerBitmap; images delivered through this class's cache listener are
		// set unrounded.
		if (key == null || key.trim().equals("") || !key.startsWith("http")) {
			System.out.println("---------------------图片地址为null或者地址不合法---------------------");
			return;
		}
		// 先去除?后面的参数防止加载图片重复
		if(key.indexOf("?")!=-1){
			key = key.substring(0, key.lastIndexOf("?"));
		}

		imageView.setTag(key);

		if (FileUtil.isExternalStorageWritable()) {
			final String IMAGE_URL = key;
			System.out.println("IMAGE_URL:" + IMAGE_URL);
			String filePath = new StringBuilder().append(Constants.SDCACHEPATH)
					.append(FileUtil.getFileName(IMAGE_URL)).toString();
			File file = new File(filePath);
			Log.i(TAG_CACHE, "尝试从本地读取到图片");
			boolean isHasFile = file.exists();
			if (!isHasFile) {
				// 没本地图片
				MyApplication.getInstance();
				MyApplication.IMAGE_CACHE.get(IMAGE_URL, imageView);
			} else {
				// 有本地图片
				Bitmap bm = FileUtil.getBitmapFromPath2(filePath);
				if(null!=bm){
					bm = PicUtil.getRoundedCornerBitmap(bm, pixels);
				}
				if (((String) imageView.getTag()).equals(IMAGE_URL) && bm != null) {
					Log.i(TAG_CACHE, "本地成功读取到图片---------------->>>");
					imageView.setImageBitmap(bm);
					return;
				}
			}
			// 本地获取图片失败，进行网络获取
			Log.i(TAG_CACHE, "网络获取图片");
			IMAGE_CACHE.get(IMAGE_URL, imageView);
		} else {
			PicUtil.loadBitmap(context, key, new PicUtil.ImageCallback() {
				public void loadImage(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
		}

	}
	
	//制作圆角头像
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output has the source's size and an alpha channel, so corners outside the mask stay
		// transparent.
		Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);//设置画笔无锯齿
		
		canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas
			
		paint.setColor(0xff424242);//设置画笔颜色
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint); //绘制圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		// With SRC_IN the source is kept only where the rounded rectangle already drew pixels,
		// which cuts the corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); //设置两个图片相交时的模式
		canvas.drawBitmap(bitmap, rect, rect, paint); //将bitmap绘制到这个Canvas中
		return roundCornerBitmap;
	}

}
