package com.android.dazhihui.jni;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's native connection library (libdzh, not available): keeps the quote
 * connections as plain java sockets. createConnection returns a connection id (negative when the
 * connect fails); each connection has a reader thread that reads whole packets (marker byte,
 * 2-byte function id, flag byte, reserved byte, 2-byte body length, body, little-endian, the
 * format PacketRequest writes) and hands all packets that arrived together to the registered
 * receiver as one block; a connection on which trade packets were sent (the framing Packet2 writes)
 * reads its replies in that framing. A broken connection is reported through exception().
 * <p>
 * The level-2 decoders: the native library unpacks the compressed level-2 queue data; the quote
 * stand-in (QuoteServer, 3012) sends that data unpacked, so here the decoders take the plain layout
 * (little-endian ints). qxpkBuySell gets the 1000 queue buffer as ThousandsTradeQueueScreen builds
 * it (12 bytes holding the code, the decimals at byte 12, then the data: the count of buy levels,
 * the count of sell levels and per level its number (buy levels negative), price, volume and order
 * count) and returns it in the same layout, or null when the counts don't fit the buffer.
 * qxpkWtDetail returns the ints of a 1001 order payload (the order count, then each order).
 */
public final class DzhNative {

    public interface IDispatchReceive {
        void receiveData(byte[] datas);

        void exception(int reason);
    }

    private static final int CONNECT_TIMEOUT = 7000;
    private static final int TRADE_HEADER = 22;
    private static final DzhNative INSTANCE = new DzhNative();

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final Map<Integer, Connection> connections = new ConcurrentHashMap<>();

    private DzhNative() {
    }

    public static DzhNative getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a connection to host:port, through an HTTP CONNECT proxy when proxyType is 1.
     * Blocks until connected; returns the connection id, or -1 on failure.
     */
    public int createConnection(String host, int port, String proxyHost, int proxyPort, int proxyType) {
        Socket socket = new Socket();
        try {
            if (proxyType == 1 && proxyHost != null && !proxyHost.isEmpty()) {
                socket.connect(new InetSocketAddress(proxyHost, proxyPort), CONNECT_TIMEOUT);
                OutputStream out = socket.getOutputStream();
                out.write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n")
                        .getBytes("ISO-8859-1"));
                out.flush();
                readProxyReply(socket.getInputStream());
            } else {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            }
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return -1;
        }
        int id = nextId.getAndIncrement();
        Connection connection = new Connection(id, socket);
        connections.put(id, connection);
        return id;
    }

    private static void readProxyReply(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("proxy closed");
            }
            head.append((char) b);
        }
        if (!head.toString().matches("(?s)HTTP/1\\.[01] 2\\d\\d.*")) {
            throw new IOException("proxy refused");
        }
    }

    /** Sets the receiver for a connection and starts reading from it. */
    public void registDispatchReceive(IDispatchReceive receiver, int connectionId) {
        Connection connection = connections.get(connectionId);
        if (connection != null) {
            connection.receiver = receiver;
            connection.startReading();
        }
    }

    public void send(byte[] data, int connectionId) {
        Connection connection = connections.get(connectionId);
        if (connection == null || data == null) {
            return;
        }
        if (isTradeFraming(data)) {
            connection.tradeFraming = true;
        }
        try {
            OutputStream out = connection.socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            connection.fail();
        }
    }

    /**
     * Whether data is a run of trade packets (4-byte checksum, compress flag, type, channel,
     * sequence, original length, 4-byte body length at offset 18, body; little-endian, the format
     * Packet2 writes) rather than quote packets. The server answers in the framing it was sent.
     */
    static boolean isTradeFraming(byte[] data) {
        int pos = 0;
        while (pos + TRADE_HEADER <= data.length) {
            int length = (data[pos + 18] & 0xFF) | (data[pos + 19] & 0xFF) << 8 | (data[pos + 20] & 0xFF) << 16
                    | (data[pos + 21] & 0xFF) << 24;
            if (length < 0 || length > data.length - pos - TRADE_HEADER) {
                return false;
            }
            pos += TRADE_HEADER + length;
        }
        return pos == data.length && data.length > 0;
    }

    public byte[] qxpkBuySell(byte[] data) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (data.length < 21 || (long) b.getInt(13) + b.getInt(17) > (data.length - 21) / 16
                || b.getInt(13) < 0 || b.getInt(17) < 0) {
            return null;
        }
        return data.clone();
    }

    public int[] qxpkWtDetail(byte[] data) {
        int[] values = new int[data.length / 4];
        java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(values);
        return values;
    }

    public void closeConnection(int connectionId) {
        Connection connection = connections.remove(connectionId);
        if (connection != null) {
            connection.close();
        }
    }

    private final class Connection implements Runnable {
        final int id;
        final Socket socket;
        volatile IDispatchReceive receiver;
        volatile boolean closed;
        // Set by the first send of trade packets: replies are then read in the trade framing
        volatile boolean tradeFraming;
        private Thread reader;

        Connection(int id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        synchronized void startReading() {
            if (reader == null) {
                reader = new Thread(this, "DzhNative-" + id);
                reader.setDaemon(true);
                reader.start();
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!closed) {
                    ByteArrayOutputStream block = new ByteArrayOutputStream();
                    readPacket(in, block);
                    // Packets the server wrote together arrive together.
                    while (in.available() > 0) {
                        readPacket(in, block);
                    }
                    IDispatchReceive r = receiver;
                    if (r != null && !closed) {
                        r.receiveData(block.toByteArray());
                    }
                }
            } catch (IOException e) {
                fail();
            }
        }

        private void readPacket(DataInputStream in, ByteArrayOutputStream block) throws IOException {
            byte[] header = new byte[7];
            in.readFully(header);
            int length = (header[5] & 0xFF) | (header[6] & 0xFF) << 8;
            if (tradeFraming) {
                header = java.util.Arrays.copyOf(header, TRADE_HEADER);
                in.readFully(header, 7, TRADE_HEADER - 7);
                length = (header[18] & 0xFF) | (header[19] & 0xFF) << 8 | (header[20] & 0xFF) << 16
                        | (header[21] & 0xFF) << 24;
            }
            byte[] body = new byte[length];
            in.readFully(body);
            block.write(header);
            block.write(body);
        }

        void fail() {
            if (closed) {
                return;
            }
            closeConnection(id);
            IDispatchReceive r = receiver;
            if (r != null) {
                r.exception(-1);
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
