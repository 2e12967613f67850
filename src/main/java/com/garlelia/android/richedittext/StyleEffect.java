/*
 * Bold or italic effect built on StyleSpan, with the typeface style fixed for each instance.
 */
package com.garlelia.android.richedittext;

import android.text.style.StyleSpan;

/**
 * 粗体、斜体（Typeface.BOLD / ITALIC）
 */
public class StyleEffect extends SimpleBooleanEffect<StyleSpan> {
	private final int style;

	public StyleEffect(int style) {
		super(StyleSpan.class);
		this.style = style;
	}

	@Override
	protected Object newSpan() {
		return new StyleSpan(style);
	}

	@Override
	protected boolean matches(StyleSpan span) {
		// Comparing styles makes a bold effect ignore italic spans, and the reverse.
		return span.getStyle() == style;
	}
}
