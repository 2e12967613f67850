package com.garlelia.android.richedittext;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可对选中文字加粗、斜体、下划线的输入框
 */
public class RichEditText extends EditText {
	public static final Effect<Boolean> BOLD = new StyleEffect(Typeface.BOLD);
	public static final Effect<Boolean> ITALIC = new StyleEffect(Typeface.ITALIC);
	public static final Effect<Boolean> UNDERLINE = new SimpleBooleanEffect<UnderlineSpan>(UnderlineSpan.class);

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The type parameter ties value to the effect; BOLD, for example, takes a Boolean.
	 */
	public <T> void applyEffect(Effect<T> effect, T value) {
		effect.applyToSelection(this, value);
	}
}
