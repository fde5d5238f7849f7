/*
 * AsyncTask base for the ad-config HTTP requests. doInBackground fetches one URL with doPost and
 * passes the body through parseContent, and onPostExecute gives the result to the listener on the
 * main thread. Each doPost overwrites mErrorCode with the HTTP status, or with 404 or 204 on
 * failure. Subclasses and callers read it right after a call to decide what to do next. myExecute
 * starts the task on the shared thread pool.
 */
package com.bravimex.smartassist.features.ads.cmc.configtask;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetWorkRequestTask extends AsyncTask<Void, Void, String> {
    protected static final String TAG = "ADNetworkConfigs";
    /**
     * Both the connect timeout and the read timeout are 10 seconds.
     */
    protected static final int REQUEST_TIMEOUT = 10 * 1000;
    protected static final int SO_TIMEOUT = 10 * 1000;
    /**
     * Used by subclasses as the wildcard segment in config keys.
     */
    protected static final String DEFAULT_TAG = "default";
    protected static final String UUID_KEY = "uuid";

    protected String mUrl;
    /**
     * Stays 0 until a request completes. After that it reflects only the latest doPost.
     */
    protected int mErrorCode = 0;
    protected byte[] mSmileByte = "REPLACE_WITH_KEY".getBytes();

    protected NWRequestListener mListener;

    public NetWorkRequestTask(String url, NWRequestListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(String content) {
        if (mListener != null) {
            mListener.requestFinish(content);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String content = doPost(mUrl);
        content = parseContent(content);
        return content;
    }

    protected String doPost(String url) {
        return doPost(url, null);
    }

    protected String doPost(String url, String uuid) {
        return doPost(url, uuid, false); //deals get method as default.
    }

    protected String doPost(String url, String uuid, boolean isNeedPostRequest) {
        // The empty builder is returned on any failure, so callers get "" and never null.
        StringBuilder builder = new StringBuilder("");
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setConnectTimeout(REQUEST_TIMEOUT);
            connection.setReadTimeout(SO_TIMEOUT);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Method comes from the flag first; a gray-release URL with a uuid is switched to POST
            // below in either case.
            connection.setRequestMethod(isNeedPostRequest ? "POST" : "GET");
            // A body is added only when the URL contains "grayRealse" or "grayRelease"
            // (case-sensitive) and uuid is non-empty.
            if (isNeedPostParameter(url) && !TextUtils.isEmpty(uuid)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The bytes of mSmileByte and the uuid go through AESUtils.AESEncode; the result
                // is URL-encoded in UTF-8 so it can be sent as a form value.
                String AESsmile = AESUtils.AESEncode(new String(mSmileByte), uuid);
                try {
                    AESsmile = URLEncoder.encode(AESsmile, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String parameter = UUID_KEY + "=" + AESsmile;
                // The body must be written before the response is read, since output is no longer
                // possible once the input stream is opened.
                writeParameter(connection, parameter);
            }

            connection.connect();
            is = connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            // A 2xx status other than 200 leaves the body empty, though mErrorCode keeps the real
            // code.
            mErrorCode = connection.getResponseCode();
            if (mErrorCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String s = "";
                while ((s = reader.readLine()) != null) {
                    // Every line gets a trailing newline, so a one-line reply comes back as that
                    // line plus "\n".
                    builder.append(s).append("\n");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mErrorCode = HttpURLConnection.HTTP_NOT_FOUND;
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = HttpURLConnection.HTTP_NO_CONTENT;
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after
            // an exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return builder.toString();
    }

    /**
     * Identity by default; subclasses override it to pull out the part they need, and may return
     * null.
     */
    protected String parseContent(String content) {
        return content;
    }

    public AsyncTask<Void, Void, String> myExecute() {
        // The thread pool lets several of these tasks run at the same time instead of queuing on
        // the serial default executor.
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True after a 404 reply, a FileNotFoundException, or a ConfigRequestTask lookup that matched
     * no key.
     */
    public boolean isNotFound() {
        return mErrorCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    private boolean isNeedPostParameter(String url) {
        // Accepts either spelling anywhere in the URL, including the query.
        int isGrayStateIndex = url.indexOf("grayRealse");
        int releaseStateIndex = url.indexOf("grayRelease");
        return (!(isGrayStateIndex == -1) || !(releaseStateIndex == -1));
    }

    private void writeParameter(HttpURLConnection conn, String jsonString) {
        OutputStream os = null;
        try {
            os = conn.getOutputStream();
            // getBytes uses the platform charset; the parameter is ASCII after URL-encoding, so
            // the bytes are the same.
            os.write(jsonString.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static interface NWRequestListener {
        /**
         * Called on the main thread with the parseContent result, which may be null or "".
         */
        public void requestFinish(String result);
    }

}
