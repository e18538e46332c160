/*
 * STAND-IN for Twitter's OAuth 1.0a token endpoints (Twitter can't be had here), for
 * 001's Twitter connect job (TwitterAccessToken, TwitterSuccess with twitter4j 4.0.7).
 * It keeps the tokens it issues in memory (signatures are not checked):
 *   POST /oauth/request_token    a new request token and secret for the consumer key
 *   GET  /oauth/authorize        the user "approves": gives out a verifier for an issued
 *                                request token and redirects to the callback with oauth_token
 *                                and oauth_verifier; 401 for an unknown token
 *   POST /oauth/access_token     an access token and secret, only for an issued request token
 *                                with the verifier given out for it, same consumer, once; else 401
 * Start: java -cp <classpath> standin.twitter.TwitterOAuthStandIn <port> <callback URL,
 *        e.g. http://localhost:<001's port>/twitter/success, as the app registered at Twitter>
 * twitter4j is pointed at it by the system properties
 *   -Dtwitter4j.oauth.requestTokenURL=http://localhost:<port>/oauth/request_token
 *   -Dtwitter4j.oauth.authorizationURL=http://localhost:<port>/oauth/authorize
 *   -Dtwitter4j.oauth.accessTokenURL=http://localhost:<port>/oauth/access_token
 */
package standin.twitter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TwitterOAuthStandIn {

	/** An issued request token: its consumer and, once authorized, its verifier. */
	private static class RequestToken {
		String consumerKey;
		String verifier;
	}

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static String callback;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		callback = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/oauth/request_token", TwitterOAuthStandIn::requestToken);
		server.createContext("/oauth/authorize", TwitterOAuthStandIn::authorize);
		server.createContext("/oauth/access_token", TwitterOAuthStandIn::accessToken);
		server.start();
		System.out.println("Twitter OAuth stand-in on http://localhost:" + port + "/oauth/");
	}

	private static void requestToken(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String consumerKey = p.get("oauth_consumer_key");
		if (consumerKey == null || consumerKey.isEmpty()) {
			reply(exchange, 401, "no oauth_consumer_key");
			return;
		}
		RequestToken rt = new RequestToken();
		rt.consumerKey = consumerKey;
		String token = newToken();
		requestTokens.put(token, rt);
		reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
	}

	private static void authorize(HttpExchange exchange) throws IOException {
		String token = params(exchange).get("oauth_token");
		RequestToken rt = token == null ? null : requestTokens.get(token);
		if (rt == null) {
			reply(exchange, 401, "unknown oauth_token");
			return;
		}
		rt.verifier = newToken();
		String location = callback + "?oauth_token=" + enc(token)
				+ "&oauth_verifier=" + enc(rt.verifier);
		System.out.println("302 " + location);
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String token = p.get("oauth_token");
		RequestToken rt = token == null ? null : requestTokens.get(token);
		if (rt == null || rt.verifier == null || !rt.verifier.equals(p.get("oauth_verifier"))
				|| !rt.consumerKey.equals(p.get("oauth_consumer_key"))) {
			reply(exchange, 401, "Invalid request token or verifier");
			return;
		}
		requestTokens.remove(token);
		reply(exchange, 200, "oauth_token=" + newToken() + "&oauth_token_secret=" + newToken());
	}

	/** The OAuth parameters of the Authorization header, the query and a form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			Matcher m = HEADER_PARAM.matcher(auth);
			while (m.find()) {
				p.put(m.group(1), dec(m.group(2)));
			}
		}
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String form : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (form != null && !form.isEmpty()) {
				for (String pair : form.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						p.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
					}
				}
			}
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + p);
		return p;
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		System.out.println(code + " " + text);
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String newToken() {
		return new BigInteger(160, random).toString(36);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
