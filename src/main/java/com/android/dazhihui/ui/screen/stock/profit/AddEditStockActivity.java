/*
 * Adds a stock to an entrust or edits one, and stores it through OfflineCapitalStore. In new mode,
 * which applies when there is no stockName extra, the name box drives a SearchStockFragment
 * through the custom keyboard held by KeyboardHelper3. The fragment reports result counts to
 * onCountChanged, which sizes the result list, and a chosen stock to onStockSelected, which fills
 * the stock record. In edit mode the record is looked up by entrust name and code, the form is
 * prefilled and helper stays null. onClick checks cost and quantity, saves, updates or deletes the
 * record, and finishes with RESULT_OK.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.reflect.Method;

public class AddEditStockActivity extends BaseActivity implements View.OnClickListener,
        SearchStockFragment.OnCountChangedListener,
        SearchStockFragment.OnStockSelectedListener {
    private RelativeLayout panelHeader;
    private ImageView titleBarLeftBack;
    private TextView titleBarTitle;
    private RelativeLayout llStockName;
    private TextView tvStockName;

    private LinearLayout inputViewGroup;
    EditText edInput;

    private LinearLayout llStockInput;
    private TextView tvStockNameInPut;
    private TextView tvStockCode;
    private ImageView ivDelete;

    private LinearLayout llMoney;
    private TextView tvMoneySymbol;
    private EditText moneyEdit;
    private TextView tvMoneyUnit;
    private LinearLayout llAmount;
    private EditText amountEdit;

    private LinearLayout llBtn;
    private Button deleteButton, btnSave;

    private boolean isNew;
    private RelativeLayout searchStock;
    private SearchStockFragment fragment;
    /**
     * Created only in new mode; onConfigurationChanged and onKeyDown check it for null because
     * edit mode leaves it unset.
     */
    KeyboardHelper3 helper;
    FrameLayout flStockList;
    /**
     * The number of result rows onCountChanged last applied, from 0 to 4. The name-box touch
     * handler uses it to decide whether to reopen the list.
     */
    int edCount;
    private String entrustName;
    private String stockName, stockCode, stockCost, stockAmount;
    /**
     * The record being saved. In new mode its name and code stay null until a search result is
     * picked, and Save requires the name.
     */
    private OfflineStock stock;
    private KeyboardView keyBoardView;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.stockAmount = intent.getStringExtra("stockAmount");
        this.stockCode = intent.getStringExtra("stockCode");
        this.stockCost = intent.getStringExtra("stockCost");
        this.stockName = intent.getStringExtra("stockName");
        this.entrustName = intent.getStringExtra("entrustName");
        // Any non-empty stockName extra means edit mode, whatever the other extras hold.
        this.isNew = TextUtils.isEmpty(stockName);
        if (this.isNew) {
            this.stock = new OfflineStock();
            // A new stock is tied to its entrust only through quanshangName, which is taken from
            // the entrustName extra.
            this.stock.quanshangName = this.entrustName;
        } else {
            // An existing stock is found by the pair of entrust name and stock code.
            this.stock = OfflineCapitalStore.findByNameAndCode(this.entrustName, this.stockCode);
        }
        setContentView(R.layout.activity_add_stock);
        this.panelHeader = findViewById(R.id.header);
        this.titleBarLeftBack = findViewById(R.id.head_menu_left);
        this.titleBarTitle = findViewById(R.id.activity_title);
        this.llStockName = findViewById(R.id.ll_stock_name);
        this.tvStockName = findViewById(R.id.tv_stock_name);
        this.inputViewGroup = findViewById(R.id.input_viewgroup);
        this.edInput = findViewById(R.id.edit);
        this.llStockInput = findViewById(R.id.ll_stock_input);
        this.tvStockNameInPut = findViewById(R.id.tv_stock_name_input);
        this.tvStockCode = findViewById(R.id.tv_stock_code);
        this.ivDelete = findViewById(R.id.iv_delete);
        this.llMoney = findViewById(R.id.ll_money);
        this.tvMoneySymbol = findViewById(R.id.tv_money_symbol);
        this.moneyEdit = findViewById(R.id.et_money_amount);
        this.tvMoneyUnit = findViewById(R.id.tv_money_unit);
        this.llAmount = findViewById(R.id.ll_amount);
        this.amountEdit = findViewById(R.id.et_amount);
        this.llBtn = findViewById(R.id.ll_btn);
        this.deleteButton = findViewById(R.id.btn_delete);
        this.btnSave = findViewById(R.id.btn_save);
        this.flStockList = findViewById(R.id.fl_stock_list);
        this.searchStock = findViewById(R.id.searchstock_input);
        this.keyBoardView = findViewById(R.id.keyboard_view);

        if (this.isNew) {
            // On SDK 10 and lower, InputType.TYPE_NULL stops the system keyboard from appearing.
            // Later versions use SOFT_INPUT_STATE_ALWAYS_HIDDEN (3) together with the reflected call.
            if (Build.VERSION.SDK_INT <= 10) {
                this.edInput.setInputType(InputType.TYPE_NULL);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Keep the system soft keyboard from popping up; the custom keyboard is used instead
                try {
                    // The method name depends on the SDK: setShowSoftInputOnFocus from 16 on and
                    // setSoftInputShownOnFocus before that. If the lookup or call fails, the error
                    // is only logged and setup goes on.
                    Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus",
                            boolean.class);
                    method.setAccessible(true);
                    method.invoke(this.edInput, false);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // The fragment gets the input box as its search field and text watcher, and the
            // keyboard helper as its touch controller, so text entered in the box reaches the
            // fragment's watcher.
            this.fragment = new SearchStockFragment();
            this.helper = new KeyboardHelper3(this, this, edInput);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_stock_list, this.fragment, this.fragment.getClass().getSimpleName()).commit();
            this.fragment.searchEdit = this.edInput;
            this.fragment.searchEdit.addTextChangedListener(this.fragment);
            this.fragment.touchController = this.helper;
            this.fragment.touchController.showInput();
            this.titleBarTitle.setText("新建股票");
            // Touching the name box hides the custom keyboard and shows it again 200 ms later,
            // reopening the result list if the last search had rows. Returning true consumes the
            // touch, so the EditText's own handling does not run.
            this.edInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    AddEditStockActivity.this.helper.hideInput();
                    AddEditStockActivity.this.edInput.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            AddEditStockActivity.this.helper.showInput();
                            if (AddEditStockActivity.this.edCount > 0) {
                                AddEditStockActivity.this.flStockList.setVisibility(View.VISIBLE);
                            }
                            AddEditStockActivity.this.edInput.requestFocus();
                        }
                    }, 200);
                    return true;
                }
            });
            this.fragment.stockSelectListener = this;
            this.fragment.countListener = this;
            // Touching the quantity box puts the custom keyboard away; returning false lets the
            // box handle the touch and take focus as usual.
            amountEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (helper.isKeyboardShowing()) {
                        helper.hideKeyboardView();
                    }
                    return false;
                }
            });
        } else {
            // Edit mode fills the form from the intent extras, not from the looked-up record, and
            // locks the name box.
            this.titleBarTitle.setText("编辑股票");
            this.deleteButton.setVisibility(View.VISIBLE);
            this.edInput.setText(this.stockName);
            this.tvStockCode.setText(this.stockCode);
            this.amountEdit.setText(this.stockAmount);
            this.moneyEdit.setText(this.stockCost);

            this.edInput.setEnabled(false);
            this.deleteButton.setVisibility(View.VISIBLE);
        }
        this.titleBarLeftBack.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.ivDelete.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.helper != null) {
            this.helper.hideInput();
            this.helper.hideKeyboardView();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The first press closes an open custom keyboard, and a later press finishes the
        // screen.
        if (i == KeyEvent.KEYCODE_BACK) {
            // Pressing back with no helper, as in edit mode, always finishes the screen.
            if (!(this.helper == null) && this.helper.isKeyboardShowing()) {
                this.helper.hideInput();
                this.helper.hideKeyboardView();
            } else {
                finish();
            }
        }
        return false;
    }


    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            // Only BLACK and WHITE recolor the header; any other look leaves its current color.
            switch (lookFace) {
                case BLACK: {
                    this.panelHeader.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    break;
                }

                case WHITE: {
                    this.panelHeader.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.head_menu_left) {
            // The back arrow finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
        } else {
            if (viewId == R.id.btn_save) {
                if (this.isNew) {
                    // For a new stock the name must come from a picked search result; text typed
                    // into the box is not enough.
                    this.stockName = this.stock.name;
                    if (TextUtils.isEmpty(this.stockName)) {
                        Toast.makeText(this, "请输入股票名称或代码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                this.stockCost = this.moneyEdit.getEditableText().toString().trim();
                if (TextUtils.isEmpty(this.stockCost)) {
                    Toast.makeText(this, "请输入成本价", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exact 0 is rejected. Unparseable text such as "x" also becomes 0 and
                // gets the same message.
                float cost = 0.0f;
                try {
                    cost = Float.parseFloat(this.stockCost);
                } catch (NumberFormatException e) {
                }
                if (cost == 0.0f) {
                    Toast.makeText(this, "成本价大于0", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.stockAmount = this.amountEdit.getEditableText().toString().trim();
                if (TextUtils.isEmpty(this.stockAmount)) {
                    Toast.makeText(this, "请输入股票数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unparseable quantity such as "1.5" leaves intValue at 0, and that 0 is stored
                // without any further check.
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(this.stockAmount);
                } catch (NumberFormatException e) {
                }
                // The cost is stored as the trimmed text, not as the parsed float.
                stock.cost = stockCost;
                stock.amount = intValue;
                if (isNew) {
                    OfflineCapitalStore.save(stock);
                } else {
                    OfflineCapitalStore.update(stock);
                }
                setResult(RESULT_OK);
                finish();
            } else if (viewId == R.id.btn_delete) {
                // Delete needs no confirmation and reports RESULT_OK, so the caller handles it
                // like a save.
                OfflineCapitalStore.delete(stock);
                setResult(RESULT_OK);
                finish();
            } else if (viewId == R.id.iv_delete) {
                // Clearing the selection hides the chosen stock and brings back the search box.
                // The stock's name and code fields are cleared as well.
                this.stock.name = null;
                this.stock.code = null;
                this.llStockInput.setVisibility(View.GONE);
                edInput.setText("");
                this.searchStock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onStockSelected(String name, String code, int i) {
        // The stock type from the search result is stored along with the name and code, and the
        // search box is swapped for the chosen-stock row.
        this.stock.name = name;
        this.stock.code = code;
        this.stock.type = i;
        this.searchStock.setVisibility(View.GONE);
        this.llStockInput.setVisibility(View.VISIBLE);
        this.tvStockNameInPut.setText(name);
        tvStockCode.setText(code);
        // Once a stock is picked, the custom keyboard and the result list are hidden until the
        // selection is cleared.
        this.helper.hideKeyboardView();
        this.flStockList.setVisibility(View.GONE);
    }

    @Override
    public final void onCountChanged(int count) {
        // At most four result rows are shown
        if (count > 4) {
            count = 4;
        }
        // The layout changes only when the clamped count differs from the last one. A count above
        // 0 shows the list and 0 hides it.
        if (edCount != count) {
            if (count > 0) {
                if (flStockList.getVisibility() != View.VISIBLE) {
                    flStockList.setVisibility(View.VISIBLE);
                }
            } else if (count == 0) {
                this.flStockList.setVisibility(View.GONE);
            }
            edCount = count;
            ViewGroup.LayoutParams layoutParams = this.flStockList.getLayoutParams();
            // The height is dip2px(32 + 35 per row) plus count - 1 pixels. For 3 rows that is
            // dip2px(137) + 2, and for 0 rows it is dip2px(32) - 1 on a hidden list.
            layoutParams.height =
                    Functions.dip2px(this, 30 + edCount * 35 + 2) + count
                            - 1;
            this.flStockList.setLayoutParams(layoutParams);
        }
    }


}
