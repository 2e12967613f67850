/*
 * Builds article HTML off the main thread and shows it in a WebView. It reads a cached copy keyed
 * by fid and tid, or else fetches the URL and caches it, or else parses the given content. It then
 * removes scripts, swaps images for clickable placeholders, strips link targets and passes the
 * document to the subclass's handleDocument. onPostExecute loads a server page when the network is
 * up, and otherwise loads the returned HTML.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** 
 * Loads an article (cache, URL or given content), strips scripts and links,
 * swaps images for placeholders and hands the document to subclasses.
 */
public abstract class HtmlParser extends AsyncTask<Void, Void, String>{

	private static final String TAG = "HtmlParser";
	private WebView webView;
	private String mUrl;
	private String content;
	private Context mContext;
	private int fid;
	private int tid;
	public static String Js2JavaInterfaceName="JsUseJava";
	public  List<String> imgUrls = new ArrayList<String>();;

	public HtmlParser(WebView wevView, String url, String content,
			Context context, int fid, int tid) {
		webView = wevView;
		mUrl = url;
		mContext = context;
		this.content = content; 
		this.fid = fid; 
		this.tid = tid;
	}

	// 这是线程，不能在NetWorkOnMainThreadException
	@Override
	protected String doInBackground(Void... params) {
		Document doc = null; 
		// The list is cleared at the start of each run, so it only holds the image sources of the
		// latest document, in document order.
		imgUrls.clear(); 
		try {
			// Even with a URL the cache is read first; the network is used only on a miss, with a
			// 50000 ms timeout.
			if (mUrl != null && !mUrl.trim().equals("")) { 
				String content = TextCacheUtil.readArticleContent(mContext, fid, tid);
				if(content!=null){doc=Jsoup.parse(content);}
				else{
					// 解析Html页面
					doc = Jsoup.parse(new URL(mUrl), 50000);
					if(doc!=null){
						TextCacheUtil.writeArticleContent(doc.html(), fid, tid);
					}
				} 
			} else {  
				// Without a URL, the cache still takes priority over the content passed in.
				String content = TextCacheUtil.readArticleContent(mContext, fid, tid);
				if(content!=null){
					doc=Jsoup.parse(content);
				}else{doc = Jsoup.parse(this.content);} 
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse or network failures are only printed, leaving doc null, so the task returns null
		// without calling handleDocument.
		if (doc == null) {
			System.out.println("doc==null"); 
			return null;
		}else {     
			Elements es = doc.select("script");
			if(es!=null){es.remove();}
			handleImageClickEvent(doc);
			removeHyperlinks(doc); 
		} 
		return this.handleDocument(doc);
	}
	
	public List<String> getImgUrls(){
		return imgUrls;
	}

    /**
     * 已完成，不需要扩展
     *
     * @param doc
     */
    private void handleImageClickEvent(Document doc) {
        Elements es = doc.getElementsByTag("img");

        for (Element e : es) {
            // Every source, gif included, is recorded before the gif check, so imgUrls can hold
            // more entries than the images left in the page.
            String imgUrl = e.attr("src");
            imgUrls.add(imgUrl);
            File file = new File(imgUrl);
            String imgName = file.getName();
            if (imgName.endsWith(".gif")) {
                e.remove();
                continue;
            }
            String filePath = "file:///mnt/sdcard/kaoderv3/temp/" + imgName;
            // 原图使用占位图片代替，并在点击图片时，将原图地址传给Java，由Java来显示
            e.attr("src", "file:///android_asset/ic_launcher.png");
            e.attr("src_link", filePath); 
            e.attr("ori_link", imgUrl);
            // escape for the single-quoted JS string literal
            String jsPath = filePath.replace("\\", "\\\\").replace("'", "\\'");
            String str = "window."+Js2JavaInterfaceName+".setImgSrc('" + jsPath + "')";
            e.attr("onclick", str);
        }
    }

	/**
	 * 已完成，不需要扩展
	 * 
	 * @param doc
	 */
	private void removeHyperlinks(Document doc) {
		Elements hrefs = doc.getElementsByTag("a");

		for (Element element : hrefs) {
			// The anchor and its text stay in the page; only the href is removed, so tapping it
			// does not navigate.
			element.removeAttr("href");
		}
	}

	@Override
	protected void onPostExecute(String result) { 
		Log.i(TAG, "结果："+(result==null));
		// When this check passes, the parsed result is ignored and the server thread page is
		// loaded instead.
		if (AppUtils.isNetWell(mContext)) {
			String loadUrl = System.getProperty("garlelia.server", "http://www.forum.example/mobile4.0.1/?") + "m=thread&a=iosthread&type=1&fid="
		                + fid + "&tid=" + tid + "&mycenter=1&clicktype=1";
			webView.loadUrl(loadUrl);
		} else {
			if (FileUtil.isExternalStorageWritable()) {
				// Offline, nothing is loaded unless external storage is writable.
				webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 主要方法，还需要扩展
	 * 
	 * @param doc
	 */
	protected abstract String handleDocument(Document doc);

}
