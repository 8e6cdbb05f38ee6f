package com.fenranix.stub.server;

import android.content.Context;

import com.fenranix.auth.R;
import com.fenranix.auth.utils.EncryptionUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the SDK publisher's account and payment server, which can't be had: own code,
 * state in memory, on localhost at the port of the api_url setting, checking each request's
 * verify under the gameKey setting. No SMS can be sent: an auth code is printed to the log.
 */
public class StubApiServer {

    private static final Random RANDOM = new Random();
    private static StubApiServer sRunning;

    private final HttpServer mServer;
    private final String mKey;
    private final Map<String, String[]> mAccounts = new HashMap<>(); // account -> password, member
    private final Map<String, String> mMembers = new HashMap<>(); // "uuid:..", "fb_id:.." -> member
    private final Map<String, String> mGuestDevices = new HashMap<>(); // device_id -> guest uuid
    private final Map<String, String[]> mMobiles = new HashMap<>(); // member -> country, mobile
    private final Map<String, String[]> mCodes = new HashMap<>(); // member -> country, mobile, code
    private final Map<String, String> mSids = new HashMap<>();
    private final Set<String> mPurchaseTokens = new HashSet<>();
    private String mLastCode;
    private String mLastAgent;
    private int mNextMember = 10001;

    private StubApiServer(int port, String key) throws IOException {
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static synchronized StubApiServer start(Context context) {
        if (sRunning == null) {
            int port = URI.create(context.getString(R.string.api_url)).getPort();
            try {
                sRunning = new StubApiServer(port, context.getString(R.string.gameKey));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    public synchronized String lastCode() {
        return mLastCode;
    }

    public synchronized String lastAgent() {
        return mLastAgent;
    }

    public synchronized String sid(String account) {
        return mSids.get(account);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        synchronized (this) {
            mLastAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        }
        String verify = p.remove("verify");
        JsonObject answer = verify == null ? null : answer(exchange.getRequestURI().getPath(), p, verify);
        byte[] out = (answer == null ? "bad request" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private synchronized JsonObject answer(String path, Map<String, String> p, String verify) throws IOException {
        if (!verify.equals(sign(p))) {
            return result(9, "簽章驗證失敗");
        }
        String account = p.get("account");
        switch (path) {
            case "/regBind":
                String password = p.get("password");
                if (account == null || password == null || account.length() < 5 || account.length() > 20
                        || password.length() < 6 || password.length() > 20) {
                    return result(2, "帳號須為5至20字元，密碼須為6至20字元");
                }
                if (mAccounts.containsKey(account)) {
                    return result(3, "帳號已存在");
                }
                String guest = mMembers.remove("uuid:" + mGuestDevices.remove(p.get("device_id")));
                String member = guest != null ? guest : account;
                mAccounts.put(account, new String[]{password, member});
                return session(member);
            case "/login":
                return login(p);
            case "/sendLog":
                mSids.put(account, p.get("sid"));
                return result(0, "OK");
            case "/authSend":
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                mCodes.put(account, new String[]{p.get("country"), p.get("mobile"), code});
                mLastCode = code;
                System.out.println("StubApiServer: SMS to +" + p.get("country") + " " + p.get("mobile") + ": " + code);
                return result(0, "OK");
            case "/authCode":
                String[] sent = mCodes.get(account);
                if (sent == null || !sent[2].equals(p.get("code"))) {
                    return result(6, "驗證碼錯誤");
                }
                mCodes.remove(account);
                mMobiles.put(account, sent);
                return result(0, "OK");
            case "/isAuth":
                String[] bound = mMobiles.get(account);
                JsonObject auth = bound == null ? result(0, "尚未綁定手機") : result(1, "已綁定手機");
                auth.addProperty("mobile", bound == null ? "" : bound[1]);
                return auth;
            case "/paymentVerify":
                return paymentVerify(p);
            case "/productList":
                return withData("products", "products.json");
            case "/announcement":
                return withData("announcement", "announcements.json");
            default:
                return result(404, "無此功能");
        }
    }

    private JsonObject login(Map<String, String> p) {
        String member = null;
        if (p.containsKey("account")) {
            String[] a = mAccounts.get(p.get("account"));
            member = a != null && a[0].equals(p.get("password")) ? a[1] : null;
        } else if (p.containsKey("uuid")) {
            member = mMembers.computeIfAbsent("uuid:" + p.get("uuid"), k -> "M" + mNextMember++);
            mGuestDevices.put(p.getOrDefault("device_id", p.get("uuid")), p.get("uuid"));
        } else if (p.containsKey("mobile")) {
            for (String[] a : mAccounts.values()) {
                String[] m = mMobiles.get(a[1]);
                if (m != null && m[0].equals(p.get("country")) && m[1].equals(p.get("mobile"))
                        && a[0].equals(p.get("password"))) {
                    member = a[1];
                }
            }
        } else if (p.containsKey("mid")) {
            member = mMembers.computeIfAbsent("mid:" + p.get("mid"), k -> "M" + mNextMember++);
        } else {
            for (String id : new String[]{"fb", "google", "line"}) {
                String token = p.get(id + "_token");
                if (p.containsKey(id + "_id") && token != null && !token.isEmpty()) {
                    member = mMembers.computeIfAbsent(id + "_id:" + p.get(id + "_id"), k -> "M" + mNextMember++);
                }
            }
        }
        return member == null ? result(4, "登入失敗，帳號或密碼錯誤") : session(member);
    }

    private JsonObject paymentVerify(Map<String, String> p) {
        String token;
        try {
            JsonObject data = JsonParser.parseString(p.get("inapp_purchase_data")).getAsJsonObject();
            if (!data.get("productId").getAsString().equals(p.get("product_id"))) {
                return result(7, "商品不符");
            }
            token = data.get("purchaseToken").getAsString();
        } catch (RuntimeException e) {
            return result(8, "訂單資料錯誤");
        }
        return mPurchaseTokens.add(token) ? result(0, "OK") : result(11, "重複訂單");
    }

    private String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return EncryptionUtils.md5(sb + mKey);
    }

    private static JsonObject result(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject session(String member) {
        JsonObject r = result(0, "OK");
        r.addProperty("session", UUID.randomUUID().toString());
        JsonObject info = new JsonObject();
        info.addProperty("member_account", member);
        r.add("info", info);
        return r;
    }

    private static JsonObject withData(String name, String file) throws IOException {
        try (InputStream in = StubApiServer.class.getResourceAsStream("/" + file)) {
            JsonElement data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            JsonObject r = result(0, "OK");
            r.add(name, data);
            return r;
        }
    }
}
