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
 * <li>Type 15: a plain-text request before the handshake (13028 sends the phone's communication
 * password by SMS, see plain()).</li>
 * <li>Type 12: AES-ECB under the session key of MD5 (16), a count, 0, length, length, text, padding.
 * The text holds the fields "key=value\u0001" of a request (21000 its function), an answer the same,
 * 21008 its error code (0: done) and 21009 the message, each row after "\u0002\u0001".</li>
 * </ul>
 * Accounts, funds and holdings come from trade.txt, prices from the quote stand-in's market.txt; both
 * are kept in memory. Functions: 13008 account info, 10004 the branches (YYB lines), 12010 account types, 11100 login (1016 account, of the type 1021: the fund account, or a Shanghai (3) or Shenzhen (2) shareholder account,
 * 1030 password; 1203 is the communication id; the shareholder rows are followed by the column dictionary, DICTIONARY), 11102 stock info (3801 its price decimals), 11110 quantity that can be bought
 * or sold, 11116 order (and 22038, the after-hours fixed-price order, listed by 22064 / 22066 only, cancelled by 22068 with 1800) (1026 0 buy / 1 sell, 1036 code, 1041 price, 1040 shares: fills at once at the latest price when the price
 * reaches it, else waits; a STAR-board (688, market 22) buy of 200 shares or more), 11114 cancel (1042), 11132 cancellable orders, 11134 today's orders,
 * 11140 today's deals, 11104 funds (1087 total assets, 1266 the open-end funds' value, 6099 their profit), 11146 holdings, 11120 bank transfer (1026 0 bank to stock, 1 stock
 * to bank, 1041 amount); the bank of trade.txt's B line: 11130 lists it, 11122 a transfer (1186 the bank account, 1193 0 bank to stock,
 * 1 stock to bank, 1192 amount, within the bank balance or the cash), 11124 the transfers, 11126 the bank balance (1194); 11122 and 11126
 * take the password the forms ask for with no mode in 11130 (bank to stock and the balance the bank's, 1189; stock to bank the fund password,
 * 1031, the one 11118 1209 1 changes); the sub capital
 * accounts of S lines: 12092, 12100, 12094, 12096 / 12098 (see capital()); and the new shares of trade.txt (N lines): 12924 / 12938 today's new shares
 * (1036 one code or all), 12556 / 12558 subscription quota by market (1000 Shanghai shares for each
 * 10000 yuan held there, 500 Shenzhen shares for each 5000), 12508 / 12512 subscription (1036, 1040
 * shares: within limit and quota, once a share), 11148 / 12510 allotment numbers of the
 * subscriptions, 12024 / 12522 winnings (none before the draw), 18400 / 18402 one-key subscription (a row
 * each, answered row by row: 6146 1 and the order number in 6147, or 0 and the reason), 18416 / 18418 today's
 * subscriptions with their winnings; 12926 / 12940 the subscriptions with their priorities (3204), 18406 / 18408 sets
 * them (a row each: 1800 the order number, 3204 the priority, each of 1 to their number once); the robot: 18012 like 12924, 18004 an order for the share's day (1036, 1040
 * shares, 0 as many as allowed), 18006 those not cancelled (1800 the order number), 18008 cancels one (1800). Tender offers (U lines): 12338 the offers, 12336 a declaration like 22088.
 * Bond pledge store: 12462 puts shares held in (1026 0) or takes them out (1), 12458 lists it, 12124 1026 38 / 39 the most to put in / take out. HK connect: the login lists the
 * shareholder accounts again as HK connect ones (17 Shanghai, 21 Shenzhen), 12650 orders like 11116
 * the stocks of trade.txt's G lines (5-digit codes; at the quote stand-in's prices where it has HK and the code), 12124 with 1026 54 / 55
 * the shares that can be bought / sold like 11110, 12656 / 12658 / 12660 list those orders like
 * 11132 / 11134 / 11140 (the A-share lists leave them out). Credit accounts: 12026 a collateral order
 * like 11116 (1026 0 buy, 1 sell), 12124 its quantity like 11110 (also in 1462; 1026 85 the block trade's buy), 12136 cancel, 12140 / 12138 /
 * 12142 the lists like 11132 / 11134 / 11140; the other kinds of 12026 / 12124 (financing buy, short sell, repay by
 * money or stock) keep the account's debts, listed by 12126 / 12028, summed by 12132 and 12352, see credit(); each debt is a contract due
 * CONTRACT_DAYS after it was made, 12952 lists those due from 1022 to 1023, 18404 extends them (1800 each); their interest and fees
 * (12472, 12416) are paid by 12026 1026 7, or 5 with 1558 2. Stock options (trade.txt's O lines):
 * 12566 / 12570 / 12560 / 12572 / 12574 / 12564 / 12580, the option funds 12578, covered locks 12582 / 12586 and
 * exercise 12562, see option(). Any other function answers error -1
 * "function not open", and a request before login error -2. OTC and bank financial products (trade.txt's F
 * lines): 12692 / 12604 the products (6002 one code or all; 1395 1 those in subscription, 2 those open for
 * purchase), 12710 / 12612 the cash for them, 12694 / 12712 / 12606 an order (6002, 1040 amount; 1026 102
 * redeems shares, else the amount in yuan buys shares at the net value at once, from the least amount on),
 * 12696 / 12610 the shares held (12124 1026 67: those of one product, 6002, in 1462), 12620 the deliveries (orders not cancelled, from 1022 to 1023), 12702 / 12704 / 12706 / 12708 / 12614 / 12624 / 12618 / 12626 the orders
 * (each row with its date, 1442; with 1026 4, 12702 / 12706 list the periods the auto-investment plans of the fund 6002
 * invested, 1043 已成; 22162 one of those periods, confirmed). The set plans (定投计划) use the same products: 12848 plan information like 12692,
 * 12850 a plan order like 12694 (its business the 1026 sent: 100 认购, 101 申购, 102 赎回), 12854 plan shares like 12696,
 * 12858 / 12862 / 12864 the plan orders, 12860 (and 12616 理财撤单's, 12698 OTC 撤单's: any product order) today's not cancelled
 * (1800 each), 12852 (and 12608) cancels one, giving its money or shares back (refused once the shares or money it gave are no longer held).
 * Open-end funds (I lines, and IR lines for those in their subscription period, 11916 1338 01: subscribed alone, at their issue
 * price): 11900 subscribes, purchases or redeems, 11904 converts, 11908 lists today's fund orders (1214 1: those
 * not cancelled), 11902 cancels one (1042), giving its money or shares back, 11912 the deals (those not cancelled) from 1022 to 1023; 12052 the customer's information that opening a
 * fund account (11918) starts from. 18010 the structured fund (J lines) of a mother, A or B code: the three with their accounts.
 * Left unanswered, as no run of this build sends them: 12700 (the fund cancel) and 12866 (the fund conversion), sent only under
 * SUPPORT__FUND_NEW_INTERFACE, off here (11902 and 11904 do these); 12428 (a cancel from a fund table of category 12426, which
 * nothing opens: ETF当日委托 lists 12426 as category 2, whose rows cancel nothing); 12810 (the ETF cash subscription's cancel, ETFFundMenu_CashRgCd, an item of no menu array); 12908 and 12922
 * (FundMSNew, the structured fund split and merge form only under gtflag 30 or flag 8647; FundMS is used here).
 * HK connect declarations: 12670 an HK stock's name (1036) and quote, with its lot, the day's quota left and the rate (HK amounts are
 * kept as they are: 1), 12674 a vote (1036, 6021 notice, 6020 proposal,
 * 6017 / 6018 / 6019 shares for, against, abstaining: whole numbers, not all 0), 12772 a company action
 * (1036, 6034 action code, 6036 shares above 0); each accepted one gets an order number (1042), and one sent with 6035 1 (撤销)
 * withdraws the declaration of the number 1800 (or of that code and action); 12776 lists the company actions declared (1800 the
 * number a withdrawal sends), 12774 the votes; 12988 the proposals of the HK meetings (GV lines; of one code 1036 if given) that
 * can be voted on (12990, a proposal's cumulative vote count, is sent only under another broker's flag, 8626); 12666 (Shanghai) / 12994 (Shenzhen) the HK connect capital: 6029 the
 * cash, 6030 / 6194 the HK stocks' market value, 6031 / 6195 their profit. 12778 lists the target securities (the G lines),
 * 12678 the HK price bands (1175 / 1174) with their least price step (6027). 12816 lists the company actions (GA lines) of
 * business H63, 12818 those of the business 1738 (both of one code 1036 if given; 1206 / 1277 a page).
 * Three-board tender offers: 22032 the shares of the offer's subject (1036) that can be sold (1061), 22088 a
 * declaration (1036 the 6-digit offer code, 1040 shares; 1026 0 declares, 1 withdraws at most those declared).
 * Three-board stocks (trade.txt's W lines, market 9: the login lists the Shenzhen account again for it): 12526 an
 * order like 11116 (1026 81-90: odd ones buy, even ones sell; 22080 by a market way, 1213 a-d, 1026 0 buy / 1 sell), 12124 the quantity like 11110 (1026 44-49, 78 / 79: even ones buy), 12598 / 12600 / 12622 its lists like 11134 / 11132 /
 * 11136, 12602 cancels one (1800), 22032 without a code the three-board holdings, 12518 the fixed-price declarations (83 / 84) still open of a code. Three-board public offerings (NW lines): 22076 those in purchase
 * (6292 2) or in inquiry (1), 22082 a purchase (1026 112, the money frozen, listed with the orders) or an inquiry (111),
 * 22100 a batch of them answered row by row (6146, 6147), 22078 / 22079 the inquiries. HK connect: 12652 cancels (1800 the order number, which the
 * order lists also give), 12654 the HK holdings.
 * Structured funds (trade.txt's J lines, on the Shenzhen market): 11102 the fund's name, 11110 the shares
 * that can be split (1026 70: the mother fund's) or merged (71: twice the smaller of its A and B shares),
 * 11116 with 1026 70 splits 1040 mother shares (an even number) into half A and half B shares, with 71 merges
 * 1040 / 2 of each into 1040 mother shares; 12906 subscribes (1026 1) or purchases (2) 1040 yuan of the mother
 * fund (1090) at 1.000 a share. Exchange funds (trade.txt's M lines: money funds, LOF, REITs, ETFs): 11102, 11110 / 12124,
 * the orders 12342 (money fund), 12896 (LOF, and the ETF menu's forms), 22146 (REITs subscription), 12344 / 12346 their list, 12426 the ETFs' list, 12348 a cancel,
 * see exchangeFund(). Reverse repos (national-debt lending, 204xxx / 1318xx): 11102, 11146 / 12124 and 11116 with the code, see repo().
 * Account analysis services: 18800 signs their
 * agreement, 18830 gives the account's risk limits (trade.txt's R lines: 9030 profit, 9031 loss, 9032 position, in %),
 * 18804 opens the account diagnosis, 18822 its position diagnosis (row 0: 3009 the R line's style, 9030 position held,
 * 9031 safe position, empty for an account with no R line; then each holding's share of the assets, 9032), 18824 its investment style questionnaire (row 0: 1208 an
 * introduction naming the account's style; then the SQ lines from 1352 on, at most 1353: 1356 number, 1357 subject, 1360 question,
 * 1672 0 single / 1 multiple choice, 1381 the number of options, 1361... their texts, 1371... their codes A, B ...; InvestmentStyleTest
 * sends no answers: its submit handle is never made), 18840 the cleared stocks (E lines: days held,
 * profit 3104 and its % 1320, fee 1894, money in 9033 and out 9034) and 18812 the buy and the sell of one (1036).
 * Offer repurchase (trade.txt's P lines): 12190 its products (rates 1683 / 1684 as fractions, 0.0350 for 3.50 %, as 1683 of the buys not ended), 12328 the cash that can buy them (1078), 12192 a
 * buy (1036 product, 1040 amount in yuan: at least the product's least amount, within the cash and the quota; 1688 1 with
 * an end date 1023 sets it to continue, where the product offers that: 1688 of 12190),
 * 12284 / 12340 the buys (all of today's), 12290 their deals, 12198 / 12202 / 12286 those not ended (1691 the day each ends;
 * 1045 the name and 1684 the early rate in %, which the old early-end form OfferRepurchaseAdvance shows), 12200 ends one (1042) early,
 * 12204 books its early end (1800) on a day up to then (1287), which 12418 lists (booked from 1022 to 1023), 12288 cancels one; 12194 lists them with their continue state (1221), 12196 turns it on or off (1800);
 * 12402 lists them too, 12404 changes the end date of one's continue (1287); 12410 the buys held (not ended: 1044 the amount, 1598 the day it ends);
 * 12210 the pledge details (trade.txt's PZ line: the bond pledged for each buy); 12376 1026 3 its permission (the accounts, the agreements
 * of the ES lines of kind 3 as pages), 1026 1 its agreement to sign (CashBaoElectronSign) as one row. Not answered, sent only under other
 * brokers' flags (8661, 8635): 12248 / 12250 (续作's 预约不再续作) and 12406 / 12408 (撤单's 预约撤单 tab, OfferRepurchaseTabCancelActivity);
 * 22074 the products for the auto balance, 22070 sets it for a shareholder account (1026 1 open, 2 change, 3 close;
 * 1737 the cash kept), 22072 shows it. Agreed repurchase: 12388 its target securities (Y lines). Cash product (X lines):
 * 12796 its sign state (1863, 6041 quick cash, 6154, 6156, 1946: 1 signed; to an account with none, the product of the first X line),
 * 12962 its 一键签约 (see there), 12298 the balance growth (1011 1: held), 12310 its shares, 12888 quick cash
 * (1090 product, 1040 shares, within the shares held; each share gives one yuan of cash); 12300 its contract (1042
 * "XJB" and the fund account), 12308 the contract's reserved amount (1737) and date (1598), 12304 its state (1026 0 / 1), 12306 ends
 * it (listed no more until 12296 signs it again); 12294 the
 * product (1090, 1091, 1115 the registrar), 12296 signs its contract anew (1090, 1115, 1737 the reserved amount); 12312 reserves a
 * withdrawal (1192 yuan within its shares, on the date 1287, today or later; with 1026 1 changes the amount of the one of 1800, with
 * 2 cancels it), 12314 lists the reservations (1800 the number), 12316 cancels one (1800); 12318 the contract to reserve of (1800) with the days it may be on (1287, split by "\u0002"). Block trade: 22152 an
 * order (1026 113-118 the kind: intention, fixed price or deal, buy or sell; 1036, 1041 price, 1040 shares) is
 * kept and answered with its contract number. Trade permissions: 12376 (1026 3 offer repurchase, 13 depository receipts, 14
 * innovative companies, 16 the STAR board: the Shanghai account under market 3, 4 / 9 HK connect Shanghai / Shenzhen, 18 / 20 other kinds) lists the shareholder
 * accounts with their open state (1326 "market,account,0|...", 1864 the kind, 1867 the agreements of the kind's ES lines),
 * 12380 opens the kind (1864) for the markets (1021) listed, or with 1026 1 cancels it; 12876 the STAR board's or,
 * with 6738 0 / 1, HK connect's conditions (6202, see handle(); GK lines the HK connect test scores, which the knowledge test sets: 12184 / 12186 of 1671 3 / 4 with
 * GQ lines' questions, 1208 the score in words, 6191 1 at 70 or more). The kinds 13 / 14 by agreement: 12474 lists
 * them (1925 the kind, 1956 its name), 12476 the accounts of the markets 1021 with the state (1863 1 signed), 12478
 * signs (1026 0) or cancels (1) it for one market.
 * History by date: 11136 the orders (today's all at their price and count, past ones the deals), 11142 the deals, 11150 the money flows,
 * 11152 / 11164 the deliveries and statements, each those made from 1022 to 1023 (yyyyMMdd): trade.txt's D lines
 * and today's. 13070 changes the authentication
 * password (K lines; 1324 the old, 1208 the new). Boards: 12332 the agreement of the delisting (1820 0) or risk
 * warning (1) board (1326 "market,account,delisting state,risk warning state|..."), 12334 signs it (for the account
 * as a whole); once signed both answer that it is open. Fund
 * agreements: 12382 lists the F products whose agreement is unsigned (1863 1) or signed (2, "agreement:code"
 * in permissions), with its type (1261) and its documents (1866 their number; 1867 title, code, kind 0, code of each, split by
 * "\u0002"), whose text 12384 gives (1868 the document's code); with 6002 the cash product (一键签约's 阅读合同) its contract as a page
 * (kind 1, a data: page of the text), as 12376 1026 0 with 6002 (its 阅读约定书) gives each agreement. Risk questionnaire: 12184 its questions (Q lines: 1673 number, 1360 text, 1381 the number of
 * options, 1361... their texts), 12186 scores the answers (1333 "1,;2,3,;": the options chosen for each question)
 * as the sum of the chosen options' scores into the level of the L line with the highest least score reached
 * (1322 its number, 1336 its name), kept: 12282 answers it (1322, 1336, tested 1351, due 1337 two years on, 1580 0 before one,
 * 6228 the levels' names). Appropriateness before a trade (the new flow): 22012 checks the product 1036 against that level
 * (AP lines rate products; unrated ones pass, 1796 3); above the level it answers the warning (1796 2, 6040 2, 1800 its
 * number), which 22010 1026 3 signs (1800) before the trade goes on. Electronic contracts: 12386 signs the agreement of the F product 1090, 12436 / 12438 /
 * 12440 list the signed ones (1042 "HT" and the code, 1800 the code), 12348 / 12442 cancel the one of 1800. Customer information: 12364 the account's name, ID number and contact fields, 12366 changes the contact fields
 * (2002 an 11-digit mobile number; CT lines give the first ones), 22014 sends the CT line's SMS code to a mobile number (1026 1, 1800) and checks it (2, 6225). Shareholder meetings (V lines): 12880 the meetings, 12882 the proposals of one (6075), 12884 a
 * vote on one (1036 vote code, 6076 proposal, one of 6017 / 6018 / 6019 "1": for, against, abstaining), 12886 the votes.
 * The vote password service (PasswordService: 22020, 22022) opens only with SUPPORT_VOTE_NEW_SCREEN, off here.
 * Warrant exercise (Warrant: 12444 under flag 8662 only, 22002 / 22008 the independent exercise) is in no menu opened here (TradeOtherMenu).
 * Credit queries: 12240 the debts made today, 12322 / 12324 the financing / short debts paid off, 12320 each change of a debt,
 * 12242 the credit contract, 12154 the stocks that may be sold short with the shares the credit allows. History of the
 * three-board (22090 / 22092 / 22094) and HK connect (12662 / 12664 / 12676) orders, deals and deliveries as 11136 / 11142 / 11152,
 * and of the options (12588 / 12590); 22026 the three-board stocks, 22084 / 22086 the investor and the layers his assets reach,
 * 22096 the public offerings won (NWZ lines). The cash product's purchase (22030) and redemption (12492), cancelled the same
 * day by 12008, listed by 12454 / 12456 / 12520, its quick cash by 12976, its contracts by 12302, its frozen shares by 12298.
 * Agreements signed electronically (ES lines): 12376 1026 0 (or none) / 5 lists them (1867 each one's document, kind 0), 12378 gives
 * a document's text (1868 its id, 1864 the agreement or kind; the line's sixth field), 12380 signs one (1864). 小微融: see xwr().
 * Convertible bonds (KZ lines, held by H lines): 12124 1026 30 / 31 the bonds that may be converted or sold back, 12174 converts them
 * (1026 0: into the underlying's shares at the conversion price, the rest in cash) or sells them back (1: 100 yuan each); 22032 with
 * 1026 3 lists the bonds held.
 * 11154 the shareholder accounts with the broker's seat of their market (1059, XW lines: 大宗交易's seats, the three-board 定价 orders'
 * 席位); 22028 the kind (6001) and unit (6203: 张, 份, 股) of the securities 1036 (the chart bar's buy, the block trade's and the
 * STAR board's quantity, the REITs form: 6001 4 with its price 1063, the one-key bond subscription's rows).
 * Left unanswered, as no run of this build sends them: 11154 from VoteDeclare / BehaviorDeclare (flag 8659 only; they take the
 * accounts of the login); 12180 / 12182 (MarginCancel's mode 1, which nothing sets, and MarginQueryFragment's category 12180, which
 * no screen passes); 12362 (认可测评 of a login notice of kind 3, which only 22036's answer gives); 22036 (the login notices:
 * NEED_LOGIN_INFO_QUERY and SUPPORT_LOGIN_MSG_SEPARATE are off, and MallManager's only under flag 8627);
 * 12910 (TradeQueryFragment's cancel titled 分级基金撤单, a title no screen
 * passes); 12992 (the extension notes of the credit tabs, flag 8624 only); 22016 / 22018 (股份查询 / 资金查询 of the special credit
 * menu MarginSpecialMenu, which nothing opens).
 */
public final class TradeServer {
    public static final String DATA_PATH = "stubs/com/android/dazhihui/stub/trade.txt";

    static final class Order {
        String no, account, code, name, time, kind;
        /** The shareholder account the order was sent with (1019; the code's, shareAccount, when none was sent). */
        String holder;
        int direction;
        double price, dealPrice;
        long shares, dealShares;
        boolean cancelled, afterHours;
    }

    static final class Account {
        /** password: the trade (login) password; fundPassword: the fund password, trade.txt's one password until 11118 1209 1 changes it. */
        String id, password, fundPassword, name, shAccount, szAccount;
        double cash, frozen;
        final Map<String, double[]> holdings = new LinkedHashMap<>(); // code -> {shares, cost price}
        final List<Order> orders = new ArrayList<>();
        /** Stock option orders (12560; code: the contract, direction: the business code 1-6). */
        final List<Order> optionOrders = new ArrayList<>();
        final Map<String, double[]> optionHoldings = new LinkedHashMap<>(); // contract -> {contracts, cost price}
        final Map<String, Long> lockedShares = new LinkedHashMap<>(); // stock code -> shares locked for covered options (12582)
        final List<String[]> creditChanges = new ArrayList<>(); // credit limit applications (12420): {no, 1026 kind, new limit, date}
        final List<Order> subscriptions = new ArrayList<>();
        /** Priorities of the subscriptions (18406): order number -> priority (3204). */
        final Map<String, String> priorities = new LinkedHashMap<>();
        /** Robot subscriptions (18004), placed for the day of the share's subscription; cancelled by 18008. */
        final List<Order> robotOrders = new ArrayList<>();
        final Map<String, Double> productShares = new LinkedHashMap<>();
        final List<ProductOrder> productOrders = new ArrayList<>();
        final Map<String, Long> tenders = new LinkedHashMap<>(); // offer code -> shares declared
        final Map<String, Long> pledges = new LinkedHashMap<>(); // bond code -> shares in the pledge store (12462)
        final Map<String, Long> fundShares = new LinkedHashMap<>(); // structured fund code (mother, A, B) and exchange fund code -> shares
        /** Fund accounts by fund company (those of the funds held, then 11918): fund account (1114), opening date (1288). */
        final Map<String, String[]> fundAccounts = new LinkedHashMap<>();
        /** Exchange fund orders (12342 / 12896 / 22146; direction 0 buys, 1 redeems; price: net value; dealPrice: the money). */
        final List<Order> fundEntrusts = new ArrayList<>();
        String reservedInfo = "";
        /** Account analysis services: agreement signed (18800), risk limits in % {profit, loss, position} (18830). */
        boolean analysisSigned;
        String[] riskLimits = {"0", "0", "0"};
        /** Investment style of the account diagnosis (3009: 1 conservative, 2 steady, 3 active). */
        String style = "2";
        /** Cleared stocks (E lines): code, name, first buy date, clear date, buy price, sell price, shares, fee. */
        final List<String[]> cleared = new ArrayList<>();
        /** Offer repurchase auto balance (22070): shareholder account -> {serial number, cash kept out of the buys}. */
        final Map<String, String[]> autoBalances = new LinkedHashMap<>();
        /** Offer repurchase buys (price: the amount in yuan). */
        final List<Order> repurchases = new ArrayList<>();
        /** The offer repurchase buys set to continue at expiry (12192, 12196), by order number. */
        final java.util.Set<String> continued = new java.util.HashSet<>();
        /** The end dates (1287, yyyyMMdd) of the continue of a buy, as bought (12192) or changed (12404), by order number. */
        final Map<String, String> continueEnds = new LinkedHashMap<>();
        /** The days (1287, yyyyMMdd) a buy is booked to end early on (12204), by order number. */
        final Map<String, String> earlyEnds = new LinkedHashMap<>();
        /** The cash product held (X line): code, name, registrar, shares, quick cash (and TA account) signed ("1"), the contract, TA
         * account, signature and reserved amount signed ("1" each; 12962), the day its contract was signed. */
        String[] cashProduct;
        /** The cash product's contract (12300): reserved amount (1737), reserved until (1598), state (1026: 0 normal, 1 paused); null once ended (12306). */
        String[] cashContract = {"0.00", "", "0"};
        /** The cash product's purchases and redemptions (22030 / 12492): order number, date, time, business, amount (yuan, a share
         * each), "1" once cancelled (12008); its quick cash (12888): order number, date, time, amount. */
        final List<String[]> cashOrders = new ArrayList<>();
        final List<String[]> quickCash = new ArrayList<>();
        /** 小微融: the credit factor its credit questionnaire granted (12758 1671 2; null before); its contracts (12748): number, date,
         * code, name, product code, amount (yuan), shares pledged, due date, the day it ended ("" while open); today's applications
         * (12734): number, time, business, code, name, amount, shares. */
        String xwrFactor;
        final List<String[]> xwrContracts = new ArrayList<>();
        final List<String[]> xwrApplications = new ArrayList<>();
        /** Three-board public offering winnings (NWZ lines): date, code, name, issue price, shares won. */
        final List<String[]> boardWinnings = new ArrayList<>();
        /** The cash product's reserved withdrawals (12312): order number, date (1287), amount (yuan). */
        final List<String[]> cashReservations = new ArrayList<>();
        /** Customer information (12364 / 12366): phone 1024, fax 3147, mobile 2002, mail 1025, post code 1185, address 1182, ID address 1853. */
        final Map<String, String> contact = new LinkedHashMap<>();
        /** The verification code an SMS to a new mobile number carries (CT line), and the number 22014 last sent it to. */
        String smsCode = "", smsPhone;
        /** The customer's ID number (CT line): 12364's 1183, 12052's 1182. */
        String idNumber = "";
        /** The bank account tied to the fund account (B line): bank account (1186), bank name, bank balance. */
        String[] bank;
        /** Sub capital accounts (S lines): capital account -> cash; capital moves (12094 / 12100): time, from, to, amount. */
        final Map<String, Double> subAccounts = new LinkedHashMap<>();
        final List<String[]> capitalMoves = new ArrayList<>();
        /** Bank transfers (11122): time, 1193 (0 bank to stock, 1 stock to bank), amount. */
        final List<String[]> transfers = new ArrayList<>();
        /** Shareholder meeting votes (12884): order number, meeting id, vote code, proposal, choice (同意 / 反对 / 弃权). */
        final List<String[]> meetingVotes = new ArrayList<>();
        /** Block trade orders (22152; direction: the kind 113-118). */
        final List<Order> blockOrders = new ArrayList<>();
        /** Credit debts: financing (money owed, 1026 2) and short selling (shares owed, 1026 3), oldest first. */
        final List<Order> debts = new ArrayList<>();
        /** The debts' contracts: debt (order) number -> the day it is due (yyyyMMdd), CONTRACT_DAYS after it was made, moved on by 18404. */
        final Map<String, String> debtDue = new LinkedHashMap<>();
        /** The debts' interest (financing) or fees (short selling): debt number -> {the day it was made (epoch day), the amount paid}. */
        final Map<String, double[]> debtFees = new LinkedHashMap<>();
        /** Credit debts paid off (12322 / 12324) and the day each was (debtClosed); each change of a debt (12320): date, time,
         * debt number, code, name, business, amount (yuan or shares), what it owes after. */
        final List<Order> closedDebts = new ArrayList<>();
        final Map<String, String> debtClosed = new LinkedHashMap<>();
        final List<String[]> debtMoves = new ArrayList<>();
        /** Trade permissions opened (12380): "kind:market"; the day each agreement of an ES line was signed ("es:" and its id). */
        final java.util.Set<String> permissions = new java.util.HashSet<>();
        final Map<String, String> permissionDates = new LinkedHashMap<>();
        /** The risk level of the last questionnaire scored (12186): level number (1322), name (1336), date; null before one. */
        String[] riskLevel;
        /** Appropriateness warnings given by 22012 and not yet signed (22010 1026 3): number (1800) -> product code. */
        final Map<String, String> warnings = new LinkedHashMap<>();
        /** Deals of the past days (D lines): date, time, code, name, direction, price, shares, fee. */
        final List<String[]> history = new ArrayList<>();
        /** The authentication password (K line; 13070). */
        String authPass = "";
        /** The HK connect knowledge test score (GK line), 0 before one. */
        int hkScore;
        /** HK connect company actions declared (12772): order number, date, code, name, action code, business, shares. */
        final List<String[]> declarations = new ArrayList<>();
        /** HK connect votes (12674): order number, date, code, name, notice, proposal, shares for, against, abstaining. */
        final List<String[]> votes = new ArrayList<>();
        /** Fund auto-investment plans (Z lines, 12082 / 12086 / 12084): plan no, code, name, company, amount, start date, cycle (1398),
         *  day (1397), "1" running / "2" stopped, end condition (6317), end date (1023), money (6318) and count (6319) limits, the day it
         *  stopped, the money and periods invested under its earlier terms and the day its present terms began. */
        final List<String[]> autoPlans = new ArrayList<>();
        /** Open-end funds held (I lines; 11906 / 11914): code -> name, company, net value, shares, dividend way (1096: 1 cash, 4 reinvest), cost price. */
        final Map<String, String[]> funds = new LinkedHashMap<>();
        /** Fund orders (11900, 11904; 11908): order number, date, time, code, name, business, amount (yuan), state (已报 / 已撤单, 11902),
         *  the fund converted into (11904). */
        final List<String[]> fundOrders = new ArrayList<>();
        /** Inquiries on three-board public offerings (22082 / 22100 with 1026 111; 22078 / 22079). */
        final List<Order> boardInquiries = new ArrayList<>();
    }

    /** An offer repurchase product: code, name, rate at expiry (%), days, rate on an early end (%), least amount, quota left, market, continue offered ("1"). */
    static final class RepoProduct {
        String code, name, rate, days, earlyRate, market, continues;
        double least, quota;
    }

    private final Map<String, RepoProduct> repoProducts = new LinkedHashMap<>();
    /** The cash product offered to the accounts that hold none (that of the first X line): code, name, registrar. */
    private String[] cashOffer;
    /** The bond pledged for the offer repurchase buys (PZ line): code, name, conversion rate. */
    private String[] collateral;
    /** Target securities of agreed repurchase (Y lines): code -> name. */
    private final Map<String, String> agreedTargets = new LinkedHashMap<>();
    /** Shareholder meetings (V lines): meeting id -> stock code, stock name, meeting name, vote code, proposals (comma-separated). */
    private final Map<String, String[]> meetings = new LinkedHashMap<>();
    /** Tender offers (U lines): stock code -> {code, name, market, acquirer code, offer price}. */
    private final Map<String, String[]> tenderOffers = new LinkedHashMap<>();
    private final List<String[]> riskQuestions = new ArrayList<>();
    /** The investment style questionnaire of the account diagnosis (SQ lines: number, subject, question, 1672, options). */
    private final List<String[]> styleQuestions = new ArrayList<>();
    /** The HK connect knowledge test's questions (GQ lines). */
    private final List<String[]> hkQuestions = new ArrayList<>();
    private final List<String[]> riskLevels = new ArrayList<>();
    /** 小微融's products (XP lines: code, name, days, rate at expiry %, rate on an early repurchase %, contract kind 2427) and target
     * securities (XS lines: code, name, conversion rate %), its credit questionnaire (XQ lines, as Q) and the credit factor of its
     * least scores (XL lines). */
    private final Map<String, String[]> xwrProducts = new LinkedHashMap<>();
    private final Map<String, String[]> xwrTargets = new LinkedHashMap<>();
    private final List<String[]> xwrQuestions = new ArrayList<>();
    private final List<String[]> xwrFactors = new ArrayList<>();
    /** Agreements signed electronically (ES lines): protocol id (1864) -> the line (kind of 12376 1026, id, name, text). */
    private final Map<String, String[]> agreements = new LinkedHashMap<>();
    /** Risk levels of the rated products (AP lines): code -> {level (against the customer's 1322), its name}. */
    private final Map<String, String[]> productLevels = new LinkedHashMap<>();

    /** An OTC or bank financial product: code, name, net value, kind (1 in subscription, 2 open for purchase), least amount. */
    static final class Product {
        String code, name, kind, type;
        double nav, least;
    }

    /** An order of a product (filled at once at the net value): its amount in yuan, or in shares for a redemption. */
    static final class ProductOrder {
        String no, code, name, business, date, time;
        double amount, shares;
        boolean cancelled;
    }

    private final Map<String, Product> products = new LinkedHashMap<>();
    /** Open-end funds on sale (named by the I and IR lines; 11916): code -> name, company, net value, 1338 (01 subscription alone, 11 both). */
    private final Map<String, String[]> openFunds = new LinkedHashMap<>();

    /** A structured fund: the mother fund's code and name, the codes of its A and B shares. */
    private final Map<String, String[]> structuredFunds = new LinkedHashMap<>();
    /** Exchange funds (M lines): code, name, market (1021), net value, kind (1 money fund, 2 LOF, 3 REITs). */
    private final Map<String, String[]> exchangeFunds = new LinkedHashMap<>();

    /** A share offered today: code, name, market (1021), issue price and the most one may subscribe. */
    static final class NewShare {
        /** kind: "2" a convertible bond (listed by 12924 with 1026 2, no market-value quota), else a share. */
        String code, name, market, kind;
        double price;
        long limit;
    }

    private final Map<String, NewShare> newShares = new LinkedHashMap<>();
    /** Stock option contracts (O records): 8-digit code -> {name, price in yuan}. */
    private final Map<String, String[]> options = new LinkedHashMap<>();
    /** HK connect stocks (G records), by their 5-digit code; the quote stand-in's HK and the code gives their prices where it has it. */
    private final Map<String, QuoteMarket.Stock> hkStocks = new LinkedHashMap<>();
    /** HK connect company actions (GA records): stock code, action code (6034), business (1738). */
    private final List<String[]> companyActions = new ArrayList<>();
    /** HK connect meetings (GV records): stock code, announcement number (6021), proposal numbers (6020, split by ","). */
    private final List<String[]> hkMeetings = new ArrayList<>();
    /** Three-board stocks (W records), by their 6-digit code, traded on the Shenzhen account; market.txt quotes them at that price. */
    private final Map<String, QuoteMarket.Stock> boardStocks = new LinkedHashMap<>();
    /** Convertible bonds (KZ records, quoted at their price here) and their conversion price (yuan) and underlying stock. */
    private final Map<String, QuoteMarket.Stock> bonds = new LinkedHashMap<>();
    private final Map<String, String[]> conversions = new LinkedHashMap<>();
    /** Three-board public offerings (NW records): code -> {name, least price, highest price, least shares, most shares}. */
    private final Map<String, String[]> boardOffers = new LinkedHashMap<>();

    private final QuoteMarket market;
    /**
     * Credit (margin) functions answered as the stock ones: 12026 order (and 12134, the chart bar's collateral order), 12124 quantity (1462), 12136
     * cancel, 12140 / 12138 / 12142 cancellable orders, today's orders and deals, 12144 / 12146 past
     * orders and deals, 12148 the funds flow, 12412 the deliveries, 12972 / 12974 the ordinary and the
     * credit shares (one holding here).
     */
    private static final Map<String, String> CREDIT_FUNCTIONS = Map.ofEntries(Map.entry("12026", "11116"), Map.entry("12134", "11116"), Map.entry("12124", "11110"),
            Map.entry("12136", "11114"), Map.entry("12140", "11132"), Map.entry("12138", "11134"), Map.entry("12142", "11140"),
            Map.entry("12144", "11136"), Map.entry("12146", "11142"), Map.entry("12148", "11150"), Map.entry("12412", "11152"),
            Map.entry("12972", "11146"), Map.entry("12974", "11146"));
    /** Credit (financing plus short selling) each credit account may use, in yuan. */
    private static final double CREDIT_LIMIT = 500000;
    /** The HK connect quota of a day (southbound, 42 billion yuan), shared by all accounts. */
    private static final double HK_DAILY_QUOTA = 42e9;
    /** Customer information fields (12364 / 12366, CT lines): phone, fax, mobile, mail, post code, address, ID address. */
    private static final String[] CONTACT_KEYS = {"1024", "3147", "2002", "1025", "1185", "1182", "1853"};
    /** The term of a credit contract (a debt), in days: six months. */
    private static final long CONTRACT_DAYS = 182;
    /** Yearly rates (on 360 days) of the financing interest and of the short selling fee. */
    private static final double INTEREST_RATE = 0.0835, SHORT_FEE_RATE = 0.1035;
    private final Map<String, String> commPasswords = new LinkedHashMap<>();
    private final List<String[]> accountTypes = new ArrayList<>();
    /** The broker's trading seats (XW lines): market (1021) -> seat (1059). */
    private final Map<String, String> seats = new LinkedHashMap<>();
    /** Branches (YYB lines): code, name, zone code, zone name. */
    private final List<String[]> branches = new ArrayList<>();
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
            } else if (f[0].equals("XW")) {
                seats.put(f[1], f[2]);
            } else if (f[0].equals("YYB")) {
                branches.add(f);
            } else if (f[0].equals("A")) {
                Account a = new Account();
                a.id = f[1];
                a.password = f[2];
                a.fundPassword = f[2];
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
                n.kind = f.length > 6 ? f[6] : "";
                newShares.put(n.code, n);
            } else if (f[0].equals("O")) {
                options.put(f[1], new String[] {f[2], f[3], f.length > 4 ? f[4] : f[3], f.length > 5 ? f[5] : ""});
            } else if (f[0].equals("NW")) {
                boardOffers.put(f[1], java.util.Arrays.copyOfRange(f, 2, 7));
            } else if (f[0].equals("KZ")) {
                QuoteMarket.Stock k = new QuoteMarket.Stock();
                k.code = f[1];
                k.name = f[2];
                k.decimals = 3;
                k.prevClose = (int) Math.round(Double.parseDouble(f[3]) * 1000);
                bonds.put(k.code, k);
                conversions.put(k.code, new String[] {f[4], f[5]});
            } else if (f[0].equals("G") || f[0].equals("W")) {
                QuoteMarket.Stock g = new QuoteMarket.Stock();
                g.code = f[1];
                g.name = f[2];
                g.decimals = f[0].equals("G") ? 3 : 2;
                g.prevClose = (int) Math.round(Double.parseDouble(f[3]) * Math.pow(10, g.decimals));
                QuoteMarket.Stock quoted = f[0].equals("G") ? market.get("HK" + g.code) : null;
                if (quoted != null) {
                    g.type = quoted.type;
                    g.prevClose = quoted.prevClose;
                    g.minutePrices = quoted.minutePrices;
                    g.minuteVolumes = quoted.minuteVolumes;
                }
                (f[0].equals("G") ? hkStocks : boardStocks).put(g.code, g);
            } else if (f[0].equals("P")) {
                RepoProduct p = new RepoProduct();
                p.code = f[1];
                p.name = f[2];
                p.rate = f[3];
                p.days = f[4];
                p.earlyRate = f[5];
                p.least = Double.parseDouble(f[6]);
                p.quota = Double.parseDouble(f[7]);
                p.market = f[8];
                p.continues = f.length > 9 ? f[9] : "0";
                repoProducts.put(p.code, p);
            } else if (f[0].equals("PZ")) {
                collateral = f;
            } else if (f[0].equals("Q")) {
                riskQuestions.add(f);
            } else if (f[0].equals("SQ")) {
                styleQuestions.add(f);
            } else if (f[0].equals("L")) {
                riskLevels.add(f);
            } else if (f[0].equals("AP")) {
                productLevels.put(f[1], new String[] {f[2], f[3]});
            } else if (f[0].equals("GA")) {
                companyActions.add(new String[] {f[1], f[2], f[3]});
            } else if (f[0].equals("GV")) {
                hkMeetings.add(new String[] {f[1], f[2], f[3]});
            } else if (f[0].equals("Y")) {
                agreedTargets.put(f[1], f[2]);
            } else if (f[0].equals("V")) {
                meetings.put(f[1], new String[] {f[2], f[3], f[4], f[5], f[6]});
            } else if (f[0].equals("U")) {
                tenderOffers.put(f[1], java.util.Arrays.copyOfRange(f, 1, 6));
            } else if (f[0].equals("X")) {
                accounts.get(f[1]).cashProduct = new String[] {f[2], f[3], f[4], f[5], f[6], "1111", f[7]};
                cashOffer = cashOffer == null ? new String[] {f[2], f[3], f[4]} : cashOffer;
            } else if (f[0].equals("R")) {
                accounts.get(f[1]).riskLimits = new String[] {f[2], f[3], f[4]};
                accounts.get(f[1]).style = f[5];
            } else if (f[0].equals("E")) {
                accounts.get(f[1]).cleared.add(java.util.Arrays.copyOfRange(f, 2, 10));
            } else if (f[0].equals("M")) {
                exchangeFunds.put(f[1], java.util.Arrays.copyOfRange(f, 1, 6));
            } else if (f[0].equals("J")) {
                structuredFunds.put(f[2], new String[] {f[2], f[3], f[4], f[5]});
                accounts.get(f[1]).fundShares.put(f[2], Long.parseLong(f[6]));
            } else if (f[0].equals("F")) {
                Product p = new Product();
                p.code = f[1];
                p.name = f[2];
                p.nav = Double.parseDouble(f[3]);
                p.kind = f[4];
                p.least = Double.parseDouble(f[5]);
                p.type = f[6];
                products.put(p.code, p);
            } else if (f[0].equals("D")) {
                accounts.get(f[1]).history.add(new String[] {dayFromToday(-Long.parseLong(f[2])), "100000", f[3], f[4], f[5], f[6], f[7], f[8]});
            } else if (f[0].equals("I")) {
                accounts.get(f[1]).funds.put(f[2], new String[] {f[3], f[4], f[5], f[6], f[7], f[8]});
                accounts.get(f[1]).fundAccounts.put(f[4], new String[] {"F" + f[4] + f[1], today()});
                openFunds.put(f[2], new String[] {f[3], f[4], f[5], "11"});
            } else if (f[0].equals("IR")) {
                openFunds.put(f[1], new String[] {f[2], f[3], f[4], "01"});
            } else if (f[0].equals("Z")) {
                String[] plan = {f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], "1", f[10], "", "", "", "", "0", "0", f[7]};
                plan[10 + Integer.parseInt(f[10])] = f[11];
                accounts.get(f[1]).autoPlans.add(plan);
            } else if (f[0].equals("NWZ")) {
                accounts.get(f[1]).boardWinnings.add(new String[] {dayFromToday(-Long.parseLong(f[2])), f[3], f[4], f[5], f[6]});
            } else if (f[0].equals("XP") || f[0].equals("XS")) {
                (f[0].equals("XP") ? xwrProducts : xwrTargets).put(f[1], f);
            } else if (f[0].equals("XQ")) {
                xwrQuestions.add(f);
            } else if (f[0].equals("XL")) {
                xwrFactors.add(f);
            } else if (f[0].equals("ES")) {
                agreements.put(f[2], f);
            } else if (f[0].equals("CT")) {
                for (int i = 0; i < CONTACT_KEYS.length; i++) {
                    accounts.get(f[1]).contact.put(CONTACT_KEYS[i], f[i + 2]);
                }
                accounts.get(f[1]).smsCode = f[9];
                accounts.get(f[1]).idNumber = f[10];
            } else if (f[0].equals("K")) {
                accounts.get(f[1]).authPass = f[2];
            } else if (f[0].equals("GK")) {
                accounts.get(f[1]).hkScore = Integer.parseInt(f[2]);
            } else if (f[0].equals("GQ")) {
                hkQuestions.add(f);
            } else if (f[0].equals("S")) {
                accounts.get(f[1]).subAccounts.put(f[2], Double.parseDouble(f[3]));
            } else if (f[0].equals("B")) {
                accounts.get(f[1]).bank = new String[] {f[2], f[3], f[4], f[5]};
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

    // The client sends each request over a connection of its own, so a connection without a
    // handshake goes on with the session (its key and the account logged in under it) whose key opens
    // its packet. Several handshakes may be on their way at once (a branch picked, then 登录 at once):
    // each starts a session of its own, and the client goes on with the one it took the answer of.
    private final List<Session> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static final class Session {
        final byte[] key;
        volatile Account account;

        Session(byte[] key) {
            this.key = key;
        }
    }

    /** One connection: a handshake on it starts a session; else it goes on with the one its packet is sealed for. */
    private void serve(Socket socket) {
        Session session = null;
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
                        session = new Session(md5(concat(serverKey, password.getBytes(StandardCharsets.UTF_8), clientKey)));
                        sessions.add(session);
                        a.put(aes(Cipher.ENCRYPT_MODE, session.key, serverKey));
                    } else {
                        a.put(new byte[16]);
                    }
                    a.putInt(random.nextInt(1 << 30));
                    answer = a.array();
                } else if (type == 12 && (session != null || !sessions.isEmpty())) {
                    if (session == null) {
                        session = sessionOf(body);
                    }
                    ByteBuffer b = ByteBuffer.wrap(aes(Cipher.DECRYPT_MODE, session.key, body)).order(ByteOrder.LITTLE_ENDIAN);
                    b.position(25);
                    byte[] text = new byte[b.getInt()];
                    b.get(text);
                    Map<String, String> request = parse(new String(text, StandardCharsets.UTF_8));
                    StringBuilder reply = new StringBuilder();
                    synchronized (this) {
                        if ("11100".equals(request.get("21000"))) {
                            session.account = login(request, reply);
                        } else {
                            handle(request, session.account, reply);
                        }
                    }
                    answer = seal(session.key, reply.toString().getBytes(StandardCharsets.UTF_8));
                } else if (type == 15) {
                    answer = plain(parse(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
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

    /**
     * The session whose key opens a sealed body (its plain text starts with the MD5 of the rest), the
     * latest first; else the latest, whose key then reads garbage, as a server that lost the session would.
     */
    private Session sessionOf(byte[] body) throws Exception {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            byte[] plain = aes(Cipher.DECRYPT_MODE, sessions.get(i).key, body);
            if (java.util.Arrays.equals(java.util.Arrays.copyOf(plain, 16), md5(java.util.Arrays.copyOfRange(plain, 16, plain.length)))) {
                return sessions.get(i);
            }
        }
        return sessions.get(sessions.size() - 1);
    }

    // ---------------------------------------------------------------- functions

    /**
     * A request in plain text (type 15), sent before any handshake: 13028 sends the communication password
     * of the phone 2002 (its C line) by SMS; a phone with no C line is not registered here.
     */
    private String plain(Map<String, String> r) {
        StringBuilder reply = new StringBuilder();
        if (!"13028".equals(r.get("21000"))) {
            error(reply, r, -1, "功能未开通");
        } else if (!commPasswords.containsKey(r.getOrDefault("2002", ""))) {
            error(reply, r, -4, "该手机号码未开通交易");
        } else {
            header(reply, r);
        }
        return reply.toString();
    }

    /** The shareholder accounts by market (1021): Shanghai, Shenzhen, HK connect through each, the three-board (Shenzhen). */
    private static String[][] holders(Account a) {
        return new String[][] {{"3", a.shAccount}, {"2", a.szAccount}, {"17", a.shAccount}, {"21", a.szAccount}, {"9", a.szAccount}};
    }

    private Account login(Map<String, String> r, StringBuilder reply) {
        // 1016 is the account of the type 1021 the login picked (12010's T lines): 3 a Shanghai, 2 a Shenzhen shareholder account, else the fund account
        Account a = accounts.get(r.get("1016"));
        String type = r.getOrDefault("1021", "0");
        for (Account each : accounts.values()) {
            String holder = type.equals("3") ? each.shAccount : type.equals("2") ? each.szAccount : null;
            if (holder != null && holder.equals(r.get("1016"))) {
                a = each;
            }
        }
        if (a == null || !a.password.equals(r.get("1030"))) {
            error(reply, r, -3, a == null ? "账号不存在" : "密码错误");
            return null;
        }
        // Row 0 holds the session (21000 there: the number of shareholder rows after it; 1331 "01": the
        // shareholder rows are followed by the column dictionary; 1350 0: a personal customer; 6011 the customer's trade accounts,
        // "count,account,account type,trade kind (0 normal, 1 credit),...": the credit one is the same fund account here),
        // then one row per shareholder account.
        header(reply, r);
        row(reply, "21000", "5", "1331", "01", "1329", "1", "1350", "0", "6011", "2," + a.id + ",0,0," + a.id + ",0,1,",
                "21010", Integer.toHexString(random.nextInt()), "1208", a.id,
                "1016", a.id, "1018", a.name, "1215", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()),
                "1216", new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), "9007", a.reservedInfo);
        for (String[] h : holders(a)) {
            row(reply, "1021", h[0], "1019", h[1], "1394", "1", "1016", a.id);
        }
        // The column dictionary: 1326 "answer function,count,field=title:,..." (the columns a screen shows).
        for (String columns : DICTIONARY) {
            row(reply, "1326", columns);
        }
        return a;
    }

    // Columns that several answers share (their count, then field=title: each). The option lists put the name (2290, or 1037 beside
    // a stock code 2287) first and the code (2285, 2287) last: the options table merges the two into its first column and keeps the last one.
    private static final String ORDERS = "10,1036=证券代码:,1037=证券名称:,1027=操作:,1041=委托价格:,1040=委托数量:,1047=成交数量:,1043=状态说明:,1039=委托时间:,1042=委托编号:,1019=股东代码:,",
            DEALS = "8,1036=证券代码:,1037=证券名称:,1027=操作:,1048=成交价格:,1047=成交数量:,1039=成交时间:,1042=委托编号:,1019=股东代码:,",
            HOLDINGS = "9,1036=证券代码:,1037=证券名称:,1060=股票余额:,1061=可用余额:,1062=成本价:,1181=最新价:,1065=最新市值:,1064=浮动盈亏:,1019=股东代码:,",
            ALLOTMENTS = "7,1056=配号日期:,1037=证券名称:,1036=证券代码:,1057=起始配号:,1058=配号数量:,1047=申购数量:,1116=申购价格:,",
            WINNINGS = "5,1056=中签日期:,1037=证券名称:,1036=证券代码:,1047=中签数量:,1116=中签价格:,",
            STOCKS = "2,1036=证券代码:,1037=证券名称:,",
            CAPITAL_MOVES = "4,1039=调拨时间:,1405=转出账号:,1406=转入账号:,1192=调拨金额:,",
            FUND_ORDERS = "9,1042=委托编号:,1036=基金代码:,1037=基金名称:,1027=业务名称:,1040=委托份额:,1044=委托金额:,1043=状态说明:,1038=委托日期:,1039=委托时间:,",
            CONTRACTS = "4,1042=合同编号:,1090=产品代码:,1091=产品名称:,1442=签署日期:,",
            QUOTAS = "2,1019=股东代码:,1060=申购额度:,",
            NEW_SHARES = "5,1036=证券代码:,1037=证券名称:,1116=发行价格:,2323=申购上限:,6138=可申购数量:,",
            SUBSCRIPTIONS = "6,1036=证券代码:,1037=证券名称:,1040=申购数量:,1116=申购价格:,1038=申购日期:,3204=优先级:,",
            OPTION_ORDERS = "8,2290=合约名称:,1027=业务名称:,1041=委托价格:,1040=委托数量:,1043=状态说明:,1039=委托时间:,1042=委托编号:,2285=合约代码:,",
            HK_FUNDS = "3,6029=可用资金:,6030=证券市值:,6031=浮动盈亏:,",
            PRODUCTS = "6,6002=产品代码:,2363=产品名称:,2421=产品净值:,2352=最低金额:,6003=产品公司:,1442=日期:,",
            PRODUCT_SHARES = "6,6002=产品代码:,2363=产品名称:,1060=份额:,1462=可用份额:,2421=产品净值:,1065=市值:,",
            PRODUCT_ORDERS = "8,1042=委托编号:,6002=产品代码:,2363=产品名称:,1027=业务名称:,1040=委托金额:,1043=状态说明:,1442=委托日期:,1039=委托时间:,",
            PAST_ORDERS = "7,1038=委托日期:,1036=证券代码:,1037=证券名称:,1027=操作:,1041=委托价格:,1040=委托数量:,1019=股东代码:,",
            PAST_DEALS = "9,1038=成交日期:,1046=成交时间:,1036=证券代码:,1037=证券名称:,1027=操作:,1048=成交价格:,1047=成交数量:,1049=成交金额:,1894=手续费:,",
            FLOWS = "8,1038=日期:,1046=时间:,1083=业务名称:,1036=证券代码:,1037=证券名称:,1048=成交价格:,1047=成交数量:,1078=发生金额:,",
            DELIVERIES = "9,1045=交割日期:,1036=证券代码:,1037=证券名称:,1083=业务名称:,1048=成交价格:,1047=成交数量:,1049=成交金额:,1894=手续费:,1078=清算金额:,",
            XWR_CONTRACTS = "11,1771=协议编号:,1036=证券代码:,1037=证券名称:,1879=产品名称:,1730=融资金额:,2431=质押数量:,2432=融资日期:,2434=到期日期:,1683=年利率(%):,1038=了结日期:,1043=合约状态:,",
            CASH_ORDERS = "8,1042=委托编号:,1090=产品代码:,1091=产品名称:,1027=业务名称:,1044=委托金额:,1043=状态说明:,1038=委托日期:,1039=委托时间:,",
            PAST_OPTION_ORDERS = "9,2290=合约名称:,1038=委托日期:,1027=业务名称:,1041=委托价格:,1040=委托数量:,1043=状态说明:,1039=委托时间:,1042=委托编号:,2285=合约代码:,";

    /** Columns of the answers, which the query screens take from the login's dictionary (answer function: its columns). */
    private static final String[] DICTIONARY = {
        "11149," + ALLOTMENTS,
        "12025," + WINNINGS,
        "12339,5,1036=证券代码:,1037=证券名称:,1821=收购人编码:,1823=收购价格:,1004=交易市场:,",
        "12199,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1044=可购回金额:,1038=委托日期:,1691=到期日期:,",
        "12287,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1040=委托金额:,1683=年收益率(%):,1038=委托日期:,",
        "12285,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1040=委托金额:,1683=年收益率(%):,1043=状态说明:,",
        "12291,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1049=成交金额:,1683=年收益率(%):,1046=成交时间:,",
        "12341,7,1037=产品名称:,1036=产品代码:,1042=委托编号:,1040=委托金额:,1683=年收益率(%):,1038=委托日期:,1043=状态说明:,",
        "12419,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1040=委托金额:,1684=提前购回利率:,1287=预约日期:,",
        "12411,6,1037=产品名称:,1036=产品代码:,1042=委托编号:,1044=购买金额:,1686=期限(天):,1598=到期日期:,",
        "12211,5,1037=质押券名称:,1036=质押券代码:,1042=委托编号:,1040=质押数量:,1038=质押日期:,",
        "18013,4,1037=证券名称:,1036=证券代码:,1116=发行价格:,2323=申购上限:,",
        "18007,6,1037=证券名称:,1036=证券代码:,1040=申购数量:,6106=申购日期:,6107=下单时间:,1043=状态说明:,",
        "12779,2,1036=证券代码:,1037=证券名称:,",
        "12519,5,1036=证券代码:,1037=证券名称:,1027=申报类别:,1041=申报价格:,1040=申报数量:,",
        "12953,5,1911=合约编号:,1037=证券名称:,1036=证券代码:,1568=未还负债:,1621=归还截止日期:,",
        "12417,5,1911=合约编号:,1037=证券名称:,1036=证券代码:,1568=未还负债:,1921=应还利息费用:,",
        "12473,4,1986=息费总额:,1987=应还利息:,1988=应还费用:,1078=可用资金:,",
        "11133," + ORDERS, "11135," + ORDERS, "12139," + ORDERS, "12141," + ORDERS, "12599," + ORDERS, "12601," + ORDERS,
        "12657," + ORDERS, "12659," + ORDERS, "22065," + ORDERS, "11141," + DEALS, "12143," + DEALS, "12623," + DEALS,
        "12661," + DEALS, "22067," + DEALS, "11147," + HOLDINGS, "12655," + HOLDINGS, "22033," + HOLDINGS, "12511," + ALLOTMENTS,
        "12523," + WINNINGS, "12253," + STOCKS, "12255," + STOCKS, "12389," + STOCKS, "12097," + CAPITAL_MOVES,
        "12099," + CAPITAL_MOVES, "12345," + FUND_ORDERS, "12347," + FUND_ORDERS, "12427," + FUND_ORDERS, "12437," + CONTRACTS, "12439," + CONTRACTS,
        "12441," + CONTRACTS, "12557," + QUOTAS, "12559," + QUOTAS, "12925," + NEW_SHARES, "12939," + NEW_SHARES,
        "12927," + SUBSCRIPTIONS, "12941," + SUBSCRIPTIONS, "12573," + OPTION_ORDERS, "12575," + OPTION_ORDERS.replace("1042=", "1800="), // the cancel list: StockOptionsQueryFragment cancels by its 1800 column
        "12577," + OPTION_ORDERS, "12667," + HK_FUNDS, "12995," + HK_FUNDS, "12605," + PRODUCTS, "12693," + PRODUCTS,
        "12849," + PRODUCTS, "12611," + PRODUCT_SHARES, "12697," + PRODUCT_SHARES, "12615," + PRODUCT_ORDERS, "12621,7,2363=产品名称:,6002=产品代码:,1027=业务名称:,1047=成交份额:,1049=成交金额:,2421=产品净值:,1045=交割日期:,",
        "12619," + PRODUCT_ORDERS, "12625," + PRODUCT_ORDERS, "12627," + PRODUCT_ORDERS, "12703," + PRODUCT_ORDERS,
        "12709," + PRODUCT_ORDERS, "12699," + PRODUCT_ORDERS, "12705," + PRODUCT_ORDERS, "12707," + PRODUCT_ORDERS, "12617," + PRODUCT_ORDERS, "12859," + PRODUCT_ORDERS, "12861," + PRODUCT_ORDERS, "12863," + PRODUCT_ORDERS, "12865," + PRODUCT_ORDERS,
        "11137," + PAST_ORDERS, "12145," + PAST_ORDERS, "11143," + PAST_DEALS, "12147," + PAST_DEALS, "11151," + FLOWS, "12149," + FLOWS,
        "11153," + DELIVERIES, "12413," + DELIVERIES, "12973," + HOLDINGS, "12975," + HOLDINGS, "12855," + PRODUCT_SHARES,
        "12315,4,1042=委托编号:,1091=产品名称:,1737=取款金额:,1287=预约日期:,",
        "12459,4,1036=证券代码:,1037=证券名称:,1019=股东代码:,1040=质押数量:,",
        "12587,3,1037=证券名称:,1060=锁定数量:,2287=证券代码:,",
        "11105,8,1087=总资产:,1077=资金余额:,1078=可用资金:,1079=可取资金:,1080=冻结资金:,1065=股票市值:,1064=浮动盈亏:,1028=币种:,",
        "11165,7,1038=日期:,1083=业务名称:,1036=证券代码:,1037=证券名称:,1047=成交数量:,1048=成交价格:,1078=发生金额:,",
        "11907,7,1090=基金代码:,1091=基金名称:,1098=可用份额:,1094=基金净值:,1266=基金市值:,1064=浮动盈亏:,1115=基金公司:,",
        "12899,2,1089=登记机构:,1115=机构代码:,",
        "11927,5,1089=基金公司:,1115=公司代码:,1114=基金账号:,1288=开户日期:,1043=状态:,",
        "11913,6,1038=成交日期:,1042=委托编号:,1090=基金代码:,1091=基金名称:,1026=业务名称:,1093=成交金额:,",
        "11909,8,1042=委托编号:,1090=基金代码:,1091=基金名称:,1026=业务名称:,1093=委托金额:,1043=状态说明:,1038=委托日期:,1039=委托时间:,",
        "11917,6,1090=基金代码:,1091=基金名称:,1094=基金净值:,1115=基金公司:,1336=风险等级:,1251=最低金额:,",
        "12087,6,1042=计划编号:,1090=基金代码:,1091=基金名称:,1093=定投金额:,1115=基金公司:,1022=开始日期:,",
        "12093,6,1017=资金账号:,1028=币种:,1077=资金余额:,1078=可用资金:,1079=可取资金:,1187=银行名称:,",
        "12127,7,1042=合约编号:,1036=证券代码:,1037=证券名称:,1041=融资价格:,1040=融资数量:,1568=未还金额:,1039=发生时间:,",
        "12029,7,1042=合约编号:,1036=证券代码:,1037=证券名称:,1041=融券价格:,1040=融券数量:,1568=未还数量:,1039=发生时间:,",
        "12133,9,1087=总资产:,1065=证券市值:,1064=浮动盈亏:,1078=可用资金:,1079=可取资金:,1568=负债总额:,1730=融资负债:,1652=融券负债:,1532=可用额度:,",
        "12191,8,1036=产品代码:,1037=产品名称:,1683=年收益率:,1686=期限(天):,1684=提前购回利率:,1869=最低金额:,1687=剩余额度:,1004=交易市场:,",
        "12195,8,1042=委托编号:,1036=产品代码:,1037=产品名称:,1040=委托金额:,1683=年收益率:,1598=期限(天):,1038=委托日期:,1287=续作终止日期:,",
        "12295,3,1090=产品代码:,1091=产品名称:,1115=产品公司:,", "12301,5,1042=合同编号:,1090=产品代码:,1091=产品名称:,1737=保留额度:,1060=份额:,",
        "12319,3,1090=产品代码:,1091=产品名称:,1060=份额:,",
        "12311,4,1090=产品代码:,1091=产品名称:,1098=可用份额:,1089=产品公司:,", "12383,4,1090=产品代码:,1091=产品名称:,1089=产品公司:,1336=风险等级:,",
        "12579,5,1087=总资产:,1078=可用资金:,1079=可取资金:,1080=冻结资金:,1028=币种:,",
        "12569,4,2290=合约名称:,2294=行权价:,2287=标的代码:,2285=合约代码:,",
        "12581,7,2290=合约名称:,1060=持仓数量:,1061=可用数量:,1062=成本价:,1181=最新价:,1065=市值:,2285=合约代码:,",
        "12989,4,1036=证券代码:,1037=证券名称:,6021=公告编号:,6020=议案编号:,",
        "12775,9,1042=申报编号:,1039=申报日期:,1036=证券代码:,1037=证券名称:,6021=公告编号:,6020=议案编号:,6017=赞成数量:,6018=反对数量:,6019=弃权数量:,",
        "12817,4,1036=证券代码:,1037=证券名称:,6034=公司行为代码:,1738=业务类型:,",
        "12819,4,1036=证券代码:,1037=证券名称:,6034=公司行为代码:,1738=业务类型:,",
        "12777,7,1042=申报编号:,1039=申报日期:,1036=证券代码:,1037=证券名称:,6034=公司行为代码:,1738=业务类型:,6036=申报数量:,",
        "12887,6,1042=委托编号:,6075=会议编码:,1036=证券代码:,1037=证券名称:,6076=议案编号:,6078=投票意见:,",
        "12155,5,1036=证券代码:,1037=证券名称:,1181=最新价:,1462=可融券数量:,1004=交易市场:,",
        "12153,4,1036=证券代码:,1037=证券名称:,1181=最新价:,1004=交易市场:,",
        "12241,9,1042=合约编号:,1036=证券代码:,1037=证券名称:,1027=负债类型:,1041=成交价格:,1040=成交数量:,1049=成交金额:,1568=未还负债:,1039=发生时间:,",
        "12323,8,1042=合约编号:,1036=证券代码:,1037=证券名称:,1041=融资价格:,1040=融资数量:,1049=融资金额:,1039=发生时间:,1038=了结日期:,",
        "12325,7,1042=合约编号:,1036=证券代码:,1037=证券名称:,1041=融券价格:,1040=融券数量:,1039=发生时间:,1038=了结日期:,",
        "12321,8,1038=日期:,1039=时间:,1042=合约编号:,1036=证券代码:,1037=证券名称:,1027=业务名称:,1049=变动数额:,1568=剩余负债:,",
        "12243,8,1042=合同编号:,1705=授信额度:,1533=已用额度:,1532=可用额度:,1683=融资年利率(%):,1684=融券年费率(%):,1686=合约期限(天):,1043=合同状态:,",
        "12423,5,1042=申请编号:,1027=申请类型:,1475=申请额度:,1442=申请日期:,1043=状态说明:,",
        "22027,6,1036=证券代码:,1037=证券名称:,1181=最新价:,1156=昨收价:,1004=交易市场:,1019=股东代码:,",
        "22085,5,1018=客户姓名:,1016=资金账号:,1019=股东代码:,1087=账户资产:,1956=投资者类别:,",
        "22087,5,1956=交易层级:,1705=准入资产:,1087=账户资产:,1043=交易权限:,1019=股东代码:,",
        "22077,7,1037=证券名称:,1036=证券代码:,2423=最低价格:,2422=最高价格:,6281=最低数量:,2323=最高数量:,1023=截止日期:,",
        "22079,8,1038=询价日期:,1039=询价时间:,1036=证券代码:,1037=证券名称:,1041=申报价格:,1040=申报数量:,1043=状态说明:,1042=委托编号:,",
        "22097,7,1038=中签日期:,1036=证券代码:,1037=证券名称:,1116=发行价格:,1047=中签数量:,1049=中签金额:,1019=股东代码:,",
        "22091," + PAST_ORDERS, "22093," + PAST_DEALS, "22095," + DELIVERIES, "12663," + PAST_ORDERS, "12665," + PAST_DEALS, "12677," + DELIVERIES,
        "12589," + PAST_OPTION_ORDERS, "12591," + PAST_OPTION_ORDERS, "12455," + CASH_ORDERS, "12457," + CASH_ORDERS, "12521," + CASH_ORDERS,
        "12977," + CASH_ORDERS, "12303," + CONTRACTS,
        "12299,5,1090=产品代码:,1091=产品名称:,1060=份额:,1080=冻结份额:,1043=状态说明:,",
        "12377,4,1862=协议名称:,1864=协议编号:,1043=签署状态:,1865=协议说明:,",
        "12729,4,2440=授信系数:,1705=授信额度:,1533=已用额度:,1532=可用额度:,",
        "12731,6,1878=产品代码:,1879=产品名称:,1880=产品天数:,1683=到期购回利率(%):,1684=提前购回利率(%):,2432=起始日期:,",
        "12733,6,1036=证券代码:,1037=证券名称:,1181=最新价:,1730=折算率(%):,1040=可质押数量:,2444=可融资金额:,",
        "12771,6,1036=证券代码:,1037=证券名称:,1181=最新价:,1730=折算率(%):,1040=可质押数量:,2444=可融资金额:,",
        "12735,8,1042=申请编号:,1039=申请时间:,1027=业务名称:,1036=证券代码:,1037=证券名称:,1730=融资金额:,2431=质押数量:,1043=状态说明:,",
        "12739," + XWR_CONTRACTS, "12743," + XWR_CONTRACTS,
        "12741,5,1771=协议编号:,1036=证券代码:,1037=证券名称:,2431=质押数量:,2432=质押日期:,",
        "11125,7,1039=转账时间:,1037=业务名称:,1192=转账金额:,1187=银行名称:,1186=银行账号:,1028=币种:,1188=转账状态:,"};

    private void handle(Map<String, String> r, Account a, StringBuilder reply) {
        String function = r.get("21000");
        if ("13008".equals(function)) {
            header(reply, r).append(field("32003", "")).append(field("32002", ""));
            return;
        }
        if ("10004".equals(function)) {
            // The branches as the region text that the login's picker parses: the zones with their branches' codes, then each branch.
            Map<String, List<String[]>> zones = new LinkedHashMap<>();
            for (String[] b : branches) {
                zones.computeIfAbsent(b[3], k -> new ArrayList<>()).add(b);
            }
            StringBuilder text = new StringBuilder("[YYB]count=" + branches.size() + "\n[ZONE]count=" + zones.size() + "\n");
            int z = 0;
            for (List<String[]> zone : zones.values()) {
                z++;
                text.append("ZCODE" + z + "=" + zone.get(0)[3] + "\nZNAME" + z + "=" + zone.get(0)[4] + "\nZYYB" + z + "="
                        + String.join(",", zone.stream().map(b -> b[1]).toArray(String[]::new)) + "\n");
            }
            for (int i = 0; i < branches.size(); i++) {
                text.append("[" + (i + 1) + "]yyb_code=" + branches.get(i)[1] + "\nyyb_name=" + branches.get(i)[2] + "\n");
            }
            header(reply, r);
            row(reply, "1208", text.toString());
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
        if ((exchangeFunds.containsKey(code) && java.util.Set.of("11102", "11110", "12124", "12342", "12896", "22146").contains(function))
                || function.equals("12344") || function.equals("12346") || function.equals("12426")
                || (function.equals("12348") && a.fundEntrusts.stream().anyMatch(o -> o.no.equals(r.get("1042"))))) {
            exchangeFund(function, r, a, exchangeFunds.get(code), reply);
            return;
        }
        if (function.equals("12124") && repoProducts.containsKey(code)) {
            // offer repurchase (1026 9): the amount (yuan) that may be bought, within the cash and the product's quota left
            header(reply, r);
            row(reply, "1036", code, "1462", money(Math.min(a.cash, repoProducts.get(code).quota)));
            return;
        }
        if (function.equals("12124") && bonds.containsKey(code)) {
            // a convertible bond's conversion (1026 30) or resale (31): the bonds held
            header(reply, r);
            row(reply, "1036", code, "1462", String.valueOf(available(a, code)));
            return;
        }
        if (function.equals("12124") && ("38".equals(r.get("1026")) || "39".equals(r.get("1026")))) {
            // the pledge store's most (38 in: the shares held not yet pledged; 39 out: those pledged), as 12462 checks them
            long pledged = a.pledges.getOrDefault(code, 0L);
            header(reply, r);
            row(reply, "1036", code, "1462", String.valueOf("39".equals(r.get("1026")) ? pledged : available(a, code) - pledged));
            return;
        }
        if (function.equals("12124") && "67".equals(r.get("1026"))) {
            // an OTC product's redeemable shares (1026 67, OTC 赎回's 可赎份额): those of the product 6002 held
            header(reply, r);
            row(reply, "6002", r.getOrDefault("6002", ""), "1462", money(a.productShares.getOrDefault(r.getOrDefault("6002", ""), 0.0)));
            return;
        }
        if (function.equals("12124") && boardOffers.containsKey(code)) {
            // a public offering's quantity (1026 83 purchase: its most shares within the cash at 1041, in hundreds; 82 inquiry: its most)
            long most = Long.parseLong(boardOffers.get(code)[4]);
            double price = parse(r.get("1041"), 0);
            header(reply, r);
            row(reply, "1036", code, "1462", String.valueOf("83".equals(r.get("1026")) && price > 0 ? Math.min(most, (long) (a.cash / price) / 100 * 100) : most));
            return;
        }
        if (repoLot(code) > 0 && (function.equals("11102") || function.equals("11146") || function.equals("11116") || function.equals("12124"))) {
            repo(function, r, a, code, reply);
            return;
        }
        if (CREDIT_FUNCTIONS.containsKey(function)) {
            // A credit account's collateral trades (1026 0 collateral buy, 1 collateral sell) are those of
            // the stock account; financing and short selling are not open here.
            String mode = r.getOrDefault("1026", "");
            if (function.equals("12124") && (boardStocks.containsKey(code) || hkStocks.containsKey(code))) {
                // three-board quantity (1026 44-49, 78 / 79: even ones buy, odd ones sell), HK connect's (54 buy, 55 sell), as 11110
                mode = String.valueOf((int) parse(mode, 0) % 2);
                r.put("1026", mode);
            }
            if (function.equals("12124") && mode.equals("85")) {
                // the block trade's buy quantity (1026 85), as 11110's: what the cash buys at 1041
                mode = "0";
                r.put("1026", mode);
            }
            if ((function.equals("12026") || function.equals("12124")) && !mode.equals("0") && !mode.equals("1")) {
                credit(function, r, a, stock, code, reply);
                return;
            }
            function = CREDIT_FUNCTIONS.get(function);
        }
        String[] fund = structuredFunds.get(code);
        if (fund != null && (function.equals("11102") || function.equals("11110") || function.equals("11116"))) {
            structuredFund(function, r, a, fund, reply);
            return;
        }
        switch (function) {
            case "12126":
            case "12028":
            case "12132":
            case "12352":
            case "12154":
            case "12240":
            case "12242":
            case "12320":
            case "12322":
            case "12324":
                credit(function, r, a, stock, code, reply);
                return;
            case "12952": {
                // The credit contracts (open debts) due from 1022 to 1023 (yyyyMMdd; empty: any day), 1026 0 financing, 1 short selling.
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                header(reply, r);
                for (Order d : a.debts) {
                    String due = a.debtDue.get(d.no);
                    if ((from.isEmpty() || due.compareTo(from) >= 0) && (to.isEmpty() || due.compareTo(to) <= 0)) {
                        row(reply, "1800", d.no, "1911", d.no, "1036", d.code, "1037", d.name, "1026", d.direction == 2 ? "0" : "1",
                                "1568", d.direction == 2 ? money(d.dealPrice) : String.valueOf(d.shares - d.dealShares), "1621", due, "1972", d.no);
                    }
                }
                return;
            }
            case "12472":
            case "12416": {
                // 12472: the interest and fees owed on the credit debts (owedFee), 1986 both, 1987 the interest, 1988 the fees;
                // 12416: the debts (contracts, 1221) with what each owes (1568, and as 1463 for the pickers of a contract) and
                // its interest or fee (1921).
                double interest = 0, fees = 0;
                header(reply, r);
                for (Order d : a.debts) {
                    double fee = owedFee(a, d);
                    interest += d.direction == 2 ? fee : 0;
                    fees += d.direction == 2 ? 0 : fee;
                    if (function.equals("12416")) {
                        String owed = d.direction == 2 ? money(d.dealPrice) : String.valueOf(d.shares - d.dealShares);
                        row(reply, "1221", d.no, "1911", d.no, "1036", d.code, "1037", d.name, "1026", d.direction == 2 ? "0" : "1",
                                "1568", owed, "1463", owed, "1921", money(fee));
                    }
                }
                if (function.equals("12472")) {
                    row(reply, "1017", a.id, "1028", "0", "1078", money(a.cash), "1986", money(interest + fees), "1987", money(interest), "1988", money(fees));
                }
                return;
            }
            case "18404": {
                // Contract extension: each row's contract (1800) is due CONTRACT_DAYS later; answered row by row (6146 1 done, 0 and the reason
                // in 6147), 1273 the outcome in row 0.
                List<String[]> done = new ArrayList<>();
                for (Map<String, String> one : rows(r)) {
                    String no = one.getOrDefault("1800", "");
                    String due = a.debtDue.get(no);
                    if (due != null) {
                        a.debtDue.put(no, java.time.LocalDate.parse(due, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                                .plusDays(CONTRACT_DAYS).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
                    }
                    done.add(new String[] {no, due == null ? "0" : "1", due == null ? "合约" + no + "不存在" : "合约" + no + "已展期"});
                }
                long ok = done.stream().filter(d -> d[1].equals("1")).count();
                header(reply, r);
                for (String[] d : done) {
                    row(reply, "1800", d[0], "6146", d[1], "6147", d[2], "1273", "合约展期申请" + done.size() + "笔，成功" + ok + "笔");
                }
                return;
            }
            case "12420":
            case "12422": {
                // Credit limit change: 12420 files an application (1026 1 financing 1475, 2 short selling 1485, 3 total 1876)
                // for the broker to review; 12422 lists the applications.
                if (function.equals("12420")) {
                    String kind = r.getOrDefault("1026", "");
                    double amount = parse(r.get(kind.equals("1") ? "1475" : kind.equals("2") ? "1485" : "1876"), 0);
                    if (amount <= 0) {
                        error(reply, r, -7, "申请额度无效");
                        return;
                    }
                    String no = "SX" + (a.creditChanges.size() + 1);
                    a.creditChanges.add(new String[] {no, kind, money(amount), new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())});
                    header(reply, r);
                    row(reply, "1042", no);
                    return;
                }
                header(reply, r).append(field("1289", String.valueOf(a.creditChanges.size())));
                for (String[] c : a.creditChanges) {
                    row(reply, "1042", c[0], "1026", c[1], "1027", c[1].equals("1") ? "融资额度" : c[1].equals("2") ? "融券额度" : "总额度",
                            "1475", c[2], "1442", c[3], "1043", "待审核");
                }
                return;
            }
            case "12252":
            case "12254":
            case "12152":
                // The target stocks open to financing (12252) and short selling (12254), and the collateral (12152): the market's A shares
                // (stocks, type 1, of no three-board level: no repo, no three-board stock); the one of 1036 when the search sends a code.
                header(reply, r);
                for (QuoteMarket.Stock s : market.stocks.values()) {
                    if (s.type == 1 && s.level == 0 && s.code.matches("S[HZ]\\d{6}") && (code.isEmpty() || s.code.endsWith(code))) {
                        row(reply, "1036", s.code.substring(2), "1037", s.name, "1021", market(s.code.substring(2)),
                                "1181", money(latest(s)), "1004", s.code.startsWith("SH") ? "上海" : "深圳");
                    }
                }
                return;
            case "12566":
            case "12570":
            case "12560":
            case "12584":
            case "12572":
            case "12574":
            case "12576":
            case "12564":
            case "12580":
            case "12582":
            case "12586":
            case "12562":
            case "12578":
            case "12568":
            case "12588":
            case "12590":
                option(function, r, a, reply);
                return;
            case "11102":
                if (stock == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                // the header's 3801 the price decimals, which the order forms step their price by (2: 0.01, 3: 0.001)
                header(reply, r).append(field("3801", String.valueOf(stock.decimals)));
                // the price band: 10%, the STAR board's (688) 20%; the first bid (1156) and ask (1167) those of the quote stand-in's queue (买一, 卖一)
                row(reply, "1036", code, "1037", stock.name, "1021", market(code), "1019", shareAccount(a, code),
                        "1178", price(stock.prevClose, stock), "1172", price(stock.prevClose * (code.startsWith("688") ? 12 : 11) / 10, stock),
                        "1173", price(stock.prevClose * (code.startsWith("688") ? 8 : 9) / 10, stock), "1181", price(stock.latest(), stock),
                        "1156", price(stock.queue()[0][0], stock), "1167", price(stock.queue()[5][0], stock));
                return;
            case "11154":
                // the shareholder accounts with the broker's seat in their market (1059, XW lines)
                header(reply, r);
                for (String[] h : holders(a)) {
                    row(reply, "1021", h[0], "1019", h[1], "1394", "1", "1059", seats.getOrDefault(h[0], ""));
                }
                return;
            case "12174": {
                // a convertible bond's conversion (1026 0: 1040 bonds of 100 yuan into the underlying's shares at the conversion
                // price, the rest of a share in cash) or resale (1: 100 yuan a bond)
                String[] kz = conversions.get(code);
                long n = (long) parse(r.get("1040"), 0);
                if (kz == null || n <= 0 || n > available(a, code)) {
                    error(reply, r, -9, kz == null ? "不是可转债代码" : "可转债可用数量不足");
                    return;
                }
                double[] held = a.holdings.get(code);
                held[0] -= n;
                if (held[0] <= 0) {
                    a.holdings.remove(code);
                }
                double price = Double.parseDouble(kz[0]);
                long shares = "0".equals(r.get("1026")) ? (long) (n * 100 / price) : 0;
                if (shares > 0) {
                    double[] h = a.holdings.computeIfAbsent(kz[1], k -> new double[] {0, price});
                    h[1] = (h[0] * h[1] + shares * price) / (h[0] + shares);
                    h[0] += shares;
                }
                a.cash += n * 100 - shares * price;
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                return;
            }
            case "22028": {
                // the securities 1036 (comma-separated): their kind (6001: 1 a bond, 2 an LOF, 4 a REITs fund, else 0) and unit (6203),
                // in one row; an exchange fund's net value as its price (1063, the REITs form's 基金价格)
                List<String> kinds = new ArrayList<>(), units = new ArrayList<>();
                for (String c : code.split(",")) {
                    String[] f = exchangeFunds.get(c);
                    boolean bond = c.matches("1[12]\\d{4}") || repoLot(c) > 0 || (newShares.containsKey(c) && "2".equals(newShares.get(c).kind));
                    kinds.add(bond ? "1" : f != null && "2".equals(f[4]) ? "2" : f != null && "3".equals(f[4]) ? "4" : "0");
                    units.add(bond ? "张" : f != null ? "份" : "股");
                }
                header(reply, r);
                row(reply, "1036", code, "6001", String.join(",", kinds), "6203", String.join(",", units),
                        "1063", exchangeFunds.containsKey(code) ? exchangeFunds.get(code)[3] : "");
                return;
            }
            case "11110": {
                if (stock == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                double p = parse(r.get("1041"), latest(stock));
                // bought in hundreds; a STAR-board stock (688) in single shares, as its buys of 200 or more are taken
                long lot = code.startsWith("688") ? 1 : 100;
                long max = "1".equals(r.get("1026")) ? available(a, code) : (long) (a.cash / p / lot) * lot;
                header(reply, r);
                row(reply, "1036", code, "1061", String.valueOf(max), "1462", String.valueOf(max), "1078", money(a.cash));
                return;
            }
            case "11116":
            case "12650":
            case "22038":
                order(r, a, stock, code, reply);
                return;
            case "12020": {
                // warrant exercise: the code's shares bought at the exercise price (1041)
                Map<String, String> q = new LinkedHashMap<>(r);
                q.put("1026", "0");
                order(q, a, stock, code, reply);
                return;
            }
            case "22080":
            case "12526": {
                // three-board order: business codes 81-90 (odd ones buy, even ones sell); 22080 one of the market ways
                // (1213 a-d) with 1026 0 buy / 1 sell, at most (buy) or least (sell) at the protective price 1041
                Map<String, String> q = new LinkedHashMap<>(r);
                int kind = (int) parse(r.get("1026"), 0);
                if (function.equals("22080")) {
                    kind = (kind == 0 || kind == 1) && r.getOrDefault("1213", "").matches("[a-d]") ? 81 + kind : -1;
                }
                q.put("1026", kind < 81 || kind > 90 || !boardStocks.containsKey(code) ? "-1" : String.valueOf((kind - 81) % 2));
                int before = a.orders.size();
                order(q, a, stock, code, reply);
                if (a.orders.size() > before) {
                    a.orders.get(before).kind = String.valueOf(kind);
                }
                return;
            }
            case "12518":
                // the fixed-price declarations (12526 1026 83 buy / 84 sell) of the three-board code 1036 still open, of all
                // accounts; 1347 the number a deal confirmation names
                header(reply, r);
                for (Account other : accounts.values()) {
                    for (Order o : other.orders) {
                        if (o.code.equals(code) && ("83".equals(o.kind) || "84".equals(o.kind)) && !o.cancelled && o.dealShares < o.shares) {
                            row(reply, "1036", o.code, "1037", o.name, "1026", o.kind, "1027", o.direction == 0 ? "定价买入" : "定价卖出",
                                    "1041", money(o.price), "1040", String.valueOf(o.shares - o.dealShares), "1347", o.no);
                        }
                    }
                }
                return;
            case "11114":
            case "12652":
            case "12602":
            case "22068":
                // 12652 (HK connect), 12602 (three-board) and 22068 (after-hours fixed-price orders) cancel by the order number 1800
                for (Order o : a.orders) {
                    if (o.no.equals(r.get(function.equals("11114") ? "1042" : "1800")) && !o.cancelled && o.dealShares < o.shares) {
                        o.cancelled = true;
                        if (repoLot(o.code) > 0 ? o.direction == 1 : o.direction == 0) {
                            double rest = (o.direction == 0 ? o.price : repoLot(o.code)) * (o.shares - o.dealShares);
                            a.frozen -= rest;
                            a.cash += rest;
                        }
                        header(reply, r).append(field("21009", "撤单成功"));
                        row(reply, "1042", o.no, "1208", "撤单成功");
                        return;
                    }
                }
                error(reply, r, -5, "该委托不能撤单");
                return;
            case "11132":
            case "11134":
            case "11140":
            case "12656":
            case "12658":
            case "12660":
            case "12598":
            case "12600":
            case "12622":
            case "22064":
            case "22066": {
                // 12656/12658/12660: the same lists of the HK connect orders (5-digit codes)
                boolean hk = function.startsWith("1265") || function.equals("12660");
                String kind = hk ? String.valueOf(Integer.parseInt(function) - 12656 + 11132) : function;
                // 12598 / 12600 / 12622: today's, the cancellable orders and the deals of the three-board stocks
                boolean board = function.equals("12598") || function.equals("12600") || function.equals("12622");
                kind = board ? (function.equals("12598") ? "11134" : function.equals("12600") ? "11132" : "11136") : kind;
                // 22064/22066: the after-hours fixed-price orders (22038) of the market 1021 (3: the STAR board's, on the Shanghai account): today's (1214 1: the open ones), the dealt
                boolean late = function.startsWith("2206");
                if (late) {
                    kind = "1".equals(r.get("1214")) ? "11132" : function.equals("22064") ? "11134" : "11136";
                }
                List<Order> list = new ArrayList<>();
                for (Order o : a.orders) {
                    boolean open = !o.cancelled && o.dealShares < o.shares;
                    if (hk != (o.code.length() == 5) || late != o.afterHours || board != (market(o.code).equals("9"))
                            || (late && !r.getOrDefault("1021", "").isEmpty() && !market(o.code).equals(r.get("1021")))) {
                        continue;
                    }
                    if (kind.equals("11134") || (kind.equals("11132") && open)
                            || ((kind.equals("11136") || kind.equals("11140")) && o.dealShares > 0)) {
                        list.add(o);
                    }
                }
                int start = (int) parse(r.get("1206"), 0);
                int count = (int) parse(r.get("1277"), list.size());
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (int i = start; i < list.size() && i < start + count; i++) {
                    Order o = list.get(i);
                    row(reply, "1042", o.no, "1800", o.no, "1036", o.code, "1037", o.name, "1019", o.holder,
                            "1021", market(o.code), "1026", String.valueOf(o.direction), "1027", business(o.direction),
                            "1039", o.time, "1041", repoLot(o.code) > 0 ? String.format(Locale.US, "%.3f", o.price) : money(o.price), "1040", String.valueOf(o.shares),
                            "1047", String.valueOf(o.dealShares), "1048", money(o.dealPrice),
                            "1043", o.cancelled ? "已撤单" : o.dealShares == o.shares ? "已成交" : "已报");
                }
                return;
            }
            case "11104": {
                double value = holdingsValue(a), profit = holdingsProfit(a);
                double funds = 0, fundsProfit = 0;
                for (String[] w : a.funds.values()) {
                    funds += parse(w[2], 0) * parse(w[3], 0);
                    fundsProfit += (parse(w[2], 0) - parse(w[5], 0)) * parse(w[3], 0);
                }
                header(reply, r);
                // 1064: the holdings' profit, the sum of the holdings' 1064 (11146); 1266: the open-end funds' value
                // (the fund home's 基金总资产, the mine tab's fund assets beside the stocks' 1065), 6099 their profit (its 浮动盈亏)
                row(reply, "1415", "1", "1028", "0", "1078", money(a.cash), "1079", money(a.cash), "1077", money(a.cash),
                        "1064", money(profit), "1065", money(value), "1266", money(funds),
                        "6099", money(fundsProfit), "1080", money(a.frozen),
                        "1087", money(a.cash + a.frozen + value));
                return;
            }
            case "11146":
            case "12130":
            case "12654":
            case "22032": {
                if (function.equals("22032") && !code.isEmpty()) {
                    header(reply, r);
                    row(reply, "1036", code, "1061", String.valueOf(available(a, code)));
                    return;
                }
                // 12654: the HK connect holdings only; 22032 (no code): the three-board holdings only (with 1026 3 the convertible
                // bonds, 转股 / 回售's table); a code (1036): its holding only
                String list = function;
                Map<String, QuoteMarket.Stock> listed = "3".equals(r.get("1026")) ? bonds : boardStocks;
                java.util.function.Predicate<String> skip = c -> (list.equals("12654") && !hkStocks.containsKey(c))
                        || (list.equals("22032") && !listed.containsKey(c)) || (!code.isEmpty() && !code.equals(c));
                header(reply, r).append(field("1289", String.valueOf(a.holdings.keySet().stream().filter(skip.negate()).count())));
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    if (skip.test(e.getKey())) {
                        continue;
                    }
                    QuoteMarket.Stock s = stock(e.getKey());
                    double last = latest(s);
                    double[] h = e.getValue();
                    row(reply, "1036", e.getKey(), "1037", s == null ? "" : s.name, "1019", holder(a, e.getKey()),
                            "1021", market(e.getKey()), "1060", String.valueOf((long) h[0]),
                            "1061", String.valueOf(available(a, e.getKey())), "1062", money(h[1]), "1181", money(last),
                            "1065", money(h[0] * last), "1064", money((last - h[1]) * h[0]), "1320", money(h[1] == 0 ? 0 : (last - h[1]) * 100 / h[1]));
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
            case "11130":
            case "11122":
            case "11124":
            case "11126":
                bankTransfer(function, r, a, reply);
                return;
            case "12924":
            case "12938":
            case "18012": {
                header(reply, r);
                for (NewShare n : newShares.values()) {
                    if ((code.isEmpty() || code.equals(n.code)) && "2".equals(r.get("1026")) == "2".equals(n.kind)) {
                        row(reply, "1036", n.code, "1037", n.name, "1021", n.market, "1019", marketAccount(a, n.market),
                                "1116", money(n.price), "2323", String.valueOf(n.limit), "6138", String.valueOf(quota(a, n)),
                                "1285", today());
                    }
                }
                return;
            }
            case "12556":
            case "12558":
                // The quotas by account kind (1021 here, 1003 as the robot reads them: 3 Shanghai, 2 Shenzhen; 1060, the robot's 6138).
                header(reply, r);
                row(reply, "1021", "3", "1003", "3", "1019", a.shAccount, "1060", String.valueOf(quota(a, "3")), "6138", String.valueOf(quota(a, "3")), "6288", "0");
                row(reply, "1021", "2", "1003", "2", "1019", a.szAccount, "1060", String.valueOf(quota(a, "2")), "6138", String.valueOf(quota(a, "2")));
                return;
            case "12508":
            case "12512": {
                NewShare n = newShares.get(code);
                long shares = (long) parse(r.get("1040"), 0);
                if (n == null) {
                    error(reply, r, -4, "该证券今日不能申购");
                    return;
                }
                if (shares <= 0 || shares > Math.min(n.limit, quota(a, n))) {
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
                    long numbers = o.shares / ("3".equals(market) ? 1000 : 500);
                    row(reply, "1036", o.code, "1037", o.name, "1021", market, "1019", marketAccount(a, market),
                            "1056", o.time, "1057", String.valueOf(first), "1058", String.valueOf(numbers),
                            "1047", String.valueOf(o.shares), "1116", money(o.price));
                    first += numbers;
                }
                return;
            }
            case "18400":
            case "18402":
            case "22100": {
                // One-key subscription: each row (1036, 1040) is subscribed as 12508 would; 22100 batch purchase or
                // inquiry: each row (1021, 1019, 1026, 1036, 1041, 1040) taken as 22082; 6146 1 and the order
                // number in 6147, or 0 and the reason.
                header(reply, r);
                for (Map<String, String> one : rows(r)) {
                    one.put("21000", function.equals("22100") ? "22082" : "12508");
                    StringBuilder answer = new StringBuilder();
                    handle(one, a, answer);
                    String text = answer.toString();
                    boolean ok = "0".equals(parse(text).get("21008"));
                    row(reply, "1036", one.getOrDefault("1036", ""), "6146", ok ? "1" : "0",
                            "6147", ok ? parse(text.substring(text.indexOf('\u0002') + 1)).get("1042") : parse(text).get("21009"));
                }
                return;
            }
            case "22076": {
                // Three-board public offerings (NW lines; 1036 one code or all): 6292 2 those in purchase (one price, the
                // least price equals the highest), 1 those in inquiry (a price range).
                boolean purchase = "2".equals(r.get("6292"));
                header(reply, r);
                for (Map.Entry<String, String[]> e : boardOffers.entrySet()) {
                    String[] n = e.getValue();
                    if (purchase == n[1].equals(n[2]) && (code.isEmpty() || code.equals(e.getKey()))) {
                        row(reply, "1036", e.getKey(), "1037", n[0], "1021", "9", "2423", n[1], "2422", n[2], "1116", purchase ? n[1] : "",
                                "6281", n[3], "2323", n[4], "2283", today(), "1023", today(), "1383", "股");
                    }
                }
                return;
            }
            case "22082": {
                // A public offering's purchase (1026 112: at its price, the money frozen; listed with the three-board orders)
                // or inquiry (111: within its price range; listed by 22078 / 22079), 1040 shares within its least and most.
                String[] n = boardOffers.get(code);
                boolean purchase = "112".equals(r.get("1026"));
                double price = parse(r.get("1041"), 0);
                long shares = (long) parse(r.get("1040"), 0);
                if (n == null || (!purchase && !"111".equals(r.get("1026"))) || purchase != n[1].equals(n[2])) {
                    error(reply, r, -4, purchase ? "该证券今日不能申购" : "该证券今日不能询价");
                    return;
                }
                if (price < Double.parseDouble(n[1]) || price > Double.parseDouble(n[2])
                        || shares < Long.parseLong(n[3]) || shares > Long.parseLong(n[4])) {
                    error(reply, r, -7, "委托价格或数量不在范围内");
                    return;
                }
                if (purchase && price * shares > a.cash) {
                    error(reply, r, -8, "可用资金不足");
                    return;
                }
                Order o = newOrder(a, code, n[0], 0, price, shares);
                if (purchase) {
                    a.cash -= price * shares;
                    a.frozen += price * shares;
                    a.orders.add(o);
                } else {
                    a.boardInquiries.add(o);
                }
                header(reply, r);
                row(reply, "1042", o.no);
                return;
            }
            case "22078":
            case "22079":
                // The inquiries (all made today: the stand-in keeps no earlier days).
                header(reply, r).append(field("1289", String.valueOf(a.boardInquiries.size())));
                for (Order o : a.boardInquiries) {
                    row(reply, "1042", o.no, "1036", o.code, "1037", o.name, "1021", "9", "1019", a.szAccount, "1038", today(),
                            "1039", o.time, "1041", money(o.price), "1040", String.valueOf(o.shares), "1043", "已报");
                }
                return;
            case "18016":
            case "18018":
                // The robot's agreement (the ES line of kind 18016): its text (1208) and whether the account signed it (1863 1);
                // 18018 signs it.
                for (String[] e : agreements.values()) {
                    if (e[1].equals("18016")) {
                        if (function.equals("18018")) {
                            a.permissions.add("es:" + e[2]);
                            a.permissionDates.put("es:" + e[2], today());
                        }
                        header(reply, r);
                        row(reply, "1208", function.equals("18018") ? e[3] + "签署成功" : e[4], "1863", a.permissions.contains("es:" + e[2]) ? "1" : "0");
                        return;
                    }
                }
                error(reply, r, -1, "功能未开通");
                return;
            case "18004": {
                NewShare n = newShares.get(code);
                long shares = (long) parse(r.get("1040"), -1);
                if (n == null || shares < 0 || shares > n.limit) {
                    error(reply, r, -7, n == null ? "该证券今日不能申购" : "申购数量无效");
                    return;
                }
                // Shares 0: as many as the quota allows when the order is placed.
                Order o = newOrder(a, code, n.name, 0, n.price, shares);
                o.time = r.getOrDefault("6106", "") + " " + r.getOrDefault("6107", "");
                a.robotOrders.add(o);
                header(reply, r);
                row(reply, "1042", o.no);
                return;
            }
            case "18006": {
                // 1214 1: the orders that may be cancelled (撤单); 0: all, those cancelled too (埋单明细).
                boolean all = "0".equals(r.get("1214"));
                long open = a.robotOrders.stream().filter(o -> all || !o.cancelled).count();
                header(reply, r).append(field("1289", String.valueOf(open)));
                for (Order o : a.robotOrders) {
                    if (all || !o.cancelled) {
                        row(reply, "1800", o.no, "1036", o.code, "1037", o.name, "1038", today(), "1040", String.valueOf(o.shares),
                                "6106", o.time.split(" ")[0], "6107", o.time.split(" ", 2)[1], "1043", o.cancelled ? "已撤单" : "已埋单");
                    }
                }
                return;
            }
            case "18008": {
                for (Order o : a.robotOrders) {
                    if (o.no.equals(r.get("1800")) && !o.cancelled) {
                        o.cancelled = true;
                        header(reply, r);
                        row(reply, "1208", "撤单成功");
                        return;
                    }
                }
                error(reply, r, -4, "没有可撤的埋单");
                return;
            }
            case "12926":
            case "12940":
                // The subscriptions of the day (认购信息) with their priorities (3204, set by 18406).
                header(reply, r).append(field("1289", String.valueOf(a.subscriptions.size())));
                for (Order o : a.subscriptions) {
                    row(reply, "1036", o.code, "1037", o.name, "1800", o.no, "1038", o.time, "1040", String.valueOf(o.shares),
                            "1116", money(o.price), "3204", a.priorities.getOrDefault(o.no, ""));
                }
                return;
            case "18406":
            case "18408": {
                // One row per subscription (1800) with its priority (3204): each of 1 to their number once.
                java.util.Set<String> seen = new java.util.HashSet<>();
                for (Map<String, String> one : rows(r)) {
                    int p = (int) parse(one.get("3204"), 0);
                    if (p < 1 || p > a.subscriptions.size() || !seen.add(String.valueOf(p))
                            || a.subscriptions.stream().noneMatch(o -> o.no.equals(one.get("1800")))) {
                        error(reply, r, -7, "优先级设置无效");
                        return;
                    }
                }
                for (Map<String, String> one : rows(r)) {
                    a.priorities.put(one.get("1800"), String.valueOf((int) parse(one.get("3204"), 0)));
                }
                header(reply, r);
                row(reply, "1273", "优先级设置成功");
                return;
            }
            case "18416":
            case "18418":
                // Today's subscriptions with their winnings (none before the draw).
                header(reply, r);
                for (Order o : a.subscriptions) {
                    row(reply, "1036", o.code, "1037", o.name, "1285", o.time, "1116", money(o.price),
                            "1047", String.valueOf(o.shares), "1060", "0", "6134", "0.00");
                }
                return;
            case "12024":
            case "12522":
                header(reply, r).append(field("1289", "0"));
                return;
            case "18800":
                a.analysisSigned = true;
                header(reply, r).append(field("1208", "账户分析服务开通成功"));
                return;
            case "18830":
                header(reply, r);
                row(reply, "9030", a.riskLimits[0], "9031", a.riskLimits[1], "9032", a.riskLimits[2]);
                return;
            case "18804":
                header(reply, r);
                return;
            case "18822": {
                double value = holdingsValue(a);
                double total = a.cash + a.frozen + value;
                header(reply, r);
                row(reply, "3009", a.style, "9030", String.format(Locale.US, "%.4f", value / total),
                        "9031", a.riskLimits[2].equals("0") ? "" : String.format(Locale.US, "%.4f", parse(a.riskLimits[2], 0) / 100),
                        "1867", a.holdings.size() + "只股票，市值" + money(value));
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    QuoteMarket.Stock s = stock(e.getKey());
                    row(reply, "1036", e.getKey(), "1037", s == null ? "" : s.name, "1061", String.valueOf(available(a, e.getKey())),
                            "9032", String.format(Locale.US, "%.4f", e.getValue()[0] * latest(s) / total));
                }
                return;
            }
            case "18824": {
                // Row 0 introduces the questionnaire with the account's style; then the questions from 1352 on, at most 1353.
                header(reply, r);
                row(reply, "1208", "您目前是" + new String[] {"保守型", "稳健型", "积极型"}[Integer.parseInt(a.style) - 1]
                        + "投资者。请按您的实际情况作答，了解您的投资风格。");
                int from = Math.min((int) parse(r.get("1352"), 0), styleQuestions.size());
                for (String[] q : styleQuestions.subList(from, Math.min(from + (int) parse(r.get("1353"), 0), styleQuestions.size()))) {
                    List<String> fields = new ArrayList<>(List.of("1356", q[1], "1357", q[2], "1360", q[3], "1672", q[4], "1381", String.valueOf(q.length - 5)));
                    for (int i = 5; i < q.length; i++) {
                        fields.addAll(List.of(String.valueOf(1356 + i), q[i], String.valueOf(1366 + i), String.valueOf((char) ('A' + i - 5))));
                    }
                    row(reply, fields.toArray(new String[0]));
                }
                return;
            }
            case "18832":
                actionDiagnosis(a, r, reply);
                return;
            case "18840":
                header(reply, r);
                for (String[] c : a.cleared) {
                    double in = parse(c[4], 0) * parse(c[6], 0), out = parse(c[5], 0) * parse(c[6], 0), fee = parse(c[7], 0);
                    long days = (new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(c[3], new java.text.ParsePosition(0)).getTime()
                            - new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(c[2], new java.text.ParsePosition(0)).getTime()) / 86400000L;
                    row(reply, "1036", c[0], "1037", c[1], "9030", c[2], "9031", c[3], "9032", String.valueOf(days),
                            "3104", money(out - in - fee), "1320", money((out - in - fee) / in * 100), "1894", money(fee),
                            "9033", money(in), "9034", money(out));
                }
                return;
            case "18812":
                header(reply, r);
                for (String[] c : a.cleared) {
                    if (c[0].equals(code)) {
                        String half = money(parse(c[7], 0) / 2);
                        row(reply, "1036", c[0], "1026", "1", "1215", c[2], "1048", c[4], "1047", c[6], "1461", c[6], "1894", half);
                        row(reply, "1036", c[0], "1026", "2", "1215", c[3], "1048", c[5], "1047", c[6], "1461", "0", "1894", half);
                    }
                }
                return;
            case "12190":
                header(reply, r).append(field("1289", String.valueOf(repoProducts.size())));
                for (RepoProduct p : repoProducts.values()) {
                    row(reply, "1036", p.code, "1037", p.name, "1683", fraction(p.rate), "1686", p.days, "1684", fraction(p.earlyRate),
                            "1869", money(p.least), "1687", money(p.quota), "1021", p.market,
                            "1004", "3".equals(p.market) ? "上海" : "深圳", "1688", p.continues);
                }
                return;
            case "12328":
                header(reply, r);
                row(reply, "1021", r.getOrDefault("1021", ""), "1078", money(a.cash));
                return;
            case "12192": {
                RepoProduct p = repoProducts.get(code);
                double amount = parse(r.get("1040"), 0);
                if (p == null) {
                    error(reply, r, -4, "产品不存在");
                    return;
                }
                if (amount < p.least || amount > p.quota || amount > a.cash) {
                    error(reply, r, -7, amount < p.least ? "委托金额低于最少买入金额" : "可用资金或产品额度不足");
                    return;
                }
                Order o = newOrder(a, code, p.name, 0, amount, 0);
                a.repurchases.add(o);
                if ("1".equals(p.continues) && "1".equals(r.get("1688")) && r.getOrDefault("1023", "").matches("\\d{8}")) {
                    a.continued.add(o.no);
                    a.continueEnds.put(o.no, r.get("1023"));
                }
                a.cash -= amount;
                p.quota -= amount;
                header(reply, r);
                row(reply, "1042", o.no);
                return;
            }
            case "22074":
                header(reply, r);
                for (RepoProduct p : repoProducts.values()) {
                    row(reply, "1036", p.code, "1037", p.name, "1695", p.rate, "1021", p.market);
                }
                return;
            case "22070": {
                // Auto balance: 1026 1 opens, 2 changes (1800 the serial number), 3 closes; 1737 the cash kept.
                String op = r.getOrDefault("1026", "");
                String holder = r.getOrDefault("1019", "");
                String[] set = a.autoBalances.get(holder);
                double keep = parse(r.get("1737"), -1);
                if (!java.util.Arrays.asList("1", "2", "3").contains(op) || (op.equals("1") ? set != null
                        : set == null || !set[0].equals(r.get("1800"))) || (!op.equals("3") && keep < 0)) {
                    error(reply, r, -7, "自动续作设置无效");
                    return;
                }
                if (op.equals("3")) {
                    a.autoBalances.remove(holder);
                } else {
                    a.autoBalances.put(holder, new String[] {set == null ? String.valueOf(++orderNo) : set[0], money(keep)});
                }
                header(reply, r);
                row(reply, "1208", op.equals("3") ? "自动续作已关闭" : "自动续作设置成功");
                return;
            }
            case "22072": {
                String[] set = a.autoBalances.get(r.getOrDefault("1019", ""));
                header(reply, r);
                if (set != null) {
                    row(reply, "1800", set[0], "1737", set[1]);
                }
                return;
            }
            case "12198":
            case "12202":
            case "12286":
            case "12194":
            case "12402":
                // The buys that may end early (12200), be cancelled (12286, 12288; all buys are today's) or continue (12194 /
                // 12402): those not ended yet (the rate 1683 a fraction, in % for the cancel's cards, 12287), with their continue state (1221: 1 continues at expiry, 0 not) and its end date (1287, 12404).
                header(reply, r);
                for (Order o : a.repurchases) {
                    RepoProduct p = repoProducts.get(o.code);
                    if (!o.cancelled) {
                        row(reply, "1042", o.no, "1800", o.no, "1036", o.code, "1037", o.name, "1021", p.market,
                                "1019", marketAccount(a, p.market), "1040", money(o.price), "1044", money(o.price),
                                "1892", money(o.price), "1683", function.equals("12286") ? p.rate : fraction(p.rate), "1598", p.days, "1038", today(), "1039", today(),
                                "1221", a.continued.contains(o.no) ? "1" : "0", "1287", a.continueEnds.getOrDefault(o.no, ""),
                                "1691", dayFromToday(Long.parseLong(p.days)), "1045", o.name, "1684", p.earlyRate);
                    }
                }
                return;
            case "12200": {
                Order ended = null;
                for (Order o : a.repurchases) {
                    if (o.no.equals(r.get("1042")) && !o.cancelled) {
                        ended = o;
                    }
                }
                if (ended == null) {
                    error(reply, r, -4, "没有可提前购回的委托");
                    return;
                }
                // Ended on the day of the buy: the amount comes back without interest.
                ended.cancelled = true;
                a.cash += ended.price;
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                return;
            }
            case "12204": {
                // Books the early end of a buy (1800) on the day 1287 (yyyyMMdd, from tomorrow to the day it ends, 1691 of 12202).
                String day = r.getOrDefault("1287", "");
                for (Order o : a.repurchases) {
                    if (o.no.equals(r.get("1800")) && !o.cancelled && day.compareTo(today()) > 0
                            && day.compareTo(dayFromToday(Long.parseLong(repoProducts.get(o.code).days))) <= 0) {
                        a.earlyEnds.put(o.no, day);
                        header(reply, r);
                        row(reply, "1208", "预约提前购回成功，预约日期" + day);
                        return;
                    }
                }
                error(reply, r, -4, "预约日期须在明天至到期日之间");
                return;
            }
            case "12418":
                // The early ends booked (12204) on the days from 1022 to 1023; the rates in % (shown with a % added).
                header(reply, r);
                for (Order o : a.repurchases) {
                    String day = a.earlyEnds.get(o.no);
                    RepoProduct p = repoProducts.get(o.code);
                    if (day != null && !o.cancelled && day.compareTo(r.getOrDefault("1022", "")) >= 0 && day.compareTo(r.getOrDefault("1023", day)) <= 0) {
                        row(reply, "1042", o.no, "1800", o.no, "1036", o.code, "1037", o.name, "1040", money(o.price),
                                "1683", p.rate, "1684", p.earlyRate, "1038", today(), "1287", day);
                    }
                }
                return;
            case "12196": {
                // Turns the continue of a buy (1800) on or off.
                for (Order o : a.repurchases) {
                    if (o.no.equals(r.get("1800")) && !o.cancelled) {
                        boolean on = a.continued.add(o.no) || !a.continued.remove(o.no);
                        header(reply, r);
                        row(reply, "1208", on ? "续作已开通" : "续作已取消");
                        return;
                    }
                }
                error(reply, r, -4, "没有可续作的委托");
                return;
            }
            case "12404": {
                // Changes the end date of a buy's continue (1800 and 1036 the buy; 1287 yyyyMMdd, not before today).
                String end = r.getOrDefault("1287", "");
                for (Order o : a.repurchases) {
                    if (o.no.equals(r.get("1800")) && o.code.equals(code) && !o.cancelled && end.matches("\\d{8}") && end.compareTo(today()) >= 0) {
                        a.continueEnds.put(o.no, end);
                        header(reply, r);
                        row(reply, "1208", "续作变更成功");
                        return;
                    }
                }
                error(reply, r, -4, "续作变更无效");
                return;
            }
            case "12410":
                header(reply, r);
                for (Order o : a.repurchases) {
                    RepoProduct p = repoProducts.get(o.code);
                    if (!o.cancelled) {
                        row(reply, "1042", o.no, "1800", o.no, "1036", o.code, "1037", o.name, "1021", p.market, "1019", marketAccount(a, p.market),
                                "1044", money(o.price), "1683", fraction(p.rate), "1684", fraction(p.earlyRate), "1686", p.days, "1038", today(), "1048", today(),
                                "1598", dayFromToday(Long.parseLong(p.days)));
                    }
                }
                return;
            case "12210":
                // Pledge details: the collateral bond (PZ line) pledged for each buy not ended, enough face value (100 yuan a unit, at its conversion rate) to cover the amount.
                header(reply, r);
                for (Order o : a.repurchases) {
                    if (!o.cancelled && collateral != null) {
                        row(reply, "1036", collateral[1], "1037", collateral[2], "1042", o.no, "1038", today(),
                                "1040", String.valueOf((long) Math.ceil(o.price / (100 * Double.parseDouble(collateral[3])))));
                    }
                }
                return;
            case "12288":
                // Cancels a buy of the day (1042): its amount comes back to the cash and to the product's quota.
                for (Order o : a.repurchases) {
                    if (o.no.equals(r.get("1042")) && !o.cancelled) {
                        o.cancelled = true;
                        a.cash += o.price;
                        repoProducts.get(o.code).quota += o.price;
                        header(reply, r);
                        row(reply, "1208", String.valueOf(++orderNo));
                        return;
                    }
                }
                error(reply, r, -5, "该委托不能撤单");
                return;
            case "12284":
            case "12340":
                header(reply, r).append(field("1289", String.valueOf(a.repurchases.size())));
                for (Order o : a.repurchases) {
                    RepoProduct p = repoProducts.get(o.code);
                    row(reply, "1042", o.no, "1036", o.code, "1037", o.name, "1021", p.market,
                            "1019", marketAccount(a, p.market), "1040", money(o.price),
                            "1683", p.rate, "1686", p.days, "1038", today(), "1039", o.time, "1043", "已报");
                }
                return;
            case "12290": {
                // The deals: the buys not cancelled or ended, today's (all the stand-in keeps), or those from 1022 to 1023 (date 1045).
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                header(reply, r);
                for (Order o : a.repurchases) {
                    RepoProduct p = repoProducts.get(o.code);
                    if (!o.cancelled && today().compareTo(from) >= 0 && (to.isEmpty() || today().compareTo(to) <= 0)) {
                        row(reply, "1042", o.no, "1036", o.code, "1037", o.name, "1021", p.market, "1019", marketAccount(a, p.market),
                                "1049", money(o.price), "1683", p.rate, "1686", p.days, "1045", today(), "1046", o.time);
                    }
                }
                return;
            }
            case "12184":
                header(reply, r);
                questions("3".equals(r.get("1671")) || "4".equals(r.get("1671")) ? hkQuestions : riskQuestions, reply);
                return;
            case "12186": {
                boolean hkTest = "3".equals(r.get("1671")) || "4".equals(r.get("1671"));
                int score = score(hkTest ? hkQuestions : riskQuestions, r, reply);
                if (score < 0) {
                    return;
                }
                if (hkTest) {
                    // The HK connect knowledge test: its score kept (12876 flag 3), 6191 1 once it reaches 70.
                    a.hkScore = score;
                    header(reply, r);
                    row(reply, "1208", "港股通知识测评得分" + score + "分，" + (score >= 70 ? "已达开通要求。" : "未达70分。是否查看您的风险承受能力？"),
                            "6191", score >= 70 ? "1" : "0");
                    return;
                }
                String[] level = level(score);
                a.riskLevel = new String[] {level[2], level[3], today()};
                header(reply, r);
                row(reply, "1322", level[2], "1336", level[3], "1208", "");
                return;
            }
            case "12282": {
                // The account's risk level (the last questionnaire scored), valid two years from that day; retaken at any time.
                String[] level = a.riskLevel == null ? new String[] {"", "", ""} : a.riskLevel;
                String due = a.riskLevel == null ? "" : String.valueOf(Integer.parseInt(level[2]) + 20000);
                header(reply, r);
                StringBuilder names = new StringBuilder();
                for (String[] l : riskLevels) {
                    names.append(names.length() > 0 ? "|" : "").append(l[3]);
                }
                // 1580 0: no level kept yet; 6228 the levels' names in order (the scale the level is shown on)
                row(reply, "1322", level[0], "1336", level[1], "1351", level[2], "1337", due, "6280", today(), "1393", level[0],
                        "1580", a.riskLevel == null ? "0" : "1", "6228", names.toString());
                return;
            }
            case "12876": {
                // The STAR board's conditions (6202 "flag,met,detail|..."): 1 assets of at least 500000 yuan, 14 a first deal
                // (D lines) two years ago or more, 2 a risk level (12186) of 3 or more, 13 no record of bad faith (none kept).
                // HK connect (6738 0 Shanghai, 1 Shenzhen): also 3 the HK connect test score (GK line) of 70 or more, a risk level
                // of 4 or more, and 6069 1 once opened (12380 of kind 4 / 9).
                String board = r.getOrDefault("6738", "");
                boolean hk = board.equals("0") || board.equals("1");
                double assets = a.cash + a.frozen;
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    assets += e.getValue()[0] * latest(stock(e.getKey()));
                }
                String first = today();
                for (String[] h : a.history) {
                    first = h[0].compareTo(first) < 0 ? h[0] : first;
                }
                boolean experienced = Integer.parseInt(first) + 20000 <= Integer.parseInt(today());
                boolean level = a.riskLevel != null && Integer.parseInt(a.riskLevel[0]) >= (hk ? 4 : 3);
                header(reply, r);
                row(reply, "6202", "1," + (assets >= 500000 ? 1 : 0) + ",资产" + money(assets) + "元"
                        + "|14," + (experienced ? 1 : 0) + ",首笔交易日" + first
                        + "|2," + (level ? 1 : 0) + ",风险等级" + (a.riskLevel == null ? "未测评" : a.riskLevel[1])
                        + (hk ? "|3," + (a.hkScore >= 70 ? 1 : 0) + ",港股通测评得分" + a.hkScore : "")
                        + "|13,1,无不良诚信记录", "6069", a.permissions.contains(board.equals("1") ? "9:2" : "4:3") ? "1" : "0");
                return;
            }
            case "12388":
                header(reply, r).append(field("1289", String.valueOf(agreedTargets.size())));
                for (Map.Entry<String, String> e : agreedTargets.entrySet()) {
                    row(reply, "1036", e.getKey(), "1037", e.getValue(), "1021", market(e.getKey()));
                }
                return;
            case "12796": {
                String[] c = a.cashProduct;
                String signed = c == null ? "0" : "1";
                header(reply, r);
                row(reply, "1090", c == null ? cashOffer[0] : c[0], "1115", c == null ? cashOffer[2] : c[2], "1800", "",
                        "1863", c == null ? "0" : c[5].substring(0, 1), "6041", c == null ? "0" : c[4], "6154", c == null ? "0" : c[5].substring(2, 3),
                        "6156", c == null ? "0" : c[5].substring(3), "1946", signed);
                return;
            }
            case "12962": {
                // 一键签约 of the product offered (1090): 6155 the items ticked (contract, TA account, signature, reserved amount: "1"
                // each); the account then holds the product, the TA account signed as ticked, with 1737 yuan reserved
                String flags = r.getOrDefault("6155", "");
                double amount = parse(r.get("1737"), -1);
                if (a.cashProduct == null ? !cashOffer[0].equals(r.get("1090")) : !a.cashProduct[0].equals(r.get("1090"))) {
                    error(reply, r, -4, "产品不存在");
                    return;
                }
                if (!flags.matches("[01]{4}") || !flags.contains("1") || (flags.charAt(3) == '1' && amount < 0)) {
                    error(reply, r, -7, "签约信息无效");
                    return;
                }
                if (a.cashProduct == null) {
                    a.cashProduct = new String[] {cashOffer[0], cashOffer[1], cashOffer[2], "0", "0", "0000", today()};
                }
                String[] c = a.cashProduct;
                c[4] = flags.charAt(1) == '1' ? "1" : c[4];
                c[5] = String.valueOf(new char[] {(char) Math.max(c[5].charAt(0), flags.charAt(0)), '1', (char) Math.max(c[5].charAt(2), flags.charAt(2)),
                    (char) Math.max(c[5].charAt(3), flags.charAt(3))});
                if (flags.charAt(3) == '1') {
                    a.cashContract = new String[] {money(amount), "", "0"};
                }
                header(reply, r);
                row(reply, "1208", "一键签约成功");
                return;
            }
            case "12298":
                // The balance growth (余额增值) of the trade menu: 1011 1 when the account holds the cash product, else 0.
                // As the cash menu's 冻结查询: the product's shares and those frozen by the reserved withdrawals (12312).
                double reserved = a.cashReservations.stream().mapToDouble(v -> parse(v[2], 0)).sum();
                header(reply, r);
                row(reply, "1011", a.cashProduct == null ? "0" : "1", "1090", a.cashProduct == null ? "" : a.cashProduct[0],
                        "1091", a.cashProduct == null ? "" : a.cashProduct[1], "1060", a.cashProduct == null ? "0.00" : a.cashProduct[3],
                        "1080", money(reserved), "1043", a.cashProduct == null ? "未持有" : "正常");
                return;
            case "12294":
            case "12296": {
                // The cash product's information (12294); 12296 signs its contract (1026 1) with a reserved amount (1737).
                String[] c = a.cashProduct;
                if (function.equals("12296")) {
                    double amount = parse(r.get("1737"), -1);
                    if (c == null || !c[0].equals(r.get("1090")) || !c[2].equals(r.get("1115")) || amount < 0) {
                        error(reply, r, -4, c == null || !c[0].equals(r.get("1090")) ? "产品不存在" : "签约信息无效");
                        return;
                    }
                    a.cashContract = new String[] {money(amount), "", "0"};
                    header(reply, r);
                    row(reply, "1208", "现金宝签约成功");
                    return;
                }
                header(reply, r).append(field("1289", c == null ? "0" : "1"));
                if (c != null) {
                    row(reply, "1090", c[0], "1091", c[1], "1115", c[2], "1089", c[2]);
                }
                return;
            }
            case "12310": {
                String[] c = a.cashProduct;
                header(reply, r).append(field("1289", c == null ? "0" : "1"));
                if (c != null) {
                    // with the contract's number, reserved amount and shares, the columns (12301) the quick cash form shows them in
                    row(reply, "1090", c[0], "1091", c[1], "1089", c[2], "1115", c[0], "1098", c[3], "1984", c[3],
                            "1042", a.cashContract == null ? "" : "XJB" + a.id, "1737", a.cashContract == null ? "" : a.cashContract[0], "1060", c[3]);
                }
                return;
            }
            case "12386":
            case "12436":
            case "12438":
            case "12440":
            case "12348":
            case "12442": {
                // Electronic contracts: the fund agreements signed (12386 signs the one of 1090), listed as contracts
                // (1042 "HT" and the code, 1800 the code); 12348 / 12442 cancel the one of 1800.
                String sign = function.equals("12386") ? r.getOrDefault("1090", "")
                        : function.equals("12348") || function.equals("12442") ? r.getOrDefault("1800", "") : null;
                if (sign != null) {
                    if (!products.containsKey(sign) || function.equals("12386") == a.permissions.contains("agreement:" + sign)) {
                        error(reply, r, -4, function.equals("12386") ? "该产品无待签署的电子合同" : "电子合同不存在");
                        return;
                    }
                    if (function.equals("12386")) {
                        a.permissions.add("agreement:" + sign);
                    } else {
                        a.permissions.remove("agreement:" + sign);
                    }
                    header(reply, r);
                    row(reply, "1208", function.equals("12386") ? "电子合同签署成功" : "电子合同撤销成功", "1947", "");
                    return;
                }
                List<Product> signed = new ArrayList<>();
                for (Product p : products.values()) {
                    if (a.permissions.contains("agreement:" + p.code)) {
                        signed.add(p);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(signed.size())));
                for (Product p : signed) {
                    row(reply, "1042", "HT" + p.code, "1090", p.code, "1091", p.name, "1800", p.code, "1863", "1", "1442", today());
                }
                return;
            }
            case "12880":
                header(reply, r).append(field("1289", String.valueOf(meetings.size())));
                for (Map.Entry<String, String[]> e : meetings.entrySet()) {
                    String[] m = e.getValue();
                    row(reply, "6075", e.getKey(), "6003", m[0], "2532", m[1], "2527", m[2], "1022", today(), "1023", today());
                }
                return;
            case "12882": {
                String[] m = meetings.get(r.getOrDefault("6075", ""));
                String[] proposals = m == null ? new String[0] : m[4].split(",");
                header(reply, r).append(field("1289", String.valueOf(proposals.length)));
                for (String p : proposals) {
                    row(reply, "6075", r.get("6075"), "1036", m[3], "1037", m[1], "6076", p);
                }
                return;
            }
            case "12884": {
                String[] m = meetings.get(r.getOrDefault("6075", ""));
                String choice = "1".equals(r.get("6017")) ? "同意" : "1".equals(r.get("6018")) ? "反对" : "1".equals(r.get("6019")) ? "弃权" : null;
                if (m == null || !m[3].equals(r.get("1036")) || !java.util.Arrays.asList(m[4].split(",")).contains(r.get("6076")) || choice == null) {
                    error(reply, r, -7, m == null ? "股东大会不存在" : choice == null ? "请选择投票意见" : "议案不存在");
                    return;
                }
                String no = String.valueOf(500000 + a.meetingVotes.size() + 1);
                a.meetingVotes.add(new String[] {no, r.get("6075"), m[3], r.get("6076"), choice});
                header(reply, r);
                row(reply, "1042", no, "1208", "投票成功");
                return;
            }
            case "12886":
                header(reply, r).append(field("1289", String.valueOf(a.meetingVotes.size())));
                for (String[] v : a.meetingVotes) {
                    row(reply, "1042", v[0], "6075", v[1], "1036", v[2], "6076", v[3], "1037", meetings.get(v[1])[1], "6078", v[4]);
                }
                return;
            case "12092":
            case "12094":
            case "12100":
            case "12096":
            case "12098":
                capital(function, r, a, reply);
                return;
            case "12364":
                header(reply, r);
                row(reply, "1018", a.name, "1016", a.id, "1183", a.idNumber, "1024", a.contact.getOrDefault("1024", ""),
                        "3147", a.contact.getOrDefault("3147", ""), "2002", a.contact.getOrDefault("2002", ""),
                        "1025", a.contact.getOrDefault("1025", ""), "1185", a.contact.getOrDefault("1185", ""),
                        "1182", a.contact.getOrDefault("1182", ""), "1853", a.contact.getOrDefault("1853", ""));
                return;
            case "12366":
                if (!r.getOrDefault("2002", "").matches("1\\d{10}")) {
                    error(reply, r, -7, "手机号码无效");
                    return;
                }
                for (String key : CONTACT_KEYS) {
                    a.contact.put(key, r.getOrDefault(key, ""));
                }
                header(reply, r);
                row(reply, "1208", "客户信息修改成功");
                return;
            case "22014":
                // 1026 1 sends the SMS verification code to the mobile number 1800, 2 checks the code 6225 sent to that number
                if ("1".equals(r.get("1026")) && r.getOrDefault("1800", "").matches("1\\d{10}")) {
                    a.smsPhone = r.get("1800");
                    header(reply, r);
                } else if ("2".equals(r.get("1026")) && r.getOrDefault("1800", "").equals(a.smsPhone) && a.smsCode.equals(r.get("6225"))) {
                    header(reply, r);
                } else {
                    error(reply, r, -7, "1".equals(r.get("1026")) ? "手机号码无效" : "验证码错误");
                }
                return;
            case "12300":
            case "12304":
            case "12306":
            case "12308": {
                String[] c = a.cashProduct;
                String[] k = a.cashContract;
                if (!function.equals("12300") && (c == null || k == null || !("XJB" + a.id).equals(r.get("1042")))) {
                    error(reply, r, -4, "合约不存在");
                    return;
                }
                if (function.equals("12308")) {
                    double amount = parse(r.get("1737"), -1);
                    if (amount < 0) {
                        error(reply, r, -7, "保留额度无效");
                        return;
                    }
                    k[0] = money(amount);
                    k[1] = r.getOrDefault("1598", "");
                } else if (function.equals("12304")) {
                    if (!"0".equals(r.get("1026")) && !"1".equals(r.get("1026"))) {
                        error(reply, r, -7, "合约状态无效");
                        return;
                    }
                    k[2] = r.get("1026");
                } else if (function.equals("12306")) {
                    a.cashContract = null;
                }
                header(reply, r).append(field("1289", c == null || k == null || !function.equals("12300") ? "0" : "1"));
                if (!function.equals("12300")) {
                    row(reply, "1208", function.equals("12308") ? "保留额度设置成功" : function.equals("12306") ? "现金宝解约成功" : "合约状态修改成功");
                } else if (c != null && k != null) {
                    row(reply, "1042", "XJB" + a.id, "1090", c[0], "1091", c[1], "1115", c[2], "1089", c[2], "1800", "1",
                            "1737", k[0], "1598", k[1], "1026", k[2], "1060", c[3], "1098", c[3], "1448", c[3]);
                }
                return;
            }
            case "12312":
            case "12316": {
                // 1026 1 changes the amount of the reservation 1800, 2 (and 12316) cancels it; else a new one
                String[] c = a.cashProduct;
                double amount = parse(r.get("1192"), 0);
                String date = r.getOrDefault("1287", "");
                String kind = function.equals("12316") ? "2" : r.getOrDefault("1026", "");
                if (kind.equals("1") || kind.equals("2")) {
                    String[] held = a.cashReservations.stream().filter(v -> v[0].equals(r.get("1800"))).findFirst().orElse(null);
                    if (held == null || (kind.equals("1") && (amount <= 0 || amount > Double.parseDouble(c[3])))) {
                        error(reply, r, -5, held == null ? "该预约不能撤销或修改" : "取款金额无效或超过可取金额");
                        return;
                    }
                    if (kind.equals("2")) {
                        a.cashReservations.remove(held);
                    } else {
                        held[2] = money(amount);
                    }
                    header(reply, r);
                    row(reply, "1208", kind.equals("2") ? "预约取款已撤销" : "预约取款金额已修改");
                    return;
                }
                if (c == null || amount <= 0 || amount > Double.parseDouble(c[3]) || date.compareTo(today()) < 0) {
                    error(reply, r, -7, c == null ? "未持有现金产品" : amount <= 0 || amount > Double.parseDouble(c[3]) ? "取款金额无效或超过可取金额" : "预约日期无效");
                    return;
                }
                String no = String.valueOf(++orderNo);
                a.cashReservations.add(new String[] {no, date, money(amount)});
                header(reply, r);
                row(reply, "1042", no, "1208", "预约取款成功，委托编号" + no);
                return;
            }
            case "12314":
                header(reply, r).append(field("1289", String.valueOf(a.cashReservations.size())));
                for (String[] v : a.cashReservations) {
                    row(reply, "1042", v[0], "1800", v[0], "1287", v[1], "1737", v[2], "1090", a.cashProduct[0], "1091", a.cashProduct[1]);
                }
                return;
            case "12318": {
                // the contract a withdrawal can be reserved of (1800 its number) with the days it can be on (1287, today and the next four)
                String[] c = a.cashContract == null ? null : a.cashProduct;
                StringBuilder days = new StringBuilder(today());
                for (int i = 1; i < 5; i++) {
                    days.append('\u0002').append(dayFromToday(i));
                }
                header(reply, r).append(field("1289", c == null ? "0" : "1"));
                if (c != null) {
                    row(reply, "1800", "XJB" + a.id, "1090", c[0], "1091", c[1], "1060", c[3], "1287", days.toString());
                }
                return;
            }
            case "12888": {
                String[] c = a.cashProduct;
                double shares = parse(r.get("1040"), 0);
                if (c == null || !c[0].equals(r.get("1090")) || !"1".equals(c[4])) {
                    error(reply, r, -4, "未签约该产品的快速取现");
                    return;
                }
                if (shares <= 0 || shares > Double.parseDouble(c[3])) {
                    error(reply, r, -7, "取现份额无效或超过可取现份额");
                    return;
                }
                c[3] = money(Double.parseDouble(c[3]) - shares);
                a.cash += shares;
                a.quickCash.add(new String[] {String.valueOf(++orderNo), today(), new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), money(shares)});
                header(reply, r);
                row(reply, "1208", "快速取现成功，取现" + money(shares) + "元");
                return;
            }
            case "12692":
            case "12604":
            case "12848": {
                String only = r.getOrDefault("6002", "");
                String kind = r.getOrDefault("1395", "");
                List<Product> list = new ArrayList<>();
                for (Product p : products.values()) {
                    if ((only.isEmpty() || only.equals(p.code)) && (kind.isEmpty() || !only.isEmpty() || kind.equals(p.kind))) {
                        list.add(p);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (Product p : list) {
                    row(reply, "6002", p.code, "2363", p.name, "2421", String.format(Locale.US, "%.4f", p.nav), "6003", "TA" + p.code,
                            "1395", p.kind, "2352", money(p.least), "2353", money(p.least), "2354", money(p.least), "2355", money(p.least),
                            "1442", today());
                }
                return;
            }
            case "12710":
            case "12612":
                header(reply, r);
                row(reply, "1028", "0", "1078", money(a.cash));
                return;
            case "12694":
            case "12712":
            case "12606":
            case "12850":
                productOrder(r, a, reply);
                return;
            case "12696":
            case "12610":
            case "12854":
                header(reply, r).append(field("1289", String.valueOf(a.productShares.size())));
                for (Map.Entry<String, Double> e : a.productShares.entrySet()) {
                    Product p = products.get(e.getKey());
                    row(reply, "6002", p.code, "2363", p.name, "2421", String.format(Locale.US, "%.4f", p.nav),
                            "1462", money(e.getValue()), "1060", money(e.getValue()), "1065", money(e.getValue() * p.nav),
                            "1442", today());
                }
                return;
            case "12778":
                // the HK connect target securities: the G lines
                header(reply, r).append(field("1289", String.valueOf(hkStocks.size())));
                for (QuoteMarket.Stock hk : hkStocks.values()) {
                    row(reply, "1036", hk.code, "1037", hk.name, "1021", r.getOrDefault("1021", "17"));
                }
                return;
            case "12678": {
                // the HK price bands (1175 from, 1174 to) and the least price step of each (6027)
                double[] bands = QuoteMarket.HK_BANDS, steps = QuoteMarket.HK_STEPS;
                header(reply, r);
                for (int i = 0; i < steps.length; i++) {
                    row(reply, "1175", String.format(Locale.US, "%.3f", bands[i]), "1174", String.format(Locale.US, "%.3f", bands[i + 1]),
                            "6027", String.format(Locale.US, "%.3f", steps[i]), "6028", r.getOrDefault("6028", "2"));
                }
                return;
            }
            case "12670": {
                QuoteMarket.Stock hk = hkStocks.get(code);
                if (hk == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                // the day's HK connect quota less the buys of all accounts not cancelled
                double quota = HK_DAILY_QUOTA - accounts.values().stream().flatMap(x -> x.orders.stream())
                        .filter(o -> hkStocks.containsKey(o.code) && o.direction == 0 && !o.cancelled).mapToDouble(o -> o.price * o.shares).sum();
                // prices in the stock's decimals (3); the first bid and ask those of the quote stand-in's queue
                java.util.function.IntFunction<String> hkd = v -> java.math.BigDecimal.valueOf(v, hk.decimals).toPlainString();
                int[][] queue = hk.queue();
                header(reply, r);
                row(reply, "1036", code, "1037", hk.name, "1021", r.getOrDefault("1021", "17"), "1178", hkd.apply(hk.prevClose),
                        "1181", hkd.apply(hk.latest()), "1156", hkd.apply(queue[0][0]), "1151", String.valueOf(queue[0][1]),
                        "1167", hkd.apply(queue[5][0]), "1162", String.valueOf(queue[5][1]), "1224", "100",
                        "6023", money(quota), "6024", "1.0000", "6025", "1.0000", "6068", "2");
                return;
            }
            case "12666":
            case "12994": {
                double value = 0;
                double profit = 0;
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    if (hkStocks.containsKey(e.getKey())) {
                        value += e.getValue()[0] * latest(stock(e.getKey()));
                        profit += e.getValue()[0] * (latest(stock(e.getKey())) - e.getValue()[1]);
                    }
                }
                header(reply, r);
                row(reply, "1415", "1", "6029", money(a.cash), "6030", money(value), "6031", money(profit),
                        "6194", money(value), "6195", money(profit));
                return;
            }
            case "18010": {
                // the structured fund whose mother, A or B share is the code 1090: those three (6111-6113), with their shareholder
                // accounts (6119-6121) and names (1091, 6122, 6123); none for another code
                String[] f = structuredFunds.values().stream().filter(x -> java.util.Arrays.asList(x[0], x[2], x[3])
                        .contains(r.getOrDefault("1090", ""))).findFirst().orElse(null);
                header(reply, r);
                if (f != null) {
                    row(reply, "6111", f[0], "6112", f[2], "6113", f[3], "6119", a.szAccount, "6120", a.szAccount, "6121", a.szAccount,
                            "1091", f[1], "6122", f[1] + "A", "6123", f[1] + "B");
                }
                return;
            }
            case "12906": {
                String[] f = structuredFunds.get(r.getOrDefault("1090", ""));
                double amount = parse(r.get("1040"), 0);
                if (f == null || amount <= 0 || amount != Math.floor(amount) || amount > a.cash) {
                    error(reply, r, -7, "基金代码或金额无效，或可用资金不足");
                    return;
                }
                a.cash -= amount;
                a.fundShares.merge(f[0], (long) amount, Long::sum);
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                return;
            }
            case "12674":
            case "12772": {
                boolean vote = function.equals("12674");
                if (!vote && "1".equals(r.get("6035"))) { // 撤销: the declaration of that number (1800), or of that code and action
                    String[] d = a.declarations.stream().filter(x -> x[0].equals(r.get("1800")) || r.getOrDefault("1800", "").isEmpty()
                            && x[2].equals(r.get("1036")) && x[4].equals(r.get("6034"))).findFirst().orElse(null);
                    if (d == null) {
                        error(reply, r, -7, "无可撤销的公司行为申报");
                        return;
                    }
                    a.declarations.remove(d);
                    header(reply, r);
                    row(reply, "1042", d[0], "1208", "撤单成功");
                    return;
                }
                long total = 0;
                boolean valid = hkStocks.containsKey(code);
                for (String key : vote ? new String[] {"6017", "6018", "6019"} : new String[] {"6036"}) {
                    double n = parse(r.get(key), -1);
                    valid &= n >= 0 && n == Math.floor(n);
                    total += (long) Math.max(n, 0);
                }
                if (!valid || total == 0 || (vote ? r.getOrDefault("6021", "").isEmpty() || r.getOrDefault("6020", "").isEmpty()
                        : r.getOrDefault("6034", "").isEmpty())) {
                    error(reply, r, -7, vote ? "投票申报信息无效" : "公司行为申报信息无效");
                    return;
                }
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                if (!vote) {
                    a.declarations.add(new String[] {String.valueOf(orderNo), today(), code, hkStocks.get(code).name,
                            r.get("6034"), r.getOrDefault("1738", ""), r.get("6036")});
                } else {
                    a.votes.add(new String[] {String.valueOf(orderNo), today(), code, hkStocks.get(code).name,
                            r.get("6021"), r.get("6020"), r.get("6017"), r.get("6018"), r.get("6019")});
                }
                return;
            }
            case "12776":
                header(reply, r).append(field("1289", String.valueOf(a.declarations.size())));
                for (String[] d : a.declarations) {
                    row(reply, "1042", d[0], "1800", d[0], "1039", d[1], "1036", d[2], "1037", d[3], "6034", d[4], "1738", d[5], "6036", d[6]);
                }
                return;
            case "12816":
            case "12818": {
                String business = function.equals("12816") ? "H63" : r.getOrDefault("1738", "");
                List<String[]> list = new ArrayList<>();
                for (String[] c : companyActions) {
                    if (c[2].equals(business) && (code.isEmpty() || code.equals(c[0]))) {
                        list.add(c);
                    }
                }
                int start = (int) parse(r.get("1206"), 0);
                int count = (int) parse(r.get("1277"), list.size());
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (int i = start; i < list.size() && i < start + count; i++) {
                    String[] c = list.get(i);
                    row(reply, "1036", c[0], "1037", hkStocks.get(c[0]).name, "6034", c[1], "1738", c[2]);
                }
                return;
            }
            case "12774":
                header(reply, r).append(field("1289", String.valueOf(a.votes.size())));
                for (String[] v : a.votes) {
                    row(reply, "1042", v[0], "1039", v[1], "1036", v[2], "1037", v[3], "6021", v[4], "6020", v[5],
                            "6017", v[6], "6018", v[7], "6019", v[8]);
                }
                return;
            case "12988": {
                List<String[]> list = new ArrayList<>();
                for (String[] m : hkMeetings) {
                    for (String proposal : code.isEmpty() || code.equals(m[0]) ? m[2].split(",") : new String[0]) {
                        list.add(new String[] {m[0], m[1], proposal});
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (String[] v : list) {
                    row(reply, "1036", v[0], "1037", hkStocks.get(v[0]).name, "6021", v[1], "6020", v[2]);
                }
                return;
            }
            case "12338":
                header(reply, r);
                for (String[] t : tenderOffers.values()) {
                    if (code.isEmpty() || code.equals(t[0])) {
                        row(reply, "1036", t[0], "1037", t[1], "1021", t[2], "1004", "3".equals(t[2]) ? "上海" : "深圳", "1821", t[3], "1823", t[4]);
                    }
                }
                return;
            case "12462": {
                double shares = parse(r.get("1040"), 0);
                long pledged = a.pledges.getOrDefault(code, 0L);
                boolean out = "1".equals(r.get("1026"));
                if (shares <= 0 || shares != Math.floor(shares) || shares > (out ? pledged : available(a, code) - pledged)) {
                    error(reply, r, -7, out ? "可出库数量不足" : "可入库数量不足");
                    return;
                }
                a.pledges.put(code, pledged + (out ? -(long) shares : (long) shares));
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                return;
            }
            case "12458":
                header(reply, r).append(field("1289", String.valueOf(a.pledges.size())));
                for (Map.Entry<String, Long> e : a.pledges.entrySet()) {
                    QuoteMarket.Stock s = stock(e.getKey());
                    row(reply, "1036", e.getKey(), "1037", s == null ? "" : s.name, "1021", market(e.getKey()),
                            "1019", shareAccount(a, e.getKey()), "1040", String.valueOf(e.getValue()));
                }
                return;
            case "12336":
            case "22088": {
                if (function.equals("12336") && !tenderOffers.containsKey(code)) {
                    error(reply, r, -4, "该证券没有要约收购");
                    return;
                }
                double shares = parse(r.get("1040"), 0);
                long declared = a.tenders.getOrDefault(code, 0L);
                boolean withdraw = "1".equals(r.get("1026"));
                if (!code.matches("\\d{6}") || shares <= 0 || shares != Math.floor(shares)) {
                    error(reply, r, -7, "要约代码或数量无效");
                    return;
                }
                if (withdraw && shares > declared) {
                    error(reply, r, -9, "可解除数量不足");
                    return;
                }
                a.tenders.put(code, declared + (withdraw ? -(long) shares : (long) shares));
                header(reply, r);
                row(reply, "1042", String.valueOf(++orderNo));
                return;
            }
            case "12620": {
                // 理财's 交割单: the product orders not cancelled, dated from 1022 to 1023, as delivered (shares at the net value)
                header(reply, r);
                for (ProductOrder o : a.productOrders) {
                    double nav = products.get(o.code).nav;
                    if (!o.cancelled && o.date.compareTo(r.getOrDefault("1022", "")) >= 0 && o.date.compareTo(r.getOrDefault("1023", o.date)) <= 0) {
                        row(reply, "1045", o.date, "6002", o.code, "2363", o.name, "1027", o.business, "2421", String.format(Locale.US, "%.4f", nav),
                                "1047", money(Math.abs(o.shares)), "1049", money(o.shares > 0 ? o.amount : o.amount * nav));
                    }
                }
                return;
            }
            case "12702":
            case "12704":
            case "12706":
            case "12708":
            case "12614":
            case "12624":
            case "12618":
            case "12626":
            case "12858":
            case "12862":
            case "12864":
                if ("4".equals(r.get("1026"))) {
                    // FundAutoDetailActivity's records (1026 4): each period the plans of the fund 6002 invested from 1022 to 1023,
                    // newest first, 1043 已成 (the word that opens its 记录详情), 1042 the plan's number and the day
                    header(reply, r);
                    for (String[] z : a.autoPlans) {
                        List<String> days = new ArrayList<>();
                        invested(z, days);
                        for (String d : days) {
                            if (z[1].equals(r.get("6002")) && d.compareTo(r.getOrDefault("1022", "")) >= 0 && d.compareTo(r.getOrDefault("1023", d)) <= 0) {
                                row(reply, "1042", z[0] + d, "1090", z[1], "1038", d, "1039", "093000", "1044", money(parse(z[4], 0)), "1043", "已成");
                            }
                        }
                    }
                    return;
                }
                header(reply, r).append(field("1289", String.valueOf(a.productOrders.size())));
                for (ProductOrder o : a.productOrders) {
                    row(reply, "1042", o.no, "6002", o.code, "2363", o.name, "1027", o.business, "1040", money(o.amount),
                            "1442", o.date, "1039", o.time, "1043", o.cancelled ? "已撤单" : "已成交");
                }
                return;
            case "12860":
            case "12616":
            case "12698":
                header(reply, r);
                for (ProductOrder o : a.productOrders) {
                    if (!o.cancelled && o.date.equals(today())) {
                        row(reply, "1800", o.no, "1042", o.no, "6002", o.code, "2363", o.name, "1027", o.business, "1040", money(o.amount),
                                "1442", o.date, "1039", o.time, "1043", "已成交", "1041", String.format(Locale.US, "%.4f", products.get(o.code).nav));
                    }
                }
                return;
            case "12852":
            case "12608": {
                ProductOrder o = a.productOrders.stream().filter(x -> x.no.equals(r.get("1800")) && !x.cancelled).findFirst().orElse(null);
                double held = o == null ? 0 : a.productShares.getOrDefault(o.code, 0.0);
                if (o == null || held + 1e-6 < o.shares || a.cash + 1e-6 < -o.shares * products.get(o.code).nav) {
                    error(reply, r, -9, o == null ? "委托不存在或已撤单" : o.shares > 0 ? "份额已不足，不能撤单" : "可用资金不足，不能撤单");
                    return;
                }
                o.cancelled = true;
                a.cash += o.shares > 0 ? o.amount : -o.amount * products.get(o.code).nav;
                a.productShares.put(o.code, held - o.shares);
                if (held - o.shares <= 1e-6) {
                    a.productShares.remove(o.code);
                }
                header(reply, r);
                row(reply, "1208", "撤单成功");
                return;
            }
            case "12474":
                // the permissions signed by agreement, per shareholder account (1819 1): 1925 the kind, 1021 its markets
                header(reply, r);
                row(reply, "1819", "1", "1925", "13", "1956", "存托凭证交易权限", "1021", "3,2");
                row(reply, "1819", "1", "1925", "14", "1956", "创新企业股票交易权限", "1021", "3,2");
                return;
            case "12476":
            case "12478": {
                // 12476: the accounts of the markets 1021 with the kind's (1925) state (1863 1 signed);
                // 12478: signs (1026 0) or cancels (1) the kind for the market 1021, kept like 12380's
                String kind = r.getOrDefault("1925", "");
                if (!kind.equals("13") && !kind.equals("14")) {
                    error(reply, r, -1, "该功能暂未开通");
                    return;
                }
                if ("12478".equals(function)) {
                    boolean sign = "0".equals(r.get("1026"));
                    if (sign) {
                        a.permissions.add(kind + ":" + r.get("1021"));
                    } else {
                        a.permissions.remove(kind + ":" + r.get("1021"));
                    }
                    header(reply, r);
                    row(reply, "1208", sign ? "协议签署成功，权限已开通" : "权限已注销");
                    return;
                }
                header(reply, r);
                for (String m : r.getOrDefault("1021", "").split(",")) {
                    if (m.equals("3") || m.equals("2")) {
                        boolean signed = a.permissions.contains(kind + ":" + m);
                        row(reply, "1019", marketAccount(a, m), "1021", m, "1043", signed ? "已开通" : "未开通",
                                "1208", "请阅读并确认相关风险揭示书后签署协议。", "1863", signed ? "1" : "0", "1925", kind);
                    }
                }
                return;
            }
            case "12376":
            case "12380": {
                String kind = "12376".equals(function) ? r.getOrDefault("1026", "") : r.getOrDefault("1864", "");
                if (function.equals("12376") ? kind.isEmpty() || kind.equals("0") || kind.equals("5") : agreements.containsKey(kind)) {
                    // The agreements of ES lines (1026 0 or none: the electronic contracts, 5 小微融's), each signed by 12380 with its id.
                    header(reply, r);
                    for (String[] e : agreements.values()) {
                        if (function.equals("12380") ? e[2].equals(kind) : e[1].equals(kind.equals("5") ? "5" : "0")) {
                            boolean signed = function.equals("12380") || a.permissions.contains("es:" + e[2]);
                            if (function.equals("12380")) {
                                a.permissions.add("es:" + e[2]);
                                a.permissionDates.put("es:" + e[2], today());
                            }
                            // 1867 the agreement as its one document: for 一键签约's 阅读约定书 (6002 its product) a page of its text
                            // (kind 1), else kind 0, whose text the signing page (CashBaoElectronSign) asks for by 12378 with its id
                            // (given again as the fourth field: an empty last field would end the row)
                            row(reply, "1862", e[3], "1864", e[2], "1863", signed ? "1" : "0", "1043", signed ? "已签署" : "未签署", "1871", "1", "1865", e[4],
                                    "1867", r.getOrDefault("6002", "").isEmpty() ? String.join("\u0002", e[3], e[2], "0", e[2])
                                    : String.join("\u0002", e[3], e[2], "1", page(agreementText(e))), "1800", e[2], "1208", signed ? e[3] + "签署成功" : "");
                        }
                    }
                    return;
                }
                if (!java.util.Arrays.asList("1", "3", "4", "9", "13", "14", "16", "18", "20").contains(kind)) {
                    error(reply, r, -1, "该功能暂未开通");
                    return;
                }
                if ("12380".equals(function)) {
                    // 1026 1 cancels the kind for those markets (注销), else it opens it
                    boolean cancel = "1".equals(r.get("1026"));
                    String markets = r.getOrDefault("1021", "");
                    for (String m : (markets.isEmpty() && hkMarket(kind) != null ? hkMarket(kind) : markets).split(",")) {
                        if (!m.isEmpty() && cancel) {
                            a.permissions.remove(kind + ":" + m);
                        } else if (!m.isEmpty()) {
                            a.permissions.add(kind + ":" + m);
                        }
                    }
                    header(reply, r);
                    row(reply, "1208", cancel ? "权限已注销" : "权限开通成功");
                    return;
                }
                header(reply, r);
                if (hkMarket(kind) != null) {
                    // HK connect (4 Shanghai, 9 Shenzhen): one market each, 1863 1 once its agreement is signed (12380);
                    // 1865 what the signing screen (CashBaoElectronSign) asks the customer to read: the risks, then the prompt
                    boolean signed = a.permissions.contains(kind + ":" + hkMarket(kind));
                    row(reply, "1021", hkMarket(kind), "1863", signed ? "1" : "0", "1862", "港股通交易风险揭示书", "1043", signed ? "已签署" : "未签署",
                            "1864", kind, "1865", "港股通交易以港币报价、人民币交收，存在汇率波动风险；港股无涨跌幅限制，交易日历与内地不同。"
                            + "请阅读并确认港股通交易风险揭示书后签署协议。", "1867", "", "1800", kind);
                    return;
                }
                if ("16".equals(kind)) {
                    // The STAR board (科创板) is traded on the Shanghai account, listed under its market code 3 (上海A股).
                    row(reply, "1326", "3," + a.shAccount + "," + (a.permissions.contains(kind + ":3") ? "1" : "0"),
                            "1864", kind, "1867", "", "1800", kind);
                    return;
                }
                // the agreements of this kind's ES lines (1867: title, id, 2 (the text given here), text, each); offer repurchase's
                // (kind 3, and 1 its agreement query) 1 and a page of the text: its screens open the fourth field as a page
                boolean pages = kind.equals("1") || kind.equals("3");
                String documents = "";
                for (String[] e : agreements.values()) {
                    documents += e[1].equals(kind.equals("1") ? "3" : kind) ? (documents.isEmpty() ? "" : "\u0002") + String.join("\u0002", e[3], e[2],
                            pages ? "1" : "2", pages ? page(e[4]) : e[4]) : "";
                }
                if (kind.equals("1")) {
                    // The offer repurchase agreement as one row to sign (CashBaoElectronSign: 1819 1 picks the accounts of the
                    // markets 1021, for which 12380 then opens kind 3), 1863 1 once it is open for one of them
                    boolean open = a.permissions.contains("3:3") || a.permissions.contains("3:2");
                    row(reply, "1021", "3\u00022", "1819", "1", "1862", "报价回购业务协议", "1863", open ? "1" : "0", "1043", open ? "已签署" : "未签署",
                            "1871", "1", "1864", "3", "1865", "请阅读报价回购业务协议后签署。", "1867", documents, "1800", "3");
                    return;
                }
                row(reply, "1326", "3," + a.shAccount + "," + (a.permissions.contains(kind + ":3") ? "1" : "0")
                        + "|2," + a.szAccount + "," + (a.permissions.contains(kind + ":2") ? "1" : "0"),
                        "1864", kind, "1867", documents, "1800", kind);
                return;
            }
            case "12378": {
                // A document's text (1208): the ES line of the document 1868 within the agreement or kind 1864
                String[] e = agreements.get(r.getOrDefault("1868", ""));
                if (e == null || !(e[2].equals(r.get("1864")) || e[1].equals(r.get("1864")))) {
                    error(reply, r, -1, "协议不存在");
                    return;
                }
                header(reply, r);
                row(reply, "1864", r.get("1864"), "1868", e[2], "1208", agreementText(e));
                return;
            }
            case "22152": {
                int kind = (int) parse(r.get("1026"), 0);
                double price = parse(r.get("1041"), 0);
                long shares = (long) parse(r.get("1040"), 0);
                if (stock == null) {
                    error(reply, r, -4, "证券代码不存在");
                    return;
                }
                if (kind < 113 || kind > 118 || price <= 0 || shares <= 0) {
                    error(reply, r, -7, "委托价格或数量无效");
                    return;
                }
                if (kind % 2 == 0 && shares > available(a, code)) {
                    error(reply, r, -9, "可卖股份不足");
                    return;
                }
                Order o = newOrder(a, code, stock.name, kind, price, shares);
                a.blockOrders.add(o);
                header(reply, r);
                row(reply, "1042", o.no);
                return;
            }
            case "22090":
            case "22092":
            case "22094":
            case "12662":
            case "12664":
            case "12676":
            case "11136":
            case "11142":
            case "11150":
            case "11152":
            case "11164": {
                // 22090 / 22092 / 22094 the orders, deals and deliveries of the three-board stocks, 12662 / 12664 / 12676 those of HK connect
                String list = function;
                java.util.function.Predicate<String> kept = c -> list.startsWith("2209") ? market(c).equals("9")
                        : !list.startsWith("126") || hkStocks.containsKey(c);
                boolean orders = function.equals("11136") || function.equals("22090") || function.equals("12662");
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                List<String[]> deals = new ArrayList<>(a.history);
                deals.removeIf(d -> !kept.test(d[2]));
                for (Order o : a.orders) {
                    if ((o.dealShares > 0 || orders) && kept.test(o.code)) {
                        deals.add(new String[] {today(), o.time, o.code, o.name, String.valueOf(o.direction),
                                money(o.dealShares > 0 && !orders ? o.dealPrice : o.price), String.valueOf(o.dealShares > 0 && !orders ? o.dealShares : o.shares), "0.00", o.holder});
                    }
                }
                deals.removeIf(d -> d[0].compareTo(from) < 0 || (!to.isEmpty() && d[0].compareTo(to) > 0));
                header(reply, r).append(field("1289", String.valueOf(deals.size())));
                for (String[] d : deals) {
                    boolean buy = "0".equals(d[4]) || "2".equals(d[4]) || "4".equals(d[4]);
                    double amount = parse(d[5], 0) * parse(d[6], 0), fee = parse(d[7], 0);
                    String name = business(Integer.parseInt(d[4]));
                    row(reply, "1038", d[0], "1045", d[0], "1046", d[1], "1036", d[2], "1037", d[3], "1019", d.length > 8 ? d[8] : shareAccount(a, d[2]),
                            "1021", market(d[2]), "1026", d[4], "1027", name, "1083", name.length() == 2 ? "证券" + name : name,
                            "1048", d[5], "1047", d[6], "1041", d[5], "1040", d[6], "1049", money(amount), "1894", d[7],
                            "1078", money(buy ? -amount - fee : amount - fee));
                }
                return;
            }
            case "11918": {
                // Opens a fund account with the company 1115: a new one (1293 0) or the account 1114 already held (1293 1).
                String company = r.getOrDefault("1115", ""), account = r.getOrDefault("1114", "").trim();
                String problem = openFunds.values().stream().noneMatch(w -> w[1].equals(company)) ? "基金公司不存在"
                        : a.fundAccounts.containsKey(company) ? "已在该基金公司开户"
                        : "1".equals(r.get("1293")) && account.isEmpty() ? "请输入基金账号" : null;
                if (problem != null) {
                    error(reply, r, -4, problem);
                    return;
                }
                a.fundAccounts.put(company, new String[] {"1".equals(r.get("1293")) ? account : "F" + company + a.id, today()});
                header(reply, r);
                row(reply, "1042", a.fundAccounts.get(company)[0]);
                return;
            }
            case "12052":
                // the customer's information that the fund account form (11918) starts from: ID number, phone,
                // post code, address and mail, from the contact information (12364)
                header(reply, r);
                row(reply, "1182", a.idNumber, "1185", a.contact.getOrDefault("1024", ""), "1290", a.contact.getOrDefault("1185", ""),
                        "2002", a.contact.getOrDefault("1182", ""), "1025", a.contact.getOrDefault("1025", ""));
                return;
            case "11926":
                header(reply, r).append(field("1289", String.valueOf(a.fundAccounts.size())));
                for (Map.Entry<String, String[]> e : a.fundAccounts.entrySet()) {
                    row(reply, "1089", "基金公司" + e.getKey(), "1115", e.getKey(), "1114", e.getValue()[0], "1288", e.getValue()[1], "1043", "正常");
                }
                return;
            case "11924": {
                // The fund companies of the funds on sale; 1944 1: an account is open with it.
                java.util.Set<String> seen = new java.util.LinkedHashSet<>();
                for (String[] w : openFunds.values()) {
                    seen.add(w[1]);
                }
                header(reply, r);
                for (String company : seen) {
                    if (r.getOrDefault("1115", "").isEmpty() || r.get("1115").equals(company)) {
                        row(reply, "1115", company, "1089", "基金公司" + company, "1944", a.fundAccounts.containsKey(company) ? "1" : "0");
                    }
                }
                return;
            }
            case "11900": {
                // Subscription (1088 0) or purchase (1088 1) of 1093 yuan: the shares are bought at the net value at once;
                // a redeem (1088 2) of 1092 shares of a fund held is paid at the net value.
                String fc = r.getOrDefault("1090", "");
                String[] w = openFunds.get(fc);
                double amount = parse(r.get("1093"), 0);
                if ("2".equals(r.get("1088"))) {
                    String[] held = a.funds.get(fc);
                    double shares = parse(r.get("1092"), 0);
                    if (held == null || shares <= 0 || shares > parse(held[3], 0)) {
                        error(reply, r, -4, held == null ? "未持有该基金" : "可赎回份额不足");
                        return;
                    }
                    held[3] = money(parse(held[3], 0) - shares);
                    amount = shares * parse(held[2], 0);
                    a.cash += amount;
                } else if (w == null || amount < 100 || amount > a.cash) {
                    error(reply, r, -4, w == null ? "基金代码不存在" : amount < 100 ? "委托金额低于最低金额100.00" : "可用资金不足");
                    return;
                } else {
                    a.cash -= amount;
                    addFund(a.funds.computeIfAbsent(fc, k -> new String[] {w[0], w[1], w[2], "0.00", "1", w[2]}), amount, parse(w[2], 1));
                }
                String no = String.valueOf(++orderNo);
                a.fundOrders.add(new String[] {no, today(), new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), fc,
                        a.funds.get(fc)[0], "0".equals(r.get("1088")) ? "认购" : "2".equals(r.get("1088")) ? "赎回" : "申购", money(amount), "已报", ""});
                header(reply, r);
                row(reply, "1042", no);
                return;
            }
            case "11904": {
                // Conversion of 1093 shares of the fund held (1090) into the fund 1095, at the two net values.
                String[] from = a.funds.get(r.getOrDefault("1090", ""));
                String[] to = openFunds.get(r.getOrDefault("1095", ""));
                double shares = parse(r.get("1093"), 0);
                if (from == null || to == null || shares <= 0 || shares > parse(from[3], 0)) {
                    error(reply, r, -4, from == null ? "未持有转出基金" : to == null ? "转入基金代码不存在" : "可转换份额不足");
                    return;
                }
                from[3] = money(parse(from[3], 0) - shares);
                addFund(a.funds.computeIfAbsent(r.get("1095"), k -> new String[] {to[0], to[1], to[2], "0.00", "1", to[2]}),
                        shares * parse(from[2], 0), parse(to[2], 1));
                String no = String.valueOf(++orderNo);
                a.fundOrders.add(new String[] {no, today(), new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), r.get("1090"),
                        from[0], "转换", money(shares * parse(from[2], 0)), "已报", r.get("1095")});
                header(reply, r);
                row(reply, "1042", no, "1208", "基金转换已受理，委托编号" + no);
                return;
            }
            case "11908": {
                // today's fund orders (1214 1: those not cancelled, which 11902 may cancel)
                List<String[]> listed = new ArrayList<>(a.fundOrders);
                listed.removeIf(o -> "1".equals(r.get("1214")) && !o[7].equals("已报"));
                header(reply, r).append(field("1289", String.valueOf(listed.size())));
                for (String[] o : listed) {
                    row(reply, "1042", o[0], "1038", o[1], "1039", o[2], "1090", o[3], "1091", o[4], "1026", o[5], "1093", o[6], "1043", o[7]);
                }
                return;
            }
            case "11912":
                // 历史成交: the fund orders (11900 / 11904) made from 1022 to 1023 and not cancelled, each dealt at its amount
                header(reply, r);
                for (String[] o : a.fundOrders) {
                    if (!o[7].equals("已撤单") && o[1].compareTo(r.getOrDefault("1022", "")) >= 0 && o[1].compareTo(r.getOrDefault("1023", o[1])) <= 0) {
                        row(reply, "1038", o[1], "1042", o[0], "1090", o[3], "1091", o[4], "1026", o[5], "1093", o[6]);
                    }
                }
                return;
            case "11902": {
                // Cancels the fund order 1042 (11900 / 11904) not cancelled yet: a purchase's money, a redemption's or a
                // conversion's shares are given back, and what it gave (shares bought or converted into, a redemption's
                // money) is taken back, while still held.
                String[] o = a.fundOrders.stream().filter(x -> x[0].equals(r.get("1042")) && x[7].equals("已报")).findFirst().orElse(null);
                String[] from = o == null ? null : a.funds.get(o[3]), to = o == null ? null : o[8].isEmpty() ? from : a.funds.get(o[8]);
                double amount = o == null ? 0 : parse(o[6], 0);
                boolean redeem = o != null && o[5].equals("赎回"), buy = o != null && !redeem && o[8].isEmpty();
                String problem = o == null ? "该委托不能撤单" : redeem ? (amount > a.cash ? "可用资金不足，不能撤单" : null)
                        : parse(to[3], 0) < amount / parse(to[2], 1) - 0.005 ? "可用份额不足，不能撤单" : null;
                if (problem != null) {
                    error(reply, r, -5, problem);
                    return;
                }
                o[7] = "已撤单";
                a.cash += redeem ? -amount : buy ? amount : 0;
                if (!redeem) {
                    addFund(to, -amount, parse(to[2], 1));
                }
                if (!buy) {
                    addFund(from, amount / parse(from[2], 1) * parse(from[5], 1), parse(from[5], 1));
                }
                header(reply, r);
                row(reply, "1042", o[0], "1208", "撤单成功，" + (buy ? "退回资金" + o[6] + "元" : "退回份额" + money(amount / parse(from[2], 1)) + "份"));
                return;
            }
            case "22034":
                // The fund products' filter (1208: title|field|value:label,...; the picker sends a group by its title), by the kind of order.
                header(reply, r);
                row(reply, "1208", "状态选择|1395|1:认购,2:申购");
                return;
            case "11916":
                // Funds on sale whose code starts with 1090 (all when empty): in their subscription period (01) or open for both (11).
                header(reply, r);
                for (Map.Entry<String, String[]> e : openFunds.entrySet()) {
                    if (e.getKey().startsWith(r.getOrDefault("1090", ""))) {
                        String[] w = e.getValue();
                        row(reply, "1090", e.getKey(), "1091", w[0], "1115", w[1], "1094", w[2], "1338", w[3], "1323", "3",
                                "1336", "R3(中风险)", "1251", "100");
                    }
                }
                return;
            case "11906":
                header(reply, r);
                for (Map.Entry<String, String[]> e : a.funds.entrySet()) {
                    String[] w = e.getValue();
                    if (r.getOrDefault("1090", "").isEmpty() || r.get("1090").equals(e.getKey())) {
                        String value = money(parse(w[3], 0) * parse(w[2], 0));
                        row(reply, "1090", e.getKey(), "1091", w[0], "1115", w[1], "1094", w[2], "1045", w[3], "1098", w[3],
                                "1092", w[3], "1065", value, "1266", value, "1064", money((parse(w[2], 0) - parse(w[5], 0)) * parse(w[3], 0)), "1096", w[4]);
                    }
                }
                return;
            case "11914": {
                // The dividend way (1096: 1 cash, 4 reinvest) of a fund held.
                String[] w = a.funds.get(r.getOrDefault("1090", ""));
                String way = r.getOrDefault("1096", "");
                if (w == null || !(way.equals("1") || way.equals("4"))) {
                    error(reply, r, -4, w == null ? "未持有该基金" : "分红方式不正确");
                    return;
                }
                w[4] = way;
                header(reply, r);
                row(reply, "1208", w[0] + "分红方式已改为" + (way.equals("1") ? "现金分红" : "红利再投"));
                return;
            }
            case "22162":
                // 记录详情: the period 1042 (the plan's number and the day, as 1026 4 lists them) of a plan of the fund 1090, its amount
                // (1049) bought at the fund's net value (1094) less a 0.15% fee (1137) into 1047 shares, confirmed the next weekday
                for (String[] z : a.autoPlans) {
                    List<String> days = new ArrayList<>();
                    invested(z, days);
                    for (String d : days) {
                        if (z[1].equals(r.get("1090")) && (z[0] + d).equals(r.get("1042"))) {
                            double amount = parse(z[4], 0), nav = parse(openFunds.get(z[1])[2], 1), fee = Math.round(amount * 15) / 10000.0;
                            java.time.LocalDate confirmed = java.time.LocalDate.parse(d, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(1);
                            while (confirmed.getDayOfWeek().getValue() > 5) {
                                confirmed = confirmed.plusDays(1);
                            }
                            header(reply, r);
                            row(reply, "1042", r.get("1042"), "1090", z[1], "1049", money(amount), "1047", money((amount - fee) / nav),
                                    "1094", String.format(Locale.US, "%.4f", nav), "1137", money(fee), "1038", d, "1039", "093000",
                                    "1045", confirmed.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), "1046", "150000");
                            return;
                        }
                    }
                }
                error(reply, r, -4, "定投记录不存在");
                return;
            case "12086": {
                // 1010 1 the running plans, 2 the stopped ones, empty all, that ran between 1022 and 1023 (one stopped before its
                // start date ran on its stop date); the cycle (1398) and end condition (6317) in words, with the amount a time (2282)
                // and the money its past periods invested (6315).
                String state = r.getOrDefault("1010", "1");
                header(reply, r);
                for (String[] z : a.autoPlans) {
                    String from = !z[13].isEmpty() && z[13].compareTo(z[5]) < 0 ? z[13] : z[5];
                    if ((state.isEmpty() || z[8].equals(state)) && from.compareTo(r.getOrDefault("1023", "99999999")) <= 0
                            && (z[13].isEmpty() || z[13].compareTo(r.getOrDefault("1022", "")) >= 0)) {
                        row(reply, "1042", z[0], "1038", z[5], "1090", z[1], "1091", z[2], "1115", z[3], "1093", z[4], "1022", z[5],
                                "1023", z[10], "1398", Map.of("0", "月", "1", "周", "2", "双周", "3", "单日").getOrDefault(z[6], z[6]), "1397", z[7],
                                "6317", Map.of("0", "设定结束日期", "1", "累计金额上限", "2", "累计成功次数").getOrDefault(z[9], ""), "6318", z[11],
                                "6319", z[12], "2282", money(parse(z[4], 0)), "6315", money(invested(z, new ArrayList<>())[1]), "1208", z[0]);
                    }
                }
                return;
            }
            case "12082": {
                // A new auto-investment plan of 1093 yuan a time in the fund 1090 from the date 1022, or (1411 1) a change of the plan 1042.
                String[] w = openFunds.get(r.getOrDefault("1090", ""));
                String[] plan = null;
                for (String[] z : a.autoPlans) {
                    if (z[0].equals(r.get("1042")) && z[8].equals("1")) {
                        plan = z;
                    }
                }
                if (w == null || parse(r.get("1093"), 0) < 100 || ("1".equals(r.get("1411")) && plan == null)) {
                    error(reply, r, -4, w == null ? "基金代码不存在" : plan == null && "1".equals(r.get("1411")) ? "定投计划不存在或已终止" : "定投金额低于100元");
                    return;
                }
                if (plan == null) {
                    String start = r.getOrDefault("1022", today());
                    plan = new String[] {String.valueOf(++orderNo), r.get("1090"), w[0], w[1], "", start, "", "", "1", "", "", "", "", "", "0", "0", start};
                    a.autoPlans.add(plan);
                } else {
                    // a change: what the earlier terms invested stays, the new terms count from today
                    double[] was = invested(plan, new ArrayList<>());
                    plan[14] = String.valueOf(was[1]);
                    plan[15] = String.valueOf((long) was[0]);
                    plan[16] = today();
                }
                plan[4] = r.get("1093");
                plan[6] = r.getOrDefault("1398", "0");
                plan[7] = r.getOrDefault("1397", "1");
                // the end condition (6317 0 the end date 1023, 1 the money 6318, 2 the count 6319); an end date alone is the first
                plan[9] = r.getOrDefault("6317", r.getOrDefault("1023", "").isEmpty() ? "" : "0");
                plan[10] = r.getOrDefault("1023", "");
                plan[11] = r.getOrDefault("6318", "");
                plan[12] = r.getOrDefault("6319", "");
                header(reply, r);
                row(reply, "1042", plan[0]);
                return;
            }
            case "12084":
                for (String[] z : a.autoPlans) {
                    if (z[0].equals(r.get("1042")) && z[8].equals("1")) {
                        z[8] = "2";
                        z[13] = today();
                        header(reply, r);
                        row(reply, "1042", z[0], "1208", "定投计划" + z[0] + "已终止");
                        return;
                    }
                }
                error(reply, r, -5, "定投计划不存在或已终止");
                return;
            case "11118": {
                // the trade (1209 0) or the fund (1209 1) password, each changed on its own
                boolean fundPassword = "1".equals(r.get("1209"));
                if (!(fundPassword ? a.fundPassword : a.password).equals(r.getOrDefault("1324", "")) || r.getOrDefault("1208", "").isEmpty()) {
                    error(reply, r, -3, "原密码错误");
                    return;
                }
                if (fundPassword) {
                    a.fundPassword = r.get("1208");
                } else {
                    a.password = r.get("1208");
                }
                header(reply, r);
                return;
            }
            case "13070":
                if (!a.authPass.equals(r.getOrDefault("1324", "")) || r.getOrDefault("1208", "").isEmpty()) {
                    error(reply, r, -3, "原认证口令错误或新口令为空");
                    return;
                }
                a.authPass = r.get("1208");
                header(reply, r).append(field("1208", "认证口令修改成功"));
                return;
            case "12332":
            case "12334": {
                String board = "1".equals(r.get("1820")) ? "风险警示板" : "退市整理板";
                if (a.permissions.contains("board:" + board)) {
                    error(reply, r, -11, "您已签署" + board + "协议，权限已开通");
                    return;
                }
                header(reply, r);
                if (function.equals("12334")) {
                    a.permissions.add("board:" + board);
                    row(reply, "1208", board + "权限开通成功");
                } else {
                    // 1326: the Shenzhen (2) and Shanghai (3) accounts, each with its delisting and risk warning board state.
                    String states = "," + (a.permissions.contains("board:退市整理板") ? "1" : "0") + "," + (a.permissions.contains("board:风险警示板") ? "1" : "0");
                    row(reply, "1208", "本人已阅读并理解《" + board + "股票交易风险揭示书》，自愿承担相关风险。", "1819", "0", "1021", "",
                            "1326", "2," + a.szAccount + states + "|3," + a.shAccount + states);
                }
                return;
            }
            case "12898":
            case "12900": {
                // OTC registration institutions (the products' registrars, "TA" + code): 12898 lists those with no account
                // yet (1011 2), with one (1) or all of them (0: 理财风险测评's list), 12900 opens an account with 6110
                // (1580 1: opened, no risk test asked first);
                // opened ones are kept as "otc:" permissions.
                // Each row gives code and name as 1115 / 1089 (OTC开户's list) and as 6110 / 3195 (理财开户's picker, 理财风险测评's list).
                String opening = function.equals("12900") ? r.getOrDefault("6110", "") : null;
                boolean known = opening != null && products.containsKey(opening.replaceFirst("^TA", ""));
                if (opening != null && (!known || a.permissions.contains("otc:" + opening))) {
                    error(reply, r, -4, known ? "已在该登记机构开户" : "登记机构不存在");
                    return;
                }
                header(reply, r);
                if (opening != null) {
                    a.permissions.add("otc:" + opening);
                    row(reply, "1208", "登记机构" + opening.substring(2) + "开户成功", "1580", "1", "6110", opening);
                    return;
                }
                for (Product p : products.values()) {
                    if ("0".equals(r.get("1011")) || a.permissions.contains("otc:TA" + p.code) == "1".equals(r.get("1011"))) {
                        row(reply, "1115", "TA" + p.code, "1089", "登记机构" + p.code, "6110", "TA" + p.code, "3195", "登记机构" + p.code);
                    }
                }
                return;
            }
            case "12382": {
                String only = r.getOrDefault("6002", "");
                String[] cash = a.cashProduct == null ? cashOffer : a.cashProduct;
                if (cash != null && only.equals(cash[0])) {
                    // 一键签约's 阅读合同: the cash product's contract, as a page of its terms
                    header(reply, r);
                    row(reply, "1090", cash[0], "1115", cash[2], "1867", String.join("\u0002", cash[1] + "产品合同", "HT" + cash[0], "1",
                            page(cash[1] + "（" + cash[0] + "）产品合同：份额每份一元，可预约取款、快速取现。")), "1800", cash[0]);
                    return;
                }
                boolean signed = "2".equals(r.get("1863"));
                List<Product> list = new ArrayList<>();
                for (Product p : products.values()) {
                    if ((only.isEmpty() || only.equals(p.code)) && a.permissions.contains("agreement:" + p.code) == signed) {
                        list.add(p);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (Product p : list) {
                    row(reply, "1090", p.code, "1091", p.name, "1089", "TA" + p.code, "1115", "TA" + p.code, "1261", p.type,
                            "1866", "2", "1336", "R2", "1865", "", "1867", String.join("\u0002", p.name + "产品合同", "HT" + p.code, "0",
                                    "HT" + p.code, p.name + "风险揭示书", "FX" + p.code, "0", "FX" + p.code), "1800", p.code);
                }
                return;
            }
            case "12384": {
                Product p = products.get(r.getOrDefault("1090", ""));
                String doc = r.getOrDefault("1868", "");
                if (p == null || !doc.equals("HT" + p.code) && !doc.equals("FX" + p.code)) {
                    error(reply, r, -4, "协议不存在");
                    return;
                }
                header(reply, r);
                row(reply, "1208", doc.startsWith("HT") ? p.name + "（" + p.code + "）单位净值" + String.format(Locale.US, "%.4f", p.nav)
                        + "元，最低" + ("1".equals(p.kind) ? "认购" : "申购") + "金额" + money(p.least) + "元，由登记机构TA" + p.code + "登记。"
                        : p.name + "（" + p.code + "）风险等级R2，净值可能下跌，投资者可能损失本金。");
                return;
            }
            case "13036": {
                // the reserved message shown after each login (9007), set from the security settings
                String info = r.getOrDefault("9007", "").trim();
                if (info.isEmpty()) {
                    error(reply, r, -4, "预留信息不能为空");
                    return;
                }
                a.reservedInfo = info;
                header(reply, r).append(field("1208", "预留信息修改成功"));
                return;
            }
            case "22026":
                // the three-board stocks that may be traded (W lines; 1036 those whose code starts with it)
                header(reply, r);
                for (QuoteMarket.Stock w : boardStocks.values()) {
                    if (w.code.startsWith(code)) {
                        row(reply, "1036", w.code, "1037", w.name, "1021", "9", "1004", "股转系统", "1019", a.szAccount,
                                "1181", money(latest(w)), "1156", price(w.prevClose, w));
                    }
                }
                return;
            case "22084":
            case "22086": {
                // The investor's three-board information (22084) and the layers he may trade (22086): each layer asks for assets of at
                // least its threshold (the account's cash, frozen money and holdings at the latest prices).
                double assets = a.cash + a.frozen;
                for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
                    assets += e.getValue()[0] * latest(stock(e.getKey()));
                }
                String[][] layers = {{"精选层", "500000"}, {"创新层", "1000000"}, {"基础层", "2000000"}};
                StringBuilder open = new StringBuilder();
                header(reply, r);
                for (String[] layer : layers) {
                    boolean ok = assets >= Double.parseDouble(layer[1]);
                    open.append(ok ? (open.length() > 0 ? "、" : "") + layer[0] : "");
                    if (function.equals("22086")) {
                        row(reply, "1956", layer[0], "1705", money(Double.parseDouble(layer[1])), "1087", money(assets),
                                "1043", ok ? "可交易" : "资产不足，不可交易", "1019", a.szAccount);
                    }
                }
                if (function.equals("22084")) {
                    row(reply, "1016", a.id, "1018", a.name, "1019", a.szAccount, "1021", "9", "1087", money(assets),
                            "1956", open.length() > 0 ? "合格投资者（" + open + "）" : "受限投资者");
                }
                return;
            }
            case "22096": {
                // The three-board public offerings won from 1022 to 1023 (NWZ lines).
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                List<String[]> won = new ArrayList<>();
                for (String[] w : a.boardWinnings) {
                    if (w[0].compareTo(from) >= 0 && (to.isEmpty() || w[0].compareTo(to) <= 0)) {
                        won.add(w);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(won.size())));
                for (String[] w : won) {
                    row(reply, "1038", w[0], "1036", w[1], "1037", w[2], "1021", "9", "1019", a.szAccount, "1116", w[3], "1047", w[4],
                            "1049", money(parse(w[3], 0) * parse(w[4], 0)));
                }
                return;
            }
            case "22030":
            case "12492": {
                // The cash product: 22030 buys 1044 yuan of it (a share a yuan), 12492 redeems 1092 shares into cash; both take effect at
                // once and may be cancelled the same day (12008).
                String[] c = a.cashProduct;
                boolean buy = function.equals("22030");
                double amount = parse(r.get(buy ? "1044" : "1092"), 0);
                if (c == null || !c[0].equals(r.get(buy ? "6002" : "1090"))) {
                    error(reply, r, -4, "产品不存在");
                    return;
                }
                if (amount <= 0 || amount > (buy ? a.cash : Double.parseDouble(c[3]))) {
                    error(reply, r, -7, buy ? "申购金额无效或可用资金不足" : "赎回份额无效或超过可用份额");
                    return;
                }
                a.cash += buy ? -amount : amount;
                c[3] = money(Double.parseDouble(c[3]) + (buy ? amount : -amount));
                String no = String.valueOf(++orderNo);
                a.cashOrders.add(new String[] {no, today(), new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()),
                        buy ? "申购" : "赎回", money(amount), ""});
                header(reply, r);
                row(reply, "1042", no, "1208", (buy ? "申购" : "赎回") + "委托已提交，委托编号" + no);
                return;
            }
            case "12008":
                // cancels a cash product order of today (1800) and undoes it
                for (String[] o : a.cashOrders) {
                    double amount = parse(o[4], 0);
                    boolean buy = o[3].equals("申购");
                    if (o[0].equals(r.get("1800")) && o[5].isEmpty() && o[1].equals(today())
                            && (buy ? Double.parseDouble(a.cashProduct[3]) >= amount : a.cash >= amount)) {
                        o[5] = "1";
                        a.cash += buy ? amount : -amount;
                        a.cashProduct[3] = money(Double.parseDouble(a.cashProduct[3]) + (buy ? -amount : amount));
                        header(reply, r);
                        row(reply, "1208", "撤单成功");
                        return;
                    }
                }
                error(reply, r, -5, "该委托不能撤单");
                return;
            case "12454":
            case "12456":
            case "12520":
            case "12976": {
                // The cash product's orders from 1022 to 1023 (12454; 12456 those not cancelled, dealt at once; 12520 today's that
                // may be cancelled) and its quick cash (12976).
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                List<String[]> list = new ArrayList<>();
                for (String[] o : function.equals("12976") ? a.quickCash : a.cashOrders) {
                    boolean cancelled = o.length > 5 && !o[5].isEmpty();
                    if (function.equals("12520") ? o[1].equals(today()) && !cancelled
                            : o[1].compareTo(from) >= 0 && (to.isEmpty() || o[1].compareTo(to) <= 0) && !(cancelled && function.equals("12456"))) {
                        list.add(o);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (String[] o : list) {
                    boolean cancelled = o.length > 5 && !o[5].isEmpty();
                    row(reply, "1042", o[0], "1800", o[0], "1038", o[1], "1039", o[2], "1090", a.cashProduct[0], "1091", a.cashProduct[1],
                            "1027", o.length > 5 ? o[3] : "快速取现", "1044", o.length > 5 ? o[4] : o[3],
                            "1043", cancelled ? "已撤单" : o.length > 5 && o[1].equals(today()) ? "已报" : "已成交");
                }
                return;
            }
            case "12302": {
                // The electronic contracts signed: the cash product's (its X line) and the agreements of ES lines signed (12380).
                header(reply, r);
                if (a.cashProduct != null) {
                    row(reply, "1042", "XJB" + a.id, "1090", a.cashProduct[0], "1091", a.cashProduct[1], "1442", a.cashProduct[6]);
                }
                for (String[] e : agreements.values()) {
                    if (a.permissions.contains("es:" + e[2])) {
                        row(reply, "1042", e[2], "1090", e[2], "1091", e[3], "1442", a.permissionDates.getOrDefault("es:" + e[2], ""));
                    }
                }
                return;
            }
            case "12764":
            case "12756":
            case "12758":
            case "12728":
            case "12730":
            case "12732":
            case "12734":
            case "12738":
            case "12740":
            case "12742":
            case "12744":
            case "12746":
            case "12748":
            case "12750":
            case "12770":
                xwr(function, r, a, reply);
                return;
            case "22012": {
                // Appropriateness before a trade: the product's level (AP lines; unrated: none) against the customer's (12186).
                // Within it: passed (1796 3). Above it: the warning (1796 2, 6040 2), signed by 22010 1026 3 with its number (1800).
                String[] rated = productLevels.get(code);
                boolean match = rated == null || a.riskLevel != null && Integer.parseInt(a.riskLevel[0]) >= Integer.parseInt(rated[0]);
                String no = match ? "" : String.valueOf(++orderNo);
                String own = a.riskLevel == null ? "未测评" : a.riskLevel[1];
                if (!match) {
                    a.warnings.put(no, code);
                }
                header(reply, r);
                row(reply, "1796", match ? "3" : "2", "6226", "1", "6221", match ? "0" : "1", "6040", match ? "1" : "2", "1010", "0",
                        "1800", no, "6212", match ? "1" : "0", "1336", own, "1018", a.name, "1017", a.id, "6002", code,
                        "2363", stock != null ? stock.name : "", "6213", rated == null ? "" : rated[1],
                        "1208", match ? "" : "您的风险承受能力（" + own + "）低于该产品的风险等级（" + rated[1] + "），请确认风险后再决定是否继续。");
                return;
            }
            case "22010": {
                if ("3".equals(r.get("1026"))) {
                    // the appropriateness warning of a 22012 (1800 its number) signed: the trade goes on with that number (6225)
                    if (a.warnings.remove(r.getOrDefault("1800", "")) == null) {
                        error(reply, r, -5, "没有待签署的风险警示书");
                        return;
                    }
                    header(reply, r);
                    row(reply, "1208", "风险警示书签署成功", "6225", r.get("1800"));
                    return;
                }
                // appropriateness: 1026 8 is the risk mismatch confirmation, 1864 the risk levels the client accepts
                if (!"8".equals(r.get("1026")) || r.getOrDefault("1864", "").isEmpty()) {
                    error(reply, r, -1, "该功能暂未开通");
                    return;
                }
                header(reply, r);
                row(reply, "1208", "风险不匹配确认书签署成功");
                return;
            }
            default:
                error(reply, r, -1, "该功能暂未开通");
        }
    }

    /**
     * 小微融, financing against pledged shares. 12764 the customer's state (1739: agreement signed (its ES line of kind 5), personal,
     * risk tested (12186 or 12758 1671 1), risk level above the lowest, credit granted); 12756 the questions of the risk (1671 1: Q
     * lines) or credit (2: XQ lines) questionnaire, 12758 scores them: the risk level kept (1322, 1336, 1393 the score) or the credit
     * factor of the XL line reached (2440). A target security (XS) held may be pledged, less what is pledged already; it finances its
     * value at the latest price x its conversion rate x the credit factor. 12728 the credit of the targets held (1705 in all, 1533
     * used by the open contracts, 1532 left), 12730 the products (XP; 1878 one), 12732 the targets (1036 one) with the shares that may be pledged (1040)
     * and what they finance (2444), 12770 those held; 12750 1026 1 the least shares for 1730 yuan of 1036, 2 the shares of 1036
     * that may be pledged, 3 what 1036 finances, 4 what repurchasing contract 1800 on 1887 costs (2397: the amount with its yearly
     * rate for the days held, on 360 days; the early rate before the due date). 12748 a contract (1036, 1878, 1730 yuan, 2431 shares,
     * its cash paid to the account), 12746 more shares pledged for contract 1800, 12744 its repurchase (1014 at least its cost, from
     * the cash), each an application of the day (12734). 12738 the open contracts (1955 1) or those ended from 1022 to 1023 (3),
     * 12740 their pledges, 12742 those that may be repurchased.
     */
    private void xwr(String function, Map<String, String> r, Account a, StringBuilder reply) {
        String code = r.getOrDefault("1036", "");
        String[] target = xwrTargets.get(code);
        double factor = a.xwrFactor == null ? 0 : Double.parseDouble(a.xwrFactor);
        List<String[]> open = new ArrayList<>();
        double used = 0, credit = 0;
        for (String[] c : a.xwrContracts) {
            if (c[8].isEmpty()) {
                open.add(c);
                used += parse(c[5], 0);
            }
        }
        for (String[] t : xwrTargets.values()) {
            credit += available(a, t[1]) * latest(stock(t[1])) * parse(t[3], 0) / 100 * factor;
        }
        String[] contract = null;
        for (String[] c : open) {
            contract = c[0].equals(r.getOrDefault("1800", "")) ? c : contract;
        }
        String now = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        switch (function) {
            case "12764": {
                boolean signed = false;
                for (String[] e : agreements.values()) {
                    signed |= e[1].equals("5") && a.permissions.contains("es:" + e[2]);
                }
                header(reply, r);
                row(reply, "1739", (signed ? "1" : "0") + "1" + (a.riskLevel != null ? "1" : "0")
                        + (a.riskLevel != null && !a.riskLevel[0].equals(riskLevels.get(0)[2]) ? "1" : "0") + (a.xwrFactor != null ? "1" : "0"));
                return;
            }
            case "12756":
                header(reply, r);
                questions("2".equals(r.get("1671")) ? xwrQuestions : riskQuestions, reply);
                return;
            case "12758": {
                boolean risk = !"2".equals(r.get("1671"));
                int score = score(risk ? riskQuestions : xwrQuestions, r, reply);
                if (score < 0) {
                    return;
                }
                header(reply, r);
                if (risk) {
                    String[] level = level(score);
                    a.riskLevel = new String[] {level[2], level[3], today()};
                    row(reply, "1322", level[2], "1336", level[3], "1393", String.valueOf(score));
                    return;
                }
                String[] granted = xwrFactors.get(0);
                for (String[] l : xwrFactors) {
                    granted = score >= Integer.parseInt(l[1]) && Integer.parseInt(l[1]) >= Integer.parseInt(granted[1]) ? l : granted;
                }
                a.xwrFactor = granted[2];
                row(reply, "2440", granted[2], "1393", String.valueOf(score));
                return;
            }
            case "12728":
                header(reply, r);
                row(reply, "2440", a.xwrFactor == null ? "" : a.xwrFactor, "1705", money(credit), "1533", money(used),
                        "1532", money(Math.max(0, credit - used)));
                return;
            case "12730":
                header(reply, r);
                for (String[] p : xwrProducts.values()) {
                    if (r.getOrDefault("1878", "").isEmpty() || p[1].equals(r.get("1878"))) {
                        row(reply, "1878", p[1], "1879", p[2], "1880", p[3], "1683", p[4], "1684", p[5], "2427", p[6], "2432", today(),
                                "2440", a.xwrFactor == null ? "" : a.xwrFactor);
                    }
                }
                return;
            case "12732":
            case "12770":
                header(reply, r);
                for (String[] t : xwrTargets.values()) {
                    long shares = pledgeable(a, t[1]);
                    if ((code.isEmpty() || code.equals(t[1])) && (function.equals("12732") || shares > 0)) {
                        row(reply, "1036", t[1], "1037", t[2], "1021", market(t[1]), "1181", money(latest(stock(t[1]))), "1730", t[3],
                                "1040", String.valueOf(shares), "2444", money(shares * latest(stock(t[1])) * parse(t[3], 0) / 100 * factor));
                    }
                }
                return;
            case "12750": {
                String kind = r.getOrDefault("1026", "");
                if (kind.equals("4")) {
                    String day = r.getOrDefault("1887", "");
                    if (contract == null || !day.matches("\\d{8}") || day.compareTo(contract[1]) < 0) {
                        error(reply, r, -4, contract == null ? "合约不存在或已了结" : "购回日期无效");
                        return;
                    }
                    header(reply, r);
                    row(reply, "1800", contract[0], "2397", money(repurchaseCost(contract, day)));
                    return;
                }
                if (target == null) {
                    error(reply, r, -4, "该证券不是小微融标的证券");
                    return;
                }
                double value = latest(stock(code)) * parse(target[3], 0) / 100 * factor;
                double amount = parse(r.get("1730"), 0);
                header(reply, r);
                row(reply, "1036", code, "1037", target[2], "1021", market(code), "1730", money(pledgeable(a, code) * value),
                        "1040", kind.equals("1") ? String.valueOf(value <= 0 ? 0 : (long) Math.ceil(amount / value / 100) * 100)
                                : String.valueOf(pledgeable(a, code)));
                return;
            }
            case "12748":
            case "12746": {
                boolean topUp = function.equals("12746");
                String[] product = xwrProducts.get(r.getOrDefault("1878", ""));
                long shares = (long) parse(r.get("2431"), 0);
                double amount = topUp ? 0 : parse(r.get("1730"), 0);
                if (target == null || (topUp ? contract == null || !contract[2].equals(code) : product == null) || a.xwrFactor == null) {
                    error(reply, r, -4, a.xwrFactor == null ? "尚未完成征信授信" : target == null ? "该证券不是小微融标的证券" : topUp ? "合约不存在或已了结" : "产品不存在");
                    return;
                }
                if (shares <= 0 || shares > pledgeable(a, code) || amount < 0 || (!topUp && (amount <= 0
                        || amount > shares * latest(stock(code)) * parse(target[3], 0) / 100 * factor || amount > credit - used))) {
                    error(reply, r, -7, "质押数量超过可质押数量，或融资金额超过可融资金额");
                    return;
                }
                String no = String.valueOf(++orderNo);
                if (topUp) {
                    contract[6] = String.valueOf(Long.parseLong(contract[6]) + shares);
                } else {
                    a.cash += amount;
                    a.xwrContracts.add(new String[] {no, today(), code, target[2], product[1], money(amount), String.valueOf(shares),
                            java.time.LocalDate.now().plusDays(Long.parseLong(product[3])).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), ""});
                }
                a.xwrApplications.add(new String[] {no, now, topUp ? "补充质押" : "质押融资", code, target[2], money(amount), String.valueOf(shares)});
                header(reply, r);
                row(reply, "1042", no, "1208", (topUp ? "补充质押" : "质押融资") + "已受理，委托编号" + no);
                return;
            }
            case "12744": {
                double cost = contract == null ? 0 : repurchaseCost(contract, today());
                if (contract == null || parse(r.get("1014"), 0) < cost - 0.005 || cost > a.cash) {
                    error(reply, r, -7, contract == null ? "合约不存在或已了结" : "购回金额不足或可用资金不足");
                    return;
                }
                a.cash -= cost;
                contract[8] = today();
                String no = String.valueOf(++orderNo);
                a.xwrApplications.add(new String[] {no, now, "购回申请", contract[2], contract[3], money(cost), contract[6]});
                header(reply, r);
                row(reply, "1042", no, "1208", "购回申请已受理，购回金额" + money(cost) + "元");
                return;
            }
            case "12734":
                header(reply, r).append(field("1289", String.valueOf(a.xwrApplications.size())));
                for (String[] p : a.xwrApplications) {
                    row(reply, "1042", p[0], "1039", p[1], "1027", p[2], "1036", p[3], "1037", p[4], "1730", p[5], "2431", p[6], "1043", "已受理");
                }
                return;
            default: {
                // 12738 / 12740 / 12742 the open contracts (and their pledges); 12738 with 1955 3 those ended from 1022 to 1023
                String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
                List<String[]> list = new ArrayList<>();
                for (String[] c : a.xwrContracts) {
                    if ("3".equals(r.get("1955")) ? !c[8].isEmpty() && c[8].compareTo(from) >= 0 && (to.isEmpty() || c[8].compareTo(to) <= 0) : c[8].isEmpty()) {
                        list.add(c);
                    }
                }
                header(reply, r).append(field("1289", String.valueOf(list.size())));
                for (String[] c : list) {
                    String[] p = xwrProducts.get(c[4]);
                    row(reply, "1771", c[0], "1800", c[0], "1036", c[2], "1037", c[3], "1021", market(c[2]), "1878", c[4], "1879", p[2],
                            "1730", c[5], "2431", c[6], "2432", c[1], "2434", c[7], "1683", p[4], "1038", c[8], "1043", c[8].isEmpty() ? "未了结" : "已了结");
                }
            }
        }
    }

    /** Shares of code that may be pledged for 小微融: those that can be sold less those pledged by the open contracts. */
    private static long pledgeable(Account a, String code) {
        long pledged = 0;
        for (String[] c : a.xwrContracts) {
            pledged += c[8].isEmpty() && c[2].equals(code) ? Long.parseLong(c[6]) : 0;
        }
        return Math.max(0, available(a, code) - pledged);
    }

    /** What repurchasing 小微融 contract c on day (yyyyMMdd) costs: its amount with the product's yearly rate (the early one before
     * the due date) for the days since it was made, on 360 days. */
    private double repurchaseCost(String[] c, String day) {
        String[] p = xwrProducts.get(c[4]);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        long days = Math.max(1, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(c[1], f), java.time.LocalDate.parse(day, f)));
        double rate = parse(day.compareTo(c[7]) < 0 ? p[5] : p[4], 0) / 100;
        return Math.round(parse(c[5], 0) * (1 + rate * days / 360) * 100) / 100.0;
    }

    /** The questions of a questionnaire (Q or XQ lines) as rows: 1673 number, 1360 text, 1381 the number of options, 1361... their texts. */
    private static void questions(List<String[]> questions, StringBuilder reply) {
        for (String[] q : questions) {
            List<String> fields = new ArrayList<>(List.of("1673", q[1], "1360", q[2], "1381", String.valueOf(q.length - 3), "1672", "0"));
            for (int i = 3; i < q.length; i++) {
                fields.add(String.valueOf(1358 + i));
                fields.add(q[i].substring(0, q[i].lastIndexOf(':')));
            }
            row(reply, fields.toArray(new String[0]));
        }
    }

    /** The score of the answers 1333 ("1,;2,3,;": the options chosen for each question), or -1 with the error answered. */
    private static int score(List<String[]> questions, Map<String, String> r, StringBuilder reply) {
        String[] answers = r.getOrDefault("1333", "").split(";");
        int score = 0;
        for (int i = 0; i < questions.size(); i++) {
            String[] q = questions.get(i);
            if (i >= answers.length || answers[i].isEmpty()) {
                error(reply, r, -5, "第" + q[1] + "题未作答");
                return -1;
            }
            for (String chosen : answers[i].split(",")) {
                int option = Integer.parseInt(chosen.trim()) + 2;
                if (option < 3 || option >= q.length) {
                    error(reply, r, -5, "第" + q[1] + "题的答案无效");
                    return -1;
                }
                score += Integer.parseInt(q[option].substring(q[option].lastIndexOf(':') + 1));
            }
        }
        return score;
    }

    /** The risk level (L line) with the highest least score that score reaches. */
    private String[] level(int score) {
        String[] level = riskLevels.get(0);
        for (String[] l : riskLevels) {
            if (score >= Integer.parseInt(l[1]) && Integer.parseInt(l[1]) >= Integer.parseInt(level[1])) {
                level = l;
            }
        }
        return level;
    }

    /** 11102 / 11110 / 11116 of a structured fund: its name, the shares that can be split or merged, a split or merge. */
    private void structuredFund(String function, Map<String, String> r, Account a, String[] fund, StringBuilder reply) {
        boolean merge = "71".equals(r.get("1026"));
        long mother = a.fundShares.getOrDefault(fund[0], 0L);
        long pairs = Math.min(a.fundShares.getOrDefault(fund[2], 0L), a.fundShares.getOrDefault(fund[3], 0L));
        long most = merge ? pairs * 2 : mother;
        if (function.equals("11102")) {
            header(reply, r);
            row(reply, "1036", fund[0], "1037", fund[1], "1021", "2", "1019", a.szAccount);
            return;
        }
        if (function.equals("11110")) {
            header(reply, r);
            row(reply, "1036", fund[0], "1061", String.valueOf(most));
            return;
        }
        long shares = (long) parse(r.get("1040"), 0);
        if (shares <= 0 || shares % 2 != 0 || shares > most) {
            error(reply, r, -7, (merge ? "合并" : "拆分") + "份额无效或超过可用份额");
            return;
        }
        a.fundShares.put(fund[0], mother + (merge ? shares : -shares));
        a.fundShares.merge(fund[2], merge ? -shares / 2 : shares / 2, Long::sum);
        a.fundShares.merge(fund[3], merge ? -shares / 2 : shares / 2, Long::sum);
        header(reply, r);
        row(reply, "1042", String.valueOf(++orderNo));
    }

    /**
     * Exchange funds (M lines): 11102 the fund's name and market; 11110 / 12124 what may be ordered (1061, 1462): the
     * shares held for a redemption (1026 35 or 75), a REITs fund's shares the cash buys at 1041 (认购上限), else the cash. An order: 12342 a money fund (1026 0 purchase, 1
     * redeem, 2 subscribe), 12896 a LOF (1 subscribe, 2 purchase, 3 redeem), 22146 a REITs subscription (1565 1: 1040
     * in shares, else in yuan, at 1041); yuan buy shares at the net value at once, a redemption (1040 shares) gives the cash back.
     * 12344 lists today's orders (1214 1: those not cancelled), 12346 all of them, 12426 the ETFs' (ETF基金's ETF当日委托); 12348 cancels one (1042) and undoes it.
     */
    private void exchangeFund(String function, Map<String, String> r, Account a, String[] f, StringBuilder reply) {
        if (function.equals("12344") || function.equals("12346") || function.equals("12426")) {
            header(reply, r);
            for (Order o : a.fundEntrusts) {
                if ((!o.cancelled || !"1".equals(r.get("1214"))) && (!function.equals("12426") || "4".equals(exchangeFunds.get(o.code)[4]))) {
                    String market = exchangeFunds.get(o.code)[2];
                    row(reply, "1042", o.no, "1800", o.no, "1036", o.code, "1037", o.name, "1021", market,
                            "1019", marketAccount(a, market), "1026", String.valueOf(o.direction),
                            "1027", o.direction == 0 ? "申购" : "赎回", "1038", today(), "1039", o.time, "1041", money(o.price),
                            "1040", String.valueOf(o.shares), "1044", money(o.dealPrice), "1043", o.cancelled ? "已撤单" : "已报");
                }
            }
            return;
        }
        if (function.equals("12348")) {
            for (Order o : a.fundEntrusts) {
                long held = a.fundShares.getOrDefault(o.code, 0L);
                if (o.no.equals(r.get("1042")) && !o.cancelled && (o.direction == 1 || held >= o.shares)) {
                    o.cancelled = true;
                    a.cash += o.direction == 0 ? o.dealPrice : -o.dealPrice;
                    a.fundShares.put(o.code, held + (o.direction == 0 ? -o.shares : o.shares));
                    header(reply, r).append(field("21009", "撤单成功"));
                    row(reply, "1042", o.no, "1208", "撤单成功");
                    return;
                }
            }
            error(reply, r, -5, "该委托不能撤单");
            return;
        }
        double nav = "3".equals(f[4]) && parse(r.get("1041"), 0) > 0 ? parse(r.get("1041"), 0) : Double.parseDouble(f[3]);
        long held = a.fundShares.getOrDefault(f[0], 0L);
        String mode = r.getOrDefault("1026", "");
        if (function.equals("11102")) {
            header(reply, r);
            row(reply, "1036", f[0], "1037", f[1], "1021", f[2], "1019", marketAccount(a, f[2]), "1181", f[3]);
            return;
        }
        if (function.equals("11110") || function.equals("12124")) {
            String most = mode.equals("35") || mode.equals("75") ? String.valueOf(held) : "3".equals(f[4]) ? String.valueOf((long) (a.cash / nav)) : money(a.cash);
            header(reply, r);
            row(reply, "1036", f[0], "1061", most, "1462", most, "1078", money(a.cash));
            return;
        }
        boolean redeem = function.equals("12342") ? mode.equals("1") : function.equals("12896") && mode.equals("3");
        double amount = parse(r.get("1040"), 0);
        boolean inShares = redeem || "1".equals(r.get("1565"));
        long shares = (long) (inShares ? amount : amount / nav);
        double cash = inShares ? shares * nav : amount;
        if (amount <= 0 || shares <= 0 || (redeem ? shares > held : cash > a.cash)) {
            error(reply, r, -7, redeem ? "可赎份额不足" : "委托金额无效或可用资金不足");
            return;
        }
        a.cash += redeem ? cash : -cash;
        a.fundShares.put(f[0], held + (redeem ? -shares : shares));
        Order o = newOrder(a, f[0], f[1], redeem ? 1 : 0, nav, shares);
        o.dealPrice = cash;
        a.fundEntrusts.add(o);
        header(reply, r);
        row(reply, "1042", o.no);
    }

    /** A yearly rate in % (trade.txt's P lines) as the fraction that the product and buy lists read (3.50: 0.0350). */
    private static String fraction(String percent) {
        return new java.math.BigDecimal(percent).movePointLeft(2).toPlainString();
    }

    /** Adds the shares that amount yuan buys at the net value nav to a fund held, its cost price averaged over them. */
    private static void addFund(String[] held, double amount, double nav) {
        double shares = parse(held[3], 0);
        // (a cancel takes amount back: none left keeps the cost price)
        held[5] = shares + amount / nav < 0.005 ? held[5] : String.valueOf((shares * parse(held[5], 0) + amount) / (shares + amount / nav));
        held[3] = money(shares + amount / nav);
    }

    /** The money of one unit of a reverse repo (Shanghai 204xxx: 1000 yuan, Shenzhen 1318xx: 100), 0 for other codes. */
    private static int repoLot(String code) {
        return code.matches("204\\d{3}") ? 1000 : code.matches("1318\\d{2}") ? 100 : 0;
    }

    /**
     * Reverse repos (national-debt lending): 11102 the code's name, latest rate (1181), market and shareholder account; 11146 (12124 of the bond
     * business's 质押式逆回购) with the code what may be lent (1061 / 1462 units, 6211 the unit in yuan, 6203 its name, 6208 its days: a Shanghai code's last three digits,
     * a Shenzhen one's name's in market.txt, R-001 1); 11116
     * with 1026 2 (债券回购) asks to borrow 1040 units at 1041 within the pledge store's value (12124 1026 80: the units it covers), an order
     * waiting for a lender; with 1026 1 (3 from 质押式逆回购) lends 1040 units (Shanghai at least 100, Shenzhen 10) at the yearly rate 1041 (%): an order that
     * waits for a borrower with its money frozen (11132 / 11134 list it, its rate in three decimals; 11114 cancels it and frees the money).
     */
    private void repo(String function, Map<String, String> r, Account a, String code, StringBuilder reply) {
        int lot = repoLot(code);
        boolean sh = lot == 1000;
        if (function.equals("11102")) {
            QuoteMarket.Stock named = market.get((sh ? "SH" : "SZ") + code);
            header(reply, r);
            row(reply, "1036", code, "1037", named == null ? "" : named.name, "1181", named == null ? "" : String.format("%.3f", latest(named)),
                    "1021", sh ? "3" : "2", "1019", shareAccount(a, code));
            return;
        }
        // 债券回购's financing (12124 1026 80, 11116 1026 2): the units the pledge store's value covers, less those already asked
        long borrowed = a.orders.stream().filter(o -> o.code.equals(code) && o.direction == 0 && !o.cancelled).mapToLong(o -> o.shares).sum();
        long covered = (long) (a.pledges.entrySet().stream().mapToDouble(e -> e.getValue() * latest(stock(e.getKey()))).sum() / lot) - borrowed;
        if (function.equals("11146") || function.equals("12124")) {
            QuoteMarket.Stock named = stock(code);
            String days = sh ? code.substring(3) : named == null ? "" : named.name.substring(named.name.length() - 3);
            long n = days.matches("\\d+") ? Long.parseLong(days) : -1;
            // the cash lent is usable again (6210) when the repo ends, n days on, and may be taken out (6209) the day after
            header(reply, r);
            row(reply, "1036", code, "1061", String.valueOf((long) (a.cash / lot)), "1462", String.valueOf("80".equals(r.get("1026")) ? covered : (long) (a.cash / lot)), "6211", String.valueOf(lot),
                    "6203", sh ? "手" : "张", "6208", n < 0 ? "" : String.valueOf(n),
                    "6210", n < 0 ? "" : dayFromToday(n), "6209", n < 0 ? "" : dayFromToday(n + 1));
            return;
        }
        long units = (long) parse(r.get("1040"), 0);
        double rate = parse(r.get("1041"), 0);
        if ("2".equals(r.get("1026"))) {
            if (units <= 0 || units > covered || rate <= 0) {
                error(reply, r, -7, "融资数量超过质押券可融数量，或利率无效");
                return;
            }
            Order o = newOrder(a, code, "融资回购", 0, rate, units); // the buying side of a repo
            a.orders.add(o);
            header(reply, r);
            row(reply, "1042", o.no);
            return;
        }
        if (!"1".equals(r.get("1026")) && !"3".equals(r.get("1026")) || units < (sh ? 100 : 10) || rate <= 0) {
            error(reply, r, -7, "借出数量或年化收益率无效");
            return;
        }
        if (units * lot > a.cash) {
            error(reply, r, -8, "可用资金不足");
            return;
        }
        Order o = newOrder(a, code, "国债逆回购", 1, rate, units);
        o.holder = r.getOrDefault("1019", "").isEmpty() ? shareAccount(a, code) : r.get("1019");
        a.orders.add(o);
        a.cash -= units * lot;
        a.frozen += units * lot;
        header(reply, r);
        row(reply, "1042", o.no);
    }

    /** An order of a product: 1026 102 redeems shares, else buys shares for the amount at the net value. */
    private void productOrder(Map<String, String> r, Account a, StringBuilder reply) {
        Product p = products.get(r.getOrDefault("6002", ""));
        double amount = parse(r.get("1040"), 0);
        boolean redeem = "102".equals(r.get("1026"));
        Double held = a.productShares.get(p == null ? "" : p.code);
        if (p == null) {
            error(reply, r, -4, "产品代码不存在");
            return;
        }
        if (redeem ? amount <= 0 || held == null || amount > held : amount < p.least) {
            error(reply, r, -7, redeem ? "可赎份额不足" : "委托金额低于最低金额" + money(p.least));
            return;
        }
        if (!redeem && amount > a.cash) {
            error(reply, r, -8, "可用资金不足");
            return;
        }
        double shares = redeem ? -amount : amount / p.nav;
        a.cash += redeem ? amount * p.nav : -amount;
        a.productShares.put(p.code, (held == null ? 0 : held) + shares);
        if (a.productShares.get(p.code) <= 0) {
            a.productShares.remove(p.code);
        }
        ProductOrder o = new ProductOrder();
        o.no = String.valueOf(++orderNo);
        o.code = p.code;
        o.name = p.name;
        o.business = redeem ? "赎回" : "12850".equals(r.get("21000")) ? ("100".equals(r.get("1026")) ? "认购" : "申购") : "1".equals(p.kind) ? "认购" : "申购";
        o.amount = amount;
        o.shares = shares;
        o.date = today();
        o.time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        a.productOrders.add(o);
        header(reply, r);
        row(reply, "1042", o.no);
    }

    /** Subscription quota of a market: 1000 shares for each 10000 yuan held in Shanghai, 500 for each 5000 in Shenzhen. */
    /** The most of the new share or bond n that account a may subscribe for its market value (bonds: no quota). */
    private long quota(Account a, NewShare n) {
        return "2".equals(n.kind) ? n.limit : quota(a, n.market);
    }

    private long quota(Account a, String market) {
        double value = 0;
        for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
            if (market.equals(market(e.getKey()))) {
                value += e.getValue()[0] * latest(stock(e.getKey()));
            }
        }
        return "3".equals(market) ? (long) (value / 10000) * 1000 : (long) (value / 5000) * 500;
    }

    /** The market of an HK connect permission kind (12376 / 12380: 4 Shanghai, 9 Shenzhen); null for other kinds. */
    private static String hkMarket(String kind) {
        return "4".equals(kind) ? "3" : "9".equals(kind) ? "2" : null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** The market value of the stocks account a holds, at their latest prices. */
    private double holdingsValue(Account a) {
        double value = 0;
        for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
            value += e.getValue()[0] * latest(stock(e.getKey()));
        }
        return value;
    }

    /**
     * The periods and money auto-investment plan z has invested: those of its earlier terms, then each day due under its present
     * ones (monthly 0 on the day 1397, weekly 1 and every other week 2 on the weekday 1397, daily 3 on weekdays) from the day they
     * began before today, the day it stopped and after its end date, while its count or money limit allows another; days gets
     * those days of its present terms, newest first.
     */
    private static double[] invested(String[] z, List<String> days) {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
        java.time.LocalDate day = java.time.LocalDate.parse(z[16], f);
        String end = z[13].isEmpty() ? today() : z[13];
        if ("0".equals(z[9]) && !z[10].isEmpty() && z[10].compareTo(end) < 0) {
            end = java.time.LocalDate.parse(z[10], f).plusDays(1).format(f);
        }
        double periods = parse(z[15], 0), money = parse(z[14], 0), amount = parse(z[4], 0);
        int cycleDay = (int) parse(z[7], 0), weeks = 0;
        for (; day.format(f).compareTo(end) < 0; day = day.plusDays(1)) {
            int weekday = day.getDayOfWeek().getValue();
            boolean due = "0".equals(z[6]) ? day.getDayOfMonth() == cycleDay : "3".equals(z[6]) ? weekday <= 5
                    : weekday == cycleDay && ("1".equals(z[6]) || weeks++ % 2 == 0);
            if (due && !("2".equals(z[9]) && periods >= parse(z[12], 0)) && !("1".equals(z[9]) && money + amount > parse(z[11], 0))) {
                periods++;
                money += amount;
                days.add(0, day.format(f));
            }
        }
        return new double[] {periods, money};
    }

    /** The profit of the stocks account a holds: latest price less cost, by the shares. */
    private double holdingsProfit(Account a) {
        double profit = 0;
        for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
            profit += (latest(stock(e.getKey())) - e.getValue()[1]) * e.getValue()[0];
        }
        return profit;
    }

    /** The day n days from today (before it when n is negative), yyyyMMdd. */
    private static String dayFromToday(long n) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis() + n * 86400000L));
    }

    /** A new order of account a with the next order number, placed now. */
    private Order newOrder(Account a, String code, String name, int direction, double price, long shares) {
        Order o = new Order();
        o.no = String.valueOf(++orderNo);
        o.account = a.id;
        o.holder = shareAccount(a, code);
        o.code = code;
        o.name = name;
        o.direction = direction;
        o.price = price;
        o.shares = shares;
        o.time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        return o;
    }

    /** The names of the order kinds (1026): 0 buy, 1 sell, and the credit ones (12026) 2 financing buy ... 6 return held shares. */
    private static final String[] BUSINESS = {"买入", "卖出", "融资买入", "融券卖出", "买券还券", "卖券还款", "现券还券"};

    private static String business(int direction) {
        return direction >= 0 && direction < BUSINESS.length ? BUSINESS[direction] : "";
    }

    /** The names of the option businesses (1026): 1 / 2 buy to open / close, 3 / 4 sell, 5 / 6 covered, 7 exercise. */
    private static final String[] OPTION_BUSINESS = {"", "买入开仓", "买入平仓", "卖出开仓", "卖出平仓", "备兑开仓", "备兑平仓", "行权"};

    /**
     * Stock options (O records; 2285 the contract, 1026 the business: 1 buy to open, others to close or
     * sell): 12566 its quote, 12570 the contracts that can be bought (1462; 10000 units each), 12560 an
     * order (1041 price, 1040 contracts: a buy to open at or above the contract's price, a sell to close at or below it,
     * fill at once at that price, other orders wait; a waiting buy freezes the cash; other businesses within what 12570 gives:
     * the long contracts held to sell (4) or exercise (7), the underlying's locked shares to write covered calls on (5)), 12584 one at the market (1213 its way, no
     * price: at the contract's price), 12572 / 12574 / 12576 today's, the
     * cancellable and the dealt orders, 12564 cancel (1800 the order number), 12580 the contracts held, 12578 the option
     * funds. Covered locks (2287 a stock held): 12570 with 1026 8 / 9 the shares that can be locked / unlocked,
     * 12582 locks (1026 1) or unlocks (2) 1040 shares, 12586 the locked stocks. Exercise: 12570 with 1026 7
     * the contracts held, 12562 exercises 1040 of them (an order of business 7; 12566 gives the strike, 2294). 12568
     * searches the contracts by their underlying (2287).
     */
    private void option(String function, Map<String, String> r, Account a, StringBuilder reply) {
        String code = r.getOrDefault("2285", "");
        String[] o = options.get(code);
        double price = o == null ? 0 : Double.parseDouble(o[1]);
        if (function.equals("12568")) {
            // The code search: the contracts of the Shanghai market (2288 1; the contracts here are all Shanghai's) on the
            // underlying 2287 (all when empty).
            header(reply, r);
            String underlying = r.getOrDefault("2287", "");
            for (Map.Entry<String, String[]> e : options.entrySet()) {
                if ("1".equals(r.get("2288")) && (underlying.isEmpty() || underlying.equals(e.getValue()[3]))) {
                    row(reply, "2285", e.getKey(), "2290", e.getValue()[0], "1037", e.getValue()[0], "2294", e.getValue()[2], "2287", e.getValue()[3]);
                }
            }
            return;
        }
        if (function.equals("12580")) {
            header(reply, r).append(field("1289", String.valueOf(a.optionHoldings.size())));
            for (Map.Entry<String, double[]> h : a.optionHoldings.entrySet()) {
                String[] c = options.get(h.getKey());
                row(reply, "2285", h.getKey(), "1037", c[0], "2290", c[0], "1060", String.valueOf((long) h.getValue()[0]),
                        "1061", String.valueOf((long) h.getValue()[0]), "1062", String.format(Locale.US, "%.4f", h.getValue()[1]),
                        "1181", c[1], "1065", money(optionValue(h.getKey(), h.getValue())));
            }
            return;
        }
        if (function.equals("12572") || function.equals("12574") || function.equals("12576") || function.equals("12588") || function.equals("12590")) {
            // 12588 / 12590 the orders and deals from 1022 to 1023: all the stand-in keeps are today's
            boolean past = function.equals("12588") || function.equals("12590");
            String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
            if (past && (today().compareTo(from) < 0 || (!to.isEmpty() && today().compareTo(to) > 0))) {
                header(reply, r);
                return;
            }
            header(reply, r);
            for (Order e : a.optionOrders) {
                if (function.equals("12572") || function.equals("12588")
                        || (function.equals("12576") || function.equals("12590") ? e.dealShares > 0 : !e.cancelled && e.dealShares < e.shares)) {
                    row(reply, "1042", e.no, "1800", e.no, "1038", today(), "2285", e.code, "1037", e.name, "2290", e.name, "1026", String.valueOf(e.direction),
                            "1027", OPTION_BUSINESS[e.direction], "1039", e.time, "1041", String.format(Locale.US, "%.4f", e.price), "1040", String.valueOf(e.shares), "1043", e.cancelled ? "已撤单" : e.dealShares == e.shares ? "已成交" : "已报");
                }
            }
            return;
        }
        if (function.equals("12564")) {
            for (Order e : a.optionOrders) {
                if (e.no.equals(r.get("1800")) && !e.cancelled && e.dealShares < e.shares) {
                    e.cancelled = true;
                    if (e.direction == 1) {
                        a.cash += e.price * e.shares * 10000;
                        a.frozen -= e.price * e.shares * 10000;
                    }
                    header(reply, r).append(field("21009", "撤单成功"));
                    row(reply, "1042", e.no, "1208", "撤单成功");
                    return;
                }
            }
            error(reply, r, -5, "该委托不能撤单");
            return;
        }
        int business = (int) parse(r.get("1026"), 0);
        String stockCode = r.getOrDefault("2287", "");
        long locked = a.lockedShares.getOrDefault(stockCode, 0L);
        if (function.equals("12578")) {
            // the assets: the cash with the contracts held at their value, as 12580 gives it
            double assets = a.cash + a.frozen;
            for (Map.Entry<String, double[]> h : a.optionHoldings.entrySet()) {
                assets += optionValue(h.getKey(), h.getValue());
            }
            header(reply, r);
            row(reply, "1028", "0", "1077", money(assets), "1078", money(a.cash), "1079", money(a.cash), "1080", money(a.frozen),
                    "1087", money(assets));
            return;
        }
        if (function.equals("12586")) {
            header(reply, r);
            for (Map.Entry<String, Long> e : a.lockedShares.entrySet()) {
                row(reply, "2287", e.getKey(), "1037", stock(e.getKey()).name, "1060", String.valueOf(e.getValue()));
            }
            return;
        }
        if ((function.equals("12570") && (business == 8 || business == 9)) || function.equals("12582")) {
            long most = business == 1 || business == 8 ? available(a, stockCode) - locked : locked;
            long count = (long) parse(r.get("1040"), 0);
            if (function.equals("12570")) {
                header(reply, r);
                row(reply, "2287", stockCode, "1462", String.valueOf(Math.max(0, most)));
            } else if (stock(stockCode) == null || count <= 0 || count > most) {
                error(reply, r, -7, "锁定或解锁数量无效");
            } else {
                a.lockedShares.put(stockCode, business == 1 ? locked + count : locked - count);
                a.lockedShares.values().removeIf(x -> x <= 0);
                header(reply, r);
                row(reply, "1042", newOrder(a, stockCode, stock(stockCode).name, business, 0, count).no);
            }
            return;
        }
        if (o == null) {
            error(reply, r, -4, "合约代码不存在");
            return;
        }
        if (function.equals("12566")) {
            header(reply, r);
            row(reply, "2285", code, "1037", o[0], "1181", o[1], "1178", o[1], "1156", o[1], "1167", o[1], "2294", o[2]);
            return;
        }
        double[] held = a.optionHoldings.get(code);
        double p = parse(r.get("1041"), price);
        // the contracts one may open or close: bought with the cash (1), the long ones held sold (4) or exercised (7),
        // covered calls written on the underlying's locked shares (5: 10000 a contract); no short position is kept (2, 3, 6)
        long most = business == 1 && p > 0 ? (long) (a.cash / (p * 10000)) : (business == 4 || business == 7) && held != null ? (long) held[0]
                : business == 5 ? a.lockedShares.getOrDefault(o[3], 0L) / 10000 : 0;
        if (function.equals("12570")) {
            header(reply, r);
            row(reply, "2285", code, "1462", String.valueOf(most));
            return;
        }
        long count = (long) parse(r.get("1040"), 0);
        if (function.equals("12562")) {
            if (held == null || count <= 0 || count > held[0]) {
                error(reply, r, -7, "行权数量无效");
                return;
            }
            held[0] -= count;
            a.optionHoldings.values().removeIf(x -> x[0] <= 0);
            Order e = newOrder(a, code, o[0], 7, parse(o[2], 0), count);
            e.dealShares = count;
            a.optionOrders.add(e);
            header(reply, r);
            row(reply, "1042", e.no);
            return;
        }
        if (business < 1 || business > 6 || p <= 0 || count <= 0) {
            error(reply, r, -7, "委托价格或数量无效");
            return;
        }
        if (business == 1 && p * count * 10000 > a.cash) {
            error(reply, r, -8, "可用资金不足");
            return;
        }
        if (business != 1 && count > most) {
            error(reply, r, -8, "可" + (business % 2 == 0 ? "平" : "开") + "仓数量不足");
            return;
        }
        Order e = newOrder(a, code, o[0], business, p, count);
        a.optionOrders.add(e);
        if (business == 1 && p >= price) {
            e.dealShares = count;
            double[] h = a.optionHoldings.get(code);
            if (h == null) {
                a.optionHoldings.put(code, new double[] {count, price});
            } else {
                h[1] = (h[0] * h[1] + count * price) / (h[0] + count);
                h[0] += count;
            }
            a.cash -= price * count * 10000;
        } else if (business == 1) {
            a.cash -= p * count * 10000;
            a.frozen += p * count * 10000;
        } else if (business == 4 && p <= price) { // a sell to close at or below the contract's price fills at once
            e.dealShares = count;
            held[0] -= count;
            a.optionHoldings.values().removeIf(x -> x[0] <= 0);
            a.cash += price * count * 10000;
        }
        header(reply, r);
        row(reply, "1042", e.no);
    }

    /**
     * Credit trades on the account's debts (CREDIT_LIMIT of credit each). 12026 (1026): 2 financing buy and
     * 3 short sell fill at once when the price reaches the latest one (else they are refused), adding a money
     * debt (1041 x 1040 at the latest price) or a stock debt (1040 shares); 4 buy to return and 6 return held
     * shares reduce the code's stock debt; 5 sells held shares (1036) to repay, or without a code repays 1041
     * yuan of cash. Repayments go to the oldest debt first. 12124 (1026 2-6): 1462 the most that can be done,
     * 1568 the debt left. 12126 / 12028 the open financing / short debts, 12132 assets and debts, 12352 the
     * credit limit (one limit shared by financing and short selling), the assets (1238), the ordinary account's (6237) and the most limit one may
     * apply for (6235). 12252 / 12254 the target stocks (all A shares, or the one of 1036).
     */
    private void credit(String function, Map<String, String> r, Account a, QuoteMarket.Stock stock, String code,
            StringBuilder reply) {
        double moneyDebt = 0, shortValue = 0, used = 0;
        long stockDebt = 0;
        for (Order d : a.debts) {
            double owed = debtValue(d);
            used += owed;
            if (d.direction == 2) {
                moneyDebt += owed;
            } else {
                shortValue += owed;
                stockDebt += d.code.equals(code) ? d.shares - d.dealShares : 0;
            }
        }
        double limit = CREDIT_LIMIT - used;
        String from = r.getOrDefault("1022", ""), to = r.getOrDefault("1023", "");
        java.util.function.Predicate<String> within = day -> day.compareTo(from) >= 0 && (to.isEmpty() || day.compareTo(to) <= 0);
        if (function.equals("12240") || function.equals("12322") || function.equals("12324")) {
            // 12240 the debts made today, open or paid off; 12322 / 12324 the financing / short debts paid off from 1022 to 1023
            List<Order> list = new ArrayList<>();
            for (Order d : function.equals("12240") ? a.debts : a.closedDebts) {
                if (function.equals("12240") ? (long) a.debtFees.get(d.no)[0] == java.time.LocalDate.now().toEpochDay()
                        : d.direction == (function.equals("12322") ? 2 : 3) && within.test(a.debtClosed.get(d.no))) {
                    list.add(d);
                }
            }
            if (function.equals("12240")) {
                for (Order d : a.closedDebts) {
                    if ((long) a.debtFees.get(d.no)[0] == java.time.LocalDate.now().toEpochDay()) {
                        list.add(d);
                    }
                }
            }
            header(reply, r).append(field("1289", String.valueOf(list.size())));
            for (Order d : list) {
                boolean financing = d.direction == 2;
                row(reply, "1042", d.no, "1036", d.code, "1037", d.name, "1021", market(d.code), "1026", financing ? "0" : "1",
                        "1027", financing ? "融资" : "融券", "1041", money(d.price), "1040", String.valueOf(d.shares),
                        "1049", money(d.price * d.shares), "1568", financing ? money(d.dealPrice) : String.valueOf(d.shares - d.dealShares),
                        "1039", d.time, "1038", a.debtClosed.getOrDefault(d.no, ""));
            }
            return;
        }
        if (function.equals("12320")) {
            // the changes of the debts from 1022 to 1023: made, and each repayment with what the debt owes after it
            List<String[]> moves = new ArrayList<>();
            for (String[] m : a.debtMoves) {
                if (within.test(m[0])) {
                    moves.add(m);
                }
            }
            header(reply, r).append(field("1289", String.valueOf(moves.size())));
            for (String[] m : moves) {
                row(reply, "1038", m[0], "1039", m[1], "1042", m[2], "1036", m[3], "1037", m[4], "1021", market(m[3]), "1027", m[5],
                        "1049", m[6], "1568", m[7]);
            }
            return;
        }
        if (function.equals("12242")) {
            // the credit contract: its limit, what the open debts use of it, its rates and the term of each debt
            header(reply, r).append(field("1289", "1"));
            row(reply, "1042", "XY" + a.id, "1017", a.id, "1705", money(CREDIT_LIMIT), "1533", money(used), "1532", money(limit),
                    "1683", String.format(Locale.US, "%.2f", INTEREST_RATE * 100), "1684", String.format(Locale.US, "%.2f", SHORT_FEE_RATE * 100),
                    "1686", String.valueOf(CONTRACT_DAYS), "1043", "有效");
            return;
        }
        if (function.equals("12154")) {
            // the stocks that may be sold short (1036 one code or all) with the shares the credit left allows at the latest price
            header(reply, r);
            for (QuoteMarket.Stock s : market.stocks.values()) {
                String c = s.code.length() > 2 ? s.code.substring(2) : s.code;
                if (!s.isIndex() && s.code.matches("S[HZ]\\d{6}") && (code.isEmpty() || code.equals(c))) {
                    row(reply, "1036", c, "1037", s.name, "1021", market(c), "1004", c.startsWith("6") ? "上海" : "深圳",
                            "1181", money(latest(s)), "1462", String.valueOf((long) (limit / latest(s) / 100) * 100));
                }
            }
            return;
        }
        if (function.equals("12126") || function.equals("12028")) {
            int kind = function.equals("12126") ? 2 : 3;
            header(reply, r);
            for (Order d : a.debts) {
                if (d.direction == kind) {
                    row(reply, "1042", d.no, "1036", d.code, "1037", d.name, "1021", market(d.code), "1041", money(d.price),
                            "1040", String.valueOf(d.shares), "1047", String.valueOf(d.shares), "1048", money(d.price),
                            "1568", kind == 2 ? money(d.dealPrice) : String.valueOf(d.shares - d.dealShares), "1039", d.time);
                }
            }
            return;
        }
        if (function.equals("12132") || function.equals("12352")) {
            double value = holdingsValue(a), profit = holdingsProfit(a), assets = a.cash + a.frozen + value;
            header(reply, r);
            row(reply, "1028", "0", "1078", money(a.cash), "1079", money(a.cash), "1064", money(profit), "1065", money(value),
                    "1087", money(assets),
                    "1568", money(moneyDebt + shortValue), "1730", money(moneyDebt), "1652", money(shortValue),
                    "1776", money(CREDIT_LIMIT), "1781", money(CREDIT_LIMIT), "1475", money(CREDIT_LIMIT),
                    "1485", money(CREDIT_LIMIT), "1836", money(moneyDebt), "1835", money(shortValue),
                    "1532", money(limit), "1705", money(CREDIT_LIMIT), "1533", money(used),
                    // 授信变更: 1238 the credit account's assets, 6235 the most total limit one may apply for, five times them in whole 10000 yuan
                    "1238", money(assets), "6235", money(Math.floor(assets * 5 / 10000) * 10000),
                    // 6237 the ordinary account's assets, counted the same (its cash and holdings are the credit account's here: one holding)
                    "6237", money(assets));
            return;
        }
        int mode = (int) parse(r.get("1026"), -1);
        boolean cash = mode == 5 && code.isEmpty();
        String part = r.getOrDefault("1558", ""), contract = r.getOrDefault("1221", "");
        if (mode == 7 || (cash && part.equals("2"))) {
            // Interest and fees owed (owedFee): 12026 1026 7 pays 1041 yuan of them (1558 0 both, 2 the interest, 1 the fees),
            // 1026 5 with 1558 2 those of contract 1221 (or all); 12124 gives them in 1568. Cash pays them, oldest debt first.
            List<Order> owing = new ArrayList<>();
            double owed = 0;
            for (Order d : a.debts) {
                if (contract.isEmpty() ? part.equals("0") || part.equals(d.direction == 2 ? "2" : "1") : d.no.equals(contract)) {
                    owing.add(d);
                    owed += owedFee(a, d);
                }
            }
            double amount = parse(r.get("1041"), 0);
            if (function.equals("12124")) {
                header(reply, r);
                row(reply, "1462", money(a.cash), "1078", money(a.cash), "1568", money(owed));
                return;
            }
            if (amount <= 0 || amount > a.cash || amount > owed + 0.005) {
                error(reply, r, -8, "还款金额超过可用资金或应还利息费用");
                return;
            }
            a.cash -= amount;
            for (Order d : owing) {
                double paid = Math.min(amount, owedFee(a, d));
                a.debtFees.get(d.no)[1] += paid;
                amount -= paid;
            }
            String no = String.valueOf(++orderNo);
            header(reply, r).append(field("21009", "还款已提交，合同号：" + no));
            row(reply, "1042", no);
            return;
        }
        if (!cash && stock == null) {
            error(reply, r, -4, "证券代码不存在");
            return;
        }
        double last = latest(stock);
        double price = parse(r.get("1041"), 0) > 0 ? parse(r.get("1041"), 0) : last;
        double[] h = a.holdings.get(code);
        long most = mode == 2 || mode == 3 ? (long) (limit / price / 100) * 100
                : mode == 4 ? stockDebt : mode == 6 ? Math.min(stockDebt, available(a, code)) : available(a, code);
        if (function.equals("12124")) {
            header(reply, r);
            row(reply, "1036", code, "1061", cash ? money(a.cash) : String.valueOf(most), "1462", cash ? money(a.cash) : String.valueOf(most),
                    "1078", money(a.cash), "1568", mode == 2 || mode == 5 ? money(moneyDebt) : String.valueOf(stockDebt));
            return;
        }
        double amount = cash ? parse(r.get("1041"), 0) : parse(r.get("1040"), 0);
        if (mode < 2 || mode > 6 || amount <= 0 || (!cash && (amount != (long) amount || amount > most))) {
            error(reply, r, -7, "委托价格或数量无效，或超过可" + (mode == 2 || mode == 3 ? "用额度" : "还数量"));
            return;
        }
        if (cash && (amount > a.cash || amount > moneyDebt + 0.005)) {
            error(reply, r, -8, "还款金额超过可用资金或负债");
            return;
        }
        if (mode == 4 && last * amount > a.cash) {
            error(reply, r, -8, "可用资金不足");
            return;
        }
        boolean buy = mode == 2 || mode == 4;
        if (mode != 6 && !cash && (buy ? price < last : price > last)) {
            error(reply, r, -7, "信用委托须以可成交价格报价");
            return;
        }
        long shares = (long) amount;
        Order o = cash ? null : newOrder(a, code, stock.name, mode, price, shares);
        if (o != null) {
            o.dealShares = shares;
            o.dealPrice = last;
            a.orders.add(o);
        }
        if (mode == 2 || mode == 3) {
            Order d = newOrder(a, code, stock.name, mode, last, shares);
            d.no = o.no;
            d.dealPrice = mode == 2 ? last * shares : 0; // money owed; for a short sell dealShares counts shares returned
            a.debts.add(d);
            a.debtDue.put(d.no, java.time.LocalDate.now().plusDays(CONTRACT_DAYS).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            a.debtFees.put(d.no, new double[] {java.time.LocalDate.now().toEpochDay(), 0});
            String owed = mode == 2 ? money(d.dealPrice) : String.valueOf(shares);
            a.debtMoves.add(new String[] {today(), d.time, d.no, code, stock.name, mode == 2 ? "融资买入" : "融券卖出", owed, owed});
        }
        if (mode == 2) {
            h = a.holdings.computeIfAbsent(code, k -> new double[] {0, last});
            h[1] = (h[0] * h[1] + shares * last) / (h[0] + shares);
            h[0] += shares;
        } else if (mode == 3) {
            a.cash += last * shares;
        } else if (mode == 4) {
            a.cash -= last * shares; // the shares bought go straight back to the lender
        } else if (!cash) {
            h[0] -= shares; // 5 sold to repay, 6 returned
            a.holdings.values().removeIf(x -> x[0] <= 0);
        }
        if (mode >= 4) {
            int kind = mode == 5 ? 2 : 3;
            double rest = mode == 5 ? (cash ? amount : last * shares) : shares;
            for (Order d : a.debts) {
                if (d.direction != kind || rest <= 0 || (kind == 3 && !d.code.equals(code))) {
                    continue;
                }
                double paid = Math.min(rest, kind == 2 ? d.dealPrice : d.shares - d.dealShares);
                if (kind == 2) {
                    d.dealPrice -= paid;
                } else {
                    d.dealShares += (long) paid;
                }
                rest -= paid;
                a.debtMoves.add(new String[] {today(), new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), d.no, d.code, d.name,
                        mode == 4 ? "买券还券" : mode == 6 ? "现券还券" : cash ? "直接还款" : "卖券还款", kind == 2 ? money(paid) : String.valueOf((long) paid),
                        kind == 2 ? money(d.dealPrice) : String.valueOf(d.shares - d.dealShares)});
            }
            if (mode == 5) {
                // cash repays what it owes; a sale's proceeds beyond the debt stay as cash
                a.cash += (cash ? 0 : last * shares) - ((cash ? amount : last * shares) - rest);
            }
            for (Order d : a.debts) {
                if (d.direction == 2 ? d.dealPrice < 0.005 : d.dealShares >= d.shares) {
                    a.closedDebts.add(d);
                    a.debtClosed.put(d.no, today());
                }
            }
            a.debts.removeAll(a.closedDebts);
        }
        header(reply, r).append(field("21009", "委托已提交" + (o == null ? "" : "，合同号：" + o.no)));
        row(reply, "1042", o == null ? "" : o.no);
    }

    /** What debt d owes in yuan: the money (financing) or the shares not returned at the latest price (short selling). */
    private double debtValue(Order d) {
        return d.direction == 2 ? d.dealPrice : (d.shares - d.dealShares) * latest(stock(d.code));
    }

    /** Interest (a financing debt) or fee (a short one) owed on debt d: its rate on what it owes, each day from the one it was made, less what was paid. */
    private double owedFee(Account a, Order d) {
        double[] f = a.debtFees.get(d.no);
        double owed = debtValue(d);
        long days = java.time.LocalDate.now().toEpochDay() - (long) f[0] + 1;
        return Math.max(0, Math.round(owed * (d.direction == 2 ? INTEREST_RATE : SHORT_FEE_RATE) * days / 360 * 100) / 100.0 - f[1]);
    }

    private void order(Map<String, String> r, Account a, QuoteMarket.Stock stock, String code, StringBuilder reply) {
        int direction = (int) parse(r.get("1026"), -1);
        double price = parse(r.get("1041"), 0);
        long shares = (long) parse(r.get("1040"), 0);
        if (stock == null) {
            error(reply, r, -4, "证券代码不存在");
            return;
        }
        // buys in hands of 100 shares, on the STAR board (688) of 200 shares or more
        if ((direction != 0 && direction != 1) || price <= 0 || shares <= 0
                || (direction == 0 && (code.startsWith("688") ? shares < 200 : shares % 100 != 0))) {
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
        o.holder = r.getOrDefault("1019", "").isEmpty() ? shareAccount(a, code) : r.get("1019");
        o.code = code;
        o.name = stock.name;
        o.direction = direction;
        o.price = price;
        o.shares = shares;
        o.time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        o.afterHours = "22038".equals(r.get("21000"));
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
        if (bonds.containsKey(code)) {
            return bonds.get(code);
        }
        if (hkStocks.containsKey(code) || boardStocks.containsKey(code)) {
            return hkStocks.containsKey(code) ? hkStocks.get(code) : boardStocks.get(code);
        }
        QuoteMarket.Stock s = market.get((code.startsWith("6") ? "SH" : "SZ") + code);
        return s == null ? market.get(code) : s;
    }

    private String market(String code) {
        return boardStocks.containsKey(code) || boardOffers.containsKey(code) ? "9" : code.startsWith("688") ? "22" : code.startsWith("6") ? "3" : "2";
    }

    /** A code's shareholder account: the Shanghai one for codes from 6 and the Shanghai reverse repos (204), else the Shenzhen one. */
    private static String shareAccount(Account a, String code) {
        return code.startsWith("6") || repoLot(code) == 1000 ? a.shAccount : a.szAccount;
    }

    /** The shareholder account of a holding: that of the last order of its code, else the code's (shareAccount). */
    private static String holder(Account a, String code) {
        String holder = shareAccount(a, code);
        for (Order o : a.orders) {
            holder = o.code.equals(code) ? o.holder : holder;
        }
        return holder;
    }

    /** The shareholder account of a market (1021): 3 the Shanghai one, any other the Shenzhen one. */
    private static String marketAccount(Account a, String market) {
        return "3".equals(market) ? a.shAccount : a.szAccount;
    }

    /**
     * The action diagnosis (18832) of account a from its deals (the D lines, the buy and the sell of each E line, today's)
     * and holdings, scores of 0 to 100: 9030 盈利能力 (50, and 5 a percent of profit on the money bought with), 9031 交易频率
     * (10 a deal of the last three months), 9032 选股能力 (the share of the stocks held or cleared at a profit), 9033
     * 持股分散度 (1 less the sum of the holdings' squared weights), 9034 稳定性 (100, less 20 a percent of the holdings'
     * weighted daily swing, the deviation of their closes' changes); 1867 the last month's and three months' deals and
     * 9035 a line on each score, each split by \u0002.
     */
    private void actionDiagnosis(Account a, Map<String, String> r, StringBuilder reply) {
        List<String[]> deals = new ArrayList<>(); // date, direction (0 buy, 1 sell), money
        for (String[] h : a.history) {
            deals.add(new String[] {h[0], h[4], String.valueOf(parse(h[5], 0) * parse(h[6], 0))});
        }
        for (String[] c : a.cleared) {
            deals.add(new String[] {c[2], "0", String.valueOf(parse(c[4], 0) * parse(c[6], 0))});
            deals.add(new String[] {c[3], "1", String.valueOf(parse(c[5], 0) * parse(c[6], 0))});
        }
        for (Order o : a.orders) {
            if (o.dealShares > 0) {
                deals.add(new String[] {today(), String.valueOf(o.direction % 2), String.valueOf(o.dealPrice * o.dealShares)});
            }
        }
        String[] periods = new String[2];
        int recent = 0;
        for (int p = 0; p < 2; p++) {
            String from = dayFromToday(p == 0 ? -30 : -90);
            double[] money = new double[2];
            recent = 0;
            for (String[] d : deals) {
                if (d[0].compareTo(from) >= 0) {
                    recent++;
                    money["1".equals(d[1]) ? 1 : 0] += parse(d[2], 0);
                }
            }
            periods[p] = (p == 0 ? "近一个月" : "近三个月") + "成交" + recent + "笔，买入" + money(money[0]) + "元，卖出" + money(money[1]) + "元";
        }
        double value = holdingsValue(a), cost = 0, gain = 0, squares = 0, top = 0, swing = 0;
        int won = 0;
        for (Map.Entry<String, double[]> e : a.holdings.entrySet()) {
            QuoteMarket.Stock s = stock(e.getKey());
            double v = e.getValue()[0] * latest(s), paid = e.getValue()[0] * e.getValue()[1], w = value > 0 ? v / value : 0;
            cost += paid;
            gain += v - paid;
            won += v > paid ? 1 : 0;
            squares += w * w;
            top = Math.max(top, w);
            double sum = 0, sq = 0;
            int n = s == null ? 0 : s.days.size() - 1;
            for (int i = 1; i <= n; i++) {
                double change = (double) s.days.get(i)[4] / s.days.get(i - 1)[4] - 1;
                sum += change;
                sq += change * change;
            }
            swing += n > 0 ? w * Math.sqrt(Math.max(0, sq / n - sum / n * (sum / n))) * 100 : 0;
        }
        for (String[] c : a.cleared) {
            double paid = parse(c[4], 0) * parse(c[6], 0), profit = parse(c[5], 0) * parse(c[6], 0) - paid - parse(c[7], 0);
            cost += paid;
            gain += profit;
            won += profit > 0 ? 1 : 0;
        }
        int stocks = a.holdings.size() + a.cleared.size();
        double rate = cost > 0 ? gain / cost * 100 : 0;
        int[] scores = {(int) Math.round(50 + 5 * rate), 10 * recent, stocks == 0 ? 0 : won * 100 / stocks,
                value > 0 ? (int) Math.round((1 - squares) * 100) : 0, (int) Math.round(100 - 20 * swing)};
        for (int i = 0; i < scores.length; i++) {
            scores[i] = Math.max(0, Math.min(100, scores[i]));
        }
        header(reply, r);
        row(reply, "9030", String.valueOf(scores[0]), "9031", String.valueOf(scores[1]), "9032", String.valueOf(scores[2]),
                "9033", String.valueOf(scores[3]), "9034", String.valueOf(scores[4]), "1867", String.join("\u0002", periods),
                "9035", String.join("\u0002", "盈利能力：盈亏" + money(gain) + "元，收益率" + money(rate) + "%",
                        "交易频率：近三个月月均成交" + String.format(Locale.US, "%.1f", recent / 3.0) + "笔",
                        "稳定性：持仓日均波动" + money(swing) + "%",
                        "持股分散度：持有" + a.holdings.size() + "只，最大一只占" + money(top * 100) + "%",
                        "选股能力：" + stocks + "只股票中" + won + "只盈利"));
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

    /** The rows of a batch request (after each "\u0002"), each read like the request's fields. */
    private static List<Map<String, String>> rows(Map<String, String> r) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] parts = r.getOrDefault("\u0002", "").split("\u0002");
        for (int i = 1; i < parts.length; i++) {
            rows.add(parse(parts[i]));
        }
        return rows;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("\u0002", text);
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

    /** The bank transfers of the B line's bank: 11130 lists it, 11122 moves 1192 yuan (1193 0 in, 1 out), 11124 lists them, 11126 its balance. */
    private void bankTransfer(String function, Map<String, String> r, Account a, StringBuilder reply) {
        String[] b = a.bank;
        if (b == null || (!function.equals("11130") && !b[0].equals(r.get("1186")))) {
            error(reply, r, -8, "未开通银证转账");
            return;
        }
        boolean fundPassword = function.equals("11122") && "1".equals(r.get("1193"));
        if (!function.equals("11130") && !function.equals("11124")
                && !(fundPassword ? a.fundPassword.equals(r.get("1031")) : b[3].equals(r.get("1189")))) {
            error(reply, r, -3, fundPassword ? "资金密码错误" : "银行密码错误");
            return;
        }
        if (function.equals("11122")) {
            double amount = parse(r.get("1192"), 0);
            boolean toBank = "1".equals(r.get("1193"));
            if (amount <= 0 || amount > (toBank ? a.cash : Double.parseDouble(b[2]))) {
                error(reply, r, -6, amount <= 0 ? "转账金额无效" : toBank ? "可取资金不足" : "银行余额不足");
                return;
            }
            a.cash += toBank ? -amount : amount;
            b[2] = money(Double.parseDouble(b[2]) + (toBank ? amount : -amount));
            a.transfers.add(new String[] {new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date()), toBank ? "1" : "0", money(amount)});
        }
        header(reply, r).append(field("1289", function.equals("11124") ? String.valueOf(a.transfers.size()) : "1"));
        if (function.equals("11124")) {
            for (String[] t : a.transfers) {
                row(reply, "1039", t[0], "1187", b[1], "1186", b[0], "1193", t[1], "1192", t[2],
                        "1037", t[1].equals("0") ? "银行转证券" : "证券转银行", "1028", "0", "1188", "成功");
            }
        } else if (function.equals("11130")) {
            row(reply, "1017", a.id, "1186", b[0], "1187", b[1], "1028", "0", "1415", "");
        } else {
            row(reply, "1208", function.equals("11122") ? "转账成功" : "查询成功", "1194", b[2], "1078", money(a.cash));
        }
    }

    /** The capital accounts: 12092 lists the main one (1415 1) and the subs, 12100 gathers the subs' cash into the main one (1406),
     * 12094 moves 1192 yuan from 1405 to 1406, 12096 / 12098 list the moves. */
    private void capital(String function, Map<String, String> r, Account a, StringBuilder reply) {
        String bank = a.bank == null ? "" : a.bank[1];
        String now = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
        if (function.equals("12100") || function.equals("12094")) {
            String from = function.equals("12100") ? null : r.getOrDefault("1405", "");
            String to = r.getOrDefault("1406", "");
            double amount = parse(r.get("1192"), 0);
            boolean known = (to.equals(a.id) || a.subAccounts.containsKey(to)) && (from == null || from.equals(a.id) || a.subAccounts.containsKey(from));
            if (!known || (from != null && (from.equals(to) || amount <= 0 || amount > (from.equals(a.id) ? a.cash : a.subAccounts.get(from))))) {
                error(reply, r, -6, !known ? "资金账号不存在" : "调拨金额无效或超过可用资金");
                return;
            }
            double total = 0;
            for (Map.Entry<String, Double> e : a.subAccounts.entrySet()) {
                if (from == null ? !e.getKey().equals(to) : e.getKey().equals(from)) {
                    double moved = from == null ? e.getValue() : amount;
                    e.setValue(e.getValue() - moved);
                    a.capitalMoves.add(new String[] {now, e.getKey(), to, money(moved)});
                    total += moved;
                }
            }
            if (from != null && from.equals(a.id)) {
                a.cash -= amount;
                a.capitalMoves.add(new String[] {now, from, to, money(amount)});
                total = amount;
            }
            if (to.equals(a.id)) {
                a.cash += total;
            } else {
                a.subAccounts.put(to, a.subAccounts.get(to) + total);
            }
            header(reply, r);
            row(reply, "1208", (from == null ? "资金归集成功，共归集" : "资金调拨成功，调拨") + money(total) + "元");
            return;
        }
        if (function.equals("12092")) {
            header(reply, r).append(field("1289", String.valueOf(1 + a.subAccounts.size())));
            row(reply, "1017", a.id, "1187", bank, "1028", "0", "1077", money(a.cash), "1078", money(a.cash), "1079", money(a.cash), "1415", "1");
            for (Map.Entry<String, Double> e : a.subAccounts.entrySet()) {
                row(reply, "1017", e.getKey(), "1187", bank, "1028", "0", "1077", money(e.getValue()), "1078", money(e.getValue()),
                        "1079", money(e.getValue()), "1415", "0");
            }
            return;
        }
        header(reply, r).append(field("1289", String.valueOf(a.capitalMoves.size())));
        for (String[] m : a.capitalMoves) {
            row(reply, "1039", m[0], "1405", m[1], "1406", m[2], "1192", m[3], "1028", "0");
        }
    }

    /** The value of contracts held ({count, cost}) of an option: at its latest price, 10000 units a contract. */
    private double optionValue(String contract, double[] held) {
        return held[0] * Double.parseDouble(options.get(contract)[1]) * 10000;
    }

    /** The text of an ES line's agreement: its sixth field, or else what it asks the customer to read. */
    private static String agreementText(String[] e) {
        return e.length > 5 ? e[5] : e[4];
    }

    /** A document given as a page of its text (a data: address), which the signing screens open. */
    private static String page(String text) {
        return "data:text/plain;charset=utf-8," + java.net.URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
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
