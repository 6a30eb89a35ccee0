package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.utils.AppMain;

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

            @Override
            public void onPay(boolean ok, String info) {
                results.add("pay " + ok + " " + info);
            }

            @Override
            public void onUpdate(File apk, String apiVersion) {
                try {
                    results.add("update " + new String(Files.readAllBytes(apk.toPath())).trim());
                } catch (Exception e) {
                    results.add("update " + e);
                }
            }
        };
        service.addActListener(listener);
        service.addActListener(listener);
    }

    String next() throws InterruptedException {
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void unpaidBoxIsAskedToPay() throws Exception {
        provider.initService();
        assertEquals("info null -1", next());
        assertEquals("act false This box is not paid for", next());
        assertTrue(UsrInfo.Ins().isNeedPay());
        assertFalse(UsrInfo.Ins().isLoginOk());
        assertEquals(null, results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void paidBoxLogsIn() throws Exception {
        BlockingQueue<Map<String, String>> tokens = new LinkedBlockingQueue<>();
        service.addTokenListener(null, tokens::add);
        provider.loginPaid();
        assertEquals("info Welcome to the new season 30000", next());
        assertEquals("act true ok", next());
        UsrInfo usr = UsrInfo.Ins();
        assertTrue(usr.isLoginOk());
        assertEquals("10001", usr.getUsrID());
        assertEquals("30", usr.getExpire());
        HostUtil hosts = HostUtil.Ins();
        assertEquals("http://media1.streamhost.example/api/YOUR_APP_ID", hosts.getCurApiHost());
        assertEquals("http://media1.streamhost.example", hosts.getCurDataHost());
        assertEquals("http://vod.streamhost.example/vod", hosts.getVodUrl());
        Map<String, String> headers = tokens.poll(5, TimeUnit.SECONDS);
        assertEquals("10001", headers.get("X-User-Id"));
        assertTrue(headers.get("X-User-Token").startsWith("u-"));
    }

    @Test
    public void tokenIsRenewedBeforeItExpires() throws Exception {
        provider.server.tokenLife = 121; // renewed two minutes early: one second after the login
        BlockingQueue<Map<String, String>> tokens = new LinkedBlockingQueue<>();
        provider.loginPaid();
        service.addTokenListener(null, tokens::add);
        String first = tokens.poll(5, TimeUnit.SECONDS).get("X-User-Token");
        String renewed = tokens.poll(10, TimeUnit.SECONDS).get("X-User-Token");
        assertFalse(first.equals(renewed));
        assertEquals(2, provider.server.requestsTo("/login").size());
    }

    @Test
    public void dataRequestsMoveToTheNextApiHost() throws Exception {
        provider.loginPaid();
        provider.server.fail("media1.streamhost.example");
        assertEquals(new String(Files.readAllBytes(new File(provider.server.data, "1-1-8.json").toPath())), service.requestData("1-1-8"));
        assertEquals(2, provider.server.requestsTo("/data/1-1-8").size());
        ProviderServer.Request last = provider.server.requestsTo("/data/").get(1);
        assertEquals("http://media2.streamhost.example/api/YOUR_APP_ID/data/1-1-8", last.url);
        assertEquals("10001", last.header("X-User-Id"));
    }

    @Test
    public void cardPaysTheBox() throws Exception {
        provider.initService();
        next();
        assertEquals("act false This box is not paid for", next());
        service.payCard(AppMain.ctx(), "1111");
        assertEquals("pay false The card is not valid", next());
        provider.server.acceptCard("2222");
        service.payCard(AppMain.ctx(), "2222");
        assertEquals("pay true ok", next());
        service.notifyLoginChanged(AppMain.ctx(), false);
        next();
        assertEquals("act true ok", next());
    }

    @Test
    public void updateIsDownloadedAndOffered() throws Exception {
        provider.loginPaid();
        results.clear();
        service.startUpdateCheck(new AppService.UpdateCheckTask(service, AppMain.ctx()));
        assertEquals("update update file", next());
    }

    @Test
    public void speedIsReportedWhileTheCheckRuns() throws Exception {
        BlockingQueue<String> speeds = new LinkedBlockingQueue<>();
        service.addSpeedListener(speeds::add);
        service.startSpeedCheck();
        assertTrue(speeds.poll(5, TimeUnit.SECONDS).endsWith("KB/s"));
        service.stopSpeedCheck();
        speeds.clear();
        assertEquals(null, speeds.poll(2, TimeUnit.SECONDS));
    }
}
