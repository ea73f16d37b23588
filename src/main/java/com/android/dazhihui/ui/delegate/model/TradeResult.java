package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易协议数据: 一个请求或应答, 由头部字段与若干行记录组成.
 * <p>
 * 文本形式: 每个字段写作 "key=value" 并以 \u0001 结束; 头部以 \u0001 开始, 首个字段为协议号 21000;
 * 每行记录以 \u0002\u0001 开始. 应答头部的 21008 为错误码 (空或 0 表示成功), 21009 为提示信息.
 */
public final class TradeResult {
    public static final char FIELD_END = '\u0001';
    public static final char ROW_START = '\u0002';
    public static final String KEY_PROTOCOL = "21000";
    public static final String KEY_CLIENT = "21004";
    public static final String KEY_ERROR_CODE = "21008";
    public static final String KEY_MESSAGE = "21009";

    public String protocol;
    /** Protocol of an answer as a number (21000), or -1. */
    public int protocolId = -1;
    public Hashtable<String, String> header = new Hashtable<String, String>();
    public Hashtable<String, String>[] rows;
    public String tag;
    public String signature;
    /** The decoded text of the packet this result was parsed from. */
    public String rawData;

    // Fields of a request in the order they were put
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
    // Rows of a request table, written by beginRow / put*Row / endRow
    private final List<LinkedHashMap<String, String>> tableRows = new ArrayList<LinkedHashMap<String, String>>();
    private LinkedHashMap<String, String> currentRow;

    public TradeResult(String protocol) {
        this.protocol = protocol;
        if (protocol != null) {
            this.fields.put(KEY_PROTOCOL, protocol);
        }
    }

    // ---------------------------------------------------------------- building a request

    /** Copies the fields of another request (not its protocol) into this one. */
    public TradeResult putAll(TradeResult other) {
        if (other != null) {
            for (Map.Entry<String, String> e : other.fields.entrySet()) {
                if (!KEY_PROTOCOL.equals(e.getKey())) {
                    this.fields.put(e.getKey(), e.getValue());
                }
            }
        }
        return this;
    }

    public TradeResult put(String key, String value) {
        if (key != null) {
            this.fields.put(key, value == null ? "" : value);
        }
        return this;
    }

    public TradeResult put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public TradeResult put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public TradeResult set(String key, String value) { return put(key, value); }

    public TradeResult set(String key, int value) { return put(key, value); }

    public TradeResult putInt(String key, int value) { return put(key, value); }

    public TradeResult setInt(String key, int value) { return put(key, value); }

    public TradeResult putString(String key, String value) { return put(key, value); }

    public TradeResult setString(String key, String value) { return put(key, value); }

    public TradeResult addParam(String key, String value) { return put(key, value); }

    public TradeResult addParam(String key, int value) { return put(key, value); }

    public TradeResult setParam(String key, String value) { return put(key, value); }

    public TradeResult putValue(String key, String value) { return put(key, value); }

    public TradeResult setValue(String key, String value) { return put(key, value); }

    public TradeResult setField(String key, String value) { return put(key, value); }

    public TradeResult putField(String key, String value) { return put(key, value); }

    /** A field put into this request, or null. */
    public String getRequestValue(String key) {
        return this.fields.get(key);
    }

    /** Starts a table of count rows; rows are then written between beginRow(i) and endRow(i). */
    public TradeResult beginTable(int count) {
        this.tableRows.clear();
        this.currentRow = null;
        return this;
    }

    public TradeResult beginBatch(int count) { return beginTable(count); }

    public TradeResult beginList(int count) { return beginTable(count); }

    public TradeResult beginRow(int index) {
        this.currentRow = new LinkedHashMap<String, String>();
        return this;
    }

    public TradeResult beginItem(int index) { return beginRow(index); }

    public TradeResult putCell(String key, String value) {
        if (this.currentRow == null) {
            beginRow(this.tableRows.size());
        }
        this.currentRow.put(key, value == null ? "" : value);
        return this;
    }

    public TradeResult putInRow(String key, String value) { return putCell(key, value); }

    public TradeResult setRowValue(String key, String value) { return putCell(key, value); }

    public TradeResult putRowValue(String key, String value) { return putCell(key, value); }

    public TradeResult putItemValue(String key, String value) { return putCell(key, value); }

    public TradeResult putItem(String key, String value) { return putCell(key, value); }

    public TradeResult endRow(int index) {
        if (this.currentRow != null) {
            this.tableRows.add(this.currentRow);
            this.currentRow = null;
        }
        return this;
    }

    public TradeResult endItem(int index) { return endRow(index); }

    public TradeResult endTable(int count) {
        endRow(count);
        return this;
    }

    public TradeResult endBatch(int count) { return endTable(count); }

    public TradeResult endList(int count) { return endTable(count); }

    /** The request as text: header fields, then the table's rows. */
    public String toPacketString() {
        StringBuilder sb = new StringBuilder();
        sb.append(FIELD_END);
        appendFields(sb, this.fields);
        for (LinkedHashMap<String, String> row : this.tableRows) {
            sb.append(ROW_START).append(FIELD_END);
            appendFields(sb, row);
        }
        return sb.toString();
    }

    private static void appendFields(StringBuilder sb, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            appendField(sb, e.getKey(), e.getValue());
        }
    }

    private static void appendField(StringBuilder sb, String key, String value) {
        sb.append(key).append('=').append(value).append(FIELD_END);
    }

    /** The request as the bytes that go into a {@link Packet2}. */
    public byte[] toBytes() {
        return encodeText(toPacketString());
    }

    public byte[] getData() { return toBytes(); }

    public byte[] build() { return toBytes(); }

    public byte[] getBytes() { return toBytes(); }

    public byte[] encode() { return toBytes(); }

    public byte[] pack() { return toBytes(); }

    public byte[] getTableData() { return toBytes(); }

    public byte[] toRequestData() { return toBytes(); }

    public byte[] getPacketData() { return toBytes(); }

    public byte[] buildData() { return toBytes(); }

    public byte[] buildListData() { return toBytes(); }

    public byte[] buildBatch() { return toBytes(); }

    public byte[] toBatchBytes() { return toBytes(); }

    public byte[] buildBytes() { return toBytes(); }

    public byte[] getPayload() { return toBytes(); }

    public byte[] encodeBody() { return toBytes(); }

    /** The request with the signature (set by the caller) after its fields. */
    public byte[] encodeWithSignature() {
        return encodeText(toPacketString() + (this.signature == null ? "" : this.signature));
    }

    public byte[] getSecureData() { return toBytes(); }

    /** Encodes text the way {@link DataBuffer#decodeBytes} reads it back. */
    public static byte[] encodeText(String text) {
        if (!AppConfig.isNewTradeFlag() && !AppConfig.getTradeFlag()) {
            return DataBuffer.encodeModifiedUtf8(text);
        }
        try {
            return text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    // ---------------------------------------------------------------- reading an answer

    public static TradeResult parse(byte[] payload) {
        return parse(payload == null ? "" : DataBuffer.decodeBytes(payload));
    }

    @SuppressWarnings("unchecked")
    public static TradeResult parse(String text) {
        TradeResult result = new TradeResult((String) null);
        if (text == null) {
            text = "";
        }
        List<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
        String[] sections = text.split("" + ROW_START + FIELD_END, -1);
        for (int i = 0; i < sections.length; i++) {
            Hashtable<String, String> map = i == 0 ? result.header : new Hashtable<String, String>();
            for (String field : sections[i].split(String.valueOf(FIELD_END))) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    map.put(field.substring(0, eq), field.substring(eq + 1));
                }
            }
            if (i > 0) {
                list.add(map);
            }
        }
        result.rawData = text;
        result.protocol = result.header.get(KEY_PROTOCOL);
        result.protocolId = toInt(result.protocol);
        result.rows = list.toArray(new Hashtable[list.size()]);
        return result;
    }

    public static TradeResult fromPayload(byte[] payload) { return parse(payload); }

    public static TradeResult parseResult(byte[] payload) { return parse(payload); }

    public static TradeResult fromBytes(byte[] payload) { return parse(payload); }

    public static TradeResult from(byte[] payload) { return parse(payload); }

    public static TradeResult parseSecure(byte[] payload) { return parse(payload); }

    public static TradeResult fromString(String text) { return parse(text); }

    /** Reads one field straight from the text of an answer, or null. */
    public static String getField(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        String mark = FIELD_END + key + "=";
        int start = text.indexOf(mark);
        if (start < 0) {
            return null;
        }
        start += mark.length();
        int end = text.indexOf(FIELD_END, start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    public static String extractValue(String text, String key) { return getField(text, key); }

    public static String extractField(String text, String key) { return getField(text, key); }

    public static String findField(String text, String key) { return getField(text, key); }

    public static String[] splitKeys(String keys) {
        return keys == null ? new String[0] : keys.split(",");
    }

    /** True when the server reported no error (21008 absent, empty or 0). */
    public boolean isSuccess() {
        String code = this.header.get(KEY_ERROR_CODE);
        if (code == null || code.trim().length() == 0) {
            return true;
        }
        try {
            return Integer.parseInt(code.trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isOk() { return isSuccess(); }

    public boolean isValid() { return isSuccess(); }

    /** Header field, or null. */
    public String getString(String key) {
        return key == null ? null : this.header.get(key);
    }

    public String getValue(String key) { return getString(key); }

    public String getField(String key) { return getString(key); }

    public String get(String key) { return getString(key); }

    public String getMessage(String key) { return getString(key); }

    public String getMessage() { return getString(KEY_MESSAGE); }

    public String getHeaderValue(String key) { return getString(key); }

    public String getHeader(String key) { return getString(key); }

    public String getHeaderString(String key) { return getString(key); }

    public String getError(String key) { return getString(key); }

    public String getNamedValue(String key) { return getString(key); }

    public String getFieldValue(String key) { return getString(key); }

    /** Header field as a number, or -1 when it is missing or no number. */
    public int getInt(String key) {
        return toInt(getString(key));
    }

    public int getIntValue(String key) { return getInt(key); }

    public int getHeaderInt(String key) { return getInt(key); }

    public int getIntField(String key) { return getInt(key); }

    /** Field of row index, or null when there is no such row or field. */
    public String getString(int row, String key) {
        if (this.rows == null || row < 0 || row >= this.rows.length || key == null) {
            return null;
        }
        Hashtable<String, String> map = this.rows[row];
        return map == null ? null : map.get(key);
    }

    public String getValue(int row, String key) { return getString(row, key); }

    /** Field of row index, or def when there is no such row or field. */
    public String getString(int row, String key, String def) {
        String value = getString(row, key);
        return value == null ? def : value;
    }

    public String getValue(int row, String key, String def) { return getString(row, key, def); }

    public String getField(int row, String key) { return getString(row, key); }

    public String get(int row, String key) { return getString(row, key); }

    public String getCell(int row, String key) { return getString(row, key); }

    public String getRowValue(int row, String key) { return getString(row, key); }

    public String getRowField(int row, String key) { return getString(row, key); }

    public String getText(int row, String key) { return getString(row, key); }

    public String getRowString(int row, String key) { return getString(row, key); }

    public String getRawString(int row, String key) { return getString(row, key); }

    public String getStringOrDefault(int row, String key, String def) {
        String value = getString(row, key);
        return value == null ? def : value;
    }

    public String getValueOrDefault(int row, String key, String def) { return getStringOrDefault(row, key, def); }

    public String getCellOrDefault(int row, String key, String def) { return getStringOrDefault(row, key, def); }

    public String getRowStringOrDefault(int row, String key, String def) { return getStringOrDefault(row, key, def); }

    public int getInt(int row, String key) {
        return toInt(getString(row, key));
    }

    public int getIntValue(int row, String key) { return getInt(row, key); }

    public int getRowInt(int row, String key) { return getInt(row, key); }

    public int getIntCell(int row, String key) { return getInt(row, key); }

    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.length;
    }

    public int getCount() { return getRowCount(); }

    public int rowCount() { return getRowCount(); }

    public int size() { return getRowCount(); }

    public int getRecordCount() { return getRowCount(); }

    /** Keys of the first row, or of the header when there is no row. */
    public String[] getKeys() {
        Hashtable<String, String> map = getRowCount() > 0 ? this.rows[0] : this.header;
        List<String> keys = new ArrayList<String>();
        for (Enumeration<String> e = map.keys(); e.hasMoreElements(); ) {
            keys.add(e.nextElement());
        }
        return keys.toArray(new String[keys.size()]);
    }

    public String[] getFieldKeys() { return getKeys(); }

    public String[] getFieldNames() { return getKeys(); }

    public String[] getColumnKeys() { return getKeys(); }

    public String[] getColumns() { return getKeys(); }

    private static int toInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return this.protocol != null && this.fields.size() > 0 ? toPacketString() : String.valueOf(this.header);
    }
}
