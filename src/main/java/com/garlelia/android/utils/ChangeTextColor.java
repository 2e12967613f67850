/*
 * Applies text colors and sizes to a TextView's message using SpannableStringBuilder spans, where
 * each span boundary is the length of a caller-supplied string. The caller must pass strings that
 * are leading parts of the message in increasing length, because each span runs from one such
 * length to the next. Any length beyond the text puts the span out of range. The two methods with
 * the (cmessage, cname, cProName, cNum) parameters run the same steps.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.garlelia.android.R;

public class ChangeTextColor {
	/**
	 * If isEnd is true, the name prefix is blue, the rest is gray, and text from strPage's length
	 * onward is 12dp. Otherwise the name is blue, the name-to-formatTime stretch is gray1,
	 * formatTime-to-formatPage is blue, and text from strPage onward is gray at 12dp. For example,
	 * a formatName of length 3 colors characters 0 to 3 blue.
	 */
	public static void setMessageStyle(Context context,TextView textView,String messageStr,String formatName, String formatTime,
			String formatPage,String strPage,boolean isEnd){
		SpannableStringBuilder style = new SpannableStringBuilder(messageStr);
		ForegroundColorSpan fcbeg = new ForegroundColorSpan(context.getResources().getColor(
				R.color.blue_button_normal));
		style.setSpan(fcbeg, 0,  formatName.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		 if(isEnd){
			ForegroundColorSpan fcother = new ForegroundColorSpan(context.getResources().getColor(
					R.color.Forum_home_gray));
			style.setSpan(fcother, formatName.length(), messageStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			AbsoluteSizeSpan sizespend = new AbsoluteSizeSpan(12,true);
			// The 12dp size starts at strPage's length, not formatName's, so strPage must be a
			// prefix of messageStr too.
			style.setSpan(sizespend,strPage.length(), messageStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}else{
			
			
			
			ForegroundColorSpan fcpage = new ForegroundColorSpan(context.getResources().getColor(
				R.color.blue_button_normal));
		    style.setSpan(fcpage, formatTime.length(), formatPage.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
			AbsoluteSizeSpan sizespend = new AbsoluteSizeSpan(12,true);
			style.setSpan(sizespend,strPage.length(), messageStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		    // This gray span and the size span above cover the same range, strPage's length to the
		    // end.
		    ForegroundColorSpan fcother = new ForegroundColorSpan(context.getResources().getColor(
					R.color.Forum_home_gray));
			style.setSpan(fcother, strPage.length(), messageStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		    ForegroundColorSpan fctime = new ForegroundColorSpan(context.getResources().getColor(
				    R.color.System_content_text_gray1));
		    style.setSpan(fctime, formatName.length(), formatTime.length(),
				    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		}
		textView.setText(style);
	}
	
	/**
	 * When cProName is anything other than cname + "()", the text is cmessage: cname to cProName
	 * is red and the text after cProName is gray. Otherwise cNum replaces the text and everything
	 * after cname is gray. For example, cname "Li" with cProName "Li()" shows cNum with characters
	 * 0 to 2 blue and the rest gray.
	 */
	public static void setMessageStyle(Context context,TextView contentText,String cmessage,String cname,String cProName,String cNum){
		SpannableStringBuilder style = new SpannableStringBuilder(cmessage);
		ForegroundColorSpan fcother = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.Forum_home_gray));
		if (!cProName.equals(cname + "()")) {
			ForegroundColorSpan fcnum = new ForegroundColorSpan(context
					.getResources().getColor(R.color.System_text_red2));
			style.setSpan(fcnum, cname.length(), cProName.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(fcother, cProName.length(), cmessage.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
		}else{
			// Replacing the builder drops cmessage completely, so cNum must be at least as long as
			// cname.
			style=new SpannableStringBuilder(cNum);
			style.setSpan(fcother, cname.length(), cNum.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
			// The blue name span is applied last and covers both branches, because each branch
			// leaves the first cname.length() characters uncolored.
			ForegroundColorSpan fcbeg = new ForegroundColorSpan(context
					.getResources().getColor(R.color.blue_button_normal));
			style.setSpan(fcbeg, 0, cname.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		
		contentText.setText(style);

	}
	
	
	
		public static void setForumHomeReply(Context context,TextView contentText,String cmessage,String cname,String cProName,String cNum){
			SpannableStringBuilder style = new SpannableStringBuilder(cmessage);
			ForegroundColorSpan fcother = new ForegroundColorSpan(context.getResources()
					.getColor(R.color.Forum_home_gray));
			if (!cProName.equals(cname + "()")) {
				ForegroundColorSpan fcnum = new ForegroundColorSpan(context
						.getResources().getColor(R.color.System_text_red2));
				style.setSpan(fcnum, cname.length(), cProName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(fcother, cProName.length(), cmessage.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
			}else{
				style=new SpannableStringBuilder(cNum);
				style.setSpan(fcother, cname.length(), cNum.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
				ForegroundColorSpan fcbeg = new ForegroundColorSpan(context
						.getResources().getColor(R.color.blue_button_normal));
				style.setSpan(fcbeg, 0, cname.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			
			contentText.setText(style);

		}
}
