/*
 * Colors parts of a string shown in a TextView by wrapping it in a SpannableStringBuilder and
 * attaching ForegroundColorSpans taken from color resources. setPartColor colors the text before
 * the first colon. cainimaText colors consecutive segments whose positions come from three
 * caller-supplied lengths.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.garlelia.android.R;

public class TextUtil {

	/**
	 * 将文本第一个冒号之前的文字设为蓝色
	 */
	public static void setPartColor(Context context, TextView tView,String text) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		//设置第一个“:”以前字体颜色
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.system_comment_blue));
		// 需要改变的文字和index（没有冒号时不设颜色）
		if (text.indexOf(':') > 0) {
			style.setSpan(blueSpan, 0, text.indexOf(':'),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tView.setText(style);
	}

	/**
	 * 按给定的各段长度为文本分段设置颜色
	 */
	public static void cainimaText(Context context,TextView textView, String text, int beginTextLength, int numberLenth, int floorLenth) {
		// With beginTextLength=3, numberLenth=2 and floorLenth=4, the spans cover [0,3) blue,
		// [3,5) gray, [6,8) blue, [9,13) gray2 and [14, length-1) gray, leaving the characters at
		// 5, 8 and 13 in the view's own color. Every computed start must fit inside the text, and
		// the last start must not pass length-1, or setSpan rejects the range.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// 第一段文字颜色
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.system_comment_blue));
		// 长度为numberLenth的一段文字颜色
		ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(context
				.getResources().getColor(R.color.system_comment_blue));
		System.out.println("hhahaha" + beginTextLength + " ," + numberLenth
				+ " ," + floorLenth + " ,");
		// 各段之间的分隔文字颜色
		ForegroundColorSpan GraySpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.System_content_text_gray1));
		// Separate span objects are needed for each range because calling setSpan again with the
		// same object moves the existing span instead of adding a second one.
		ForegroundColorSpan GraySpan2 = new ForegroundColorSpan(context
				.getResources().getColor(R.color.System_content_text_gray1));
		// 长度为floorLenth的一段文字颜色
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.System_content_text_gray2));
		// 需要改变的文字和index
		style.setSpan(blueSpan, 0, beginTextLength,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(GraySpan, beginTextLength, beginTextLength + 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.setSpan(blueSpan2, beginTextLength + 3, beginTextLength + 3
				+ numberLenth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(blackSpan, beginTextLength + 4 + numberLenth,
				beginTextLength + 4 + numberLenth + floorLenth,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(GraySpan2, beginTextLength + 5 + numberLenth + floorLenth,
				text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}
}
