package com.garlelia.android.emoji;

import android.content.Context;
import android.text.SpannableString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：正文里的 [名字] 显示为表情字符
 */
public class EmojiParser {
	/** 表情的名字与显示的字符，也是表情面板的内容 */
	static final Map<String, String> FACES = new LinkedHashMap<String, String>();
	static {
		String[][] faces = { { "微笑", "\uD83D\uDE0A" }, { "大笑", "\uD83D\uDE04" }, { "流泪", "\uD83D\uDE22" }, { "惊讶", "\uD83D\uDE2E" },
				{ "生气", "\uD83D\uDE20" }, { "赞", "\uD83D\uDC4D" }, { "爱心", "\u2764" }, { "握手", "\uD83E\uDD1D" } };
		for (String[] face : faces) {
			// Keys get their brackets here, so callers look up and insert the full [name] form.
			FACES.put("[" + face[0] + "]", face[1]);
		}
	}
	private static final EmojiParser instance = new EmojiParser();

	public static EmojiParser getInstance() {
		return instance;
	}

	/** size、flag 为表情图片的大小与对齐，表情是字符时不用 */
	public SpannableString parseEmoji(Context context, String text, int size, int flag) {
		// Every occurrence of each key is replaced, in map order; bracketed names not in the map
		// stay as typed.
		for (Map.Entry<String, String> face : FACES.entrySet()) {
			text = text.replace(face.getKey(), face.getValue());
		}
		return new SpannableString(text);
	}
}
