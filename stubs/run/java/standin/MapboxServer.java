// Common part of the stand-ins for Mapbox's servers (GeocodingServer, DirectionsServer): each keeps
// the parameters of every request, and answers a set failure status or a missing access token
// before the request itself.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class MapboxServer implements HttpHandler {
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile int failStatus;

    /** Every later request is answered with this HTTP status (0: answer normally again). */
    public void failWith(int status) {
        failStatus = status;
    }

    /** Each request's query parameters plus what its path names, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Adds the parameters that the request path carries (split at "/") to params. */
    abstract void readPath(String[] parts, Map<String, String> params) throws IOException;

    /** Answers a request that has a token, while no failure is set. */
    abstract void answer(HttpExchange exchange, Map<String, String> params) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.parseForm(exchange.getRequestURI().getRawQuery());
        readPath(exchange.getRequestURI().getRawPath().split("/"), params);
        requests.add(params);
        if (failStatus != 0) {
            Http.answer(exchange, failStatus, "{\"message\":\"Server error\"}");
        } else if (params.get("access_token") == null) {
            Http.answer(exchange, 401, "{\"message\":\"Not Authorized - No Token\"}");
        } else {
            answer(exchange, params);
        }
    }
}
