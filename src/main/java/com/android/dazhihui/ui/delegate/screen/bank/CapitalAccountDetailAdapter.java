/*
 * Binds capital account cards in a card stack, one card per AccountDetailData, whose values map
 * holds raw strings keyed by field code. bindViewHolder fills the card header from codes 1017 and
 * 1028. It then rebuilds a two-column grid of name/value rows by walking the parallel fieldKeys
 * and fieldNames arrays. Both arrays and context must be set before the first bind. Values pass
 * through TradeSession.formatValue and, for most fields, formatAmount.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.cardstack.CardStackAdapter;
import com.android.dazhihui.util.cardstack.CardStackView;
import com.meetsl.scardview.SCardView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public final class CapitalAccountDetailAdapter extends CardStackAdapter {
    Context context;
    /**
     * Field codes looked up in each item's map, indexed in step with fieldNames, so this array
     * must be at least as long as fieldNames.
     */
    String[] fieldKeys;
    String[] fieldNames;
    ArrayList<AccountDetailData> items = new ArrayList<>();

    final class AccountDetailData {
        /**
         * Raw values keyed by field code; a null map makes bindViewHolder throw on its first
         * lookup.
         */
        Hashtable<String, String> values;

        AccountDetailData() {
        }
    }

    /**
     * Caches the card, its header views and the two column containers that each bind refills.
     */
    final class AccountDetailHolder extends CardStackView.CardStackViewHolder {
        SCardView cardView;
        TextView accountView;
        TextView currencyView;
        ImageView flagView;
        LinearLayout leftContainer;
        LinearLayout rightContainer;

        public AccountDetailHolder(View view) {
            super(view);
            this.cardView = (SCardView) view.findViewById(R.id.card_item);
            this.accountView = (TextView) view.findViewById(R.id.tv_account);
            this.currencyView = (TextView) view.findViewById(R.id.tv_bz);
            this.flagView = (ImageView) view.findViewById(R.id.img_bz);
            this.leftContainer = (LinearLayout) view.findViewById(R.id.ll_show1);
            this.rightContainer = (LinearLayout) view.findViewById(R.id.ll_show2);
        }
    }

    @Override
    public final void bindViewHolder(Object item, CardStackView.CardStackViewHolder holder) {
        // The cast assumes every item handed in is an AccountDetailData.
        AccountDetailData entity = (AccountDetailData) item;
        if (holder instanceof AccountDetailHolder) {
            AccountDetailHolder holder1 = (AccountDetailHolder) holder;
            holder1.accountView.setText(Functions.nonNull(entity.values.get("1017")));
            String moneyType = Functions.nonNull(entity.values.get("1028"));
            String moneyName = "人民币";
            // Currency code 0, 1 or 2 picks label, flag and card colour; any other code uses the
            // default label with the matching flag and background.
            if (moneyType.equals("0")) {
                moneyName = "人民币";
                holder1.flagView.setImageResource(R.drawable.icon_rmb);
                holder1.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.card_bg_rmb));
            } else if (moneyType.equals("1")) {
                moneyName = "美元";
                holder1.flagView.setImageResource(R.drawable.icon_us);
                holder1.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.card_bg_us));
            } else if (moneyType.equals("2")) {
                moneyName = "港币";
                holder1.flagView.setImageResource(R.drawable.icon_hk);
                holder1.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.card_bg_hk));
            } else {
                holder1.flagView.setImageResource(R.drawable.icon_rmb);
                holder1.cardView.setCardBackgroundColor(this.context.getResources().getColor(R.color.card_bg_rmb));
            }
            holder1.currencyView.setText(moneyName);
            String value = "";
            int j = 0;
            // Arrays are sized for the worst case where every field is shown; j counts only shown
            // fields, so it never passes this length.
            View[] view = new View[this.fieldNames.length];
            TextView[] names2 = new TextView[this.fieldNames.length];
            CustomTextView[] values2 = new CustomTextView[this.fieldNames.length];
            // Clearing both columns first stops rows from piling up when a recycled holder is
            // bound again.
            holder1.leftContainer.removeAllViews();
            holder1.rightContainer.removeAllViews();
            for (int i = 0; i < this.fieldNames.length; i++) {
                // Fields 1017, 1028 and 1415 are not listed in the detail grid
                if ((TextUtils.isEmpty("1017") || !"1017".equals(this.fieldKeys[i])) && ((TextUtils.isEmpty("1028") || !"1028".equals(this.fieldKeys[i])) && (TextUtils.isEmpty("1415") || !"1415".equals(this.fieldKeys[i])))) {
                    if (j < this.fieldNames.length) {
                        // Fresh rows are added on every bind after the containers are cleared.
                        view[j] = LayoutInflater.from(this.context).inflate(R.layout.account_detail_item_item, null);
                        names2[j] = (TextView) view[j].findViewById(R.id.tv_name);
                        values2[j] = (CustomTextView) view[j].findViewById(R.id.tv_source);
                        // Items alternate between the two columns
                        if (j % 2 == 0) {
                            holder1.leftContainer.addView(view[j]);
                        } else {
                            holder1.rightContainer.addView(view[j]);
                        }
                        names2[j].setText(this.fieldNames[i]);
                        // Field 1188 gets only TradeSession.formatValue; every other shown field
                        // also goes through formatAmount, so e.g. 2500000 becomes "250万".
                        value = this.fieldKeys[i].equals("1188") ? TradeSession.formatValue(this.fieldKeys[i], entity.values.get(this.fieldKeys[i])) : formatAmount(Functions.nonNull(TradeSession.formatValue(this.fieldKeys[i], entity.values.get(this.fieldKeys[i]))));
                        // Blank or whitespace-only results are shown as "--" rather than an empty
                        // cell.
                        if (value.trim().equals("")) {
                            value = "--";
                        }
                        values2[j].setText(value);
                    }
                    // j advances only for shown fields, so skipped codes leave no gap in the
                    // left/right alternation: shown fields 0, 2, 4 go left and 1, 3 go right.
                    j++;
                }
            }
        }
    }

    public CapitalAccountDetailAdapter(Context context2) {
        super(context2);
        this.context = context2;
    }

    @Override
    protected final CardStackView.CardStackViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Only the card layout returned by getLayoutResId gets an inflated view.
        if (viewType == R.layout.capital_account_detail_item) {
            return new AccountDetailHolder(inflater.inflate(R.layout.capital_account_detail_item, parent, false));
        }
        return new AccountDetailHolder(null);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.capital_account_detail_item;
    }

    // Amounts of one million or more are shown in units of ten thousand
    private static String formatAmount(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            BigDecimal amount = new BigDecimal(value);
            // The threshold is compared on the absolute value, so negative amounts such as
            // -1500000 are shortened too; smaller amounts come back unchanged.
            if (amount.abs().compareTo(new BigDecimal("1000000")) >= 0) {
                BigDecimal tenthousand = new BigDecimal("10000");
                DecimalFormat format = new DecimalFormat();
                format.applyPattern("#.##");
                // Division keeps two decimals with rounding mode 1 (ROUND_DOWN), and "#.##" drops
                // trailing zeros: 12345678 gives 1234.5678, cut to 1234.56, shown as "1234.56万".
                return format.format(amount.divide(tenthousand, 2, 1).doubleValue()) + "万";
            }
            return value;
        } catch (NumberFormatException e) {
            // Non-numeric text is returned as it came in.
            return value;
        }
    }
}
