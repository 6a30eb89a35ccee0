package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    ProviderServer server;
    AppService service;
    BlockingQueue<String> results = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        server = new ProviderServer(new File("src/test/resources/provider"));
        server.start();
        server.useAsProxy();
        AppService.instance = null;
        UsrInfo.ins = null;
        HostUtil.ins = null;
        service = AppService.getInstance();
        service.addActListener(new OnSimpleActListener() {
            @Override
            public void onAct(boolean ok, String info) {
                results.add(ok + " " + info);
            }
        });
    }

    @After
    public void tearDown() {
        service.executor.shutdownNow();
        server.stop();
    }

    void start() {
        service.initService(AppMain.ctx(), "http://api.streamhost.example/api/YOUR_APP_ID",
                "9999", "forcetv", "conf", "com.whaletv.three2one.fileprovider", "live", true, 16166161);
    }

    @Test
    public void unpaidBoxIsAskedToPay() throws Exception {
        start();
        assertEquals("false This box is not paid for", results.poll(20, TimeUnit.SECONDS));
        assertTrue(UsrInfo.Ins().isNeedPay());
        assertFalse(UsrInfo.Ins().isLoginOk());
    }
}
