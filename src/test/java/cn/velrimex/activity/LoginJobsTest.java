package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.velrimex.activity.R;

import org.junit.Test;

import cn.velrimex.session.SessionUtil;

public class LoginJobsTest extends JobTest {

    @Test
    public void logInWithTheCaptcha() {
        String login = newAccount("张三", "110101199001011234");
        LoginActivity screen = startApp();
        assertNotNull(((BitmapDrawable) ((ImageButton) screen.findViewById(R.id.btn_randcode)).getDrawable()).getBitmap());
        type(screen, R.id.username, login);
        type(screen, R.id.password, "secret1");
        type(screen, R.id.verify_code, code("login"));
        click(screen, R.id.btn_login);

        waitForToast("张三，您好！");
        assertTrue(SessionUtil.isLoggedIn(screen));
        assertTrue(screen.isFinishing());
        opened(screen, TabActivity.class);
    }
}
