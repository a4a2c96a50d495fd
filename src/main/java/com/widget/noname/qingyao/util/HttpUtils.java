/*
 * Downloads a list of files relative to a base URL into a local directory, using one OkHttp client
 * held in a static field and shared by every instance. Construction registers a retry interceptor
 * and calls builder(), which rebuilds that shared client from this instance's interceptor lists,
 * so interceptors added later take effect only after another builder() call. httpGet wraps a
 * blocking request in an Observable with its own retry loop on top of the interceptor's.
 * downloadFileList runs one such request per file in parallel, writes each body with writeFile,
 * reports each result to the response interceptors and recurses on the failures. close() shuts
 * down this instance's executor and evicts the shared client's connections.
 */
package com.widget.noname.qingyao.util;

import android.util.Log;

import com.widget.noname.qingyao.exception.CustomException;
import com.xiaoleilu.hutool.io.FileUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.LOG;

public class HttpUtils implements Closeable {
    /**
     * Static, so a builder() call on any instance replaces the client that every instance's
     * httpGet uses from then on.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * 	添加拦截器
     * 	全局拦截器，拦截每一个HTTP请求和响应
     * 	即使从缓存中获取响应也会拦截
     */
    private final List<Interceptor>  interceptors =  new ArrayList<>();
    /**
     * 	添加网络拦截器
     * 	仅拦截向服务器发起的请求
     * 	拦截不到从缓存中获取的响应
     */
    private final List<Interceptor> networkInterceptors = new ArrayList<>();

    /**
     * Called once for each file in downloadFileList that does not end in a CustomException, with
     * the failure (or null) and the file URL; these are not part of the OkHttp client.
     */
    private final List<ResponseInterceptor> responseInterceptors = new ArrayList<>();

    /**
     *  默认写入超时时间50秒
     */
    public Integer WRITE_FILE_TIMEOUT = 50;
    /**
     * Read only in builder(), together with WRITE_FILE_TIMEOUT, so a change to either reaches the
     * client only through a later builder() call.
     */
    public TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     *	最大重试次数上限
     */
    private final int maxRetry;
    /**
     * Runs the blocking httpGet(...).blockingFirst() for each file; close() shuts it down and sets
     * it to null.
     */
    private ExecutorService NetExecutor = ThreadPoolUtil.newFixedThreadPoolByBlockingCoefficient(0.9f);
    /**
     * Prefix that downloadFileList joins with each file name, adding a '/' when the prefix lacks
     * one.
     */
    private String baseURL = "";

    /**
     * @description: 默认retry次数的最大重试。
     * @param: [maxRetry]最大重试次数
     */
    private HttpUtils(Integer maxRetry){
        this.maxRetry = maxRetry;
        // Field initializers have already run, so builder() sees the 50-second write timeout; the
        // retry interceptor is added first so that it is part of the client built next.
        this.addInterceptor(new RetryInterceptor(maxRetry));
        this.builder();
    }

    public HttpUtils(String baseURL){
        // The default of 3 bounds both the outer loop in httpGet and the retries inside
        // RetryInterceptor.
        this(3);
        this.baseURL = baseURL;
    }

    public HttpUtils builder(){
        // A fresh builder, so this instance's interceptors replace the ones the shared client
        // carried instead of being stacked on top of them.
        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder()
                .writeTimeout(this.WRITE_FILE_TIMEOUT, this.timeUnit);

        if (CollectionUtil.isNotEmpty(this.interceptors)) {
            this.interceptors.forEach(e -> newBuilder.addInterceptor(e));
        }

        if (CollectionUtil.isNotEmpty(this.networkInterceptors)) {
            this.networkInterceptors.forEach(e -> newBuilder.addNetworkInterceptor(e));
        }
        // Overwrites the static client, so the last instance to call builder() sets the
        // interceptors and timeout for all instances.
        HttpUtils.okHttpClient = newBuilder.build();
        return this;
    }

    public void addInterceptor(Interceptor interceptor){
        // Takes effect only at the next builder() call.
        this.interceptors.add(interceptor);
    }

    public void addNetworkInterceptors(Interceptor interceptor){
        this.networkInterceptors.add(interceptor);
    }

    public void addResponseInterceptors(ResponseInterceptor responseInterceptor){
        this.responseInterceptors.add(responseInterceptor);
    }


    public Observable<Response> httpGet(String url) {
        return httpGet(url, Schedulers.io());
    }

    /**
     * Each execute() can repeat internally through RetryInterceptor. A 404 ends at once with a
     * CustomException and no retry. After maxRetry attempts, a non-404 failure status ends in
     * "网络错误" like any other failure.
     */
    public Observable<Response> httpGet(String url, Scheduler s) {
        // Cold: the request runs anew on each subscription, on the given scheduler, and emits at
        // most one Response and no completion signal; the subscriber receives the body still open.
        Observable<Response> responseObservable = Observable.create(emitter -> {
                Request request = new Request.Builder().url(url).build();
                Response response = null;
                try {
                    // 重试次数控制
                    for (int retryCount = 0; retryCount < this.maxRetry
                            && (Objects.isNull(response)
                            || (Objects.nonNull(response) && !response.isSuccessful())); ) {
                        // Counted before the call, so with maxRetry 3 there are at most 3 outer
                        // attempts; since each execute() may itself send up to 4 calls through
                        // RetryInterceptor, one subscription can make up to 12 network calls when
                        // every call answers with a failure status.
                        retryCount++;
                        System.out.println("body：retryNum=" + retryCount + ", url=" + request.url().encodedPath());
                        try {
                            // The failed answer before this attempt is released; a synthetic 502 has
                            // no body.
                            if (Objects.nonNull(response) && Objects.nonNull(response.body())) {
                                response.close();
                            }
                            response = okHttpClient.newCall(request).execute();
                            if (response.code() == 404) {
                                response.close();
                                emitter.onError(new CustomException("文件不存在！"));
                                return;
                            }
                        } catch (SocketTimeoutException e) {
                            // A timeout before the last attempt becomes a synthetic unsuccessful
                            // 502, which keeps the loop going; on the last attempt the
                            // RuntimeException goes to the outer catch.
                            response = new Response.Builder()
                                    .request(request.newBuilder().build())
                                    .code(502)
                                    .protocol(Protocol.HTTP_2)
                                    .message("请求超时！")
                                    .build();
                            if (retryCount >= this.maxRetry) {
                                e.printStackTrace();
                                throw new RuntimeException("网络链接超时！");
                            }
                        }
                    }
                    // Reached when the loop ends on a failure status; other exceptions from
                    // execute(), which the inner catch does not take, go straight to the outer
                    // catch.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("请求失败！失败状态码：" + response.code());
                    }
                    // The response is passed on with its body open; writeFile reads it and closes
                    // it.
                    emitter.onNext(response);
                } catch (Exception e) {
                    LOG.e("DOWNLOAD","请求异常：", e);
                    // Every failure other than a 404 reaches the subscriber as this same
                    // RuntimeException, and its cause is only logged.
                    emitter.onError(new RuntimeException("网络错误"));
                }
        });
        return responseObservable.subscribeOn(s);
    }


    /**
     * @description: 下载url数组中加载不到的资源到path目录
     * @param: [urls]  urls资源
     * @param: [path] 下载到sd卡的path路径
     * @return: void
     */
    public void downloadFileList(List<String> urls, String path){
        // Synchronized because completion callbacks of different files add to it from pool
        // threads; it becomes the name list of the next round.
        List failList = Collections.synchronizedList(new ArrayList());
        CompletableFuture<Void> allOf = CompletableFuture.allOf(
                urls.parallelStream().map(fileName -> {
                    // For example, baseURL "res" with "a.js" gives "res/a.js", and "res/" gives
                    // the same.
                    String url = (baseURL.endsWith("/") ? baseURL : baseURL + "/") + fileName;
                    // The download blocks on NetExecutor, while the write and the completion
                    // callback run on ThreadPoolUtil's pool; a download failure skips the write
                    // and reaches the callback wrapped in a CompletionException.
                    return CompletableFuture.supplyAsync(() -> httpGet(url).blockingFirst(), this.NetExecutor)
                            .thenAcceptAsync( (response) -> writeFile(response, path + File.separator + fileName),
                                    ThreadPoolUtil.getExecutorService())
                            .whenCompleteAsync((r, e) -> {
                                // A CustomException, as it comes or wrapped by the future, returns
                                // before the file is queued for retry and before the response
                                // interceptors run. Other completions reach the interceptors, with
                                // a null throwable on success.
                                if (e instanceof CustomException || (e != null && e.getCause() instanceof CustomException)) {
                                    return;
                                }
                                if (Objects.nonNull(e)) {
                                    failList.add(fileName);
                                }
                                // 执行任务自定义的操作
                                this.responseInterceptors.forEach(i -> i.run(e, url));
                            }, ThreadPoolUtil.getExecutorService());
                })
                .collect(Collectors.toList())
                .toArray(new CompletableFuture[0])
        );

        // 阻塞方法，直至完成
        try {
            // Throws if any file failed, because whenCompleteAsync passes the failure on; those
            // names are already in failList, so the exception is dropped.
            allOf.join();
        } catch (Exception ignore) {
            // 不处理异常，递归重新下载
        }
        if (failList.size() > 0) {
            synchronized (downloadFailLock) {
                // Counts failing rounds on this instance and is not reset here, so on a fresh
                // instance up to four rounds run, and the fourth round with failures throws.
                if (++downloadFailNum > 3) {
                    throw new CustomException("在线更新失败次数过多，可能由于当前是下载高峰期，建议加群下载");
                }
            }
            // Only the failed names are fetched again, into the same path.
            this.downloadFileList(failList, path);
        }
    }
    private final Object downloadFailLock = new Object();
    private int downloadFailNum = 0;

    private void writeFile(Response response, String path) throws RuntimeException{
        ResponseBody body = response.body();
        // A response without a body writes no file and counts as a success.
        if (body == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            FileUtil.mkParentDirs(file);
            fos = new FileOutputStream(file);

            // The whole body is read into memory before writing. A failure removes the file it
            // opened and fails this file's download, so it is queued for retry.
            fos.write(body.bytes());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DOWNLOAD","download failed");
            if (fos != null) {
                new File(path).delete();
            }
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // Runs whether the write worked or not, so this method is where the body handed over
            // by httpGet ends.
            body.close();
        }
    }

    @Override
    public void close() throws IOException {
        // After this, downloadFileList on this instance has no executor; the eviction and cache
        // close act on the static client, and so on every instance.
        NetExecutor.shutdown();
        NetExecutor = null;
        okHttpClient.connectionPool().evictAll();
        Cache cache = okHttpClient.cache();
        // Clients built here set no cache, so this is null unless the client was configured
        // elsewhere.
        if (cache != null) {
            cache.close();
        }
    }

    /**
     * Callback of downloadFileList; the throwable is null when the file was written.
     */
    public interface ResponseInterceptor{
        /**
         * 无返回值的处理
         * @param throwable     发生的异常
         * @param url           请求地址
         */
        void run(Throwable throwable, String url);
    }

    /**
     * 重试拦截器
     */
    public static class RetryInterceptor implements Interceptor{

        private final int maxRetry;

        public RetryInterceptor(int maxRetry){
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request is copied once, and that same copy is resent on each try.
            Request request = chain.request().newBuilder().build();
            // Counted per request, so each request gets up to maxRetry retries.
            int retryNum = 0;
            System.out.println("intercept，1，retryNum=" + retryNum + ", url=" + request.url());
            Response response = chain.proceed(request);
            // With maxRetry 3, a request that keeps failing is sent 4 times, once plus 3 retries;
            // each failed response is closed before the next send, and the last one is returned
            // for httpGet to judge.
            while (!response.isSuccessful() && retryNum < this.maxRetry) {
                retryNum++;
                System.out.println("intercept，2，retryNum=" + retryNum + ", url=" + request.url() + ", code=" + response.code());
                response.close();
                response = chain.proceed(request);
            }
            // 如果触发最大重试次数
            return response;
        }
    }
}
