package com.android.dazhihui.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the quote server (the market data server behind com.android.dazhihui.network, which
 * can't be had here). It listens on loopback and speaks the app's packet protocol: each packet is a
 * marker byte, the 2-byte function id, a flag byte, a reserved byte, the 2-byte body length and the
 * body, all little-endian (as PacketRequest writes and ResponsePacket reads). Every connection
 * carries one request; the server answers each packet it knows in one write, from the market of
 * {@link QuoteMarket} (market.txt), then closes. Known requests:
 * <ul>
 * <li>2939 static data: code (a bare six-digit one, as the reverse repo lending sends, is that of the one market, Shanghai
 * or Shenzhen, that has those digits; HH or HZ and five digits, as the HK connect order form sends, the HK stock HK and those digits); answers code, name, type, decimals, 0, previous close, limit up,
 * limit down, float and total shares in hands, the volumes' unit (compact ints), 0 (byte), 0, a three-board stock's level (byte: 1 基础层,
 * 2 创新层; else 0), 0 (short), 0, "", 0 (short) and its transfer mode (byte: 'T' 协议, 'M' 做市, 'B' 集合竞价+连续竞价,
 * 'C' 集合竞价; else 0). A text that names no one stock is answered as the search (2943) where it finds some, as the
 * search screens (PorSearchStockScreen, SearchStockFragment) read it, else with an empty body.</li>
 * <li>2940 dynamic data: code (as 2939); answers 0 (1 would mark a futures contract, whose settlement price, open
 * interest and its change follow the average; the market holds none), latest, open, high, low, volume,
 * amount (in 10000 yuan, as the chart's title reads it; compact), inner (sell) volume, last minute's
 * volume, average, then the bid-ask ratio, 10 and the queue: five sell levels from the fifth to the
 * first, then five buy levels from the first to the fifth (price, volume); an index has no queue (0).</li>
 * <li>2941 trade ticks (one a minute): code, index, step; answers type, the first tick's index,
 * rows, and per tick time HHMMSS, price (top bit set when it rose), volume and, for a stock, amount.</li>
 * <li>2942 minute chart: code, start index; answers 0, decimals, type, start, rows, and from start
 * each minute: time HHMM, price, volume so far, average price.</li>
 * <li>2944 bars: code, period, end, count, 2; answers 0, rows, and the last count bars of the period: date, open,
 * high, low, close, volume and amount (in 10000 yuan; compact). The periods are the chart page's (KChartContainer):
 * 7 days (today's bar made from the minutes), 8 weeks and 9 months (made from the days, each dated its last day),
 * 1 to 5 bars of 1, 5, 15, 30 and 60 minutes, made from the earlier days' minutes and today's; no file of the first
 * commit gives a minute bar's date, so the page and this server share one: MMddHHmm, the end of its minutes
 * ({@link #bars}).</li>
 * <li>2945 five-day minutes, a form that the chart page (StockChartFragment) and this stand-in share, as no file of
 * the first commit gives one: code, the number of days; answers that many days at most (the earlier days' minutes of
 * market.txt, then today's), oldest first: the count (byte), then per day its date yyyymmdd, previous close, the
 * points (short) and per minute its time HHMM, price, average price and volume.</li>
 * <li>3010 cost distribution (筹码) of the day bars, a form that no file of the app's first version gives, so the
 * chart page (StockChartFragment) and this server share it: code, count (short: the newest days wanted); answers
 * the code and rows (short), and per day (oldest first) its date, decimals (byte), the percent of the chips
 * below its close (byte), the average cost, the big holders' average cost and the 90% and 70% ranges' low and
 * high (texts with the decimals), the price levels (short) and per level its price, its chips and the big
 * holders' chips (hands, compact). Worked out from the stock's day bars ({@link #chips}); an index gets no rows.</li>
 * <li>2206 an index's breadth: code; answers the numbers of its members (shorts) above, at and below their
 * previous close, then four ints that the market pages skip (0).</li>
 * <li>2943 / 3346 search: text; answers the count and code, name, type (3346 adds 0, 0, 0 and an
 * 8-byte extended status).</li>
 * <li>2955 / 2990 lists: id, field mask (short / int), then for id 106 or 107 the codes, else sort
 * field (1 percent, 2 latest, 3 amount, 4 volume, 5 change, 17 the day's money flow in less out, 20 volume ratio, 21 turnover,
 * 25 five minutes' change), order (0 descending), start and count
 * of the market list id; answers id, the mask of the fields served, total, rows, and per stock:
 * code, name, decimals, type, previous close, open, latest, high, low, amount (in 10000 yuan, as the
 * self-stock table reads it), the fields of the mask's low bits as {@link #fields2955} writes them; then with bit 22 of a
 * 2990 mask a repo's occupied days (the term that ends its name, GC001: 1), with bit 29 an 8-byte extended status (0).</li>
 * <li>3003 self-stock groups: a text sub-packet (byte 2, sub id, 0, JSON with the user's "Uname"),
 * answered in the same form with a JSON reply ("Code" 0 when done). The groups are kept per user
 * while the server runs: 201 lists them ("Groups": [position, id, name, version]; a user without
 * groups first gets the fixed first group 自选股), 202 adds one
 * ("GrpName"; 3 bad name, 4 name taken, 5 over {@value #MAX_GROUPS} groups), 203 deletes one
 * ("GrpID"), 204 renames one ("GrpID", "NewGrpName"), 206 changes its stocks ("Action" 0 add the
 * codes in front, 1 remove them, 2 set the list; 6 over {@value #MAX_GROUP_STOCKS} stocks), 207 lists
 * its stocks ("Stocks"; Code 1 when it has none). 202 and 206 answer the group's id and new version
 * ("GrpID", "GrpVer"); an unknown group gets Code -1.</li>
 * <li>2310 a fund's static data (as 2939); 2311 its net values: code; answers the count and per day
 * date, unit and cumulative net value (N records of market.txt); 2315 its overview text (G record);
 * 2312 / 2313 / 2314 its holdings, share changes and share structure (H, Q, T records, {@link #fundTable}).</li>
 * <li>2969 a stock's plate: code; answers 1, the code, name, decimals, latest, previous close and count of
 * stocks of the plate of list 100 that holds it, else 0 ({@link #stockPlate}); 2200 its type: code; answers
 * code, name and type.</li>
 * <li>2998 AH price list: start, count, order; answers the A/H pairs of market.txt by the ratio of
 * their prices ({@link #ahList}).</li>
 * <li>3001 price warnings: byte 2 and one sub-packet, 340 add / 341 delete / 347 list, kept per
 * user while the server runs ({@link #warnRequest}).</li>
 * <li>3012 level-2 queue: byte 2 and one sub-packet (id, 0, length, 0, body), answered in that form
 * ({@link #level2}).</li>
 * <li>1004 business outlets, from outlets.txt ({@link #outlets}).</li>
 * <li>2972 sub-packet 175: a QR login's confirmation, kept while the server runs ({@link #qrLogin}).</li>
 * <li>1003 the server list, answered as 1000: the app servers (none) and the quote servers (this one).</li>
 * <li>3333 a three-board tender offer's quote (market.txt's O lines), as ThreeTradeTenderOffer asks it when an offer code is
 * typed: code (SO and the offer code), field mask (long: bits 0 to 8); answers the price and rate decimals (2, 2), the mask
 * served and per bit the offer code, name, subject code, state (byte 0: no screen reads it), shares
 * offered (long), direction (byte: 1 收购, 2 回购), start and end day, purchase and repurchase price (the offer's price
 * on its direction's side, else 0) and the subject's latest (compact ints); an unknown offer's name is "--" (no quote).
 * Its subject is asked as SO and six digits (2939): the stock of those digits, as a bare code.</li>
 * </ul>
 * The 北交所 page's lists are 2990's list 47 (market.txt's Beijing stocks); the 科创板 page's (MarketKCFragment) are 2990's
 * list 72 (the STAR stocks; its titles open 2955's list 72) and 74 (those in their first days, no price limit), its index cells 2990's list 107. Other packets (session 2925, version 2946,
 * closing 2963 ...) get no answer, and these no run of this build sends:
 * <ul>
 * <li>3402 (the 北交所 page's lists with a 64-bit mask, list 8300): only when SUPPORT_LONG_FIELD_MASK is on, off here.</li>
 * <li>2972's sub-packets 125 (the encryption key) and 151 (the token): only UserManager's own account login
 * (login, setLogin, requestTokenPacket) sends them, and nothing in this build calls it.</li>
 * <li>3001's sub-packets 518 (PushNewsScreen) and 521 (MessageListScreen): the message centre opens only from a pushed
 * message's notification, which nothing in this build posts (MessageStore notifies with false only).</li>
 * <li>2602 and 2948 (a stock query and the market type added to a session request): only with AppConfig2's
 * attachStockQuery / attachMarketType and a session id, which nothing sets.</li>
 * <li>2929 (an index's contributors, ContributeFragment): only the chart's MinChartListView, out of the build, opens it.</li>
 * <li>2999 (HK broker seats, HkBrokerCache.requestHkData): nothing uses HkBrokerCache.</li>
 * <li>3330, 3331, 3332 (three-board offer lists and details, Stock3330Vo ... Stock3332Vo, and Stock3333Vo's own 3333):
 * nothing uses those classes.</li>
 * </ul>
 */
public final class QuoteServer {

    private final QuoteMarket market;
    private final ServerSocket serverSocket;
    private volatile boolean running = true;
    static final int MAX_GROUPS = 10;
    static final int MAX_GROUP_STOCKS = 100;
    /** Self-stock groups by user name; each group's fields: id, name, version, codes. */
    private final Map<String, List<Group>> groups = new HashMap<>();
    private long lastGroupId;
    private long lastGroupVersion;

    private QuoteServer(QuoteMarket market, int port) throws IOException {
        this.market = market;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "QuoteServer-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1:port (0: a free port) with the market of the data file. */
    public static QuoteServer start(int port) throws IOException {
        return new QuoteServer(QuoteMarket.load(), port);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public QuoteMarket getMarket() {
        return market;
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** java QuoteServer [port]: serves until killed (port 0 or none: a free port, printed). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        QuoteServer server = start(port);
        System.out.println("quote stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "QuoteServer-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int marker = -1;
            // A request is the packets written together: read on while more have arrived.
            do {
                byte[] head = new byte[7];
                in.readFully(head);
                if (marker < 0) {
                    marker = head[0] & 0xFF;
                }
                int funcId = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
                byte[] body = new byte[(head[5] & 0xFF) | (head[6] & 0xFF) << 8];
                in.readFully(body);
                // A 2939 text that names no one stock but finds some (a code's start, a pinyin abbreviation) is
                // answered as the search, a 2943 packet, as the search screens read it; one that finds none, an empty 2939.
                String text = funcId == 2939 ? new Req(body).string() : null;
                funcId = text != null && stock(text) == null && !market.search(text).isEmpty() ? 2943 : funcId;
                byte[] answer = answer(funcId, body);
                if (answer != null) {
                    writePacket(reply, marker, funcId == 1003 ? 1000 : funcId, answer);
                }
                if (in.available() == 0) {
                    Thread.sleep(30);
                }
            } while (in.available() > 0);
            if (reply.size() > 0) {
                OutputStream out = s.getOutputStream();
                out.write(reply.toByteArray());
                out.flush();
                // Lets the client take the answer before the connection closes.
                Thread.sleep(200);
            }
        } catch (SocketException ignored) {
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void writePacket(ByteArrayOutputStream out, int marker, int funcId, byte[] body) {
        out.write(marker);
        out.write(funcId & 0xFF);
        out.write(funcId >>> 8 & 0xFF);
        out.write(0);
        out.write(0);
        out.write(body.length & 0xFF);
        out.write(body.length >>> 8 & 0xFF);
        out.write(body, 0, body.length);
    }

    /** The body that answers one request packet, or null when it gets none. */
    byte[] answer(int funcId, byte[] body) {
        Req req = new Req(body);
        Out out = new Out();
        switch (funcId) {
            case 1003:
                // no app server, one quote server: this one
                out.s(0);
                out.s(1);
                out.string("127.0.0.1:" + serverSocket.getLocalPort());
                break;
            case 2939:
                staticData(req, out);
                break;
            case 2940:
                dynamicData(req, out);
                break;
            case 2941:
                ticks(req, out);
                break;
            case 2942:
                minutes(req, out);
                break;
            case 2944:
                days(req, out);
                break;
            case 2945:
                fiveDays(req, out);
                break;
            case 3010:
                chips(req, out);
                break;
            case 2206:
                breadth(req, out);
                break;
            case 2943:
            case 3346:
                search(req, out, funcId == 3346);
                break;
            case 2955:
            case 2990:
                list(req, out, funcId == 2990);
                break;
            case 2310:
                staticData(req, out);
                break;
            case 2311:
                netValues(req, out);
                break;
            case 2312:
            case 2313:
            case 2314:
                fundTable(funcId, req, out);
                break;
            case 2315:
                QuoteMarket.Stock fund = market.get(req.string());
                if (fund == null) {
                    return null;
                }
                out.string(fund.overview);
                break;
            case 2969:
                stockPlate(req, out);
                break;
            case 2200:
                QuoteMarket.Stock typed = market.get(req.string());
                if (typed == null) {
                    return null;
                }
                out.string(typed.code);
                out.string(typed.name);
                out.b(typed.type);
                break;
            case 2998:
                ahList(req, out);
                break;
            case 3012:
                if (req.u8() != 2) {
                    return null;
                }
                level2(req, out);
                break;
            case 3003:
                if (req.u8() != 2) {
                    return null;
                }
                groupRequest(req, out);
                break;
            case 3001:
                if (req.u8() != 2 || !warnRequest(req, out)) {
                    return null;
                }
                break;
            case 1004:
                outlets(req, out);
                break;
            case 3333:
                tenderOffer(req, out);
                break;
            case 2972:
                if (req.u8() != 2 || !qrLogin(req, out)) {
                    return null;
                }
                break;
            default:
                return null;
        }
        return out.bytes();
    }

    /** The stock a request names; a bare six-digit code (as the reverse repo lending asks, or SO and six, as the tender offer form asks its subject) is the Shanghai or the Shenzhen one, where only one has it; HH or HZ and five digits (the HK connect order form's) the HK stock. */
    private QuoteMarket.Stock stock(String code) {
        if (code.matches("H[HZ]\\d{5}")) {
            return market.get("HK" + code.substring(2));
        }
        if (code.matches("(SO)?\\d{6}")) {
            code = code.substring(code.length() - 6);
            QuoteMarket.Stock sh = market.get("SH" + code), sz = market.get("SZ" + code);
            return sh == null ? sz : sz == null ? sh : null;
        }
        return market.get(code);
    }

    private void staticData(Req req, Out out) {
        QuoteMarket.Stock s = stock(req.string());
        if (s == null) {
            return;
        }
        out.string(s.code);
        out.string(s.name);
        out.b(s.type);
        out.b(s.decimals);
        out.s(0);
        out.i(s.prevClose);
        // the STAR board's (688) band is 20%, as the trade stand-in's 11102 gives it
        boolean star = s.code.startsWith("SH688");
        out.i(s.isIndex() ? 0 : (int) Math.round(s.prevClose * (star ? 1.2 : 1.1)));
        out.i(s.isIndex() ? 0 : (int) Math.round(s.prevClose * (star ? 0.8 : 0.9)));
        out.i(compact(s.floatShares / 100));
        out.i(compact(s.totalShares / 100));
        out.b(0);
        out.i(0);
        out.b(s.level);
        out.s(0);
        out.i(0);
        out.string("");
        out.s(0);
        out.b(s.transfer);
    }

    private void dynamicData(Req req, Out out) {
        QuoteMarket.Stock s = stock(req.string());
        if (s == null) {
            return;
        }
        int last = s.minutePrices.length - 1;
        int[][] queue = s.queue();
        long bids = 0;
        long asks = 0;
        for (int k = 0; k < 5; k++) {
            bids += queue[k][1];
            asks += queue[5 + k][1];
        }
        out.b(0);
        out.i(s.latest());
        out.i(s.open());
        out.i(s.high());
        out.i(s.low());
        out.i(compact(s.volume()));
        out.i(wan(s.amount()));
        out.i((int) s.innerVolume());
        out.i(last < 0 ? 0 : (int) s.minuteVolumes[last]);
        out.i(s.averageUpTo(last));
        out.s(bids + asks == 0 ? 0 : (int) Math.round((bids - asks) * 10000.0 / (bids + asks)));
        out.s(s.isIndex() ? 0 : 10);
        for (int k = 4; k >= 0 && !s.isIndex(); k--) {
            out.i(queue[5 + k][0]);
            out.i(queue[5 + k][1]);
        }
        for (int k = 0; k < 5 && !s.isIndex(); k++) {
            out.i(queue[k][0]);
            out.i(queue[k][1]);
        }
    }

    /** The hands of one order at most: a level's volume is split into such orders, the last one the rest. */
    static final int ORDER_LOT = 500;

    /**
     * 1000 (code): 1, code, decimals, the buy and the sell level counts (5, 5), then per level its
     * number (buy -1 to -5, sell 1 to 5), price, volume and order count, unpacked (the layout the
     * stand-in DzhNative.qxpkBuySell reads). 1001 (code, price, side: 0 sell, 1 buy): 1, code,
     * decimals, price, side, the payload's int count, 0 (not packed) and the payload: the level's
     * order count, then each order in shares.
     */
    private void level2(Req req, Out out) {
        int sub = req.u16();
        req.u16();
        req.u16();
        req.i32();
        QuoteMarket.Stock s = market.get(req.string());
        if (s == null || (sub != 1000 && sub != 1001)) {
            return;
        }
        int[][] queue = s.queue();
        Out body = new Out();
        body.i(1);
        body.string(s.code);
        body.b(s.decimals);
        if (sub == 1000) {
            body.i(5);
            body.i(5);
            for (int k = 0; k < 10; k++) {
                body.i(k < 5 ? -(k + 1) : k - 4);
                body.i(queue[k][0]);
                body.i(queue[k][1]);
                body.i((queue[k][1] + ORDER_LOT - 1) / ORDER_LOT);
            }
        } else {
            int price = req.i32();
            int side = req.u8();
            int volume = 0;
            for (int k = side == 0 ? 5 : 0; k < (side == 0 ? 10 : 5); k++) {
                volume = queue[k][0] == price ? queue[k][1] : volume;
            }
            Out orders = new Out();
            int n = (volume + ORDER_LOT - 1) / ORDER_LOT;
            orders.i(n);
            for (int left = volume; left > 0; left -= ORDER_LOT) {
                orders.i(Math.min(left, ORDER_LOT) * 100);
            }
            body.i(price);
            body.b(side);
            body.i(n + 1);
            body.s(0);
            body.s(orders.buf.size());
            body.buf.writeBytes(orders.bytes());
        }
        out.b(2);
        out.s(sub);
        out.s(0);
        out.s(body.buf.size());
        out.i(0);
        out.buf.writeBytes(body.bytes());
    }

    private void minutes(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        int start = Math.max(0, req.u16());
        if (s == null) {
            return;
        }
        int n = s.minutePrices.length;
        start = Math.min(start, n);
        out.b(0);
        out.b(s.decimals);
        out.b(s.type);
        out.s(start);
        out.s(n - start);
        for (int i = start; i < n; i++) {
            out.i(QuoteMarket.minuteTime(i));
            out.i(s.minutePrices[i]);
            out.i((int) s.volumeUpTo(i));
            out.i(s.averageUpTo(i));
        }
    }

    /** Trade ticks, one a minute: up to |step| ticks before index (step < 0) or from it; the newest when index <= 0. */
    private void ticks(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        int index = req.i32();
        int step = (short) req.u16();
        if (s == null) {
            return;
        }
        int n = s.minutePrices.length;
        int count = Math.max(1, Math.abs(step));
        int start;
        int end;
        if (index <= 0 || (step < 0 && index > n)) {
            end = n;
            start = Math.max(0, end - count);
        } else if (step < 0) {
            end = index;
            start = Math.max(0, end - count);
        } else {
            start = Math.min(index, n);
            end = Math.min(n, start + count);
        }
        out.b(s.type);
        out.i(start);
        out.s(end - start);
        for (int i = start; i < end; i++) {
            int before = i == 0 ? s.prevClose : s.minutePrices[i - 1];
            out.i(QuoteMarket.minuteTime(i) * 100);
            out.i(s.minutePrices[i] | (s.minutePrices[i] > before ? 0x80000000 : 0));
            out.i((int) s.minuteVolumes[i]);
            if (s.type == 1) {
                out.i(compact(s.amountUpTo(i) - s.amountUpTo(i - 1)));
            }
        }
    }

    private void days(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        int period = req.u8();
        req.i32();
        int count = req.u16();
        if (s == null) {
            return;
        }
        List<long[]> all = bars(s, period);
        int from = Math.max(0, all.size() - Math.max(0, count));
        out.b(0);
        out.s(all.size() - from);
        for (int i = from; i < all.size(); i++) {
            long[] d = all.get(i);
            out.i((int) d[0]);
            out.i((int) d[1]);
            out.i((int) d[2]);
            out.i((int) d[3]);
            out.i((int) d[4]);
            out.i(compact(d[5]));
            out.i(wan(d[6]));
        }
    }

    /** Minutes in a bar of the minute periods 1 to 5. */
    private static final int[] PERIOD_MINUTES = {1, 5, 15, 30, 60};

    /**
     * The bars of a period, oldest first: date, open, high, low, close, volume (hands) and amount (yuan). Days,
     * weeks (Monday to Friday) and months are made from the days; a minute period's bars from each day's minutes,
     * a minute point i (from 09:30; the midday break skipped) in the bar that ends at least i minutes after 09:30
     * (the first point, 09:30, in the first bar), so 5 minutes' bars end at 09:35, 09:40 ... 11:30, 13:05 ... 15:00.
     */
    private static List<long[]> bars(QuoteMarket.Stock s, int period) {
        List<long[]> bars = new ArrayList<>();
        long group = Long.MIN_VALUE;
        if (period >= 1 && period <= PERIOD_MINUTES.length) {
            int n = PERIOD_MINUTES[period - 1];
            TreeMap<Integer, QuoteMarket.Stock> days = new TreeMap<>(s.pastMinutes);
            if (s.minutePrices.length > 0) {
                days.put(today(s), s);
            }
            for (Map.Entry<Integer, QuoteMarket.Stock> day : days.entrySet()) {
                QuoteMarket.Stock d = day.getValue();
                for (int i = 0; i < d.minutePrices.length; i++) {
                    int end = Math.max(1, (i + n - 1) / n) * n;
                    int clock = end <= 120 ? 570 + end : 780 + end - 120;
                    long p = d.minutePrices[i];
                    long[] bar = {day.getKey() % 10000 * 10000L + clock / 60 * 100 + clock % 60, p, p, p, p,
                            d.minuteVolumes[i], Math.round(d.barAmount(i))};
                    group = addBar(bars, bar, bar[0], group);
                }
            }
            return bars;
        }
        for (long[] d : s.daysWithToday(today(s))) {
            // The day's amount: today's, or an earlier day's with its minutes (an index's its members'), else close x volume.
            QuoteMarket.Stock day = d[0] == today(s) ? s : s.pastMinutes.get((int) d[0]);
            long[] bar = {d[0], d[1], d[2], d[3], d[4], d[5], day != null ? day.amount() : Math.round(d[4] / Math.pow(10, s.decimals) * d[5] * 100)};
            long key = d[0];
            if (period == 9) {
                key = d[0] / 100;
            } else if (period == 8 && d[0] > 0) {
                key = java.time.LocalDate.parse(String.valueOf(d[0]), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                        .with(java.time.DayOfWeek.MONDAY).toEpochDay();
            }
            group = addBar(bars, bar, key, group);
        }
        return bars;
    }

    /** Adds a bar, or joins it to the last one when both have the same key (the bar's date its last). */
    private static long addBar(List<long[]> bars, long[] bar, long key, long lastKey) {
        if (key != lastKey || bars.isEmpty()) {
            bars.add(bar);
            return key;
        }
        long[] last = bars.get(bars.size() - 1);
        last[0] = bar[0];
        last[2] = Math.max(last[2], bar[2]);
        last[3] = Math.min(last[3], bar[3]);
        last[4] = bar[4];
        last[5] += bar[5];
        last[6] += bar[6];
        return key;
    }

    /** 2945: the last days' minutes, today's last (today: the weekday after the market's last earlier day). */
    private void fiveDays(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        int count = req.u8();
        if (s == null) {
            return;
        }
        TreeMap<Integer, QuoteMarket.Stock> all = new TreeMap<>(s.pastMinutes);
        int last = 0;
        for (QuoteMarket.Stock any : market.stocks.values()) {
            last = any.pastMinutes.isEmpty() ? last : Math.max(last, any.pastMinutes.lastKey());
        }
        if (last > 0 && s.minutePrices.length > 0) {
            all.put(nextWeekday(last), s);
        }
        List<Map.Entry<Integer, QuoteMarket.Stock>> days = new ArrayList<>(all.entrySet());
        days = days.subList(Math.max(0, days.size() - count), days.size());
        out.b(days.size());
        for (Map.Entry<Integer, QuoteMarket.Stock> day : days) {
            QuoteMarket.Stock d = day.getValue();
            out.i(day.getKey());
            out.i(d.prevClose);
            out.s(d.minutePrices.length);
            for (int i = 0; i < d.minutePrices.length; i++) {
                out.i(QuoteMarket.minuteTime(i));
                out.i(d.minutePrices[i]);
                out.i(d.averageUpTo(i));
                out.i((int) d.minuteVolumes[i]);
            }
        }
    }

    /** Price levels of a day's cost distribution at most (the bars' whole range split evenly). */
    private static final int CHIP_LEVELS = 60;

    /**
     * 3010: the cost distribution after each day bar. Day by day the chips held so far shrink by the
     * day's turnover (volume over the float shares) and the day's volume is added, spread over its low
     * to high as a triangle that peaks at (high + low + 2 close) / 4. The big holders' chips are those
     * of the days whose volume is above the bars' mean, shrinking the same way. Each day tells the
     * share of chips at or below its close, the average costs and the price ranges that hold the
     * middle 90% and 70% of the chips. The newest days that fit in one packet are served.
     */
    private void chips(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        int count = req.u16();
        if (s == null) {
            return;
        }
        List<long[]> all = s.isIndex() || s.floatShares <= 0 ? new ArrayList<>() : s.daysWithToday(today(s));
        long lo = Long.MAX_VALUE, hi = Long.MIN_VALUE, volumes = 0;
        for (long[] d : all) {
            lo = Math.min(lo, d[3]);
            hi = Math.max(hi, d[2]);
            volumes += d[5];
        }
        long step = Math.max(1, (hi - lo + CHIP_LEVELS) / CHIP_LEVELS);
        int levels = all.isEmpty() ? 0 : (int) ((hi - lo) / step) + 1;
        double meanVolume = all.isEmpty() ? 0 : (double) volumes / all.size();
        double[] chips = new double[levels], big = new double[levels];
        List<byte[]> days = new ArrayList<>();
        for (long[] d : all) {
            double keep = 1 - Math.min(1, d[5] * 100.0 / s.floatShares);
            long peak = (d[2] + d[3] + 2 * d[4]) / 4;
            int from = (int) ((d[3] - lo) / step), to = (int) ((d[2] - lo) / step);
            double[] weight = new double[levels];
            double weights = 0;
            for (int k = from; k <= to; k++) {
                long p = lo + k * step;
                weight[k] = p <= peak ? (p - d[3] + step) / (double) (peak - d[3] + step)
                        : (d[2] - p + step) / (double) (d[2] - peak + step);
                weights += weight[k];
            }
            for (int k = 0; k < levels; k++) {
                double added = weights > 0 ? d[5] * weight[k] / weights : 0;
                chips[k] = chips[k] * keep + added;
                big[k] = big[k] * keep + (d[5] > meanVolume ? added : 0);
            }
            Out day = new Out();
            day.i((int) d[0]);
            day.b(s.decimals);
            double total = 0, below = 0, cost = 0, bigTotal = 0, bigCost = 0;
            for (int k = 0; k < levels; k++) {
                long p = lo + k * step;
                total += chips[k];
                below += p <= d[4] ? chips[k] : 0;
                cost += p * chips[k];
                bigTotal += big[k];
                bigCost += p * big[k];
            }
            day.b(total > 0 ? (int) Math.round(below * 100 / total) : 0);
            day.string(chipPrice(total > 0 ? cost / total : 0, lo, step, s.decimals));
            day.string(chipPrice(bigTotal > 0 ? bigCost / bigTotal : 0, lo, step, s.decimals));
            for (double share : new double[]{0.05, 0.95, 0.15, 0.85}) {
                double sum = 0;
                int k = 0;
                while (k < levels - 1 && (sum += chips[k]) < total * share) {
                    k++;
                }
                day.string(chipPrice(lo + k * step, lo, step, s.decimals));
            }
            int held = 0;
            for (double c : chips) {
                held += Math.round(c) > 0 ? 1 : 0;
            }
            day.s(held);
            for (int k = 0; k < levels; k++) {
                if (Math.round(chips[k]) > 0) {
                    day.i((int) (lo + k * step));
                    day.i(compact(Math.round(chips[k])));
                    day.i(compact(Math.round(big[k])));
                }
            }
            days.add(day.bytes());
        }
        int from = days.size(), size = 0;
        while (from > 0 && days.size() - from < count && size + days.get(from - 1).length < 65000) {
            size += days.get(--from).length;
        }
        out.string(s.code);
        out.s(days.size() - from);
        for (int i = from; i < days.size(); i++) {
            out.buf.write(days.get(i), 0, days.get(i).length);
        }
    }

    /** A price of the chips as text, on the level nearest to it (so it names a level the answer holds). */
    private static String chipPrice(double price, long lo, long step, int decimals) {
        long level = lo + Math.round((price - lo) / step) * step;
        return java.math.BigDecimal.valueOf(Math.max(0, level), decimals).toPlainString();
    }

    /** 2206: an index's members above, at and below their previous close, then four unused ints. */
    private void breadth(Req req, Out out) {
        QuoteMarket.Stock index = market.get(req.string());
        if (index == null) {
            return;
        }
        int[] counts = new int[3];
        for (String code : index.members) {
            QuoteMarket.Stock s = market.get(code);
            if (s != null) {
                counts[s.latest() > s.prevClose ? 0 : s.latest() == s.prevClose ? 1 : 2]++;
            }
        }
        for (int n : counts) {
            out.s(n);
        }
        for (int k = 0; k < 4; k++) {
            out.i(0);
        }
    }

    /** 2311 a fund's net values: code; answers the count and per day date, unit and cumulative net value. */
    private void netValues(Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        if (s == null) {
            return;
        }
        out.s(s.netValues.size());
        for (int[] day : s.netValues) {
            out.i(day[0]);
            out.i(day[1]);
            out.i(day[2]);
        }
    }

    /**
     * 2312 a fund's holdings (per stock code, name, market value, shares, % of net value, % of float),
     * 2313 its share changes (year, quarter, subscribed, redeemed), 2314 its share structure (A, B,
     * other, float and total shares): code; answers the count and the rows (H, Q, T records).
     */
    private void fundTable(int funcId, Req req, Out out) {
        QuoteMarket.Stock s = market.get(req.string());
        if (s == null) {
            return;
        }
        List<String[]> rows = s.fundTables.getOrDefault(funcId == 2312 ? "H" : funcId == 2313 ? "Q" : "T", new ArrayList<>());
        out.s(rows.size());
        for (String[] row : rows) {
            if (funcId == 2312) {
                QuoteMarket.Stock held = market.get(row[0]);
                out.string(row[0]);
                out.string(held == null ? row[0] : held.name);
            }
            for (int k = funcId == 2312 ? 1 : 0; k < row.length; k++) {
                out.i(Integer.parseInt(row[k]));
            }
        }
    }

    /** Today: the weekday after the stock's last past day, or an index's last earlier day (the market's trading day). */
    private static int today(QuoteMarket.Stock s) {
        if (s.days.isEmpty() && s.pastMinutes.isEmpty()) {
            return 0;
        }
        return nextWeekday(s.days.isEmpty() ? s.pastMinutes.lastKey() : (int) s.days.get(s.days.size() - 1)[0]);
    }

    /** The weekday after a day (yyyymmdd). */
    private static int nextWeekday(int date) {
        java.time.LocalDate next = java.time.LocalDate.parse(String.valueOf(date), java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
        while (next.getDayOfWeek().getValue() > 5) {
            next = next.plusDays(1);
        }
        return Integer.parseInt(next.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    private void search(Req req, Out out, boolean extended) {
        List<QuoteMarket.Stock> found = market.search(req.string());
        out.s(found.size());
        for (QuoteMarket.Stock s : found) {
            out.string(s.code);
            out.string(s.name);
            out.b(s.type);
            if (extended) {
                out.b(0);
                out.i(0);
                out.i(0);
                out.l(0L);
            }
        }
    }

    private void list(Req req, Out out, boolean intMask) {
        int id = req.u16();
        int mask = intMask ? req.i32() : req.u16();
        List<QuoteMarket.Stock> rows = new ArrayList<>();
        int total;
        if (id == 106 || id == 107) {
            int n = req.u16();
            for (int i = 0; i < n; i++) {
                QuoteMarket.Stock s = market.get(req.string());
                if (s != null) {
                    rows.add(s);
                }
            }
            total = rows.size();
        } else {
            int field = req.u8();
            int order = req.u8();
            int start = req.u16();
            int count = req.u16();
            List<QuoteMarket.Stock> ranked = market.ranked(id, field, order);
            total = ranked.size();
            for (int i = start; i < ranked.size() && i < start + count; i++) {
                rows.add(ranked.get(i));
            }
        }
        // Both: the fields of the asked bits whose sizes the app's readers take (FIELDS_2955); 2990 also a repo's occupied
        // days (bit 22) and the extended status (bit 29).
        int served = intMask ? mask & (FIELDS_2955 | 1 << 29 | 1 << 22) : mask & FIELDS_2955;
        out.s(id);
        if (intMask) {
            out.i(served);
        } else {
            out.s(served);
        }
        out.s(total);
        out.s(rows.size());
        for (QuoteMarket.Stock s : rows) {
            out.string(s.code);
            out.string(s.name);
            out.b(s.decimals);
            out.b(s.type);
            out.i(s.prevClose);
            out.i(s.open());
            out.i(s.latest());
            out.i(s.high());
            out.i(s.low());
            out.i(wan(s.amount()));
            fields2955(s, served, out);
            if ((served & (1 << 22)) != 0) {
                out.i(s.type == QuoteMarket.REPO ? Integer.parseInt(s.name.substring(s.name.length() - 3)) : 0);
            }
            if ((served & (1 << 29)) != 0) {
                out.l(0L);
            }
        }
    }

    /** The plate (of list 100) that holds the stock: 1, its code, name, decimals, latest, previous close and count of stocks; 0 when none does. */
    private void stockPlate(Req req, Out out) {
        String code = req.string();
        List<String> plates = market.lists.get(100);
        for (String plateCode : plates == null ? new ArrayList<String>() : plates) {
            QuoteMarket.Stock plate = market.get(plateCode);
            if (plate != null && plate.members.contains(code)) {
                out.s(1);
                out.string(plate.code);
                out.string(plate.name);
                out.b(plate.decimals);
                out.i(plate.latest());
                out.i(plate.prevClose);
                out.s(plate.members.size());
                return;
            }
        }
        out.s(0);
    }

    /**
     * The AH price list (2998): start, count, order (1 highest ratio first); answers the pairs'
     * total, the start, the rows, and per pair the A share's latest, previous close and decimals, the
     * H share's, the ratio of the A price to the H price in thousandths, the A code, the name and the
     * H code.
     */
    private void ahList(Req req, Out out) {
        int start = req.u16();
        int count = req.u16();
        int order = req.u8();
        List<Object[]> rows = new ArrayList<>();
        for (String[] pair : market.ahPairs) {
            QuoteMarket.Stock a = market.get(pair[0]);
            QuoteMarket.Stock h = market.get(pair[1]);
            if (a != null && h != null && h.latest() != 0) {
                long ratio = Math.round(a.latest() * Math.pow(10, h.decimals - a.decimals) * 1000.0 / h.latest());
                rows.add(new Object[]{a, h, (int) ratio});
            }
        }
        rows.sort((x, y) -> order == 1 ? Integer.compare((int) y[2], (int) x[2]) : Integer.compare((int) x[2], (int) y[2]));
        int end = Math.min(rows.size(), start + count);
        out.s(rows.size());
        out.s(start);
        out.s(Math.max(0, end - start));
        for (int i = start; i < end; i++) {
            QuoteMarket.Stock a = (QuoteMarket.Stock) rows.get(i)[0];
            QuoteMarket.Stock h = (QuoteMarket.Stock) rows.get(i)[1];
            out.i(a.latest());
            out.i(a.prevClose);
            out.b(a.decimals);
            out.i(h.latest());
            out.i(h.prevClose);
            out.b(h.decimals);
            out.i((int) rows.get(i)[2]);
            out.string(a.code);
            out.string(a.name);
            out.string(h.code);
        }
    }

    /** Bits of a 2955 mask served: 0, 3 to 8, 10 to 12 and 15. */
    static final int FIELDS_2955 = 1 | 0x1F8 | 0x1C00 | 1 << 15;

    /**
     * One row's 2955 mask fields in bit order, sized as the self-stock table reads them: 0 a short (0)
     * and the volume (compact), 3 the volume ratio (1/100) against the last five days' average per
     * minute, 4 the turnover (1/10000 of the float), 5 the price's change over the last five minutes
     * (in the price's units: the table's 涨速 divides it by the price), 6 P/E (short), 7 stopped
     * (byte), 8 two ints, 10 four (the first the day's money flowing in, in yuan), 11 short, short, three
     * ints and two bytes, 12 eight ints (the first the money flowing out), 15 T+0 (byte). The money flow is
     * worked out from the day's minutes: a minute's price times its volume flows in when the price rose from
     * the minute before (the first minute's from the previous close), out when it fell ({@link
     * QuoteMarket.Stock#flow}). What market.txt has no data for is 0.
     */
    private static void fields2955(QuoteMarket.Stock s, int mask, Out out) {
        int n = s.minuteVolumes.length;
        if ((mask & 1) != 0) {
            out.s(0);
            out.i(compact(s.volume()));
        }
        if ((mask & 1 << 3) != 0) {
            out.s(s.volumeRatio());
        }
        if ((mask & 1 << 4) != 0) {
            out.s(s.turnover());
        }
        if ((mask & 1 << 5) != 0) {
            int before = n > 5 ? s.minutePrices[n - 6] : s.prevClose;
            out.s(before == 0 ? 0 : s.latest() - before);
        }
        int[] sizes = {2, 1, 8, 0, 16, 18, 32, 0, 0, 1};
        for (int bit = 6; bit <= 15; bit++) {
            if ((mask & 1 << bit) != 0) {
                int flow = bit == 10 || bit == 12 ? 4 : 0;
                if (flow > 0) {
                    out.i((int) s.flow(bit == 10 ? 1 : -1));
                }
                out.buf.write(new byte[sizes[bit - 6] - flow], 0, sizes[bit - 6] - flow);
            }
        }
    }

    /** Price warnings by user name: the warning JSON (as 340 sent it) by stock code. */
    private final Map<String, Map<String, String>> warnings = new HashMap<>();

    /** The price warnings kept for the user (each as 340 sent it, by stock code). */
    public synchronized Map<String, String> warnings(String user) {
        return new LinkedHashMap<>(warnings.getOrDefault(user, Map.of()));
    }

    /**
     * Answers one 3001 price-warning sub-packet (id, 1, length, session id, then strings): 340 (user,
     * client id, token, session, warning JSON) keeps the warning of its "SC", 341 (user, token,
     * device, version, codes) drops those codes' warnings, 347 (user, token, device, version) lists
     * them ({"StkLists": [...]} with each stock's name "SN" and decimals "Pre"). The answer: byte 2,
     * id, 1, length, the session id, 0 (done) and for 347 the JSON. Other ids: false (no answer).
     */
    private synchronized boolean warnRequest(Req req, Out out) {
        int sub = req.u16();
        req.u16();
        req.u16();
        int session = req.i32();
        if (sub != 340 && sub != 341 && sub != 347) {
            return false;
        }
        Map<String, String> mine = warnings.computeIfAbsent(req.string(), k -> new LinkedHashMap<>());
        req.string();
        req.string();
        req.string();
        Out body = new Out();
        body.b(0);
        if (sub == 340) {
            String json = req.string();
            mine.put(jsonString(json, "SC"), json);
        } else if (sub == 341) {
            for (int n = req.u16(); n > 0; n--) {
                mine.remove(req.string());
            }
        } else {
            StringBuilder list = new StringBuilder("{\"StkLists\":[");
            for (Map.Entry<String, String> w : mine.entrySet()) {
                QuoteMarket.Stock s = market.get(w.getKey());
                String json = w.getValue().trim();
                list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                        .append(json, 0, json.length() - 1).append(",\"SN\":")
                        .append(jsonQuote(s == null ? w.getKey() : s.name))
                        .append(",\"Pre\":").append(s == null ? 2 : s.decimals).append('}');
            }
            body.string(list.append("]}").toString());
        }
        out.b(2);
        out.s(sub);
        out.s(1);
        out.s(body.buf.size() + 4);
        out.i(session);
        out.buf.writeBytes(body.bytes());
        return true;
    }

    /** 3333: a three-board tender offer's quote by the bits of the mask asked (see the class comment). */
    private void tenderOffer(Req req, Out out) {
        String code = req.string();
        long mask = (req.i32() & 0xFFFFFFFFL | (long) req.i32() << 32) & 0x1FF;
        String[] o = market.offers.getOrDefault(code.replaceFirst("^SO", ""), new String[]{"O", code, "--", "", "0", "0", "0", "0", "0"});
        QuoteMarket.Stock subject = stock(o[3]);
        int start = Integer.parseInt(o[5]), end = Integer.parseInt(o[6]);
        out.b(2);
        out.b(2);
        out.l(mask);
        Runnable[] fields = {() -> out.string(o[1]), () -> out.string(o[2]), () -> out.string(o[3]),
                () -> out.b(0), () -> out.l(Long.parseLong(o[8])), () -> out.b(Integer.parseInt(o[4])),
                () -> { out.i(compact(start)); out.i(compact(end)); },
                () -> { out.i(o[4].equals("1") ? Integer.parseInt(o[7]) : 0); out.i(o[4].equals("2") ? Integer.parseInt(o[7]) : 0); },
                () -> out.i(subject == null ? 0 : subject.latest())};
        for (int bit = 0; bit < fields.length; bit++) {
            if ((mask & 1L << bit) != 0) {
                fields[bit].run();
            }
        }
    }

    /** The outlets of outlets.txt by city, in the file's order: per outlet its fields after the city. */
    private final Map<String, List<String[]>> outlets = readOutlets();

    static final String OUTLETS_PATH = "stubs/com/android/dazhihui/stub/outlets.txt";

    private static Map<String, List<String[]>> readOutlets() throws IOException {
        File file = new File(OUTLETS_PATH);
        InputStream in = file.isFile() ? new FileInputStream(file) : QuoteServer.class.getResourceAsStream("outlets.txt");
        if (in == null) {
            throw new IOException("outlets not found: " + file.getAbsolutePath());
        }
        Map<String, List<String[]>> byCity = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] f = line.trim().split("\\|", -1);
                    byCity.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, 7));
                }
            }
        }
        return byCity;
    }

    /**
     * 1004 business outlets: a city code (int). Code 0 answers the cities (a string array; a city's
     * code is its place there, from 1); another code answers the count (short) of that city's
     * outlets and per outlet its name, address, phone, detail address, longitude and latitude
     * (strings); an unknown code has none.
     */
    private void outlets(Req req, Out out) {
        int code = req.i32();
        List<String> cities = new ArrayList<>(outlets.keySet());
        if (code == 0) {
            out.s(cities.size());
            cities.forEach(out::string);
            return;
        }
        List<String[]> list = code > 0 && code <= cities.size() ? outlets.get(cities.get(code - 1)) : new ArrayList<>();
        out.s(list.size());
        for (String[] outlet : list) {
            for (String field : outlet) {
                out.string(field);
            }
        }
    }

    /** QR logins confirmed: the user who confirmed each, by the uuid of the code that the other device showed. */
    private final Map<String, String> qrLogins = new LinkedHashMap<>();

    /** The QR logins confirmed so far (uuid to user name). */
    public synchronized Map<String, String> qrLogins() {
        return new LinkedHashMap<>(qrLogins);
    }

    /**
     * Answers a 2972 sub-packet (id, 0, length, body) 175, the confirmation of a scanned QR login
     * (JSON: uname, password, push_id, msg, uuid), in that form with the JSON {"result", "msg"}:
     * 0 when the code is confirmed, 1 when it has no uuid or push id, 2 when it was used before.
     * Other ids: false (no answer).
     */
    private synchronized boolean qrLogin(Req req, Out out) {
        int sub = req.u16();
        req.u16();
        req.u16();
        if (sub != 175) {
            return false;
        }
        String json = req.string();
        String uuid = jsonString(json, "uuid");
        String answer;
        if (uuid.isEmpty() || jsonString(json, "push_id").isEmpty()) {
            answer = "{\"result\":1,\"msg\":\"二维码无效,请重新扫描\"}";
        } else if (qrLogins.containsKey(uuid)) {
            answer = "{\"result\":2,\"msg\":\"二维码已失效,请刷新后重新扫描\"}";
        } else {
            qrLogins.put(uuid, jsonString(json, "uname"));
            answer = "{\"result\":0,\"msg\":\"\"}";
        }
        Out body = new Out();
        body.string(answer);
        out.b(2);
        out.s(sub);
        out.s(0);
        out.s(body.buf.size());
        out.buf.writeBytes(body.bytes());
        return true;
    }

    private static final class Group {
        long id;
        String name;
        long version;
        List<String> codes = new ArrayList<>();
    }

    /** A new group of the name, with a new id and version, at the end of the list. */
    private Group addGroup(List<Group> list, String name) {
        Group g = new Group();
        g.id = ++lastGroupId;
        g.name = name;
        g.version = ++lastGroupVersion;
        list.add(g);
        return g;
    }

    /** Answers one 3003 text sub-packet: sub id, two zero bytes, then the JSON request. */
    private synchronized void groupRequest(Req req, Out out) {
        int sub = req.u16();
        req.u16();
        String json = req.string();
        List<Group> list = groups.computeIfAbsent(jsonString(json, "Uname"), k -> new ArrayList<>());
        Group group = null;
        long id = jsonLong(json, "GrpID");
        for (Group g : list) {
            if (g.id == id) {
                group = g;
            }
        }
        StringBuilder answer = new StringBuilder("{\"Code\":");
        if (sub == 201) {
            if (list.isEmpty()) { // every user has the fixed first group
                addGroup(list, "自选股");
            }
            answer.append("0,\"Groups\":[");
            for (int i = 0; i < list.size(); i++) {
                Group g = list.get(i);
                answer.append(i > 0 ? "," : "").append('[').append(i).append(',').append(g.id).append(',')
                        .append(jsonQuote(g.name)).append(',').append(g.version).append(']');
            }
            answer.append(']');
        } else if (sub == 202 || sub == 204) {
            String name = jsonString(json, sub == 202 ? "GrpName" : "NewGrpName").trim();
            boolean taken = false;
            for (Group g : list) {
                taken |= g.name.equals(name);
            }
            if (name.isEmpty() || name.length() > 16) {
                answer.append(3);
            } else if (taken) {
                answer.append(4);
            } else if (sub == 202 && list.size() >= MAX_GROUPS) {
                answer.append(5);
            } else if (sub == 202) {
                group = addGroup(list, name);
                answer.append("0,\"GrpID\":").append(group.id).append(",\"GrpVer\":").append(group.version);
            } else if (group != null) {
                group.name = name;
                answer.append(0);
            } else {
                answer.append(-1);
            }
        } else if (group == null) {
            answer.append(-1);
        } else if (sub == 203) {
            list.remove(group);
            answer.append(0);
        } else if (sub == 206) {
            List<String> codes = jsonStrings(json, "Stocks");
            List<String> after = new ArrayList<>(group.codes);
            int action = (int) jsonLong(json, "Action");
            if (action == 0) {
                after.removeAll(codes);
                after.addAll(0, codes);
            } else if (action == 1) {
                after.removeAll(codes);
            } else {
                after = codes;
            }
            if (after.size() > MAX_GROUP_STOCKS) {
                answer.append(6);
            } else {
                group.codes = after;
                group.version = ++lastGroupVersion;
                answer.append("0,\"GrpID\":").append(group.id).append(",\"GrpVer\":").append(group.version);
            }
        } else if (sub == 207) {
            answer.append(group.codes.isEmpty() ? 1 : 0).append(",\"Stocks\":[");
            for (int i = 0; i < group.codes.size(); i++) {
                answer.append(i > 0 ? "," : "").append(jsonQuote(group.codes.get(i)));
            }
            answer.append(']');
        } else {
            answer.append(-1);
        }
        answer.append(",\"Msg\":\"\"}");
        out.b(2);
        out.s(sub);
        out.s(0);
        out.string(answer.toString());
    }

    private static final String JSON_TEXT = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    /** The text of a string field of a flat JSON object ("" when absent), escapes undone. */
    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + JSON_TEXT).matcher(json);
        return m.find() ? jsonUnescape(m.group(1)) : "";
    }

    /** A number field of a flat JSON object (0 when absent). */
    static long jsonLong(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** The strings of an array field of a flat JSON object. */
    static List<String> jsonStrings(String json, String key) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (m.find()) {
            Matcher v = Pattern.compile(JSON_TEXT).matcher(m.group(1));
            while (v.find()) {
                values.add(jsonUnescape(v.group(1)));
            }
        }
        return values;
    }

    private static String jsonUnescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'u' && i + 4 < s.length()) {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static String jsonQuote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** An amount in yuan as the packets carry it: in 10000 yuan, rounded, compact (2940, 2944 and 2955 alike). */
    static int wan(double yuan) {
        return compact(Math.round(yuan / 10000.0));
    }

    /**
     * Packs a non-negative value into the 4-byte form PacketReader.readCompactLong reads: as is
     * below 2^30, else shifted right 4, 8 or 12 bits with the top two bits telling which.
     */
    static int compact(long value) {
        long v = Math.max(0, value);
        if (v < (1L << 30)) {
            return (int) v;
        }
        for (int shift = 4, tag = 1; shift <= 12; shift += 4, tag++) {
            if ((v >>> shift) < (1L << 30)) {
                return (int) (v >>> shift) | tag << 30;
            }
        }
        return (int) ((1L << 30) - 1) | 3 << 30;
    }

    /** Reads request fields as PacketWriter writes them (little-endian, strings UTF-8 with a short length). */
    private static final class Req {
        private final byte[] b;
        private int pos;

        Req(byte[] b) {
            this.b = b;
        }

        int u8() {
            return pos < b.length ? b[pos++] & 0xFF : 0;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        int i32() {
            return u16() | u16() << 16;
        }

        String string() {
            int n = Math.min(u16(), b.length - pos);
            String s = new String(b, pos, n, StandardCharsets.UTF_8);
            pos += n;
            return s;
        }
    }

    /** Writes answer fields in the form PacketReader reads. */
    private static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        void b(int v) {
            buf.write(v & 0xFF);
        }

        void s(int v) {
            b(v);
            b(v >>> 8);
        }

        void i(int v) {
            s(v);
            s(v >>> 16);
        }

        void l(long v) {
            i((int) v);
            i((int) (v >>> 32));
        }

        void string(String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            s(bytes.length);
            buf.write(bytes, 0, bytes.length);
        }

        byte[] bytes() {
            return buf.toByteArray();
        }
    }
}
