/*
 * Shows a fund's holdings table for the "code" argument. requestFundHoldData sends one 2312
 * request at view creation, on pull-down refresh or load-more, and on loading end while visible.
 * It also shows the header's loading state once a header has been set. handleResponse turns each
 * 2312 row into seven table columns and replaces the whole table. The header's refresh indicator
 * is stopped on every reply, network error and timeout.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class FundHoldFragment extends BaseFragment implements DzhHeader.HeaderConfigListener {
    protected String code;
    protected String name;
    private TableLayoutGroup table;
    private DzhHeader header;
    /**
     * Loaded in onCreateView. Its length sizes each row's arrays, so the resource must list at
     * least seven columns, because indices 0 to 6 are written.
     */
    private String[] headerColumns = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // Arguments must be present, since the bundle is used without a null check.
        code = mBundle.getString("code");
        name = mBundle.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fundshare_layout, null);
        table = (TableLayoutGroup) view.findViewById(R.id.fundshare_table);
        table.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        headerColumns = getResources().getStringArray(R.array.fund_table_header_3);
        table.setContinuousLoading(false);
        // Pull-down refresh is on and continuous loading is off. Both load callbacks below simply
        // refetch the same data.
        table.setPullDownLoading(true);
        table.setHeaderColumn(headerColumns);
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onRefresh() {
                requestFundHoldData();
                // finishLoading runs right after sending, without waiting for the reply; the table
                // is refilled later in handleResponse.
                table.finishLoading();
            }

            @Override
            public final void onLoadMore(int direction) {
                requestFundHoldData();
                table.finishLoading();
            }
        });
        // The first fetch starts here, after the table and header columns are set up, so the reply
        // has a table to fill.
        requestFundHoldData();
        return view;
    }

    private void requestFundHoldData() {
        PacketWriter pw = new PacketWriter(2312);
        pw.writeString(code);
        PacketRequest request = new PacketRequest(pw);
        registRequestListener(request);
        sendRequest(request);
        // The header is null until setHeader is called. Once set, its loading state is cleared
        // again in handleResponse, netException and handleTimeout.
        if (header != null) {
            header.setMoreRefresh(true);
            header.showLoading();
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {

    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        try {
            ResponsePacket packet;
            // A null response returns early, but the finally block still stops the header refresh.
            if (response == null || (packet = (ResponsePacket) response) == null) {
                return;
            }
            ResponsePacket.ResponseBody body = packet.body;
            if (body != null) {
                int id = body.funcId;
                if (id == 2312) {
                    PacketReader reader = new PacketReader(body.data);
                    // Row count, read unsigned, so it ranges from 0 to 65535; zero produces an
                    // empty table.
                    int num = reader.readUnsignedShort();
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                    for (int i = 0; i < num; i++) {
                        String[] data = new String[headerColumns.length];
                        int[] color = new int[headerColumns.length];
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        // Each row arrives as two strings followed by four little-endian ints, and
                        // display order differs from read order: the first string goes to column 6
                        // and the second to column 0.
                        data[6] = reader.readString();
                        // -1 is opaque white as an ARGB int; only column 0 gets a different color.
                        color[6] = -1;
                        data[0] = reader.readString();
                        color[0] = -25600;
                        int underValue = reader.readIntLE();
                        int shares = reader.readIntLE();
                        int PoveftyRate = reader.readIntLE();
                        int marketRate = reader.readIntLE();
                        data[1] = String.valueOf(shares);
                        color[1] = -1;
                        // Both rates are formatted with two decimals by formatDecimal and given a
                        // "%" suffix.
                        data[2] = PriceFormatter.formatDecimal(PoveftyRate, 2) + "%";
                        color[2] = -1;
                        data[3] = PriceFormatter.formatDecimal(marketRate, 2) + "%";
                        color[3] = -1;
                        data[4] = String.valueOf(underValue);
                        color[4] = -1;
                        // Column 5 is not read from the packet; PriceFormatter.formatRatio derives
                        // it from shares and underValue.
                        data[5] = PriceFormatter.formatRatio(shares, underValue);
                        color[5] = -1;
                        row.values = data;
                        row.colors = color;
                        // The code type and the single extra both come from the column 6 string.
                        row.codeType = Functions.getCodeType(data[6]);
                        row.extras = new Object[]{data[6]};
                        rows.add(row);
                    }
                    reader.close();
                    // Clearing first makes each reply replace the table instead of adding to it.
                    table.clearData();
                    table.refreshData(rows, 0);
                }
            }
        } catch (Exception e) {
            // A parse failure is printed and swallowed. Because clearData comes after the loop, a
            // failed reply leaves the previous rows in place.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            if (header != null) {
                header.stopRefresh();
            }
        }

    }

    @Override
    public final void onLoadingEnd() {
        // Refetches only while the fragment is showing.
        if (isVisible()) {
            requestFundHoldData();
        }
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
        super.netException(request, e);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        super.handleTimeout(request);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Until this is called, every header call in this class is skipped.
        this.header = header;
    }
}
