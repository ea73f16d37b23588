package com.android.dazhihui.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in for the quote server (see {@link QuoteServer}): the small market it serves,
 * read from market.txt (stocks, indexes/plates, minute points, past days and the minutes of the earlier ones, market lists, A/H pairs, fund net values and overviews, three-board tender offers), and what
 * is worked out from it: latest, open, high, low, volume, amount, average, change, percent, money flow,
 * volume ratio, turnover, today's day bar, the five-level trade queue and the orders of a ranked list.
 */
public final class QuoteMarket {

    /** Where the data file lies in the source tree, from the project root. */
    public static final String DATA_PATH = "stubs/com/android/dazhihui/stub/market.txt";

    public static final int MINUTE_START = 930;
    /** Type of a reverse repo (its price the yearly rate in %, its term the name's last three digits). */
    public static final int REPO = 15;
    /** The HK price bands (HKD: from, to) and the least price step of each, the HK stocks' ticks. */
    public static final double[] HK_BANDS = {0.01, 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000, 9995};
    public static final double[] HK_STEPS = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};

    public static final class Stock {
        public String code;
        public String name;
        public String pinyin;
        public int type;
        public int decimals;
        public int prevClose;
        public long floatShares;
        public long totalShares;
        /** A three-board stock's level (1 基础层, 2 创新层) and transfer mode ('T', 'M', 'B', 'C'); 0 for others. */
        public int level;
        public int transfer;
        /** Minute prices and volumes (hands), from 09:30; for an index or plate worked out from its members. */
        public int[] minutePrices = new int[0];
        public long[] minuteVolumes = new long[0];
        /** Past days: date, open, high, low, close, volume. */
        public final List<long[]> days = new ArrayList<>();
        /**
         * Earlier days' minutes (D records; an index's or plate's from its members'), by date: each day as a
         * Stock of its minutes, its previous close the close of the day before it.
         */
        public final TreeMap<Integer, Stock> pastMinutes = new TreeMap<>();
        /** A fund's past net values: date, unit net value, cumulative net value. */
        public final List<int[]> netValues = new ArrayList<>();
        /** A fund's overview text (G record). */
        public String overview = "";
        /** A fund's tables, by record: H holdings (code:market value:shares:% of net value:% of float),
         *  Q share changes (year:quarter:subscribed:redeemed), T share structure (A:B:other:float:total). */
        public final Map<String, List<String[]>> fundTables = new LinkedHashMap<>();
        /** Members of an index or plate; empty for a stock. */
        public final List<String> members = new ArrayList<>();

        public boolean isIndex() {
            return !members.isEmpty();
        }

        public int latest() {
            return minutePrices.length == 0 ? prevClose : minutePrices[minutePrices.length - 1];
        }

        public int open() {
            return minutePrices.length == 0 ? prevClose : minutePrices[0];
        }

        public int high() {
            int h = Integer.MIN_VALUE;
            for (int p : minutePrices) {
                h = Math.max(h, p);
            }
            return minutePrices.length == 0 ? prevClose : h;
        }

        public int low() {
            int l = Integer.MAX_VALUE;
            for (int p : minutePrices) {
                l = Math.min(l, p);
            }
            return minutePrices.length == 0 ? prevClose : l;
        }

        /** Volume in hands up to and including minute i. */
        public long volumeUpTo(int i) {
            long v = 0;
            for (int k = 0; k <= i && k < minuteVolumes.length; k++) {
                v += minuteVolumes[k];
            }
            return v;
        }

        public long volume() {
            return volumeUpTo(minuteVolumes.length - 1);
        }

        /** Amount in yuan up to and including minute i: price times 100 shares a hand. */
        public long amountUpTo(int i) {
            double a = 0;
            for (int k = 0; k <= i && k < minuteVolumes.length; k++) {
                a += minuteAmount(k);
            }
            return Math.round(a);
        }

        /** Minute k's amount in yuan: its price times its volume (in lots of 100). */
        private double minuteAmount(int k) {
            return minutePrices[k] / Math.pow(10, decimals) * minuteVolumes[k] * 100;
        }

        /** An index's or plate's amount in yuan: its members' (deriveIndex); -1 for a stock. */
        public long memberAmount = -1;

        public long amount() {
            return memberAmount >= 0 ? memberAmount : amountUpTo(minuteVolumes.length - 1);
        }

        /** Minute k's amount in yuan: an index's or plate's its members' (deriveIndex), a stock's its own. */
        public double barAmount(int k) {
            return memberMinuteAmounts != null ? memberMinuteAmounts[k] : minuteAmount(k);
        }

        /** An index's or plate's minute amounts in yuan: its members'; null for a stock. */
        public double[] memberMinuteAmounts;

        /** Volume-weighted average price up to minute i, in price units. */
        public int averageUpTo(int i) {
            long v = volumeUpTo(i);
            if (v == 0) {
                return i < 0 || minutePrices.length == 0 ? prevClose : minutePrices[Math.min(i, minutePrices.length - 1)];
            }
            return (int) Math.round(amountUpTo(i) / 100.0 / v * Math.pow(10, decimals));
        }

        public int change() {
            return latest() - prevClose;
        }

        /** Percent change in hundredths of a percent (123 = 1.23%). */
        public int percent() {
            return prevClose == 0 ? 0 : (int) Math.round((latest() - prevClose) * 10000.0 / prevClose);
        }

        /** Sell volume (inner side): minutes whose price fell from the one before. */
        public long innerVolume() {
            long v = 0;
            for (int k = 0; k < minutePrices.length; k++) {
                int before = k == 0 ? prevClose : minutePrices[k - 1];
                if (minutePrices[k] < before) {
                    v += minuteVolumes[k];
                }
            }
            return v;
        }

        /**
         * The money that flowed in today (side 1) or out (side -1), in yuan: a minute's amount (its price times its
         * volume) counts as flowing in when its price rose from the minute before (the first minute's from the
         * previous close), as flowing out when it fell; a minute at the same price counts on neither side.
         */
        public long flow(int side) {
            double a = 0;
            for (int k = 0; k < minutePrices.length; k++) {
                int before = k == 0 ? prevClose : minutePrices[k - 1];
                if (Integer.signum(minutePrices[k] - before) == side) {
                    a += minuteAmount(k);
                }
            }
            return Math.round(a);
        }

        /** Volume ratio (1/100): today's volume a minute against the last five past days' (240 minutes a day); 0 without them. */
        public int volumeRatio() {
            long past = 0;
            for (int k = Math.max(0, days.size() - 5); k < days.size(); k++) {
                past += days.get(k)[5];
            }
            int n = minuteVolumes.length;
            return n == 0 || past == 0 ? 0 : (int) (volume() * 240L * Math.min(5, days.size()) * 100 / n / past);
        }

        /** Turnover in 1/10000 of the float shares. */
        public int turnover() {
            return floatShares == 0 ? 0 : (int) (volume() * 100 * 10000 / floatShares);
        }

        /** Days with today's bar (from the minutes) after the past ones (an index's: its earlier days' minutes'). */
        public List<long[]> daysWithToday(int today) {
            List<long[]> all = new ArrayList<>(days);
            for (Map.Entry<Integer, Stock> day : days.isEmpty() ? pastMinutes.entrySet() : new ArrayList<Map.Entry<Integer, Stock>>()) {
                Stock d = day.getValue();
                all.add(new long[]{day.getKey(), d.open(), d.high(), d.low(), d.latest(), d.volume()});
            }
            if (minutePrices.length > 0) {
                all.add(new long[]{today, open(), high(), low(), latest(), volume()});
            }
            return all;
        }

        /** Trade queue: five buy prices below and five sell prices above the latest, a tick apart (an HK stock's, HK and five digits or the trade stand-in's five: its band's step, HK_STEPS). */
        public int[][] queue() {
            int[][] q = new int[10][2];
            long base = Math.max(1, volume() / Math.max(1, minuteVolumes.length));
            int tick = 1;
            for (int i = 0; code.matches("(HK)?\\d{5}") && i < HK_STEPS.length; i++) {
                tick = latest() >= HK_BANDS[i] * Math.pow(10, decimals) ? (int) Math.round(HK_STEPS[i] * Math.pow(10, decimals)) : tick;
            }
            for (int k = 0; k < 5; k++) {
                q[k][0] = latest() - (k + 1) * tick;
                q[k][1] = (int) (base * (k + 2) / 3);
                q[5 + k][0] = latest() + (k + 1) * tick;
                q[5 + k][1] = (int) (base * (k + 3) / 4);
            }
            return q;
        }
    }

    public final Map<String, Stock> stocks = new LinkedHashMap<>();
    public final Map<Integer, List<String>> lists = new LinkedHashMap<>();
    public final Map<Integer, String> listNames = new LinkedHashMap<>();
    /** A/H pairs: the A-share code and the H-share code of one company. */
    public final List<String[]> ahPairs = new ArrayList<>();
    /** Three-board tender offers (O lines) by offer code: the line's fields. */
    public final Map<String, String[]> offers = new LinkedHashMap<>();

    /** Reads the data file: the path in system property quote.market, else DATA_PATH, else the class path. */
    public static QuoteMarket load() throws IOException {
        String path = System.getProperty("quote.market");
        File file = new File(path != null ? path : DATA_PATH);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                return read(in);
            }
        }
        InputStream in = QuoteMarket.class.getResourceAsStream("market.txt");
        if (in == null) {
            throw new IOException("market data not found: " + file.getAbsolutePath());
        }
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    public static QuoteMarket read(InputStream in) throws IOException {
        QuoteMarket m = new QuoteMarket();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "S":
                case "I": {
                    Stock s = new Stock();
                    s.code = f[1];
                    s.name = f[2];
                    s.pinyin = f[3];
                    s.type = Integer.parseInt(f[4]);
                    s.decimals = Integer.parseInt(f[5]);
                    s.prevClose = Integer.parseInt(f[6]);
                    if (f[0].equals("S")) {
                        s.floatShares = Long.parseLong(f[7]);
                        s.totalShares = Long.parseLong(f[8]);
                        if (f.length > 10) {
                            s.level = Integer.parseInt(f[9]);
                            s.transfer = f[10].charAt(0);
                        }
                    } else {
                        Collections.addAll(s.members, f[7].trim().split("\\s+"));
                    }
                    m.stocks.put(s.code, s);
                    break;
                }
                case "M": {
                    readMinutes(m.stocks.get(f[1]), f[2]);
                    break;
                }
                case "K": {
                    Stock s = m.stocks.get(f[1]);
                    for (String day : f[2].trim().split("\\s+")) {
                        String[] v = day.split(":");
                        long[] row = new long[6];
                        for (int i = 0; i < 6; i++) {
                            row[i] = Long.parseLong(v[i]);
                        }
                        s.days.add(row);
                    }
                    break;
                }
                case "D": {
                    Stock s = m.stocks.get(f[1]);
                    Stock day = new Stock();
                    day.decimals = s.decimals;
                    readMinutes(day, f[3]);
                    s.pastMinutes.put(Integer.parseInt(f[2]), day);
                    break;
                }
                case "L": {
                    List<String> codes = new ArrayList<>();
                    Collections.addAll(codes, f[3].trim().split("\\s+"));
                    m.lists.put(Integer.parseInt(f[1]), codes);
                    m.listNames.put(Integer.parseInt(f[1]), f[2]);
                    break;
                }
                case "G":
                    m.stocks.get(f[1]).overview = f[2];
                    break;
                case "H":
                case "Q":
                case "T":
                    for (String row : f[2].trim().split("\\s+")) {
                        m.stocks.get(f[1]).fundTables.computeIfAbsent(f[0], k -> new ArrayList<>()).add(row.split(":"));
                    }
                    break;
                case "N":
                    for (String day : f[2].trim().split("\\s+")) {
                        String[] v = day.split(":");
                        m.stocks.get(f[1]).netValues.add(new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])});
                    }
                    break;
                case "A":
                    m.ahPairs.add(new String[]{f[1].trim(), f[2].trim()});
                    break;
                case "O":
                    m.offers.put(f[1], f);
                    break;
                default:
                    break;
            }
        }
        for (Stock s : m.stocks.values()) {
            if (s.isIndex()) {
                m.deriveIndex(s);
            }
            // An earlier day's previous close: the close of the past day (K) before it, else of the earlier day before it.
            int close = 0;
            for (Map.Entry<Integer, Stock> e : s.pastMinutes.entrySet()) {
                for (long[] d : s.days) {
                    close = d[0] < e.getKey() ? (int) d[4] : close;
                }
                e.getValue().prevClose = close == 0 ? e.getValue().open() : close;
                close = e.getValue().latest();
            }
        }
        for (Stock s : m.stocks.values()) {
            if (s.isIndex()) {
                m.derivePastMinutes(s);
            }
        }
        return m;
    }

    /** A day's minute points (an M or D line's "price:volume ..."), into its minutes' prices and volumes. */
    private static void readMinutes(Stock s, String points) {
        String[] each = points.trim().split("\\s+");
        s.minutePrices = new int[each.length];
        s.minuteVolumes = new long[each.length];
        for (int i = 0; i < each.length; i++) {
            String[] pv = each[i].split(":");
            s.minutePrices[i] = Integer.parseInt(pv[0]);
            s.minuteVolumes[i] = Long.parseLong(pv[1]);
        }
    }

    /**
     * An index's or plate's earlier days, on the dates that all its members have: as today it moves by
     * their mean percent, each day from the previous close that ends it at the day after's previous close; its
     * volume and amount are theirs.
     */
    private void derivePastMinutes(Stock index) {
        List<Stock> members = new ArrayList<>();
        TreeSet<Integer> dates = null;
        for (String code : index.members) {
            Stock s = stocks.get(code);
            if (s == null) {
                return;
            }
            members.add(s);
            if (dates == null) {
                dates = new TreeSet<>(s.pastMinutes.keySet());
            }
            dates.retainAll(s.pastMinutes.keySet());
        }
        int close = index.prevClose;
        for (int date : dates == null ? new TreeSet<Integer>() : dates.descendingSet()) {
            int n = Integer.MAX_VALUE;
            for (Stock s : members) {
                n = Math.min(n, s.pastMinutes.get(date).minutePrices.length);
            }
            double[] ratio = new double[n];
            Stock day = new Stock();
            day.decimals = index.decimals;
            day.minutePrices = new int[n];
            day.minuteVolumes = new long[n];
            day.memberAmount = 0;
            day.memberMinuteAmounts = new double[n];
            for (Stock s : members) {
                Stock d = s.pastMinutes.get(date);
                day.memberAmount += d.amountUpTo(n - 1);
                for (int i = 0; i < n; i++) {
                    day.memberMinuteAmounts[i] += d.minuteAmount(i);
                    ratio[i] += (double) d.minutePrices[i] / d.prevClose / members.size();
                    day.minuteVolumes[i] += d.minuteVolumes[i];
                }
            }
            day.prevClose = (int) Math.round(close / ratio[n - 1]);
            for (int i = 0; i < n; i++) {
                day.minutePrices[i] = (int) Math.round(day.prevClose * ratio[i]);
            }
            index.pastMinutes.put(date, day);
            close = day.prevClose;
        }
    }

    /** An index or plate moves by the mean percent of its members, minute by minute; its volume and amount are theirs. */
    private void deriveIndex(Stock index) {
        int n = Integer.MAX_VALUE;
        List<Stock> members = new ArrayList<>();
        for (String code : index.members) {
            Stock s = stocks.get(code);
            if (s != null) {
                members.add(s);
                n = Math.min(n, s.minutePrices.length);
            }
        }
        if (members.isEmpty()) {
            return;
        }
        index.minutePrices = new int[n];
        index.minuteVolumes = new long[n];
        index.memberMinuteAmounts = new double[n];
        for (int i = 0; i < n; i++) {
            double ratio = 0;
            for (Stock s : members) {
                ratio += (double) s.minutePrices[i] / s.prevClose;
                index.minuteVolumes[i] += s.minuteVolumes[i];
                index.memberMinuteAmounts[i] += s.minuteAmount(i);
            }
            index.minutePrices[i] = (int) Math.round(index.prevClose * ratio / members.size());
        }
        index.memberAmount = 0;
        for (Stock s : members) {
            index.memberAmount += s.amountUpTo(n - 1);
        }
    }

    public Stock get(String code) {
        return code == null ? null : stocks.get(code.toUpperCase(Locale.ROOT));
    }

    /** Minute time (HHMM) of point i from 09:30, skipping the midday break 11:30-13:00. */
    public static int minuteTime(int i) {
        int minutes = 9 * 60 + 30 + i + (i > 120 ? 89 : 0);
        return minutes / 60 * 100 + minutes % 60;
    }

    /** Stocks whose code, code digits, name or pinyin start with (or, for names, hold) the text. */
    public List<Stock> search(String text) {
        List<Stock> found = new ArrayList<>();
        String t = text == null ? "" : text.trim().toUpperCase(Locale.ROOT);
        if (t.isEmpty()) {
            return found;
        }
        for (Stock s : stocks.values()) {
            if (s.code.startsWith(t) || s.code.substring(2).startsWith(t) || s.pinyin.startsWith(t)
                    || s.name.contains(text.trim())) {
                found.add(s);
            }
        }
        return found;
    }

    /**
     * Sort fields of a ranked list: 0 code, 1 percent, 2 latest, 3 amount, 4 volume, 5 change, 17 the day's money flow
     * (in less out, {@link Stock#flow}), 20 volume ratio, 21 turnover, 25 the change over the last five minutes (1/10000).
     */
    public static long sortValue(Stock s, int field) {
        switch (field) {
            case 1:
                return s.percent();
            case 2:
                return s.latest();
            case 3:
                return s.amount();
            case 4:
                return s.volume();
            case 5:
                return s.change();
            case 17:
                return s.flow(1) - s.flow(-1);
            case 20:
                return s.volumeRatio();
            case 21:
                return s.turnover();
            case 25: {
                int before = s.minutePrices.length > 5 ? s.minutePrices[s.minutePrices.length - 6] : s.prevClose;
                return before == 0 ? 0 : (s.latest() - before) * 10000L / before;
            }
            default:
                return 0;
        }
    }

    /**
     * The members of list listId (all plain stocks but the HK and US ones when the file has no such list), ordered by a
     * sort field, descending when order is 0 and ascending otherwise; by code on equal values.
     */
    public List<Stock> ranked(int listId, int field, int order) {
        List<Stock> all = new ArrayList<>();
        List<String> codes = lists.get(listId);
        if (codes != null) {
            for (String code : codes) {
                Stock s = stocks.get(code);
                if (s != null) {
                    all.add(s);
                }
            }
        } else {
            for (Stock s : stocks.values()) {
                if (!s.isIndex() && s.type == 1 && !s.code.matches("(HK|NS).*")) {
                    all.add(s);
                }
            }
        }
        Comparator<Stock> byValue = Comparator.comparingLong(s -> sortValue(s, field));
        if (order == 0 && field != 0) {
            byValue = byValue.reversed();
        }
        all.sort(byValue.thenComparing(s -> s.code));
        return all;
    }
}
