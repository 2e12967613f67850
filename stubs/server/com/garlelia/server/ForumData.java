/*
 * Holds the whole forum in memory, seeded from a JSON document, and answers each API route with a
 * JSON envelope of errno (0 ok, 1 fail), errstr and data. call() fetches any draft-import URL
 * before taking the object's lock, then dispatch() picks the handler by route string under that
 * lock, which the public synchronized methods share. One counter, seq, stamps memberships, feeds,
 * threads, messages, replies, notices and letters, so comparing stamps with a user's seen marks
 * gives unread counts. Lists are paged five at a time, and most ids are the map's size plus one.
 */
package com.garlelia.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum stand-in's state, in memory: seeded with categories, boards and their presidents, a
 * 发言 and a 专题, adverts and the current version; everything else comes from the app's calls.
 * Every route of appwidget/API.java is answered from this state (see call()).
 */
public class ForumData {
	static final int PAGE = 5;

	public static class User {
		public int uid, sexId = 2, stageId, industryId, provinceId, allowpm;
		public String username, email = "", telphone = "", pwdMd5, token, avatar, signature = "";
		/** 已读到的消息序号：点评、留言、私信、通知 */
		public long seenReply, seenMessage, seenPm, seenNotice;
		/** 每个精选社上次看到的动态序号 */
		public Map<Integer, Long> seenForum = new HashMap<Integer, Long>();
	}

	public static class Category {
		public int cateid, parent;
		public String name, description;
	}

	public static class Forum {
		public int fid, cateid, modUid;
		public String name, icon, description;
		public boolean recommended;
		public long seq;
		/** 社员 → 加入时的序号 */
		public Map<Integer, Long> members = new LinkedHashMap<Integer, Long>();
		public Set<Integer> editors = new LinkedHashSet<Integer>();
	}

	public static class Thread {
		public int tid, fid, uid, stopicid;
		public String subject, content, summary, thumb, reason, dateline;
		public long seq;
		public boolean digest, down;
		public Set<Integer> recommenders = new LinkedHashSet<Integer>();
		public List<String> reports = new ArrayList<String>();
	}

	/** 精选社动态 */
	public static class Feed {
		public int id, fid, uid, tid, mid, stopicid;
		public String type, content, dateline;
	}

	/** 点评（parentid 为 0）与点评的回复 */
	public static class Reply {
		public int replyid, fid, tid, uid, parentid, touid;
		public String message, tousername = "", dateline;
		public long seq;
		public Set<Integer> lauds = new LinkedHashSet<Integer>();
	}

	/** 发言（pid 为 0）与发言的回复 */
	public static class Message {
		public int mid, fid, uid, pid, submid, touid;
		public String message, tousername = "", dateline;
		public long seq;
	}

	public static class Stopic {
		public int stopicid, fid;
		public String name, description, banner, dateline;
	}

	public static class Draft {
		public int id, uid;
		public String title, content, dateline;
	}

	public static class Pm {
		public int from, to;
		public String message, dateline;
		public long seq;
	}

	public static class Notice {
		public int uid, fid, tid;
		public String pmtype, message, dateline;
		public long seq;
	}

	/** 话题（可引用一篇投稿 tid）与它的回应 */
	public static class Topic {
		public int topicid, fid, uid, tid;
		public String subject, message, imagesrc, dateline;
		public boolean down;
		public List<String> reports = new ArrayList<String>();
	}

	public static class TopicReply {
		public int replyid, topicid, uid, tid;
		public String message, imagesrc, dateline;
	}

	public static class Advert {
		public int aid, tag, type, fid, clicks;
		public String url, linkurl;
	}

	public final String base;
	private final JSONObject options;
	private String version;
	private int upgradecode;
	private long seq;
	private final SecureRandom random = new SecureRandom();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	public final Map<Integer, Forum> forums = new LinkedHashMap<Integer, Forum>();
	public final Map<Integer, Thread> threads = new LinkedHashMap<Integer, Thread>();
	public final List<Feed> feeds = new ArrayList<Feed>();
	public final Map<Integer, Reply> replies = new LinkedHashMap<Integer, Reply>();
	public final Map<Integer, Message> messages = new LinkedHashMap<Integer, Message>();
	public final Map<Integer, Stopic> stopics = new LinkedHashMap<Integer, Stopic>();
	public final Map<Integer, Draft> drafts = new LinkedHashMap<Integer, Draft>();
	public final List<Pm> pms = new ArrayList<Pm>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	public final Map<Integer, TopicReply> topicReplies = new LinkedHashMap<Integer, TopicReply>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	public final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	public final Map<Integer, Set<Integer>> stores = new HashMap<Integer, Set<Integer>>();
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** 手机号 → 注册或找回密码时发出的短信验证码 */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final List<String> mails = new ArrayList<String>();

	ForumData(String base, JSONObject seed) throws JSONException {
		this.base = base;
		options = seed.getJSONObject("profile_options");
		version = seed.getJSONObject("version").getString("name");
		upgradecode = seed.getJSONObject("version").getInt("upgradecode");
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			User user = newUser(u.getString("username"), md5(u.getString("password")));
			user.email = u.getString("email");
			user.sexId = u.getInt("sex_id");
			user.provinceId = u.getInt("province_id");
		}
		list = seed.getJSONArray("categories");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			Category top = newCategory(c.getString("name"), c.getString("description"), 0);
			JSONArray children = c.getJSONArray("children");
			for (int j = 0; j < children.length(); j++) {
				newCategory(children.getString(j), "", top.cateid);
			}
		}
		list = seed.getJSONArray("boards");
		for (int i = 0; i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			newForum(b.getString("name"), b.getString("category"), b.getString("president"), b.getBoolean("recommended"), b.getString("description"));
		}
		list = seed.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			addMessage(forumNamed(m.getString("board")).fid, userNamed(m.getString("author")).uid, 0, 0, null, m.getString("message"));
		}
		list = seed.getJSONArray("stopics");
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			Stopic stopic = new Stopic();
			stopic.stopicid = stopics.size() + 1;
			stopic.fid = forumNamed(s.getString("board")).fid;
			stopic.name = s.getString("name");
			stopic.description = s.getString("description");
			stopic.banner = base + "/img/stopic_" + stopic.stopicid + ".png";
			stopic.dateline = now();
			stopics.put(stopic.stopicid, stopic);
			JSONObject t = s.getJSONObject("thread");
			threads.get(publish(stopic.fid, t.getString("subject"), t.getString("content"), "", "", 0, users.get(forums.get(stopic.fid).modUid))
					.getInt("tid")).stopicid = stopic.stopicid;
			Feed feed = addFeed(stopic.fid, forums.get(stopic.fid).modUid, "stopic", 0, stopic.name);
			feed.stopicid = stopic.stopicid;
		}
		list = seed.getJSONArray("adverts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			Advert advert = new Advert();
			advert.aid = adverts.size() + 1;
			advert.tag = a.getInt("tag");
			advert.type = a.getInt("type");
			advert.fid = a.getInt("fid");
			advert.url = base + "/img/" + a.getString("image");
			advert.linkurl = a.getString("linkurl");
			adverts.add(advert);
		}
	}

	// ------------------------------------------------------------------ helpers

	static String md5(String s) throws JSONException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() throws JSONException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static JSONObject reply(int errno, String errstr) throws JSONException {
		return new JSONObject().put("errno", errno).put("errstr", errstr).put("data", new JSONObject());
	}

	static JSONObject ok(String errstr) throws JSONException {
		return reply(0, errstr);
	}

	static JSONObject fail(String errstr) throws JSONException {
		return reply(1, errstr);
	}

	static int intOf(Map<String, String> p, String key) throws JSONException {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(Map<String, String> p, String key) throws JSONException {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	/** page n (1-based) of a list */
	static <T> List<T> page(List<T> list, int page) throws JSONException {
		int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	static int maxPage(List<?> list) throws JSONException {
		return Math.max(1, (list.size() + PAGE - 1) / PAGE);
	}

	private String option(String name, int index) throws JSONException {
		JSONArray names = options.getJSONArray(name);
		return index >= 0 && index < names.length() ? names.getString(index) : names.getString(0);
	}

	private String token() throws JSONException {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private User newUser(String username, String pwdMd5) throws JSONException {
		User user = new User();
		user.uid = users.size() + 1;
		user.username = username;
		user.pwdMd5 = pwdMd5;
		user.avatar = base + "/img/avatar_" + user.uid + ".png";
		users.put(user.uid, user);
		return user;
	}

	private Category newCategory(String name, String description, int parent) throws JSONException {
		Category category = new Category();
		category.cateid = categories.size() + 1;
		category.name = name;
		category.description = description;
		category.parent = parent;
		categories.put(category.cateid, category);
		return category;
	}

	/** a board in that category, its president its first member */
	public synchronized void newForum(String name, String category, String president, boolean recommended, String description) throws JSONException {
		Forum forum = new Forum();
		forum.fid = forums.size() + 1;
		forum.name = name;
		forum.cateid = categoryNamed(category).cateid;
		forum.modUid = userNamed(president).uid;
		forum.recommended = recommended;
		forum.description = description;
		forum.icon = base + "/img/forum_small_" + forum.fid + ".png";
		forum.seq = ++seq;
		forum.members.put(forum.modUid, forum.seq);
		forums.put(forum.fid, forum);
	}

	private Category categoryNamed(String name) throws JSONException {
		for (Category c : categories.values()) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		throw new IllegalArgumentException("no category " + name);
	}

	/** the top category a category belongs to */
	public int categoryOf(int cateid) {
		Category c = categories.get(cateid);
		return c.parent == 0 ? c.cateid : c.parent;
	}

	public User userNamed(String name) throws JSONException {
		for (User u : users.values()) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	public Forum forumNamed(String name) throws JSONException {
		for (Forum f : forums.values()) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** The user whose token the request carries as cookie, or null. */
	User me(Map<String, String> p) throws JSONException {
		String cookie = str(p, "cookie");
		if (cookie.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (cookie.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	private Feed addFeed(int fid, int uid, String type, int tid, String content) throws JSONException {
		Feed feed = new Feed();
		feed.id = (int) ++seq;
		feed.fid = fid;
		feed.uid = uid;
		feed.type = type;
		feed.tid = tid;
		feed.content = content;
		feed.dateline = now();
		feeds.add(feed);
		return feed;
	}

	private Message addMessage(int fid, int uid, int pid, int submid, User to, String text) throws JSONException {
		Message m = new Message();
		m.mid = messages.size() + 1;
		m.fid = fid;
		m.uid = uid;
		m.pid = pid;
		m.submid = submid;
		if (to != null) {
			m.touid = to.uid;
			m.tousername = to.username;
		}
		m.message = text;
		m.dateline = now();
		m.seq = ++seq;
		messages.put(m.mid, m);
		if (pid == 0) {
			addFeed(fid, uid, "message", 0, text).mid = m.mid;
		}
		return m;
	}

	private void notice(int uid, String pmtype, Thread thread, String message) throws JSONException {
		Notice n = new Notice();
		n.uid = uid;
		n.pmtype = pmtype;
		n.fid = thread == null ? 0 : thread.fid;
		n.tid = thread == null ? 0 : thread.tid;
		n.message = message;
		n.dateline = now();
		n.seq = ++seq;
		notices.add(n);
	}

	String roleName(Forum forum, User user) throws JSONException {
		if (user != null && forum.modUid == user.uid) {
			return "社长";
		}
		return user != null && forum.editors.contains(user.uid) ? "小编" : "社员";
	}

	boolean canManage(Forum forum, User user) throws JSONException {
		return user != null && (forum.modUid == user.uid || forum.editors.contains(user.uid));
	}

	/** 0 没关注，1 我关注了他，2 互相关注 */
	String mutual(User viewer, int uid) throws JSONException {
		if (viewer == null) {
			return "0";
		}
		boolean iFollow = followsOf(viewer.uid).contains(uid);
		boolean heFollows = followsOf(uid).contains(viewer.uid);
		return iFollow ? (heFollows ? "2" : "1") : "0";
	}

	Set<Integer> followsOf(int uid) throws JSONException {
		Set<Integer> set = follows.get(uid);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			follows.put(uid, set);
		}
		return set;
	}

	List<Integer> fansOf(int uid) throws JSONException {
		List<Integer> fans = new ArrayList<Integer>();
		for (User u : users.values()) {
			if (followsOf(u.uid).contains(uid)) {
				fans.add(u.uid);
			}
		}
		return fans;
	}

	Set<Integer> storesOf(int uid) throws JSONException {
		Set<Integer> set = stores.get(uid);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			stores.put(uid, set);
		}
		return set;
	}

	private String saveUpload(String base64) throws JSONException {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		String name = "u" + (uploads.size() + 1) + ".png";
		uploads.put(name, bytes);
		return base + "/upload/" + name;
	}

	byte[] upload(String name) throws JSONException {
		return uploads.get(name);
	}

	/** The APK of the current version: a placeholder of a fixed size, the same bytes each time. */
	public byte[] apk() throws JSONException {
		byte[] bytes = new byte[64 * 1024];
		byte[] stamp = ("Garlelia " + version + " ").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = stamp[i % stamp.length];
		}
		return bytes;
	}

	public synchronized void setVersion(String version, int upgradecode) throws JSONException {
		this.version = version;
		this.upgradecode = upgradecode;
	}

	private static int[] versionNumbers(String v) throws JSONException {
		String[] parts = v.split("\\.");
		int[] n = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			n[i] = Integer.parseInt(parts[i].replaceAll("\\D", "0"));
		}
		return n;
	}

	static boolean older(String v, String than) throws JSONException {
		int[] a = versionNumbers(v), b = versionNumbers(than);
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static String plain(String html) throws JSONException {
		return html.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").trim();
	}

	private static String summary(String html) throws JSONException {
		String text = plain(html);
		return text.length() > 60 ? text.substring(0, 60) : text;
	}

	private static String firstImage(String html) throws JSONException {
		Matcher m = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']").matcher(html);
		return m.find() ? m.group(1) : "";
	}

	// ------------------------------------------------------------------ routing

	public JSONObject call(String route, Map<String, String> p) throws JSONException {
		// 取网址的文章在锁外进行：网址可能就在本服务器上
		String page = route.equals("draftbox&add_url") || route.equals("draftbox&get_post_by_url") ? fetch(str(p, "url")) : null;
		synchronized (this) {
			return dispatch(route, p, page);
		}
	}

	private JSONObject dispatch(String route, Map<String, String> p, String page) throws JSONException {
		switch (route) {
		case "adv&get_adv_index_info":
			return splashAdvert();
		case "adv&get_adv_info":
			return advert(intOf(p, "type"), intOf(p, "fid"));
		case "adv&click":
			return clickAdvert(intOf(p, "aid"));
		case "mobile&checkversion":
			return checkVersion(str(p, "v"));
		case "index&get_category_list":
			return categoryList(intOf(p, "cateid"));
		case "index&index":
			return forumList(p, me(p));
		case "index&get_forum_info":
			return forumInfo(intOf(p, "fid"), me(p));
		case "index&myindex":
			return me(p) == null ? fail("请先登录") : myIndex(me(p));
		case "my&newmessage":
			return newMessage(me(p));
		case "user&login":
			return login(str(p, "email"), str(p, "password"));
		case "user&reg":
			return register(str(p, "email"), "", str(p, "username"), str(p, "password"));
		case "user&forgotpwd":
			return forgotPasswordByEmail(str(p, "email"));
		case "user&logout":
			return logout(me(p));
		case "mobilereg&check_api":
			return ok("");
		case "mobilereg&check_telphone":
			return checkTelphone(str(p, "telphone"));
		case "mobilereg&index":
			return registerByPhone(str(p, "telphone"), str(p, "username"), str(p, "password"));
		case "mobilereg&forgotpwd":
			return forgotPasswordByPhone(str(p, "telphone"));
		case "mobilereg&dochange":
			return changePassword(str(p, "telphone"), str(p, "password"), str(p, "activation"));
		case "my&profile":
			return me(p) == null ? fail("请先登录") : profile(me(p));
		case "thread&index":
		case "thread&classic":
		case "thread&mod_public":
			return forumFeeds(route.substring(7), intOf(p, "fid"), intOf(p, "page"), intOf(p, "maxid"), me(p));
		case "thread&getfcount":
		case "thread&get_classic_fcount":
		case "thread&get_mod_public_fcount":
		case "thread&get_x_fcount":
			return feedCounts(route.substring(7), intOf(p, "fid"));
		case "thread&subscribe":
			return join(intOf(p, "fid"), me(p));
		case "my&cannel_subscribe":
			return leave(intOf(p, "fid"), me(p));
		case "thread&beditor":
			return becomeEditor(intOf(p, "fid"), me(p));
		case "forum&get_topic_list":
			return topicList(intOf(p, "fid"), intOf(p, "stopicid"), intOf(p, "page"));
		case "thread&view":
			return threadView(intOf(p, "fid"), intOf(p, "tid"), me(p));
		case "reply&replyonelist":
			return comments(intOf(p, "tid"), intOf(p, "page"), me(p));
		case "reply&replyone":
			return comment(intOf(p, "fid"), intOf(p, "tid"), str(p, "message"), me(p));
		case "reply&replytwolist":
			return commentReplies(intOf(p, "replyid"), me(p));
		case "my&replytwo":
			return replyComment(intOf(p, "parentid"), intOf(p, "touid"), str(p, "message"), me(p));
		case "reply&ajaxlaud":
			return laud(intOf(p, "replyid"), me(p));
		case "thread&store":
		case "thread&unstore":
			return store(route.equals("thread&store"), intOf(p, "tid"), me(p));
		case "thread&report":
			return report(intOf(p, "tid"), str(p, "type"), str(p, "message"), me(p));
		case "digest&dodigest":
		case "thread&levelup":
		case "thread&getdown":
			return manage(route, intOf(p, "tid"), me(p));
		case "thread&upload_image":
		case "thread&create_image":
			return uploadImage(str(p, route.equals("thread&upload_image") ? "image" : "images"), me(p));
		case "draftbox&index":
			return me(p) == null ? fail("请先登录") : draftList(me(p), intOf(p, "page"));
		case "draftbox&edit":
			return draft(intOf(p, "id"), me(p));
		case "draftbox&save":
			return saveDraft(intOf(p, "id"), str(p, "title"), p.get("content"), me(p));
		case "draftbox&add_word":
			return saveDraft(0, str(p, "title"), p.get("content"), me(p));
		case "draftbox&add_url":
		case "draftbox&get_post_by_url":
			return importUrl(route.equals("draftbox&add_url"), str(p, "url"), page, me(p));
		case "draftbox&delete":
		case "draftbox&clear":
			return deleteDrafts(route.equals("draftbox&clear") ? -1 : intOf(p, "id"), me(p));
		case "draftbox&curr_count":
			return draftCount(me(p));
		case "draftbox&select_forum":
			return forumsToPost(me(p));
		case "draftbox&publish":
			return publish(intOf(p, "fid"), str(p, "title"), p.get("content"), str(p, "reason"), str(p, "thumb"), intOf(p, "id"), me(p));
		case "my&index":
		case "ta&index":
			return center(route.startsWith("my") ? me(p) : users.get(intOf(p, "uid")), me(p));
		case "my&forums":
		case "ta&forums":
			return userForums(route.startsWith("my") ? me(p) : users.get(intOf(p, "uid")), intOf(p, "page"));
		case "my&threads":
		case "ta&threads":
			return userThreads(route.startsWith("my") ? me(p) : users.get(intOf(p, "uid")), intOf(p, "page"));
		case "my&fans":
		case "ta&fans":
		case "my&follows":
		case "ta&follows":
		case "my&contacts":
			return people(route.substring(route.indexOf('&') + 1), route.startsWith("my") ? me(p) : users.get(intOf(p, "uid")), me(p), intOf(p, "page"),
					route.startsWith("my"));
		case "my&add_follow":
		case "my&cancel_follow":
			return follow(route.equals("my&add_follow"), intOf(p, "uid"), me(p));
		case "store&index":
			return me(p) == null ? fail("请先登录") : collection(me(p), intOf(p, "page"));
		case "my&resetinfo":
			return resetInfo(p, me(p));
		case "message&view":
			return speak(intOf(p, "mid"), intOf(p, "page"));
		case "my&messagetwo":
		case "message&add":
			return replySpeak(intOf(p, route.equals("message&add") ? "pid" : "mid"), intOf(p, "submid"), intOf(p, "touid"), str(p, "message"), me(p));
		case "notice&reply":
		case "notice&messages":
		case "notice&pminbox":
		case "notice&notices":
			return me(p) == null ? fail("请先登录") : inbox(route.substring(7), me(p), intOf(p, "page"));
		case "my&chats":
			return me(p) == null ? fail("请先登录") : chats(me(p), intOf(p, "fromuid"));
		case "user&sendpm":
			return sendPm(intOf(p, "touid"), str(p, "message"), me(p));
		case "so&index":
		case "so&forum":
		case "so&user":
		case "so&thread":
			return search(route.substring(3), str(p, "keyword"), intOf(p, "page"), me(p));
		case "feedback&upload_pic":
			JSONObject uploaded = ok("上传成功");
			uploaded.getJSONObject("data").put("img_src", saveUpload(str(p, "image")));
			return str(p, "image").isEmpty() ? fail("没有图片") : uploaded;
		case "feedback&add":
			return feedback(p, me(p));
		case "thread&newfeeds":
			return me(p) == null ? fail("请先登录") : digestedFeeds(intOf(p, "fid"), me(p));
		case "digest&users":
			return digestUsers(str(p, "type"), intOf(p, "fid"), intOf(p, "id"), intOf(p, "page"), me(p));
		case "forum&progress":
			return me(p) == null ? fail("请先登录") : progress(intOf(p, "fid"), me(p));
		case "forum&statistics":
			return statistics(intOf(p, "fid"), me(p));
		case "digest&list":
			return articles(str(p, "type"), str(p, "uid").isEmpty() ? me(p) : users.get(intOf(p, "uid")), intOf(p, "fid"), intOf(p, "page"));
		case "topic&create":
			return createTopic(intOf(p, "fid"), intOf(p, "tid"), str(p, "subject"), str(p, "message"), str(p, "imagesrc"), me(p));
		case "topic&view":
			return topicView(intOf(p, "topicid"), me(p));
		case "topic&replies":
			return topicRepliesAfter(intOf(p, "topicid"), intOf(p, "lastid"));
		case "topic&reply":
			return replyTopic(intOf(p, "topicid"), intOf(p, "tid"), str(p, "message"), str(p, "imagesrc"), me(p));
		case "topic&getdown":
		case "topic&report":
			return moderateTopic(route.equals("topic&getdown"), intOf(p, "topicid"), me(p));
		default:
			return fail("未知的请求：" + route);
		}
	}

	// ------------------------------------------------------------------ adverts, version

	private JSONObject splashAdvert() throws JSONException {
		for (Advert a : adverts) {
			if (a.tag == 1) {
				JSONObject r = ok("");
				r.getJSONObject("data").put("aid", a.aid).put("url", a.url);
				return r;
			}
		}
		return fail("暂时没有广告");
	}

	private JSONObject advert(int type, int fid) throws JSONException {
		for (Advert a : adverts) {
			if (a.tag == 0 && a.type == type && (a.fid == 0 || a.fid == fid)) {
				JSONObject r = ok("");
				r.getJSONObject("data").put("aid", a.aid).put("url", a.url).put("linkurl", a.linkurl);
				return r;
			}
		}
		JSONObject r = fail("暂时没有广告");
		r.getJSONObject("data").put("aid", 0).put("url", "").put("linkurl", "");
		return r;
	}

	private JSONObject clickAdvert(int aid) throws JSONException {
		for (Advert a : adverts) {
			if (a.aid == aid) {
				a.clicks++;
				return ok("");
			}
		}
		return fail("没有这个广告");
	}

	public synchronized int clicks(int aid) throws JSONException {
		for (Advert a : adverts) {
			if (a.aid == aid) {
				return a.clicks;
			}
		}
		return 0;
	}

	private JSONObject checkVersion(String v) throws JSONException {
		JSONObject r = ok("");
		boolean update = !v.isEmpty() && older(v, version);
		r.put("upgradecode", update ? upgradecode : 0);
		r.put("downurl", update ? base + "/download/garlelia-" + version + ".apk" : "");
		return r;
	}

	// ------------------------------------------------------------------ categories, boards

	private JSONObject categoryList(int cateid) throws JSONException {
		JSONObject r = ok("");
		JSONArray list = new JSONArray();
		for (Category c : categories.values()) {
			if (c.parent == cateid) {
				list.put(new JSONObject().put("category",
						new JSONObject().put("cateid", c.cateid).put("name", c.name).put("description", c.description)));
			}
		}
		return r.put("data", list);
	}

	private JSONObject lastFeed(Forum forum) throws JSONException {
		JSONObject last = new JSONObject().put("type", "post").put("content", "").put("is_icon", "0").put("fid", String.valueOf(forum.fid))
				.put("tid", "0");
		for (Feed f : feeds) {
			if (f.fid == forum.fid && visible(f)) {
				last.put("type", f.type).put("content", f.content).put("tid", String.valueOf(f.tid))
						.put("is_icon", f.type.equals("digest") ? "1" : f.type.equals("threadgrade") ? "2" : "0");
			}
		}
		return last;
	}

	private boolean visible(Feed f) throws JSONException {
		return f.tid == 0 || !threads.get(f.tid).down;
	}

	private JSONObject forumItem(Forum forum, User viewer) throws JSONException {
		return new JSONObject().put("fid", forum.fid).put("name", forum.name).put("icon", forum.icon)
				.put("users", forum.members.size()).put("editors", forum.editors.size())
				.put("modname", users.get(forum.modUid).username)
				.put("is_add", viewer != null && forum.members.containsKey(viewer.uid) ? "1" : "0")
				.put("last_feed", lastFeed(forum));
	}

	/** 推荐(digest=1)、最新(latest=1) 或某分类(category=cateid，含其子分类) 的精选社 */
	private JSONObject forumList(Map<String, String> p, User viewer) throws JSONException {
		List<Forum> list = new ArrayList<Forum>();
		int cateid = intOf(p, "category");
		for (Forum f : forums.values()) {
			if (str(p, "digest").equals("1") ? f.recommended
					: str(p, "latest").equals("1") || f.cateid == cateid || categories.get(f.cateid).parent == cateid) {
				list.add(f);
			}
		}
		if (str(p, "latest").equals("1")) {
			Collections.reverse(list);
		}
		JSONArray flist = new JSONArray();
		for (Forum f : page(list, intOf(p, "page"))) {
			flist.put(forumItem(f, viewer));
		}
		JSONObject r = list.isEmpty() ? fail("暂时没有数据") : ok("");
		r.getJSONObject("data").put("max_page", maxPage(list)).put("flist", flist);
		return r;
	}

	private JSONObject forumInfo(int fid, User viewer) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null) {
			return fail("该精选社不存在");
		}
		JSONObject r = ok("");
		r.put("is_forum_manage", viewer != null && forum.modUid == viewer.uid ? 1 : 0);
		r.put("is_editor", viewer != null && forum.editors.contains(viewer.uid) ? 1 : 0);
		r.put("is_subscribes", viewer != null && forum.members.containsKey(viewer.uid) ? 1 : 0);
		r.put("ustars", roleName(forum, viewer));
		int digests = 0;
		for (Thread t : threads.values()) {
			if (t.fid == fid && t.digest && !t.down) {
				digests++;
			}
		}
		r.getJSONObject("data").put("fid", fid).put("name", forum.name).put("modname", users.get(forum.modUid).username)
				.put("icon", forum.icon).put("users", forum.members.size()).put("editors_num", forum.editors.size())
				.put("digest_thread_count", digests).put("description", forum.description);
		return r;
	}

	private int newFeeds(User user, Forum forum) throws JSONException {
		long seen = user.seenForum.containsKey(forum.fid) ? user.seenForum.get(forum.fid) : forum.members.get(user.uid);
		int n = 0;
		for (Feed f : feeds) {
			if (f.fid == forum.fid && f.id > seen && visible(f)) {
				n++;
			}
		}
		return n;
	}

	/** 个人首页：加入的精选社和自己的精选社 */
	private JSONObject myIndex(User user) throws JSONException {
		JSONObject r = ok("");
		JSONArray added = new JSONArray();
		Object myforum = "";
		for (Forum f : forums.values()) {
			if (!f.members.containsKey(user.uid)) {
				continue;
			}
			if (f.modUid == user.uid && myforum.equals("")) {
				long seen = user.seenForum.containsKey(f.fid) ? user.seenForum.get(f.fid) : 0;
				int newUsers = 0, newDings = 0;
				for (long joined : f.members.values()) {
					newUsers += joined > seen ? 1 : 0;
				}
				for (Feed feed : feeds) {
					newDings += feed.fid == f.fid && feed.id > seen && feed.type.equals("digest") ? 1 : 0;
				}
				myforum = new JSONObject().put("fid", f.fid).put("name", f.name).put("icon", f.icon)
						.put("logoutfeeds", newFeeds(user, f)).put("logoutusers", newUsers).put("logoutdings", newDings);
			} else {
				JSONObject last = lastFeed(f);
				added.put(new JSONObject().put("fid", f.fid).put("icon", f.icon).put("name", f.name)
						.put("logoutfeeds", newFeeds(user, f)).put("cn_ustars", roleName(f, user))
						.put("last_feed", last.getString("content").isEmpty() ? (Object) "" : last));
			}
		}
		r.getJSONObject("data").put("user_info", new JSONObject().put("modavatar", user.avatar).put("username", user.username))
				.put("added_forum_list", added.length() == 0 ? (Object) "" : added).put("myforum", myforum);
		return r;
	}

	// ------------------------------------------------------------------ account

	private JSONObject loggedIn(User user, String errstr) throws JSONException {
		user.token = token();
		return ok(errstr).put("garlelia_auth", user.token);
	}

	private JSONObject login(String id, String pwdMd5) throws JSONException {
		for (User u : users.values()) {
			if (!id.isEmpty() && (id.equalsIgnoreCase(u.email) || id.equals(u.telphone))) {
				return u.pwdMd5.equalsIgnoreCase(pwdMd5) ? loggedIn(u, "登录成功") : fail("密码错误");
			}
		}
		return fail("该账号不存在");
	}

	private JSONObject register(String email, String telphone, String username, String password) throws JSONException {
		if ((email.isEmpty() && telphone.isEmpty()) || username.isEmpty() || password.isEmpty()) {
			return fail("注册信息不能为空");
		}
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		for (User u : users.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) {
				return fail("该邮箱已被注册");
			}
			if (!telphone.isEmpty() && telphone.equals(u.telphone)) {
				return fail("该手机号已注册");
			}
			if (username.equals(u.username)) {
				return fail("该用户名已被使用");
			}
		}
		User user = newUser(username, md5(password));
		user.email = email;
		user.telphone = telphone;
		return loggedIn(user, "注册成功");
	}

	private User userByPhone(String telphone) throws JSONException {
		for (User u : users.values()) {
			if (!telphone.isEmpty() && telphone.equals(u.telphone)) {
				return u;
			}
		}
		return null;
	}

	private String sendSms(String telphone, String purpose) throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + telphone, code);
		System.out.println("[forum stand-in] SMS to " + telphone + ": 您的" + (purpose.equals("reg") ? "注册" : "找回密码") + "验证码是 " + code);
		return code;
	}

	public synchronized String smsCode(String purpose, String telphone) throws JSONException {
		return smsCodes.get(purpose + telphone);
	}

	private JSONObject checkTelphone(String telphone) throws JSONException {
		if (!telphone.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		if (userByPhone(telphone) != null) {
			return fail("该手机号已注册");
		}
		JSONObject r = ok("验证码已发送");
		r.getJSONObject("data").put("activation", sendSms(telphone, "reg"));
		return r;
	}

	private JSONObject registerByPhone(String telphone, String username, String password) throws JSONException {
		if (smsCode("reg", telphone) == null) {
			return fail("请先获取验证码");
		}
		JSONObject r = register("", telphone, username, password);
		if (r.getInt("errno") == 0) {
			smsCodes.remove("reg" + telphone);
		}
		return r;
	}

	private JSONObject forgotPasswordByPhone(String telphone) throws JSONException {
		if (userByPhone(telphone) == null) {
			return fail("该手机号未注册");
		}
		JSONObject r = ok("验证码已发送，请注意查收短信");
		r.getJSONObject("data").put("activation", md5(sendSms(telphone, "forgot") + "!@#$_a1"));
		return r;
	}

	private JSONObject changePassword(String telphone, String password, String code) throws JSONException {
		User user = userByPhone(telphone);
		if (user == null || code.isEmpty() || !code.equals(smsCode("forgot", telphone))) {
			return fail("验证码错误");
		}
		if (password.isEmpty()) {
			return fail("密码不能为空");
		}
		user.pwdMd5 = md5(password);
		user.token = null;
		smsCodes.remove("forgot" + telphone);
		return ok("密码修改成功");
	}

	private JSONObject forgotPasswordByEmail(String email) throws JSONException {
		for (User u : users.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) {
				String mail = "To " + email + ": 重置密码请访问 " + base + "/reset/" + md5(u.pwdMd5 + u.uid);
				mails.add(mail);
				System.out.println("[forum stand-in] mail " + mail);
				return ok("重置密码的邮件已发送到您的邮箱");
			}
		}
		return fail("该邮箱未注册");
	}

	private JSONObject logout(User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		user.token = null;
		return ok("退出成功");
	}

	JSONObject userInfo(User user) throws JSONException {
		return new JSONObject().put("uid", user.uid).put("username", user.username).put("avatar", user.avatar)
				.put("signature", user.signature).put("sex", option("sexes", user.sexId))
				.put("stage", option("stages", user.stageId)).put("stage_id", user.stageId)
				.put("industry", option("industries", user.industryId)).put("industry_id", user.industryId)
				.put("province", option("provinces", user.provinceId)).put("province_id", user.provinceId);
	}

	private JSONObject profile(User user) throws JSONException {
		JSONObject r = ok("");
		r.getJSONObject("data").put("user_info", userInfo(user));
		return r;
	}

	// ------------------------------------------------------------------ messages

	private JSONObject newMessage(User user) throws JSONException {
		JSONObject r = user == null ? fail("请先登录") : ok("");
		int reply = 0, message = 0, pm = 0, notice = 0;
		if (user != null) {
			for (Reply x : replies.values()) {
				reply += x.seq > user.seenReply && x.uid != user.uid && replyTo(x) == user.uid ? 1 : 0;
			}
			for (Message x : messages.values()) {
				message += x.seq > user.seenMessage && x.touid == user.uid ? 1 : 0;
			}
			for (Pm x : pms) {
				pm += x.seq > user.seenPm && x.to == user.uid ? 1 : 0;
			}
			for (Notice x : notices) {
				notice += x.seq > user.seenNotice && x.uid == user.uid ? 1 : 0;
			}
		}
		r.getJSONObject("data").put("total", reply + message + pm + notice).put("new_reply", reply > 0 ? 1 : 0)
				.put("new_message", message > 0 ? 1 : 0).put("new_pm", pm > 0 ? 1 : 0).put("new_notice", notice > 0 ? 1 : 0);
		return r;
	}

	/** 点评发给投稿作者，点评的回复发给被回复的人 */
	int replyTo(Reply reply) throws JSONException {
		return reply.parentid == 0 ? threads.get(reply.tid).uid : reply.touid;
	}

	// ------------------------------------------------------------------ a board's feeds

	private JSONObject feedItem(Feed f) throws JSONException {
		User author = users.get(f.uid);
		Thread t = f.tid == 0 ? null : threads.get(f.tid);
		return new JSONObject().put("id", f.id).put("type", f.type).put("fid", f.fid).put("forum_name", forums.get(f.fid).name).put("tid", f.tid).put("uid", f.uid)
				.put("username", author.username).put("avatar", author.avatar).put("dateline", f.dateline)
				.put("subject", t == null ? f.content : t.subject)
				.put("summary", t == null ? "" : f.type.equals("reply") ? f.content : t.summary)
				.put("thumb", t == null ? "" : t.thumb).put("message_id", f.mid).put("stopicid", f.stopicid);
	}

	/** 全部动态(index)、精品(classic)、社长发布(mod_public：社长的投稿、专题、发言)，新的在前 */
	private List<Feed> feedsOf(String tab, Forum forum) throws JSONException {
		List<Feed> list = new ArrayList<Feed>();
		for (Feed f : feeds) {
			boolean published = f.uid == forum.modUid && (f.type.equals("post") || f.type.equals("stopic") || f.type.equals("message"));
			if (f.fid == forum.fid && visible(f) && (tab.equals("classic") ? f.type.equals("threadgrade") : !tab.equals("mod_public") || published)) {
				list.add(0, f);
			}
		}
		return list;
	}

	private JSONObject forumFeeds(String tab, int fid, int page, int maxid, User viewer) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null) {
			return fail("该精选社不存在");
		}
		List<Feed> list = feedsOf(tab, forum);
		if (viewer != null && forum.members.containsKey(viewer.uid)) {
			viewer.seenForum.put(fid, seq);
		}
		List<Feed> shown = new ArrayList<Feed>();
		if (maxid > 0) {
			for (Feed f : list) {
				if (f.id > maxid) {
					shown.add(f);
				}
			}
		} else {
			shown = page(list, page);
		}
		JSONArray data = new JSONArray();
		for (Feed f : shown) {
			data.put(feedItem(f));
		}
		JSONObject r = ok("").put("data", data).put("maxid", list.isEmpty() ? 0 : list.get(0).id)
				.put("max_page", maxPage(list)).put("forum_name", forum.name);
		for (Stopic s : stopics.values()) {
			if (s.fid == fid) {
				r.put("top_stopic", new JSONObject().put("banner", s.banner).put("title", s.name).put("stopicid", String.valueOf(s.stopicid)));
			}
		}
		if (viewer != null && forum.editors.contains(viewer.uid)) {
			int recommended = 0, entered = 0;
			for (Thread t : threads.values()) {
				if (t.recommenders.contains(viewer.uid)) {
					recommended++;
					entered += t.digest ? 1 : 0;
				}
			}
			r.put("user_upgrade_info", new JSONObject().put("numerator", entered).put("denominator", 10)
					.put("digestnum", recommended).put("digestrate", recommended == 0 ? 0.0 : (double) entered / recommended));
		}
		return r;
	}

	private JSONObject feedCounts(String which, int fid) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null) {
			return fail("该精选社不存在");
		}
		int all = feedsOf("index", forum).size(), classic = feedsOf("classic", forum).size(), mod = feedsOf("mod_public", forum).size();
		JSONObject r = ok("");
		JSONObject data = r.getJSONObject("data");
		if (which.equals("get_x_fcount")) {
			data.put("all_feedcount", all).put("classic_feedcount", classic).put("public_feedcount", mod);
		} else {
			data.put("feedcount", which.equals("getfcount") ? all : which.equals("get_classic_fcount") ? classic : mod);
		}
		return r;
	}

	private JSONObject join(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (user == null) {
			return fail("请先登录");
		}
		if (forum == null) {
			return fail("该精选社不存在");
		}
		if (!forum.members.containsKey(user.uid)) {
			forum.members.put(user.uid, ++seq);
		}
		return ok("加入成功");
	}

	private JSONObject leave(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (user == null) {
			return fail("请先登录");
		}
		if (forum == null || !forum.members.containsKey(user.uid)) {
			return fail("您还没有加入该精选社");
		}
		if (forum.modUid == user.uid) {
			return fail("社长不能退出自己的精选社");
		}
		forum.members.remove(user.uid);
		forum.editors.remove(user.uid);
		user.seenForum.remove(fid);
		return ok("已退出该精选社");
	}

	private JSONObject becomeEditor(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (user == null) {
			return fail("请先登录");
		}
		if (forum == null || !forum.members.containsKey(user.uid)) {
			return fail("请先加入该精选社");
		}
		if (forum.modUid == user.uid || forum.editors.contains(user.uid)) {
			return fail("您已经是该社的" + roleName(forum, user));
		}
		forum.editors.add(user.uid);
		notice(forum.modUid, "1", null, user.username + " 成为了 " + forum.name + " 的小编");
		return ok("恭喜您成为小编");
	}

	private JSONObject topicList(int fid, int stopicid, int page) throws JSONException {
		Stopic stopic = stopics.get(stopicid);
		if (stopic == null || stopic.fid != fid) {
			return fail("该专题不存在");
		}
		Forum forum = forums.get(fid);
		User mod = users.get(forum.modUid);
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads.values()) {
			if (t.stopicid == stopicid && !t.down) {
				list.add(0, t);
			}
		}
		JSONArray items = new JSONArray();
		for (Thread t : page(list, page)) {
			items.put(threadItem(t));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("max_page", maxPage(list)).put("stopic_threads", items)
				.put("stopic", new JSONObject().put("name", stopic.name).put("description", stopic.description)
						.put("banner", stopic.banner).put("modname", mod.username).put("forum_name", forum.name)
						.put("dateline", stopic.dateline).put("avatar", mod.avatar));
		return r;
	}

	/** 投稿在列表中的样子 */
	JSONObject threadItem(Thread t) throws JSONException {
		return new JSONObject().put("fid", t.fid).put("tid", t.tid).put("subject", t.subject).put("summary", t.summary)
				.put("thumb", t.thumb).put("dateline", t.dateline).put("forum_name", forums.get(t.fid).name)
				.put("is_digest", t.digest ? "1" : "0").put("username", users.get(t.uid).username).put("replies", String.valueOf(commentCount(t.tid)));
	}

	// ------------------------------------------------------------------ a thread, its comments

	private Thread thread(int tid) throws JSONException {
		Thread t = threads.get(tid);
		return t == null || t.down ? null : t;
	}

	private JSONObject threadView(int fid, int tid, User viewer) throws JSONException {
		Thread t = thread(tid);
		if (t == null) {
			return fail("该投稿不存在或已下架");
		}
		Forum forum = forums.get(t.fid);
		User author = users.get(t.uid);
		int count = commentCount(tid);
		JSONObject r = ok("");
		r.getJSONObject("data").put("fid", t.fid).put("tid", tid).put("subject", t.subject).put("content", t.content)
				.put("forum_name", forum.name).put("username", author.username).put("uid", author.uid).put("avatar", author.avatar)
				.put("dateline", t.dateline).put("replies", count).put("is_digest", t.digest ? 1 : 0)
				.put("is_store", viewer != null && storesOf(viewer.uid).contains(tid) ? 1 : 0)
				.put("is_editor", viewer != null && forum.editors.contains(viewer.uid) ? 1 : 0)
				.put("is_forum_manage", viewer != null && forum.modUid == viewer.uid ? 1 : 0).put("ustars", roleName(forum, author));
		return r;
	}

	/** 投稿正文的网页（WebView 打开） */
	synchronized String threadPage(Map<String, String> p) throws JSONException {
		Thread t = thread(intOf(p, "tid"));
		if (t == null) {
			return "<html><head><meta charset=\"utf-8\"></head><body><p>该投稿不存在或已下架</p></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + t.subject + "</title></head><body><h1>" + t.subject + "</h1><p>"
				+ users.get(t.uid).username + " " + t.dateline + "</p><div>" + t.content + "</div></body></html>";
	}

	private JSONObject commentItem(Reply x) throws JSONException {
		User u = users.get(x.uid);
		int count = 0;
		for (Reply y : replies.values()) {
			count += y.parentid == x.replyid ? 1 : 0;
		}
		Thread t = threads.get(x.tid);
		return new JSONObject().put("replyid", x.replyid).put("uid", x.uid).put("username", u.username).put("avatar", u.avatar)
				.put("dateline", x.dateline).put("message", x.message).put("replies", count).put("lauds", x.lauds.size())
				.put("ustars", roleName(forums.get(t.fid), u));
	}

	/** 一篇投稿的点评，新的在前 */
	private JSONObject comments(int tid, int page, User viewer) throws JSONException {
		if (thread(tid) == null) {
			return fail("该投稿不存在或已下架").put("max_page", 0).put("is_top", 0).put("data", new JSONArray());
		}
		List<Reply> list = new ArrayList<Reply>();
		for (Reply x : replies.values()) {
			if (x.tid == tid && x.parentid == 0) {
				list.add(0, x);
			}
		}
		JSONArray data = new JSONArray();
		for (Reply x : page(list, page)) {
			data.put(commentItem(x));
		}
		return ok("").put("max_page", maxPage(list)).put("is_top", 0).put("data", data);
	}

	private Reply addReply(Thread t, User from, int parentid, User to, String message) throws JSONException {
		Reply x = new Reply();
		x.replyid = replies.size() + 1;
		x.fid = t.fid;
		x.tid = t.tid;
		x.uid = from.uid;
		x.parentid = parentid;
		if (to != null) {
			x.touid = to.uid;
			x.tousername = to.username;
		}
		x.message = message;
		x.dateline = now();
		x.seq = ++seq;
		replies.put(x.replyid, x);
		return x;
	}

	private JSONObject comment(int fid, int tid, String message, User user) throws JSONException {
		Thread t = thread(tid);
		if (user == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该投稿不存在或已下架");
		}
		if (message.isEmpty()) {
			return fail("点评内容不能为空");
		}
		Reply x = addReply(t, user, 0, null, message);
		addFeed(t.fid, user.uid, "reply", tid, plain(message));
		return ok("点评成功").put("replyid", String.valueOf(x.replyid));
	}

	private JSONObject commentReplies(int replyid, User viewer) throws JSONException {
		Reply x = replies.get(replyid);
		if (x == null || x.parentid != 0) {
			return fail("该点评不存在");
		}
		Thread t = threads.get(x.tid);
		JSONObject data = commentItem(x).put("threaduid", String.valueOf(t.uid)).put("tid", t.tid).put("subject", t.subject)
				.put("forumname", forums.get(t.fid).name).put("posts", String.valueOf(commentCount(t.tid)))
				.put("islauds", viewer != null && x.lauds.contains(viewer.uid) ? 1 : 0);
		JSONArray list = new JSONArray();
		for (Reply y : replies.values()) {
			if (y.parentid == replyid) {
				User u = users.get(y.uid);
				list.put(new JSONObject().put("id", y.replyid).put("uid", y.uid).put("username", u.username).put("avatar", u.avatar)
						.put("touid", y.touid).put("tousername", y.tousername).put("message", y.message).put("dateline", y.dateline));
			}
		}
		return ok("").put("data", data.put("replytwo", list));
	}

	/** 回复点评：回复给 touid（没有时给点评者） */
	private JSONObject replyComment(int parentid, int touid, String message, User user) throws JSONException {
		Reply parent = replies.get(parentid);
		if (user == null) {
			return fail("请先登录");
		}
		if (parent == null || parent.parentid != 0 || thread(parent.tid) == null) {
			return fail("该点评不存在");
		}
		if (message.isEmpty()) {
			return fail("回复内容不能为空");
		}
		User to = users.containsKey(touid) ? users.get(touid) : users.get(parent.uid);
		addReply(threads.get(parent.tid), user, parentid, to, message);
		return ok("回复成功");
	}

	private JSONObject laud(int replyid, User user) throws JSONException {
		Reply x = replies.get(replyid);
		if (user == null) {
			return fail("请先登录");
		}
		if (x == null) {
			return fail("该点评不存在");
		}
		if (!x.lauds.add(user.uid)) {
			return fail("您已经赞过了");
		}
		return ok("赞成功");
	}

	private JSONObject store(boolean add, int tid, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (thread(tid) == null) {
			return fail("该投稿不存在或已下架");
		}
		if (add) {
			return storesOf(user.uid).add(tid) ? ok("收藏成功") : fail("您已经收藏过了");
		}
		return storesOf(user.uid).remove(tid) ? ok("已取消收藏") : fail("您还没有收藏");
	}

	private JSONObject report(int tid, String type, String message, User user) throws JSONException {
		Thread t = thread(tid);
		if (user == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该投稿不存在或已下架");
		}
		t.reports.add(user.username + "：" + type + (message.isEmpty() ? "" : "，" + message));
		return ok("举报成功，我们会尽快处理");
	}

	/** 小编和社长：推荐(dodigest)、加精(levelup)、下架(getdown) */
	private JSONObject manage(String route, int tid, User user) throws JSONException {
		Thread t = thread(tid);
		if (user == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该投稿不存在或已下架");
		}
		Forum forum = forums.get(t.fid);
		if (!canManage(forum, user)) {
			return fail("只有小编和社长才能这样做");
		}
		if (route.equals("digest&dodigest")) {
			if (!t.recommenders.add(user.uid)) {
				return fail("您已经推荐过了");
			}
			addFeed(t.fid, user.uid, "digest", tid, t.subject);
			return ok("推荐成功");
		}
		if (route.equals("thread&levelup")) {
			if (t.digest) {
				return fail("该投稿已在精品库中");
			}
			t.digest = true;
			addFeed(t.fid, user.uid, "threadgrade", tid, t.subject);
			notice(t.uid, "5", t, t.subject);
			for (int uid : t.recommenders) {
				notice(uid, "6", t, t.subject);
			}
			return ok("已加入精品库");
		}
		t.down = true;
		return ok("已下架");
	}

	// ------------------------------------------------------------------ drafts, publishing

	private JSONObject uploadImage(String base64, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (base64.isEmpty()) {
			return fail("没有图片");
		}
		JSONObject r = ok("上传成功");
		r.getJSONObject("data").put("url", saveUpload(base64));
		return r;
	}

	private List<Draft> draftsOf(User user) throws JSONException {
		List<Draft> list = new ArrayList<Draft>();
		for (Draft d : drafts.values()) {
			if (d.uid == user.uid) {
				list.add(0, d);
			}
		}
		return list;
	}

	private JSONObject draftList(User user, int page) throws JSONException {
		List<Draft> list = draftsOf(user);
		JSONArray items = new JSONArray();
		for (Draft d : page(list, page)) {
			items.put(new JSONObject().put("id", d.id).put("title", d.title).put("content", d.content).put("dateline", d.dateline));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("draft_list", items).put("page", String.valueOf(Math.max(page, 1))).put("max_page", maxPage(list));
		return r;
	}

	private Draft ownDraft(int id, User user) throws JSONException {
		Draft d = drafts.get(id);
		return d != null && user != null && d.uid == user.uid ? d : null;
	}

	private JSONObject draft(int id, User user) throws JSONException {
		Draft d = ownDraft(id, user);
		if (d == null) {
			return fail("该草稿不存在");
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("id", d.id).put("title", d.title).put("content", d.content);
		return r;
	}

	/** id 为 0 时新建草稿 */
	private JSONObject saveDraft(int id, String title, String content, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		content = content == null ? "" : content;
		if (title.isEmpty() && plain(content).isEmpty() && firstImage(content).isEmpty()) {
			return fail("草稿内容不能为空");
		}
		Draft d = id == 0 ? new Draft() : ownDraft(id, user);
		if (d == null) {
			return fail("该草稿不存在");
		}
		if (id == 0) {
			d.id = drafts.size() == 0 ? 1 : Collections.max(drafts.keySet()) + 1;
			d.uid = user.uid;
			drafts.put(d.id, d);
		}
		d.title = title;
		d.content = content;
		d.dateline = now();
		return ok(id == 0 ? "已保存到草稿箱" : "保存成功");
	}

	/** 网页的内容，取不到时为 null */
	private static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 一个网址的文章：标题和正文 */
	private JSONObject importUrl(boolean toDrafts, String url, String html, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (html == null) {
			return fail("无法打开该网址");
		}
		Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
		Matcher body = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(html);
		String subject = title.find() ? plain(title.group(1)) : url;
		String content = (body.find() ? body.group(1) : html).replaceAll("(?is)<script.*?</script>", "").trim();
		if (toDrafts) {
			return saveDraft(0, subject, content, user);
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("title", subject).put("content", content);
		return r;
	}

	/** id 为 -1 时清空草稿箱 */
	private JSONObject deleteDrafts(int id, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (id == -1) {
			for (Draft d : draftsOf(user)) {
				drafts.remove(d.id);
			}
			return ok("草稿箱已清空");
		}
		return ownDraft(id, user) != null && drafts.remove(id) != null ? ok("删除成功") : fail("该草稿不存在");
	}

	private JSONObject draftCount(User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("draft_count", draftsOf(user).size());
		return r;
	}

	/** 可以投稿的精选社：加入了的 */
	private JSONObject forumsToPost(User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		JSONArray list = new JSONArray();
		for (Forum f : forums.values()) {
			if (f.members.containsKey(user.uid)) {
				list.put(new JSONObject().put("fid", f.fid).put("name", f.name));
			}
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("forum_list", list);
		return r;
	}

	private JSONObject publish(int fid, String title, String content, String reason, String thumb, int draftId, User user) throws JSONException {
		Forum forum = forums.get(fid);
		content = content == null ? "" : content;
		if (user == null) {
			return fail("请先登录");
		}
		if (forum == null) {
			return fail("请选择精选社");
		}
		if (!forum.members.containsKey(user.uid)) {
			return fail("请先加入该精选社");
		}
		if (title.isEmpty() || (plain(content).isEmpty() && firstImage(content).isEmpty())) {
			return fail("标题和内容不能为空");
		}
		Thread t = new Thread();
		t.tid = threads.size() + 1;
		t.fid = fid;
		t.uid = user.uid;
		t.subject = title;
		t.content = content;
		t.summary = summary(content);
		t.thumb = thumb.isEmpty() || thumb.equals("null") ? firstImage(content) : thumb;
		t.reason = reason;
		t.dateline = now();
		t.seq = ++seq;
		threads.put(t.tid, t);
		addFeed(fid, user.uid, "post", t.tid, title);
		if (draftId > 0 && ownDraft(draftId, user) != null) {
			drafts.remove(draftId);
		}
		return ok("发布成功").put("tid", t.tid);
	}

	// ------------------------------------------------------------------ people

	/** 个人中心的动态：投稿、进入精品、推荐、点评、发言、专题 */
	private JSONArray activity(User user) throws JSONException {
		List<Object[]> items = new ArrayList<Object[]>();
		for (Thread t : threads.values()) {
			if (t.down) {
				continue;
			}
			if (t.uid == user.uid) {
				items.add(new Object[] { t.seq, "post", t, null, null });
				if (t.digest) {
					items.add(new Object[] { t.seq, "threadgrade", t, null, null });
				}
			}
			if (t.recommenders.contains(user.uid)) {
				items.add(new Object[] { t.seq, "digest", t, null, null });
			}
		}
		for (Reply x : replies.values()) {
			if (x.uid == user.uid && x.parentid == 0 && thread(x.tid) != null) {
				items.add(new Object[] { x.seq, "reply", threads.get(x.tid), x, null });
			}
		}
		for (Message m : messages.values()) {
			if (m.uid == user.uid && m.pid == 0) {
				items.add(new Object[] { m.seq, "message", null, null, m });
			}
		}
		for (Stopic st : stopics.values()) {
			if (forums.get(st.fid).modUid == user.uid) {
				items.add(new Object[] { 0L, "stopic", null, null, null, st });
			}
		}
		Collections.sort(items, (a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		JSONArray list = new JSONArray();
		for (Object[] item : items) {
			Thread t = (Thread) item[2];
			Reply x = (Reply) item[3];
			Message m = (Message) item[4];
			Stopic st = item.length > 5 ? (Stopic) item[5] : null;
			int fid = t != null ? t.fid : m != null ? m.fid : st.fid;
			JSONObject o = new JSONObject().put("type", item[1]).put("fid", fid).put("name", forums.get(fid).name)
					.put("tid", t == null ? 0 : t.tid).put("subject", t == null ? "" : t.subject)
					.put("summary", t == null ? "" : t.summary).put("thumb", t == null ? "" : t.thumb)
					.put("dateline", x != null ? x.dateline : m != null ? m.dateline : st != null ? st.dateline : t.dateline)
					.put("reply_id", x == null ? 0 : x.replyid).put("message_id", m == null ? 0 : m.mid)
					.put("message", m == null ? "" : m.message).put("stopic_name", st == null ? "" : st.name)
					.put("stopic_id", st == null ? 0 : st.stopicid).put("icon", st == null ? "" : st.banner)
					.put("threadreply", new JSONArray().put(new JSONObject().put("message", x == null ? "" : x.message)
							.put("username", user.username)));
			list.put(o);
		}
		return list;
	}

	private JSONObject center(User user, User viewer) throws JSONException {
		if (user == null) {
			return fail(viewer == null ? "请先登录" : "该用户不存在");
		}
		int forumCount = 0, threadCount = 0;
		String forumname = "";
		for (Forum f : forums.values()) {
			forumCount += f.members.containsKey(user.uid) ? 1 : 0;
			forumname = f.modUid == user.uid && forumname.isEmpty() ? f.name : forumname;
		}
		for (Thread t : threads.values()) {
			threadCount += t.uid == user.uid && !t.down ? 1 : 0;
		}
		JSONObject info = userInfo(user).put("forums", forumCount).put("threads", threadCount)
				.put("follows", followsOf(user.uid).size()).put("fans", fansOf(user.uid).size()).put("allowpm", user.allowpm)
				.put("forumname", forumname);
		JSONObject r = ok("");
		r.getJSONObject("data").put("user_info", info).put("forum_list", activity(user))
				.put("ismutual", Integer.parseInt(mutual(viewer, user.uid)));
		return r;
	}

	private JSONObject userForums(User user, int page) throws JSONException {
		if (user == null) {
			return fail("该用户不存在");
		}
		List<Forum> list = new ArrayList<Forum>();
		for (Forum f : forums.values()) {
			if (f.members.containsKey(user.uid)) {
				list.add(f);
			}
		}
		JSONArray items = new JSONArray();
		for (Forum f : page(list, page)) {
			items.put(new JSONObject().put("fid", f.fid).put("name", f.name).put("icon", f.icon).put("cn_ustars", roleName(f, user))
					.put("last_feed", lastFeed(f)));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("max_page", maxPage(list)).put("page", String.valueOf(Math.max(page, 1))).put("forum_list", items);
		return r;
	}

	private JSONObject userThreads(User user, int page) throws JSONException {
		if (user == null) {
			return fail("该用户不存在");
		}
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads.values()) {
			if (t.uid == user.uid && !t.down) {
				list.add(0, t);
			}
		}
		JSONArray items = new JSONArray();
		for (Thread t : page(list, page)) {
			items.put(threadItem(t));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("max_page", String.valueOf(maxPage(list))).put("page", String.valueOf(Math.max(page, 1)))
				.put("threads_list", items);
		return r;
	}

	private JSONObject person(User u, User viewer) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("name", u.username).put("avatar", u.avatar).put("signature", u.signature)
				.put("stage", option("stages", u.stageId)).put("industry", option("industries", u.industryId))
				.put("ismutual", mutual(viewer, u.uid));
	}

	/** 粉丝(fans)、关注(follows)、联系人(contacts：关注的人和粉丝)；自己的列表中 ismutual 为是否互相关注(1/0) */
	private JSONObject people(String which, User user, User viewer, int page, boolean own) throws JSONException {
		if (user == null) {
			return fail(viewer == null ? "请先登录" : "该用户不存在");
		}
		Set<Integer> uids = new LinkedHashSet<Integer>();
		if (!which.equals("fans")) {
			uids.addAll(followsOf(user.uid));
		}
		if (!which.equals("follows")) {
			uids.addAll(fansOf(user.uid));
		}
		List<Integer> list = new ArrayList<Integer>(uids);
		JSONArray items = new JSONArray();
		for (int uid : which.equals("contacts") ? list : page(list, page)) {
			JSONObject item = person(users.get(uid), viewer);
			items.put(own ? item.put("ismutual", mutual(user, uid).equals("2") ? "1" : "0") : item);
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put(which.equals("follows") ? "follows_list" : which.equals("fans") ? "fans_list" : "contacts_list", items)
				.put("page", String.valueOf(Math.max(page, 1))).put("max_page", String.valueOf(maxPage(list)));
		return r;
	}

	private JSONObject follow(boolean add, int uid, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (!users.containsKey(uid) || uid == user.uid) {
			return fail("不能关注该用户");
		}
		if (add) {
			return followsOf(user.uid).add(uid) ? ok("关注成功") : fail("您已经关注了");
		}
		return followsOf(user.uid).remove(uid) ? ok("已取消关注") : fail("您还没有关注");
	}

	private JSONObject collection(User user, int page) throws JSONException {
		List<Thread> list = new ArrayList<Thread>();
		for (int tid : storesOf(user.uid)) {
			if (thread(tid) != null) {
				list.add(0, threads.get(tid));
			}
		}
		JSONArray items = new JSONArray();
		for (Thread t : page(list, page)) {
			items.put(threadItem(t));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("max_page", maxPage(list)).put("my_store_list", items);
		return r;
	}

	private JSONObject resetInfo(Map<String, String> p, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (p.containsKey("signature")) {
			user.signature = str(p, "signature");
		}
		if (p.containsKey("sex_id")) {
			user.sexId = intOf(p, "sex_id");
		}
		if (p.containsKey("stage_id")) {
			user.stageId = intOf(p, "stage_id");
		}
		if (p.containsKey("industry_id")) {
			user.industryId = intOf(p, "industry_id");
		}
		if (p.containsKey("province_id")) {
			user.provinceId = intOf(p, "province_id");
		}
		if (!str(p, "avatar").isEmpty()) {
			user.avatar = saveUpload(str(p, "avatar"));
		}
		return profile(user).put("errstr", "修改成功");
	}

	// ------------------------------------------------------------------ 发言, messages, notices, letters

	private JSONObject speak(int mid, int page) throws JSONException {
		Message m = messages.get(mid);
		if (m == null || m.pid != 0) {
			return fail("该发言不存在");
		}
		List<Message> list = new ArrayList<Message>();
		for (Message x : messages.values()) {
			if (x.pid == mid) {
				list.add(x);
			}
		}
		JSONArray items = new JSONArray();
		for (Message x : page(list, page)) {
			User u = users.get(x.uid);
			items.put(new JSONObject().put("id", x.mid).put("uid", x.uid).put("username", u.username).put("avatar", u.avatar)
					.put("touid", x.touid).put("tousername", x.tousername).put("message", x.message).put("dateline", x.dateline));
		}
		User author = users.get(m.uid);
		JSONObject r = ok("").put("max_page", maxPage(list));
		r.getJSONObject("data").put("mid", mid).put("fid", m.fid).put("uid", m.uid).put("username", author.username)
				.put("avatar", author.avatar).put("message", m.message).put("dateline", m.dateline).put("replies", items);
		return r;
	}

	private JSONObject replySpeak(int mid, int submid, int touid, String message, User user) throws JSONException {
		Message m = messages.get(mid);
		if (user == null) {
			return fail("请先登录");
		}
		if (m == null || m.pid != 0) {
			return fail("该发言不存在");
		}
		if (message.isEmpty()) {
			return fail("回复内容不能为空");
		}
		User to = users.containsKey(touid) ? users.get(touid) : users.get(m.uid);
		addMessage(m.fid, user.uid, mid, submid, to, message);
		return ok("回复成功");
	}

	/** 评论我的(reply)、留言(messages)、私信(pminbox)、通知(notices)，新的在前；看过即为已读 */
	private JSONObject inbox(String which, User user, int page) throws JSONException {
		JSONArray items = new JSONArray();
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (which.equals("reply")) {
			for (Reply x : replies.values()) {
				if (x.uid != user.uid && replyTo(x) == user.uid && thread(x.tid) != null) {
					Thread t = threads.get(x.tid);
					User u = users.get(x.uid);
					list.add(0, new JSONObject().put("replyid", x.replyid).put("parentid", x.parentid)
							.put("uid", x.uid).put("username", u.username).put("modavatar", u.avatar).put("message", x.message)
							.put("dateline", x.dateline).put("fid", x.fid).put("tid", x.tid).put("subject", t.subject).put("thumb", t.thumb));
				}
			}
			user.seenReply = seq;
		} else if (which.equals("messages")) {
			for (Message x : messages.values()) {
				if (x.touid == user.uid) {
					User u = users.get(x.uid);
					list.add(0, new JSONObject().put("fid", x.fid).put("mid", x.pid).put("submid", x.mid).put("uid", x.uid)
							.put("username", u.username).put("avatar", u.avatar).put("message", x.message).put("dateline", x.dateline)
							.put("forum_name", forums.get(x.fid).name));
				}
			}
			user.seenMessage = seq;
		} else if (which.equals("pminbox")) {
			Map<Integer, Pm> last = new LinkedHashMap<Integer, Pm>();
			for (Pm x : pms) {
				if (x.to == user.uid || x.from == user.uid) {
					int other = x.to == user.uid ? x.from : x.to;
					last.remove(other);
					last.put(other, x);
				}
			}
			for (Map.Entry<Integer, Pm> e : last.entrySet()) {
				User u = users.get(e.getKey());
				list.add(0, new JSONObject().put("pmid", Math.min(user.uid, u.uid) * 100000 + Math.max(user.uid, u.uid))
						.put("fromuid", u.uid).put("username", u.username).put("avatar", u.avatar)
						.put("message", e.getValue().message).put("dateline", e.getValue().dateline));
			}
			user.seenPm = seq;
		} else {
			for (Notice n : notices) {
				if (n.uid == user.uid) {
					list.add(0, new JSONObject().put("pmtype", n.pmtype).put("fid", String.valueOf(n.fid)).put("tid", String.valueOf(n.tid))
							.put("forum_name", n.fid == 0 ? "精选社" : forums.get(n.fid).name)
							.put("icon", n.fid == 0 ? base + "/img/notice.png" : forums.get(n.fid).icon)
							.put("message", n.message).put("dateline", n.dateline));
				}
			}
			user.seenNotice = seq;
		}
		for (JSONObject o : page(list, page)) {
			items.put(o);
		}
		JSONObject r = list.isEmpty() ? fail("暂时没有数据") : ok("");
		String key = which.equals("reply") ? "myreply_list" : which.equals("messages") ? "mymessage_list"
				: which.equals("pminbox") ? "mypminbox_list" : "mynotices_list";
		r.getJSONObject("data").put("max_page", maxPage(list)).put(key, items);
		return r;
	}

	/** 与 fromuid 的私信，新的在前 */
	private JSONObject chats(User user, int fromuid) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Pm x : pms) {
			if ((x.from == user.uid && x.to == fromuid) || (x.from == fromuid && x.to == user.uid)) {
				items.add(0, new JSONObject().put("message", x.message).put("dateline", x.dateline)
						.put("avatar", users.get(x.from).avatar).put("direction", x.from == user.uid ? 1 : 0));
			}
		}
		return ok("").put("data", new JSONArray(items));
	}

	private JSONObject sendPm(int touid, String message, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (!users.containsKey(touid) || touid == user.uid) {
			return fail("不能给该用户发私信");
		}
		if (message.isEmpty()) {
			return fail("私信内容不能为空");
		}
		Pm pm = new Pm();
		pm.from = user.uid;
		pm.to = touid;
		pm.message = message;
		pm.dateline = now();
		pm.seq = ++seq;
		pms.add(pm);
		return ok("发送成功");
	}

	// ------------------------------------------------------------------ search, feedback

	private JSONObject search(String which, String keyword, int page, User viewer) throws JSONException {
		JSONObject r = keyword.isEmpty() ? fail("请输入关键词") : ok("");
		JSONObject data = r.getJSONObject("data");
		if (keyword.isEmpty()) {
			return r;
		}
		List<JSONObject> forumHits = new ArrayList<JSONObject>(), userHits = new ArrayList<JSONObject>(), threadHits = new ArrayList<JSONObject>();
		for (Forum f : forums.values()) {
			if (f.name.contains(keyword)) {
				forumHits.add(forumItem(f, viewer));
			}
		}
		for (User u : users.values()) {
			if (u.username.contains(keyword)) {
				userHits.add(person(u, viewer));
			}
		}
		for (Thread t : threads.values()) {
			if (!t.down && t.subject.contains(keyword)) {
				threadHits.add(0, threadItem(t));
			}
		}
		List<JSONObject> hits = which.equals("forum") ? forumHits : which.equals("user") ? userHits : threadHits;
		if (which.equals("index")) {
			data.put("forum_count", forumHits.size()).put("user_count", userHits.size()).put("thread_count", threadHits.size())
					.put("forum", new JSONArray(page(forumHits, 1))).put("user", new JSONArray(page(userHits, 1)));
		}
		data.put(which.equals("index") ? "thread" : which, new JSONArray(page(hits, page))).put("max_page", maxPage(hits));
		if (which.equals("forum")) {
			data.put("forum_count", forumHits.size());
		} else if (which.equals("user")) {
			data.put("user_count", userHits.size());
		} else if (which.equals("thread")) {
			data.put("thread_count", threadHits.size());
		}
		return r;
	}

	private JSONObject feedback(Map<String, String> p, User user) throws JSONException {
		if (str(p, "content").isEmpty()) {
			return fail("反馈内容不能为空");
		}
		Map<String, String> item = new LinkedHashMap<String, String>(p);
		item.remove("cookie");
		item.remove("m");
		item.remove("a");
		item.put("uid", user == null ? "" : String.valueOf(user.uid));
		feedbacks.add(item);
		return ok("感谢您的反馈");
	}
	// ------------------------------------------------------------------ the other version's screens

	/** 我推荐过、已成精品的投稿，按日期分组，新的在前 */
	private JSONObject digestedFeeds(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null) {
			return fail("该精选社不存在");
		}
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads.values()) {
			if (t.fid == fid && t.digest && !t.down && t.recommenders.contains(user.uid)) {
				list.add(0, t);
			}
		}
		JSONObject data = new JSONObject();
		for (Thread t : list) {
			String day = t.dateline.substring(0, 10);
			if (!data.has(day)) {
				data.put(day, new JSONArray());
			}
			int editors = 0;
			for (int uid : t.recommenders) {
				editors += forum.editors.contains(uid) ? 1 : 0;
			}
			data.getJSONArray(day).put(new JSONObject().put("tid", t.tid).put("subject", t.subject).put("posts", commentCount(t.tid))
					.put("dateline", t.dateline).put("all_digests", t.recommenders.size()).put("45_digests", editors));
		}
		return ok("").put("data", data);
	}

	/** 推荐过投稿的人(digest)，精选社的社长与小编(superuser)，话题的参与者(topic) */
	private JSONObject digestUsers(String type, int fid, int id, int page, User viewer) throws JSONException {
		List<Integer> uids = new ArrayList<Integer>();
		if (type.equals("digest") && thread(id) != null) {
			uids.addAll(thread(id).recommenders);
		} else if (type.equals("superuser") && forums.containsKey(fid)) {
			uids.add(forums.get(fid).modUid);
			uids.addAll(forums.get(fid).editors);
		} else if (type.equals("topic") && topic(id) != null) {
			uids.addAll(participants(id));
		} else {
			return fail("没有这个列表");
		}
		JSONArray items = new JSONArray();
		for (int uid : page(uids, page)) {
			items.put(person(users.get(uid), viewer));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("user_list", items).put("max_page", maxPage(uids));
		return r;
	}

	/** 我在精选社的进度：投稿、精品、待审（还不是精品）、成功率，以及推荐过的投稿数 */
	private JSONObject progress(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null || !forum.members.containsKey(user.uid)) {
			return fail("请先加入该精选社");
		}
		int mine = 0, goods = 0, index = 0;
		for (Thread t : threads.values()) {
			if (t.fid == fid && !t.down) {
				mine += t.uid == user.uid ? 1 : 0;
				goods += t.uid == user.uid && t.digest ? 1 : 0;
				index += t.recommenders.contains(user.uid) ? 1 : 0;
			}
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("username", user.username).put("avatar", user.avatar).put("level", roleName(forum, user))
				.put("threads", mine).put("goods", goods).put("ready", mine - goods).put("index", index)
				.put("success_rate", mine == 0 ? 0 : goods * 100 / mine);
		return r;
	}

	/** 精选社数据统计，只给社长：小编、投稿、精品数，每位小编的投稿与精品 */
	private JSONObject statistics(int fid, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (forum == null || user == null || forum.modUid != user.uid) {
			return fail("只有社长才能查看");
		}
		int all = 0, goods = 0;
		JSONArray list = new JSONArray();
		for (Thread t : threads.values()) {
			all += t.fid == fid && !t.down ? 1 : 0;
			goods += t.fid == fid && !t.down && t.digest ? 1 : 0;
		}
		for (int uid : forum.editors) {
			int mine = 0, good = 0;
			for (Thread t : threads.values()) {
				mine += t.fid == fid && !t.down && t.uid == uid ? 1 : 0;
				good += t.fid == fid && !t.down && t.uid == uid && t.digest ? 1 : 0;
			}
			list.put(new JSONObject().put("uid", uid).put("username", users.get(uid).username).put("threads", mine).put("goods", good));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("editors", forum.editors.size()).put("threads", all).put("goods", goods).put("editor_list", list);
		return r;
	}

	private Topic topic(int topicid) throws JSONException {
		Topic t = topics.get(topicid);
		return t == null || t.down ? null : t;
	}

	/** 回应过话题的人，先回应的在前 */
	private Set<Integer> participants(int topicid) throws JSONException {
		Set<Integer> uids = new LinkedHashSet<Integer>();
		for (TopicReply x : topicReplies.values()) {
			if (x.topicid == topicid) {
				uids.add(x.uid);
			}
		}
		return uids;
	}

	private int commentCount(int tid) throws JSONException {
		int count = 0;
		for (Reply x : replies.values()) {
			count += x.tid == tid && x.parentid == 0 ? 1 : 0;
		}
		return count;
	}

	private JSONObject createTopic(int fid, int tid, String subject, String message, String imagesrc, User user) throws JSONException {
		Forum forum = forums.get(fid);
		if (user == null) {
			return fail("请先登录");
		}
		if (forum == null || !forum.members.containsKey(user.uid)) {
			return fail("请先加入该精选社");
		}
		if (tid != 0 && thread(tid) == null) {
			return fail("该投稿不存在或已下架");
		}
		if (subject.isEmpty() || message.isEmpty()) {
			return fail(subject.isEmpty() ? "话题标题不能为空" : "话题内容不能为空");
		}
		Topic t = new Topic();
		t.topicid = topics.size() + 1;
		t.fid = fid;
		t.uid = user.uid;
		t.tid = tid;
		t.subject = subject;
		t.message = message;
		t.imagesrc = imagesrc;
		t.dateline = now();
		topics.put(t.topicid, t);
		JSONObject r = ok("发起成功");
		r.getJSONObject("data").put("topicid", t.topicid).put("fid", fid);
		return r;
	}

	private JSONObject topicView(int topicid, User viewer) throws JSONException {
		Topic t = topic(topicid);
		if (t == null) {
			return fail("该话题不存在或已下架");
		}
		Forum forum = forums.get(t.fid);
		Thread source = threads.get(t.tid);
		int count = 0;
		for (TopicReply x : topicReplies.values()) {
			count += x.topicid == topicid ? 1 : 0;
		}
		JSONArray avatars = new JSONArray();
		for (int uid : participants(topicid)) {
			avatars.put(new JSONObject().put("uid", String.valueOf(uid)).put("avatar", users.get(uid).avatar));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("topicid", topicid).put("fid", t.fid).put("forumname", forum.name).put("subject", t.subject)
				.put("uid", t.uid).put("username", users.get(t.uid).username).put("dateline", t.dateline).put("message", t.message)
				.put("imagesrc", t.imagesrc).put("tid", source == null ? 0 : t.tid).put("threadsubject", source == null ? "" : source.subject)
				.put("threadposts", source == null ? "0" : String.valueOf(commentCount(t.tid))).put("replies", String.valueOf(count))
				.put("posts", avatars.length()).put("postsavatar", avatars)
				.put("is_editor", viewer != null && forum.editors.contains(viewer.uid) ? 1 : 0)
				.put("is_forum_manage", viewer != null && forum.modUid == viewer.uid ? 1 : 0);
		return r;
	}

	private JSONObject topicReplyItem(TopicReply x) throws JSONException {
		User u = users.get(x.uid);
		Thread quoted = threads.get(x.tid);
		return new JSONObject().put("replyid", x.replyid).put("uid", x.uid).put("username", u.username).put("avatar", u.avatar)
				.put("dateline", x.dateline).put("message", x.message).put("tid", x.tid).put("subject", quoted == null ? "" : quoted.subject)
				.put("threadposts", quoted == null ? "0" : String.valueOf(commentCount(x.tid))).put("imagesrc", x.imagesrc)
				.put("showimage", x.imagesrc).put("replies", 0).put("lauds", 0).put("islauds", 0)
				.put("type", quoted == null ? "normal" : "referthread");
	}

	/** 话题的回应，新的在前：replyid 小于 lastid（0 为从头）的一页 */
	private JSONObject topicRepliesAfter(int topicid, int lastid) throws JSONException {
		if (topic(topicid) == null) {
			return fail("该话题不存在或已下架");
		}
		List<TopicReply> list = new ArrayList<TopicReply>();
		for (TopicReply x : topicReplies.values()) {
			if (x.topicid == topicid && (lastid == 0 || x.replyid < lastid)) {
				list.add(0, x);
			}
		}
		JSONArray items = new JSONArray();
		for (TopicReply x : page(list, 1)) {
			items.put(topicReplyItem(x));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("replylist", items).put("more", list.size() > PAGE ? 1 : 0);
		return r;
	}

	private JSONObject replyTopic(int topicid, int tid, String message, String imagesrc, User user) throws JSONException {
		if (user == null) {
			return fail("请先登录");
		}
		if (topic(topicid) == null) {
			return fail("该话题不存在或已下架");
		}
		if (message.isEmpty()) {
			return fail("回应内容不能为空");
		}
		TopicReply x = new TopicReply();
		x.replyid = topicReplies.size() + 1;
		x.topicid = topicid;
		x.uid = user.uid;
		x.tid = thread(tid) == null ? 0 : tid;
		x.message = message;
		x.imagesrc = imagesrc;
		x.dateline = now();
		topicReplies.put(x.replyid, x);
		JSONObject r = ok("回应成功");
		r.put("data", topicReplyItem(x));
		return r;
	}

	private JSONObject moderateTopic(boolean takeDown, int topicid, User user) throws JSONException {
		Topic t = topic(topicid);
		if (user == null) {
			return fail("请先登录");
		}
		if (t == null) {
			return fail("该话题不存在或已下架");
		}
		if (!takeDown) {
			t.reports.add(user.username);
			return ok("举报成功");
		}
		if (forums.get(t.fid).modUid != user.uid) {
			return fail("只有社长才能下架话题");
		}
		t.down = true;
		return ok("已下架");
	}

	/** 某人推荐过的(digest)或发表的(thread)投稿，新的在前，fid 为 0 时不分精选社 */
	private JSONObject articles(String type, User user, int fid, int page) throws JSONException {
		if (user == null) {
			return fail("该用户不存在");
		}
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads.values()) {
			if (!t.down && (fid == 0 || t.fid == fid) && (type.equals("digest") ? t.recommenders.contains(user.uid) : t.uid == user.uid)) {
				list.add(0, t);
			}
		}
		JSONArray items = new JSONArray();
		for (Thread t : page(list, page)) {
			items.put(threadItem(t));
		}
		JSONObject r = ok("");
		r.getJSONObject("data").put("thread_list", items).put("max_page", maxPage(list));
		return r;
	}
}
