/*
 * Shows one fund product's details and sends the user on to buying, subscribing, adding an
 * investment or the fund company's open-form screen. init picks a web-view or plain layout and
 * reads the product fields from the intent extras. With isfromserver "1" it asks the trade server
 * for those fields and renders them in handleResponse; otherwise it renders the extras at once.
 * Both paths apply the same level colouring and status-driven button states, then send a company
 * query whose reply decides whether the arrow image to FundOpenFormNew appears. The click handlers
 * read productCode and the openForm fields when tapped, so they use whatever the latest reply
 * stored.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundAddInvestmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundDetailProductActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private View dividerView;
    private Button subscribeButton;
    private ImageView gotoImage;

    /**
     * Handle of the product detail query; handleResponse compares the incoming handle with it by
     * identity to tell this reply from the company one.
     */
    private TradeRequest2 detailRequest;
    /**
     * Sent as the "codes" extra by the three buy buttons and used to build the web page URL; a
     * successful detail reply overwrites it.
     */
    String productCode;
    private String productName, productValue, productType,
            productLevel, productStatus, productCompanyId,
            productCompanyName, productChargeWays, productRiskLevel;

    /**
     * Stays null when the intent carries no extras; when extras exist but lack the key it defaults
     * to "0".
     */
    private String fromServer;

    private TextView fundCodeView, fundNameView, fundValueView, fundTypeView, fundLevelView, fundStatusView;

    private MyWebVeiw webView;

    private TextView companyIdView, companyNameView, chargeWaysView;

    private Button buyButton;
    private LinearLayout entrustLayout;
    private Button buyNowButton;
    /**
     * Replaced on every requestCompanyInfo call, so only the reply to the newest company query
     * matches in handleResponse.
     */
    private TradeRequest2 companyRequest;
    /**
     * Only openFormType has an initializer; openFormName and openFormCode stay null until a
     * successful company reply fills them.
     */
    String openFormName, openFormCode, openFormType = "";

    private DzhHeader header;
    /**
     * Set once in init and read again later to skip the company text views and to keep the arrow
     * image from being made visible.
     */
    private boolean useWebView;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // True when LOF fund details are supported or the build flag is 8628 or 8650.
        useWebView = AppConfig.isSupportLofFundDetails()
                || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8650;
        if (useWebView) {
            setContentView(R.layout.fund_detail_info_webview_layout);
        } else {
            setContentView(R.layout.fund_detail_info_layout);
        }

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        fundCodeView = (TextView) findViewById(R.id.fund_code);
        fundNameView = (TextView) findViewById(R.id.fund_name);
        fundValueView = (TextView) findViewById(R.id.fund_value);
        fundTypeView = (TextView) findViewById(R.id.fund_type);
        fundLevelView = (TextView) findViewById(R.id.fund_level);
        fundStatusView = (TextView) findViewById(R.id.fund_status);

        // Looked up in both layouts; on the server path it is loaded whatever the layout,
        // otherwise only when useWebView is set.
        webView = (MyWebVeiw) findViewById(R.id.mwv);

        companyIdView = (TextView) findViewById(R.id.company_id);
        companyNameView = (TextView) findViewById(R.id.company_name);
        chargeWaysView = (TextView) findViewById(R.id.charge_ways);

        buyButton = (Button) findViewById(R.id.btn_buy);
        entrustLayout = (LinearLayout) findViewById(R.id.entrust_ll);
        buyNowButton = (Button) findViewById(R.id.btn_buynow);

        dividerView = findViewById(R.id.divide_view);
        subscribeButton = (Button) findViewById(R.id.btn_buynow2);

        gotoImage = (ImageView) findViewById(R.id.img_goto);

        // Each listener reads productCode when tapped, so a code replaced by the detail reply is
        // the one passed on.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("codes", productCode);
                // The three buttons differ only in target screen and screenId: 1 for buy and
                // buy-now, 0 for subscribe.
                bundle.putInt("screenId", 1);
                startActivity(FundAddInvestmentActivity.class, bundle);
            }
        });
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("codes", productCode);
                bundle.putInt("screenId", 1);
                startActivity(FundEntrustNew.class, bundle);
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("codes", productCode);
                bundle.putInt("screenId", 0);
                startActivity(FundEntrustNew.class, bundle);
            }
        });
        gotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("cid", openFormCode);
                bundle.putString("cname", openFormName);
                bundle.putString("ctype", openFormType);
                startActivity(FundOpenFormNew.class, bundle);
                // The detail screen finishes after starting the form screen, so pressing back from
                // the form does not return here.
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only an explicit "1" takes the server path below; a missing key yields "0".
            fromServer = extras.getString("isfromserver", "0");
            productCode = Functions.nonNull(extras.getString("productCode"));
            productName = Functions.nonNull(extras.getString("productName"));
            productValue = Functions.nonNull(extras.getString("productValue"));
            productType = Functions.nonNull(extras.getString("productType"));
            productLevel = Functions.nonNull(extras.getString("productLevel"));
            productStatus = Functions.nonNull(extras.getString("productStatus"));
            productCompanyId = Functions.nonNull(extras.getString("productCompanyId"));
            productCompanyName = Functions.nonNull(extras.getString("productCompanyName"));
            productChargeWays = Functions.nonNull(extras.getString("productChargeWays"));
            productRiskLevel = Functions.nonNull(extras.getString("productstr1323"));
        }
        // 如果是从服务器获取数据
        if (fromServer.equals("1")) {
            // Without a login no detail query is sent and only the web page loads, so the text
            // views keep their layout content.
            if (TradeSession.isLoggedIn()) {
                // Request 11916 carries the product code plus fixed values for 1206 and 1277.
                TradeResult result = TradeSession.create("11916")
                        .put("1090", productCode)
                        .put("1206", "0")
                        .put("1277", "1");
                // The request is wrapped in a single Packet2 and registered before sending so that
                // its reply reaches handleResponse.
                Packet2[] packets = {new Packet2(result.getData())};
                detailRequest = new TradeRequest2(packets);
                registRequestListener(detailRequest);
                sendRequest(detailRequest, true);
            }
            LofFundDialog lofDialog = new LofFundDialog(this);
            String url = lofDialog.getUrl(productCode);
            webView.loadUrl(url);
            // Returning here leaves all view filling, colouring, button states and the company
            // query to handleResponse once the detail reply arrives.
            return;
        }

        fundCodeView.setText(productCode);
        fundNameView.setText(productName);
        fundValueView.setText(productValue);
        fundTypeView.setText(productType);
        fundStatusView.setText(productStatus);

        // The web-view layout does not fill the company id, company name or charge views.
        if (!useWebView) {
            companyIdView.setText(productCompanyId);
            companyNameView.setText(productCompanyName);
            chargeWaysView.setText(productChargeWays);
        }

        // For these build flags the level text is shown unchanged and its colour comes from the
        // separate risk-level value; other builds derive both the text and the colour from the
        // level text itself.
        if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661
                || AppConfig.getFlag() == 8642 || AppConfig.getFlag() == 8628
                || AppConfig.getFlag() == 8624 ||AppConfig.getFlag() == 8635
                || AppConfig.getFlag() == 8650|| AppConfig.getFlag() == 8657
                || AppConfig.getFlag() == 8606) {

            // Visibility follows productLevel but the colour follows productRiskLevel: "1" and "2"
            // share one colour, "3" and "4" another, "5" and "6" give opaque red, and any other
            // value keeps the current colour.
            if (TextUtils.isEmpty(productLevel)) {
                fundLevelView.setVisibility(View.GONE);
            } else {
                if (productRiskLevel.equals("1")) {
                    fundLevelView.setTextColor(0xFF62D2B3);
                } else if (productRiskLevel.equals("2")) {
                    fundLevelView.setTextColor(0xFF62D2B3);
                } else if (productRiskLevel.equals("3")) {
                    fundLevelView.setTextColor(0xFFF88E32);
                } else if (productRiskLevel.equals("4")) {
                    fundLevelView.setTextColor(0xFFF88E32);
                } else if (productRiskLevel.equals("5")) {
                    fundLevelView.setTextColor(0xffff0000);
                } else if (productRiskLevel.equals("6")) {
                    fundLevelView.setTextColor(0xffff0000);
                }
                fundLevelView.setVisibility(View.VISIBLE);
                fundLevelView.setText(productLevel);
            }
        } else {
            if (!TextUtils.isEmpty(productLevel) && productLevel.length() > 2) {
                try {
                    // Example: "R3(abc)" gives the prefix "R3"; dropping the first three
                    // characters and the last one leaves "abc", which is shown in the R3 colour
                    // and also replaces productLevel. A level of exactly three characters makes
                    // substring(3, 2) throw, and the empty catch then leaves the view as it was.
                    String levelPrefix = productLevel.substring(0, 2);
                    productLevel = productLevel.substring(3, productLevel.length() - 1);
                    if (levelPrefix.equals("R1")) {
                        fundLevelView.setTextColor(0xFF62D2B3);
                    } else if (levelPrefix.equals("R2")) {
                        fundLevelView.setTextColor(0xFF62D2B3);
                    } else if (levelPrefix.equals("R3")) {
                        fundLevelView.setTextColor(0xFFF88E32);
                    } else if (levelPrefix.equals("R4")) {
                        fundLevelView.setTextColor(0xFFF88E32);
                    } else if (levelPrefix.equals("R5")) {
                        fundLevelView.setTextColor(0xffff0000);
                    }
                    fundLevelView.setVisibility(View.VISIBLE);
                    fundLevelView.setText(productLevel);
                } catch (Exception e) {
                }
            } else {
                fundLevelView.setVisibility(View.GONE);
            }

        }


        // Status is matched by exact text, so a value outside these four leaves the buttons'
        // visibility and enabled state as the layout set them.
        if (productStatus.equals("不可申认购")) {
            entrustLayout.setVisibility(View.VISIBLE);
            // Both buttons stay visible but are disabled and greyed; the status text turns grey
            // and the divider is shown and recoloured.
            buyNowButton.setEnabled(false);
            subscribeButton.setEnabled(false);

            buyNowButton.setTextColor(getResources().getColor(R.color.btn_white_pressed));
            subscribeButton.setTextColor(getResources().getColor(R.color.btn_white_pressed));
            fundStatusView.setTextColor(0xFF999999);

            dividerView.setVisibility(View.VISIBLE);
            dividerView.setBackgroundColor(getResources().getColor(R.color.color_76808D));
        } else {
            entrustLayout.setVisibility(View.VISIBLE);
            fundStatusView.setTextColor(0xffff0000);
            buyNowButton.setTextColor(getResources().getColor(R.color.white));
            subscribeButton.setTextColor(getResources().getColor(R.color.white));

            // Both purchase modes being open shows both buttons; their enabled state is not
            // touched here.
            if (productStatus.equals("可申认购")) {
                buyNowButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.VISIBLE);
            } else if (productStatus.equals("可申购")) {
                buyNowButton.setEnabled(true);
                buyNowButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.GONE);
            } else if (productStatus.equals("可认购")) {
                subscribeButton.setEnabled(true);
                subscribeButton.setVisibility(View.VISIBLE);
                buyNowButton.setVisibility(View.GONE);
            }
        }
        // The company query runs only for a non-empty id, and its reply decides whether the arrow
        // image appears.
        if (!TextUtils.isEmpty(productCompanyId)) {
            requestCompanyInfo(productCompanyId);
        }
        // Unlike the server path, this path loads the web page only in web-view mode.
        if (useWebView) {
            LofFundDialog lofDialog = new LofFundDialog(this);
            String url = lofDialog.getUrl(productCode);
            webView.loadUrl(url);
        }
    }

    /**
     * 获取公司信息
     */
    private void requestCompanyInfo(String jjdm) {
        // Does nothing when not logged in, so the arrow image and the openForm fields stay as they
        // were.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Query 11924 sends an empty 1011 and the company id under 1115; the reply's 1115 is read
        // back as openFormCode.
        TradeResult result = TradeSession.create("11924")
                .put("1011", "");
        result.put("1115", jjdm);
        Packet2[] packets = {new Packet2(result.getData())};
        companyRequest = new TradeRequest2(packets);
        registRequestListener(companyRequest);
        sendRequest(companyRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class sees every reply first; a null response or a packet that fails
        // Packet2.checkConnected ends handling here.
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        // The cast assumes every non-null reply routed here is a TradeResponse2.
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        if (requestHandle == companyRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                // A failed company query shows its 21009 message and leaves the arrow image
                // unchanged.
                showShortToast(result.getMessage("21009"));
                return;
            }
            // A successful reply with no rows shows a "company not found" toast and leaves the
            // openForm fields unchanged.
            if (result.getRowCount() <= 0) {
                showShortToast("未查到该公司信息");
                return;
            }
            // Only the first row is read.
            openFormName = Functions.nonNull(result.getString(0, "1089"));
            openFormCode = Functions.nonNull(result.getString(0, "1115"));
            openFormType = Functions.nonNull(result.getString(0, "1944"));
            // Type "0" reveals the arrow to the open-form screen unless the web-view layout is in
            // use; any other type hides it.
            if (openFormType.equals("0")) {
                if (!useWebView) {
                    gotoImage.setVisibility(View.VISIBLE);
                }
            } else {
                gotoImage.setVisibility(View.GONE);
            }
            return;
        }
        if (requestHandle == detailRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            // On failure or zero rows the fields keep the intent values, and those are still
            // rendered below.
            if (result.isSuccess() && result.getRowCount() > 0) {
                productName = Functions.nonNull(result.getString(0, "1091")).trim();
                productCode = Functions.nonNull(result.getString(0, "1090")).trim();
                productValue = Functions.nonNull(result.getString(0, "1094")).trim();
                productLevel = Functions.nonNull(result.getString(0, "1336")).trim();
                productType = Functions.nonNull(result.getString(0, "1261")).trim();
                productStatus = Functions.nonNull(result.getString(0, "1338")).trim();
                // The raw 1338 status is converted by FundPageHelper.getStatusName before the exact-text
                // status checks below.
                productStatus = FundPageHelper.getStatusName(productStatus);
                productCompanyId = Functions.nonNull(result.getString(0, "1115")).trim();
                productCompanyName = Functions.nonNull(result.getString(0, "1089")).trim();
                productChargeWays = Functions.nonNull(result.getString(0, "1256")).trim();
                productRiskLevel = Functions.nonNull(result.getString(0, "1323")).trim();
            }
            // From here the rendering follows the non-server part of init, so a change to either
            // copy usually needs the same change in the other.
            fundCodeView.setText(productCode);
            fundNameView.setText(productName);
            fundValueView.setText(productValue);
            fundTypeView.setText(productType);
            fundStatusView.setText(productStatus);

            if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661
                    || AppConfig.getFlag() == 8642 || AppConfig.getFlag() == 8628
                    || AppConfig.getFlag() == 8624 ||AppConfig.getFlag() == 8635
                    || AppConfig.getFlag() == 8650) {

                if (TextUtils.isEmpty(productLevel)) {
                    fundLevelView.setVisibility(View.GONE);
                } else {
                    if (productRiskLevel.equals("1")) {
                        fundLevelView.setTextColor(0xFF62D2B3);
                    } else if (productRiskLevel.equals("2")) {
                        fundLevelView.setTextColor(0xFF62D2B3);
                    } else if (productRiskLevel.equals("3")) {
                        fundLevelView.setTextColor(0xFFF88E32);
                    } else if (productRiskLevel.equals("4")) {
                        fundLevelView.setTextColor(0xFFF88E32);
                    } else if (productRiskLevel.equals("5")) {
                        fundLevelView.setTextColor(0xffff0000);
                    } else if (productRiskLevel.equals("6")) {
                        fundLevelView.setTextColor(0xffff0000);
                    }
                    fundLevelView.setVisibility(View.VISIBLE);
                    fundLevelView.setText(productLevel);
                }
            } else {
                // Same prefix stripping and R1–R5 colouring as in init; a three-character level
                // again throws inside the try and leaves the view untouched.
                if (!TextUtils.isEmpty(productLevel) && productLevel.length() > 2) {
                    try {
                        String levelPrefix = productLevel.substring(0, 2);
                        productLevel = productLevel.substring(3, productLevel.length() - 1);
                        if (levelPrefix.equals("R1")) {
                            fundLevelView.setTextColor(0xFF62D2B3);
                        } else if (levelPrefix.equals("R2")) {
                            fundLevelView.setTextColor(0xFF62D2B3);
                        } else if (levelPrefix.equals("R3")) {
                            fundLevelView.setTextColor(0xFFF88E32);
                        } else if (levelPrefix.equals("R4")) {
                            fundLevelView.setTextColor(0xFFF88E32);
                        } else if (levelPrefix.equals("R5")) {
                            fundLevelView.setTextColor(0xffff0000);
                        }
                        fundLevelView.setVisibility(View.VISIBLE);
                        fundLevelView.setText(productLevel);
                    } catch (Exception e) {
                    }
                } else {
                    fundLevelView.setVisibility(View.GONE);
                }
            }

            // Same exact-text status handling as in init, now applied to the name returned by
            // FundPageHelper.getStatusName.
            if (productStatus.equals("不可申认购")) {
                entrustLayout.setVisibility(View.VISIBLE);
                buyNowButton.setEnabled(false);
                subscribeButton.setEnabled(false);

                buyNowButton.setTextColor(getResources().getColor(R.color.btn_white_pressed));
                subscribeButton.setTextColor(getResources().getColor(R.color.btn_white_pressed));
                fundStatusView.setTextColor(0xFF999999);

                dividerView.setVisibility(View.VISIBLE);
                dividerView.setBackgroundColor(getResources().getColor(R.color.color_76808D));
            } else {
                entrustLayout.setVisibility(View.VISIBLE);
                fundStatusView.setTextColor(0xffff0000);
                buyNowButton.setTextColor(getResources().getColor(R.color.white));
                subscribeButton.setTextColor(getResources().getColor(R.color.white));

                if (productStatus.equals("可申认购")) {
                    buyNowButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.VISIBLE);
                } else if (productStatus.equals("可申购")) {
                    buyNowButton.setEnabled(true);
                    buyNowButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.GONE);
                } else if (productStatus.equals("可认购")) {
                    subscribeButton.setEnabled(true);
                    subscribeButton.setVisibility(View.VISIBLE);
                    buyNowButton.setVisibility(View.GONE);
                }
            }
            // The company query follows the detail reply, so the arrow image can change only after
            // both replies have arrived.
            if (!TextUtils.isEmpty(productCompanyId)) {
                requestCompanyInfo(productCompanyId);
            }
        }

    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag is cast to Integer, so a header view tagged with anything else would make this
        // cast fail; tag 0 closes the screen, and the method returns false in every case.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Flag value 40 is passed to DzhHeader unchanged; the title reads "Product details" and
        // header clicks come back to onHeaderClick.
        config.flags = 40;
        config.title = "产品详情";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header found in init with the instance DzhHeader hands over; changeLookFace
        // restyles whichever one is stored.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        // The base class restyles first, then the header follows the new look.
        super.changeLookFace(face);
        header.changeLookFace();
    }
}
