/*
 * Sends one HTTP request through a fluent setup. create() gives a fresh client, setUrl, setHeaders
 * and the two bind methods fill its fields, and one execute method then picks a BaseApiService
 * call from the shared NetWorkHelper, passing the header map only when it has entries. Every
 * request is subscribed on RxJava's io scheduler and observed there too, so the observer receives
 * events on an io thread. A bound activity, or else a bound fragment, ties the request to its
 * lifecycle, and the body is read into a String and handed, like any failure, to the
 * OnRespondCallback.
 */
package com.sellario.NetWorkLib.http;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.sellario.NetWorkLib.common.MyDefaultObserver;
import com.sellario.NetWorkLib.common.NetWorkHelper;
import com.sellario.NetWorkLib.common.Utils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;

public class HttpClient {
    /**
     * create() overwrites this shared instance on every call. The setters return this, so each
     * chain keeps the instance its own create() returned.
     */
    private static HttpClient httpClient;
    /**
     * When both an activity and a fragment are bound, every execute method uses the activity and
     * ignores the fragment.
     */
    private RxAppCompatActivity activity;
    private RxFragment fragment;
    private String url;
    /**
     * Null or empty selects the service overloads that take no header map.
     */
    private Map<String, String> headers;

    /**
     * Each call makes a new client with no url, headers or lifecycle, so settings from an earlier
     * request never carry over to a chain built on the returned instance.
     */
    public static HttpClient create() {
        httpClient = new HttpClient();
        return httpClient;
    }

    /**
     * Every execute method checks the url again, so it must be set before any of them is called.
     */
    public HttpClient setUrl(String url) {
        this.url = url;
        Utils.checkNotNull(this.url, "url is null");
        return this;
    }

    /**
     * Kept as given and read only when an execute method runs, so changes made to the map up to
     * that point are sent.
     */
    public HttpClient setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Takes precedence over bindFragmentLifecycle regardless of call order.
     */
    public HttpClient bindActivityLifecycle(RxAppCompatActivity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Used only when no activity is bound.
     */
    public HttpClient bindFragmentLifecycle(RxFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /**
     * Passes body unchanged to the service, using the header overload only when headers holds at
     * least one entry. The three branches below differ only in the lifecycle step.
     */
    public void executePostBody(Object body, OnRespondCallback onRespondCallback) {
        Utils.checkNotNull(url, "url is null");
        Observable observable;
        if (headers != null && !headers.isEmpty()) {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostBody(headers, url, body);
        } else {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostBody(url, body);
        }
        if (activity != null) {
            // bindToLifecycle ends the stream at the lifecycle event opposite to the one current
            // at subscription, for example onPause when subscribed during onResume, after which
            // the response is no longer delivered.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // bytes() loads the whole body into memory, and new String decodes it
                            // with the platform default charset, which is UTF-8 on Android.
                            String string = new String(responseBody.bytes());
                            // A null callback is allowed; the body is then read and discarded.
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            // Failures arrive as a ResponeThrowable, so the callback can read its
                            // code and message fields.
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else if (fragment != null) {
            // Same pipeline as the activity branch, but ended by the fragment's lifecycle.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(fragment.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else {
            // With no lifecycle bound nothing ends the request early, so the callback can fire
            // after the screen that started it is gone.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // onSuccess declares IOException, so a failure while reading the body
                            // propagates out to MyDefaultObserver.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        }
    }

    /**
     * Like executePostBody, but the json string goes through Utils.createJson first and is then
     * sent with the service's executePostJson call.
     */
    public void executePostJson(String json, OnRespondCallback onRespondCallback) {
        Utils.checkNotNull(url, "url is null");
        Observable observable;
        // The JSON body is built the same way in both branches, so the header choice does not
        // change what is sent in the body.
        if (headers != null && !headers.isEmpty()) {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostJson(headers, url, Utils.createJson(json));
        } else {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostJson(url, Utils.createJson(json));
        }
        if (activity != null) {
            // Activity-bound branch: the callback sees the response text or the failure unless the
            // activity's lifecycle ends the stream first.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // If reading the body fails, the IOException leaves onSuccess before
                            // the callback's onSuccess is called.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            // A null callback means the failure is dropped without notice.
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else if (fragment != null) {
            // Fragment-bound branch, used only when no activity is set.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(fragment.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // The body text is built the same way as in executePostBody, with the
                            // default charset.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else {
            // Unbound branch: the request completes regardless of any screen's state.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        }
    }


    /**
     * Sends params through the service's executePostForm call, with or without the header map; the
     * lifecycle branches and callbacks match executePostBody.
     */
    public void executePostForm(@FieldMap(encoded = true) Map<String, Object> params, OnRespondCallback onRespondCallback) {
        Utils.checkNotNull(url, "url is null");
        Observable observable;
        if (headers != null && !headers.isEmpty()) {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostForm(headers, url, params);
        } else {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class).executePostForm(url, params);
        }
        if (activity != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // bytes() consumes the body, so it is read only once here.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else if (fragment != null) {
            // Ends with the fragment's lifecycle when no activity was bound.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(fragment.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // The decoded text is handed over as is, with no parsing.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else {
            // No lifecycle binding, so the subscription stays until the response or failure
            // arrives.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        }
    }

    /**
     * Sends url and params to the service's executeGet call, choosing the header overload when
     * headers has entries. Responses come back through the same three lifecycle branches as the
     * POST methods.
     */
    public void executeGet(Map<String, Object> params, OnRespondCallback onRespondCallback) {
        Utils.checkNotNull(url, "url is null");
        Observable observable;
        if (headers != null && !headers.isEmpty()) {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class)
                    .executeGet(headers, url, params);
        } else {
            observable = NetWorkHelper.INSTANCE().getApiService(BaseApiService.class)
                    .executeGet(url, params);
        }
        if (activity != null) {
            // Activity binding wins here too, even if a fragment was also bound.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(activity.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // GET responses use the same decoding as POST: the whole body, with
                            // the default charset.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            // Failures from the GET reach the callback the same way as POST
                            // failures.
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else if (fragment != null) {
            // Fragment binding applies only when activity is null.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(fragment.bindToLifecycle())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        } else {
            // Unbound GET, so its callback may run after the caller's screen is gone.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new MyDefaultObserver<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) throws IOException {
                            // The whole response is buffered into one String before the callback
                            // gets it.
                            String string = new String(responseBody.bytes());
                            if (onRespondCallback != null) {
                                onRespondCallback.onSuccess(string);
                            }
                        }

                        @Override
                        public void onFailed(ExceptionHandler.ResponeThrowable t) {
                            if (onRespondCallback != null) {
                                // The failure object is passed on unchanged.
                                onRespondCallback.onFailed(t);
                            }
                        }
                    });
        }
    }
}
