/*
 * Shows a quote screen for one fund or currency code, read from the launching intent's extras
 * ("code", "name", "values", "is_currency"). The screen has a header, a four-value title strip, a
 * tab menu and a frame that holds one fund fragment at a time. Menu ids 0 to 4 swap the fragment
 * in the frame, and each new fragment receives the header passed to setHeader. Every onResume
 * sends function 2310 for a currency, or 2310 and 2311 together otherwise, and handleResponse
 * turns the replies into the title's four strings. A 2311 reply is decoded with the market type
 * from a 2310 reply, so it is ignored until a 2310 reply has arrived.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.adapter.MinuteTitleGridAdpter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.FundTitle;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class FundStockChartScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener, FundLineView.OnChangeListener {
    private static final int COMMAND_CURRENCY_REQUEST = 2310;
    private static final int COMMAND_STOCK_REQUEST = 2311;
    /**
     * True for a currency: it picks detail type 2 rather than 1 and menu type 14 rather than 8,
     * and it limits the resume request to 2310 alone; it is also passed on to fragments and to the
     * next screen on a switch.
     */
    boolean isCurrency;
    private String[] values;
    private String code;
    private String name;
    private MinuteDetailCtrl detailCtrl;
    private FrameLayout fragmentContainer;
    /**
     * Header received through setHeader; switchFragment hands it to each fragment it creates, and
     * it stays null until setHeader is called.
     */
    private DzhHeader headerRef;
    private DzhHeader header;
    private BaseFragment currentFragment;
    private FundTitle fundTitle;
    /**
     * Market byte from the last 2310 reply, used to format prices; it stays -1 until that reply
     * arrives, and while it is negative 2311 replies are skipped.
     */
    private int marketType = -1;
    private AdapterView.OnItemClickListener popMenuListener;
    private MenuItemView menuItem;
    private MinuteTitleGridAdpter popMenuAdapter;
    /**
     * One icon per row of the buy/sell pop-up; their order matches positions 0 and 1 in
     * popMenuListener.
     */
    public static final int[] popMenuIcons = new int[]{
            R.drawable.popmenu_buy,
            R.drawable.popmenu_sell
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // The extras must be present, since fields are read straight off them; this same bundle is
        // later handed to the first FundTrendFragment.
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString("code");
        name = bundle.getString("name");
        values = bundle.getStringArray("values");
        isCurrency = bundle.getBoolean("is_currency");
        setContentView(R.layout.fund_layout);
        header = (DzhHeader) findViewById(R.id.fund_header);
        fundTitle = (FundTitle) findViewById(R.id.fund_title);
        menuItem = (MenuItemView) findViewById(R.id.fund_menu);
        fragmentContainer = (FrameLayout) findViewById(R.id.fund_frame);
        detailCtrl = (MinuteDetailCtrl) findViewById(R.id.funddetail);
        detailCtrl.setBackgroundResource(R.drawable.menu_main_bg1);
        if (isCurrency) {
            detailCtrl.setType(2);
            fundTitle.setCurrency(true);
        } else {
            detailCtrl.setType(1);
        }
        // Pop-up row 0 passes 11 and row 1 passes 13 as the last argument of
        // TradeSession.openTrade for this code; other positions do nothing.
        popMenuListener = new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent,
                                          View view, int position, long id) {
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        TradeSession.openTrade(FundStockChartScreen.this, 1, code, 11);
                        break;
                    case 1:
                        TradeSession.openTrade(FundStockChartScreen.this, 1, code, 13);
                        break;
                }
            }
        };
        // Registers this activity as the header's config listener, so configureHeader below fills
        // the title and right icon and builds the pop-up adapter.
        header.setup(FundStockChartScreen.this, this);
        if (isCurrency) {
            menuItem.setType(14);
        } else {
            menuItem.setType(8);
        }
        fundTitle.setFundData(values);
        fundTitle.setCallback(new FundTitle.TitleCallback() {

            @Override
            public final void onSwitch(int type) {
                FundStockChartScreen.this.switchShare(type);
            }
        });
        // Each menu change builds a fresh argument bundle and a new fragment for ids 0 to 4; any
        // other id leaves the frame unchanged.
        menuItem.setOnChangeListener(new MenuItemView.MenuChangeListener() {

            @Override
            public final void onChange(int id) {
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("code", code);
                bundle.putBoolean("is_currency", isCurrency);
                switch (id) {
                    case 0:
                        switchFragment(FundTrendFragment.class, bundle);
                        break;
                    case 1:
                        switchFragment(FundTextFragment.class, bundle);
                        break;
                    case 2:
                        switchFragment(FundHoldFragment.class, bundle);
                        break;
                    case 3:
                        switchFragment(FundShareFragment.class, bundle);
                        break;
                    case 4:
                        switchFragment(FundStructFragment.class, bundle);
                        break;
                }
            }
        });
        switchFragment(FundTrendFragment.class, bundle);
        // Applies the current look's colours now that all views have been found.
        changeLookFace(lookFace);
    }

    // Steps to the next or previous entry of the shared list and reopens this screen for it.
    private void switchShare(int direction) {
        AppState state = AppState.getInstance();
        Vector<String[]> pages = state.pages;
        if (pages == null || pages.size() == 0) {
            return;
        }
        // Direction 0 moves forward and any other value moves back, wrapping at both ends: with 3
        // pages, index 2 forward gives (2+1)%3 = 0 and index 0 back gives (0+3-1)%3 = 2; adding
        // the size first keeps the value non-negative.
        if (direction == 0) {
            state.pageIndex = (state.pageIndex + 1) % pages.size();
        } else {
            state.pageIndex = (state.pageIndex + pages.size() - 1) % pages.size();
        }
        // Each entry holds the name at 0, the four title values at 1 to 4 and the code last, so it
        // needs at least five elements or the copy below throws.
        String[] entry = pages.elementAt(state.pageIndex);
        String secondCode = entry[entry.length - 1];
        String name1 = entry[0];
        String[] codes = new String[4];
        Arrays.fill(codes, "");
        System.arraycopy(entry, 1, codes, 0, 4);
        Bundle bundle = new Bundle();
        bundle.putString("code", secondCode);
        bundle.putString("name", name1);
        bundle.putStringArray("values", codes);
        bundle.putBoolean("is_currency", isCurrency);
        // The new instance reads these extras in init and keeps the current isCurrency; finishing
        // this one stops the back stack from growing with each switch.
        startScreen(FundStockChartScreen.this, FundStockChartScreen.class, bundle);
        finish();
    }

    private void switchFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        try {
            // newInstance needs a public no-argument constructor; if it fails, the exception is
            // printed and currentFragment keeps the previous fragment.
            currentFragment = fragmentClass.newInstance();
            currentFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().findFragmentById(R.id.fund_frame);
            ((DzhHeader.HeaderConfigListener) currentFragment).setHeader(headerRef);
            // replace removes whatever fragment the frame held, so only one page is attached at a
            // time.
            transaction.replace(R.id.fund_frame, currentFragment);
            transaction.commit();
        } catch (InstantiationException exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        } catch (IllegalAccessException exception) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
        }
    }

    @Override
    public final void onInfoChanged(ArrayList<String> values, ArrayList<Integer> colors) {
        // A non-null list replaces the detail control's values and colours and shows the control,
        // while null hides it; postInvalidate requests a redraw without needing the UI thread.
        if (values != null) {
            detailCtrl.defaultValues = values;
            detailCtrl.defaultColors = colors;
            detailCtrl.setVisibility(View.VISIBLE);
            detailCtrl.postInvalidate();
        } else {
            detailCtrl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and search opens the stock search; the method returns false for
        // every key, so none is reported as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                startScreen(this, SearchStockScreen.class, null);
                break;
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, final DzhHeader.HeaderConfig header) {
        header.flags = 8232;
        // The title is the code alone when the name is blank, and otherwise the name above the
        // code on two lines.
        if (name.trim().equals("")) {
            header.title = code;
        } else {
            header.title = name + "\n" + code;
        }
        // The pop-up adapter is built only here, so it is null until the header has been
        // configured; onHeaderClick checks for that.
        popMenuAdapter = new MinuteTitleGridAdpter(context, null, popMenuIcons,
                context.getResources().getStringArray(R.array.stock_popwin_array_fund));
        Drawable rightButtonIcon = context.getResources().getDrawable(R.drawable.icon_xiadan);
        header.rightImage = rightButtonIcon;
        header.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        headerRef = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Every header view must carry an Integer tag. Tag 0 closes the screen, 1 does nothing,
        // and 2 asks the current fragment to reload through onLoadingEnd.
        int type = (Integer) v.getTag();
        switch (type) {
            case 0:
                finish();
                return true;
            case 1:
                break;
            case 2:
                if (currentFragment != null) {
                    currentFragment.onLoadingEnd();
                }
                break;
            case 3:
                // The order icon opens the buy/sell menu.
                if (v.getId() == R.id.head_right_image && popMenuAdapter != null) {
                    android.widget.ListPopupWindow popup = new android.widget.ListPopupWindow(this);
                    popup.setAnchorView(v);
                    popup.setAdapter(popMenuAdapter);
                    popup.setOnItemClickListener(popMenuListener);
                    popup.show();
                    // Leaving here keeps the right icon from also opening search; any other view
                    // tagged 3 opens the search screen.
                    break;
                }
                Intent intent = new Intent(this, SearchStockScreen.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Starts the given class from the activity, adding the bundle as extras only when it is not
     * null.
     */
    public static void startScreen(final Activity activity, Class<?> thisClass, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle == null) {
            intent.setClass(activity, thisClass);
            activity.startActivity(intent);
        } else {
            intent.putExtras(bundle);
            intent.setClass(activity, thisClass);
            activity.startActivity(intent);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        ResponsePacket rpPacket = (ResponsePacket) response;
        if (rpPacket == null) {
            return;
        }
        final ResponsePacket.ResponseBody body = rpPacket.body;
        if (body == null) {
            return;
        }
        // A 2310 reply holds two strings that are skipped, then a type byte and a market byte. The
        // market byte is kept even when the type is not 5, and only type 5 carries the four
        // little-endian ints shown in the title.
        if (body.funcId == COMMAND_CURRENCY_REQUEST) {
            PacketReader reader = new PacketReader(body.data);
            reader.readString();
            reader.readString();
            int type = reader.readByte();
            marketType = reader.readByte();
            if (type == 5) {
                String price = PriceFormatter.format(reader.readIntLE(), marketType);
                String change = PriceFormatter.format(reader.readIntLE(), marketType);
                String volume = PriceFormatter.format(reader.readIntLE(), marketType);
                String per1000 = PriceFormatter.format(reader.readIntLE(), marketType);
                fundTitle.setFundData(new String[]{
                        price,
                        change,
                        volume,
                        per1000
                });
            }
            reader.close();
        } else if (body.funcId == COMMAND_STOCK_REQUEST) {
            // A 2311 reply holds an unsigned short count followed by three little-endian ints per
            // row, and only the last rows are used. With size 3, row 2 gives the price (column 1),
            // the total (column 2) and the raw column 0, and the change compares column 1 of rows
            // 2 and 1. With one row, the change stays null.
            final int market = marketType;
            if (body.data != null && market >= 0) {
                PacketReader reader = new PacketReader(body.data);
                int size = reader.readUnsignedShort();
                if (size > 0) {
                    int[][] base = new int[size][3];
                    for (int i = 0; i < size; i++) {
                        final byte expose = 0;
                        base[i][expose] = reader.readIntLE();
                        final byte expose1 = 1;
                        base[i][expose1] = reader.readIntLE();
                        base[i][2] = reader.readIntLE();
                    }
                    reader.close();
                    String price = PriceFormatter
                            .format(base[size - 1][1], market);
                    String change = null;
                    if (size > 1) {
                        change = PriceFormatter.formatChange(base[size - 1][1],
                                base[size - 2][1], market);
                    }
                    String total = PriceFormatter.format(base[size - 1][2], market);
                    String allTotal = base[size - 1][0] + "";
                    fundTitle.setFundData(new String[]{
                            price,
                            change,
                            total,
                            allTotal
                    });

                }
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exc) {
        super.netException(requestHandle, exc);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    protected void onResume() {
        // Requests go out on every resume, so the title refreshes whenever the screen returns to
        // the front; for a non-currency code both functions travel in one packet, with the 2310
        // writer listed first.
        super.onResume();
        if (isCurrency) {
            new PacketWriter();
            PacketWriter request = new PacketWriter(COMMAND_CURRENCY_REQUEST);
            request.writeString(code);
            PacketRequest packet = new PacketRequest(request);
            registRequestListener(packet);
            sendRequest(packet);
        } else {
            PacketWriter request1 = new PacketWriter(COMMAND_CURRENCY_REQUEST);
            request1.writeString(code);
            PacketWriter request2 = new PacketWriter(COMMAND_STOCK_REQUEST);
            request2.writeString(code);
            PacketRequest packet = new PacketRequest(new PacketWriter[]{
                    request1, request2
            });
            registRequestListener(packet);
            sendRequest(packet);
        }
    }

    @Override
    protected void changeLookFace(LookFace style) {
        // The base class applies the style first; a null style stops here, and any style other
        // than WHITE or BLACK leaves these backgrounds unchanged.
        super.changeLookFace(style);
        if (style == null) {
            return;
        }

        switch (style) {
            case WHITE:
                if (header != null) {
                    header.changeLookFace(style);
                }
                int menuBg2 = getResources().getColor(R.color.white);
                menuItem.setBackgroundColor(menuBg2);
                fragmentContainer.setBackgroundColor(menuBg2);
                fundTitle.setBackgroundColor(menuBg2);
                break;
            case BLACK:
                if (header != null) {
                    header.changeLookFace(style);
                }
                // Opaque dark grey for the menu, frame and title in the black look.
                int menuBg = 0xFF3A3A3A;
                menuItem.setBackgroundColor(menuBg);
                fragmentContainer.setBackgroundColor(menuBg);
                fundTitle.setBackgroundColor(menuBg);
                break;
        }
    }
}
