// Stand-in for the game's web server (its hosts end in .example), not the real one. It listens on a
// loopback port and points the JVM's http.proxyHost/http.proxyPort at itself, so the app's URLs stay
// as written. For any host and path it answers with the file it holds at <folder>/<host>/<path>,
// else an empty 200, and it records each request as "METHOD URL" plus " BODY" when there is one.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements HttpHandler {
	public final List<String> m_pRequests = new CopyOnWriteArrayList<String>();
	final File m_pFolder;
	final HttpServer m_pServer;

	public GameServer(File pFolder) throws IOException {
		m_pFolder = pFolder;
		m_pServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_pServer.createContext("/", this);
		m_pServer.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(m_pServer.getAddress().getPort()));
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String strBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		m_pRequests.add(exchange.getRequestMethod() + " " + uri + (strBody.isEmpty() ? "" : " " + strBody));

		File pFile = new File(new File(m_pFolder, String.valueOf(uri.getHost())), uri.getPath());
		byte[] data = pFile.isFile() ? Files.readAllBytes(pFile.toPath()) : new byte[0];
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	public void Stop() {
		m_pServer.stop(0);
	}
}
