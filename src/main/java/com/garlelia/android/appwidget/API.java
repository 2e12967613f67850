/*
 * Builds the client's requests to a forum backend and turns each reply into a JSONObject. Nearly
 * every public method appends "m=...&a=..." text to SERVER_URL and adds ids, paging and often the
 * session cookie. It then calls Http.get or Http.post, passing APIParameters for fields that
 * belong in the body or need escaping, and hands the response string to JSONObject. The only state
 * the methods share is SERVER_URL and the cookie, which the context constructor reads once from
 * SharedPreferences. Calls are independent and need no particular order. Errors caught in a
 * request method are rethrown as APIException with the original message behind a prefix, and two
 * methods use Commons HttpClient directly instead of Http.
 */
package com.garlelia.android.appwidget;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.utils.ParamUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

public class API {

	/**
	 * Computed once, when the class loads, from the external storage directory plus a fixed folder
	 * name. It is static, so all instances share it, and it does not depend on any Context.
	 */
	public static String path = Environment.getExternalStorageDirectory().getPath() + "/kaoderv3";
	/**
	 * Session token attached to authenticated requests, either as a cookie query parameter or as a
	 * cookie body field. Only the context constructor assigns it, so an instance built before
	 * login keeps the old or empty value. Create a new API after the stored token changes.
	 */
	private String COOKIE = "";
	/**
	 * Base endpoint, which a JVM system property can override. The default ends in "?", so each
	 * method appends "m=...&a=..." directly with no leading "&". Because it is a public instance
	 * field, changing it affects only later calls on that instance.
	 */
	public String SERVER_URL = System.getProperty("garlelia.server", "http://www.forum.example/mobile4.0.1/?");

	/**
	 * Used only by the constructor to read the stored token. The no-argument constructor leaves it
	 * null.
	 */
	private Context context;


	/**
	 * Leaves COOKIE as the empty string, so every request that includes the token sends an empty
	 * cookie value.
	 */
	public API() {

	}

	public API(Context context) {
		this.context = context;
		// Reads the private preference file once. A missing key yields "" rather than null, so the
		// URL concatenations below never print "null". A null context throws NullPointerException
		// here, before any request is made.
		COOKIE = this.context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", "");
	}

	/**
	 * 日志输出时隐藏 cookie
	 * 
	 * @param url
	 * @return
	 */
	private String hideCookie(String url) {
		// The empty check matters because String.replace with an empty target inserts the
		// replacement between every character. For example, "m=a" would become "***m***=***a***"
		// instead of staying readable.
		if (COOKIE == null || COOKIE.length() == 0) {
			return url;
		}
		// Replaces every literal occurrence, so a URL that carries the token twice is fully
		// masked. For example, "...&cookie=abc" with COOKIE "abc" becomes "...&cookie=***".
		return url.replace(COOKIE, "***");
	}

	/**
	 * 登录
	 * 
	 * @param email
	 * @param password
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject loginGarlelia(String email, String password) throws APIException, JSONException {
		// The password goes out as the MD5 text of its bytes in the platform default charset, so a
		// null password throws NullPointerException before any request. Only APIException is
		// caught here, so a reply JSONObject cannot parse escapes as JSONException, as the
		// signature declares.
		String url = SERVER_URL + "m=user&a=login";
		APIParameters params = new APIParameters();
		params.add("email", email);
		params.add("password", ParamUtil.getMD5Str(password.getBytes()));
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			// Only the message text survives, behind a prefix. The caught exception is not handed
			// to the new one, so callers do not get its stack trace.
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 注册
	 * 
	 * @param email
	 * @param password
	 * @param username
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject registerGarlelia(String email, String password, String username) throws APIException, JSONException {
		// All three fields go in the POST body. The password is sent exactly as the caller passes
		// it, with no hashing in this method.
		String url = SERVER_URL + "m=user&a=reg";
		APIParameters params = new APIParameters();
		params.add("email", email);
		params.add("password", password);
		params.add("username", username);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 手机号注册
	 * 
	 * @param username
	 * @param password
	 * @param phoneNum
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject phoneNumRegisterGarlelia(String username, String password, String phoneNum) throws APIException, JSONException {
		// Registers by phone through the mobilereg module. The number goes out under the key
		// telphone, the key that every phone method in this class uses.
		String url = SERVER_URL + "m=mobilereg&a=index";
		APIParameters params = new APIParameters();
		params.add("telphone", phoneNum);
		params.add("password", password);
		params.add("username", username);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 忘记密码输入手机号
	 * 
	 * @param num
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject forgetPwdPhoneNum(String num) throws APIException, JSONException {
		// Posts only the phone number. changePwdPhoneNum later sends the same telphone key
		// together with an activation value and the new password.
		String url = SERVER_URL + "m=mobilereg&a=forgotpwd";
		APIParameters params = new APIParameters();
		params.add("telphone", num);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 忘记密码输入邮箱
	 * 
	 * @param email
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject forgetPwdEmail(String email) throws APIException, JSONException {
		// Email recovery posts only the address, to the user module instead of the mobilereg
		// module that forgetPwdPhoneNum uses.
		String url = SERVER_URL + "m=user&a=forgotpwd";
		APIParameters params = new APIParameters();
		params.add("email", email);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 忘记密码，手机号，验证码，修改密码
	 * 
	 * @param phoneNum
	 * @param pwd
	 * @param activation
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject changePwdPhoneNum(String phoneNum, String pwd, String activation) throws APIException, JSONException {
		// activation is sent alongside the phone number and the password. The password goes out
		// unchanged, as in the registration methods.
		String url = SERVER_URL + "m=mobilereg&a=dochange";
		APIParameters params = new APIParameters();
		params.add("telphone", phoneNum);
		params.add("password", pwd);
		params.add("activation", activation);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 我的-个人资料
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject getUserInfo() throws APIException, JSONException {

		// The token rides in the query string. With the no-argument constructor, this asks for the
		// profile with an empty cookie.
		String url = SERVER_URL + "m=my&a=profile" + "&cookie=" + COOKIE;
		try {

			// Passing null means no parameters beyond those already in the URL.
			String s = Http.get(url, null);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 修改个人信息
	 * 
	 * @param map
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject modifyUserInfo(Map<String, Object> map) throws APIException, JSONException {
		// URL building and file reading are both inside the try. Any failure, such as a missing
		// file, a null map value or an unparsable reply, therefore reaches the caller as
		// APIException.
		try {
			String url = SERVER_URL + "m=my&a=resetinfo" + "&cookie=" + COOKIE;
			APIParameters params = new APIParameters();
			Set<String> key = map.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String s = it.next();
				// The "avatar" entry holds a local image path: the file is read and its bytes are
				// Base64-encoded with Android's DEFAULT flag, which inserts line breaks. Every
				// other entry is sent as its toString text, and a null value ends as APIException
				// through the catch. Parameters are added in the map's iteration order.
				if (s.equals("avatar")) {
					params.add(s, Base64.encodeToString(FileUtil.readFileImage(map.get(s).toString()), Base64.DEFAULT));
				} else {
					params.add(s, map.get(s).toString());
				}

			}

			// The token is sent in the body as well as in the URL.
			params.add("cookie", COOKIE);
			return new JSONObject(Http.post(url, params));
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 我的-草稿箱
	 * 
	 * @param id
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject getDrafts(int id) throws APIException, JSONException {
		// The draft id is an int here, while removeDrafts takes it as a String. Both produce the
		// same "&id=" text in the URL.
		String url = SERVER_URL + "m=draftbox&a=edit" + "&id=" + id + "&cookie=" + COOKIE;
		try {
			// The URL is logged through hideCookie, so the token text does not appear in the log
			// line.
			AppUtils.systemOut("草稿 url：" + hideCookie(url));
			String s = Http.get(url, null);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}
	
	/**
	 * 个人首页
	 * 
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject getUserHomeInfo() throws APIException, JSONException {
		// Always adds the mycenter=1&clicktype=1 pair, the same pair that getForumInfo and
		// GetJxsDetail add only when isFromUserHome is true.
		String url = SERVER_URL + "m=index&a=myindex" + "&cookie=" + COOKIE + "&mycenter=1&clicktype=1";
		try {
			AppUtils.systemOut("我的首页 url：" + hideCookie(url));
			String s = Http.get(url, null);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * Passes an empty parameter set where most GET calls pass null, and the token is in the URL.
	 * COOKIE is not cleared here, so this instance keeps sending the same token afterwards.
	 */
	public JSONObject Logout() throws APIException, JSONException {
		String url = SERVER_URL + "m=user&a=logout&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		try {
			String s = Http.get(url, params);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * Builds the same dodigest request as recommend, but takes fid and tid as Strings. Because it
	 * catches Exception, an unparsable reply also surfaces as APIException even though
	 * JSONException is declared.
	 */
	public JSONObject recommendThread(String fid, String tid) throws APIException, JSONException {
		String s = SERVER_URL + "m=digest&a=dodigest&fid=" + fid + "&tid=" + tid + "&cookie=" + COOKIE;
		try {

			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * Lists the inbox one page at a time. The two-argument overload below fetches a single
	 * conversation instead.
	 */
	public JSONObject getPrivateMessage(int page) throws APIException {
		String s = SERVER_URL + "m=notice&a=pminbox" + "&cookie=" + COOKIE + "&page=" + page;
		try {

			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * Every field, including the token, travels in the POST body. The URL only names the module
	 * and action.
	 */
	public JSONObject sendPrivateMessage(int toUid, String content) throws APIException {
		String url = SERVER_URL + "m=user&a=sendpm";
		APIParameters params = new APIParameters();
		params.add("touid", toUid);
		params.add("message", content);
		params.add("cookie", COOKIE);

		try {
			String reponse = Http.post(url, params);

			return new JSONObject(reponse);
		} catch (Exception e) {
			throw new APIException("APIException错误: " + e.getMessage());
		}

	}

	/**
	 * 发布
	 * 
	 * @param title
	 * @param content
	 * @param fid
	 * @param reason
	 * @param thumb
	 * @param id
	 * @return
	 * @throws APIException
	 */
	public JSONObject publishThread(String title, String content, String fid, String reason, String thumb, String id) throws APIException {
		// The token is sent twice, in the URL and in the body. All other values, including thumb
		// and id, go in the body as given.
		String url = SERVER_URL + "m=draftbox&a=publish" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("title", title);
		params.add("content", content);
		params.add("fid", fid);
		params.add("reason", reason);
		params.add("cookie", COOKIE);
		params.add("thumb", thumb);
		params.add("id", id);
		try {
			String reponse = Http.post(url, params);

			return new JSONObject(reponse);
		} catch (Exception e) {
			throw new APIException("APIException错误: " + e.getMessage());
		}
	}

	/**
	 * url解析接口一个链接
	 * 
	 * @param path
	 * @return
	 * @throws APIException
	 */
	public JSONObject postUrl(String path) throws APIException {
		// The pasted link is posted in the body under the key url, so it never becomes part of
		// this request's query string.
		String url = SERVER_URL + "m=draftbox&a=get_post_by_url" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("url", path);

		try {
			String reponse = Http.post(url, params);

			return new JSONObject(reponse);
		} catch (Exception e) {
			throw new APIException("APIException错误: " + e.getMessage());
		}
	}

	/**
	 * 保存草稿
	 * 
	 * @param content
	 * @param title
	 * @param id
	 * @return
	 * @throws APIException
	 */
	public JSONObject keepDrafts(String content, String title, int id) throws APIException {
		// The draft id goes in the URL, while title and content go in the body. clipboardText and
		// keepThreadToDrafts post the same two fields to add_word with no id.
		String url = SERVER_URL + "m=draftbox&a=save&id=" + id + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("content", content);
		params.add("title", title);
		try {
			String reponse = Http.post(url, params);
			return new JSONObject(reponse);
		} catch (Exception e) {
			throw new APIException("APIException错误: " + e.getMessage());
		}
	}

	/**
	 * pmid and fromuid select the conversation. The URL is logged with the token masked before the
	 * request is made.
	 */
	public JSONObject getPrivateMessage(int pmid, int fromuid) throws APIException {
		String url = SERVER_URL + "m=my&a=chats" + "&cookie=" + COOKIE + "&pmid=" + pmid + "&fromuid=" + fromuid;
		AppUtils.systemOut(hideCookie(url));

		try {
			String reponse = Http.get(url, null);

			return new JSONObject(reponse);
		} catch (Exception e) {
			throw new APIException("APIException错误: " + e.getMessage());
		}

	}

	/**
	 * 评论互动
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getCommentMessage(int page) throws APIException {
		// getCommentMessage, getLeftwordsMessage and getPrivateNotice share one shape: the notice
		// module, the token, then a page number. Only the action name differs.
		String s = SERVER_URL + "m=notice&a=reply" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String dataString = Http.get(s, null);
			return new JSONObject(dataString);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}

	}

	/**
	 * 个人中心留言
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getLeftwordsMessage(int page) throws APIException {
		String url = SERVER_URL + "m=notice&a=messages" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			AppUtils.systemOut("个人中心留言数据:" + hideCookie(url));
			String res = Http.get(url, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 我的通知
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getPrivateNotice(int page) throws APIException {
		String s = SERVER_URL + "m=notice&a=notices" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			// The raw body is printed before parsing, so a reply that JSONObject rejects still
			// appears in standard output.
			System.out.println("通知json" + res);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 首页分类
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getForumTypes() throws APIException {
		// Uses Commons HttpClient directly, with a fresh client for each call, and sends no token.
		// getSubCategory calls the same action through Http with cateid added.
		String url = SERVER_URL + "m=index&a=get_category_list";
		try {
			HttpClient httpClient = new HttpClient();
			GetMethod get = new GetMethod(url);
			httpClient.executeMethod(get);
			// The body is read into a String before releaseConnection is called. Once the
			// connection is released, its response stream can no longer be read.
			String res = get.getResponseBodyAsString();
			get.releaseConnection();
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 推荐二级分类列表数据
	 * 
	 * @param type
	 * @return
	 * @throws APIException
	 */
	public JSONObject getSubCategory(int type) throws APIException {
		String s = SERVER_URL + "m=index&a=get_category_list" + "&cateid=" + type;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}

	}

	/**
	 * 首页获取论坛
	 * 
	 * @param type
	 * @param page
	 * @param isLogin
	 * @return
	 * @throws APIException
	 */
	public JSONObject getForumsByType(int type, int page, boolean isLogin) throws APIException {
		// A type of -1 selects the digest listing; any other value is sent as a category. For
		// example, type=-1, page=2, isLogin=false gives "m=index&a=index&digest=1&page=2". type=3,
		// page=1, isLogin=true gives "m=index&a=index&category=3&page=1&cookie=" followed by the
		// token.
		String url = SERVER_URL + (type == -1 ? ("m=index&a=index" + "&digest=1" + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "")) : ("m=index&a=index" + "&category=" + type + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "")));
		try {
			String res = Http.get(url, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 获取最新热帖
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getLatestForum(int page, boolean isLogin) throws APIException {
		// Uses the same action as getForumsByType but with latest=1. The token is attached only
		// when isLogin is true.
		String s = SERVER_URL + "m=index&a=index" + "&latest=1" + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 获取论坛下的板块
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getForum(String fid) throws APIException {
		// fid is a String and goes into the URL unchanged, with no token. getForumInfo calls the
		// same action with an int fid and optional extras.
		String s = SERVER_URL + "m=index&a=get_forum_info" + "&fid=" + fid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 全网搜索——板块
	 */
	public JSONObject searchForums(String keyword, int page) throws APIException {
		// page and the token are in the URL, and the keyword goes through APIParameters. The four
		// search methods differ only in the action name, and searchAll sends no page.
		String s = SERVER_URL + "m=so&a=forum" + "&page=" + page + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("keyword", keyword);// 由 Http 按 UTF-8 转义
		try {
			String res = Http.get(s, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject searchUsers(String keyword, int page) throws APIException {
		String s = SERVER_URL + "m=so&a=user" + "&page=" + page + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("keyword", keyword);// 由 Http 按 UTF-8 转义
		try {
			String res = Http.get(s, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject searchThreads(String keyword, int page) throws APIException {
		String s = SERVER_URL + "m=so&a=thread" + "&page=" + page + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("keyword", keyword);// 由 Http 按 UTF-8 转义
		try {
			String res = Http.get(s, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject searchAll(String keyword) throws APIException {
		String s = SERVER_URL + "m=so&a=index" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("keyword", keyword);// 由 Http 按 UTF-8 转义
		try {
			String res = Http.get(s, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——获取个人信息
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject myPersonalCenter() throws APIException {
		// The myX methods identify the user only by the token. The hisX methods below name the
		// user with uid and attach the token only when isLogin is true.
		String s = SERVER_URL + "m=my&a=index" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject hisPersonalCenter(String uid, boolean isLogin) throws APIException {
		// For example, uid "42" with isLogin false gives "m=ta&a=index&uid=42" and no cookie. With
		// isLogin true, "&cookie=" and the token are appended.
		String url = isLogin ? (SERVER_URL + "m=ta&a=index" + "&uid=" + uid + "&cookie=" + COOKIE) : (SERVER_URL + "m=ta&a=index" + "&uid=" + uid);
		try {
			String res = Http.get(url, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——论坛
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject myForum(int page) throws APIException {
		String s = SERVER_URL + "m=my&a=forums" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject hisForum(int page, String uid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=ta&a=forums" + "&uid=" + uid + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——粉丝
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject myFans(int page) throws APIException {
		String s = SERVER_URL + "m=my&a=fans" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject hisFans(int page, String uid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=ta&a=fans" + "&uid=" + uid + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——关注
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject myFollow(int page) throws APIException {
		String s = SERVER_URL + "m=my&a=follows" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject hisFollow(int page, String uid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=ta&a=follows" + "&uid=" + uid + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心-添加关注
	 * 
	 * @param uid
	 * @return
	 * @throws APIException
	 */
	public JSONObject addFollow(int uid) throws APIException {
		// Following is a GET with uid in the URL, while cancelFollow posts uid in the body. The
		// two requests are built differently, so a change to one does not carry over to the other.
		String s = SERVER_URL + "m=my&a=add_follow" + "&cookie=" + COOKIE + "&uid=" + uid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心-取消关注
	 * 
	 * @param uid
	 * @return
	 * @throws APIException
	 */
	public JSONObject cancelFollow(int uid) throws APIException {
		String url = SERVER_URL + "m=my&a=cancel_follow" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("uid", uid);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——帖子
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject myThread(int page) throws APIException {
		String s = SERVER_URL + "m=my&a=threads" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——收藏
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject myCollect(int page) throws APIException {
		// The favourites list reads the store module. collect and uncollect post to the thread
		// module with a=store and a=unstore.
		String s = SERVER_URL + "m=store&a=index" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject hisThread(int page, String uid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=ta&a=threads" + "&uid=" + uid + "&page=" + page + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 个人中心——草稿箱
	 * 
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject Drafts(int page) throws APIException {
		// Draft list by page. getDraftsCount, removeDrafts, removeAllDrafts and getDrafts all work
		// on the same draftbox module.
		String s = SERVER_URL + "m=draftbox&a=index" + "&cookie=" + COOKIE + "&page=" + page;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 编辑草稿——选择板块 接口
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject editDrafts3() throws APIException {
		String s = SERVER_URL + "m=draftbox&a=select_forum" + "&cookie=" + COOKIE;

		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}

	}

	/**
	 * 个人中心——通信录
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getContactList() throws APIException {
		// Sends only the token, with no paging parameter.
		String s = SERVER_URL + "m=my&a=contacts" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 精选社资料库
	 * 
	 * @param forumId
	 * @param isLogin
	 * @param isFromUserHome
	 * @return
	 * @throws APIException
	 */
	public JSONObject getForumInfo(int forumId, boolean isLogin, boolean isFromUserHome) throws APIException {
		// For example, forumId=7, isLogin=false, isFromUserHome=true gives
		// "m=index&a=get_forum_info&fid=7&mycenter=1&clicktype=1". The log line masks the token
		// but prints the whole reply.
		String url = SERVER_URL + "m=index&a=get_forum_info&fid=" + forumId + (isLogin ? ("&cookie=" + COOKIE) : "") + (isFromUserHome ? "&mycenter=1&clicktype=1" : "");
		try {
			String res = Http.get(url, null);
			AppUtils.systemOut("精选社资料库数据+url:" + hideCookie(url) + "+数据:" + res);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}

	}

	/**
	 * 精选社帖子列表详情
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 * @throws IOException
	 */
	public JSONObject GetJxsDetail(int fid, boolean isFromUserHome, boolean isLogin, int page) throws APIException, IOException {
		// Here the mycenter pair is appended in a separate step, after the optional token, so it
		// comes last in the URL.
		String url = SERVER_URL + "m=thread&a=index" + "&fid=" + fid + "&page=" + page + (isLogin ? ("&cookie=" + COOKIE) : "");
		if (isFromUserHome)
			url += "&mycenter=1&clicktype=1";

		try {
			String res = Http.get(url, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsClassDetail(int fid, int page) throws APIException {
		// The classic and mod_public lists always send both the token and the mycenter pair. They
		// offer no isLogin switch.
		String url = SERVER_URL + "m=thread&a=classic" + "&fid=" + fid + "&page=" + page + "&mycenter=1&clicktype=1" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(url, null);
			AppUtils.systemOut("获取精选社区精品动态信息 url:" + hideCookie(url) + "+数据:" + res);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsModnameDetail(int fid, int page) throws APIException {
		String url = SERVER_URL + "m=thread&a=mod_public" + "&fid=" + fid + "&page=" + page + "&mycenter=1&clicktype=1" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(url, null);
			AppUtils.systemOut("获取精选社区社长发布动态信息 url:" + hideCookie(url) + "+数据:" + res);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}

	}

	public JSONObject TimerCheck(int fid) throws APIException {
		// The three TimerCheck methods and getFeedcount each fetch a count for one forum without a
		// token. They differ only in the action: getfcount, get_classic_fcount,
		// get_mod_public_fcount and get_x_fcount.
		String s = SERVER_URL + "m=thread&a=getfcount" + "&fid=" + fid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject TimerCheckClassic(int fid) throws APIException {
		String s = SERVER_URL + "m=thread&a=get_classic_fcount" + "&fid=" + fid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject TimerCheckMod(int fid) throws APIException {
		String s = SERVER_URL + "m=thread&a=get_mod_public_fcount" + "&fid=" + fid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 我的首页
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getFeedcount(int fid) throws APIException {
		String s = SERVER_URL + "m=thread&a=get_x_fcount&fid=" + fid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsDetailByPage(int fid, int page, int isClassic) throws APIException {
		String s = SERVER_URL + "m=thread&a=";

		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsDetailForLatest(int fid, int maxid, boolean isLogin) throws APIException {
		// maxid is sent where the paged variants send page. Of the three ForLatest methods, only
		// this one can attach the token.
		String s = SERVER_URL + "m=thread&a=index" + "&fid=" + fid + "&maxid=" + maxid + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsClassicForLatest(int fid, int maxid) throws APIException {
		String s = SERVER_URL + "m=thread&a=classic" + "&fid=" + fid + "&maxid=" + maxid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject GetJxsModForLatest(int fid, int maxid) throws APIException {
		String s = SERVER_URL + "m=thread&a=mod_public" + "&fid=" + fid + "&maxid=" + maxid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 学生社 版块投稿 进入发布界面
	 * 
	 * @param fid
	 * @param topicid
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getPostList(int fid, int topicid, int page) throws APIException {
		// The topic id is sent under the key stopicid. The URL is logged as is because it contains
		// no token.
		String url = SERVER_URL + "m=forum&a=get_topic_list" + "&fid=" + fid + "&stopicid=" + topicid + "&page=" + page;

		try {
			AppUtils.systemOut("投稿列表:" + url);
			String res = Http.get(url, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 获取社长权限
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject toBeEditor(int fid) throws APIException {
		String s = SERVER_URL + "m=thread&a=beditor" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社帖子详情
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getPostDetail(int fid, int tid, boolean isLogin) throws APIException {
		// getPostDetail, getSecondReply and getComment attach the token only when isLogin is true.
		// Otherwise the server receives no cookie at all.
		String s = SERVER_URL + "m=thread&a=view" + "&fid=" + fid + "&tid=" + tid + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 关注
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject subscribe(int fid) throws APIException {
		// Subscribing goes to the thread module. cannelSubscribe and cancleSubscribe both send the
		// identical my/cannel_subscribe request.
		String s = SERVER_URL + "m=thread&a=subscribe" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 取消关注
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject cannelSubscribe(int fid) throws APIException {
		String s = SERVER_URL + "m=my&a=cannel_subscribe" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 精明社投稿 获取二级评论数据列表
	 * 
	 * @param fid
	 * @param replyid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getSecondReply(int fid, int replyid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=reply&a=replytwolist" + "&fid=" + fid + "&replyid=" + replyid + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 精明社投稿 评论的评论
	 * 
	 * @param fid
	 * @param tid
	 * @param parentid
	 * @param threaduid
	 * @param touid
	 * @param tousername
	 * @param message
	 * @return
	 * @throws APIException
	 */
	public JSONObject replyComment(int fid, int tid, int parentid, int threaduid, int touid, String tousername, String message) throws APIException {
		// All seven fields and the token go in the body, and the token is also in the URL.
		// comment, by contrast, posts only fid, tid, message and the token to replyone.
		String url = SERVER_URL + "m=my&a=replytwo" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("tid", tid);
		params.add("parentid", parentid);
		params.add("threaduid", threaduid);
		params.add("touid", touid);
		params.add("tousername", tousername);
		params.add("message", message);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 评论赞
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject setGoods(int fid, int tid) throws APIException {
		// Builds exactly the same URL as levelup. getDown uses the same fid, tid and token with
		// the getdown action.
		String s = SERVER_URL + "m=thread&a=levelup&tid=" + tid + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 设置推荐
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject recommend(int fid, int tid) throws APIException {
		String s = SERVER_URL + "m=digest&a=dodigest&tid=" + tid + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	public JSONObject levelup(int fid, int tid) throws APIException {
		String s = SERVER_URL + "m=thread&a=levelup&tid=" + tid + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社帖子评论
	 * 
	 * @param fid
	 * @param tid
	 * @param message
	 * @return
	 * @throws APIException
	 */
	public JSONObject comment(int fid, int tid, String message) throws APIException {
		// Unlike replyComment, the URL carries no token; it is sent only in the body.
		String url = SERVER_URL + "m=reply&a=replyone";
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("tid", tid);
		params.add("message", message);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社帖子取消推荐
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getDown(int fid, int tid) throws APIException {
		String s = SERVER_URL + "m=thread&a=getdown&tid=" + tid + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社帖子举报
	 * 
	 * @param fid
	 * @param tid
	 * @param message
	 * @param type
	 * @return
	 * @throws APIException
	 */
	public JSONObject report(int fid, int tid, String message, String type) throws APIException {
		// Builds the request with Commons HttpClient rather than Http.
		String url = SERVER_URL + "m=thread&a=report";

		HttpClient client = new HttpClient();
		PostMethod post = new PostMethod(url);

		NameValuePair cookieP = new NameValuePair("cookie", COOKIE);
		NameValuePair fidP = new NameValuePair("fid", "" + fid);
		NameValuePair tidP = new NameValuePair("tid", "" + tid);
		NameValuePair messageP = new NameValuePair("message", message);
		NameValuePair typeP = new NameValuePair("type", type);
		// setQueryString replaces the whole query of the URL built above, so m and a are listed
		// again; without them the request would lose its action. Every field, message included,
		// goes in the query string, and the library encodes the values.
		post.setQueryString(new NameValuePair[] { new NameValuePair("m", "thread"), new NameValuePair("a", "report"), cookieP, fidP, tidP, messageP, typeP });

		try {
			client.executeMethod(post);
			String res = post.getResponseBodyAsString();
			// The response is read before the connection is released. If executeMethod throws, the
			// catch below turns the failure into APIException.
			post.releaseConnection();
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社-收藏
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject collect(int fid, int tid) throws APIException {
		// The token is in the URL, while fid and tid go in the body. uncollect sends the same
		// fields to unstore.
		String url = SERVER_URL + "m=thread&a=store&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("tid", tid);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 投稿社-取消收藏
	 * 
	 * @param fid
	 * @param tid
	 * @return
	 * @throws APIException
	 */
	public JSONObject uncollect(int fid, int tid) throws APIException {
		String url = SERVER_URL + "m=thread&a=unstore&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("tid", tid);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 回复社内消息
	 * 
	 * @param mid
	 * @param touid
	 * @param tousername
	 * @param fid
	 * @param message
	 * @param submid
	 * @return
	 * @throws APIException
	 */
	public JSONObject replyMessage(int mid, int touid, String tousername, int fid, String message, int submid) throws APIException {
		// replyMessage posts to my/messagetwo with mid, while replyMessage2 posts to message/add
		// with pid. Both send the token only in the body.
		String url = SERVER_URL + "m=my&a=messagetwo";
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("mid", mid);
		params.add("touid", touid);
		params.add("tousername", tousername);
		params.add("message", message);
		params.add("submid", submid);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 回复社外私信
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject replyMessage2(int fid, int pid, int submid, int touid, String tousername, String message) throws APIException {
		String url = SERVER_URL + "m=message&a=add";
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("pid", pid);
		params.add("submid", submid);
		params.add("touid", touid);
		params.add("tousername", tousername);
		params.add("message", message);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 点赞
	 * 
	 * @param fid
	 * @param touid
	 * @param replyid
	 * @return
	 * @throws APIException
	 */
	public JSONObject sayGood(int fid, int touid, int replyid) throws APIException {
		// Like is a GET carrying fid, touid, replyid and the token in the URL.
		String s = SERVER_URL + "m=reply&a=ajaxlaud" + "&fid=" + fid + "&touid=" + touid + "&replyid=" + replyid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 考级帖子评论列表
	 * 
	 * @param fid
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getComment(int fid, int tid, int page, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=reply&a=replyonelist" + "&fid=" + fid + "&tid=" + tid + "&page=" + page + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param contact
	 * @param content
	 * @return
	 * @throws APIException
	 */
	public JSONObject feedback(String contact, String content) throws APIException {
		// Posts only contact and content, with no token. feedbackTemporarily posts to the same
		// action with device details.
		String url = SERVER_URL + "m=feedback&a=add";
		APIParameters params = new APIParameters();
		params.add("contact", contact);
		params.add("content", content);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 检查新版本
	 * 
	 * @param version
	 * @return
	 * @throws APIException
	 */
	public JSONObject updateGarlelia(String version) throws APIException {
		// type=0 is always sent. The URL is logged only after a response arrives, so a failed
		// request leaves no log line.
		String url = SERVER_URL + "m=mobile&a=checkversion&v=" + version + "&type=0";
		try {
			String res = Http.get(url, null);
			AppUtils.systemOut("检测新版本：" + url);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 翻页查看项目组消息
	 * 
	 * @param page
	 * @param fid
	 * @param mid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getMessageByPage(int page, int fid, int mid, boolean isLogin) throws APIException {
		// The token is attached only when isLogin is true.
		String s = SERVER_URL + "m=message&a=view" + "&page=" + page + "&fid=" + fid + "&mid=" + mid + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 把复制字保存到草稿箱
	 * 
	 * @param content
	 * @param title
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject clipboardText(String content, String title) throws APIException, JSONException {
		// Only APIException is caught, so an unparsable reply escapes as JSONException, as
		// declared.
		String url = SERVER_URL + "m=draftbox&a=add_word" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("content", content);
		params.add("title", title);
		try {

			return new JSONObject(Http.post(url, params));
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}

	}

	/**
	 * 把复制url保存到草稿箱
	 * 
	 * @param content
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject clipboardURL(String content) throws APIException, JSONException {
		// Posts the copied link under the key url to add_url.
		String url = SERVER_URL + "m=draftbox&a=add_url" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("url", content);
		try {
			return new JSONObject(Http.post(url, params));
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}

	}

	/**
	 * 离开编辑页面，自动保存草稿到草稿箱
	 * 
	 * @return
	 * @throws APIException
	 * @throws JSONException
	 */
	public JSONObject keepThreadToDrafts(String content, String title) throws APIException, JSONException {
		// Sends exactly the same request as clipboardText.
		String url = SERVER_URL + "m=draftbox&a=add_word" + "&cookie=" + COOKIE;
		APIParameters params = new APIParameters();
		params.add("content", content);
		params.add("title", title);
		try {
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (APIException e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 获取未读消息总类
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getNewMessage() throws APIException {
		// Fetches unread-message information with only the token.
		String s = SERVER_URL + "m=my&a=newmessage" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 跳转页面广告数据
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getOnStart() throws APIException {
		// tag=1 is fixed, and no token is sent.
		String s = SERVER_URL + "m=adv&a=get_adv_index_info&tag=1";
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 获取广告列表
	 * 
	 * @param fid
	 * @param type
	 * @param address
	 * @param page
	 * @return
	 * @throws APIException
	 */
	public JSONObject getAdvertisement(int fid, int type, int address, int page, boolean isLogin) throws APIException {
		// The token is attached only when isLogin is true. All other values are ints placed
		// directly in the URL.
		String s = SERVER_URL + "m=adv&a=get_adv_info" + "&fid=" + fid + "&type=" + type + "&address=" + address + "&page=" + page + (isLogin ? ("&cookie=" + COOKIE) : "");

		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 未登录获取广告列表
	 * 
	 * @param type
	 * @param address
	 * @return
	 * @throws APIException
	 */
	public JSONObject getUnloginAdvertisement(int type, int address) throws APIException {
		// The logged-out listing always asks for page=1 and fid=1.
		String s = SERVER_URL + "m=adv&a=get_adv_info" + "&type=" + type + "&address=" + address + "&page=1&fid=1";
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 未登录下记录广告点击
	 * 
	 * @param type
	 * @param address
	 * @param aid
	 * @return
	 * @throws APIException
	 */
	public JSONObject clicUnloginAdvertisement(int type, int address, int aid) throws APIException {
		// The logged-out click record sends no fid and no token, only type, address and aid.
		String s = SERVER_URL + "m=adv&a=click" + "&type=" + type + "&address=" + address + "&aid=" + aid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 点击广告
	 * 
	 * @param fid
	 * @param type
	 * @param address
	 * @param aid
	 * @return
	 * @throws APIException
	 */
	public JSONObject clicAdvertisement(int fid, int type, int address, int aid, boolean isLogin) throws APIException {
		// Records an ad click, adding fid and optionally the token to the fields sent by the
		// logged-out variant.
		String s = SERVER_URL + "m=adv&a=click" + "&fid=" + fid + "&type=" + type + "&address=" + address + "&aid=" + aid + (isLogin ? ("&cookie=" + COOKIE) : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 我的版块-取消关注接口
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject cancleSubscribe(int fid) throws APIException {
		String s = SERVER_URL + "m=my&a=cannel_subscribe" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 精选社新动态：我推荐的文章成为精品，按日期分组
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getNewFeeds(int fid) throws APIException {
		String s = SERVER_URL + "m=thread&a=newfeeds" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 推荐列表：推荐过文章的人(digest, id 为 tid)、精选社的牛人(superuser)、话题的参与者(topic, id 为话题 id)
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getDigestUsers(String type, int fid, int id, int page) throws APIException {
		// type and id are sent as given, with no check here. The Javadoc lists which type goes
		// with which id.
		String s = SERVER_URL + "m=digest&a=users" + "&type=" + type + "&fid=" + fid + "&id=" + id + "&page=" + page + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 我在精选社的升级进度
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getUpgradeProgress(int fid) throws APIException {
		String s = SERVER_URL + "m=forum&a=progress" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 精选社数据统计（社长）
	 * 
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject getForumStatistics(int fid) throws APIException {
		String s = SERVER_URL + "m=forum&a=statistics" + "&fid=" + fid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 发起话题：引用一篇投稿(tid，可为 0)，可带一张图片
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject createTopic(int fid, int tid, String subject, String message, String imagesrc) throws APIException {
		// Every field goes in the POST body with the token. tid is sent even when it is 0.
		String url = SERVER_URL + "m=topic&a=create";
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("tid", tid);
		params.add("subject", subject);
		params.add("message", message);
		params.add("imagesrc", imagesrc);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 话题详情
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getTopic(int fid, int topicid, boolean isLogin) throws APIException {
		String s = SERVER_URL + "m=topic&a=view" + "&fid=" + fid + "&topicid=" + topicid + (isLogin ? "&cookie=" + COOKIE : "");
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 话题的回应，lastid 之后的一页
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getTopicReplies(int topicid, String lastid) throws APIException {
		// No token is sent. lastid is a String placed directly in the URL, and the next page
		// follows it.
		String s = SERVER_URL + "m=topic&a=replies" + "&topicid=" + topicid + "&lastid=" + lastid;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 回应话题：可引用一篇投稿(tid)、带一张图片
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject replyTopic(int fid, int topicid, int tid, String message, String imagesrc) throws APIException {
		String url = SERVER_URL + "m=topic&a=reply";
		APIParameters params = new APIParameters();
		params.add("fid", fid);
		params.add("topicid", topicid);
		params.add("tid", tid);
		params.add("message", message);
		params.add("imagesrc", imagesrc);
		params.add("cookie", COOKIE);
		try {
			String res = Http.post(url, params);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 下架(getdown，社长)或举报(report)话题
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject moderateTopic(int fid, int topicid, String action) throws APIException {
		// action becomes the a= value as is, with no escaping. Callers must pass an endpoint name
		// such as getdown or report.
		String s = SERVER_URL + "m=topic&a=" + action + "&fid=" + fid + "&topicid=" + topicid + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 文章列表：某人(uid，空为自己)推荐过的(digest)或发表的(thread)投稿，可只看一个精选社(fid，0 为全部)
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject getArticles(String type, String uid, int fid, int page) throws APIException {
		// A null uid becomes empty text rather than "null". For example, type "thread", uid null,
		// fid 0, page 1 gives "m=digest&a=list&type=thread&uid=&fid=0&page=1&cookie=" followed by
		// the token.
		String s = SERVER_URL + "m=digest&a=list" + "&type=" + type + "&uid=" + (uid == null ? "" : uid) + "&fid=" + fid + "&page=" + page
				+ "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 删除单个草稿箱数据
	 * 
	 * @param id
	 * @return
	 * @throws APIException
	 */
	public JSONObject removeDrafts(String id) throws APIException {
		// id is a String inserted into the URL unchanged, alongside the token.
		String s = SERVER_URL + "m=draftbox&a=delete" + "&id=" + id + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 清空所有草稿箱文章
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject removeAllDrafts() throws APIException {
		String s = SERVER_URL + "m=draftbox&a=clear" + "&cookie=" + COOKIE;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 授权码
	 * 
	 * @param params
	 * @return
	 */
	private APIParameters build_params(APIParameters params) {
		// Adds the token to the given object and returns that same object, so the caller's
		// parameters are changed in place.
		params.add("cookie", COOKIE);
		return params;

	}

	// 测试用的
	public JSONObject testAnalysis() throws APIException {
		try {
			// Ignores both SERVER_URL and COOKIE, requesting a fixed address with a fixed draft
			// id.
			String res = Http.get("http://10.0.0.106/mobile4.0/?m=draftbox&a=edit&cookie=YOUR_COOKIE&id=5", null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}

	}

	public JSONObject uploadImage(String base64) throws APIException {
		try {
			// The caller supplies Base64 text that is already encoded; this method performs no
			// encoding, unlike the avatar handling in modifyUserInfo.
			String url = SERVER_URL + "m=thread&a=upload_image" + "&cookie=" + COOKIE;
			APIParameters params = new APIParameters();
			params.add("image", base64);
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 意见反馈上传照片
	 * 
	 * @param base64
	 * @return
	 * @throws APIException
	 */
	public JSONObject uploadFeedbackImage(String base64) throws APIException {
		try {
			// Uploads a feedback picture without a token.
			String url = SERVER_URL + "m=feedback&a=upload_pic";
			APIParameters params = new APIParameters();
			params.add("image", base64);
			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @param isLogin
	 * @param pics
	 * @param phoneModel
	 * @param systemVersion
	 * @param withAndHeight
	 * @param apkVersion
	 * @return
	 * @throws APIException
	 */
	public JSONObject feedbackTemporarily(String content, boolean isLogin, String pics, String phoneModel, String systemVersion, String withAndHeight, String apkVersion) throws APIException {
		try {
			String url = SERVER_URL + "m=feedback&a=add";
			APIParameters params = new APIParameters();

			params.add("content", content);
			// The cookie key is always sent. A logged-out call sends it with an empty value.
			if (isLogin) {
				params.add("cookie", COOKIE);
			} else {

				params.add("cookie", "");
			}
			params.add("pics", pics);
			// The device details go out under mobile_type, os_version, creen_size and client_type,
			// in that order.
			params.add("mobile_type", phoneModel);
			params.add("os_version", systemVersion);
			params.add("creen_size", withAndHeight);
			params.add("client_type", apkVersion);

			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 提交图片名称 m=thread&a=create_image
	 * 
	 * @param path
	 * @param fid
	 * @return
	 * @throws APIException
	 */
	public JSONObject uploadImageName(String path, String fid) throws APIException {
		try {
			// fid is sent twice, in the URL and in the body, and path is sent under the key
			// images.
			String url = SERVER_URL + "m=thread&a=create_image&fid=" + fid + "&cookie=" + COOKIE;
			APIParameters params = new APIParameters();
			params.add("images", path);
			params.add("fid", fid);

			String s = Http.post(url, params);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	// m=draftbox&a=curr_count&cookie=
	public JSONObject getDraftsCount() throws APIException {
		try {
			String url = SERVER_URL + "m=draftbox&a=curr_count&cookie=" + COOKIE;

			String s = Http.get(url, null);
			return new JSONObject(s);
		} catch (Exception e) {
			throw new APIException("APIException错误" + e.getMessage());
		}
	}

	/**
	 * 我的，忘记密码，支持短信接口
	 * 
	 * @return
	 * @throws APIException
	 */
	public JSONObject checkSMS() throws APIException {
		// Sends no parameters and no token.
		String s = SERVER_URL + "m=mobilereg&a=check_api";
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

	/**
	 * 校验手机号是否已注册
	 * 
	 * @param phoneNum
	 * @return
	 * @throws APIException
	 */
	public JSONObject checkPhoneNum(String phoneNum) throws APIException {
		// The number is concatenated straight into the URL instead of going through APIParameters.
		String s = SERVER_URL + "m=mobilereg&a=check_telphone&telphone=" + phoneNum;
		try {
			String res = Http.get(s, null);
			return new JSONObject(res);
		} catch (Exception e) {
			throw new APIException("APIException:" + e.getMessage());
		}
	}

}
