/*
 * Drives the login, register, forgotten-password and WX screens against StandInServer, whose
 * requests list records every request and whose accounts map holds the known users. The screens
 * answer from worker threads, so await polls a condition while running the main looper, and
 * awaitToast waits for a given toast text. Each flow checks its toasts in order, which requests
 * were sent, and what ends up in the user and WXPrefsFiles preferences.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.pelrinor.funrun.stub.StandInServer;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Started before each test so the screens' requests get answers.
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds, for at most 5 s (answers come from worker threads). */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		// The condition is checked first, so one that already holds returns at once. Otherwise
		// each round fails once the 5 s deadline has passed, runs pending main-looper work and
		// sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void awaitToast(Context c, int res) throws InterruptedException {
		String text = c.getString(res);
		// The text is resolved once from res, then compared with the latest toast on each poll.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void fill(Activity a, String email, String pwd) {
		((EditText) a.findViewById(R.id.login_email_id)).setText(email);
		((EditText) a.findViewById(R.id.login_password_id)).setText(pwd);
	}

	private long logins() {
		// Counts every request to the login path, so the difference between two counts shows how
		// many attempts were sent.
		return StandInServer.requests.stream().filter(r -> r.contains("/export/login1.php")).count();
	}

	private void login(Activity a, String email, String pwd, int toast) throws InterruptedException {
		fill(a, email, pwd);
		a.findViewById(R.id.login_button).performClick();
		awaitToast(a, toast);
	}

	@Test
	public void emailLogin() throws Exception {
		// as on current Android, where world-readable preferences throw (each resume opens the WeChat ones)
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		long before = logins();
		// Empty email and password, empty email, and empty password each give their own toast
		// without a request.
		login(a, "", "", R.string.user_password_null);
		login(a, "", "run123", R.string.user_null);
		login(a, "demo@funrun.example", "", R.string.password_null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the screen reports being offline instead of sending.
		shadowOf(cm).setActiveNetworkInfo(null);
		login(a, "demo@funrun.example", "run123", R.string.my_network_disconnected);
		// The earlier network info is put back so the next attempts go out.
		shadowOf(cm).setActiveNetworkInfo(online);

		login(a, "demo@funrun.example", "wrong", R.string.email_login_fail);
		login(a, "new@funrun.example", "run123", R.string.countnotactive);
		assertFalse(a.isFinishing());
		// A wrong password and an account that is not active both leave the screen open and store
		// no mid.
		assertEquals("", SharedPreUtil.readPre(app, "user", "mid"));
		login(a, "demo@funrun.example", "run123", R.string.email_login_success);
		// The successful login finishes the screen from a worker thread after the toast, so the
		// finish is awaited.
		await(a::isFinishing);
		assertEquals("1001", SharedPreUtil.readPre(app, "user", "mid"));
		assertEquals("Demo Runner", SharedPreUtil.readPre(app, "user", "name"));
		assertEquals("http://www.sportserver.example/member/faces/big/1001.png", SharedPreUtil.readPre(app, "user", "faceUrl"));
		// only the three complete forms sent online reached the server, the email URL-encoded, the password as MD5
		assertEquals(before + 3, logins());
		// The request must carry the pwd value stored for the account, so the two are compared
		// directly.
		assertTrue(StandInServer.requests.contains("www.sportserver.example/export/login1.php?user=demo%40funrun.example&pwd="
				+ StandInServer.accounts.get("demo@funrun.example").pwd));
	}

	/**
	 * Fills the register form and waits for the given toast, like login does for the login form.
	 */
	private void register(Activity a, String email, String pwd, int toast) throws InterruptedException {
		((EditText) a.findViewById(R.id.registered_email_et)).setText(email);
		((EditText) a.findViewById(R.id.registered_pwd_et)).setText(pwd);
		a.findViewById(R.id.registered_btn).performClick();
		awaitToast(a, toast);
	}

	@Test
	public void noAccountRegistersAnAccountTheLoginAccepts_emptyFieldsSendNothing() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.no_account_text).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisteredActivity.class.getName(), next.getComponent().getClassName());

		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, next).setup().get();
		// All requests are counted, not only registrations, so any request from the empty forms
		// would show up.
		long before = StandInServer.requests.size();
		register(reg, "", "", R.string.user_password_null);
		register(reg, "", "secret7", R.string.user_null);
		register(reg, "runner+1@funrun.example", "", R.string.password_null);
		assertEquals("the empty forms send nothing", before, StandInServer.requests.size());
		assertFalse(reg.isFinishing());
		register(reg, "runner+1@funrun.example", "secret7", R.string.register_success);
		assertTrue(reg.isFinishing());
		reg.findViewById(R.id.registered_btn).performClick(); // taken now
		// Sending the same email again is refused with register_fail.
		awaitToast(reg, R.string.register_fail);

		// the '+' reaches the server as typed
		login(login, "runner+1@funrun.example", "secret7", R.string.email_login_success);
		// The login screen from the start of the test is still open, so the new account logs in
		// there.
		await(login::isFinishing);
	}

	@Test
	public void forgotPasswordNeedsTheEmailAndAsksTheServer() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.miss_password_text).performClick();
		// Without an email, the forgotten-password link only shows user_null and starts nothing.
		assertEquals(app.getString(R.string.user_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		fill(login, "demo@funrun.example", "");
		login.findViewById(R.id.miss_password_text).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// The typed email is passed under the extra key emali.
		assertEquals("demo@funrun.example", next.getStringExtra("emali"));
		FindBackPassWordActivity find = Robolectric.buildActivity(FindBackPassWordActivity.class, next).setup().get();
		find.findViewById(R.id.findpwd_btn).performClick();
		// Success shows findpwd_success and finishes the screen.
		awaitToast(find, R.string.findpwd_success);
		assertTrue(find.isFinishing());
		((EditText) find.findViewById(R.id.findpwd_email_et)).setText("nobody@funrun.example");
		find.findViewById(R.id.findpwd_btn).performClick();
		// An email the server does not know gives findpwd_fail.
		awaitToast(find, R.string.findpwd_fail);
	}

	@Test
	public void weChatButtonNeedsWeChatThenSendsTheAuthRequest() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// lastReq is static, so it is cleared before the first click.
		WXAPIFactory.lastReq = null;
		login.findViewById(R.id.tv_login_wx).performClick();
		assertEquals(app.getString(R.string.no_instail_wx), ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastReq);

		// Installing a package with that name is enough for the button to send the request.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		login.findViewById(R.id.tv_login_wx).performClick();
		assertNotNull(WXAPIFactory.lastReq);
		assertEquals("snsapi_userinfo", WXAPIFactory.lastReq.scope);
	}

	@Test
	public void storedWeChatCodeLogsInOnResume() throws Exception {
		SharedPreferences wx = app.getSharedPreferences("WXPrefsFiles", Context.MODE_PRIVATE);
		// issueWXCode registers a code that the server will accept for that openid, name and head
		// image.
		wx.edit().putString("WXcode", StandInServer.issueWXCode("oWx42", "Lin", "http://img.example/lin.png")).commit();
		// setupActivity runs onResume, which exchanges the stored code at once.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(app.getString(R.string.auth_complete), ShadowToast.getTextOfLatestToast());
		// The code is removed once used, and the name and head image go into WXPrefsFiles.
		assertNull(wx.getString("WXcode", null));
		assertEquals("Lin", wx.getString("WXusername", null));
		assertEquals("http://img.example/lin.png", wx.getString("WXuserheadimgurl", null));
		await(login::isFinishing);
		// The account is kept under a wx: prefixed key, and its mid ends up in the user
		// preferences.
		assertEquals(StandInServer.accounts.get("wx:oWx42").mid, SharedPreUtil.readPre(app, "user", "mid"));
		assertEquals("Lin", SharedPreUtil.readPre(app, "user", "name"));
		assertEquals("http://img.example/lin.png", SharedPreUtil.readPre(app, "user", "faceUrl"));

		// a code the server never issued
		wx.edit().putString("WXcode", "made-up").commit();
		// The unknown code gives wxauth_error, is still cleared, and leaves the screen open.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(app.getString(R.string.wxauth_error), ShadowToast.getTextOfLatestToast());
		assertNull(wx.getString("WXcode", null));
		assertFalse(again.isFinishing());
	}
}
