/*
 * Robolectric tests that drive the app's side screens: ticket agents and their map, dialling,
 * feedback, help, recommended apps and the title menu. They run through JobTest's harness
 * (startApp, logIn, opened, waitFor, server.backend). A position is planted by setting the shadow
 * LocationManager's last GPS fix and a matching line in AddressBook, which answers the app's
 * Geocoder calls, so the stub LocationClient reports that fix and address. Lists are read through
 * their adapters, and map overlays through reflection. State shared across tests is
 * AddressBook.ADDRESSES and the backend's feedback list and isShare flag, hence the "before"
 * counts and the finally block that restores sharing.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.velrimex.service.DialService;
import cn.velrimex.service.UpdateService;

/**
 * Robolectric routes Geocoder.getFromLocation to AddressBook's method in every test of this class,
 * so addresses come only from ADDRESSES.
 */
@Config(shadows = SideScreensTest.AddressBook.class)
public class SideScreensTest extends JobTest {

    /** Stand-in for the host's geocoder: the address it was given for a position, if any. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Keys are lat + "," + lng in Java's double-to-string form, so 39.9110 and 116.3740 give
         * "39.911,116.374". Only the exact position planted by at() finds its line. The map is
         * static and never cleared, so entries outlive the test that added them.
         */
        static final Map<String, String> ADDRESSES = new HashMap<>();

        /**
         * An unknown position gives an empty list, not null, so the stub LocationClient reports a
         * null address. max is ignored, since at most one address exists per key.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            String line = ADDRESSES.get(lat + "," + lng);
            if (line != null) {
                Address address = new Address(Locale.CHINA);
                address.setAddressLine(0, line);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Plants only a GPS fix, so the stub LocationClient sees it only when the app's option turns
     * GPS on; with it off, only the network provider is read.
     */
    private static void at(double lat, double lng, String address) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AddressBook.ADDRESSES.put(lat + "," + lng, address);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * gotoTicketAgent is the click handler, called here with a null View. The wait ends once the
     * progress dialog is no longer showing. The location label then proves the planted address
     * reached the screen.
     */
    private TicketAgentActivity agentsAt(LoginActivity login, double lat, double lng, String address) {
        at(lat, lng, address);
        login.gotoTicketAgent(null);
        TicketAgentActivity screen = opened(login, TicketAgentActivity.class);
        waitFor("the agents", () -> !screen.progressDialog.isShowing());
        assertEquals("当前位置：" + address, text(screen.getWindow().getDecorView(), R.id.tv_lbs));
        return screen;
    }

    /**
     * Each row comes from getView with a null convertView, so it is fresh and not attached to the
     * list. A click on it reaches only listeners the adapter set on the row, never the ListView's
     * item listener.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /**
     * Walks from the runtime class up through its superclasses, and the first declared match wins.
     * A name found nowhere ends in a NullPointerException once the walk passes Object.
     */
    private static Object field(Object of, String name) throws Exception {
        for (Class<?> c = of.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(of);
                }
            }
        }
    }

    /**
     * Waits for one overlay per agent plus the my-location overlay. For example, 1 agent means 2
     * overlays, and 3 agents mean 4.
     */
    private static List<Overlay> mapOf(Activity from, int agents) {
        MapActivity map = opened(from, MapActivity.class);
        waitFor("the position on the map", () -> map.mapView.getOverlays().size() == agents + 1);
        return map.mapView.getOverlays();
    }

    @Test
    public void ticketAgentsNearestFirstAndOnTheMap() throws Exception {
        LoginActivity login = startApp();
        TicketAgentActivity beijing = agentsAt(login, 39.9110, 116.3740, "北京市西城区西单北大街100号");
        List<View> rows = rows((ListView) beijing.findViewById(R.id.lv_ticket_agent));
        assertEquals(3, rows.size());
        assertEquals("西单代售点", text(rows.get(0), R.id.tv_name));
        assertEquals("09:00-21:00", text(rows.get(0), R.id.tv_time));
        assertEquals("王府井代售点", text(rows.get(1), R.id.tv_name));
        assertEquals("东单代售点", text(rows.get(2), R.id.tv_name));
        // The M suffix is stripped before parsing. Each distance must be at least the one before,
        // starting from 0, and the last (farthest) must lie between 3000 and 4000 metres.
        double last = 0;
        for (View row : rows) {
            double metres = Double.parseDouble(text(row, R.id.tv_distance).replace("M", ""));
            assertTrue(metres >= last);
            last = metres;
        }
        assertTrue(last > 3000 && last < 4000);

        // Clicking the second row maps just that agent, so its overlay comes first and the
        // my-location overlay second.
        rows.get(1).performClick();
        List<Overlay> one = mapOf(beijing, 1);
        // items is the stub ItemizedOverlay's list. title, snippet and marker are then read from
        // its first item.
        Object item = ((List<?>) field(one.get(0), "items")).get(0);
        assertEquals("王府井代售点", field(item, "title"));
        assertEquals("北京市东城区王府井大街88号", field(item, "snippet"));
        Bitmap marker = ((BitmapDrawable) field(item, "marker")).getBitmap();
        assertTrue(marker.isMutable() && marker.getWidth() > 0);
        // GeoPoint takes microdegrees: 39.9147 × 1E6 is about 39914700, and the int cast truncates
        // toward zero. The stub overlay hands only an exactly equal point on to onTap(int), and
        // MapOverlay must answer false either way.
        assertFalse(((MapOverlay) one.get(0)).onTap(new GeoPoint((int) (39.9147 * 1E6), (int) (116.4106 * 1E6)), null));
        assertTrue(one.get(1) instanceof MyLocationOverlay);

        // The title's right image opens all three agents, and overlay i must carry row i's name,
        // so the map keeps the list's order.
        assertTrue(shown(beijing.titleRightImage));
        beijing.titleRightImage.performClick();
        List<Overlay> all = mapOf(beijing, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(text(rows.get(i), R.id.tv_name), field(((List<?>) field(all.get(i), "items")).get(0), "title"));
        }

        // Same session, new city: the list is rebuilt for the new fix, and the no-agent panel
        // stays hidden.
        TicketAgentActivity shanghai = agentsAt(login, 31.1950, 121.4380, "上海市徐汇区徐家汇");
        rows = rows((ListView) shanghai.findViewById(R.id.lv_ticket_agent));
        assertEquals(2, rows.size());
        assertEquals("徐家汇代售点", text(rows.get(0), R.id.tv_name));
        assertEquals("人民广场代售点", text(rows.get(1), R.id.tv_name));
        assertFalse(shown(shanghai.findViewById(R.id.ll_error)));
    }

    @Test
    public void noTicketAgentNear() {
        // A MapActivity set up and then destroyed must leave its client stopped; the stub's
        // isStarted stays true from start until stop.
        MapActivity unplaced = Robolectric.buildActivity(MapActivity.class).setup().destroy().get();
        assertFalse(unplaced.locationClient.isStarted());
        TicketAgentActivity screen = agentsAt(startApp(), 23.1290, 113.2640, "广州市越秀区");
        assertTrue(shown(screen.findViewById(R.id.ll_error)));
        assertEquals("附近没有代售点！", text(screen.findViewById(R.id.ll_error), R.id.tv_error));
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_ticket_agent)).getAdapter().getCount());
        assertFalse(shown(screen.titleRightImage));
    }

    /**
     * getNextStartedService takes the intent off the shadow's queue, so each call reads the newest
     * dial. startCommand(0, 1) passes flags 0 and start id 1, and the service itself must start
     * the ACTION_CALL activity.
     */
    private static String dial(DialActivity screen) {
        click(screen, R.id.btn_dial);
        Intent call = shadowOf(screen).getNextStartedService();
        assertEquals(DialService.class.getName(), call.getComponent().getClassName());
        DialService service = Robolectric.buildService(DialService.class, call).create().startCommand(0, 1).get();
        Intent placed = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        return placed.getData().toString();
    }

    @Test
    public void dialTheBookingLine() {
        LoginActivity login = startApp();
        login.gotoTicketCall(null);
        DialActivity screen = opened(login, DialActivity.class);
        // The area code is typed while its box is unchecked, so it is left out of the number.
        type(screen, R.id.phone_number, "95105105");
        type(screen, R.id.et_area_num, "010");
        assertEquals("tel:95105105", dial(screen));

        // Once checked, the prefix joins: "010" + "95105105" gives tel:01095105105.
        click(screen, R.id.check_area_num);
        assertTrue(screen.findViewById(R.id.et_area_num).isEnabled());
        assertEquals("tel:01095105105", dial(screen));

        // Tapping the number field opens a list dialog, and picking item 1 fills the field with
        // phoneNumbers[1].
        click(screen, R.id.phone_number);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(screen.phoneNumbers[1], screen.phoneNumberEdit.getText().toString());
        assertEquals("tel:010" + screen.phoneNumbers[1], dial(screen));
    }

    private FeedbackActivity feedbackScreen() {
        LoginActivity login = startApp();
        login.gotoFeedback(null);
        return opened(login, FeedbackActivity.class);
    }

    @Test
    public void sendFeedback() {
        FeedbackActivity screen = feedbackScreen();
        // The backend's list is shared across tests, so counts are taken relative to its size now.
        int before = server.backend.feedback.size();
        // The second entry has an empty mobile number, which must be stored as "".
        String[][] sent = {{"希望能按车次查询余票", "13900139000"}, {"界面很好用", ""}};
        for (String[] one : sent) {
            type(screen, R.id.et_content, one[0]);
            type(screen, R.id.et_mobile, one[1]);
            screen.sumbitFeedback(null);
            waitFor("the feedback sent", () -> !screen.progressDialog.isShowing());
            // After each successful send, both fields are cleared for the next entry.
            assertEquals("", screen.contentEdit.getText().toString());
            assertEquals("", screen.mobileEdit.getText().toString());
        }
        assertEquals(before + 2, server.backend.feedback.size());
        for (int i = 0; i < 2; i++) {
            String[] got = server.backend.feedback.get(before + i);
            assertEquals(sent[i][0], got[0]);
            assertEquals(sent[i][1], got[1]);
        }
    }

    @Test
    public void feedbackEmptyOrTooLong() {
        FeedbackActivity screen = feedbackScreen();
        int before = server.backend.feedback.size();
        // 201 NUL chars, each replaced, give 201 copies of one character, one past the limit.
        String tooLong = new String(new char[201]).replace('\0', '好');
        // A whitespace-only entry counts as empty, so the content is checked after trimming.
        String[][] cases = {{"", "建议内容不能为空！"}, {"   ", "建议内容不能为空！"}, {tooLong, "建议内容最多200个字！"}};
        for (String[] one : cases) {
            type(screen, R.id.et_content, one[0]);
            screen.sumbitFeedback(null);
            assertEquals(one[1], lastToast());
            // With the progress dialog never shown, validation stops each case before any request.
            assertFalse(screen.progressDialog.isShowing());
        }
        // 200 characters pass, so the limit is inclusive. Growth by exactly 1 shows none of the
        // three rejected entries reached the backend.
        type(screen, R.id.et_content, tooLong.substring(1));
        screen.sumbitFeedback(null);
        waitFor("the feedback sent", () -> !screen.progressDialog.isShowing());
        assertEquals(before + 1, server.backend.feedback.size());
    }

    @Test
    public void helpPageFromTheAssets() throws Exception {
        LoginActivity login = startApp();
        login.gotoHelp(null);
        HelpActivity screen = opened(login, HelpActivity.class);
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/help.html", url);
        // available() above 0 shows the help asset exists and is not empty.
        assertTrue(screen.getAssets().open("help/help.html").available() > 0);
    }

    @Test
    public void recommendedAppsAndDownloadOne() {
        TabActivity tab = logIn(newAccount("李四", "110101199002021234"));
        tab.gotoApp(null);
        AppActivity screen = opened(tab, AppActivity.class);
        waitFor("the app list", () -> !screen.progressDialog.isShowing());
        List<View> rows = rows((ListView) screen.findViewById(R.id.lv_app));
        assertEquals(2, rows.size());
        // Each row's expected name, size and download count text, in list order.
        String[][] shown = {{"出行地图", "3.2M", "12800"}, {"酒店预订", "2.5M", "8600"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], text(rows.get(i), R.id.tv_app_name));
            assertEquals(shown[i][1], text(rows.get(i), R.id.tv_app_size));
            assertEquals(shown[i][2], text(rows.get(i), R.id.tv_app_download_count));
            assertNotNull(((BitmapDrawable) ((ImageView) rows.get(i).findViewById(R.id.iv_app_icon)).getDrawable()).getBitmap());
        }

        rows.get(1).findViewById(R.id.btn_app_download).performClick();
        Intent download = shadowOf(screen).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        String url = download.getStringExtra("url");
        assertTrue(url.startsWith("http://api.example/files/apps/"));
        // The service is run by hand from the captured intent. peekNextStartedActivity leaves the
        // intent queued, so getNextStartedActivity still returns it after the wait.
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
        waitFor("the installer", () -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The saved file is named after the text following the URL's last slash.
        assertEquals(url.substring(url.lastIndexOf('/') + 1), apk.getName());
        // 64 × 1024 = 65536 bytes, so the file must be larger than that.
        assertTrue(apk.length() > 64 * 1024);
    }

    /**
     * open=false lets the caller open the menu first, to read a label before choosing. The sheet
     * must close after the click.
     */
    private static Intent menuItem(Activity screen, int item, boolean open) {
        if (open) {
            screen.findViewById(R.id.ivTitleBtnRightImage).performClick();
        }
        Dialog sheet = lastDialog();
        sheet.findViewById(item).performClick();
        assertFalse(sheet.isShowing());
        return nextStarted(screen);
    }

    @Test
    public void titleMenuOpensTheScreens() {
        // Sharing is off only while logging in, and the finally block turns it back on even if
        // logIn throws, so later tests see the default.
        server.backend.isShare = false;
        TabActivity tab;
        try {
            tab = logIn(newAccount("王五", "110101199003031234"));
        } finally {
            server.backend.isShare = true;
        }
        assertTrue(shown(tab.titleRightImage));
        // Maps each menu item to the screen it must open; with sharing off, the fifth item opens
        // feedback.
        Object[][] items = {{R.id.tms_choice1, TabActivity.class}, {R.id.tms_choice2, OrderNotCompleteActivity.class},
                {R.id.tms_choice3, OrderActivity.class}, {R.id.tms_choice4, PassengerActivity.class},
                {R.id.tms_choice5, FeedbackActivity.class}};
        for (Object[] item : items) {
            assertEquals(((Class<?>) item[1]).getName(), menuItem(tab, (Integer) item[0], true).getComponent().getClassName());
        }
    }

    @Test
    public void titleMenuSharesOrRatesWhenSharingIsOn() {
        TabActivity tab = logIn(newAccount("赵六", "110101199004041234"));
        boolean shared = false;
        boolean rated = false;
        // Reopens the menu until the fifth item has shown both labels. There is no cap, so the
        // loop ends only once each label has appeared.
        while (!shared || !rated) {
            tab.titleRightImage.performClick();
            String label = text(lastDialog().getWindow().getDecorView(), R.id.tv_choose);
            Intent opened = menuItem(tab, R.id.tms_choice5, false);
            if (label.equals("分享给好友")) {
                shared = true;
                assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
                assertEquals("选择推荐方式", opened.getStringExtra(Intent.EXTRA_TITLE));
                Intent text = opened.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi,我正在使用"));
            } else {
                rated = true;
                assertEquals("给五星好评", label);
                assertEquals("market://details?id=com.velrimex.activity", opened.getDataString());
            }
        }
    }
}
