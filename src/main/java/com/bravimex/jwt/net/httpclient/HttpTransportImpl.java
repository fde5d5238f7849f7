/*
 * Sends one HTTP request through Apache HttpClient and returns the response body as a UTF-8
 * Reader. The constructor builds a client whose https scheme uses TrustingSocketFactory. execute
 * turns the ApiRequest into an HttpPost with a URL-encoded form body, or into a plain HttpGet, and
 * copies the headers onto it. It then runs the request and, for status 200, passes the response to
 * toReader, which inflates gzip whether the header announces it or the first two body bytes reveal
 * it.
 */
package com.bravimex.jwt.net.httpclient;

import android.text.TextUtils;

import com.bravimex.jwt.Logger;
import com.bravimex.jwt.net.ApiRequest;
import com.bravimex.jwt.net.HttpTransport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <p>
 * 基于Apache HttpClient的请求实现
 */
public class HttpTransportImpl implements HttpTransport {

	public static final String APACHE_TAG = "Apache".toLowerCase();

	private HttpClient httpClient;

	private ApiRequest apiRequest;

	private HttpRequestBase request;

	/**
	 * 封装DefaultHttpClient, HttpGet, HttpPost
	 */
	public HttpTransportImpl(ApiRequest apiRequest) {
		this.apiRequest = apiRequest;
		//创建HttpClient
		httpClient = createHttpClient();
	}

	/**
	 * <p>
	 * 初始化HttpClient，创建失败时使用默认的DefaultHttpClient
	 */
	public static HttpClient createHttpClient() {
		DefaultHttpClient httpclient;
		try {
			// load(null, null) leaves the store empty; it only feeds the super constructor of
			// TrustingSocketFactory, whose own trust manager decides which servers pass.
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			SSLSocketFactory sf = new TrustingSocketFactory(trusted);
			// TrustingSocketFactory reads this back through getHostnameVerifier when it layers TLS
			// over an existing socket.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			BasicHttpParams params = new BasicHttpParams();
			// 设置http协议版本，使用1.1版本
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// 设置编码
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Create and initialize scheme registry
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));
			// 基于定义连接参数和提供连接管理器创建一个线程安全的http客户端
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			// 设置套接字超时
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			httpclient = new DefaultHttpClient(ccm, params);
			return httpclient;
		} catch (Exception e) {
			// Any setup failure falls back to a client with library defaults, without the custom
			// socket factory, charset or timeouts above.
			httpclient = new DefaultHttpClient();
		}
		return httpclient;
	}

	@Override
	public Reader execute() {

		//构造url
		StringBuilder urlBuf = new StringBuilder();
		//增加url path
		List<String> appNameList = apiRequest.getPathSegments();
		if (appNameList != null && appNameList.size() > 0) {
			for (String appName : appNameList) {
				urlBuf.append(appName).append("/");
			}
			//删除末尾的/
			urlBuf.deleteCharAt(urlBuf.length() - 1);
		}

		//构造请求request
		if (apiRequest.getMethod() == ApiRequest.HttpMethod.POST) {//POST
			HttpPost methodPost = new HttpPost(this.apiRequest.getUrl());
			//增加form表单参数
			HttpEntity form = buildFormEntity();
			// buildFormEntity returns null when there are no parameters or when encoding fails,
			// and the POST then has no body.
			if (form != null) {
				methodPost.setEntity(form);
			}
			request = methodPost;
		} else {//GET
			// Every method other than POST is sent as GET, so form parameters are not sent.
			HttpGet methodGet = new HttpGet(this.apiRequest.getUrl());
			request = methodGet;
		}

		//设置请求header
		Map<String, String> headers = apiRequest.getHeaders();
		// Accept-Encoding is added only when at least one header exists; toReader still spots a
		// gzip body by its first bytes either way.
		if (headers != null && headers.size() > 0) {
			for (String key : headers.keySet()) {
				request.addHeader(key, headers.get(key));
			}
			//通知服务端支持的解压缩方式
			request.addHeader("Accept-Encoding", "gzip,deflate");
		}


		Logger.debug(LOG_TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}", request.getMethod(), request.getURI().toString());
		//执行请求
		HttpResponse response;
		try {
			// An IOException passes up unchanged through sneakyThrow, although execute declares no
			// checked exception.
			response = httpClient.execute(request);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		//返回数据
		if (response.getStatusLine().getStatusCode() == 200) {
			return toReader(response);
		} else {
			// Any status other than 200, even another 2xx such as 204, returns null.
			return null;
		}
	}

	/**
	 * Shut down the client and release all resources associated with it.
	 * Attention: All connections that have been checked out will be closed
	 * and can no longer be used.
	 */
	@Override
	public void close() {
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Checks the Content-Encoding header first and only then sniffs the body; any failure, such as
	 * a malformed gzip header, is rethrown unchanged through sneakyThrow.
	 */
	protected Reader toReader(HttpResponse response) {
		Reader reader = null;
		try {
			InputStream inputStream = response.getEntity().getContent();
			//gzip解压
			if (isGzipEncoded(response.getEntity())) {
				Logger.debug(LOG_TAG, "ContentEncoding:gzip by headerContentEncoding");
				GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
				reader = new InputStreamReader(gzipInputStream, "UTF-8");
			} else {
				//mark/reset实现
				//mark : The number of movements will be used to read. After that, the position is marked.
				//reset : Return to mark the last position.
				BufferedInputStream readerBuf = new BufferedInputStream(inputStream);
				// mark(2) lets reset rewind over the two peeked bytes, so the Reader below still
				// gets the whole body, gzip header included.
				readerBuf.mark(2);
				// read 2 bytes of data
				byte[] head = new byte[2];
				// read can return fewer than two bytes. An empty body gives -1 and leaves head at
				// zero, and a single 0x1f byte gives 0x1f00, so neither matches 0x1f8b, the gzip
				// magic number.
				int result = readerBuf.read(head);
				readerBuf.reset();
				int headerInt = readUnsignedShort(head);
				// checking for gzip encoding type
				if (result != -1 && headerInt == 0x1f8b) {
					Logger.debug(LOG_TAG, "ContentEncoding:gzip by headerData");
					GZIPInputStream gzipInputStream = new GZIPInputStream(readerBuf);
					reader = new InputStreamReader(gzipInputStream, "UTF-8");
				} else {
					Logger.debug(LOG_TAG, "ContentEncoding:none");
					reader = new InputStreamReader(readerBuf, "UTF-8");
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return reader;
	}

	/**
	 * Joins two bytes big-endian; data[0] is sign-extended, so a first byte of 0x80 or more yields
	 * a negative value, while 0x1f, 0x8b gives 0x1f00 | 0x8b = 0x1f8b.
	 */
	private int readUnsignedShort(byte[] data) {
		return ((data[0] << 8) | (data[1] & 0xff));
	}

	private boolean isGzipEncoded(HttpEntity entity) {
		// True for a non-empty Content-Encoding that contains gzip in any case, e.g. GZIP or
		// x-gzip; any other encoding goes to the byte check in toReader.
		return entity != null && entity.getContentEncoding() != null && !TextUtils.isEmpty(entity.getContentEncoding().getValue()) && entity.getContentEncoding().getValue().toLowerCase().contains("gzip");
	}

	//======================================编码实现===================================

	/**
	 * 增加请求form表单数据
	 */
	public HttpEntity buildFormEntity() {
		HttpEntity form = null;

		Map<String, String> formParams = this.apiRequest.getFormParams();
		//-------增加form表单参数在post
		if (this.apiRequest.getMethod() == ApiRequest.HttpMethod.POST && formParams.size() > 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			Iterator<String> itr = formParams.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				String value = formParams.get(key);
				nvps.add(new BasicNameValuePair(key, value));
			}
			try {
				// Pairs keep the map's iteration order and are URL-encoded, so a=1 and b=x y
				// become a=1&b=x+y.
				form = new UrlEncodedFormEntity(nvps, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return form;
	}

	/**
	 * 原样抛出异常，不包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape undeclared; the RuntimeException
		// return type only lets callers write throw sneakyThrow(e), since this method never
		// returns normally.
		throw (T) thrown;
	}
}
