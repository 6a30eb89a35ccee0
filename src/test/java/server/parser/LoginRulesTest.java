/*
 * Checks how ConfigParser turns login replies into login state, token timing, notices and updates,
 * and how HostUtil builds and switches its host lists. setUp clears the singletons that the parser
 * writes to and makes a fresh parser. The tests build replies as JSON text with reply, client and
 * upgrade, then read the results back through those singletons and the parser's getters.
 */
package server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.utils.AppMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules of the login reply (ConfigParser) and of the host lists (HostUtil). */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    ConfigParser parser;

    @Before
    public void setUp() {
        UsrInfo.ins = null;
        HostUtil.ins = null;
        AppAdapter.ins = null;
        com.rendara.data.Dev.ins = null;
        parser = new ConfigParser(AppMain.ctx());
    }

    /**
     * The data text goes inside the braces as it is, so callers pass JSON members without braces;
     * reply(10015, "") gives {"code":10015,"msg":"m","data":{}}.
     */
    String reply(int code, String data) {
        return "{\"code\":" + code + ",\"msg\":\"m\",\"data\":{" + data + "}}";
    }

    @Test
    public void replyCodesSetTheLoginState() {
        // Each later code replaces the flags of the one before: after 10017 sets login ok, 10001
        // clears login ok, need-pay and need-PS alike.
        parser.parse(reply(10015, ""));
        assertTrue(UsrInfo.Ins().isNeedPS());
        assertFalse(UsrInfo.Ins().isLoginOk());
        parser.parse(reply(10017, ""));
        assertTrue(UsrInfo.Ins().isLoginOk());
        parser.parse(reply(10001, ""));
        assertFalse(UsrInfo.Ins().isLoginOk() || UsrInfo.Ins().isNeedPay() || UsrInfo.Ins().isNeedPS());
        // Text that is not JSON leaves the code at -1, and a message that begins with an HTTP
        // status keeps only its status number.
        parser.parse("not json");
        assertEquals(-1, parser.getCode());
        parser.parse("{\"code\":0,\"msg\":\"503 Service Unavailable\",\"data\":{}}");
        assertEquals("503", parser.getMessage());
    }

    /**
     * The token's second dash-separated field carries the expiry in seconds, so client(1800000000,
     * 1800003600) gives the token u-1800003600-7-a-b; with an empty duration the expire reads 0.
     */
    String client(long now, long tokenExpiry) {
        return "\"client\":{\"client_id\":\"7\",\"duration\":\"\",\"time\":" + now
                + ",\"token\":\"u-" + tokenExpiry + "-7-a-b\"}";
    }

    @Test
    public void tokenIsRenewedTwoMinutesBeforeItExpires() {
        // With an hour left, renewal comes two minutes early: 1800003600 s is 1800003600000 ms,
        // and less 120000 that gives 1800003480000. With only 60 s left no margin is taken, and
        // the expiry itself, 1800000060000, is kept.
        long now = 1_800_000_000L;
        parser.parse(reply(0, client(now, now + 3600)));
        assertEquals((now + 3600) * 1000 - 120_000, UsrInfo.Ins().getTokenTime());
        assertEquals("0", UsrInfo.Ins().getExpire());
        parser.parse(reply(0, client(now, now + 60)));
        assertEquals((now + 60) * 1000, UsrInfo.Ins().getTokenTime());
        parser.parse(reply(0, client(now, now - 60)));
        assertTrue(parser.isTokenExpired());
        parser.parse(reply(0, "\"client\":{\"token\":\"\"}"));
        assertTrue(UsrInfo.Ins().tokenExpired());
    }

    @Test
    public void noticeIsKeptInSeconds() {
        parser.parse(reply(0, "\"app\":{\"notice\":{\"live\":[{\"txt\":\"hello\",\"time\":\"30\"}]}}"));
        assertEquals(-1, parser.getNoticeDuration()); // another content tag's notices are not read
        // Notices are read only under the key equal to Dev's content tag, which is not live after
        // setUp; once it is live, the same reply gives the text, and the time 30 counts as
        // seconds.
        com.rendara.data.Dev.Ins().setContentTag("live");
        parser.parse(reply(0, "\"app\":{\"notice\":{\"live\":[{\"txt\":\"hello\",\"time\":\"30\"}]}}"));
        assertEquals("hello", parser.getNoticeText());
        assertEquals(30, parser.getNoticeDuration());
    }

    String upgrade(String version, String url) {
        return reply(0, "\"app\":{\"upgrade\":[{\"packagename\":\"com.whaletv.three2one\",\"version\":\""
                + version + "\",\"url\":\"" + url + "\"}]}");
    }

    @Test
    public void onlyANewerVersionWithAFileIsAnUpdate() {
        // An update needs all three: this app's package, a version taken as newer (9 is, 1 is not)
        // and a non-empty url; any other entry leaves updates empty.
        parser.parse(reply(0, "\"app\":{\"upgrade\":[{\"packagename\":\"other.app\",\"version\":\"9\"}]}"));
        assertTrue(parser.updates.isEmpty());
        parser.parse(upgrade("9", ""));
        assertTrue(parser.updates.isEmpty());
        parser.parse(upgrade("1", "http://update.example/a.apk"));
        assertTrue(parser.updates.isEmpty());
        parser.parse(upgrade("9", "http://update.example/a.apk"));
        assertEquals("http://update.example/a.apk", parser.updates.get(0).getUrl());
    }

    @Test
    public void serverHostsTakeOnlyHttpAndTheInnerApiPath() {
        HostUtil hosts = HostUtil.Ins();
        hosts.init(AppMain.ctx(), "http://api.example/api/APPX;http://other.example/x");
        assertEquals(Arrays.asList("http://api.example/api/APPX"), hosts.innerApiHosts);
        assertEquals("http://api.example/api/APPX", hosts.getCurApiHost());
        // The login reply's hosts replace the lists. The https one is dropped, and each kept url
        // gains /APPX, the last part of the inner api path, in the api list while it stays bare in
        // the data list.
        parser.parse(reply(0, "\"server\":{\"api\":\"\",\"hosts\":[{\"url\":\"http://api1.example\"},"
                + "{\"url\":\"https://api2.example\"},{\"url\":\"http://api3.example\"}]}"));
        assertEquals(Arrays.asList("http://api1.example/APPX", "http://api3.example/APPX"), hosts.apiHosts);
        assertEquals(Arrays.asList("http://api1.example", "http://api3.example"), hosts.dataHosts);
        assertEquals("http://api1.example", hosts.getCurDataHost());
        // Switching walks the data hosts in order and wraps from the last back to the first.
        assertEquals("http://api3.example", hosts.switchNextDataHost());
        assertEquals("http://api1.example", hosts.switchNextDataHost());

        HostUtil.ins = null; // the hosts are cached for the next start
        HostUtil.Ins().init(AppMain.ctx(), "http://api.example/api/APPX");
        assertEquals(Arrays.asList("http://api1.example/APPX", "http://api3.example/APPX"), HostUtil.Ins().apiHosts);
    }
}
