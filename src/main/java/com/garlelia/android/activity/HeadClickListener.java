/*
 * Routes taps on the personal-information header, by view id, to edit profile, fans or follows.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.EditDatumActivity;
import com.garlelia.android.activitys.MyFansActivity;
import com.garlelia.android.activitys.MyFollowActivity;

/**
 * 个人信息头部：关注数打开我的关注，粉丝数打开我的粉丝（新粉丝标记随之消失），编辑图标打开编辑资料
 */
class HeadClickListener implements View.OnClickListener {
	final MyPersonalInformation p;

	HeadClickListener(MyPersonalInformation p) {
		this.p = p;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_personal_information_head_edit:
		case R.id.iv_my_personal_information_head_edit_null:
			p.startActivity(new Intent(p, EditDatumActivity.class));
			break;
		// The filled variants and the empty (_null) variants of the header lead to the same
		// screens.
		case R.id.ll_my_personal_information_head_fans_num:
		case R.id.tv_my_personal_information_head_fans_num:
		case R.id.ll_my_personal_information_head_fans_num_null:
		case R.id.tv_my_personal_information_head_fans_num_null:
			// Both new-fan badges are hidden before the fans screen opens.
			p.headFansNewIcon.setVisibility(View.GONE);
			p.nullFansNewIcon.setVisibility(View.GONE);
			p.startActivity(new Intent(p, MyFansActivity.class));
			break;
		default:
			// Any other id, not only the follow counts, opens the follow list.
			p.startActivity(new Intent(p, MyFollowActivity.class));
		}
	}
}
