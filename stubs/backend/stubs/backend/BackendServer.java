package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's JSON back end (http/Caller posts to https://HOST:7002/qdup/mobileService).
 * An HTTPS server (stubs/keys/server.p12) that reads the form field switch_json (GBK), runs its
 * serviceCode on state held in memory, seeded from stubs/backend/data.json, and answers
 * {"action":{"result":"0000","type":"0|1",...},"dataset":[...]}; a failure answers another result with
 * a message like "E101:密码错误]" (the form MyJsonObject cuts). Stubs directory: system property stubs.dir.
 * Run: java stubs.backend.BackendServer PORT; tests: BackendServer.startInProcess().
 */
public class BackendServer implements HttpHandler {

    static final String PATH = "/qdup/mobileService";
    private static BackendServer running;

    private final HttpsServer server;
    private JSONObject db;

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(Integer.parseInt(args[0]));
        System.out.println("backend.url=" + s.url());
    }

    /**
     * One server per class loader on a free port, its state seeded again on each call; points the system
     * property backend.url at it.
     */
    public static synchronized BackendServer startInProcess() throws Exception {
        if (running == null) {
            running = new BackendServer(0);
        }
        running.seed();
        System.setProperty("backend.url", running.url());
        return running;
    }

    BackendServer(int port) throws Exception {
        seed();
        char[] pass = "CERT_PASSWORD".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir(), "keys/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The state in memory, seeded from data.json (a test may change it). */
    public JSONObject data() {
        return db;
    }

    private static File dir() {
        return new File(System.getProperty("stubs.dir", "stubs"));
    }

    private synchronized void seed() throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(new File(dir(), "backend/data.json").toPath()), "UTF-8"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String json = null;
        for (String pair : body.toString("ISO-8859-1").split("&")) {
            if (pair.startsWith("switch_json=")) {
                json = URLDecoder.decode(pair.substring(12), "GBK");
            }
        }
        byte[] reply = serve(json).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** A refused request: result code and the text the app shows. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    synchronized String serve(String json) {
        JSONObject reply = new JSONObject();
        JSONObject out = new JSONObject();
        try {
            JSONObject req = JSON.parseObject(json);
            JSONArray set = run(req.getJSONObject("action"), req.getJSONArray("dataset"), out);
            out.put("result", "0000");
            out.put("message", "成功");
            out.put("type", set == null ? "0" : "1");
            if (set != null) {
                reply.put("dataset", set);
            }
        } catch (Fail f) {
            out.clear();
            out.put("result", f.code);
            out.put("type", "2");
            out.put("message", f.code + ":" + f.getMessage() + "]");
        } catch (RuntimeException e) {
            out.clear();
            out.put("result", "E999");
            out.put("type", "2");
            out.put("message", "E999:请求格式错误]");
        }
        reply.put("action", out);
        return reply.toJSONString();
    }

    private JSONArray run(JSONObject a, JSONArray dataset, JSONObject out) {
        String code = a.getString("serviceCode");
        switch (code) {
            case "login": {
                JSONObject me = login(a);
                out.put("commid", me.get("commid"));
                out.put("opernam", me.get("opernam"));
                return null;
            }
            case "roleLogin":
                out.put("appcode", find("roles", "role_des", login(a).getString("role_des")).get("appcode"));
                return null;
            case "checkVersion":
                out.putAll(db.getJSONObject("version"));
                return null;
            case "drop_select": {
                JSONArray values = db.getJSONObject("enums").getJSONArray(a.getString("enumtyp"));
                if (values == null) {
                    throw new Fail("E120", "无此枚举类型");
                }
                return values;
            }
            case "txnUnit":
                return db.getJSONArray("units");
            case "txnCustom": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject c : rows("customers")) {
                    if (c.getString("customrole").equals(a.getString("customRole"))) {
                        rows.add(c);
                    }
                }
                return page(rows, a, "absolutePage", out);
            }
            case "productInfo":
            case "productStorInfo": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject p : rows("products")) {
                    JSONObject r = (JSONObject) p.clone();
                    r.put("baseunitnam", unit(p.getString("baseunit")).get("unitnam"));
                    r.put("unitnam", unit(p.getString("measunit")).get("unitnam"));
                    r.put("storeunit", p.get("store"));
                    r.put("productunit", r.get("baseunitnam"));
                    r.put("txnunit", r.get("baseunitnam"));
                    r.put("productstore", p.get("store"));
                    rows.add(r);
                }
                return page(rows, a, "absolutePage", out);
            }
            case "editProductInfo": {
                JSONObject p = edit("products", "productid", a.getString("productID"), "P");
                if (empty(a.getString("productNam"))) {
                    throw new Fail("E131", "产品名称不能为空");
                }
                String[] keys = {"productNam", "productTyp", "productLev", "measUnit", "unitRat", "baseUnit",
                        "buyMaxPric", "buyAverPric", "salMinPric", "salAverPric"};
                for (String k : keys) {
                    p.put(k.toLowerCase(), a.getString(k));
                }
                if (!p.containsKey("store")) {
                    p.put("store", "0");
                }
                return null;
            }
            case "orderAction":
                out.put("orderid", order(me(a), a, dataset));
                return null;
            case "feeAmt":
                out.put("feeamt", str(fee(a.getString("tradTyp"), money(a.get("txnAmount")))));
                out.put("actsign", me(a).get("operno"));
                return null;
            case "txnAction":
                settle(me(a), a);
                return null;
            case "accountInfo": {
                JSONObject me = me(a);
                out.put("actbal", me.get("actbal"));
                out.put("actno", me.get("operno"));
                return page(ledger(me, a, null), a, "absolutePage", out);
            }
            case "editAccount": {
                JSONObject me = me(a);
                BigDecimal amt = amount(a.get("txnAmt"));
                BigDecimal recv = a.get("recvAmt") == null ? amt : amount(a.get("recvAmt"));
                if ("0".equals(a.getString("txnTyp"))) {
                    book(me, recv, "2", "充值", amt.subtract(recv).abs(), a.getString("cardNo"));
                } else if ("1".equals(a.getString("txnTyp"))) {
                    book(me, recv.negate(), "3", "取现", recv.subtract(amt).abs(), a.getString("cardNo"));
                } else {
                    throw new Fail("E200", "交易类型错误");
                }
                out.put("actbal", me.get("actbal"));
                return null;
            }
            case "rechargeQuery": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject e : ledger(me(a), a, a.getString("txn_typ"))) {
                    JSONObject r = (JSONObject) e.clone();
                    r.put("act_dat", e.get("actdat"));
                    r.put("txn_amt", e.get("txnamt"));
                    rows.add(r);
                }
                return page(rows, a, "absolutePage", out);
            }
            case "userCardInfo":
                return page(select("cards", "operno", me(a).getString("operno")), a, "absolutePage", out);
            case "editUserCard":
                card(me(a), a);
                return null;
            case "customInfo":
                return page(rows("customers"), a, "absolutePage", out);
            case "editCustomInfo": {
                JSONObject c = edit("customers", "customid", a.getString("customID"), "C");
                if (empty(a.getString("customNam"))) {
                    throw new Fail("E151", "客户名称不能为空");
                }
                String[] keys = {"customNam", "customRole", "contTel", "addr"};
                for (String k : keys) {
                    c.put(k.toLowerCase(), a.getString(k));
                }
                if (a.containsKey("customJP")) {
                    c.put("customJP", a.getString("customJP"));
                }
                return null;
            }
            case "customTxnInfo": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : deals(me(a), a)) {
                    if (o.getString("customid").equals(a.getString("customID"))) {
                        StringBuilder names = new StringBuilder();
                        for (JSONObject l : lines(o)) {
                            names.append(names.length() > 0 ? "," : "").append(product(l.getString("productID")).get("productnam"));
                        }
                        rows.add(row("trad_dat", o.get("date"), "tradtypnam", typNam(o), "txnamt", o.get("txnamt"),
                                "tradproduct", names.toString()));
                    }
                }
                return page(rows, a, "absolutePage", out);
            }
            case "getUsers": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : staff(me(a), null)) {
                    rows.add(row("act_no", o.get("operno"), "act_bal", o.get("actbal"), "oper_nam", o.get("opernam"),
                            "role_des", o.get("role_des"), "telphone", o.get("mobilephn")));
                }
                return page(rows, a, "currentPage", out);
            }
            case "getRoles":
                return db.getJSONArray("roles");
            case "editUser":
                user(me(a), a);
                return null;
            case "userInfo": {
                JSONObject me = me(a);
                for (String k : new String[]{"addr", "commnam", "xzqbm", "opernam", "operno", "mobilephn"}) {
                    out.put(k, me.get(k));
                }
                return null;
            }
            case "resetPwd": {
                if (empty(a.getString("newPwd"))) {
                    throw new Fail("E103", "新密码不能为空");
                }
                me(a).put("pwd", a.getString("newPwd"));
                return null;
            }
            case "application": {
                JSONObject me = me(a);
                BigDecimal amt = amount(a.get("appmoney"));
                if (pending(me.getString("operno")) != null) {
                    throw new Fail("E500", "已有待处理的资金申请");
                }
                db.getJSONArray("applications").add(row("app_id", next("A"), "act_no", me.get("operno"),
                        "appmoney", str(amt), "apptime", today(), "reason", a.getString("reason"), "status", ""));
                return null;
            }
            case "getOper": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : staff(me(a), a.getString("commID"))) {
                    JSONObject app = pending(o.getString("operno"));
                    JSONObject r = row("act_no", o.get("operno"), "act_bal", o.get("actbal"), "oper_nam", o.get("opernam"),
                            "appmoney", "");
                    if (app != null) {
                        r.putAll(app);
                        r.put("act_no", o.get("operno"));
                    }
                    rows.add(r);
                }
                return page(rows, a, "absolutePage", out);
            }
            case "editVirAccount":
                fund(me(a), a);
                return null;
            case "noTxnOrderInfo": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : select("orders", "operno", me(a).getString("operno"))) {
                    if (!o.getBooleanValue("settled") && inRange(o.getString("date"), a)
                            && match(o.get("customid"), a.get("customid")) && match(o.get("tradtyp"), a.get("tradtyp"))) {
                        rows.add(row("custom_nam", o.get("customnam"), "custom_id", o.get("customid"),
                                "order_id", o.get("orderid"), "amount", o.get("txnamt"), "tradtyp", o.get("tradtyp")));
                    }
                }
                return page(rows, a, "absolutePage", out);
            }
            case "noTxnProductInfo": {
                JSONObject o = find("orders", "orderid", a.getString("orderID"));
                if (o == null) {
                    throw new Fail("E302", "订单不存在");
                }
                JSONArray rows = new JSONArray();
                for (JSONObject l : lines(o)) {
                    rows.add(row("product_nam", product(l.getString("productID")).get("productnam"),
                            "mount", l.get("txnAmount"), "stor_unt", l.get("txnWight"), "units_pric", l.get("unitPric"),
                            "product_id", l.get("productID"), "unitnam", unit(l.getString("txnUnit")).get("unitnam"),
                            "trad_dat", o.get("date"), "order_id", o.get("orderid"), "meas_units", l.get("txnUnit"),
                            "tradtyp", o.get("tradtyp")));
                }
                return rows;
            }
            case "txnInfo":
            case "txnAcctInfo": {
                boolean bills = code.equals("txnAcctInfo");
                Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
                for (JSONObject o : deals(me(a), a)) {
                    if (bills) {
                        add(groups, o.get("date") + "|" + o.get("tradtyp"), "txnamt", o.get("txnamt"),
                                "trad_dat", o.get("date"), "tradtyp", o.getIntValue("tradtyp"), "tradtypnam", typNam(o));
                        continue;
                    }
                    for (JSONObject l : lines(o)) {
                        if (match(l.get("productID"), a.get("productid"))) {
                            add(groups, o.get("date") + "|" + o.get("tradtyp") + "|" + l.get("productID") + "|" + l.get("txnUnit"),
                                    "txnwight", l.get("txnWight"), "traddat", o.get("date"), "tradtyp", o.getIntValue("tradtyp"),
                                    "tradtypnam", typNam(o), "productid", l.get("productID"),
                                    "productnam", product(l.getString("productID")).get("productnam"),
                                    "txnunit", unit(l.getString("txnUnit")).get("unitnam"));
                        }
                    }
                }
                return page(new ArrayList<JSONObject>(groups.values()), a, "absolutePage", out);
            }
            case "txnBookDetail":
            case "txnAcctInfoDetail": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject o : deals(me(a), null)) {
                    if (!o.getString("date").equals(date(a.getString("tradDat"))) || !match(o.get("tradtyp"), a.get("tradTyp"))) {
                        continue;
                    }
                    if (code.equals("txnAcctInfoDetail")) {
                        rows.add(row("orderid", o.get("orderid"), "customnam", o.get("customnam"), "paymode", o.get("paymode"),
                                "txnamount", o.get("txnamt")));
                        continue;
                    }
                    for (JSONObject l : lines(o)) {
                        if (match(l.get("productID"), a.get("productID"))) {
                            rows.add(row("orderid", o.get("orderid"), "customnam", o.get("customnam"), "unitpric", l.get("unitPric"),
                                    "txnwight", l.get("txnWight"), "txnunit", unit(l.getString("txnUnit")).get("unitnam"),
                                    "txnamount", l.get("txnAmount")));
                        }
                    }
                }
                return page(rows, a, "absolutePage", out);
            }
            default:
                throw new Fail("E998", "不支持的服务");
        }
    }

    // ---- operators, staff, cards, funds

    private JSONObject me(JSONObject a) {
        JSONObject me = find("opers", "operno", a.getString("operNO"));
        if (me == null) {
            throw new Fail("E100", "操作员不存在");
        }
        return me;
    }

    private JSONObject login(JSONObject a) {
        JSONObject me = me(a);
        if (!me.getString("pwd").equals(a.getString("pwd"))) {
            throw new Fail("E101", "密码错误");
        }
        return me;
    }

    /** The other operators of a merchant (the caller's own when commId is empty). */
    private List<JSONObject> staff(JSONObject me, String commId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : select("opers", "commid", empty(commId) ? me.getString("commid") : commId)) {
            if (o != me) {
                rows.add(o);
            }
        }
        return rows;
    }

    private void user(JSONObject me, JSONObject a) {
        String type = a.getString("type");
        if (type == null) { // own profile
            String newNo = a.getString("newOperNo");
            if (!empty(newNo) && !newNo.equals(me.getString("operno"))) {
                if (find("opers", "operno", newNo) != null) {
                    throw new Fail("E102", "登录账号已存在");
                }
                String old = me.getString("operno");
                for (String t : new String[]{"opers", "cards", "orders", "ledger", "applications"}) {
                    for (JSONObject r : rows(t)) {
                        for (String k : new String[]{"operno", "act_no"}) {
                            if (old.equals(r.get(k))) {
                                r.put(k, newNo);
                            }
                        }
                    }
                }
            }
            for (String k : new String[]{"opernam", "xzqbm", "mobilephn", "addr"}) {
                me.put(k, a.getString(k));
            }
            return;
        }
        JSONObject o;
        if (type.equals("0")) {
            o = row("operno", next("U"), "pwd", "111111", "commid", me.get("commid"), "commnam", me.get("commnam"),
                    "xzqbm", me.get("xzqbm"), "addr", me.get("addr"), "actbal", "0.00");
        } else {
            o = find("opers", "operno", a.getString("act_no"));
            if (o == null || !o.getString("commid").equals(me.getString("commid"))) {
                throw new Fail("E141", "人员不存在");
            }
            if (type.equals("2")) {
                db.getJSONArray("opers").remove(o);
                return;
            }
        }
        if (find("roles", "role_des", a.getString("role_des")) == null) {
            throw new Fail("E140", "角色不存在");
        }
        if (empty(a.getString("oper_nam"))) {
            throw new Fail("E142", "姓名不能为空");
        }
        o.put("role_des", a.getString("role_des"));
        o.put("opernam", a.getString("oper_nam"));
        o.put("mobilephn", a.getString("telphone"));
        if (type.equals("0")) {
            db.getJSONArray("opers").add(o);
        }
    }

    private void card(JSONObject me, JSONObject a) {
        List<JSONObject> cards = select("cards", "operno", me.getString("operno"));
        JSONObject card = null;
        for (JSONObject c : cards) {
            if (c.getString("cardno").equals(a.getString("cardNo"))) {
                card = c;
            }
        }
        int op = a.getIntValue("operTyp");
        if (op == 0) {
            if (card != null) {
                throw new Fail("E401", "该卡已绑定");
            }
            if (empty(a.getString("cardNo"))) {
                throw new Fail("E402", "卡号不能为空");
            }
            card = row("operno", me.get("operno"), "cardno", a.get("cardNo"), "cardoper", a.get("cardOper"),
                    "cardbank", a.get("cardBank"), "ismain", cards.isEmpty() ? "1" : "0");
            db.getJSONArray("cards").add(card);
        } else if (card == null) {
            throw new Fail("E403", "银行卡不存在");
        } else if (op == 1) {
            db.getJSONArray("cards").remove(card);
            return;
        }
        if ("1".equals(a.getString("isMain"))) {
            for (JSONObject c : cards) {
                c.put("ismain", "0");
            }
            card.put("ismain", "1");
        }
    }

    private JSONObject pending(String actNo) {
        for (JSONObject app : select("applications", "act_no", actNo)) {
            if (empty(app.getString("status"))) {
                return app;
            }
        }
        return null;
    }

    /** txnTyp 2 issue, 4 answer an application (COMPLETE issues, FAILE refuses), 3 recycle. */
    private void fund(JSONObject me, JSONObject a) {
        JSONObject other = find("opers", "operno", a.getString("jointAct_no"));
        if (other == null || other == me || !other.getString("commid").equals(me.getString("commid"))) {
            throw new Fail("E502", "账户不存在");
        }
        String typ = a.getString("txnTyp");
        if (typ.equals("3")) {
            BigDecimal amt = amount(a.get("recvmoney"));
            book(other, amt.negate(), "5", "资金回收", BigDecimal.ZERO, me.getString("operno"));
            book(me, amt, "5", "资金回收", BigDecimal.ZERO, other.getString("operno"));
            return;
        }
        JSONObject app = null;
        if (typ.equals("4")) {
            app = find("applications", "app_id", a.getString("app_id"));
            if (app == null || !empty(app.getString("status")) || !app.get("act_no").equals(other.get("operno"))) {
                throw new Fail("E501", "申请不存在或已处理");
            }
            if ("FAILE".equals(a.getString("status"))) {
                app.put("status", "FAILE");
                return;
            }
        } else if (!typ.equals("2")) {
            throw new Fail("E200", "交易类型错误");
        }
        BigDecimal amt = amount(a.get("txnAmt"));
        book(me, amt.negate(), "4", "资金下发", BigDecimal.ZERO, other.getString("operno"));
        book(other, amt, "4", "资金下发", BigDecimal.ZERO, me.getString("operno"));
        if (app != null) {
            app.put("status", "COMPLETE");
        }
    }

    // ---- accounts, orders, deals

    /** Moves an account balance by amt and writes the ledger entry; refuses to go below zero. */
    private void book(JSONObject oper, BigDecimal amt, String tradTyp, String name, BigDecimal fee, String joint) {
        BigDecimal bal = money(oper.get("actbal")).add(amt);
        if (bal.signum() < 0) {
            throw new Fail("E201", "余额不足");
        }
        oper.put("actbal", str(bal));
        db.getJSONArray("ledger").add(row("act_no", oper.get("operno"), "actdat", today(), "txnamt", str(amt),
                "tradtyp", tradTyp, "txntyp", name, "pro_amt", str(fee), "joint_act_no", joint));
    }

    /** The operator's ledger, newest first, in the request's date range (and of one trade type). */
    private List<JSONObject> ledger(JSONObject me, JSONObject a, String tradTyp) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject e : select("ledger", "act_no", me.getString("operno"))) {
            if (inRange(e.getString("actdat"), a) && match(e.get("tradtyp"), tradTyp)) {
                rows.add(0, e);
            }
        }
        return rows;
    }

    private BigDecimal fee(String tradTyp, BigDecimal amt) {
        String rate = db.getJSONObject("rates").getString(tradTyp);
        if (rate == null) {
            throw new Fail("E200", "交易类型错误");
        }
        return amt.multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    private String order(JSONObject me, JSONObject a, JSONArray dataset) {
        String typ = a.getString("tradTyp");
        if (!"0".equals(typ) && !"1".equals(typ)) {
            throw new Fail("E200", "交易类型错误");
        }
        if (dataset == null || dataset.isEmpty()) {
            throw new Fail("E301", "订单中没有产品");
        }
        JSONArray lines = new JSONArray();
        for (int i = 0; i < dataset.size(); i++) {
            JSONObject l = dataset.getJSONObject(i);
            product(l.getString("productID"));
            lines.add(row("productID", l.get("productID"), "unitPric", l.getString("unitPric"), "txnWight",
                    l.getString("txnWight"), "txnAmount", str(money(l.get("txnAmount"))), "txnUnit", l.get("txnUnit")));
        }
        JSONObject c = find("customers", "customid", a.getString("customID"));
        String id = next("O");
        db.getJSONArray("orders").add(row("orderid", id, "operno", me.get("operno"), "tradtyp", typ,
                "customid", c == null ? "" : c.get("customid"), "customnam", c == null ? a.get("customNam") : c.get("customnam"),
                "txnamt", str(amount(a.get("txnAmt"))), "date", today(), "settled", false, "lines", lines));
        return id;
    }

    /** Settles an order: the account pays a purchase (amount + fee) or takes a sale (amount - fee), stock moves. */
    private void settle(JSONObject me, JSONObject a) {
        JSONObject o = find("orders", "orderid", a.getString("orderID"));
        if (o == null || o.getBooleanValue("settled")) {
            throw new Fail("E302", "订单不存在或已结算");
        }
        boolean buy = "0".equals(o.getString("tradtyp"));
        BigDecimal amt = money(o.get("txnamt"));
        BigDecimal recv = a.get("recvAmt") == null ? amt : amount(a.get("recvAmt"));
        List<BigDecimal> stock = new ArrayList<BigDecimal>();
        for (JSONObject l : lines(o)) {
            JSONObject p = product(l.getString("productID"));
            BigDecimal qty = money(l.get("txnWight")).multiply(money(unit(l.getString("txnUnit")).get("unitrate")));
            BigDecimal left = money(p.get("store")).add(buy ? qty : qty.negate());
            if (left.signum() < 0) {
                throw new Fail("E303", p.getString("productnam") + "库存不足");
            }
            stock.add(left);
        }
        book(me, buy ? recv.negate() : recv, o.getString("tradtyp"), typNam(o), amt.subtract(recv).abs(),
                o.getString("customnam"));
        List<JSONObject> lines = lines(o);
        for (int i = 0; i < lines.size(); i++) {
            product(lines.get(i).getString("productID")).put("store", stock.get(i).stripTrailingZeros().toPlainString());
        }
        o.put("settled", true);
        o.put("date", today());
        o.put("recvamt", str(recv));
        o.put("cardno", a.get("cardNo"));
        o.put("paymode", empty(a.getString("cardNo")) ? "账户" : "银行卡");
    }

    /** The operator's settled orders in the request's date range and of its trade type. */
    private List<JSONObject> deals(JSONObject me, JSONObject a) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : select("orders", "operno", me.getString("operno"))) {
            if (o.getBooleanValue("settled") && (a == null || inRange(o.getString("date"), a) && match(o.get("tradtyp"), a.get("tradtyp")))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static String typNam(JSONObject o) {
        return "0".equals(o.getString("tradtyp")) ? "收购" : "销售";
    }

    // ---- table helpers

    private List<JSONObject> rows(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : db.getJSONArray(table)) {
            rows.add((JSONObject) o);
        }
        return rows;
    }

    private List<JSONObject> select(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : rows(table)) {
            if (r.get(key) != null && r.get(key).equals(value)) {
                rows.add(r);
            }
        }
        return rows;
    }

    private JSONObject find(String table, String key, String value) {
        List<JSONObject> rows = select(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row to save into: a new one with a fresh id when id is empty, else the existing one. */
    private JSONObject edit(String table, String key, String id, String prefix) {
        if (empty(id)) {
            JSONObject r = row(key, next(prefix));
            db.getJSONArray(table).add(r);
            return r;
        }
        JSONObject r = find(table, key, id);
        if (r == null) {
            throw new Fail("E130", "记录不存在");
        }
        return r;
    }

    private JSONObject product(String id) {
        JSONObject p = find("products", "productid", id);
        if (p == null) {
            throw new Fail("E130", "产品不存在");
        }
        return p;
    }

    private JSONObject unit(String code) {
        JSONObject u = find("units", "unitcod", code);
        return u != null ? u : row("unitcod", code, "unitnam", "", "unitrate", "1");
    }

    private List<JSONObject> lines(JSONObject order) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object l : order.getJSONArray("lines")) {
            rows.add((JSONObject) l);
        }
        return rows;
    }

    private String next(String prefix) {
        int n = db.getIntValue("seq") + 1;
        db.put("seq", n);
        return prefix + String.format("%04d", n);
    }

    private static void add(Map<String, JSONObject> groups, String key, String sumKey, Object value, Object... kv) {
        JSONObject g = groups.get(key);
        if (g == null) {
            g = row(kv);
            g.put(sumKey, "0");
            groups.put(key, g);
        }
        g.put(sumKey, money(g.get(sumKey)).add(money(value)).toPlainString());
    }

    /** One page (1-based page number under pageKey, pageSize; all rows without them); recordcount the total. */
    private static JSONArray page(List<JSONObject> rows, JSONObject a, String pageKey, JSONObject out) {
        int size = a.getIntValue("pageSize") > 0 ? a.getIntValue("pageSize") : Math.max(rows.size(), 1);
        int from = Math.min((Math.max(a.getIntValue(pageKey), 1) - 1) * size, rows.size());
        out.put("recordcount", rows.size());
        return new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(from + size, rows.size()))));
    }

    private static JSONObject row(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    // ---- values

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    /** Equal, or no filter asked (null/""). */
    private static boolean match(Object value, Object filter) {
        return filter == null || empty(filter.toString()) || filter.toString().equals(String.valueOf(value));
    }

    private static BigDecimal money(Object v) {
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw new Fail("E110", "金额错误");
        }
    }

    /** A positive amount, two decimals. */
    private static BigDecimal amount(Object v) {
        BigDecimal m = money(v).setScale(2, RoundingMode.HALF_UP);
        if (m.signum() <= 0) {
            throw new Fail("E110", "金额错误");
        }
        return m;
    }

    private static String str(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A date as yyyy-MM-dd from any y-m-d spelling; null when none. */
    private static String date(String s) {
        if (empty(s)) {
            return null;
        }
        String[] p = s.trim().split("\\D+");
        return p.length < 3 ? s : String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                Integer.parseInt(p[2]));
    }

    /** In begdate..enddate (or startDate..endDate), either end open. */
    private static boolean inRange(String d, JSONObject a) {
        String from = date(a.containsKey("startDate") ? a.getString("startDate") : a.getString("begdate"));
        String to = date(a.containsKey("endDate") ? a.getString("endDate") : a.getString("enddate"));
        return (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0);
    }
}
