/*
 * STAND-IN for the cloud message-config and order services that 002 (the Five9
 * sync) calls through retrofit (com.syratec.api.MessageConfigService and
 * OrderService) at the base URL of Five9App.company_property
 * 'cloud.web.client_URL'. The real services can't be had here. This one keeps
 * what it receives in memory and answers as 002 expects:
 *   PUT    /tenants/{t}/campaigns/{c}/socials                  keeps the campaign's numbers, 200
 *   DELETE /tenants/{t}/campaigns/{c}/socials/{channel}/{addr} 200, or 404 when it has no such number
 *   POST   /orders                                             keeps the order, 201 {"id": "<new id>"}
 *   GET    /tenants/{t}/campaigns/{c}/socials, GET /orders     what it keeps, as JSON
 * Start: java -cp <classpath> standin.cloud.CloudServicesStandIn [port, default 8095]
 */
package standin.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudServicesStandIn {

	private static final Gson gson = new Gson();
	private static final Map<String, JsonArray> socials = new ConcurrentHashMap<>();
	private static final List<JsonObject> orders = new ArrayList<>();
	private static final AtomicLong nextId = new AtomicLong(1);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", CloudServicesStandIn::handle);
		server.start();
		System.out.println("Cloud services stand-in on port " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		System.out.println(method + " " + path + " " + body);
		String[] p = path.replaceAll("^/+|/+$", "").split("/");
		int code = 404;
		String reply = "";
		if (p.length >= 5 && p[0].equals("tenants") && p[2].equals("campaigns") && p[4].equals("socials")) {
			String campaign = p[1] + "/" + p[3];
			if (method.equals("PUT") && p.length == 5) {
				JsonObject received = gson.fromJson(body, JsonObject.class);
				socials.put(campaign, received.getAsJsonArray("socialAccounts"));
				code = 200;
				reply = body;
			} else if (method.equals("GET") && p.length == 5) {
				code = 200;
				reply = String.valueOf(socials.getOrDefault(campaign, new JsonArray()));
			} else if (method.equals("DELETE") && p.length == 7) {
				JsonArray accounts = socials.get(campaign);
				if (accounts != null && accounts.remove(account(p[5], p[6]))) {
					code = 200;
				}
			}
		} else if (p.length == 1 && p[0].equals("orders")) {
			if (method.equals("POST")) {
				JsonObject order = gson.fromJson(body, JsonObject.class);
				order.addProperty("id", String.valueOf(nextId.getAndIncrement()));
				synchronized (orders) {
					orders.add(order);
				}
				code = 201;
				reply = "{\"id\":\"" + order.get("id").getAsString() + "\"}";
			} else if (method.equals("GET")) {
				code = 200;
				synchronized (orders) {
					reply = gson.toJson(orders);
				}
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject account(String channel, String address) {
		JsonObject account = new JsonObject();
		account.addProperty("channel", channel);
		account.addProperty("address", address);
		return account;
	}
}
