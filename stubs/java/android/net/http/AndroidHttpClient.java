/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android's SDK 35 no longer carries. It has
 * only the members that the expiry check calls and hands each on to Apache httpclient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(new DefaultHttpClient(params));
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return delegate.execute(request, responseHandler);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	/**
	 * Milliseconds since the epoch of an HTTP date; IllegalArgumentException if it is not one.
	 */
	public static long parseDate(String dateString) {
		java.util.Date date = DateUtils.parseDate(dateString);
		if (date == null) {
			throw new IllegalArgumentException("Bad date: " + dateString);
		}
		return date.getTime();
	}
}
