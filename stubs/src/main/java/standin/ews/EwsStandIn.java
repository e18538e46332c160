/*
 * STAND-IN for a Microsoft Exchange server's EWS endpoint (Exchange servers can't be had
 * here), for 001's Exchange validation (EWSExchangeValidator with ews-java-api, and
 * IDSExchangeValidator through the com.independentsoft.exchange stand-in).
 * It knows one mailbox, the user and password it is started with. It challenges with
 * HTTP Basic (ews-java-api then sends "Basic base64(user:password)"), refuses any other
 * credentials with 401, and answers the inbox GetFolder SOAP request with the inbox's id.
 * Start: java -cp <classpath> standin.ews.EwsStandIn <port> <user> <password>
 * The account's host (or smtpHost) is then http://localhost:<port>/EWS/Exchange.asmx
 */
package standin.ews;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EwsStandIn {

	private static String expectedAuth;
	private static final String inboxId = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		expectedAuth = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/EWS/Exchange.asmx", EwsStandIn::handle);
		server.start();
		System.out.println("EWS stand-in on http://localhost:" + port + "/EWS/Exchange.asmx for user " + args[1]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (!expectedAuth.equals(auth)) {
			System.out.println("401 for " + (auth == null ? "no credentials" : auth));
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS stand-in\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		if (!exchange.getRequestMethod().equals("POST") || !body.contains(":GetFolder>")
				|| !body.contains("DistinguishedFolderId Id=\"inbox\"")) {
			System.out.println("400 for " + body);
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		System.out.println("200 GetFolder inbox");
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Header><h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"2\" MajorBuildNumber=\"247\" MinorBuildNumber=\"5\""
				+ " Version=\"Exchange2010_SP2\" xmlns:h=\"http://schemas.microsoft.com/exchange/services/2006/types\"/></s:Header>"
				+ "<s:Body><m:GetFolderResponse xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
				+ " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"><m:ResponseMessages>"
				+ "<m:GetFolderResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
				+ "<m:Folders><t:Folder><t:FolderId Id=\"" + inboxId + "\" ChangeKey=\"AQAAAA==\"/></t:Folder></m:Folders>"
				+ "</m:GetFolderResponseMessage></m:ResponseMessages></m:GetFolderResponse></s:Body></s:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
