/*
 * Sends importer requests through Apache HttpClient over a connection manager that keeps a single
 * connection. Each public request builds its URI with getURI or toURI (the interceptor may rewrite
 * it), lets the interceptor adjust the request, and then goes through execute, which throws on any
 * status outside 2xx with a reason from reasonOf. download streams the body into a file reserved
 * by StorageHelper, reports progress, stops when the thread is interrupted, and deletes the
 * partial file on any failure. failure turns each IOException into an ImporterException, and close
 * releases the connection once the action is done.
 */
package cz.jalmevel.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.taltevik.ImportProgress;
import org.taltevik.ImporterException;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameter;
import org.taltevik.Parameters;
import org.taltevik.StorageHelper;

/**
 * HTTP client of one action: one connection, used by one thread at a time, closed with the action.
 * Every request passes the {@link HttpInterceptor} given (which may be null). A failure is an
 * {@link ImporterException} whose reason tells the kind: an HTTP error status, a timeout, no
 * connection, no space, an interrupted thread or another transfer error.
 */
public class SingleThreadHttpClient implements ImporterHttpClient {

	private static final String TAG = SingleThreadHttpClient.class.getSimpleName();
	/**
	 * Used both for opening the TCP connection and for leasing it from the connection manager.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	/**
	 * Longest wait for data on an open socket; TlsSocketFactory also applies it to sockets that
	 * have no timeout yet.
	 */
	private static final int SOCKET_TIMEOUT_MS = 30000;
	/**
	 * Progress is reported once per read, so at most every 16 KiB.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	/**
	 * May be null; every use checks it first.
	 */
	private final HttpInterceptor interceptor;
	private final CloseableHttpClient client;

	public SingleThreadHttpClient(HttpInterceptor interceptor) {
		this.interceptor = interceptor;
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(SOCKET_TIMEOUT_MS)
				.build();
		// An explicit registry keeps SSLConnectionSocketFactory out: its static fields need the
		// HttpClient 4.5 verifier classes, which Android's own older org.apache.http copies shadow.
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		// BasicHttpClientConnectionManager holds one connection and reuses it between requests,
		// which is why one client serves one thread at a time.
		this.client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(sockets))
				.setDefaultRequestConfig(config)
				.build();
	}

	/**
	 * Sends a GET and reads the whole response.
	 *
	 * @return the response body as text
	 */
	public String get(String url) {
		URL address;
		try {
			// Parsed first, so a bad string fails with MALFORMED_URL before anything is sent.
			address = new URL(url);
		} catch (MalformedURLException e) {
			throw new ImporterException(ImporterException.Reason.MALFORMED_URL, url + " is not valid URL address", e);
		}
		HttpGet request = new HttpGet(getURI(address, null));
		if (interceptor != null) {
			interceptor.interceptGet(request);
		}
		try (CloseableHttpResponse response = execute(request)) {
			HttpEntity entity = response.getEntity();
			// A response without an entity gives ""; UTF-8 applies only when the response declares
			// no charset.
			return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Only transfer errors arrive here; an ImporterException from execute is unchecked and
			// passes through unchanged.
			throw failure(address, e);
		}
	}

	/**
	 * GET of url, with the parameters in its query, stored under relPath of {@link StorageHelper}.
	 */
	@Override
	public File get(URL url, String relPath, Parameters parameters, ImportProgress progress) {
		HttpGet request = new HttpGet(getURI(url, parameters));
		if (interceptor != null) {
			interceptor.interceptGet(request);
		}
		return download(request, url, relPath, progress);
	}

	/**
	 * POST of url, with the parameters as the form body, stored under relPath of
	 * {@link StorageHelper}.
	 */
	@Override
	public File post(URL url, String relPath, Parameters parameters, ImportProgress progress) {
		// POST parameters go in the body, so the URI gets no query, and the interceptor rewrites
		// it with interceptPostURI rather than interceptGetURI.
		URI uri = toURI(url);
		if (interceptor != null) {
			uri = interceptor.interceptPostURI(uri);
		}
		HttpPost request = new HttpPost(uri);
		// A mutable list, so the interceptor can add or change pairs before they are encoded.
		List<NameValuePair> pairs = toPairs(parameters);
		if (interceptor != null) {
			interceptor.interceptPost(request, pairs);
		}
		// Encoded after interception, so the interceptor's changes are sent.
		request.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		return download(request, url, relPath, progress);
	}

	/**
	 * Size of the resource from a HEAD request; 0 when the server does not tell it.
	 */
	@Override
	public long size(URL url) {
		// A HEAD passes the same interceptor hooks as a GET.
		HttpHead request = new HttpHead(getURI(url, null));
		if (interceptor != null) {
			interceptor.interceptGet(request);
		}
		try (CloseableHttpResponse response = execute(request)) {
			Header length = response.getFirstHeader("Content-Length");
			// For example "Content-Length: 2048 " gives 2048, and a missing header gives 0.
			return length == null ? 0 : Long.parseLong(length.getValue().trim());
		} catch (NumberFormatException e) {
			// An unreadable length counts as unknown, just like a missing one.
			return 0;
		} catch (IOException e) {
			throw failure(url, e);
		}
	}

	@Override
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			Log.w(TAG, "Cannot close HTTP client", e);
		}
	}

	private File download(HttpRequestBase request, URL url, String relPath, ImportProgress progress) {
		// Stays null until a file is reserved, so the catch blocks can call delete even when the
		// failure came earlier.
		File file = null;
		try (CloseableHttpResponse response = execute(request)) {
			HttpEntity entity = response.getEntity();
			// getContentLength is -1 for an unknown (for example chunked) length; it is clamped to
			// 0, which the progress and the space check then receive.
			long total = entity == null ? 0 : Math.max(entity.getContentLength(), 0);
			if (progress != null) {
				progress.setTotal(url, total);
			}
			// A null result means StorageHelper found no room for total bytes.
			file = StorageHelper.getInstance().saveFile(relPath, total);
			if (file == null) {
				throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE,
						"No space for " + relPath + " with size " + total);
			}
			// The stream is closed before returning, and before the catch blocks delete the file.
			try (OutputStream out = new FileOutputStream(file)) {
				if (entity != null) {
					copy(entity.getContent(), out, url, progress);
				}
			}
			return file;
		} catch (IOException e) {
			// A failed transfer leaves no partial file behind.
			delete(file);
			throw failure(url, e);
		} catch (RuntimeException e) {
			// Covers the status, space and interruption errors, which are rethrown unchanged once
			// the file is gone.
			delete(file);
			throw e;
		}
	}

	private void copy(InputStream in, OutputStream out, URL url, ImportProgress progress) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long done = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked after each read, so a cancel takes effect within one buffer; a read that
				// is already blocked still waits for data or the socket timeout.
				if (Thread.currentThread().isInterrupted()) {
					throw new ImporterException(ImporterException.Reason.INTERRUPTED, "Download of " + url + " interrupted");
				}
				out.write(buffer, 0, read);
				done += read;
				if (progress != null) {
					// Cumulative byte count, for example 49152 after three full reads.
					progress.setProgress(url, done);
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Sends the request and returns a response with a 2xx status; any other status is thrown as
	 * an ImporterException.
	 */
	private CloseableHttpResponse execute(HttpRequestBase request) throws IOException {
		Log.d(TAG, request.getMethod() + " " + request.getURI());
		CloseableHttpResponse response = client.execute(request);
		if (interceptor != null) {
			// The interceptor sees every response, error statuses included.
			interceptor.interceptResponse(response);
		}
		int status = response.getStatusLine().getStatusCode();
		// For example 304 or 199 is thrown just as 404 is.
		if (status < 200 || status >= 300) {
			// The caller never receives this response, so its connection is released here.
			response.close();
			throw new ImporterException(reasonOf(status),
					request.getMethod() + " " + request.getURI() + " answered " + response.getStatusLine());
		}
		return response;
	}

	/**
	 * Reason for an HTTP error status.
	 */
	static ImporterException.Reason reasonOf(int status) {
		switch (status) {
			case 401:
			case 403:
				return ImporterException.Reason.UNAUTHORIZED;
			case 402:
				return ImporterException.Reason.PAYMENT_VALIDATION_FAILURE;
			case 404:
				return ImporterException.Reason.RESOURCE_DOES_NOT_EXIST;
			case 406:
				return ImporterException.Reason.NOT_ACCEPTABLE;
			case 408:
			case 504:
				return ImporterException.Reason.SOCKET_TIMEOUT_EXCEPTION;
			case 409:
				return ImporterException.Reason.CONFLICT;
			case 410:
				return ImporterException.Reason.SOURCE_DELETED;
			case 426:
				return ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE;
			case 429:
				return ImporterException.Reason.UNAUTHORIZED_TOO_MANY_ATTEMPTS;
			case 503:
				return ImporterException.Reason.BUSY;
			default:
				// For example 500 or 502 gives GENERAL_SERVER_ERROR, while 400 or a 3xx gives
				// DOWNLOADING_ERROR.
				return status >= 500 ? ImporterException.Reason.GENERAL_SERVER_ERROR
						: ImporterException.Reason.DOWNLOADING_ERROR;
		}
	}

	/**
	 * Reason for a failed transfer, checked from the most specific kind.
	 */
	private static ImporterException failure(URL url, IOException e) {
		ImporterException.Reason reason;
		// Must come before the InterruptedIOException check, because both timeout exceptions
		// extend it and would otherwise be reported as INTERRUPTED.
		if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
			reason = ImporterException.Reason.SOCKET_TIMEOUT_EXCEPTION;
		} else if (e instanceof UnknownHostException || e instanceof ConnectException
				|| e instanceof NoRouteToHostException) {
			reason = ImporterException.Reason.NO_CONNECTION_AVAILABLE;
		} else if (e instanceof InterruptedIOException) {
			reason = ImporterException.Reason.INTERRUPTED;
		} else {
			reason = ImporterException.Reason.DOWNLOADING_ERROR;
		}
		return new ImporterException(reason, "Transfer of " + url + " failed", e);
	}

	private URI getURI(URL url, Parameters parameters) {
		URI uri = interceptor != null ? interceptor.interceptGetURI(url) : toURI(url);
		List<NameValuePair> pairs = toPairs(parameters);
		// Without parameters the URI is returned as it is.
		if (pairs.isEmpty()) {
			return uri;
		}
		try {
			// Pairs are appended to any existing query, for example "?a=1" plus b=2 gives
			// "?a=1&b=2".
			return new URIBuilder(uri).addParameters(pairs).build();
		} catch (URISyntaxException e) {
			throw new ImporterException(ImporterException.Reason.MALFORMED_URL, uri + " is not valid URL address", e);
		}
	}

	private static URI toURI(URL url) {
		try {
			// Fails for a URL holding characters a URI does not allow, such as a space.
			return url.toURI();
		} catch (URISyntaxException e) {
			throw new ImporterException(ImporterException.Reason.MALFORMED_URL, url + " is not valid URL address", e);
		}
	}

	private static List<NameValuePair> toPairs(Parameters parameters) {
		// Null parameters give an empty list, so callers need no null check.
		List<NameValuePair> pairs = new ArrayList<>();
		if (parameters != null) {
			for (Parameter p : parameters.getValues()) {
				pairs.add(new BasicNameValuePair(p.getName(), p.getValue()));
			}
		}
		return pairs;
	}

	/**
	 * TLS over the platform's default SSL socket factory, with the host name checked against the
	 * server certificate.
	 */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

		private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

		@Override
		public Socket createSocket(HttpContext context) {
			// Left unconnected; TLS is layered on it only after the TCP connect.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
									InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			// A timeout already set is kept; 0 would let reads block forever.
			if (plain.getSoTimeout() == 0) {
				plain.setSoTimeout(SOCKET_TIMEOUT_MS);
			}
			plain.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed on for the handshake and the
			// certificate check.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true makes closing the TLS socket also close the plain one beneath it.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The handshake runs here so the session holds the peer certificate before the check;
			// a failed handshake is an IOException that failure maps to DOWNLOADING_ERROR.
			tls.startHandshake();
			// An SSLSocket does not check the host name on its own, so without this any valid
			// certificate would be accepted.
			if (!hostnameVerifier.verify(target, tls.getSession())) {
				tls.close();
				throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
			}
			return tls;
		}
	}

	private static void delete(File file) {
		// A file that cannot be deleted is only logged, so the original exception still
		// propagates.
		if (file != null && file.exists() && !file.delete()) {
			Log.w(TAG, "Cannot delete incomplete " + file);
		}
	}
}
