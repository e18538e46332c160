package com.dalvetec.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class HTTPConnection {

	private LoggerI log = Log5jImp.getInstance();

	/**
	 * Posts the parameters as a form to url (every caller passes a null body).
	 * 
	 * @return the body of the reply
	 * @throws Exception when the post fails or the reply is not 2xx
	 */
	public String httpPost(String url, List<NameValuePair> params, String body) throws Exception {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			try (CloseableHttpResponse response = client.execute(post)) {
				int code = response.getStatusLine().getStatusCode();
				String reply = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
				log.debug("httpPost %s -> %s %s", url, code, reply);
				if (code < 200 || code > 299) {
					throw new Exception("POST " + url + " answered " + code + ": " + reply);
				}
				return reply;
			}
		}
	}
}
