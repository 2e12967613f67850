/*
 * Base of a text effect with value type T over a RichEditText selection: a public presence test
 * and an apply step only this package can call.
 */
package com.garlelia.android.richedittext;

/**
 * 作用于 RichEditText 选中文字的一种效果
 */
public abstract class Effect<T> {

	public abstract boolean existsInSelection(RichEditText editor);

	abstract void applyToSelection(RichEditText editor, T value);
}
