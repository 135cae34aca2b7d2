// Stand-in for the HUD's activation (licence) server at http://activation.example:5643 (the name
// reaches this machine through stubs/run/hosts). It always refuses: every POST to
// /mimelor/activate is answered {"message":"invalid device, kill App"}. It keeps the form fields
// of each activation it was asked for.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActivationServer {
    public static final int PORT = 5643;
    public static final String REFUSAL = "{\"message\":\"invalid device, kill App\"}";

    private final HttpServer server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ActivationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on this machine's loopback, port 5643 (waits up to 30 s for the port). */
    public static ActivationServer start() throws IOException, InterruptedException {
        HttpServer http = null;
        for (int i = 0; http == null; i++) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (i >= 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        final ActivationServer stand = new ActivationServer(http);
        http.createContext("/mimelor/activate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stand.requests.add(Http.parseForm(readAll(exchange.getRequestBody())));
                Http.answer(exchange, 200, REFUSAL);
            }
        });
        http.start();
        return stand;
    }

    /** The form fields (SerialNumber, DeviceName, MobilePhoneType) of each activation asked, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
