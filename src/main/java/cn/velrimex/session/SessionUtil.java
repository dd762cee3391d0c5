/*
 * Login-session helpers backed by PreferenceStore. clearSession blanks the stored session cookie
 * values, sets both the login and expiry flags to "false", and re-enables MainApplication.
 * isLoggedIn reports true only when the stored "is_login" value equals "true", so it returns false
 * after clearSession.
 */
package cn.velrimex.session;

import android.content.Context;

import cn.velrimex.dialog.MainApplication;
import cn.velrimex.service.PreferenceStore;
import cn.velrimex.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionUtil {

    public static void clearSession(Context context) {
        Map map = new HashMap();
        map.put("JSESSIONID", "");
        map.put("BIGipServerotsweb", "");
        map.put("BIGipServerportal", "");
        map.put("BIGipServertrainquery", "");
        map.put("is_login", "false");
        map.put("is_expire", "false");
        MainApplication.getInstance().setEnabled(true);
        // All six keys are written in a single saveAll call.
        PreferenceStore.getInstance(context).saveAll(map);
    }

    public static boolean isLoggedIn(Context context) {
        return StringUtils.isEqual(PreferenceStore.getInstance(context).getStringValue("is_login"), "true");
    }

}
