/*
 * Pass-through HttpInterceptor that leaves requests, post parameters and responses untouched and
 * only turns a GET URL into a URI.
 */
package cz.jalmevel.apptemplate;

import cz.jalmevel.http.HttpInterceptor;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

public class SimpleImportHttpInterceptor implements HttpInterceptor {

	@Override
	public void interceptPost(HttpRequestBase httpRequestBase, List<NameValuePair> nameValuePairList) {
	}

	@Override
	public URI interceptPostURI(URI uri) {
		return uri;
	}

	@Override
	public URI interceptGetURI(URL url) {
		URI uri = null;
		// A null URL gives a null URI; URI.create throws IllegalArgumentException if the URL text
		// is not a valid URI.
		if(url != null) {
			uri = URI.create(url.toString());
		}
		
		return uri;
	}

	@Override
	public void interceptGet(HttpRequestBase httpRequestBase) {
	}

	@Override
	public void interceptResponse(HttpResponse httpResponse) {
	}

}
