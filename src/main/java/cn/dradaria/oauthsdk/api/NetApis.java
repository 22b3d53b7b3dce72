/*
 * Runs each OAuth HTTP call off the main thread and hands its parsed NetResponse back on the
 * looper of the thread that started it. A public method builds an anonymous HttpAsyncTask whose
 * processRequest does the GET or POST through HttpPostGet and parses the body with
 * NetResponse.parse. doInBackground runs it, and handResult posts the result to the caller's
 * Looper, where the listener receives it. Tasks share no state with each other or with the single
 * NetApis instance. If the starting thread had no Looper, or the task was cancelled, the listener
 * is never called.
 */
package cn.dradaria.oauthsdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class NetApis {

    /**
     * Created lazily by getInstance; the instance holds no per-request state, so it only groups
     * the request methods.
     */
    private static NetApis mInstance = null;

    /**
     * Base for the request tasks: a subclass supplies processRequest, which runs on the background
     * thread, and its value travels to the listener through handResult.
     */
    private abstract class HttpAsyncTask<T> extends AsyncTask<Void, Void, Void> {

        private final NetResponseListener<T> mResultListener;
        /**
         * Looper of the thread that constructed the task, kept so the result can be posted back
         * there; null when that thread has no Looper.
         */
        private Looper mCurLooper;

        public HttpAsyncTask(NetResponseListener<T> listener) {
            mResultListener = listener;
            mCurLooper = Looper.myLooper();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts skips the network work and reports nothing.
            if (!isCancelled()) {
                T result = processRequest();
                handResult(result);
            }
            return null;
        }


        private void handResult(final T result) {
            // Checked again because the task may be cancelled while processRequest was running.
            if (isCancelled()) {
                return;
            }

            // deliver the result on the looper of the thread that created the task
            if (hasLooper()) {
                // A Handler on the saved Looper makes run execute on that thread, e.g. the UI
                // thread when the call came from an Activity; without a Looper nothing is posted
                // and the result is dropped.
                Handler handler = new Handler(mCurLooper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(result);
                    }
                });
            }
        }

        public abstract T processRequest();

        private boolean hasLooper() {
            return mCurLooper != null;
        }

        private void notifyListener(T result) {
            // The listener may be null, and the result it gets may also be null.
            if (mResultListener != null) {
                mResultListener.onResult(result);
            }
        }

    }

    /**
     * Returns the shared instance, creating it the first time the field is found null.
     */
    public static NetApis getInstance() {
        if (mInstance == null) {
            synchronized (NetApis.class) {
                mInstance = new NetApis();
            }
        }

        return mInstance;
    }

    /**
     * GETs the authorize path with paramMap as the query. response is assigned only after doGet
     * and parse both succeed, so the listener gets null if doGet throws.
     */
    public void getImplicit(NetResponseListener<NetResponse> listener, final Map<String, String> paramMap) {
        HttpAsyncTask<NetResponse> task = new HttpAsyncTask<NetResponse>(listener) {
            @Override
            public NetResponse processRequest() {
                String result = null;
                NetResponse response = null;
                try {
                    result = HttpPostGet.doGet(NetConfig.AUTHORIZE, paramMap);
                    response = NetResponse.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Same flow as getImplicit, against the open_info path.
     */
    public void getOpenUserInfo(NetResponseListener<NetResponse> listener, final Map<String, String> paramMap) {
        HttpAsyncTask<NetResponse> task = new HttpAsyncTask<NetResponse>(listener) {
            @Override
            public NetResponse processRequest() {
                String result = null;
                NetResponse response = null;
                try {
                    result = HttpPostGet.doGet(NetConfig.OPEN_INFO, paramMap);
                    response = NetResponse.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Same flow as getImplicit, against the user_info path.
     */
    public void getUserInfo(NetResponseListener<NetResponse> listener, final Map<String, String> paramMap) {
        HttpAsyncTask<NetResponse> task = new HttpAsyncTask<NetResponse>(listener) {
            @Override
            public NetResponse processRequest() {
                String result = null;
                NetResponse response = null;
                try {
                    result = HttpPostGet.doGet(NetConfig.USER_INFO, paramMap);
                    response = NetResponse.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
        };
        task.execute();
    }



    /**
     * POSTs paramMap to the code path. Unlike the GET methods, parse runs even when doPost throws,
     * so result stays null and the listener receives the code -1 "ERROR_NETWORK_UNAVAILABLE"
     * response instead of null.
     */
    public void getCode(NetResponseListener<NetResponse> listener, final Map<String, String> paramMap) {
        HttpAsyncTask<NetResponse> task = new HttpAsyncTask<NetResponse>(listener) {
            @Override
            public NetResponse processRequest() {
                String result = null;
                try {
                    result = HttpPostGet.doPost(NetConfig.OAUTH_CODE, paramMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return NetResponse.parse(result);
            }
        };
        task.execute();
    }

}
