/*
 * Exercises login, registration by email and by phone, password reset by phone and by email, and
 * logout. Each flow is checked against the app's preferences and token and against the server's
 * data. Flows type into fields by id, click buttons, and follow the activities they start.
 * serverDown and serverUp let a step fail with 网络不給力 and then succeed. Registration and login must
 * not leave a password in preferences.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdEmail1Activity;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdEmail2Activity;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdPhoneNum1Activity;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdPhoneNum2Activity;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdPhoneNum3Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class AccountTest extends AppTest {

	/**
	 * Starts a fresh LoginActivity on each call, fills both fields and presses login. The screen
	 * is returned so the caller can follow its next activity or read the toast.
	 */
	private LoginActivity login(String id, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_username, id);
		type(login, R.id.et_login_pwd, password);
		click(login, R.id.bt_login_enter);
		return login;
	}

	@Test
	public void logInLoadsTheProfileAndOpensTheUsersHome() throws Exception {
		LoginActivity login = login("wang@garlelia.example", "wang123");
		// Login passes through UnLoginHomeActivity, which opens UserHomeActivity. The profile,
		// with uid 1, lands in preferences.
		UnLoginHomeActivity router = next(login, UnLoginHomeActivity.class);
		next(router, UserHomeActivity.class);
		assertEquals("老王", prefs("username"));
		assertEquals("1", prefs("uid"));
		assertEquals("男", prefs("sex"));
		assertEquals("北京", prefs("province"));
		assertNull(prefs("password"));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
		// An empty password is refused at once, since the toast is read without waiting. A wrong
		// one is refused only after the server answers, and neither leaves a token.
		login("wang@garlelia.example", "");
		assertEquals("账号或密码不能为空", toast());
		login("wang@garlelia.example", "nope");
		waitFor(() -> toast().equals("密码错误"));
		assertNull(token());
	}

	@Test
	public void registerByEmailLogsInAndOpensTheUsersHome() throws Exception {
		EmailRegisterActivity register = start(EmailRegisterActivity.class);
		click(register, R.id.tv_register_protocol);
		// The protocol link opens the user agreement.
		assertEquals(UserAgreementActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		type(register, R.id.et_register_email, "new@mail.example");
		type(register, R.id.et_register_username, "新人");
		type(register, R.id.et_register_pwd, "pw1234");
		click(register, R.id.bt_register_next);
		waitForExit();
		assertEquals(UserHomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("新人", prefs("username"));
		assertEquals(server.data.userNamed("新人").token, token());
		assertNull(prefs("password"));

		// Registering the same email again is refused with 该邮箱已被注册.
		EmailRegisterActivity again = start(EmailRegisterActivity.class);
		type(again, R.id.et_register_email, "new@mail.example");
		type(again, R.id.et_register_username, "又一个");
		type(again, R.id.et_register_pwd, "pw1234");
		click(again, R.id.bt_register_next);
		waitFor(() -> toast().equals("该邮箱已被注册"));
	}

	@Test
	public void registerByPhoneInThreeSteps() throws Exception {
		PhoneNumRegister1Activity step1 = start(PhoneNumRegister1Activity.class);
		type(step1, R.id.et_register1_phoneNum, "13800138000");
		click(step1, R.id.bt_register1_next);
		PhoneNumRegister2Activity step2 = next(step1, PhoneNumRegister2Activity.class);
		// The first code is kept. Once 121 seconds have passed, the countdown button resends and
		// the code changes. A second click while the countdown runs leaves the code unchanged.
		String first = server.data.smsCode("reg", "13800138000");
		pass(121);
		click(step2, R.id.bt_register2_countdown);
		waitFor(() -> ((android.widget.Button) step2.findViewById(R.id.bt_register2_countdown)).getText().toString().contains("秒后"));
		assertNotEquals(first, server.data.smsCode("reg", "13800138000"));
		String second = server.data.smsCode("reg", "13800138000");
		click(step2, R.id.bt_register2_countdown);
		settle();
		assertEquals(second, server.data.smsCode("reg", "13800138000"));
		// The outdated first code is rejected, and only the latest one passes.
		type(step2, R.id.et_register2_checkout, first);
		click(step2, R.id.bt_register2_next);
		assertEquals("验证码不正确", toast());
		type(step2, R.id.et_register2_checkout, server.data.smsCode("reg", "13800138000"));
		click(step2, R.id.bt_register2_next);
		PhoneNumRegister3Activity step3 = next(step2, PhoneNumRegister3Activity.class);
		type(step3, R.id.et_register3_username, "手机用户");
		type(step3, R.id.et_register3_pwd, "pw1234");
		click(step3, R.id.bt_register3_next);
		waitForExit();
		assertEquals(UserHomeActivity.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800138000", server.data.userNamed("手机用户").telphone);
		assertEquals(server.data.userNamed("手机用户").token, token());
		assertNull(prefs("password"));
	}

	@Test
	public void resetAPasswordByPhone() throws Exception {
		// Creates a phone account directly through the two mobilereg calls so there is one to
		// reset.
		call("mobilereg&check_telphone", "telphone", "17700139000");
		call("mobilereg&index", "telphone", "17700139000", "username", "忘性大", "password", "old123");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		// The forget-password dialog's view with this id leads to the phone path.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_collect).performClick();
		ForgetPwdPhoneNum1Activity step1 = next(login, ForgetPwdPhoneNum1Activity.class);
		type(step1, R.id.et_forget_pwd_phone_num, "17700139000");
		// With the server down, the step shows 网络不给力 and stays. After serverUp, the same click
		// proceeds.
		serverDown();
		click(step1, R.id.bt_forget_pwd_phone_num_next);
		waitFor(() -> toast().equals("网络不给力"));
		serverUp();
		click(step1, R.id.bt_forget_pwd_phone_num_next);
		ForgetPwdPhoneNum2Activity step2 = next(step1, ForgetPwdPhoneNum2Activity.class);
		// Picks a code that differs from the real one: 000000, or 111111 if the real code is
		// 000000.
		type(step2, R.id.et_forget_pwd_phone_num_check, "000000".equals(server.data.smsCode("forgot", "17700139000")) ? "111111" : "000000");
		click(step2, R.id.bt_forget_pwd_phone_num_next);
		assertEquals("验证码不正确!", toast());
		type(step2, R.id.et_forget_pwd_phone_num_check, server.data.smsCode("forgot", "17700139000"));
		click(step2, R.id.bt_forget_pwd_phone_num_next);
		ForgetPwdPhoneNum3Activity step3 = next(step2, ForgetPwdPhoneNum3Activity.class);
		type(step3, R.id.et_forget_pwd_phone_num_pwd, "new123");
		type(step3, R.id.et_forget_pwd_phone_num_pwd2, "new123");
		serverDown();
		click(step3, R.id.bt_forget_pwd_phone_num_enter);
		// On failure the latest dialog must be closed as well as the toast shown.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && toast().equals("网络不给力"));
		serverUp();
		click(step3, R.id.bt_forget_pwd_phone_num_enter);
		waitForExit();
		assertEquals(LoginActivity.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());

		// After the reset, the old password fails and the new one logs in, storing the number
		// under phoneNum.
		login("17700139000", "old123");
		waitFor(() -> toast().equals("密码错误"));
		next(login("17700139000", "new123"), UnLoginHomeActivity.class);
		assertEquals("17700139000", prefs("phoneNum"));
	}

	@Test
	public void resetAPasswordByEmail() throws Exception {
		ForgetPwdEmail1Activity step1 = start(ForgetPwdEmail1Activity.class);
		type(step1, R.id.et_forget_pwd_email, "li@garlelia.example");
		click(step1, R.id.bt_forget_pwd_email_next);
		ForgetPwdEmail2Activity step2 = next(step1, ForgetPwdEmail2Activity.class);
		// Exactly one mail is sent, and step 2's button opens the mail site's URL.
		assertEquals(1, server.data.mails.size());
		click(step2, R.id.bt_forget_pwd_email);
		assertEquals("http://mail.garlelia.example", shadowOf(step2).getNextStartedActivity().getDataString());

		// Step 1 is reused for an unknown address, which is refused with 该邮箱未注册.
		type(step1, R.id.et_forget_pwd_email, "nobody@garlelia.example");
		click(step1, R.id.bt_forget_pwd_email_next);
		waitFor(() -> toast().equals("该邮箱未注册"));
	}

	@Test
	public void logOutForgetsTheTokenOnBothSides() throws Exception {
		loggedIn("要走的人");
		UserHomeActivity home = start(UserHomeActivity.class);
		waitFor(() -> texts(home).contains("查看更多") || true);
		click(home, R.id.bt_userhome_setting);
		// The setting button opens a popup menu, and its list is found through the application's
		// latest popup window.
		ListView menu = (ListView) shadowOf(context().getApplicationContext() instanceof android.app.Application ? (android.app.Application) context() : null).getLatestPopupWindow().getContentView().findViewById(R.id.search_list);
		// Item 5 of that menu logs out and returns to UnLoginHomeActivity.
		menu.performItemClick(null, 5, 5);
		next(home, UnLoginHomeActivity.class);
		// Logout clears the token both on the phone and on the server but keeps the user record.
		assertNull(token());
		assertNull(server.data.userNamed("要走的人").token);
		assertNotNull(server.data.userNamed("要走的人"));
	}
}
