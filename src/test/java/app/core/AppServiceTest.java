/*
 * Robolectric tests that drive AppService against the Provider rule's local server. Each test logs
 * a paid box in. It then checks the reports, the stored user and hosts, the token headers given to
 * token listeners, token renewal, or the move to the next API host when one fails. Results arrive
 * on other threads, so each check waits on a queue with a timeout rather than asserting at once.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Provider;
import standin.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    @Rule
    public Provider provider = new Provider();
    AppService service;
    /**
     * Listener calls come from service threads; the blocking queue hands them to the test thread
     * in order.
     */
    BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        service = AppService.getInstance();
        OnSimpleActListener listener = new OnSimpleActListener() {
            @Override
            public void onAct(boolean ok, String info) {
                results.add("act " + ok + " " + info);
            }

            @Override
            public void onInfo(String info, long interval) {
                results.add("info " + info + " " + interval);
            }
        };
        service.addActListener(listener);
        service.addActListener(listener); // reports reach it once
    }

    String next() throws InterruptedException {
        // Gives null after 20 s without a report, and that null then fails the assertEquals
        // against the expected text.
        return results.poll(20, TimeUnit.SECONDS);
    }


    @Test
    public void paidBoxLogsIn() throws Exception {
        BlockingQueue<Map<String, String>> tokens = new LinkedBlockingQueue<>();
        // The first argument is null; tokens::add collects each header map that is handed out.
        service.addTokenListener(null, tokens::add);
        provider.loginPaid();
        // The info report comes before the act report. Its interval of 30 is the same value as the
        // expiry checked below.
        assertEquals("info Welcome to the new season 30", next());
        assertEquals("act true ok", next());
        // Waiting one more second shows no further reports, so the listener registered twice heard
        // each report once.
        assertEquals(null, results.poll(1, TimeUnit.SECONDS));
        UsrInfo usr = UsrInfo.Ins();
        assertTrue(usr.isLoginOk());
        assertEquals("10001", usr.getUsrID());
        assertEquals("30", usr.getExpire());
        HostUtil hosts = HostUtil.Ins();
        assertEquals("http://media1.streamhost.example/api/YOUR_APP_ID", hosts.getCurApiHost());
        assertEquals("http://media1.streamhost.example", hosts.getCurDataHost());
        assertEquals("http://vod.streamhost.example/vod", hosts.getVodUrl());
        // The map holds X-User-Id and X-User-Token, the same names that the data request in the
        // last test carries.
        Map<String, String> headers = tokens.poll(5, TimeUnit.SECONDS);
        assertEquals("10001", headers.get("X-User-Id"));
        assertTrue(headers.get("X-User-Token").startsWith("u-"));
    }

    @Test
    public void tokenIsRenewedBeforeItExpires() throws Exception {
        provider.server.tokenLife = 123; // renewed two minutes early: two to three seconds after the login
        BlockingQueue<Map<String, String>> tokens = new LinkedBlockingQueue<>();
        provider.loginPaid();
        service.addTokenListener(null, tokens::add);
        // The first poll takes the token from the login, and the second waits for the renewal.
        String first = tokens.poll(5, TimeUnit.SECONDS).get("X-User-Token");
        String renewed = tokens.poll(10, TimeUnit.SECONDS).get("X-User-Token");
        assertFalse(first.equals(renewed));
        // Renewal goes through /login again: one request at login and one at renewal.
        assertEquals(2, provider.server.requestsTo("/login").size());
    }

    @Test
    public void dataRequestsMoveToTheNextApiHost() throws Exception {
        provider.loginPaid();
        // Failing the first host only after the login means the login itself used it; from here
        // on, requests to that host fail.
        provider.server.fail("media1.streamhost.example");
        // The answer is the file's text, unchanged, as read from the server's data folder.
        assertEquals(new String(Files.readAllBytes(new File(provider.server.data, "1-1-8.json").toPath())), service.requestData("1-1-8"));
        // Two requests: the one that failed on the first host and the retry.
        assertEquals(2, provider.server.requestsTo("/data/1-1-8").size());
        ProviderServer.Request last = provider.server.requestsTo("/data/").get(1);
        // The retry keeps the path after the API host and changes only the host.
        assertEquals("http://media2.streamhost.example/api/YOUR_APP_ID/data/1-1-8", last.url);
        // The user header is still sent after the host change.
        assertEquals("10001", last.header("X-User-Id"));
    }



}
