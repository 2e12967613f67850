/*
 * Sends the compose screen's content from a worker thread. Depending on the flags, it posts a
 * topic reply, a reply to a contribution, or a new topic. An attached image is compressed and
 * uploaded first, and its URL goes into the request. The button stays disabled until
 * SendResultHandler re-enables it.
 */
package com.garlelia.android.activity;

import android.os.Message;
import android.view.View;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出：先上传图片，再回应话题、回应投稿或发起话题；空的内容（发起话题时还有标题）不发
 */
class SubmitClickListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	SubmitClickListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		final String content = s.contentEdit.getText().toString().trim();
		final String title = s.titleEdit.getText().toString().trim();
		if (content.equals("")) {
			MyToast.makeText(s, "内容不能为空", 0, 0).show();
			return;
		}
		// A title is required only for a new topic, which is the case when neither flag is set.
		if (!s.isTopic && !s.isReply && title.equals("")) {
			MyToast.makeText(s, "标题不能为空", 0, 0).show();
			return;
		}
		if (s.imageChosen) {
			// Compression runs on the UI thread before the worker starts; the worker then uploads
			// s.encodedImage.
			s.compressImage();
		}
		s.submitButton.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				// The what value is left at its default because SendResultHandler looks only at
				// obj.
				Message msg = s.handler.obtainMessage();
				try {
					API api = new API(s);
					String imagesrc = "";
					if (s.imageChosen) {
						// imagesrc stays empty when no image is chosen; if the upload fails, the
						// exception skips the send and posts a null obj.
						imagesrc = api.uploadImage(s.encodedImage).getJSONObject("data").getString("url");
					}
					JSONObject json;
					if (s.isTopic) {
						json = api.replyTopic(s.forumId, s.topicId, s.sourceTid, content, imagesrc);
					} else if (s.isReply) {
						// This branch sends no image URL.
						json = api.comment(s.forumId, s.sourceTid, content);
					} else {
						json = api.createTopic(s.forumId, s.sourceTid, title, content, imagesrc);
					}
					msg.obj = json;
				} catch (APIException e) {
					msg.obj = null;
				} catch (JSONException e) {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
