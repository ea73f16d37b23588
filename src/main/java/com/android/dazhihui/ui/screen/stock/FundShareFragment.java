/*
 * Shows a fund's share-change table for the "code" argument, one row per year and quarter.
 * requestFundShareData sends a 2313 request on every resume, on pull-down refresh or load-more,
 * and on loading end while visible. It also shows the header's loading state once a header is set.
 * handleResponse turns each reply row of four ints into six columns and replaces the whole table.
 * The header's refresh indicator is stopped on every reply, network error and timeout.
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

import java.util.ArrayList;
import java.util.List;

public class FundShareFragment extends BaseFragment implements DzhHeader.HeaderConfigListener {
    protected String code;
    protected String name;
    private TableLayoutGroup table;
    private DzhHeader header;
    /**
     * Loaded in onCreateView. Its length sizes each row's arrays, so the resource needs at least
     * six entries for indices 0 to 5.
     */
    private String[] headerColumns = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // Arguments must be present, since the bundle is read without a null check.
        code = mBundle.getString("code");
        name = mBundle.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fundshare_layout, null);
        table = (TableLayoutGroup) view.findViewById(R.id.fundshare_table);
        table.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        headerColumns = getResources().getStringArray(R.array.fund_table_header_4);
        table.setContinuousLoading(false);
        table.setPullDownLoading(true);
        table.setHeaderColumn(headerColumns);
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onRefresh() {
                requestFundShareData();
                // finishLoading runs straight after sending; the rows arrive later through
                // handleResponse.
                table.finishLoading();
            }

            @Override
            public final void onLoadMore(int direction) {
                requestFundShareData();
                table.finishLoading();
            }
        });
        // No request is sent here; the first fetch comes from onResume.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the table already exists. Each return to the foreground
        // refetches.
        requestFundShareData();
    }

    private void requestFundShareData() {
        PacketWriter pw = new PacketWriter(2313);
        pw.writeString(code);
        PacketRequest request = new PacketRequest(pw);
        registRequestListener(request);
        sendRequest(request);
        // The header stays null until setHeader is called. Once set, its loading state is cleared
        // in handleResponse, netException and handleTimeout.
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
            // A null response returns early, and the finally block still stops the header refresh.
            if (response == null || (packet = (ResponsePacket) response) == null) {
                return;
            }
            ResponsePacket.ResponseBody body = packet.body;
            if (body != null) {
                int id = body.funcId;
                if (id == 2313) {
                    PacketReader reader = new PacketReader(body.data);
                    // Row count, read unsigned, so it ranges from 0 to 65535; zero empties the
                    // table.
                    int num = reader.readUnsignedShort();
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                    for (int i = 0; i < num; i++) {
                        String[] data = new String[headerColumns.length];
                        int[] color = new int[headerColumns.length];
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        // Each row is exactly four little-endian ints, 16 bytes, shown in read
                        // order in columns 0 to 3.
                        int year = reader.readIntLE();
                        int quarter = reader.readIntLE();
                        int valiAmount = reader.readIntLE();
                        int tranAmount = reader.readIntLE();
                        data[0] = String.valueOf(year);
                        color[0] = -1;
                        data[1] = String.valueOf(quarter);
                        color[1] = -1;
                        data[2] = String.valueOf(valiAmount);
                        color[2] = -1;
                        data[3] = String.valueOf(tranAmount);
                        color[3] = -1;
                        // Column 4 shows the net amount, e.g. vali 100, tran 30 gives 70, as does
                        // column 5.
                        data[4] = String.valueOf(valiAmount - tranAmount);
                        color[4] = -1;
                        data[5] = String.valueOf(valiAmount - tranAmount);
                        color[5] = -1;

                        row.values = data;
                        row.colors = color;
                        // Rows get only values and colors; no code type or extras are set on them.
                        rows.add(row);
                    }
                    reader.close();
                    // Clearing first makes each reply replace the table rather than append to it.
                    table.clearData();
                    table.refreshData(rows, 0);
                }
            }
        } catch (Exception e) {
            // A failed parse is printed and swallowed. clearData has not run yet at that point, so
            // the previous rows stay.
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
            requestFundShareData();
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
