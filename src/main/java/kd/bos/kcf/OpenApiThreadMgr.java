/*
 * Thread balancing of API requests: when switched on (openapi.thread.balance.enable), a request
 * runs on a bounded pool of its own account, the value of ThreadTruck's request_isolatorAccountId,
 * so that one account's load cannot take the threads of the others. A full pool refuses the
 * request with RejectedExecutionException.
 */
package kd.bos.kcf;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.thread.ThreadTruck;

public class OpenApiThreadMgr {

    private static final String ISOLATOR_KEY = "request_isolatorAccountId";
    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private OpenApiThreadMgr() {
    }

    public static boolean getThreadBalanceEnable() {
        return "true".equalsIgnoreCase(McConfigUtil.getPropertyByCurrTenant("openapi.thread.balance.enable", "false"));
    }

    /**
     * Runs the callable on the pool of the current account and waits for it. The worker gets the
     * caller's RequestContext and account; the callable's own exception is thrown again here.
     */
    public static <T> T call(Callable<T> callable) throws Exception {
        RequestContext requestContext = RequestContext.get();
        Object accountId = ThreadTruck.get(ISOLATOR_KEY);
        ExecutorService pool = POOLS.computeIfAbsent(String.valueOf(accountId), key -> newPool());
        try {
            return pool.submit(() -> {
                RequestContext.set(requestContext);
                ThreadTruck.put(ISOLATOR_KEY, accountId);
                try {
                    return callable.call();
                } finally {
                    RequestContext.set(null);
                    ThreadTruck.put(ISOLATOR_KEY, null);
                }
            }).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }

    private static ExecutorService newPool() {
        int threads = DataUtil.i(McConfigUtil.getPropertyByCurrTenant("openapi.thread.balance.poolSize", "8"));
        int queue = DataUtil.i(McConfigUtil.getPropertyByCurrTenant("openapi.thread.balance.queueSize", "100"));
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(queue), runnable -> {
                    Thread thread = new Thread(runnable, "openapi-balance");
                    thread.setDaemon(true);
                    return thread;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
