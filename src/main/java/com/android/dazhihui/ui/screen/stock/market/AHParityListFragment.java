/*
 * Shows a paged, sortable table of paired A/H share quotes, filled from function 2998 packets that
 * carry a begin row, a page size of 30 and a sort-order byte. The table's listeners for load-more,
 * refresh, scroll and column clicks all go through loadData or requestFromPosition. These send a
 * one-shot request and also re-arm a periodic auto request at the same begin row. Each request
 * stores its begin row in its data field, and handleResponse reads it back to place rows and
 * decide whether more can be loaded. The fields sortType, sortOrder and sortColumn are shared
 * between column clicks, request building and the header's sort marker.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2998Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AHParityListFragment extends MarketBaseFragment {
    /**
     * Static, so it is shared by every instance: once any instance's close button is pressed,
     * views created afterwards in the same process start with the info panel hidden.
     */
    public static boolean autoExpandInfo = true;

    /**
     * Maps a table column index to a sort type; only column 3 has a nonzero entry, so it is the
     * only column that can carry sortType 1.
     */
    static final int[] periods = {0, 0, 0, 1};
    float contentTextSize;
    float smallTextSize;
    private TextView infoText;
    private ImageView infoClose;
    PacketRequest request;
    TableLayoutGroup tableLayout;
    private String[] headerTitles;
    private float headerHeight;
    /**
     * Rows asked for per request; handleResponse also compares against it to decide whether
     * further pages exist.
     */
    private final int pageSize = 30;
    private boolean firstLoad = true;
    /**
     * Default is 1, but onCreateView recomputes it from sortType and periods before the table is
     * configured.
     */
    int sortColumn = 1;
    int sortType = 1;
    /**
     * Sort direction written as the last byte of each request; the header gets sortOrder != 1 as
     * its second sort flag, so the default 1 passes false.
     */
    byte sortOrder = 1;
    private View rootView;

    View infoLayout;

    public static AHParityListFragment newInstance(Bundle args) {
        AHParityListFragment f = new AHParityListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public void onPageSelected(int position) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the null checks below then guard against a missing view or
        // detached activity, in which case null is returned and no listeners are set.
        rootView = inflater.inflate(R.layout.ah_parity_list_fragment_tablelayout, null);
        FragmentActivity actvity = getActivity();
        if (rootView != null && actvity != null) {
            infoLayout = rootView.findViewById(R.id.info_ll);
            infoText = (TextView) rootView.findViewById(R.id.info_tv);
            infoClose = (ImageView) rootView.findViewById(R.id.info_close);
            if (!autoExpandInfo) {
                infoLayout.setVisibility(View.GONE);
            }
            infoClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.setVisibility(View.GONE);
                    autoExpandInfo = false;
                }
            });

            tableLayout = (TableLayoutGroup) rootView.findViewById(R.id.tablelayout);
            tableLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            headerTitles = getResources().getStringArray(R.array.ah_module_table_header);
            headerHeight = getResources().getDimension(R.dimen.dip17);
            contentTextSize = getResources().getDimension(R.dimen.dip15);
            smallTextSize = getResources().getDimension(R.dimen.font_smallest);
            // With the default sortType 1, the scan checks periods[1]=0, periods[2]=0,
            // periods[3]=1 and picks sortColumn 3; index 0 is never considered.
            if (sortType != 0) {
                for (int i = 1; i < periods.length; i++) {
                    if (sortType == periods[i]) {
                        sortColumn = i;
                        break;
                    }
                }
            }
            tableLayout.setContinuousLoading(true);
            tableLayout.setFirstColumnAlign(Paint.Align.LEFT);
            tableLayout.setColumnAlign(Paint.Align.CENTER);
            // Only column 3 reports header clicks, matching the one nonzero entry in periods.
            tableLayout.setColumnClickable(new boolean[]{false, false, false, true});
            tableLayout.setColumnDrawable(new boolean[]{false, true, true, false});
            tableLayout.setHeaderColumn(headerTitles);
            tableLayout.setSortColumn(sortColumn, sortOrder != 1);
            // Enables cell clicks only in column 1, which is what onCellClick below checks for.
            tableLayout.setmContentColumnClickArray(new boolean[]{false, true, false, false});
            tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
                @Override
                public void onLoadMore(int requestFromNum) {
                    AHParityListFragment.this.loadData(requestFromNum, false);
                }

                @Override
                public void onRefresh() {
                    AHParityListFragment.this.loadData(0, false);
                }
            });
            tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.OnContentScrollChangeListener() {
                @Override
                public void scrollChanged(int topPosition) {
                    // Keeps the auto-refresh request aligned with the first visible row as the
                    // user scrolls, without sending an immediate one-shot request.
                    requestFromPosition(topPosition);
                }
            });
            tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public void onColumnClick(int clickColumnIndex) {
                    // Out-of-range indices fall back to period 0. Example: with sortType 1 and
                    // sortOrder 1, clicking column 3 gives period 1, so the order flips to 0 and
                    // setSortColumn receives true; clicking a column with period 0 instead sets
                    // sortType 0 and resets the order to 1.
                    int period=clickColumnIndex>=0&&clickColumnIndex<periods.length?periods[clickColumnIndex]: 0;
                    if (sortType == period)
                        sortOrder = (byte)(sortOrder == 0 ? 1 : 0);
                    else{
                        sortType = period;
                        sortOrder = 1;
                    }
                    tableLayout.setSortColumn(clickColumnIndex, sortOrder != 1);
                    // Old rows are dropped before reloading from row 0 so rows sorted the old way
                    // are not mixed with the new order; passing true shows the loading indicator.
                    tableLayout.clearData();
                    loadData(0, true);
                }

                @Override
                public void onRowClick(TableLayoutGroup.TableRow2 clickRow, int clickColumnIndex) {
                    // Builds a navigation list from every loaded row so the opened screen can page
                    // through neighbours; position stays 0 if the clicked row is not found by
                    // identity.
                    List<TableLayoutGroup.TableRow2> modelList = tableLayout.getDataModel();
                    Vector<StockVo> vector = new Vector<>();
                    int position = 0;
                    for (int i = 0; i < modelList.size(); i++) {
                        TableLayoutGroup.TableRow2 row2 = modelList.get(i);
                        if (row2 == clickRow) {
                            position = i;
                        }
                        // extras[0] is the codeH value stored by handleResponse, so a row click
                        // opens the H-share side of the pair.
                        vector.add(new StockVo(row2.values[0], (String) row2.extras[0], row2.stockType, row2.enableT));
                    }
                    Bundle bundle = new Bundle();
                    StockVo currStock = vector.get(position);
                    // Codes starting with "BI" open the plate list screen with a MarketVo built
                    // from the stock's name instead of the single-stock screen.
                    if (!TextUtils.isEmpty(currStock.getCode()) && currStock.getCode().startsWith("BI")) {
                        MarketVo market = new MarketVo(currStock.getName(), false, false, -1);
                        bundle.putString("code", currStock.getCode());
                        bundle.putParcelable("market_vo", market);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), PlateListScreen.class);
                        startActivity(intent);
                    } else {
                        bundle.putParcelable("stock_vo", currStock);
                        StockNavigator.openStock(getActivity(), vector, position, bundle);
                    }
                }

                @Override
                public void onCellClick(TableLayoutGroup.TableRow2 clickRow, int clickColumnIndex) {
                    if (clickColumnIndex == 1) {
                        List<TableLayoutGroup.TableRow2> modelList = tableLayout.getDataModel();
                        Vector<StockVo> vector = new Vector<>();
                        int position = 0;
                        for (int i = 0; i < modelList.size(); i++) {
                            TableLayoutGroup.TableRow2 row2 = modelList.get(i);
                            if (row2 == clickRow) {
                                position = i;
                            }
                            // Same as onRowClick but takes extras[1], the codeA value, so clicking
                            // column 1 opens the A-share side of the pair.
                            vector.add(new StockVo(row2.values[0], (String) row2.extras[1], row2.stockType, row2.enableT));
                        }
                        Bundle bundle = new Bundle();
                        StockVo currStock = vector.get(position);
                        bundle.putParcelable("stock_vo", currStock);
                        StockNavigator.openStock(getActivity(), vector, position, bundle);
                    }
                }

                @Override
                public void onRowLongClick(TableLayoutGroup.TableRow2 clickRow, int index) {

                }

            });
            tableLayout.setOnDrawContentCellCallBack(new TableLayoutGroup.OnDrawContentCellCallBack() {
                @Override
                public void drawCell(Canvas canvas, Paint paint, Rect rect, String content, int textColor) {
                    canvas.save();
                    // Two-line cell: the parts before and after '#' are drawn on separate lines
                    if (content.contains("#")) {
                        String[] names = content.split("#");
                        String hShare = names[0];
                        String aShare = names[1];
                        // Both lines are right-aligned at three quarters of the original cell
                        // width, measured before the 10-pixel inset below shrinks the rect.
                        int x = rect.left + 3 * rect.width() / 4;
                        rect.left += 10;
                        rect.top += 10;
                        rect.right -= 10;
                        rect.bottom -= 10;
                        paint.setFakeBoldText(false);
                        paint.setColor(textColor);
                        paint.setTextSize(contentTextSize);
                        // Splits the height left after both text sizes into three equal gaps.
                        // Example: inset height 60, content size 15, small size 12 gives len
                        // (60-15-12)/3 = 11, so the first line sits at top+11 and the second at
                        // top+22+15.
                        int len = ((int) (rect.height() - contentTextSize - smallTextSize)) / 3;
                        TableLayoutGroup.drawText(hShare, x, rect.top + len, Paint.Align.RIGHT, canvas, paint);
                        paint.setTextSize(smallTextSize);
                        TableLayoutGroup.drawText(aShare, x, rect.top + len * 2 + (int) contentTextSize, Paint.Align.RIGHT, canvas, paint);
                    }
                    canvas.restore();
                }
            });
            // Applies the current theme once the views exist; before this point applyTheme's
            // rootView checks skip all view changes.
            applyTheme(activityCallback);
        }

        return rootView;
    }


    /**
     * Builds the same packet as loadData and installs it as the periodic auto request, replacing
     * the previous one. The period comes from AppState.refreshPeriod in seconds, with 0 treated as
     * 5, so the default is 5000 ms.
     */
    void requestFromPosition(int topPosition) {
            PacketWriter writer = new PacketWriter(2998);
            writer.writeShort(topPosition);
            writer.writeShort(pageSize);
            writer.writeByte(sortOrder);
            writer.label = "市场-自动包-AH股价--begin=" + topPosition;
            RequestBase autoRequest = new PacketRequest(writer);
            // The begin row travels with the request so handleResponse can place returned rows at
            // the right offset.
            autoRequest.data = topPosition;
            registRequestListener(autoRequest);
            int autoPeriod = AppState.getInstance().refreshPeriod;
            if (autoPeriod == 0) {
                autoPeriod = 5;
            }
            setAutoRequestPeriod(autoPeriod * 1000);
            setAutoRequest(autoRequest);
    }

    /**
     * Sends an immediate request for the page starting at topPosition and re-arms the auto request
     * from the same row. When refresh is true the loading indicator is shown; handleResponse's
     * finally block hides it.
     */
    private void loadData(int topPosition, boolean refresh) {
            PacketWriter writer = new PacketWriter(2998);
            writer.writeShort(topPosition);
            writer.writeShort(pageSize);
            writer.writeByte(sortOrder);
            writer.label = "市场-AH股价--begin=" + topPosition;
            // The last one-shot request is kept in this field, overwriting any earlier one.
            request = new PacketRequest(writer);
            request.data = topPosition;
            registRequestListener(request);
            sendRequest(request);
            requestFromPosition(topPosition);
            if (refresh) {
                showLoading();
            }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            ResponsePacket res = (ResponsePacket) response;
            if (res == null)
                return;
            ResponsePacket.ResponseBody body = res.body;
            if (body == null || body.funcId != 2998)
                return;
            byte[] data = body.data;
            if (data != null && tableLayout != null) {
                PacketReader reader = new PacketReader(data);
                // Response header: total row count, the begin row (skipped), then the number of
                // rows in this packet.
                int count = reader.readUnsignedShort();
                // begin position, not used here
                reader.readUnsignedShort();
                int length = reader.readUnsignedShort();
                boolean hasMore = false;
                // More pages are flagged only when begin+length is below count and either a full
                // page came back or begin+30 is still below count. Example: begin 0, length 30,
                // count 100 gives true; begin 90, length 10, count 100 gives false because 90+10
                // is not below 100.
                if (requestHandle.getData()!=null&&(Integer) requestHandle.getData() + length < count) {
                    if(length >= pageSize||pageSize+(Integer) requestHandle.getData()<count){
                        hasMore = true;
                    }
                }
                tableLayout.setContinuousLoading(hasMore);
                // One decoder object is reused for every row; each row's values, colors and extras
                // are copied out before the next decode.
                Stock2998Vo stockVo = new Stock2998Vo();
                List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    TableLayoutGroup.TableRow2 row2 = new TableLayoutGroup.TableRow2();
                    String[] va = new String[headerTitles.length];
                    int[] ca = new int[headerTitles.length];
                    // A row that fails to decode stops the whole packet: nothing from it reaches
                    // the table, and the finally block still hides loading.
                    if (!stockVo.decode(reader)) {
                        reader.close();
                        return;
                    }

                    stockVo.getData(headerTitles, va, ca);
                    row2.values = va;
                    row2.colors = ca;
                    row2.codeType = Functions.getCodeType(stockVo.codeH);
                    row2.enabled = true;
                    // Order matters: onRowClick reads index 0 (codeH) and onCellClick reads index
                    // 1 (codeA).
                    row2.extras=new Object[]{stockVo.codeH, stockVo.codeA};
                    list.add(row2);
                }
                reader.close();
                if (requestHandle.getData() != null) {
                    // Despite its name, this is the begin row saved in the request's data field,
                    // used as the offset for refreshData.
                    int period=(Integer) requestHandle.getData();
                    tableLayout.refreshData(list, period);
                    // Scrolls horizontally to the sorted column only after the first successful
                    // page, so later refreshes keep the user's scroll position.
                    if (firstLoad) {
                        tableLayout.scrollToColumn(sortColumn);
                    }
                    firstLoad = false;
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // Runs on every path, including early returns and decode failures, so a loading
            // indicator shown by loadData is always cleared.
            hideLoading();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    public void onResume() {
        // Reloads whenever the fragment resumes, before the superclass resume logic runs.
        requestData();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void requestData() {
        super.requestData();
        if (tableLayout != null) {
            // Reloads from the first visible row so a refresh keeps the user's place; before the
            // view exists it starts from row 0. Both paths show the loading indicator.
            loadData(tableLayout.getContentVisibleBeginPosition(), true);
        } else {
            loadData(0, true);
        }
    }

    @Override
    public void onBecomeVisible() {
        // Requests fresh data each time the page becomes visible, in addition to the reload on
        // resume.
        requestData();
        super.onBecomeVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void applyTheme(LookFace theme) {
        super.applyTheme(theme);
        if (theme != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                switch (theme) {
                    case BLACK:
                        // rootView is checked because applyTheme can be called before onCreateView
                        // has found the table and info views.
                        if (rootView != null) {
                            tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                            tableLayout.changeLookFace(theme);
                            infoLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                            // The black theme uses a fixed grey for the info text instead of a
                            // color resource.
                            infoText.setTextColor(0xff7c8794);
                        }
                        break;
                    case WHITE:
                        if (rootView != null) {
                            tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                            tableLayout.changeLookFace(theme);
                            infoLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                            // The white theme uses a darker fixed grey; themes other than BLACK
                            // and WHITE change nothing here.
                            infoText.setTextColor(0xff666666);
                        }
                        break;

                }
            }
        }
    }

}
