package com.landicorp.mpos.network;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket to the trade host (and the KMS). The server is trusted by the certificate held in the
 * given keystore (PKCS12 bytes as hex, opened with the given password).
 */
public class SSLSocketOperator extends AbstractSocketOperator {

	private String ip;
	private int port;
	private String certificate;
	private String password;
	private int timeout;

	public SSLSocketOperator(String ip, int port, String certificate, String password, int timeout) {
		this.ip = ip;
		this.port = port;
		this.certificate = certificate;
		this.password = password;
		this.timeout = timeout;
	}

	@Override
	public Socket createSocket() throws Exception {
		byte[] store = new byte[certificate.length() / 2];
		for (int i = 0; i < store.length; i++) {
			store[i] = (byte) Integer.parseInt(certificate.substring(i * 2, i * 2 + 2), 16);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(store), password.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);

		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
		socket.connect(new InetSocketAddress(ip, port), timeout);
		socket.setSoTimeout(timeout);
		socket.startHandshake();
		return socket;
	}
}
