/*
 * Robolectric tests for the login, registration, agreement and password-reset screens, run against
 * ApiTestBase's per-test server. SMS codes only appear in the server's console output, so a
 * @Before hook copies System.out into serverLog, smsCode later pulls the newest code for a phone
 * out of it, and @After puts the original stream back. Most tests type into fields and click a
 * button. They then either read an EditText error, which is set synchronously, or waitFor a toast
 * or the screen finishing. Results are also checked through App.userInfo and the saved login
 * preference.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.ui.login.ForgetPwdActivity;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.login.RegisterActivity;
import com.ralnolor.newsapplication.ui.login.UserAgreementActivity;
import com.ralnolor.newsapplication.util.PasswordEncryptor;
import com.ralnolor.newsapplication.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Phone and third-party login, registration with the agreement, password reset. */
public class AccountTest extends ApiTestBase {

    /**
     * Everything written to System.out during one test; it grows for the whole test and is never
     * cleared.
     */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * The original System.out, kept both to echo output to and to restore after the test.
     */
    private PrintStream stdout;

    /** The stand-in writes each SMS code to the standard output. */
    @Before
    public void captureServerLog() {
        stdout = System.out;
        // With autoflush on, every write goes both into the buffer and to the real output, so logs
        // still reach the console.
        System.setOut(new PrintStream(serverLog, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                stdout.write(b, off, len);
            }
        });
    }

    @After
    public void restoreStdout() {
        // Without this, later tests would keep writing through a wrapper around a finished test's
        // buffer.
        System.setOut(stdout);
    }

    /**
     * Scans the whole log and keeps the last match, so after a resend the newest code wins; for
     * example, a log line "sms code for 13912345678: 482913" yields 482913. Returns null when no
     * code was printed for that mobile.
     */
    private String smsCode(String mobile) {
        Matcher m = Pattern.compile("sms code for " + mobile + ": (\\d{6})").matcher(serverLog.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static String wrong(String code) {
        // Changes only the first digit, so the result always differs from code: 482913 becomes
        // 982913 and 912345 becomes 012345.
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The field's error as a String, or null when none is set.
     */
    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens a fresh login screen, fills both fields and clicks login; the caller waits for the
     * outcome.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_name, phone);
        type(a, R.id.et_psd, password);
        click(a, R.id.login_buttton1);
        return a;
    }

    @Test
    public void phoneLoginShowsHintsRefusesWrongPasswordAndLogsIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each missing or malformed field gets a field error read straight after the click, in
        // order: empty phone, a number not accepted as a mobile, empty password, then a
        // five-character password.
        click(a, R.id.login_buttton1);
        assertEquals(string(R.string.mobile_null), error(a, R.id.et_name));
        type(a, R.id.et_name, "12345678901");
        click(a, R.id.login_buttton1);
        assertEquals(string(R.string.real_mobile_num), error(a, R.id.et_name));
        type(a, R.id.et_name, "13800000001");
        click(a, R.id.login_buttton1);
        assertEquals(string(R.string.password_null), error(a, R.id.et_psd));
        type(a, R.id.et_psd, "12345");
        click(a, R.id.login_buttton1);
        assertEquals(string(R.string.password_guize), error(a, R.id.et_psd));

        // A well-formed but wrong password gets the server's toast; the screen stays open and
        // nothing is saved.
        type(a, R.id.et_psd, "000000");
        click(a, R.id.login_buttton1);
        waitForToast("密码错误");
        assertFalse(a.isFinishing());
        assertNull(savedLogin());

        type(a, R.id.et_psd, "123456");
        click(a, R.id.login_buttton1);
        waitFor(a::isFinishing);
        // Success signs in as type 2 with the phone as user name and saves 2, phone and the
        // encrypted password.
        assertEquals("2", App.userInfo.userType);
        assertEquals("13800000001", App.userInfo.userName);
        assertEquals("阿城", App.userInfo.nickName);
        assertEquals("2,13800000001," + PasswordEncryptor.encrypt("123456"), savedLogin());
    }

    /** 199, 166 and 170 numbers reach the server (no such user there); a comma in the prefix is refused here. */
    @Test
    public void newerMobilePrefixesPassAndACommaDoesNot() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_psd, "123456");
        // Each prefix passes the local check, shown by the absent field error and by the
        // user-not-found toast the request brings back.
        for (String phone : new String[]{"19912345678", "16612345678", "17012345678"}) {
            // Reset so that the wait matches this iteration's toast and not the identical one left
            // by the previous number.
            ShadowToast.reset();
            type(a, R.id.et_name, phone);
            click(a, R.id.login_buttton1);
            waitForToast("用户不存在");
            assertNull(error(a, R.id.et_name));
        }
        // With a comma in the prefix the number fails the local check, and the field error is set
        // at once.
        type(a, R.id.et_name, "14,12345678");
        click(a, R.id.login_buttton1);
        assertEquals(string(R.string.real_mobile_num), error(a, R.id.et_name));
    }

    @Test
    public void passwordToggleAndLinksToRegisterAndReset() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = a.findViewById(R.id.et_psd);
        ImageView eye = a.findViewById(R.id.show_pwd);
        // Each tap on the eye toggles the password between shown and hidden and swaps the icon:
        // eyes when shown, look when hidden.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.eyes, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.look, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // title2 opens registration, to_forget opens reset, and back_icon finishes the login
        // screen.
        click(a, R.id.title2);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.to_forget);
        assertEquals(ForgetPwdActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.back_icon);
        assertTrue(a.isFinishing());
    }

    /** WeChat, QQ and Weibo create users 3/4/5; a saved third-party login lends its head image (index 2). */
    @Test
    public void thirdPartyLoginCreatesAndSignsInUsers() {
        String head = server.baseUrl() + "img/head_1.jpg";
        // The saved login belongs to a different Weibo uid; each platform login below is expected
        // to reuse its head image URL, the third comma-separated field.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "login", "5,old_uid," + head + ",旧昵称");
        // Each row holds the button id, the expected user type and the expected user name.
        Object[][] platforms = {
                {R.id.weichat_login, "3", "local_weixin"},
                {R.id.qq_login, "4", "local_qq"},
                {R.id.weibo_login, "5", "local_sina"}};
        for (Object[] p : platforms) {
            // Every platform gets a fresh login screen, which must finish, fill App.userInfo and
            // save type, name and head image at the start of the login string.
            LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(a, (Integer) p[0]);
            waitFor(a::isFinishing);
            assertEquals(p[1], App.userInfo.userType);
            assertEquals(p[2], App.userInfo.userName);
            assertEquals(head, App.userInfo.headImg);
            assertTrue(savedLogin(), savedLogin().startsWith(p[1] + "," + p[2] + "," + head + ","));
        }
        // Nickname left by the last Weibo login, compared after logging in again.
        String nick = App.userInfo.nickName;
        assertFalse(nick.isEmpty());
        // The user now exists: a second Weibo login finds the same account.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.weibo_login);
        waitFor(again::isFinishing);
        assertEquals(nick, App.userInfo.nickName);
    }

    /** A third-party login the server refuses shows its message and keeps the screen open, signed out. */
    @Test
    public void refusedThirdPartyLoginStaysOpenWithTheMessage() throws Exception {
        // Every request now goes to a local server that answers response_code 2 with this message,
        // so the QQ login is refused.
        answerWith(query -> "{\"response_code\":2,\"response_info\":\"用户不存在\"}");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.qq_login);
        waitForToast("用户不存在");
        assertFalse(a.isFinishing());
        // userType stays 1, the guest value from the base setup, and nothing is saved.
        assertEquals("1", App.userInfo.userType);
        assertNull(savedLogin());
    }

    @Test
    public void registrationWithCodeCountdownAgreementAndRegisteredPhone() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A seven-digit number gets a length error on the field; the already registered
        // 13800000001 is refused with a toast after the request.
        type(a, R.id.mEt_mobile, "1380000");
        click(a, R.id.get_pwd);
        assertEquals(string(R.string.mobile_lenth_error), error(a, R.id.mEt_mobile));
        type(a, R.id.mEt_mobile, "13800000001");
        click(a, R.id.get_pwd);
        waitForToast(string(R.string.register_mobile_isext));

        String phone = "13912345678";
        type(a, R.id.mEt_mobile, phone);
        click(a, R.id.get_pwd);
        // Once a code is sent the button counts down, and its first tick reads 59秒后重新获取.
        waitFor(() -> text(a, R.id.get_pwd).equals("59秒后重新获取"));
        click(a, R.id.get_pwd);
        // A click during the countdown only shows the double-request toast, read without waiting.
        assertEquals(string(R.string.register_double_getNum), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper 61 seconds runs the whole countdown, which ends on 重新获取.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(a, R.id.get_pwd));
        // Read from the captured output; the countdown click above did not send a new code.
        String code = smsCode(phone);

        // Untick the agreement: registering is refused; tick it again.
        click(a, R.id.register_agree);
        ImageView tick = a.findViewById(R.id.register_icon);
        assertEquals(R.drawable.check_false, shadowOf(tick.getDrawable()).getCreatedFromResId());
        type(a, R.id.act_register_et_mobile_code, code);
        type(a, R.id.et_pwd, "abc123");
        // Toasts are reset so that a count of exactly 1 proves the refused click showed only the
        // agreement message.
        ShadowToast.reset();
        click(a, R.id.register_button2);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.read_user_agreement), ShadowToast.getTextOfLatestToast());
        click(a, R.id.register_agree);
        assertEquals(R.drawable.check_true, shadowOf(tick.getDrawable()).getCreatedFromResId());

        // A wrong code is refused by the server and nothing is saved.
        type(a, R.id.act_register_et_mobile_code, wrong(code));
        click(a, R.id.register_button2);
        waitForToast("验证码错误");
        assertNull(savedLogin());

        type(a, R.id.act_register_et_mobile_code, code);
        click(a, R.id.register_button2);
        // The saved login appears first; the success toast is checked only after one more second
        // on the looper.
        waitFor(() -> savedLogin() != null);
        assertEquals("2," + phone + "," + PasswordEncryptor.encrypt("abc123"), savedLogin());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // signIn asserts that the new account logs in with the chosen password.
        signIn(phone, "abc123");
    }

    @Test
    public void agreementScreenShowsTheServersPage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.act_user_instructions);
        // The agreement link's intent is reused to build the agreement screen.
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());

        UserAgreementActivity a = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.useragreement_webview);
        // The WebView's URL is set asynchronously, so the test waits for it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "page/agreement.html", url);
        // Fetching the URL directly checks that the page really exists on the test server.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        click(a, R.id.fl_back_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void passwordResetThenOnlyTheNewPasswordLogsIn() {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // An existing account whose old password, 123456, must be refused at the end.
        String phone = "13800000002";
        type(a, R.id.et_telphone, phone);
        click(a, R.id.get_pwd);
        waitFor(() -> text(a, R.id.get_pwd).equals("59秒后重新获取"));
        String code = smsCode(phone);

        // A three-digit code fails the local six-digit rule with a field error.
        type(a, R.id.code_text, "123");
        click(a, R.id.login_buttton3);
        assertEquals(string(R.string.verification_code_6wei), error(a, R.id.code_text));
        // A wrong code with a new password is refused by the server, and the screen stays open.
        type(a, R.id.code_text, wrong(code));
        type(a, R.id.et_new_pwd, "newpass1");
        click(a, R.id.login_buttton3);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.code_text, code);
        click(a, R.id.login_buttton3);
        waitFor(a::isFinishing);

        // After the reset the old password gets 密码错误 and only the new one logs in.
        LoginActivity old = login(phone, "123456");
        waitForToast("密码错误");
        assertFalse(old.isFinishing());
        LoginActivity renewed = login(phone, "newpass1");
        waitFor(renewed::isFinishing);
        assertEquals(phone, App.userInfo.userName);
    }
}
