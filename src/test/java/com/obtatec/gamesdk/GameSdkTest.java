/*
 * Drives the game SDK's statistics, notice window, URL switching and hostname check the way the
 * game platform does, and reads the results back from the statistics SDK's stored rows. setUp
 * resets the statistics SDK, fills the platform's static config with a fixed app id, account and
 * player id, inits the agent and drains its threads, so each test starts with an empty event
 * table. The stat helpers, showNotices and events() build on that state: a test acts through
 * StatisUtil or the notice dialog, then compares the stored app_event rows, as formatted strings,
 * with what it expects.
 */
package com.obtatec.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zaltavia.demo.MainActivity;
import com.obtatec.gamesdk.notice.NoticeListView;
import com.obtatec.gamesdk.notice.NoticeManager;
import com.obtatec.gamesdk.utils.Constant;
import com.obtatec.gamesdk.utils.StatisUtil;
import com.obtatec.gamesdk.utils.net.MyHostnameVerifier;
import com.obtatec.gamesdk.utils.net.UrlTranslator;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.floatingwindow.FloatingWindowService;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.zaltavia.statistics.SdkTestSupport;
import com.zaltavia.statistics.ZaltaViaAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game SDK's parts in 002_com as the game platform (its stand-ins in stubs/) drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    /**
     * Two notices as the platform passes them: only the first sets showPay, and the row-tap test
     * expects the first's url and showPay in the web view intent.
     */
    private static final String NOTICES = "[{\"name\":\"Server maintenance\",\"type\":\"1\",\"url\":\"https://n.example/1\","
            + "\"showPay\":true},{\"name\":\"Double coins weekend\",\"type\":\"2\",\"url\":\"https://n.example/2\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        FloatingWindowService.setAppContext(app);
        // StatisUtil drops sends while this is false, as statIsSentOnlyAfterPlatformInit shows, so
        // every test starts with it on.
        GnCommonConfig.sIsInitSuccess = true;
        GnCommonConfig.sAppId = "game-7";
        // A null gold coin makes the balance line show its failure text;
        // noticeWindowShowsAccountBalanceAndRows sets a value itself.
        GnCommplatformImplForBase.setGoldCoin(null);
        // Account and player id come back in each stored event and in the started intents, so the
        // assertions compare against these literals.
        Constant.sAccount = "player1";
        Constant.sPlayerId = "p-42";
        ZaltaViaAgent.init(app);
        // Init's work on the SDK's threads ends here, or it would rebuild the storage singleton
        // with this test's context after the next test's reset().
        SdkTestSupport.drain();
    }

    /** Each stored event: "event_id action/object/source/account", or isCurrentApp's params. */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<String>();
        for (JSONObject row : SdkTestSupport.rows(app, "app_event")) {
            JSONObject p = new JSONObject(row.getString("para_map"));
            // Rows from StatisUtil.send carry an action key; the resume/pause rows carry result,
            // playerId, app_id and client_pkg instead, and this choice formats each kind.
            events.add(row.getString("event_id") + " " + (p.has("action")
                    ? p.get("action") + "/" + p.get("object") + "/" + p.get("source") + "/" + p.get("account")
                    : p.get("result") + "/" + p.get("playerId") + "/" + p.get("app_id") + "/" + p.get("client_pkg")));
        }
        return events;
    }

    @Test
    public void statIsSentOnlyAfterPlatformInit() throws Exception {
        GnCommonConfig.sIsInitSuccess = false;
        // Sent while the flag is off, so it is missing from the stored rows; only the second
        // "show" below is stored.
        StatisUtil.get().send("show", "float");
        GnCommonConfig.sIsInitSuccess = true;
        StatisUtil.get().send("click", "help", "notice");
        StatisUtil.get().send("show", "float");
        // The two-argument send stores an empty source, which is why "show/float//player1" has two
        // slashes.
        assertEquals("[click click/help/notice/player1, show show/float//player1]", events().toString());
    }

    @Test
    public void resumeAndPauseReportCurrentApp() throws Exception {
        StatisUtil.zaltaviaOnResume();
        StatisUtil.zaltaviaOnPause();
        // Resume stores result true and pause result false, each with the player id, app id and
        // the running package.
        assertEquals("[isCurrentApp true/p-42/game-7/com.example.zaltavia.demo, "
                + "isCurrentApp false/p-42/game-7/com.example.zaltavia.demo]", events().toString());
        // onResume opened the session, onPause closed it.
        assertNotEquals("0", SdkTestSupport.rows(app, "session").get(0).getString("last_quit_time"));
    }

    @Test
    public void areaCodeFollowsScreenGrid() {
        // A 1080 x 1920 portrait screen at mdpi; the expected codes fit x and y offsets from the
        // screen centre on a 3-column, 4-row grid, code = 100 + (row - 1) * 3 + column.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-port-mdpi");
        // x 0 lies in the middle column and y -100 in row 2 (-480 to 0), so 100 + 3 + 2 = 105.
        assertEquals(105, StatisUtil.calcAreaCode(app, 0, -100));
        assertEquals(101, StatisUtil.calcAreaCode(app, -181, -500));
        // -181 and -180 land in columns 1 and 2, so the left column boundary sits at -180, with
        // -180 itself in the middle column.
        assertEquals(102, StatisUtil.calcAreaCode(app, -180, -500));
        assertEquals(103, StatisUtil.calcAreaCode(app, 180, -500));
        // x 540 is in column 3 and y 480 already in row 4: 100 + 9 + 3 = 112.
        assertEquals(112, StatisUtil.calcAreaCode(app, 540, 480));
        // In landscape the grid turns to 4 columns of 480 and 3 rows of 360, with codes from 200:
        // (500, 0) is column 4, row 2, so 200 + 4 + 4 = 208.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land");
        assertEquals(208, StatisUtil.calcAreaCode(app, 500, 0));
        assertEquals(201, StatisUtil.calcAreaCode(app, -481, -181));
        // 0 is Configuration.ORIENTATION_UNDEFINED, for which no grid applies and the code is -1.
        app.getResources().getConfiguration().orientation = 0;
        assertEquals(-1, StatisUtil.calcAreaCode(app, 0, 0));
    }

    /** The notice window's content: account header, notice list, buttons. */
    private ViewGroup showNotices() {
        // The example activity inits the agent again; it gives the dialog a live activity and
        // becomes the platform's current activity.
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GamePlatform.sActivity = game;
        NoticeManager.getInstance().showNotice(game, NOTICES);
        // The dialog is shown through the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    @Test
    public void noticeWindowShowsAccountBalanceAndRows() {
        ViewGroup account = (ViewGroup) showNotices().getChildAt(0);
        // First pass, gold coin still null: the balance line, the header's third child, shows the
        // failure text.
        assertEquals("余额：获取失败", text(account, 2));
        GnCommplatformImplForBase.setGoldCoin("120");
        ViewGroup window = showNotices();
        account = (ViewGroup) window.getChildAt(0);
        assertEquals("账号：player1", text(account, 1));
        assertEquals("余额：120A币", text(account, 2));
        // Account and balance lines share their left edge, and the balance line lies fully below
        // the account line.
        assertEquals(account.getChildAt(1).getLeft(), account.getChildAt(2).getLeft());
        assertTrue(account.getChildAt(2).getTop() > account.getChildAt(1).getBottom());
        NoticeListView list = (NoticeListView) window.getChildAt(1);
        // One list row per notice in the JSON, in its order.
        assertEquals(2, list.getChildCount());
        assertEquals("Server maintenance", text((ViewGroup) list.getChildAt(0), 0));
        assertEquals("Double coins weekend", text((ViewGroup) list.getChildAt(1), 0));
    }

    @Test
    public void rowTapOpensWebViewAndCounts() throws Exception {
        ((ViewGroup) showNotices().getChildAt(1)).getChildAt(0).performClick();
        // Tapping the first row starts the web view with that notice's url, its showPay as
        // is_show_recharge, and the account, app id and source from setUp.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("amigoplay.intent.action.WEBVIEW", intent.getAction());
        assertEquals("https://n.example/1", intent.getStringExtra("webview_url"));
        assertTrue(intent.getBooleanExtra("is_show_recharge", false));
        assertEquals("player1", intent.getStringExtra("key_account"));
        assertEquals("game-7", intent.getStringExtra("app_id"));
        assertEquals("notice", intent.getStringExtra("source"));
        // The row tap stores its event with an empty source.
        assertEquals("[click click/noticeItem//player1]", events().toString());
    }

    @Test
    public void eventButtonOpensEventListAndDismisses() throws Exception {
        // The view with id 24 is the event button; it starts the event list, closes the notice
        // dialog and stores a click with source "notice".
        showNotices().findViewById(24).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("amigoplay.intent.action.EVENT_LIST", intent.getAction());
        assertEquals("notice", intent.getStringExtra("source"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[click click/event/notice/player1]", events().toString());
    }

    @Test
    public void crossClosesWindowAndCounts() throws Exception {
        ViewGroup account = (ViewGroup) showNotices().getChildAt(0);
        // The header's last child is the close cross; it dismisses the dialog and stores a close
        // event with an empty source.
        account.getChildAt(account.getChildCount() - 1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[close close/notice//player1]", events().toString());
    }

    @Test
    public void translateUrlSwitchesHostsWhenMarkerFileExists() throws Exception {
        String url = "http://game.amigo.gionee.com/notice";
        // Without the marker file in external storage, translateUrl returns the URL unchanged.
        assertEquals(url, UrlTranslator.translateUrl(url));
        File marker = new File(Environment.getExternalStorageDirectory(), "gamesdk1234567890test");
        marker.getParentFile().mkdirs();
        assertTrue(marker.createNewFile());
        // With the marker present, each host of the family used here maps to the same test host,
        // the test host maps to itself, and an unrelated host is left as it is.
        assertEquals("http://game.3gtest.gionee.com/notice", UrlTranslator.translateUrl(url));
        assertEquals("http://game.3gtest.gionee.com/notice", UrlTranslator.translateUrl("http://game.gionee.com/notice"));
        assertEquals("http://game.3gtest.gionee.com/notice", UrlTranslator.translateUrl("http://game.3gtest.gionee.com/notice"));
        assertEquals("http://n.example/1", UrlTranslator.translateUrl("http://n.example/1"));
        // Removed so later tests see the no-marker behaviour again.
        marker.delete();
    }

    @Test
    public void verifyHandsOnToDefaultVerifier() {
        // The process-wide default is saved and put back in finally, so the replaced verifier
        // never leaks into other tests.
        HostnameVerifier original = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.equals("stats.example");
                }
            });
            // MyHostnameVerifier's answers follow the default verifier installed above, for a host
            // it accepts and one it refuses.
            assertTrue(new MyHostnameVerifier().verify("stats.example", null));
            assertFalse(new MyHostnameVerifier().verify("other.example", null));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(original);
        }
    }
}
