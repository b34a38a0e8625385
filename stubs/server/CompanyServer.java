/*
 * STAND-IN for the carpet-washing company's server (an outside thing the app talks to; not part of the app).
 *
 * A small working server on the loopback address (JDK com.sun.net.httpserver, no other dependency), keeping the
 * company's data in memory: companies, their drivers with passwords and ACCESS rights, the service catalogue
 * (categories, services with prices and types), payment types, factories, orders with their lines and payments,
 * and the drivers' positions. It is seeded from stubs/server/seed.tsv and does each endpoint's work from the
 * request, the way the app's code sends and reads it: the app POSTs form fields to base URL + endpoint name
 * (e.g. http://127.0.0.1:PORT/driver_auth); every answer is JSON {status, message, data}.
 *
 * Each request must carry "auth" = the current hour's token (same rule as the app's util.TokenGenerator:
 * lower-case hex MD5 of the number of whole hours since the Unix epoch); another hour's value is refused with
 * {"status":"0","message":"Authenticate problem"}.
 *
 * Order status codes: 0 at the supervisor, 1 to be sent to a driver, 2 referred to a driver (pick up),
 * 3 received from the customer, 4 at the office unwashed, 5 at the factory, 6 at the office washed,
 * 7 sent ready for delivery, 8 ready for delivery (with a driver), 9 delivered, 10/11 cancelled, 14 store,
 * 15 debtor.
 *
 * Runs on its own (one file, JDK 11+):   java stubs/server/CompanyServer.java [PORT] [SEED_FILE]
 * or from tests:                          CompanyServer s = CompanyServer.start(); s.baseUrl(); ... s.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CompanyServer {

    // ------------------------------------------------------------------ the data it keeps

    /** A company (the "idadmin" of its drivers and orders). */
    public static final class Company {
        public int id;
        public String name = "", tel = "", url = "", txt = "", currency = "", description = "";
    }

    /** A driver (or supervisor) account; access is the comma-separated ACCESS rights list. */
    public static final class Driver {
        public int id, company;
        public String username = "", password = "", name = "", mobile = "", access = "";
        /** The "app" value of the driver's last sign-in. */
        public String lastApp = "";
    }

    public static final class Category {
        public int id, company;
        public String title = "";
    }

    /** A service of the catalogue; sub is its section title; type 1 by area, 2/3 by count, 4 by total. */
    public static final class Service {
        public int id, category, type;
        public String sub = "", title = "";
        public long price;
    }

    public static final class PayType {
        public int id, company;
        public String title = "";
    }

    public static final class Factory {
        public int id, company;
        public String name = "";
    }

    /** An order: the customer's details, its driver (0 = none), status, and the totals the app sends. */
    public static final class Order {
        public int id, company, driver, status, idmoshtari, arrange, type;
        public String cart = "", qr = "", name = "", tel = "", mobile = "", address = "", note = "";
        public String latitude = "0", longitude = "0", signature = "";
        public long versand, discount, insurance, price, date, dateRecv;
        /** set_group_driver's "sms" choice for this order. */
        public boolean sms;
    }

    /** An order line (a carpet or other item); status/factory are set by group_status. */
    public static final class Line {
        public int id, order, serviceid, status, factory;
        public long area, count, price, date;
        public String details = "", barcode = "";
    }

    public static final class Payment {
        public int id, order, payid;
        public long price, date;
        public String cart = "", reference = "";
    }

    /** A driver's reported position; time in Unix seconds. */
    public static final class Position {
        public int driver;
        public double latitude, longitude;
        public long time;
    }

    /** One request the server answered (for tests): endpoint name, all parameters, the answer's text. */
    public static final class Request {
        public final String endpoint;
        public final Map<String, String> params;
        public final String response;

        Request(String endpoint, Map<String, String> params, String response) {
            this.endpoint = endpoint;
            this.params = params;
            this.response = response;
        }

        @Override
        public String toString() {
            return endpoint + " " + params + " -> " + response;
        }
    }

    private final List<Company> companies = new ArrayList<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final List<PayType> payTypes = new ArrayList<>();
    private final List<Factory> factories = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Position> positions = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();

    private HttpServer http;
    private ExecutorService executor;

    // ------------------------------------------------------------------ starting and stopping

    /** Starts on 127.0.0.1 and a free port, seeded from stubs/server/seed.tsv. */
    public static CompanyServer start() {
        return start(0, defaultSeed());
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the given file. */
    public static CompanyServer start(int port, Path seed) {
        CompanyServer s = new CompanyServer();
        s.load(seed);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "company-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app keeps in pref URL_RSET; endpoint names are appended to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * The seed file: system property server.seed, else stubs/server/seed.tsv found from the working
     * directory or one of its parents.
     */
    public static Path defaultSeed() {
        String p = System.getProperty("server.seed");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.tsv");
            if (Files.isRegularFile(f)) return f;
        }
        throw new IllegalStateException("stubs/server/seed.tsv not found from " + Paths.get("").toAbsolutePath()
                + " (set -Dserver.seed=FILE)");
    }

    /** java stubs/server/CompanyServer.java [PORT] [SEED_FILE] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        CompanyServer s = start(port, seed);
        // The dispatcher thread keeps the JVM running; stop with Ctrl-C.
        System.out.println("Company server stand-in at " + s.baseUrl() + " (seed " + seed + ")");
        System.out.println("auth for this hour: " + token());
    }

    // ------------------------------------------------------------------ the auth rule

    /** The token of the current hour (the value TokenGenerator.hourlyToken() sends). */
    public static String token() {
        return tokenForHour(System.currentTimeMillis() / 3600000L);
    }

    /** Lower-case hex MD5 of the decimal hour number since the Unix epoch. */
    public static String tokenForHour(long hour) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(Long.toString(hour).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ accessors for tests

    public synchronized List<Company> companies() { return new ArrayList<>(companies); }
    public synchronized List<Driver> drivers() { return new ArrayList<>(drivers); }
    public synchronized List<Category> categories() { return new ArrayList<>(categories); }
    public synchronized List<Service> services() { return new ArrayList<>(services); }
    public synchronized List<PayType> payTypes() { return new ArrayList<>(payTypes); }
    public synchronized List<Factory> factories() { return new ArrayList<>(factories); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders); }
    /** Every position report in arrival order (seeded ones first). */
    public synchronized List<Position> positions() { return new ArrayList<>(positions); }
    public synchronized List<Request> requests() { return new ArrayList<>(requests); }

    public synchronized Company company(int id) {
        for (Company c : companies) if (c.id == id) return c;
        return null;
    }

    public synchronized Driver driver(int id) {
        for (Driver d : drivers) if (d.id == id) return d;
        return null;
    }

    public synchronized Driver driver(String username) {
        for (Driver d : drivers) if (d.username.equals(username)) return d;
        return null;
    }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    public synchronized List<Line> lines(int orderId) {
        List<Line> r = new ArrayList<>();
        for (Line l : lines) if (l.order == orderId) r.add(l);
        return r;
    }

    public synchronized List<Payment> payments(int orderId) {
        List<Payment> r = new ArrayList<>();
        for (Payment p : payments) if (p.order == orderId) r.add(p);
        return r;
    }

    /** The driver's last reported position, or null. */
    public synchronized Position position(int driverId) {
        Position last = null;
        for (Position p : positions) if (p.driver == driverId) last = p;
        return last;
    }

    /** The requests made to one endpoint, oldest first. */
    public synchronized List<Request> requests(String endpoint) {
        List<Request> r = new ArrayList<>();
        for (Request q : requests) if (q.endpoint.equals(endpoint)) r.add(q);
        return r;
    }

    public synchronized void addOrder(Order o) { orders.add(o); }
    public synchronized void addLine(Line l) { lines.add(l); }
    public synchronized void addPayment(Payment p) { payments.add(p); }
    public synchronized void addDriver(Driver d) { drivers.add(d); }
    public synchronized void addPayType(PayType t) { payTypes.add(t); }

    /** A position report, as if the driver's app had sent it. */
    public synchronized void report(int driverId, double latitude, double longitude) {
        Position p = new Position();
        p.driver = driverId;
        p.latitude = latitude;
        p.longitude = longitude;
        p.time = now();
        positions.add(p);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        String endpoint = "";
        Map<String, String> params = new LinkedHashMap<>();
        try {
            String path = ex.getRequestURI().getPath();
            endpoint = path.substring(path.lastIndexOf('/') + 1);
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            synchronized (this) {
                Map<String, Object> answer = answer(endpoint, params);
                if (answer == null) {
                    code = 404;
                    answer = reply("0", "Not found: " + endpoint);
                }
                body = Json.write(answer);
                requests.add(new Request(endpoint, Collections.unmodifiableMap(params), body));
            }
        } catch (RuntimeException e) {
            code = 500;
            body = Json.write(reply("0", "Server error: " + e));
            synchronized (this) {
                requests.add(new Request(endpoint, Collections.unmodifiableMap(params), body));
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        // Volley reads the charset from this header (ISO-8859-1 without it)
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ the endpoints

    static final String AUTH_PROBLEM = "Authenticate problem";
    static final String WRONG_LOGIN = "نام کاربری و یا رمز عبور اشتباه است";
    static final String SENT_OK = "ارسال با موفقیت انجام شد";
    static final String ALREADY = "این سفارش پیش از این ثبت شده";
    static final String NO_DRIVER = "راننده یافت نشد";
    static final String NO_ORDER = "سفارش یافت نشد";

    private Map<String, Object> answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "driver_auth": case "stuff": case "get_status12": case "qr": case "receive.php":
            case "change_order_status": case "receive_bills": case "location.php": case "invoice":
            case "invoice_end": case "factory": case "group_status": case "get_gps_driver":
            case "group_status_order": case "set_group_driver":
                break;
            default:
                return null;
        }
        if (!token().equals(p.get("auth"))) return reply("0", AUTH_PROBLEM);
        // A driver's app that sends its position with any request has it kept.
        if (p.containsKey("driverid") && p.containsKey("latitude") && p.containsKey("longitude")) {
            keepPosition(num(p.get("driverid")), p.get("latitude"), p.get("longitude"));
        }
        switch (endpoint) {
            case "driver_auth": return driverAuth(p);
            case "stuff": return stuff(p);
            case "get_status12": return getStatus12(p);
            case "qr": return findOrder(p, p.get("cart"), "0", "سفارشی با این کد یافت نشد");
            case "receive.php": return findOrder(p, p.get("num"), "2", "سفارشی با این شماره یافت نشد");
            case "change_order_status": return changeOrderStatus(p);
            case "receive_bills": return receiveBills(p);
            case "location.php": return location(p);
            case "invoice": return invoice(p, false);
            case "invoice_end": return invoice(p, true);
            case "factory": return factory(p);
            case "group_status": return groupStatus(p);
            case "get_gps_driver": return gpsDrivers(p);
            case "group_status_order": return groupStatusOrder(p);
            default: return setGroupDriver(p);
        }
    }

    /** username, password (ASCII digits), app -> data {id, name, mobile, access, idadmin, cw_*, currency}. */
    private Map<String, Object> driverAuth(Map<String, String> p) {
        Driver d = driver(str(p.get("username")).trim());
        if (d == null || !d.password.equals(str(p.get("password")))) return reply("0", WRONG_LOGIN);
        d.lastApp = str(p.get("app"));
        Company c = companyOrEmpty(d.company);
        Map<String, Object> data = Json.map(
                "id", d.id, "name", d.name, "mobile", d.mobile, "access", d.access, "idadmin", d.company,
                "cw_name", c.name, "cw_tel", c.tel, "cw_url", c.url, "cw_txt", c.txt, "currency", c.currency);
        Map<String, Object> r = reply("1", "خوش آمدید " + d.name);
        r.put("data", data);
        return r;
    }

    /** driverid -> data {stuff[] {id, title, sub[] {title, service[] {id, title, price, type}}}, pay[], description}. */
    private Map<String, Object> stuff(Map<String, String> p) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("0", WRONG_LOGIN);
        List<Object> stuff = new ArrayList<>();
        for (Category cat : categories) {
            if (cat.company != d.company) continue;
            Map<String, List<Object>> bySub = new LinkedHashMap<>();
            for (Service s : services) {
                if (s.category != cat.id) continue;
                bySub.computeIfAbsent(s.sub, k -> new ArrayList<>()).add(Json.map(
                        "id", s.id, "title", s.title, "price", Long.toString(s.price), "type", Integer.toString(s.type)));
            }
            List<Object> sub = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : bySub.entrySet()) {
                sub.add(Json.map("title", e.getKey(), "service", e.getValue()));
            }
            stuff.add(Json.map("id", cat.id, "title", cat.title, "sub", sub));
        }
        List<Object> pay = new ArrayList<>();
        for (PayType t : payTypes) if (t.company == d.company) pay.add(Json.map("id", t.id, "title", t.title));
        Map<String, Object> r = reply("1", "ok");
        r.put("data", Json.map("stuff", stuff, "pay", pay, "description", companyOrEmpty(d.company).description));
        return r;
    }

    /** driverid -> data[] = the driver's orders to pick up (2) and to deliver (8), each with pay[] and detail[]. */
    private Map<String, Object> getStatus12(Map<String, String> p) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("0", NO_DRIVER);
        List<Object> data = new ArrayList<>();
        for (Order o : orders) {
            if (o.driver == d.id && (o.status == 2 || o.status == 8)) data.add(orderJson(o));
        }
        Map<String, Object> r = reply("1", data.size() + " سفارش");
        r.put("data", data);
        return r;
    }

    /** qr (cart = scanned code) and receive.php (num = typed code): the order of the driver's company with that code. */
    private Map<String, Object> findOrder(Map<String, String> p, String code, String notFoundStatus, String notFound) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("0", NO_DRIVER);
        String c = str(code).trim();
        for (Order o : orders) {
            if (o.company == d.company && !c.isEmpty()
                    && (c.equals(o.cart) || c.equals(o.qr) || c.equals(Integer.toString(o.id)))) {
                Map<String, Object> r = reply("1", "ok");
                r.put("data", new ArrayList<Object>(Collections.singletonList(orderJson(o))));
                return r;
            }
        }
        return reply(notFoundStatus, notFound);
    }

    /** driverid, orderid, status (3..7 from the order screen) -> the order's new status. */
    private Map<String, Object> changeOrderStatus(Map<String, String> p) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("0", NO_DRIVER);
        Order o = order(num(p.get("orderid")));
        if (o == null || o.company != d.company) return reply("0", NO_ORDER);
        int status = num(p.get("status"));
        if (status < 0 || status > 15) return reply("0", "وضعیت نامعتبر است");
        o.status = status;
        return reply("1", "وضعیت سفارش تغییر کرد");
    }

    /**
     * Deliver and close: json {orderid, date, driverid, cart, versand, discount, latitude, longitude, countpay,
     * pay[] {payid, price, date, cart, reference}}, sign -> payments replaced, order delivered (9).
     */
    private Map<String, Object> receiveBills(Map<String, String> p) {
        Map<String, Object> j = jsonParam(p);
        if (j == null) return reply("0", "اطلاعات ارسال شده ناقص است");
        int driverId = num(j.get("driverid"));
        Driver d = driver(driverId);
        if (d == null) return reply("0", NO_DRIVER);
        Order o = order(num(j.get("orderid")));
        if (o == null || o.company != d.company) return reply("0", NO_ORDER);
        if (o.status == 9) return reply("0", ALREADY);
        keepPosition(driverId, j.get("latitude"), j.get("longitude"));
        replacePayments(o, j.get("pay"));
        o.driver = driverId;
        o.versand = lnum(j.get("versand"));
        o.discount = lnum(j.get("discount"));
        o.signature = str(p.get("sign"));
        o.dateRecv = now();
        o.status = 9;
        return reply("1", SENT_OK);
    }

    /**
     * Send at pickup (invoice: the order is received from the customer, 3) or send-end (invoice_end: the order is
     * closed, 9): json {orderid, date, driverid, cart, versand, discount, insurance, latitude, longitude,
     * countfactor, countpay, factor[] {serviceid, area, count, details, price, date, barcode}, pay[]}, sign, app.
     * Lines and payments are replaced by those sent, and the card (cart) is kept. An order id the server doesn't
     * know is a new order of the driver's company (a customer the driver added).
     */
    private Map<String, Object> invoice(Map<String, String> p, boolean end) {
        Map<String, Object> j = jsonParam(p);
        if (j == null) return reply("0", "اطلاعات ارسال شده ناقص است");
        int driverId = num(j.get("driverid"));
        Driver d = driver(driverId);
        if (d == null) return reply("0", NO_DRIVER);
        int orderId = num(j.get("orderid"));
        Order o = order(orderId);
        if (o == null) {
            o = new Order();
            o.id = orderId;
            o.company = d.company;
            o.cart = str(j.get("cart"));
            o.date = lnum(j.get("date"));
            o.status = 2;
            o.type = end ? 2 : 1;
            orders.add(o);
        }
        if (o.company != d.company) return reply("0", NO_ORDER);
        if (end ? o.status == 9 : o.status > 2) return reply("0", ALREADY);
        keepPosition(driverId, j.get("latitude"), j.get("longitude"));
        lines.removeIf(l -> l.order == orderId);
        long total = 0;
        for (Object f : list(j.get("factor"))) {
            Map<String, Object> m = Json.asMap(f);
            Line l = new Line();
            l.id = nextLineId();
            l.order = orderId;
            l.serviceid = num(m.get("serviceid"));
            l.area = lnum(m.get("area"));
            l.count = lnum(m.get("count"));
            l.details = str(m.get("details"));
            l.price = lnum(m.get("price"));
            l.date = lnum(m.get("date"));
            l.barcode = str(m.get("barcode"));
            total += l.price;
            lines.add(l);
        }
        replacePayments(o, j.get("pay"));
        o.driver = driverId;
        o.cart = str(j.get("cart"));
        o.price = total;
        o.versand = lnum(j.get("versand"));
        o.discount = lnum(j.get("discount"));
        o.insurance = lnum(j.get("insurance"));
        o.signature = str(p.get("sign"));
        if (end) o.dateRecv = now();
        o.status = end ? 9 : 3;
        return reply("1", SENT_OK);
    }

    /** driverid, idorder, lat, Lng -> the order's new position. */
    private Map<String, Object> location(Map<String, String> p) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("2", NO_DRIVER);
        Order o = order(num(p.get("idorder")));
        if (o == null || o.company != d.company) return reply("2", NO_ORDER);
        try {
            double lat = Double.parseDouble(str(p.get("lat")));
            double lng = Double.parseDouble(str(p.get("Lng")));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException();
            o.latitude = Double.toString(lat);
            o.longitude = Double.toString(lng);
        } catch (NumberFormatException e) {
            return reply("2", "موقعیت نامعتبر است");
        }
        return reply("1", SENT_OK);
    }

    /** adminid -> data[] {id, name} of the company's factories. */
    private Map<String, Object> factory(Map<String, String> p) {
        int company = num(p.get("adminid"));
        if (company(company) == null) return reply("0", "شرکت یافت نشد");
        List<Object> data = new ArrayList<>();
        for (Factory f : factories) if (f.company == company) data.add(Json.map("id", f.id, "name", f.name));
        Map<String, Object> r = reply("1", "ok");
        r.put("data", data);
        return r;
    }

    /** status, factory, barcode ('b1','b2',...), driverid -> the scanned lines' new status and factory. */
    private Map<String, Object> groupStatus(Map<String, String> p) {
        Driver d = driver(num(p.get("driverid")));
        if (d == null) return reply("0", NO_DRIVER);
        int status = num(p.get("status"));
        int factory = num(p.get("factory"));
        int changed = 0;
        for (String b : str(p.get("barcode")).split(",")) {
            String code = b.trim().replace("'", "");
            if (code.isEmpty()) continue;
            for (Line l : lines) {
                Order o = order(l.order);
                if (code.equals(l.barcode) && o != null && o.company == d.company) {
                    l.status = status;
                    l.factory = factory;
                    changed++;
                }
            }
        }
        if (changed == 0) return reply("0", "بارکدی یافت نشد");
        return reply("1", "وضعیت " + changed + " مورد ثبت شد");
    }

    /** idmanagers -> data[] {id, name, latitude, longitude, time} of the company's drivers ("0" = no position). */
    private Map<String, Object> gpsDrivers(Map<String, String> p) {
        int company = num(p.get("idmanagers"));
        List<Object> data = new ArrayList<>();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        hm.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        for (Driver d : drivers) {
            if (d.company != company) continue;
            Position pos = position(d.id);
            data.add(Json.map("id", d.id, "name", d.name,
                    "latitude", pos == null ? "0" : Double.toString(pos.latitude),
                    "longitude", pos == null ? "0" : Double.toString(pos.longitude),
                    "time", pos == null ? "" : hm.format(new Date(pos.time * 1000L))));
        }
        Map<String, Object> r = reply("1", "ok");
        r.put("data", data);
        return r;
    }

    /** The supervisor's status list (spinner position 0..6) as order status codes. */
    static final int[] SUPERVISOR_STATUS = {0, 1, 2, 6, 7, 8, 14};

    /** status (spinner position), idmanagers -> get (status code), data[] {id, name, date, address, longitude, type}, driver[] {id, name}. */
    private Map<String, Object> groupStatusOrder(Map<String, String> p) {
        int company = num(p.get("idmanagers"));
        if (company(company) == null) return reply("0", "شرکت یافت نشد");
        int pos = num(p.get("status"));
        if (pos < 0 || pos >= SUPERVISOR_STATUS.length) return reply("0", "وضعیت نامعتبر است");
        int status = SUPERVISOR_STATUS[pos];
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.company == company && o.status == status) list.add(o);
        list.sort((a, b) -> a.arrange != b.arrange ? Integer.compare(a.arrange, b.arrange) : Integer.compare(a.id, b.id));
        List<Object> data = new ArrayList<>();
        for (Order o : list) {
            data.add(Json.map("id", o.id, "name", o.name, "date", Long.toString(o.date), "address", o.address,
                    "latitude", o.latitude, "longitude", o.longitude, "type", o.type));
        }
        List<Object> drv = new ArrayList<>();
        for (Driver d : drivers) if (d.company == company) drv.add(Json.map("id", d.id, "name", d.name));
        Map<String, Object> r = reply("1", "ok");
        r.put("get", status);
        r.put("data", data);
        r.put("driver", drv);
        return r;
    }

    /**
     * id_driver, id_order (ids in the chosen order), status (their status code), sms -> the orders go to the driver
     * in that order: to pick up (2) when they are before pickup, else to deliver (8).
     */
    private Map<String, Object> setGroupDriver(Map<String, String> p) {
        Driver d = driver(num(p.get("id_driver")));
        if (d == null) return reply("0", NO_DRIVER);
        List<Order> chosen = new ArrayList<>();
        for (String id : str(p.get("id_order")).split(",")) {
            if (id.trim().isEmpty()) continue;
            Order o = order(num(id.trim()));
            if (o == null || o.company != d.company) return reply("0", NO_ORDER + ": " + id.trim());
            chosen.add(o);
        }
        if (chosen.isEmpty()) return reply("0", "سفارشی انتخاب نشده است");
        boolean sms = "yes".equals(p.get("sms"));
        int arrange = 1;
        for (Order o : chosen) {
            o.driver = d.id;
            o.arrange = arrange++;
            o.status = o.status <= 2 ? 2 : 8;
            o.sms = sms;
        }
        return reply("1", chosen.size() + " سفارش برای " + d.name + " ارسال شد");
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> orderJson(Order o) {
        List<Object> pay = new ArrayList<>();
        for (Payment x : payments) {
            if (x.order == o.id) pay.add(Json.map("id", x.id, "payid", x.payid, "price", Long.toString(x.price),
                    "date", x.date, "cart", x.cart, "reference", x.reference));
        }
        List<Object> detail = new ArrayList<>();
        for (Line l : lines) {
            if (l.order == o.id) detail.add(Json.map("id", l.id, "serviceid", l.serviceid, "area", l.area,
                    "count", l.count, "details", l.details, "date", Long.toString(l.date), "price", l.price,
                    "barcode", l.barcode));
        }
        return Json.map("id", o.id, "cart", o.cart, "name", o.name, "tel", o.tel, "mobile", o.mobile,
                "address", o.address, "note", o.note, "versand", o.versand, "latitude", o.latitude,
                "longitude", o.longitude, "status", o.status, "date", Long.toString(o.date),
                "date_recv", o.dateRecv == 0 ? "0" : Long.toString(o.dateRecv), "price", o.price,
                "idmoshtari", o.idmoshtari, "idmanagers", o.company, "qr", o.qr, "arrange", o.arrange,
                "type", o.type, "signature", o.signature, "discount", o.discount, "insurance", o.insurance,
                "pay", pay, "detail", detail);
    }

    private void replacePayments(Order o, Object payList) {
        payments.removeIf(x -> x.order == o.id);
        for (Object x : list(payList)) {
            Map<String, Object> m = Json.asMap(x);
            Payment pay = new Payment();
            pay.id = nextPaymentId();
            pay.order = o.id;
            pay.payid = num(m.get("payid"));
            pay.price = lnum(m.get("price"));
            pay.date = lnum(m.get("date"));
            pay.cart = str(m.get("cart"));
            pay.reference = str(m.get("reference"));
            payments.add(pay);
        }
    }

    private void keepPosition(int driverId, Object lat, Object lng) {
        try {
            double a = Double.parseDouble(str(lat)), b = Double.parseDouble(str(lng));
            if (driver(driverId) != null && (a != 0 || b != 0)) report(driverId, a, b);
        } catch (NumberFormatException ignored) {
            // no usable position in this request
        }
    }

    private Map<String, Object> jsonParam(Map<String, String> p) {
        try {
            return Json.asMap(Json.parse(str(p.get("json"))));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int nextLineId() {
        int max = 0;
        for (Line l : lines) max = Math.max(max, l.id);
        return max + 1;
    }

    private int nextPaymentId() {
        int max = 0;
        for (Payment x : payments) max = Math.max(max, x.id);
        return max + 1;
    }

    private Company companyOrEmpty(int id) {
        Company c = company(id);
        return c != null ? c : new Company();
    }

    private static Map<String, Object> reply(String status, String message) {
        return Json.map("status", status, "message", message);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** A number sent as text, with Persian/Arabic digits and thousands separators allowed; else 0. */
    static long lnum(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        StringBuilder sb = new StringBuilder();
        for (char c : str(o).trim().toCharArray()) {
            if (c >= '۰' && c <= '۹') sb.append((char) ('0' + (c - '۰')));
            else if (c >= '٠' && c <= '٩') sb.append((char) ('0' + (c - '٠')));
            else if ((c >= '0' && c <= '9') || (c == '-' && sb.length() == 0) || c == '.') sb.append(c);
            else if (c != ',' && c != '٬') return 0;
        }
        try {
            return (long) Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int num(Object o) {
        return (int) lnum(o);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ------------------------------------------------------------------ the seed file

    /**
     * Reads the tab-separated seed: "@table<TAB>col..." names the columns of the rows after it, "#" starts a
     * comment line. A value "now" or "now-N" is the current Unix time (less N seconds).
     */
    private void load(Path seed) {
        List<String> text;
        try {
            text = Files.readAllLines(seed, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String table = null;
        String[] cols = new String[0];
        for (String line : text) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f[0].startsWith("@")) {
                table = f[0].substring(1);
                cols = f;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cols.length; i++) {
                String v = i - 1 < f.length ? f[i - 1].trim() : "";
                if (v.equals("now")) v = Long.toString(now());
                else if (v.startsWith("now-")) v = Long.toString(now() - Long.parseLong(v.substring(4)));
                row.put(cols[i], v);
            }
            addRow(table, row);
        }
    }

    private void addRow(String table, Map<String, String> r) {
        if (table == null) throw new IllegalStateException("seed: a row before any @table line");
        switch (table) {
            case "company": {
                Company c = new Company();
                c.id = num(r.get("id"));
                c.name = str(r.get("name"));
                c.tel = str(r.get("tel"));
                c.url = str(r.get("url"));
                c.txt = str(r.get("txt"));
                c.currency = str(r.get("currency"));
                c.description = str(r.get("description"));
                companies.add(c);
                break;
            }
            case "driver": {
                Driver d = new Driver();
                d.id = num(r.get("id"));
                d.company = num(r.get("company"));
                d.username = str(r.get("username"));
                d.password = str(r.get("password"));
                d.name = str(r.get("name"));
                d.mobile = str(r.get("mobile"));
                d.access = str(r.get("access"));
                drivers.add(d);
                break;
            }
            case "category": {
                Category c = new Category();
                c.id = num(r.get("id"));
                c.company = num(r.get("company"));
                c.title = str(r.get("title"));
                categories.add(c);
                break;
            }
            case "service": {
                Service s = new Service();
                s.id = num(r.get("id"));
                s.category = num(r.get("category"));
                s.sub = str(r.get("sub"));
                s.title = str(r.get("title"));
                s.price = lnum(r.get("price"));
                s.type = num(r.get("type"));
                services.add(s);
                break;
            }
            case "paytype": {
                PayType t = new PayType();
                t.id = num(r.get("id"));
                t.company = num(r.get("company"));
                t.title = str(r.get("title"));
                payTypes.add(t);
                break;
            }
            case "factory": {
                Factory f = new Factory();
                f.id = num(r.get("id"));
                f.company = num(r.get("company"));
                f.name = str(r.get("name"));
                factories.add(f);
                break;
            }
            case "order": {
                Order o = new Order();
                o.id = num(r.get("id"));
                o.company = num(r.get("company"));
                o.driver = num(r.get("driver"));
                o.status = num(r.get("status"));
                o.cart = str(r.get("cart"));
                o.qr = str(r.get("qr"));
                o.name = str(r.get("name"));
                o.tel = str(r.get("tel"));
                o.mobile = str(r.get("mobile"));
                o.address = str(r.get("address"));
                o.note = str(r.get("note"));
                o.latitude = r.getOrDefault("latitude", "0").isEmpty() ? "0" : r.get("latitude");
                o.longitude = r.getOrDefault("longitude", "0").isEmpty() ? "0" : r.get("longitude");
                o.versand = lnum(r.get("versand"));
                o.discount = lnum(r.get("discount"));
                o.price = lnum(r.get("price"));
                o.date = lnum(r.get("date"));
                o.idmoshtari = num(r.get("idmoshtari"));
                o.arrange = num(r.get("arrange"));
                o.type = num(r.get("type"));
                orders.add(o);
                break;
            }
            case "line": {
                Line l = new Line();
                l.id = num(r.get("id"));
                l.order = num(r.get("order"));
                l.serviceid = num(r.get("serviceid"));
                l.area = lnum(r.get("area"));
                l.count = lnum(r.get("count"));
                l.details = str(r.get("details"));
                l.price = lnum(r.get("price"));
                l.date = lnum(r.get("date"));
                l.barcode = str(r.get("barcode"));
                lines.add(l);
                break;
            }
            case "payment": {
                Payment x = new Payment();
                x.id = num(r.get("id"));
                x.order = num(r.get("order"));
                x.payid = num(r.get("payid"));
                x.price = lnum(r.get("price"));
                x.date = lnum(r.get("date"));
                x.cart = str(r.get("cart"));
                x.reference = str(r.get("reference"));
                payments.add(x);
                break;
            }
            case "position": {
                Position x = new Position();
                x.driver = num(r.get("driver"));
                x.latitude = Double.parseDouble(r.get("latitude"));
                x.longitude = Double.parseDouble(r.get("longitude"));
                x.time = lnum(r.get("time"));
                positions.add(x);
                break;
            }
            default:
                throw new IllegalStateException("seed: unknown table " + table);
        }
    }

    // ------------------------------------------------------------------ JSON, by hand

    /** A small JSON writer and reader (objects are LinkedHashMaps, arrays Lists, numbers Long or Double). */
    static final class Json {
        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> asMap(Object o) {
            if (!(o instanceof Map)) throw new IllegalArgumentException("not a JSON object: " + o);
            return (Map<String, Object>) o;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, e.getKey().toString());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object x : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, x);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, v.toString());
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }

        static Object parse(String s) {
            Json.Reader r = new Json.Reader(s);
            Object v = r.value();
            r.ws();
            if (r.i != s.length()) throw r.error();
            return v;
        }

        private static final class Reader {
            final String s;
            int i;

            Reader(String s) {
                this.s = s;
            }

            IllegalArgumentException error() {
                return new IllegalArgumentException("bad JSON at " + i);
            }

            void ws() {
                while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            }

            Object value() {
                ws();
                if (i >= s.length()) throw error();
                char c = s.charAt(i);
                if (c == '{') {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    ws();
                    if (s.charAt(i) == '}') { i++; return m; }
                    while (true) {
                        ws();
                        if (s.charAt(i) != '"') throw error();
                        String k = string();
                        ws();
                        if (s.charAt(i++) != ':') throw error();
                        m.put(k, value());
                        ws();
                        char d = s.charAt(i++);
                        if (d == '}') return m;
                        if (d != ',') throw error();
                    }
                }
                if (c == '[') {
                    i++;
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (s.charAt(i) == ']') { i++; return l; }
                    while (true) {
                        l.add(value());
                        ws();
                        char d = s.charAt(i++);
                        if (d == ']') return l;
                        if (d != ',') throw error();
                    }
                }
                if (c == '"') return string();
                if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
                if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
                if (s.startsWith("null", i)) { i += 4; return null; }
                int start = i;
                while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
                String n = s.substring(start, i);
                if (n.isEmpty()) throw error();
                if (n.matches("-?\\d+")) return Long.parseLong(n);
                return Double.parseDouble(n);
            }

            String string() {
                i++; // opening quote
                StringBuilder sb = new StringBuilder();
                while (true) {
                    char c = s.charAt(i++);
                    if (c == '"') return sb.toString();
                    if (c != '\\') { sb.append(c); continue; }
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                }
            }
        }
    }
}
