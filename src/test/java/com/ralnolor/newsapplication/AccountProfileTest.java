/*
 * Robolectric tests that drive the settings, password and profile screens against the per-test
 * server set up by ApiTestBase, checking both the UI and what the server stores. Tests sign in
 * either through signIn, which sets App.userInfo and the saved login directly, or by tapping a
 * third-party button on LoginActivity. The screen a click opens is taken from the started-intent
 * queue by next and then built with Robolectric from that same intent. Asynchronous replies are
 * awaited with waitFor. serverProfile and download then read the server's copy of the profile and
 * the uploaded image back, to compare them with what the screen sent.
 */
package com.ralnolor.newsapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnolor.newsapplication.app.App;
import com.ralnolor.newsapplication.ui.login.LoginActivity;
import com.ralnolor.newsapplication.ui.main.MainActivity;
import com.ralnolor.newsapplication.ui.mine.activity.AboutUsActivity;
import com.ralnolor.newsapplication.ui.mine.activity.BiubiStoreActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ChangeNameActivity;
import com.ralnolor.newsapplication.ui.mine.activity.ChangePwdActivity;
import com.ralnolor.newsapplication.ui.mine.activity.SettingActivity;
import com.ralnolor.newsapplication.ui.mine.activity.UserInforActivity;
import com.ralnolor.newsapplication.util.PasswordEncryptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Settings, password change, the profile editor and the two static screens. */
public class AccountProfileTest extends ApiTestBase {

    /**
     * Pops the next intent the activity started and asserts that it targets the expected class; if
     * nothing was started, getComponent on a null intent throws NullPointerException instead of
     * failing an assertion.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the item at index in the most recently shown AlertDialog, so it must follow the click
     * that opened the list dialog.
     */
    private static void pickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /**
     * Asks the server for the profile of whoever App.userInfo names at call time and returns the
     * user_info object of the JSON reply.
     */
    private JSONObject serverProfile() {
        return JSONObject.parseObject(post(asUser("user", "get_user_info"))).getJSONObject("user_info");
    }

    /**
     * Reads the whole body at url into memory; try-with-resources closes the stream even when the
     * read fails.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Opens the head-image popup and taps one of its buttons; returns the picker intent it starts. */
    private static ShadowActivity.IntentForResult chooseAvatar(Activity a, int button) {
        click(a, R.id.change_head_imag);
        // The popup is looked up through the application shadow, which records the latest
        // PopupWindow shown by any activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // Consumes one startActivityForResult entry, so a second call returns the entry after it.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void settingsCacheAboutLoginAndLogout() throws Exception {
        // No signIn has run yet, so the guest user from the base setup is active: the button
        // offers login and the change-password row is hidden.
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("登录", text(guest, R.id.login_but));
        assertEquals(View.INVISIBLE, guest.findViewById(R.id.rv_change_pwd).getVisibility());
        click(guest, R.id.login_but);
        next(guest, LoginActivity.class);

        signIn("13800000001", "123456");
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // The settings screen is built after this file is written, so the cache size label
        // includes it; the test expects 3 * 1024 * 1024 bytes to read as 3.00M.
        Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(a, R.id.title));
        assertEquals("3.00M", text(a, R.id.clear_cache));
        // Clearing must reset the label to 0M and delete the file from disk.
        click(a, R.id.rv_clear);
        assertEquals("0M", text(a, R.id.clear_cache));
        assertFalse(junk.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        click(a, R.id.rv_about_us);
        // The About screen is built from the very intent the settings row started.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(a, AboutUsActivity.class))
                .setup().get();
        assertEquals("关于我们", text(about, R.id.title));
        click(about, R.id.fl_back_btn);
        assertTrue(about.isFinishing());

        // Signed in, the same button now signs out: it finishes the screen, turns App.userInfo
        // back into a guest (type 1, device UUID as name) and removes the saved login.
        assertEquals("退出", text(a, R.id.login_but));
        click(a, R.id.login_but);
        assertTrue(a.isFinishing());
        assertEquals("1", App.userInfo.userType);
        assertEquals(App.getDeviceUuid(), App.userInfo.userName);
        assertNull(savedLogin());
    }

    @Test
    public void changePasswordChecksTheOldOneAndUpdatesTheSavedLogin() throws Exception {
        signIn("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rv_change_pwd);
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class,
                next(settings, ChangePwdActivity.class)).setup().get();
        EditText old = a.findViewById(R.id.edt_old_pwd);
        EditText renewed = a.findViewById(R.id.edt_new_pwd);

        // The toast is read without waitFor, so the check that the new password differs from the
        // old one runs synchronously on click.
        old.setText("123456");
        renewed.setText("123456");
        click(a, R.id.changepwd_true);
        assertEquals(a.getString(R.string.password_chanage_null), ShadowToast.getTextOfLatestToast());
        // A wrong old password gets an error toast, and the screen stays open.
        old.setText("wrong12");
        renewed.setText("newpw12");
        click(a, R.id.changepwd_true);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // Only the old field changes; the new field still holds newpw12 from the attempt above.
        old.setText("123456");
        click(a, R.id.changepwd_true);
        waitFor(a::isFinishing);
        // The saved login keeps its form of type, phone and encrypted password, now with the new
        // password; signIn then asserts the server accepts it.
        assertEquals("2,13800000001," + PasswordEncryptor.encrypt("newpw12"), savedLogin());
        signIn("13800000001", "newpw12");
    }

    /**
     * From the mine tab a phone user edits every field, picks a gallery picture and saves; the mine tab
     * then shows the new values and the saved phone login stays.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditorSavesEveryFieldAndTheGalleryAvatar() throws Exception {
        signIn("13800000001", "123456");
        // Kept so the end of the test can check that saving the profile leaves the phone login
        // unchanged.
        String login = savedLogin();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.main_tab)).getChildAt(3).performClick();
        // The click above opens the fourth tab (index 3); its name label fills in only after the
        // profile request returns, hence waitFor.
        TextView name = main.get().findViewById(R.id.user_name_tv);
        waitFor(() -> "阿城".contentEquals(name.getText()));
        click(main.get(), R.id.user_head_iv);
        UserInforActivity a = Robolectric.buildActivity(UserInforActivity.class,
                next(main.get(), UserInforActivity.class)).setup().get();
        assertEquals("个人信息", text(a, R.id.title));
        assertEquals("阿城", text(a, R.id.nickname_tv));

        click(a, R.id.nickname_tv);
        ((EditText) a.findViewById(R.id.nickname_tv)).setText("新昵称");
        click(a, R.id.ed_qianming);
        ((EditText) a.findViewById(R.id.ed_qianming)).setText("今天不错");
        // Sex, industry and education open list dialogs and pickItem chooses by position, so the
        // expected labels depend on list order: index 1 gives 女 and 互联网/IT, index 4 gives 本科.
        click(a, R.id.sex_rl);
        pickItem(1);
        assertEquals("女", text(a, R.id.sex_tv));
        click(a, R.id.industry_rl);
        pickItem(1);
        assertEquals("互联网/IT", text(a, R.id.industry_tv));
        click(a, R.id.education_rl);
        pickItem(4);
        assertEquals("本科", text(a, R.id.education_tv));
        click(a, R.id.birthday_rl);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 4, 6) is 6 May and the label reads
        // 1990-05-06; idling the main looper lets the date listener's update run.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-06", text(a, R.id.birthday_tv));
        click(a, R.id.rv_area);
        String[] area = new String[3];
        // The area picker opens three lists in turn; each round records the first item of the
        // newest dialog before choosing it, and the label must join the three names with hyphens.
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            area[i] = String.valueOf(dialog.getListView().getAdapter().getItem(0));
            pickItem(0);
        }
        assertEquals(String.join("-", area), text(a, R.id.area_tv));

        File picture = new File(a.getFilesDir(), "picked.png");
        // A 64x64 solid blue PNG in the files dir becomes the picked gallery image; NATIVE
        // graphics mode lets the bitmap be drawn and compressed for real.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = chooseAvatar(a, R.id.avatar_gallery_btn);
        // The gallery button must start ACTION_PICK with request code 2; the result is fed back
        // with the file's Uri as data, the shape a picker returns.
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.head_userfiv).getVisibility());

        click(a, R.id.tv_save);
        // Saving finishes the screen first and App.userInfo is updated later, so the nickname is
        // awaited on its own before the server is queried.
        waitFor(a::isFinishing);
        waitFor(() -> "新昵称".equals(App.userInfo.nickName));
        JSONObject profile = serverProfile();
        assertEquals("新昵称", profile.getString("nick_name"));
        assertEquals("今天不错", profile.getString("mood"));
        assertEquals("女", profile.getString("sex"));
        assertEquals("互联网/IT", profile.getString("job"));
        assertEquals("本科", profile.getString("education"));
        assertEquals("1990-05-06", profile.getString("birthday"));
        assertEquals(String.join("-", area), profile.getString("area"));
        // The uploaded URL must contain upload_ and match App.userInfo.headImg.
        String head = profile.getString("head_img");
        assertTrue(head, head.contains("upload_"));
        assertEquals(head, App.userInfo.headImg);
        File sent = new File(android.os.Environment.getExternalStorageDirectory(), "myImage/positive.jpg");
        // The uploaded bytes must equal the file the app wrote to myImage/positive.jpg in external
        // storage, not the picked PNG.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), download(head));
        assertEquals(login, savedLogin());
        // After a pause and resume, the mine tab is expected to show the new nickname and mood.
        main.pause().resume();
        TextView mood = main.get().findViewById(R.id.textView4);
        waitFor(() -> "新昵称".contentEquals(name.getText()) && "今天不错".contentEquals(mood.getText()));
    }

    /** A QQ user's camera picture is uploaded and the saved login keeps the third-party form. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thirdPartyUserSavesACameraAvatar() {
        // Tapping the QQ button rather than calling signIn makes this a third-party user.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_login);
        waitFor(login::isFinishing);

        UserInforActivity a = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        ShadowActivity.IntentForResult shot = chooseAvatar(a, R.id.avatar_camera_btn);
        // The camera button must start ACTION_IMAGE_CAPTURE with request code 1.
        assertEquals(1, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo comes back as a Bitmap in the data extra, the form in which a camera app
        // returns a thumbnail.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        click(a, R.id.tv_save);
        waitFor(a::isFinishing);
        // headImg changes after the screen finishes, so it is awaited separately.
        waitFor(() -> App.userInfo.headImg.contains("upload_"));
        assertEquals(App.userInfo.headImg, serverProfile().getString("head_img"));
        // A third-party saved login reads type, name, head image and nickname, and its head image
        // must now be the newly uploaded URL.
        assertEquals("4,local_qq," + App.userInfo.headImg + "," + App.userInfo.nickName, savedLogin());
    }

    @Test
    public void changeNameAndPointsStoreOpenWithTitlesAndBackButtons() throws Exception {
        // Parallel arrays: screens[i] must show titles[i].
        Class<?>[] screens = {ChangeNameActivity.class, BiubiStoreActivity.class};
        String[] titles = {"修改昵称", "积分商城"};
        for (int i = 0; i < screens.length; i++) {
            Activity a = (Activity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // getActivityInfo throws NameNotFoundException for an activity the manifest does not
            // declare, so this line checks that each screen is declared.
            a.getPackageManager().getActivityInfo(new ComponentName(a, screens[i]), 0);
            assertEquals(titles[i], text(a, R.id.title));
            assertEquals(View.VISIBLE, a.findViewById(R.id.fl_back_btn).getVisibility());
            click(a, R.id.fl_back_btn);
            assertTrue(a.isFinishing());
        }
    }
}
