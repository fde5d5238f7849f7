/*
 * Supplies Apache HttpClient with TLS sockets from its own SSLContext. That context has a single
 * trust manager, which accepts a server chain only if the platform's default trust manager accepts
 * it and the leaf certificate is within its validity dates. createHttpClient registers this
 * factory for https on port 443 with a browser-compatible hostname verifier, which the layered
 * createSocket applies.
 */
package com.bravimex.jwt.net.httpclient;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * <p>
 * 自定义证书校验的SSLSocketFactory
 */
public class TrustingSocketFactory extends SSLSocketFactory {

	/**
	 * Created as each instance is built; the constructor declares NoSuchAlgorithmException, which
	 * also covers this initialiser.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// 系统默认信任的证书
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trusted certificates, and
		// the first manager it returns is taken as the X509 one.
		trustManagerFactory.init((KeyStore) null);
		final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

		X509TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			/**
			 * 给httpClient自定义证书校验：先按系统信任的证书校验，再检查证书是否过期
			 */
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Any exception from either check, including a runtime one such as an empty chain
				// at chain[0], becomes the same CertificateException without the original cause
				// attached.
				try {
					// 按系统信任的证书校验证书链
					defaultTrustManager.checkServerTrusted(chain, authType);
					// 内容校验，判断是否过期，不通过
					chain[0].checkValidity();
				} catch (Exception e) {
					// 校验失败
					throw new CertificateException("Certificate not valid or trusted.");
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		sslContext.init(null, new TrustManager[]{tm}, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws an IOException when the host name does not match the certificate, so a
		// socket is returned only after the name matches.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
