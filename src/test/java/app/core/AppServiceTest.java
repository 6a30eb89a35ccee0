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

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Provider;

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
}
