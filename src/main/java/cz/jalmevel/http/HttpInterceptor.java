package cz.jalmevel.http;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Hooks of {@link SingleThreadHttpClient} into every request it sends, e.g. to add an
 * authentication header or parameter, or to read a response header.
 */
public interface HttpInterceptor {

	/**
	 * Called before a POST is sent; the parameters may be changed and are sent as the form body.
	 */
	void interceptPost(HttpRequestBase request, List<NameValuePair> parameters);

	/**
	 * @return the address the POST goes to
	 */
	URI interceptPostURI(URI uri);

	/**
	 * @return the address the GET (or size request) goes to
	 */
	URI interceptGetURI(URL url);

	/**
	 * Called before a GET (or size request) is sent.
	 */
	void interceptGet(HttpRequestBase request);

	/**
	 * Called with every response, before its status is checked.
	 */
	void interceptResponse(HttpResponse response);
}
