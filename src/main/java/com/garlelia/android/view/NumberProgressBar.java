/*
 * Draws a progress line with its percentage label at the reached end: blue before the label and
 * light gray after it; setProgress clamps the value and redraws.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条
 */
public class NumberProgressBar extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(28);
	}

	public void setProgress(int progress) {
		// Clamps into 0..100, so 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at 40 px whatever the parent allows.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 40);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		// The label's width is held back so the label fits even at 100%: with width 500, a 60 px
		// label and progress 50, reached is 220, the label covers 220–280 and gray runs from 280
		// to 500.
		float reached = (getWidth() - textWidth) * progress / 100;
		float y = getHeight() / 2;
		paint.setColor(Color.rgb(66, 145, 241));
		canvas.drawRect(0, y - 2, reached, y + 2, paint);
		// Adding a third of the text size lowers the baseline so the digits sit roughly centred on
		// the line.
		canvas.drawText(text, reached, y + paint.getTextSize() / 3, paint);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(reached + textWidth, y - 2, getWidth(), y + 2, paint);
	}
}
