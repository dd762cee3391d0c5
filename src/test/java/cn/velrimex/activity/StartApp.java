/*
 * Starts StubServer, idles the main looper for the splash delay, then builds whatever activity the
 * splash started, with its intent. The visible, non-empty texts of that screen are printed
 * depth-first.
 */
package cn.velrimex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.StubServer;

/**
 * Starts the stand-in servers and the app in its host, Robolectric, as the launcher does:
 * SplashActivity, then the screen it opens after the delay, which is printed.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent's component name; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        StringBuilder out = new StringBuilder("Showing " + screen.getSimpleName() + ":\n");
        print(shown.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped with its whole subtree.
     * Buttons and EditTexts are TextView subclasses, so they are printed as well, each as "
     * [SimpleName] text".
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
