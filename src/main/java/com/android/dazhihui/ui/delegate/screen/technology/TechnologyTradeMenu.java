/*
 * Builds the technology-board trade menu screen, with a grid of trade entries and a vertical list
 * of query entries, both filled from string-array resources in init. Each entry's click listener
 * first requires TradeSession to report a shareholder account and otherwise shows a warning
 * dialog. If there is an account, it reads the entry's visible label and matches it against string
 * resources to choose the activity to start and the bundle extras to pass. The header is
 * configured through the DzhHeader callbacks, and a header click whose tag is 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TechnologyTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TableLayout menuTable = null;

    private LinearLayout menuLayout = null;

    /**
     * Set in init before either menu is built, since both builders inflate through it.
     */
    private LayoutInflater inflater = null;

    /**
     * Labels for the grid. They are loaded only while null, so a repeated init keeps the arrays it
     * already has.
     */
    private String[] tradeMenuItems;

    private String[] searchMenuItems;

    /**
     * Set in init from the layout and again by setHeader; changeLookFace needs it to be non-null.
     */
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_three_ban_menu);
        inflater = LayoutInflater.from(this);
        if (this.tradeMenuItems == null) {
            this.tradeMenuItems = getResources().getStringArray(R.array.TechnologyBoardTradeMenu);
        }
        if (this.searchMenuItems == null) {
            this.searchMenuItems = getResources().getStringArray(R.array.TechnologyBoardSearchMenu);
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.menuTable = (TableLayout) findViewById(R.id.tl_menu);
        this.menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        // Clearing first lets init run again without stacking a second set of rows.
        this.menuTable.removeAllViews();
        // Trade items are laid out four per table row
        int row = (int) Math.ceil((double) (((float) this.tradeMenuItems.length) / 4.0f));
        TextView tv_text;
        ImageView iv_icon;
        // Example: 6 labels give ceil(1.5) = 2 rows and eight cells. Cells 6 and 7 stay empty so
        // that the last row keeps four equal columns.
        for (int i = 0; i < row; i++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            this.menuTable.addView(tableRow);
            for (int j = 0; j < 4; j++) {
                int index = (i * 4) + j;
                LinearLayout ll = (LinearLayout) this.inflater.inflate(R.layout.trade_three_ban_menu_table_item, null);
                // A width of 0 with weight 1 gives the four cells of a row equal widths.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                ll.setLayoutParams(params);
                tableRow.addView(ll);
                // INVISIBLE rather than GONE keeps the empty cell's weight, so the filled cells in
                // a short last row do not widen.
                if (index >= this.tradeMenuItems.length) {
                    ll.setVisibility(View.INVISIBLE);
                } else {
                    tv_text = (TextView) ll.findViewById(R.id.tv_text);
                    iv_icon = (ImageView) ll.findViewById(R.id.iv_icon);
                    tv_text.setText(this.tradeMenuItems[index]);
                    // getIconResource matches on the label text, and an unmatched label yields -1.
                    iv_icon.setBackgroundResource(getIconResource(this.tradeMenuItems[index]));
                    // Only filled cells get the listener, which reads the label back from the
                    // cell's own tv_text.
                    ll.setOnClickListener(this.tradeItemClickListener);
                }
            }
        }
        initSearchMenu();
    }

    /**
     * Adds one row per search label to menuLayout, in array order. It needs inflater, menuLayout
     * and searchMenuItems set, which init does before calling it.
     */
    private void initSearchMenu() {
        this.menuLayout.removeAllViews();
        for (int i = 0; i < this.searchMenuItems.length; i++) {
            LinearLayout item = (LinearLayout) this.inflater.inflate(R.layout.trade_three_ban_menu_ll_item, null);
            this.menuLayout.addView(item);
            ((TextView) item.findViewById(R.id.tv_text)).setText(this.searchMenuItems[i]);
            ((ImageView) item.findViewById(R.id.iv_icon)).setImageResource(getIconResource(this.searchMenuItems[i]));
            // The listener sits on the inner ll view, so the tv_text lookup in
            // searchItemClickListener works only while tv_text lies inside ll.
            item.findViewById(R.id.ll).setOnClickListener(this.searchItemClickListener);
            // The last item has no arrow
            if (i == this.searchMenuItems.length - 1) {
                // GONE rather than INVISIBLE, so the arrow takes up no space at all.
                item.findViewById(R.id.iv).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the label with four trade-menu strings and returns the matching drawable, or -1 for
     * any other label. That includes the search labels initSearchMenu passes in, unless one equals
     * one of those four.
     */
    private int getIconResource(String label) {
        if (label.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_PTMR))) {
            return R.drawable.kc_mairu;
        }
        if (label.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_PTMC))) {
            return R.drawable.kc_maichu;
        }
        if (label.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_BUY))) {
            return R.drawable.dingjiamai;
        }
        if (label.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_SELL))) {
            return R.drawable.dingjiasale;
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false still lets the framework handle the key after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Created as a field initializer, so it exists before init attaches it to the grid cells.
     * Dispatch is by trimmed label text, so labels must equal the string resources exactly, and an
     * unmatched label starts nothing.
     */
    private View.OnClickListener tradeItemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Without a shareholder account, a one-button warning dialog appears and nothing is
            // opened; its button only dismisses the dialog.
            if (!TradeSession.hasShareholderAccount()) {
                final BaseDialog dialog = new BaseDialog();
                dialog.setTitle(TechnologyTradeMenu.this.getString(R.string.warn));
                dialog.content = "没有股东账号不能交易。";
                dialog.setConfirmButton(TechnologyTradeMenu.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showIfAttached(TechnologyTradeMenu.this);
                return;
            }
            String title = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
            Resources r = TechnologyTradeMenu.this.getResources();
            Bundle bundle = new Bundle();
            bundle.putString("name", title);
            // PTMR and PTMC get type 0 and 1 plus isFromTechnologyMenu and open TradeCommonStock.
            // BUY and SELL both open TechnologyCommonStock with the name as the only extra, so the
            // name is the only thing that differs between them.
            if (title.equals(r.getString(R.string.TechnologyBoardTradeMenu_PTMR))) {
                bundle.putInt("type", 0);
                bundle.putBoolean("isFromTechnologyMenu", true);
                TechnologyTradeMenu.this.startActivity(TradeCommonStock.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardTradeMenu_PTMC))) {
                bundle.putInt("type", 1);
                bundle.putBoolean("isFromTechnologyMenu", true);
                TechnologyTradeMenu.this.startActivity(TradeCommonStock.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardTradeMenu_BUY))) {
                TechnologyTradeMenu.this.startActivity(TechnologyCommonStock.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardTradeMenu_SELL))) {
                TechnologyTradeMenu.this.startActivity(TechnologyCommonStock.class, bundle);
            }
        }
    };

    /**
     * Uses the same account check and label dispatch as the trade listener, this time for the
     * query entries.
     */
    private View.OnClickListener searchItemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!TradeSession.hasShareholderAccount()) {
                final BaseDialog dialog = new BaseDialog();
                dialog.setTitle(TechnologyTradeMenu.this.getString(R.string.warn));
                dialog.content = "没有股东号不能查询。";
                dialog.setConfirmButton(TechnologyTradeMenu.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showIfAttached(TechnologyTradeMenu.this);
                return;
            }
            String title = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
            Resources r = TechnologyTradeMenu.this.getResources();
            Bundle bundle = new Bundle();
            bundle.putString("name", title);
            if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_DRWT))) {
                // Mode 0 opens TradeQueryActivity with id_Mark, mark_type 1 and name_Mark, while
                // any other mode opens TradeQuery with the same number as category. The return
                // keeps the second start from also running; the next three entries repeat this
                // pattern with their own numbers.
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11134);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", title);
                    TechnologyTradeMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11134);
                TechnologyTradeMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_DRCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11140);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", title);
                    TechnologyTradeMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11140);
                TechnologyTradeMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_LSWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11136);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", title);
                    TechnologyTradeMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11136);
                TechnologyTradeMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_LSCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11142);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", title);
                    TechnologyTradeMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11142);
                TechnologyTradeMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (title.equals(r.getString(R.string.TradeQueryMenu_DRCX))) {
                bundle.putString("name_Mark", title);
                TechnologyTradeMenu.this.startActivity(TradeTabFragmentActivity.class, bundle);
            } else if (title.equals(r.getString(R.string.TradeQueryMenu_LSCX))) {
                bundle.putString("name_Mark", title);
                TechnologyTradeMenu.this.startActivity(TradeTabFragmentActivity.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_CHICANG))) {
                bundle.putInt("type", 3);
                TechnologyTradeMenu.this.startActivity(TradeCommonStock.class, bundle);
            } else if (title.equals(r.getString(R.string.TechnologyBoardSearchMenu_CHEDAN))) {
                bundle.putInt("type", 2);
                TechnologyTradeMenu.this.startActivity(TradeCommonStock.class, bundle);
            }
        }
    };

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag must be an Integer or the cast throws. Tag 0 closes the screen, and every click
        // returns false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context c, DzhHeader.HeaderConfig config) {
        // Setting clickListener to this routes header clicks to onHeaderClick.
        config.title = getResources().getString(R.string.TradeMenu_TechnologyBoard);
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header found in init, and changeLookFace then restyles this one instead.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        // Runs the base restyle first, then the header's own.
        super.changeLookFace(face);
        this.header.changeLookFace();
    }
}
