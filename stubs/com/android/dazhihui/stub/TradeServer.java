package com.android.dazhihui.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the broker's trade server, which can't be had here. It listens on loopback and speaks
 * the trade packets of ui/delegate/model/Packet2: each packet is a CRC-32, a compress flag, a type,
 * channel, sequence, original length and length (little-endian), then the body.
 * <ul>
 * <li>Type 13, the handshake: qs flag (20), 0, communication id (20), the client's random key (16),
 * an id. The answer: 1 (0 for an unknown id), the server's key (16), that key AES-encrypted under
 * MD5(server key + communication password + client key) (16), a session id. That MD5 is then the
 * session key.</li>
 * <li>Type 12: AES-ECB under the session key of MD5 (16), a count, 0, length, length, text, padding.
 * The text holds the fields "key=value\u0001" of a request (21000 its function), an answer the same,
 * 21008 its error code (0: done) and 21009 the message, each row after "\u0002\u0001".</li>
 * </ul>
 * Accounts, funds and holdings come from trade.txt, prices from the quote stand-in's market.txt; both
 * are kept in memory. Functions: 13008 account info, 12010 account types, 11100 login (1016 account,
 * 1030 password; 1203 is the communication id), 11102 stock info, 11110 quantity that can be bought
 * or sold, 11116 order (1026 0 buy / 1 sell, 1036 code, 1041 price, 1040 shares: fills at once at the latest price when the price
 * reaches it, else waits), 11114 cancel (1042), 11132 cancellable orders, 11134 today's orders,
 * 11136 today's deals, 11104 funds, 11146 holdings, 11120 bank transfer (1026 0 bank to stock, 1 stock
 * to bank, 1041 amount), and the new shares of trade.txt (N lines): 12924 / 12938 today's new shares
 * (1036 one code or all), 12556 / 12558 subscription quota by market (1000 Shanghai shares for each
 * 10000 yuan held there, 500 Shenzhen shares for each 5000), 12508 / 12512 subscription (1036, 1040
 * shares: within limit and quota, once a share), 11148 / 12510 allotment numbers of the
 * subscriptions, 12024 / 12522 winnings (none before the draw). HK connect: the login lists the
 * shareholder accounts again as HK connect ones (17 Shanghai, 21 Shenzhen), 12650 orders like 11116
 * the stocks of trade.txt's G lines (5-digit codes), 12656 / 12658 / 12660 list those orders like
 * 11132 / 11134 / 11136 (the A-share lists leave them out). Any other function answers error -1
 * "function not open", and a request before login error -2.
 */
public final class TradeServer {
    public static final String DATA_PATH = "stubs/com/android/dazhihui/stub/trade.txt";

    static final class Order {
        String no, account, code, name, time;
        int direction;
        double price, dealPrice;
        long shares, dealShares;
        boolean cancelled;
    }

    static final class Account {
        String id, password, name, shAccount, szAccount;
        double cash, frozen;
        final Map<String, double[]> holdings = new LinkedHashMap<>(); // code -> {shares, cost price}
        final List<Order> orders = new ArrayList<>();
        final List<Order> subscriptions = new ArrayList<>();
    }

    /** A share offered today: code, name, market (1021), issue price and the most one may subscribe. */
    static final class NewShare {
        String code, name, market;
        double price;
        long limit;
    }

    private final Map<String, NewShare> newShares = new LinkedHashMap<>();
    /** HK connect stocks (G records), by their 5-digit code; the quote stand-in has none. */
    private final Map<String, QuoteMarket.Stock> hkStocks = new LinkedHashMap<>();

    private final QuoteMarket market;
    private final Map<String, String> commPasswords = new LinkedHashMap<>();
    private final List<String[]> accountTypes = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private int orderNo = 1000;
    private volatile boolean running = true;

    private TradeServer(QuoteMarket market, InputStream data, int port) throws IOException {
        this.market = market;
        BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|");
            if (f[0].equals("C")) {
                commPasswords.put(f[1], f[2]);
            } else if (f[0].equals("T")) {
                accountTypes.add(new String[] {f[1], f[2], f[3]});
            } else if (f[0].equals("A")) {
                Account a = new Account();
                a.id = f[1];
                a.password = f[2];
                a.name = f[3];
                a.cash = Double.parseDouble(f[4]);
                a.shAccount = f[5];
                a.szAccount = f[6];
                accounts.put(a.id, a);
            } else if (f[0].equals("N")) {
                NewShare n = new NewShare();
                n.code = f[1];
                n.name = f[2];
                n.market = f[3];
                n.price = Double.parseDouble(f[4]);
                n.limit = Long.parseLong(f[5]);
                newShares.put(n.code, n);
            } else if (f[0].equals("G")) {
                QuoteMarket.Stock g = new QuoteMarket.Stock();
                g.code = f[1];
                g.name = f[2];
                g.decimals = 3;
                g.prevClose = (int) Math.round(Double.parseDouble(f[3]) * 1000);
                hkStocks.put(g.code, g);
            } else if (f[0].equals("H")) {
                accounts.get(f[1]).holdings.put(f[2], new double[] {Long.parseLong(f[3]), Double.parseDouble(f[4])});
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "TradeServer-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1:port (0: a free port) with the data files of stubs/. */
    public static TradeServer start(int port) throws IOException {
        try (InputStream data = new FileInputStream(DATA_PATH)) {
            return new TradeServer(QuoteMarket.load(), data, port);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TradeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("trade stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "TradeServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // The client sends each request over a connection of its own, so the session of the last
    // handshake (its key and the account logged in under it) serves the connections after it.
    private volatile byte[] lastSessionKey;
    private volatile Account lastAccount;

    /** One connection: a handshake on it starts a session; else it goes on with the last one. */
    private void serve(Socket socket) {
        byte[] sessionKey = null;
        Account account = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[22];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                h.getInt();
                h.get();
                int type = h.get() & 0xff;
                int channel = h.getInt();
                int sequence = h.getInt();
                h.getInt();
                byte[] body = new byte[h.getInt()];
                in.readFully(body);
                byte[] answer;
                if (type == 13) {
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    String commId = cString(body, 24, 20);
                    byte[] clientKey = new byte[16];
                    b.position(44);
                    b.get(clientKey);
                    String password = commPasswords.get(commId);
                    byte[] serverKey = new byte[16];
                    random.nextBytes(serverKey);
                    ByteBuffer a = ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN);
                    a.put((byte) (password == null ? 0 : 1)).put(serverKey);
                    if (password != null) {
                        sessionKey = md5(concat(serverKey, password.getBytes(StandardCharsets.UTF_8), clientKey));
                        account = null;
                        lastSessionKey = sessionKey;
                        lastAccount = null;
                        a.put(aes(Cipher.ENCRYPT_MODE, sessionKey, serverKey));
                    } else {
                        a.put(new byte[16]);
                    }
                    a.putInt(random.nextInt(1 << 30));
                    answer = a.array();
                } else if (type == 12 && (sessionKey != null || lastSessionKey != null)) {
                    if (sessionKey == null) {
                        sessionKey = lastSessionKey;
                        account = lastAccount;
                    }
                    ByteBuffer b = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE, sessionKey, body)).order(ByteOrder.LITTLE_ENDIAN);
                    b.position(25);
                    byte[] text = new byte[b.getInt()];
                    b.get(text);
                    Map<String, String> request = parse(new String(text, StandardCharsets.UTF_8));
                    StringBuilder reply = new StringBuilder();
                    synchronized (this) {
                        if ("11100".equals(request.get("21000"))) {
                            account = login(request, reply);
                            lastAccount = account;
                        } else {
                            handle(request, account, reply);
                        }
                    }
                    answer = seal(sessionKey, reply.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    continue;
                }
                out.write(frame(type, channel, sequence, answer));
                out.flush();
            }
        } catch (Exception e) {
            // the client closed the connection
        }
    }

    // ---------------------------------------------------------------- functions

    private Account login(Map<String, String> r, StringBuilder reply) {
        Account a = accounts.get(r.get("1016"));
        if (a == null || !a.password.equals(r.get("1030"))) {
            error(reply, r, -3, a == null ? "账号不存在" : "密码错误");
            return null;
        }
        // Row 0 holds the session (21000 there: the number of shareholder rows after it; 1331 "00": the
        // rows are shareholder accounts), then one row per shareholder account.
        header(reply, r);
        row(reply, "21000", "4", "1331", "00", "21010", Integer.toHexString(random.nextInt()), "1208", a.id,
                "1016", a.id, "1018", a.name, "1215", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()),
                "1216", new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()));
        row(reply, "1021", "1", "1019", a.shAccount, "1394", "1", "1016", a.id);
        row(reply, "1021", "2", "1019", a.szAccount, "1394", "1", "1016", a.id);
        row(reply, "1021", "17", "1019", a.shAccount, "1394", "1", "1016", a.id);
        row(reply, "1021", "21", "1019", a.szAccount, "1394", "1", "1016", a.id);
        return a;
    }

    private void handle(Map<String, String> r, Account a, StringBuilder reply) {
        String function = r.get("21000");
        if ("13008".equals(function)) {
            header(reply, r).append(field("32003", "")).append(field("32002", ""));
            return;
        }
        if ("12010".equals(function)) {
            header(reply, r);
            for (String[] t : accountTypes) {
                row(reply, "1021", t[0], "1004", t[1], "6004", t[2]);
            }
            return;
        }
        if (a == null) {
            error(reply, r, -2, "请先登录");
            return;
        }
        String code = r.getOrDefault("1036", "");
        QuoteMarket.Stock stock = stock(code);
        switch (function) {
            case "11102":
                if (stock == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                header(reply, r);
                row(reply, "1036", code, "1037", stock.name, "1021", market(code), "1019", shareAccount(a, code),
                        "1178", price(stock.latest(), stock), "1172", price(stock.prevClose * 11 / 10, stock),
                        "1173", price(stock.prevClose * 9 / 10, stock), "1181", price(stock.latest(), stock),
                        "1156", price(stock.prevClose, stock), "1167", price(stock.latest(), stock));
                return;
            case "11110": {
                if (stock == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                double p = parse(r.get("1041"), latest(stock));
                long max = "1".equals(r.get("1026")) ? available(a, code) : (long) (a.cash / p / 100) * 100;
                header(reply, r);
                row(reply, "1036", code, "1061", String.valueOf(max), "1078", money(a.cash));
                return;
            }
            case "11116":
            case "12650":
                order(r, a, stock, code, reply);
                return;
            case "11114":
                for (Order o : a.orders) {
                    if (o.no.equals(r.get("1042")) && !o.cancelled && o.dealShares < o.shares) {
                        o.cancelled = true;
                        if (o.direction == 0) {
                            double rest = o.price * (o.shares - o.dealShares);
                            a.frozen -= rest;
                            a.cash += rest;
                        }
                        header(reply, r).append(field("21009", "撤单成功"));
                        row(reply, "1042", o.no);
                        return;
                    }
                }
                error(reply, r, -5, "该委托不能撤单");
                return;
            case "11132":
            case "11134":
            case "11136":
            case "12656":
            case "12658":
            case "12660": {
                // 12656/12658/12660: the same lists of the HK connect orders (5-digit codes)
                boolean hk = function.startsWith("126");
                String kind = hk ? String.valueOf(Integer.parseInt(function) - 12656 + 11132) : function;
                List<Order> list = new ArrayList<>();
                for (Order o : a.orders) {
                    boolean open = !o.cancelled && o.dealShares < o.shares;
                    if (hk != (o.code.length() == 5)) {
                        continue;
                    }
                    if (kind.equals("11134") || (kind.equals("11132") && open)
                            || (kind.equals("11136") && o.dealShares > 0)) {
                        list.add(o);
                    }
                }
                int start = (int) parse(r.get("1206"), 0);
                int count = (int) parse(r.get("1277"), list.size());
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (int i = start; i < list.size() && i < start + count; i++) {
                    Order o = list.get(i);
                    row(reply, "1042", o.no, "1036", o.code, "1037", o.name, "1019", shareAccount(a, o.code),
                            "1021", market(o.code), "1026", String.valueOf(o.direction), "1027", o.direction == 0 ? "买入" : "卖出",
                            "1039", o.time, "1041", money(o.price), "1040", String.valueOf(o.shares),
                            "1047", String.valueOf(o.dealShares), "1048", money(o.dealPrice),
                            "1043", o.cancelled ? "已撤单" : o.dealShares == o.shares ? "已成交" : "已报");
                }
                return;
            }
            case "11104": {
                double value = 0;
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    value += e.getValue()[0] * latest(stock(e.getKey()));
                }
                header(reply, r);
                row(reply, "1415", "1", "1028", "0", "1078", money(a.cash), "1079", money(a.cash), "1077", money(a.cash),
                        "1064", money(a.cash + a.frozen), "1065", money(value), "1266", money(a.cash + a.frozen + value),
                        "6099", money(a.cash + a.frozen), "1080", money(a.frozen));
                return;
            }
            case "11146":
            case "12130": {
                header(reply, r).append(field("1289", String.valueOf(a.holdings.size())));
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    QuoteMarket.Stock s = stock(e.getKey());
                    double last = latest(s);
                    double[] h = e.getValue();
                    row(reply, "1036", e.getKey(), "1037", s == null ? "" : s.name, "1019", shareAccount(a, e.getKey()),
                            "1021", market(e.getKey()), "1060", String.valueOf((long) h[0]),
                            "1061", String.valueOf(available(a, e.getKey())), "1062", money(h[1]), "1181", money(last),
                            "1065", money(h[0] * last), "1064", money((last - h[1]) * h[0]));
                }
                return;
            }
            case "11120": {
                double amount = parse(r.get("1041"), 0);
                boolean toBank = "1".equals(r.get("1026"));
                if (amount <= 0 || (toBank && amount > a.cash)) {
                    error(reply, r, -6, amount <= 0 ? "转账金额无效" : "可取资金不足");
                    return;
                }
                a.cash += toBank ? -amount : amount;
                header(reply, r).append(field("21009", "转账成功"));
                row(reply, "1078", money(a.cash));
                return;
            }
            case "12924":
            case "12938": {
                header(reply, r);
                for (NewShare n : newShares.values()) {
                    if (code.isEmpty() || code.equals(n.code)) {
                        row(reply, "1036", n.code, "1037", n.name, "1021", n.market, "1019", "1".equals(n.market) ? a.shAccount : a.szAccount,
                                "1116", money(n.price), "2323", String.valueOf(n.limit), "6138", String.valueOf(quota(a, n.market)),
                                "1285", today());
                    }
                }
                return;
            }
            case "12556":
            case "12558":
                header(reply, r);
                row(reply, "1021", "1", "1019", a.shAccount, "1060", String.valueOf(quota(a, "1")), "6288", "0");
                row(reply, "1021", "2", "1019", a.szAccount, "1060", String.valueOf(quota(a, "2")));
                return;
            case "12508":
            case "12512": {
                NewShare n = newShares.get(code);
                long shares = (long) parse(r.get("1040"), 0);
                if (n == null) {
                    error(reply, r, -4, "该证券今日不能申购");
                    return;
                }
                if (shares <= 0 || shares > Math.min(n.limit, quota(a, n.market))) {
                    error(reply, r, -7, "申购数量超过可申购额度");
                    return;
                }
                for (Order o : a.subscriptions) {
                    if (o.code.equals(code)) {
                        error(reply, r, -10, "同一新股只能申购一次");
                        return;
                    }
                }
                Order o = new Order();
                o.no = String.valueOf(++orderNo);
                o.account = a.id;
                o.code = code;
                o.name = n.name;
                o.price = n.price;
                o.shares = shares;
                o.time = today();
                a.subscriptions.add(o);
                header(reply, r);
                row(reply, "1042", o.no);
                return;
            }
            case "11148":
            case "12510": {
                header(reply, r).append(field("1289", String.valueOf(a.subscriptions.size())));
                long first = 100000001L;
                for (Order o : a.subscriptions) {
                    String market = newShares.get(o.code).market;
                    long numbers = o.shares / ("1".equals(market) ? 1000 : 500);
                    row(reply, "1036", o.code, "1037", o.name, "1021", market, "1019", "1".equals(market) ? a.shAccount : a.szAccount,
                            "1056", o.time, "1057", String.valueOf(first), "1058", String.valueOf(numbers),
                            "1047", String.valueOf(o.shares), "1116", money(o.price));
                    first += numbers;
                }
                return;
            }
            case "12024":
            case "12522":
                header(reply, r).append(field("1289", "0"));
                return;
            default:
                error(reply, r, -1, "该功能暂未开通");
        }
    }

    /** Subscription quota of a market: 1000 shares for each 10000 yuan held in Shanghai, 500 for each 5000 in Shenzhen. */
    private long quota(Account a, String market) {
        double value = 0;
        for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
            if (market.equals(market(e.getKey()))) {
                value += e.getValue()[0] * latest(stock(e.getKey()));
            }
        }
        return "1".equals(market) ? (long) (value / 10000) * 1000 : (long) (value / 5000) * 500;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    private void order(Map<String, String> r, Account a, QuoteMarket.Stock stock, String code, StringBuilder reply) {
        int direction = (int) parse(r.get("1026"), -1);
        double price = parse(r.get("1041"), 0);
        long shares = (long) parse(r.get("1040"), 0);
        if (stock == null) {
            error(reply, r, -4, "证券代码不存在");
            return;
        }
        if ((direction != 0 && direction != 1) || price <= 0 || shares <= 0 || (direction == 0 && shares % 100 != 0)) {
            error(reply, r, -7, "委托价格或数量无效");
            return;
        }
        if (direction == 0 && price * shares > a.cash) {
            error(reply, r, -8, "可用资金不足");
            return;
        }
        if (direction == 1 && shares > available(a, code)) {
            error(reply, r, -9, "可卖股份不足");
            return;
        }
        Order o = new Order();
        o.no = String.valueOf(++orderNo);
        o.account = a.id;
        o.code = code;
        o.name = stock.name;
        o.direction = direction;
        o.price = price;
        o.shares = shares;
        o.time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        a.orders.add(o);
        if (direction == 0) {
            a.cash -= price * shares;
            a.frozen += price * shares;
        }
        double last = latest(stock);
        if (direction == 0 ? price >= last : price <= last) {
            o.dealShares = shares;
            o.dealPrice = last;
            double[] h = a.holdings.get(code);
            if (direction == 0) {
                a.frozen -= price * shares;
                a.cash += (price - last) * shares;
                if (h == null) {
                    a.holdings.put(code, new double[] {shares, last});
                } else {
                    h[1] = (h[0] * h[1] + shares * last) / (h[0] + shares);
                    h[0] += shares;
                }
            } else {
                a.cash += last * shares;
                h[0] -= shares;
                if (h[0] == 0) {
                    a.holdings.remove(code);
                }
            }
        }
        header(reply, r).append(field("21009", "委托已提交，合同号：" + o.no));
        row(reply, "1042", o.no);
    }

    // ---------------------------------------------------------------- state helpers

    private QuoteMarket.Stock stock(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        if (hkStocks.containsKey(code)) {
            return hkStocks.get(code);
        }
        QuoteMarket.Stock s = market.get((code.startsWith("6") ? "SH" : "SZ") + code);
        return s == null ? market.get(code) : s;
    }

    private static String market(String code) {
        return code.startsWith("6") ? "1" : "2";
    }

    private static String shareAccount(Account a, String code) {
        return code.startsWith("6") ? a.shAccount : a.szAccount;
    }

    private static double latest(QuoteMarket.Stock s) {
        return s == null ? 0 : s.latest() / Math.pow(10, s.decimals);
    }

    private static String price(int value, QuoteMarket.Stock s) {
        return money(value / Math.pow(10, s.decimals));
    }

    /** Shares that can be sold: held less those in open sell orders. */
    private static long available(Account a, String code) {
        double[] h = a.holdings.get(code);
        long n = h == null ? 0 : (long) h[0];
        for (Order o : a.orders) {
            if (o.direction == 1 && o.code.equals(code) && !o.cancelled) {
                n -= o.shares - o.dealShares;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- text and packets

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String f : text.split("\u0002")[0].split("\u0001")) {
            int eq = f.indexOf('=');
            if (eq > 0) {
                map.put(f.substring(0, eq), f.substring(eq + 1));
            }
        }
        return map;
    }

    private static double parse(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String field(String key, String value) {
        return key + "=" + value + "\u0001";
    }

    private static StringBuilder header(StringBuilder reply, Map<String, String> r) {
        return reply.append('\u0001').append(field("21000", r.get("21000"))).append(field("21008", "0"));
    }

    private static void row(StringBuilder reply, String... keysAndValues) {
        reply.append("\u0002\u0001");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.append(field(keysAndValues[i], keysAndValues[i + 1]));
        }
    }

    private static void error(StringBuilder reply, Map<String, String> r, int code, String message) {
        reply.append('\u0001').append(field("21000", r.get("21000"))).append(field("21008", String.valueOf(code)))
                .append(field("21009", message));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String cString(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    /** A type-12 body: MD5 of the rest, 0, 0, length, length, text, zero padding to 16 bytes; encrypted. */
    private static byte[] seal(byte[] key, byte[] text) throws Exception {
        int length = 16 + 13 + text.length;
        ByteBuffer b = ByteBuffer.allocate((length + 15) / 16 * 16).order(ByteOrder.LITTLE_ENDIAN);
        b.position(16);
        b.putInt(0).put((byte) 0).putInt(text.length).putInt(text.length).put(text);
        byte[] plain = b.array();
        System.arraycopy(md5(java.util.Arrays.copyOfRange(plain, 16, plain.length)), 0, plain, 0, 16);
        return aes(Cipher.ENCRYPT_MODE, key, plain);
    }

    private static byte[] frame(int type, int channel, int sequence, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(22 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0).put((byte) 0).put((byte) type).putInt(channel).putInt(sequence).putInt(body.length)
                .putInt(body.length).put(body);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 4, b.capacity() - 4);
        b.putInt(0, (int) crc.getValue());
        return b.array();
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(java.util.Arrays.copyOf(key, 16), "AES"));
        return c.doFinal(data);
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
