/*
 * Base for signed POST requests to the upgrade server. A caller sets listeners and calls
 * startRequest, which checks the network and path and hands the task to TaskScheduler. run then
 * configures the shared TokenConfig, resolves a token, and posts the subclass's buildParams with
 * signature headers to getPath. A jwt-status header in the retry range makes run resolve a second
 * token type and post once more. In SMode the body goes straight to handleResponse and errors are
 * dropped; otherwise the body, error codes and onFinished are posted to a main-thread Handler.
 */
package com.bravimex.smartassist.features.upgrade.core.net.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bravimex.jwt.net.ApiRequest;
import com.bravimex.jwt.token.TokenConfig;
import com.bravimex.jwt.token.TokenManager;
import com.bravimex.jwt.token.TokenRequest;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.upgrade.core.net.TaskScheduler;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateListener;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateMode;
import com.bravimex.smartassist.features.upgrade.core.net.UploadUrlProvider;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class RequestTask implements Runnable {
    public Context context;
    public UpdateListener listener;
    /**
     * Receives every status code. The CopyOnWriteArrayList lets the main thread iterate a snapshot
     * while other threads add listeners.
     */
    public List<UpdateListener> listeners;
    /**
     * One main-looper Handler shared by all tasks. what selects the action: 200 carries a task and
     * its body, 1 a task to finish, and any other value is a status code whose obj is the
     * listeners list.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    ((RequestTask) msg.obj).handleResponse(msg.getData().getString("json_data"));
                    break;
                case 1:
                    ((RequestTask) msg.obj).onFinished();
                    break;
                default:
                    // any other code is a status/error code for the listeners
                    List<UpdateListener> list = (List<UpdateListener>) msg.obj;
                    if (list != null && list.size() > 0) {
                        for (UpdateListener listener : list) {
                            if (listener != null) {
                                listener.onStatus(msg.what);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Built lazily by postRequest and dropped after each send, so a retry calls buildParams again.
     */
    private ArrayList<BasicNameValuePair> requestParams;
    private Future<Void> future;

    public RequestTask(Context context) {
        this.context = context;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public abstract ArrayList<BasicNameValuePair> buildParams();

    public abstract void handleResponse(String data);

    public Future<Void> getFuture() {
        return future;
    }

    public abstract String getPath();

    public abstract void onFinished();

    /**
     * A failed check reports -102 when the network is unavailable or -100 for an empty path,
     * through notifyError, which is silent in SMode. regionCode goes to TaskScheduler as given;
     * startDefaultRequest passes null.
     */
    public void startRequest(String regionCode) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            notifyError(-102);
            return;
        }
        if (StringUtils.isEmpty(getPath())) {
            notifyError(-100);
            return;
        }
        future = TaskScheduler.getInstance().submit(RequestTask.this, regionCode);
    }

    public void startDefaultRequest() {
        startRequest(null);
    }

    /**
     * Sets the listener that gets handleResponse results and also adds it to the status list.
     * Calling this again replaces the result listener, but the old one stays in the list.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            listeners.add(listener);
        }
    }

    public UpdateListener getListener() {
        return listener;
    }

    public abstract UpdateMode getMode();

    /**
     * Null is ignored; a listener added twice receives each status twice.
     */
    public void addListener(UpdateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void run() {
        LogUtil.logDebug("RequestTask", "request run");
        // The token config is set again on every run, before any token is resolved. A local
        // server set in UploadUrlProvider.HOST_PROPERTY is reached over plain http.
        TokenConfig config = TokenConfig.getInstance();
        // context must be non-null, since getApplicationContext is called on it.
        config.init(context.getApplicationContext());
        String localHost = UploadUrlProvider.getLocalHost();
        if (StringUtils.isEmpty(localHost)) {
            config.setAuthority("service.example");
        } else {
            config.setScheme(ApiRequest.Protocol.HTTP);
            config.setAuthority(localHost);
        }
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");
        TokenManager tokenManager = TokenManager.getInstance();
        // An empty token of type 1 ends the run with -106, and no request is sent.
        String tokenSuffix = tokenManager.resolveToken(1);
        if (TextUtils.isEmpty(tokenSuffix)) {
            notifyError(-106);
            return;
        }
        // postRequest returns false once the attempt is over, whether it succeeded or already
        // reported its error, so run stops here.
        if (!postRequest()) {
            return;
        }
        // the server asked for a retry: try once more with the second token type
        tokenSuffix = tokenManager.resolveToken(2);
        if (!StringUtils.isEmpty(tokenSuffix)) {
            if (!postRequest()) {
                return;
            }
            // A second request that again asks for a retry is not retried; it reports -107.
            notifyError(-107);
        } else {
            notifyError(-106);
        }
    }

    /**
     * Returns true only when the jwt status header asks for a retry.
     */
    private boolean postRequest() {
        // Each attempt builds a new client with 20-second connect and read timeouts and shuts it
        // down in finally.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setParams(httpParams);
        try {
            URL url = new URL(UploadUrlProvider.getUploadUrl() + getPath());
            HttpPost post = new HttpPost(url.toString());
            if (requestParams == null) {
                requestParams = buildParams();
            }
            if (requestParams != null) {
                TokenRequest request = new TokenRequest();
                request.setMethod(ApiRequest.HttpMethod.POST);
                for (int i = 0; i < requestParams.size(); ++i) {
                    BasicNameValuePair param = requestParams.get(i);
                    // searchKeys and numStrs are kept out of the signed parameters but still go
                    // into the form body below.
                    if (!"searchKeys".equals(param.getName()) && !"numStrs".equals(param.getName())) {
                        if ("uuid".equals(param.getName())) {
                            // uuid values are held URL-encoded (ApkVersionRequest encodes them),
                            // so the decoded value is what gets signed.
                            request.addParam(param.getName(), URLDecoder.decode(param.getValue(), "UTF-8"));
                        } else {
                            request.addParam(param.getName(), param.getValue());
                        }
                    }
                }
                List<String> paths = new ArrayList<>();
                // The signed path is url.getPath(), which excludes host and query.
                paths.add(url.getPath());
                request.setPaths(paths);
                request.addSignatureHeaders();
                Map<String, String> headers = request.getHeaders();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    post.addHeader(entry.getKey(), entry.getValue());
                }
                post.setEntity(new UrlEncodedFormEntity(requestParams));
                // Clearing the cached list forces buildParams to run again if run retries with the
                // second token.
                requestParams.clear();
                requestParams = null;
            } else if (this instanceof CheckMultipleVersionTask) {
                Message message = handler.obtainMessage(200, this);
                Bundle data = new Bundle();
                data.putString("json_data", "no_request_key");
                message.setData(data);
                handler.sendMessage(message);
                return false;
            }
            // Without params and outside the branch above, the post is sent with no body or
            // signature headers.
            HttpResponse response = httpClient.execute(post);
            StatusLine status = response.getStatusLine();
            LogUtils.logInfo("RequestTask", "status ==" + status.getStatusCode());
            if (status.getStatusCode() == 200) {
                LogUtils.logInfo("RequestTask", "status is ok");
                Header jwtStatus = response.getFirstHeader("jwt-status");
                Header jwtMessage = response.getFirstHeader("jwt-message");
                if (jwtMessage != null) {
                    LogUtils.logInfo("RequestTask", "jwtMessage == " + jwtMessage.getValue());
                }
                if (jwtStatus != null) {
                    try {
                        int status_value = Integer.parseInt(jwtStatus.getValue());
                        LogUtils.logInfo("RequestTask", "jwtStatus == " + status_value);
                        // Integer division turns any value from -1000 to -1999 into 1, so those
                        // values and -999 ask for a retry. For example, -1403 / -1000 = 1, while
                        // -998 gives 0 and -2000 gives 2. A non-numeric header is logged and the
                        // body is handled as usual.
                        if (status_value == -999 || (status_value / -1000) == 1) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The body is read one byte at a time and decoded as UTF-8 only once complete, so
                // multi-byte characters are not split.
                InputStream inputStream = response.getEntity().getContent();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                int readBytes = 0;
                while ((readBytes = inputStream.read()) != -1) {
                    content.write(readBytes);
                }
                String result = content.toString("UTF-8");
                if (inputStream != null) {
                    inputStream.close();
                }
                if(content != null) {
                    content.close();
                }
                // SMode calls handleResponse on this thread before run returns, which
                // ApkRequest.sendRequest relies on; other modes post the body to the main-thread
                // handler.
                if (RequestTask.this.getMode() == UpdateMode.SMode) {
                    handleResponse(result);
                } else {
                    Message message = handler.obtainMessage(200, this);
                    Bundle data = new Bundle();
                    data.putString("json_data", result);
                    message.setData(data);
                    handler.sendMessage(message);
                }
                return false;
            } else {
                LogUtils.logInfo("RequestTask", "request error code --- " + status.getStatusCode());
                // Non-200 HTTP codes, for example 404, go to listeners unchanged, alongside the
                // negative codes used elsewhere.
                notifyError(status.getStatusCode());
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtils.logInfo("RequestTask", "MalformedURLException ==" + e.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.logInfo("RequestTask", "UnsupportedEncodingException ==" + e.toString());
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            LogUtils.logInfo("RequestTask", "ConnectTimeoutException ==" + e.toString());
            notifyError(-103);
            return false;
        } catch (ClientProtocolException e) {
            LogUtils.logInfo("RequestTask", "ClientProtocolException ==" + e.toString());
            e.printStackTrace();
        } catch (UnknownHostException e) {
            LogUtils.logInfo("RequestTask", "UnknownHostException ==" + e.toString());
            e.printStackTrace();
            notifyError(-105);
            return false;
        } catch (IOException e) {
            LogUtils.logInfo("RequestTask", "IOException ==" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.logInfo("RequestTask", "Exception ==" + e.toString());
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only from the catches that do not return, so read timeouts and any other failure
        // report -104.
        notifyError(-104);
        return false;
    }

    private void notifyError(int errorCode) {
        // In SMode errors are not reported. Otherwise the status reaches the listeners first and
        // onFinished follows, both on the main looper in send order.
        if (getMode() != UpdateMode.SMode) {
            Message message1 = handler.obtainMessage(errorCode, listeners);
            handler.sendMessage(message1);
            Message message = handler.obtainMessage(1, this);
            handler.sendMessage(message);
        }
    }

    public String getRegion() {
        // Returns "" when no region was saved.
        SharedPreferences spUTL = context.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
        return spUTL.getString("region_setting", "");
    }
}
