/*
 * Stand-in for the OAuth web service at NetConfig's domains, which no machine here reaches.
 * A small HTTP server on a loopback port: it holds its registered clients and one user's profile,
 * issues access tokens and codes, and checks the clients and tokens it is sent. It serves the endpoints the SDK
 * and the accounts app call, in the reply shape NetResponse reads, with the codes utils.ErrorMsg
 * names.
 */
package oauthserver;

import cn.dradaria.oauthsdk.utils.ErrorMsg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthServer {

    private final HttpServer mServer;
    private final Map<String, String> mClients;
    private final Map<String, String> mProfile;
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * clients maps each client id to its redirect uri; profile holds openId, nickname, avatar,
     * email and mobile.
     */
    public OAuthServer(Map<String, String> clients, Map<String, String> profile)
            throws IOException {
        mClients = clients;
        mProfile = profile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/oauth2/authorize", this::authorize);
        mServer.createContext("/oauth2/code", this::code);
        mServer.createContext("/user/open_info", exchange -> profile(exchange,
                "openId", "nickname", "avatar"));
        mServer.createContext("/user/user_info", exchange -> profile(exchange,
                "openId", "nickname", "avatar", "email", "mobile"));
        mServer.start();
    }

    /** The base address to give NetConfig.setURLDomain. */
    public String url() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private String random() {
        return String.format("%032x", new BigInteger(128, mRandom));
    }

    private static String error(String redirectUri, String code, String message, String state) {
        return redirectUri + "?error=" + code + "&error_description=" + encode(message) + "&state="
                + encode(state);
    }

    /** Signs the user in and redirects to the client's redirect uri with a token or a code. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String clientId = params.get("client_id");
        String redirectUri = params.get("redirect_uri");
        String state = params.get("state");
        String location;
        if (!mClients.containsKey(clientId)) {
            location = error(redirectUri, ErrorMsg.ERROR_3000, ErrorMsg.ERROR_3000_MSG, state);
        } else if (!mClients.get(clientId).equals(redirectUri)) {
            location = error(redirectUri, ErrorMsg.ERROR_3008, ErrorMsg.ERROR_3008_MSG, state);
        } else if ("token".equals(params.get("response_type"))) {
            String token = random();
            mTokens.add(token);
            location = redirectUri + "#access_token=" + token + "&expires_in=3600&scope="
                    + encode(params.get("scope")) + "&state=" + encode(state);
        } else {
            location = redirectUri + "?code=" + random() + "&state=" + encode(state);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** POST /oauth2/code: a code for the client, given the user's access token. */
    private void code(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        Map<String, String> params = params(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("[server] POST /oauth2/code for " + params.get("client_id"));
        if (checked(exchange, params)) {
            JSONObject response = new JSONObject();
            put(response, "code", random());
            put(response, "state", params.get("state"));
            reply(exchange, 0, "ok", response);
        }
    }

    private void profile(HttpExchange exchange, String... fields) throws IOException {
        if (checked(exchange, params(exchange.getRequestURI().getRawQuery()))) {
            JSONObject response = new JSONObject();
            for (String field : fields) {
                put(response, field, mProfile.get(field));
            }
            reply(exchange, 0, "ok", response);
        }
    }

    /** True for a known client and a token this server issued; else answers the error. */
    private boolean checked(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!mClients.containsKey(params.get("client_id"))) {
            reply(exchange, Integer.parseInt(ErrorMsg.ERROR_3000), ErrorMsg.ERROR_3000_MSG, null);
            return false;
        }
        if (!mTokens.contains(params.get("access_token"))) {
            reply(exchange, Integer.parseInt(ErrorMsg.ERROR_3006), ErrorMsg.ERROR_3006_MSG, null);
            return false;
        }
        return true;
    }

    private static void reply(HttpExchange exchange, int code, String message,
                              JSONObject response) throws IOException {
        JSONObject body = new JSONObject();
        put(body, "code", code);
        put(body, "message", message);
        put(body, "response", response);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int idx = pair.indexOf('=');
                if (idx > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
