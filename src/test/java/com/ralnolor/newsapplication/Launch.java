package com.ralnolor.newsapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolor.newsapplication.ui.main.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: mvn -B -q test -Dtest=Launch. Starts the news API stand-in on a loopback
 * port, points news.api.url at it, starts the manifest's launcher activity as the host does, lets
 * time pass in steps and follows the activities the app starts (tapping through the first-run
 * guide as a person would); on the screen it settles on it prints the visible text and writes a
 * PNG screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /** Device time per step; the screen counts as settled once its text stays the same for SETTLED steps. */
    private static final Duration STEP = Duration.ofMillis(100);
    private static final int SETTLED = 30;
    private static final int MAX_STEPS = 600;

    @Test
    public void launch() throws Exception {
        NewsApiServer server = NewsApiServer.start(0);
        System.setProperty("news.api.url", server.apiUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // A device without the vendor id service the statistics SDK looks for refuses the bind.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(context, launcher.activityInfo.name);
            ActivityController<? extends Activity> controller = start(intent);
            String text = "";
            for (int step = 0, same = 0; same < SETTLED && step < MAX_STEPS; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                Thread.sleep(40);
                Activity activity = controller.get();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    controller.pause().stop();
                    if (activity.isFinishing()) {
                        controller.destroy();
                    }
                    controller = start(next);
                    same = 0;
                    continue;
                }
                if (activity instanceof GuideActivity && step % 5 == 4) {
                    tapThroughGuide(activity.getWindow().getDecorView());
                }
                String now = String.join("\n", visibleText(activity.getWindow().getDecorView(), new ArrayList<>()));
                same = now.equals(text) ? same + 1 : 0;
                text = now;
            }
            View decor = controller.get().getWindow().getDecorView();
            System.out.println("== " + controller.get().getClass().getSimpleName() + " ==\n" + text);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The first frame starts the images' fade-in; the one a second later shows them.
            decor.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** A swipe to the next guide page, or on the last page a tap on its button. */
    private static void tapThroughGuide(View root) {
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            return;
        }
        Button button = find(root, Button.class);
        if (button != null) {
            button.performClick();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && onScreen(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shown, and at least partly inside the window. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static List<String> visibleText(View view, List<String> out) {
        if (!onScreen(view)) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
