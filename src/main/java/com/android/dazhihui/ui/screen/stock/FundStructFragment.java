/*
 * Shows share-structure rows for one code in a table: it sends function 2314 with the code from
 * its arguments and rebuilds the whole table from each reply. Requests go out on resume, on
 * pull-down or load-more in the table, and on onLoadingEnd while the fragment is visible. Each
 * request starts the header's loading indicator when a header has been set, and each reply, error
 * or timeout stops it.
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
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class FundStructFragment extends BaseFragment implements DzhHeader.HeaderConfigListener {
    protected String code;
    protected String name;
    private String[] headerColumns = null;
    private TableLayoutGroup table;
    private DzhHeader header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's switchFragment sets these arguments before the fragment is attached; a
        // missing bundle would throw here.
        Bundle bundle = getArguments();
        code = bundle.getString("code");
        name = bundle.getString("name");
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig header) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fundshare_layout, null);
        this.table = (TableLayoutGroup) view.findViewById(R.id.fundshare_table);
        // The table draws on a software layer.
        this.table.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Each row fills indices 0 to 6, so this header array must have at least seven entries;
        // the row arrays take their length from it.
        this.headerColumns = getResources().getStringArray(R.array.fund_table_header_5);
        this.table.setContinuousLoading(false);
        this.table.setPullDownLoading(true);
        this.table.setHeaderColumn(this.headerColumns);
        // Both callbacks send a new request and end the table's loading state at once, without
        // waiting for the reply.
        this.table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override
            public final void onLoadMore(int type) {
                requestData();
                table.finishLoading();
            }

            @Override
            public final void onRefresh() {
                requestData();
                table.finishLoading();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    private void requestData() {
        PacketWriter request = new PacketWriter(2314);
        request.writeString(code);
        PacketRequest packet = new PacketRequest(request);
        registRequestListener(packet);
        sendRequest(packet);
        // The header is null until setHeader runs, so a request sent before then starts without
        // the loading indicator.
        if (header != null) {
            header.setMoreRefresh(true);
            header.showLoading();
        }

    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            ResponsePacket rpPacket = (ResponsePacket) response;
            if (rpPacket == null) {
                return;
            }
            final ResponsePacket.ResponseBody body = rpPacket.body;
            if (body == null) {
                return;
            }
            if (body.funcId == 2314) {
                PacketReader reader = new PacketReader(body.data);
                // Each row is five little-endian ints, read in order and shown as columns 0, 1, 2,
                // 3 and 5.
                int num = reader.readUnsignedShort();
                List<TableLayoutGroup.TableRow2> tableRows = new ArrayList<TableLayoutGroup.TableRow2>();
                for (int i = 0; i < num; i++) {
                    String[] data = new String[this.headerColumns.length];
                    int[] color = new int[data.length];
                    TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                    int industryAShares = reader.readIntLE();
                    int industryBShares = reader.readIntLE();
                    int industryContinueB = reader.readIntLE();
                    int industryFreeFlow = reader.readIntLE();
                    int industryTotal = reader.readIntLE();
                    data[0] = String.valueOf(industryAShares);
                    // Every cell gets the same colour value, -1.
                    color[0] = -1;
                    data[1] = String.valueOf(industryBShares);
                    color[1] = -1;
                    data[2] = String.valueOf(industryContinueB);
                    color[2] = -1;
                    data[3] = String.valueOf(industryFreeFlow);
                    color[3] = -1;
                    // Columns 4 and 6 set free flow and total against their sum: free flow 30 and
                    // total 70 pass 30 and 100, then 70 and 100, to formatRatio.
                    data[4] = PriceFormatter.formatRatio(industryFreeFlow,
                            industryFreeFlow + industryTotal);
                    color[4] = -1;
                    data[5] = String.valueOf(industryTotal);
                    color[5] = -1;
                    data[6] = PriceFormatter.formatRatio(industryTotal,
                            industryFreeFlow + industryTotal);
                    color[6] = -1;
                    row.values = data;
                    row.colors = color;
                    tableRows.add(row);
                }
                reader.close();
                // The table is cleared before the new rows go in, so each reply replaces the rows
                // rather than adding to them; a parse failure throws before this point and leaves
                // the old rows in place.
                table.clearData();
                table.refreshData(tableRows, 0);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // Stops the refresh on every path, including the early returns.
            if (header != null) {
                header.stopRefresh();
            }
        }
    }

    @Override
    public final void onLoadingEnd() {
        // The host calls this when a header view tagged 2 is clicked; a hidden fragment sends
        // nothing.
        if (isVisible()) {
            requestData();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exc) {
        super.netException(requestHandle, exc);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }
}
