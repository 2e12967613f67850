package com.garlelia.android.richedittext;

import android.text.Spannable;
import android.text.Spanned;

/**
 * 开/关型效果：在选中文字上加上或去掉一种 span
 */
public class SimpleBooleanEffect<T> extends Effect<Boolean> {
	private final Class<T> clazz;

	public SimpleBooleanEffect(Class<T> clazz) {
		this.clazz = clazz;
	}

	protected Object newSpan() {
		try {
			// The span class needs a public no-argument constructor; otherwise the error is
			// rethrown as IllegalStateException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 该 span 是否属于本效果 */
	protected boolean matches(T span) {
		return true;
	}

	@Override
	public boolean existsInSelection(RichEditText editor) {
		Spannable text = editor.getText();
		int start = editor.getSelectionStart(), end = editor.getSelectionEnd();
		for (T span : text.getSpans(start, end, clazz)) {
			// True only for a span covering the whole selection: selection 2..5 with span 0..6
			// counts, with span 3..8 it does not.
			if (matches(span) && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
				return true;
			}
		}
		return false;
	}

	@Override
	void applyToSelection(RichEditText editor, Boolean add) {
		Spannable text = editor.getText();
		int start = editor.getSelectionStart(), end = editor.getSelectionEnd();
		for (T span : text.getSpans(start, end, clazz)) {
			if (!matches(span)) {
				continue;
			}
			// A span 0..10 with selection 3..6 leaves pieces 0..3 and 6..10.
			int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
			text.removeSpan(span);
			// 选区外的部分保留原样式
			if (spanStart < start) {
				text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (spanEnd > end) {
				text.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		if (add) {
			// An empty selection uses INCLUSIVE_INCLUSIVE so text typed at the cursor falls inside
			// the span.
			text.setSpan(newSpan(), start, end, start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
}
