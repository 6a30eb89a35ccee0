/*
 * A JUnit rule around each test: before starts ProviderServer, points the JVM's HTTP and HTTPS
 * proxy at it and clears the service's singletons; after stops the service's tasks, then the
 * server. Tests call initService or loginPaid only within the rule, once before has run.
 */
package standin;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.utils.AppMain;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AppService;
import app.vod.data.DataCenter;
import app.vod.data.DataLoader;
import gesture.EventBus;

/**
 * Test rule: the provider's server stand-in on the data folder, the JVM proxy pointed at it, and
 * the service's singletons fresh for each test.
 */
public class Provider extends ExternalResource {
    public final ProviderServer server;

    public Provider(String dataFolder) {
        server = new ProviderServer(new File(dataFolder));
    }

    public Provider() {
        this("src/test/resources/provider");
    }

    @Override
    protected void before() throws Throwable {
        // start must come first, because useAsProxy reads the port that the server bound, which is
        // chosen at start.
        server.start();
        server.useAsProxy();
        AppService.instance = null;
        UsrInfo.ins = null;
        HostUtil.ins = null;
        AppAdapter.ins = null;
        Dev.ins = null;
        if (DataCenter.instance != null) DataCenter.instance.release();
        DataLoader.instance = null;
        EventBus.instance = null;
    }

    @Override
    protected void after() {
        // a login still retrying would answer the next test's screens: end it before the server
        AppService service = AppService.instance;
        if (service != null && service.executor != null) {
            service.stopTasks();
            service.executor.shutdownNow();
            try {
                service.executor.awaitTermination(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        server.stop();
    }

    /** Starts the service as the home screen does. */
    public AppService initService() {
        AppService service = AppService.getInstance();
        service.initService(AppMain.ctx(), "http://api.streamhost.example/api/YOUR_APP_ID",
                "9999", "forcetv", "conf", "com.whaletv.three2one.fileprovider", "live", true, 16166161);
        return service;
    }

    /** Marks this box paid (the test's own call) and logs in, waiting for the result. */
    public AppService loginPaid() throws InterruptedException {
        // The account is keyed by UsrInfo's MAC and paid before the login starts, so the first
        // login gets a config instead of code 10016.
        server.markPaid(UsrInfo.Ins().getUsrMAC());
        CountDownLatch done = new CountDownLatch(1);
        AppService service = AppService.getInstance();
        OnSimpleActListener listener = new OnSimpleActListener() {
            @Override
            public void onAct(boolean ok, String info) {
                done.countDown();
            }
        };
        // The listener is added before initService so that a fast result is not missed. The wait
        // ends after 20 s even without a result, and the callback's ok is not checked, so callers
        // must check the login state themselves.
        service.addActListener(listener);
        initService();
        done.await(20, TimeUnit.SECONDS);
        service.delActListener(listener);
        return service;
    }
}
