/*
 * Lets the user set an upper and a lower price alert for one stock, each entered either as a price
 * or as a percentage change from the cost price. init reads the stock and its cost from the intent
 * extras and fills in any saved alert from the shared warning list. It also sends a packet request
 * whose static-data answer sets market. Four PriceWatcher instances keep each price field and its
 * percentage field in step. Each watcher is attached only while its own field has focus, so text
 * written into the partner field does not feed back. market, costPrice and the check views cb_one
 * and cb_two are the state the watchers share with the activity.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.List;

public class StopLossAndLimit extends NewTradeBaseActivity implements ResponseListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TextView add_warn_name;
    private TextView add_warn_zx;
    private EditText addwarn_up_edit;
    private EditText addwarn_down_edit;
    private CustomImgview cb_one;
    private CustomImgview cb_two;
    /**
     * Cost price exactly as passed in the extras; it is shown in the header row and parsed with
     * Functions.toFloat as the base of every percentage conversion.
     */
    private String costPrice;
    private String profitAndLoss;
    private EditText et_upscale;
    private EditText et_downscale;
    private String formattedCode;
    private WindowManager.LayoutParams layoutParams;
    private int market;
    private String password;
    private String phoneNumber;
    private String sessionKey;
    private String sessionId;
    private String stockCode;
    private String stockName;
    private DzhHeader header;
    /**
     * Sent as the second short of the 2955 request.
     */
    private int requestFlag = 16;
    private final int upMode = 1;
    private final int downMode = 0;
    /**
     * Position of the saved alert in AppState's warning list; it stays -1 only when there are no
     * extras, because Bundle.getInt returns 0 for a missing key.
     */
    private int index = -1;
    private StopLossAndLimit.PriceWatcher upWatcher;
    private StopLossAndLimit.PriceWatcher downWatcher;
    private StopLossAndLimit.PriceWatcher upScaleWatcher;
    private StopLossAndLimit.PriceWatcher downScaleWatcher;
    private View ll_add_warn_layout;
    private TextView add_warn_zf;
    private WarningItem warningItem;
    /**
     * Read only by PriceWatcher.afterTextChanged; its colour check runs only while this holds
     * something other than an empty string or "--".
     */
    private String limitPrice = "";
    private String accountId;
    private String userId;
    private String userName;
    private String limitCode = "";
    private String limitName = "";
    private int screenId;
    /**
     * This field is separate from PriceWatcher.decimalMode, which is the value the watchers
     * actually use.
     */
    private int decimalMode = 2;

    @Override
    public void init(Bundle savedInstanceState) {
        this.setContentView(R.layout.stop_loss_limit_screen);
        this.header = (DzhHeader) this.findViewById(R.id.addWarnTitle);
        this.header.setup(this, this);
        // Without extras, stockCode, costPrice and profitAndLoss stay null, and screenId stays 0,
        // so no saved alert is loaded.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.screenId = bundle.getInt("screenId");
            this.stockCode = bundle.getString("code");
            this.stockName = bundle.getString("name");
            this.formattedCode = Functions.formatCode(this.stockCode);
            this.index = bundle.getInt("index");
            this.costPrice = bundle.getString("costPrice");
            this.profitAndLoss = bundle.getString("profitAndLoss");
        }

        this.ll_add_warn_layout = this.findViewById(R.id.add_warn_layout_ll);
        this.add_warn_name = (TextView) this.findViewById(R.id.add_warn_name);
        this.add_warn_zx = (TextView) this.findViewById(R.id.add_warn_zx);
        // costPrice is concatenated as is, so a missing value is shown as the text null.
        this.add_warn_zx.setText("成本价 " + this.costPrice);
        this.add_warn_zf = (TextView) this.findViewById(R.id.add_warn_zf);
        this.add_warn_zf.setText("涨跌幅 " + this.profitAndLoss);
        this.addwarn_up_edit = (EditText) this.findViewById(R.id.warning_up_value);
        this.addwarn_down_edit = (EditText) this.findViewById(R.id.warning_down_value);
        this.et_upscale = (EditText) this.findViewById(R.id.upScaleValue);
        this.et_downscale = (EditText) this.findViewById(R.id.downScaleValue);
        this.cb_one = (CustomImgview) this.findViewById(R.id.wraning_cb_one);
        this.cb_two = (CustomImgview) this.findViewById(R.id.wraning_cb_two);

        this.add_warn_name.setText(this.stockName);
        // Account and session values are read once here from the UserManager and AppConfig2
        // singletons.
        this.userName = UserManager.getInstance().getUserName();
        this.password = "";
        this.phoneNumber = UserManager.getInstance().getPhoneNumber();
        this.userId = UserManager.getInstance().getUserId();
        this.accountId = AppConfig2.getInstance().tradeAccount;
        this.sessionKey = AppConfig2.getAccountKey();
        this.sessionId = AppConfig2.getInstance().getSessionId();
        this.layoutParams = new WindowManager.LayoutParams();
        // The first argument is the mode (1 for a price field, 0 for a percentage field). The
        // second is the target the watcher converts from: 0 up price, 1 down price, 2 up percent,
        // 3 down percent.
        this.upWatcher = new StopLossAndLimit.PriceWatcher(1, 0);
        this.downWatcher = new StopLossAndLimit.PriceWatcher(1, 1);
        this.upScaleWatcher = new StopLossAndLimit.PriceWatcher(0, 2);
        this.downScaleWatcher = new StopLossAndLimit.PriceWatcher(0, 3);
        // The watcher is added on gaining focus and removed on losing it, so each focus cycle
        // registers it once. A programmatic setText on this field while another field has focus
        // therefore triggers no conversion.
        this.addwarn_up_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                String stingText = ((EditText) v).getText().toString();
                if (hasFocus) {
                    StopLossAndLimit.this.cb_one.setChecked(true);
                    StopLossAndLimit.this.addwarn_up_edit.addTextChangedListener(StopLossAndLimit.this.upWatcher);
                } else {
                    // Leaving the up price empty unticks its check view; a non-empty value keeps
                    // whatever state it had.
                    if (stingText == null || "".equals(stingText)) {
                        StopLossAndLimit.this.cb_one.setChecked(false);
                    }
                    StopLossAndLimit.this.addwarn_up_edit.removeTextChangedListener(StopLossAndLimit.this.upWatcher);
                }

            }
        });
        this.addwarn_down_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                String stingText = ((EditText) v).getText().toString();
                if (hasFocus) {
                    StopLossAndLimit.this.cb_two.setChecked(true);
                    StopLossAndLimit.this.addwarn_down_edit.addTextChangedListener(StopLossAndLimit.this.downWatcher);
                } else {
                    if (stingText == null || "".equals(stingText)) {
                        StopLossAndLimit.this.cb_two.setChecked(false);
                    }
                    StopLossAndLimit.this.addwarn_down_edit.removeTextChangedListener(StopLossAndLimit.this.downWatcher);
                }

            }
        });
        // One shared listener flips the checked state of whichever check view was tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CustomImgview customImgView = (CustomImgview) v;
                customImgView.setChecked(!customImgView.checked);
            }
        };
        this.cb_one.setOnClickListener(onClickListener);
        this.cb_two.setOnClickListener(onClickListener);
        // Percentage fields tick their side on focus but, unlike the price fields, never untick it
        // when left empty.
        this.et_upscale.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StopLossAndLimit.this.et_upscale.addTextChangedListener(StopLossAndLimit.this.upScaleWatcher);
                    StopLossAndLimit.this.cb_one.setChecked(true);
                } else {
                    StopLossAndLimit.this.et_upscale.removeTextChangedListener(StopLossAndLimit.this.upScaleWatcher);
                }

            }
        });
        this.et_downscale.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StopLossAndLimit.this.et_downscale.addTextChangedListener(StopLossAndLimit.this.downScaleWatcher);
                    StopLossAndLimit.this.cb_two.setChecked(true);
                } else {
                    StopLossAndLimit.this.et_downscale.removeTextChangedListener(StopLossAndLimit.this.downScaleWatcher);
                }

            }
        });
        // Both requests carry the same stock code and go out in one packet request. Only the
        // static data's answer is read (handleResponse); errors and timeouts are ignored.
        PacketWriter packetWriter = new PacketWriter(2955);
        packetWriter.writeShort(106);
        packetWriter.writeShort(this.requestFlag);
        packetWriter.writeStringArray(new String[]{this.stockCode});
        PacketWriter packetWriter1 = new PacketWriter(2939);
        packetWriter1.writeString(this.stockCode);
        PacketRequest packetRequest = new PacketRequest(new PacketWriter[]{packetWriter, packetWriter1});
        packetRequest.setListener(this);
        NetworkManager.getInstance().send(packetRequest);
        // A saved alert is loaded only for screen id 8002 with a non-negative index; list.get
        // throws if the index is past the end of the list.
        List<WarningItem> list = AppState.getInstance().getWarningItems();
        if (this.screenId == 8002 && this.index >= 0) {
            this.warningItem = list.get(this.index);
            float upPrice = this.warningItem.getmOverPrice();
            int decimalNum = this.warningItem.getmDecimalNum();
            // A negative stored threshold leaves that field empty and its check view as it was. A
            // zero or positive one is shown with the item's own number of decimals.
            if (upPrice >= 0.0F) {
                this.addwarn_up_edit.setText(Functions.formatDecimal(upPrice, decimalNum));
                this.cb_one.setChecked(true);
            }

            float downPrice = this.warningItem.getmBelowPrice();
            if (downPrice >= 0.0F) {
                String v = Functions.formatDecimal(downPrice, decimalNum);
                if (this.addwarn_down_edit == null) {
                    return;
                }

                this.addwarn_down_edit.setText(v);
                this.cb_two.setChecked(true);
            }
        } else {
            // Without a saved alert both sides start unticked, though onWindowFocusChanged ticks
            // cb_one again.
            this.cb_one.setChecked(false);
            this.cb_two.setChecked(false);
        }

        this.changeLookFace(this.lookFace);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every window focus change, gain or loss. Each time it puts focus in the up-price
        // field with the cursor at the end, which also attaches upWatcher through that field's
        // focus listener.
        super.onWindowFocusChanged(hasFocus);
        this.addwarn_up_edit.requestFocus();
        this.addwarn_up_edit.setSelection(this.addwarn_up_edit.getText().toString().length());
        this.cb_one.setChecked(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key the screen finishes and the event still goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // config.flags is passed through as given; the header reads it.
        config.flags = 16424;
        config.title = "止盈止损";
        config.rightText = context.getString(R.string.save);
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag value selects the header button: 3 is reported as handled, 0 closes the screen,
        // and anything else is left unhandled by returning false.
        if (((Integer) v.getTag()).intValue() == 3) {
            return true;
        } else if (((Integer) v.getTag()).intValue() == 0) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            // Only WHITE and BLACK restyle the header; any other face gets just the superclass
            // handling.
            switch (lookFace) {
                case WHITE:
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                    }
                    break;
                case BLACK:
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                    }
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The static data (2939: code, name, type) gives the stock's type, which the price fields' decimals follow.
        if (response instanceof ResponsePacket && ((ResponsePacket) response).body.funcId == 2939) {
            PacketReader reader = new PacketReader(((ResponsePacket) response).body.data);
            // The two strings are read only to move past them to the byte that follows.
            reader.readString();
            reader.readString();
            // Until this answer arrives market stays 0, so price watchers use three decimals;
            // market 1 with an SH or SZ code switches them to two.
            this.market = reader.readByte();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
    }

    /**
     * One watcher per input field. onTextChanged records how the typed number's decimals compare
     * with the allowed count. afterTextChanged then converts into the partner field, trims excess
     * decimals and recolours the price.
     */
    final class PriceWatcher implements TextWatcher {
        private int mode;
        private int target;
        private boolean et_change_boo = false;
        private boolean gt_2_point = false;
        /**
         * Allowed decimals, recomputed on every keystroke from mode, market and the stock code
         * prefix.
         */
        private int decimalMode = 2;

        public PriceWatcher(int mode, int target) {
            this.mode = mode;
            this.target = target;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Price fields take two decimals only for market 1 with an SH or SZ code and three
            // otherwise; percentage fields always take two.
            if (this.mode == 1) {
                if (StopLossAndLimit.this.market == 1 && (StopLossAndLimit.this.stockCode.startsWith("SH") || StopLossAndLimit.this.stockCode.startsWith("SZ"))) {
                    this.decimalMode = 2;
                } else {
                    this.decimalMode = 3;
                }
            } else {
                this.decimalMode = 2;
            }

            // With decimalMode 2, "10.5" sets neither flag, "10.50" sets et_change_boo and
            // "10.501" sets gt_2_point.
            this.et_change_boo = countDecimalDigits(String.valueOf(s)) == this.decimalMode;
            this.gt_2_point = countDecimalDigits(String.valueOf(s)) > this.decimalMode;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // A price is converted only once it has exactly the allowed decimals, so "11" or
            // "11.0" leave the percentage untouched. Example: cost 10.00 and price 11.00 give
            // (11-10)/10 = 0.1, shown as "10.00".
            if (this.et_change_boo && this.target < 2) {
                Float percent = (Functions.toFloat(s.toString()) - Functions.toFloat(StopLossAndLimit.this.costPrice)) / Functions.toFloat(StopLossAndLimit.this.costPrice);
                String percentStr = (new DecimalFormat("0.00")).format(percent.floatValue() * 100.0F);
                if (this.target == 0) {
                    int endSelect;
                    // Completing the up price moves focus to the down-price field. This removes
                    // upWatcher, attaches downWatcher, and places the cursor at the end when that
                    // field has text.
                    StopLossAndLimit.this.addwarn_down_edit.requestFocus();
                    endSelect = StopLossAndLimit.this.addwarn_down_edit.getText().toString().length();
                    if (endSelect > 0) {
                        StopLossAndLimit.this.addwarn_down_edit.setSelection(endSelect);
                    }

                    // et_upscale is not focused here, so its watcher is detached and writing the
                    // percentage does not convert back.
                    StopLossAndLimit.this.et_upscale.setText(percentStr);
                    StopLossAndLimit.this.cb_one.setChecked(true);
                } else if (this.target == 1) {
                    StopLossAndLimit.this.et_downscale.setText(percentStr);
                    StopLossAndLimit.this.cb_two.setChecked(true);
                }
            } else if (this.target >= 2) {
                float small_decimal_price;
                String price;
                if (this.target == 2) {
                    small_decimal_price = Functions.toFloat(StopLossAndLimit.this.et_upscale.getText().toString());
                    price = "";
                    // Example: cost 10.00 and up percent "5" give 10.00 × 1.05 = 10.50.
                    small_decimal_price = Functions.toFloat(StopLossAndLimit.this.costPrice) * (1.0F + small_decimal_price / 100.0F);
                    if (this.decimalMode == 2) {
                        price = (new DecimalFormat("0.00")).format(small_decimal_price);
                    } else if (this.decimalMode == 3) {
                        price = (new DecimalFormat("0.000")).format(small_decimal_price);
                    }

                    // upWatcher is detached while et_upscale has focus, so this setText does not
                    // recompute the percentage.
                    StopLossAndLimit.this.addwarn_up_edit.setText(price);
                } else if (this.target == 3) {
                    small_decimal_price = Functions.toFloat(StopLossAndLimit.this.et_downscale.getText().toString());
                    price = "";
                    // The same formula serves the lower side, so cost 10.00 with "-8" gives 9.20,
                    // while "8" gives 10.80.
                    small_decimal_price = Functions.toFloat(StopLossAndLimit.this.costPrice) * (1.0F + small_decimal_price / 100.0F);
                    if (this.decimalMode == 2) {
                        price = (new DecimalFormat("0.00")).format(small_decimal_price);
                    } else if (this.decimalMode == 3) {
                        price = (new DecimalFormat("0.000")).format(small_decimal_price);
                    }

                    StopLossAndLimit.this.addwarn_down_edit.setText(price);
                }
            }

            // Removing the last character re-fires this watcher on the trimmed text. That inner
            // pass sees exactly the allowed decimals and performs the conversion.
            if (this.gt_2_point) {
                s.delete(s.length() - 1, s.length());
            }

            // Mark the entered price red when it lies on the wrong side of the limit price
            String upText = StopLossAndLimit.this.addwarn_up_edit.getText().toString();
            String belowText = StopLossAndLimit.this.addwarn_down_edit.getText().toString();
            // Both fields are read afresh, so the colour reflects the current text even when the
            // change came from a conversion.
            if (StopLossAndLimit.this.limitPrice != null && !StopLossAndLimit.this.limitPrice.equals("") && !StopLossAndLimit.this.limitPrice.equals("--")) {
                float upValue;
                float belowValue;
                if (this.target == 0) {
                    try {
                        // Float.valueOf throws on empty or non-numeric text, so such an up price
                        // is painted red and the method stops.
                        upValue = Float.valueOf(upText).floatValue();
                    } catch (Exception e) {
                        StopLossAndLimit.this.addwarn_up_edit.setTextColor(Color.RED);
                        return;
                    }

                    try {
                        // Example: with a limit of 10.00, an up price of 9.50 turns red while
                        // 10.00 or more stays black and ticks cb_one.
                        if (upText.equals("") || !(upValue < Float.valueOf(StopLossAndLimit.this.limitPrice).floatValue())) {
                            StopLossAndLimit.this.addwarn_up_edit.setTextColor(Color.BLACK);
                            StopLossAndLimit.this.cb_one.setChecked(true);
                            return;
                        }

                        StopLossAndLimit.this.addwarn_up_edit.setTextColor(Color.RED);
                    } catch (NumberFormatException e) {
                    }
                } else if (this.target == 1) {
                    try {
                        // As on the up side, empty or non-numeric text paints the down price red
                        // and ends the method.
                        belowValue = Float.valueOf(belowText).floatValue();
                    } catch (Exception e) {
                        StopLossAndLimit.this.addwarn_down_edit.setTextColor(Color.RED);
                        return;
                    }

                    try {
                        // Example: with a limit of 10.00, a down price of 10.50 turns red while
                        // 10.00 or less stays black and ticks cb_two.
                        if (belowText.equals("") || !(belowValue > Float.valueOf(StopLossAndLimit.this.limitPrice).floatValue())) {
                            StopLossAndLimit.this.cb_two.setChecked(true);
                            StopLossAndLimit.this.addwarn_down_edit.setTextColor(Color.BLACK);
                            return;
                        }

                        StopLossAndLimit.this.addwarn_down_edit.setTextColor(Color.RED);
                    } catch (Exception e) {
                    }
                }

            }
        }

        /**
         * Counts the characters after the first dot, so "12.345" gives 3 and "1.2.3" gives 1. Text
         * with no dot, or ending in a dot such as "12.", gives 0, because split drops the trailing
         * empty part and the index lookup throws.
         */
        private int countDecimalDigits(String number) {
            try {
                String[] numberStrArr = number.split("\\.");
                return numberStrArr[1].length();
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
