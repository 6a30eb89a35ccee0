/*
 * Runs the box's account work on one six-thread scheduled executor. Each named job (login,
 * renewal, payment, speed check) goes through startTask, which first ends any job of the same
 * name, so at most one of each is registered. A successful login calls setTokenHeaders, which
 * publishes the headers and schedules a RenewTask that simply starts the login again. A job is
 * stopped in two ways: its owner field is cleared, which its run method checks, and its future is
 * cancelled, which interrupts a running thread. Results fan out to copy-on-write listener lists,
 * so a task iterates a snapshot while screens add or remove listeners.
 */
package app.base;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.VAL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import server.parser.ClientInfoParser;
import server.parser.ConfigParser;
import server.parser.HostListParser;

/**
 * Logs the box in and keeps it logged in: the login (ConfigParser's reply into UsrInfo and
 * HostUtil), the token headers and their renewal, the data requests to the api hosts, card
 * payment, update downloads and the speed check, all on one executor. Listeners hear the results.
 */
public class BaseService {

    /** A task of the service that can be told to end. */
    public interface ActTask {
        /**
         * A task should end without reporting once this is called; every task here does this by
         * clearing its owner, which its run method checks.
         */
        void stop();
    }

    /**
     * These are the keys of actTasks and actFutures; a name holds at most one task because
     * startTask stops the old one first.
     */
    public static final String TASK_LOGIN = "login", TASK_RENEW = "renew", TASK_PAY = "pay", TASK_SPEED = "speed";

    /** The current token headers, handed to token listeners, also to those added later. */
    public static class TokenHolder {
        /**
         * Null until the first successful login; setTokenHeaders builds a new map each time rather
         * than changing this one.
         */
        public ArrayMap<String, String> token;
    }

    public Context context;
    /**
     * comId, key and conf are sent with every login request.
     */
    public String comId, key, conf, fileProviderAuthority;

    /**
     * Declared as ExecutorService, but setTokenHeaders casts it back to
     * ScheduledThreadPoolExecutor to schedule the renewal, so it must stay a scheduled executor.
     */
    public ExecutorService executor = new ScheduledThreadPoolExecutor(6);
    /**
     * stopTask cancels these futures with interruption.
     */
    public Map<String, Future<ActTask>> actFutures = new ConcurrentHashMap<>();
    public Map<String, ActTask> actTasks = new ConcurrentHashMap<>();

    /** Guards the listener lists. */
    public Object listenerHolder = new Object();
    public List<OnActListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Mirrors listeners.size() and is updated under listenerHolder together with the list.
     */
    public int listenerCount;
    public List<OnTokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    public List<OnSpeedListener> speedListeners = new CopyOnWriteArrayList<>();
    public TokenHolder tokenHolder = new TokenHolder();

    public UsrInfo usrInfo;
    public HostUtil hostUtil;

    /**
     * Seeds the hosts from apiUrl (";"-separated), keeps the box's account details and, when
     * login is true, logs in.
     */
    public void initService(Context ctx, String apiUrl, String comId, String key, String conf,
                            String fileProviderAuthority, String contentTag, boolean login, int devType) {
        // Keeps the application context, which outlives any activity that calls in.
        context = ctx.getApplicationContext();
        this.comId = comId;
        this.key = key;
        this.conf = conf;
        this.fileProviderAuthority = fileProviderAuthority;
        MLog.init(context);
        Dev.Ins().setContentTag(contentTag);
        Dev.Ins().setDevType(devType);
        // The user details are read before a login is started below, so the login already has the
        // saved MAC, id and password.
        usrInfo = UsrInfo.Ins();
        usrInfo.readUserInfo(context);
        hostUtil = HostUtil.Ins();
        hostUtil.init(context, apiUrl);
        if (login) {
            notifyLoginChanged(context, false);
        }
    }

    /** Logs in again, ending a login that still runs. */
    public void notifyLoginChanged(Context ctx, boolean renew) {
        // startTask first stops a login still in progress; that login then stops retrying and, if
        // it has not reached its result yet, reports nothing.
        startTask(TASK_LOGIN, new LoginTask(this));
    }

    /**
     * The task is registered before it is submitted, so stopTask can reach it at once;
     * submit(Runnable, task) makes the future return the task itself, which matches
     * Future<ActTask>.
     */
    public void startTask(String name, ActTask task) {
        stopTask(name);
        actTasks.put(name, task);
        actFutures.put(name, executor.submit((Runnable) task, task));
    }

    /** Ends the named task; nothing is left to end once the home screen has released the maps. */
    public void stopTask(String name) {
        if (actTasks == null || actFutures == null) return;
        ActTask task = actTasks.remove(name);
        // The owner is cleared first, so a run that ignores the interrupt still stops at its next
        // owner check; cancel(true) then interrupts a running thread.
        if (task != null) task.stop();
        Future<ActTask> future = actFutures.remove(name);
        if (future != null) future.cancel(true);
    }

    /**
     * Only named tasks are ended; work passed straight to submit or execute has no name and is not
     * reached.
     */
    public void stopTasks() {
        stopTask(TASK_LOGIN);
        stopTask(TASK_RENEW);
        stopTask(TASK_PAY);
        stopTask(TASK_SPEED);
    }

    /**
     * Unnamed work on the same executor; stopTask cannot reach it.
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public static class LoginTask implements Runnable, ActTask {
        public BaseService owner;

        public LoginTask(BaseService owner) {
            this.owner = owner;
        }

        @Override
        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            // Owner is read once into a local, so the service stays usable for this run even if
            // stop clears the field midway; later checks read the field itself to notice a stop.
            BaseService service = owner;
            if (service == null) return;
            Context ctx = service.context;
            HostUtil hostUtil = service.hostUtil;
            UsrInfo usrInfo = service.usrInfo;

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("mac", usrInfo.getUsrMAC());
            params.put("id", usrInfo.getUsrID());
            params.put("ps", usrInfo.getUsrPS());
            params.put("com", service.comId);
            params.put("key", service.key);
            params.put("conf", service.conf);
            params.put("tag", Dev.Ins().getContentTag());
            params.put("dev", String.valueOf(Dev.Ins().getDevType()));

            String reply = null;
            // At most NETWORK_RETRY_TOTAL tries, each failure moving to the next api host, and a
            // stop ends the loop early. With a total of three and every host down: try A, fetch
            // the host list, switch; try B, switch; try C, switch; reply stays empty.
            for (int i = 0; i < VAL.NETWORK_RETRY_TOTAL && owner != null; i++) {
                reply = OKHttpUtils.getIns().getJsonUrlStr(hostUtil.getCurApiHost() + "/login", null, params);
                if (!TextUtils.isEmpty(reply)) break;
                if (i == 0) {
                    // the api hosts fail: ask an inner host for the host list first
                    new HostListParser(ctx).parse(OKHttpUtils.getIns().getUrlStr(hostUtil.getCurInnerApiHost() + "/hosts"));
                }
                hostUtil.switchNextApiHost();
            }
            // A stopped login reports nothing, which is how startTask replaces a running login.
            if (owner == null) return;

            // The reply is parsed even when it is empty; in that case the login is then forced to
            // fail with the network message, whatever the parser left.
            ConfigParser parser = new ConfigParser(ctx);
            parser.parse(reply);
            String info = parser.getMessage();
            if (TextUtils.isEmpty(reply)) {
                usrInfo.setLoginOk(false);
                info = ctx.getString(R.string.netbad);
            }
            boolean ok = usrInfo.isLoginOk();
            MLog.iWithLog("a", "login " + ok + " " + info);
            // Only a successful login publishes token headers and schedules the renewal.
            if (ok) {
                service.setTokenHeaders();
            }
            // Each listener hears the server notice only when there was a reply, and always hears
            // the login result.
            for (OnActListener listener : service.listeners) {
                if (!TextUtils.isEmpty(reply)) listener.onInfo(parser.getNoticeText(), parser.getNoticeDuration());
                listener.onAct(ok, info);
            }
        }
    }

    /** Logs in again when the token is due for renewal. */
    public static class RenewTask implements Runnable, ActTask {
        public BaseService owner;

        public RenewTask(BaseService owner) {
            this.owner = owner;
        }

        @Override
        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            // Starting the login replaces any login in progress; if it succeeds, setTokenHeaders
            // stops this task and schedules the next renewal.
            if (owner != null) owner.notifyLoginChanged(owner.context, true);
        }
    }

    /**
     * Hands the token headers to the token listeners and plans the renewal at the token's time.
     */
    public void setTokenHeaders() {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put(context.getString(R.string.http_headers_usertoken), usrInfo.getUsrTOKEN());
        headers.put(context.getString(R.string.http_headers_userid), usrInfo.getUsrID());
        // The headers are stored before the listeners are told, so a listener added later through
        // addTokenListener gets them at once.
        tokenHolder.token = headers;
        for (OnTokenListener listener : tokenListeners) {
            listener.onToken(headers);
        }
        // Any earlier renewal is dropped before a new one is planned, so only one is ever pending.
        stopTask(TASK_RENEW);
        // The token time is compared with the wall clock in milliseconds: a token time 3,600,000
        // ms past now schedules the renewal in one hour. A past time, or no token, plans no
        // renewal.
        long delay = usrInfo.getTokenTime() - System.currentTimeMillis();
        if (!TextUtils.isEmpty(usrInfo.getUsrTOKEN()) && delay > 0) {
            RenewTask task = new RenewTask(this);
            actTasks.put(TASK_RENEW, task);
            // Executors.callable(task, task) returns the task as its result, so this future fits
            // Future<ActTask> like those from startTask.
            actFutures.put(TASK_RENEW, ((ScheduledThreadPoolExecutor) executor).schedule(Executors.callable(task, (ActTask) task), delay, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * The reply of the current api host to the data request code ("1-1-4", ...), moving on to the
     * next api host while one fails; "" when none answers.
     */
    public String requestData(String code) {
        // Each failed try moves the shared host pointer on, so later requests also start from the
        // last host tried.
        for (int i = 0; i < VAL.NETWORK_RETRY_TOTAL; i++) {
            // Sends the current token headers, which are null before the first login.
            String reply = OKHttpUtils.getIns().getUrlStr(hostUtil.getCurApiHost() + "/data/" + code, tokenHolder.token);
            if (!TextUtils.isEmpty(reply)) {
                return reply;
            }
            hostUtil.switchNextApiHost();
        }
        // When every try fails, callers get an empty string, never null.
        return "";
    }

    /** Sends the card number as payment; the result reaches onPay. */
    public void payCard(Context ctx, String card) {
        startTask(TASK_PAY, new PayTask(this, card));
    }

    public static class PayTask implements Runnable, ActTask {
        public BaseService owner;
        public String card;

        public PayTask(BaseService owner, String card) {
            this.owner = owner;
            this.card = card;
        }

        @Override
        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            BaseService service = owner;
            if (service == null) return;
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("mac", service.usrInfo.getUsrMAC());
            params.put("id", service.usrInfo.getUsrID());
            params.put("card", card);
            // One try on the current api host; payment does not switch hosts.
            String reply = OKHttpUtils.getIns().getJsonUrlStr(service.hostUtil.getCurApiHost() + "/pay", null, params);
            ClientInfoParser parser = new ClientInfoParser();
            parser.parse(reply);
            String info = TextUtils.isEmpty(reply) ? service.context.getString(R.string.netbad) : parser.message;
            // This check comes after the request, so a payment stopped while waiting reports
            // nothing.
            if (owner == null) return;
            for (OnActListener listener : service.listeners) {
                listener.onPay(parser.code == 0, info);
            }
        }
    }

    /** Downloads the update's file and offers it to the listeners. */
    public void handleUpdate(Context ctx, UpdateApp app) {
        // Runs on the caller's thread and blocks for the whole download, so Android needs it off
        // the main thread.
        if (TextUtils.isEmpty(app.getUrl())) return;
        ResponseBody body = OKHttpUtils.getIns().getUrlBody(app.getUrl());
        if (body == null) return;
        // The file is named after the package in the cache dir, so a later download of the same
        // package overwrites it.
        File file = new File(ctx.getCacheDir(), app.getPackageName() + ".apk");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // Any failure while copying ends quietly without telling the listeners, and a partly
            // written file may remain.
            return;
        } finally {
            // The response body is closed in every case, including when the copy fails.
            body.close();
        }
        for (OnActListener listener : listeners) {
            listener.onUpdate(file, String.valueOf(app.getVersion()));
        }
    }

    public void addActListener(OnActListener listener) {
        synchronized (listenerHolder) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
                listenerCount = listeners.size();
            }
        }
    }

    public void delActListener(OnActListener listener) {
        synchronized (listenerHolder) {
            listeners.remove(listener);
            listenerCount = listeners.size();
        }
    }

    /** Adds the listener and hands it the current token headers at once, if there are any. */
    public void addTokenListener(Context ctx, OnTokenListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null || tokenListeners.contains(listener)) return;
        tokenListeners.add(listener);
        if (tokenHolder.token != null) {
            listener.onToken(tokenHolder.token);
        }
    }

    public void delTokenListener(OnTokenListener listener) {
        tokenListeners.remove(listener);
    }

    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null && !speedListeners.contains(listener)) speedListeners.add(listener);
    }

    public void delSpeedListener(OnSpeedListener listener) {
        speedListeners.remove(listener);
    }

    public void startSpeedCheck() {
        // A speed check that is already registered keeps running; after stopSpeedCheck removes it,
        // this call starts a new one.
        if (!actTasks.containsKey(TASK_SPEED)) startTask(TASK_SPEED, new SpeedTask(this));
    }

    public void stopSpeedCheck() {
        stopTask(TASK_SPEED);
    }

    /** Tells the speed listeners the bytes received per second, every REFRESH_SPEED_DURATION. */
    public static class SpeedTask implements Runnable, ActTask {
        public BaseService owner;

        public SpeedTask(BaseService owner) {
            this.owner = owner;
        }

        @Override
        public void stop() {
            owner = null;
        }

        @Override
        public void run() {
            // TrafficStats gives UNSUPPORTED (-1) when it has no count, and this is clamped to 0.
            long last = Math.max(0, TrafficStats.getTotalRxBytes());
            try {
                while (owner != null) {
                    Thread.sleep(VAL.REFRESH_SPEED_DURATION);
                    long now = Math.max(0, TrafficStats.getTotalRxBytes());
                    // The byte count over one pause is turned into KB per second: with a 500 ms
                    // pause and 512000 bytes received, 512000*1000/500/1024 = 1000 KB/s. A falling
                    // counter is clamped to 0.
                    String speed = Math.max(0, now - last) * 1000 / VAL.REFRESH_SPEED_DURATION / 1024 + "KB/s";
                    last = now;
                    BaseService service = owner;
                    // A stop during the sleep ends the loop before any listener is told.
                    if (service == null) break;
                    for (OnSpeedListener listener : service.speedListeners) {
                        listener.onSpeed(speed);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /** Appends the line to the log file, which starts anew past LOG_LIMIT_SIZE. */
    public static synchronized void log(Context ctx, String msg) {
        // Being static synchronized, all threads share one class-wide lock, so lines never
        // interleave.
        if (ctx == null || msg == null) return;
        File file = new File(ctx.getFilesDir(), VAL.LOG_FILE_NAME);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Past the limit the file is emptied first, so it restarts with this line.
            if (out.length() > VAL.LOG_LIMIT_SIZE) out.setLength(0);
            out.seek(out.length());
            out.write((msg + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }
}
