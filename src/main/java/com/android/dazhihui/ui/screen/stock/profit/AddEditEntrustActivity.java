/*
 * Creates, edits or deletes one OfflineEntrust record and writes it through CapitalEntrustHelper.
 * init chooses new or edit mode from the shared ProfitFilterBuilder flags, then loads or builds
 * curEntrust and sets up the form. onClick checks the form and then saves, updates or deletes the
 * record. onCheckedChanged writes the sync flag as soon as it is toggled. curEntrust is the single
 * record every handler reads and writes, and the edit path dereferences it in init.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

public class AddEditEntrustActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * amount holds the money text: it is taken from the stored availableFunds when editing and
     * replaced by the trimmed field text on Save.
     */
    private String amount, entrustAccount, entrustName;
    private Button btnSave, deleteButton;
    /**
     * True for a new entrust and false for an edit; it controls the title, the duplicate-name
     * check, whether Save inserts or updates, and where the screen goes after Save.
     */
    private boolean isNew;
    private LinearLayout llEdit;
    private EditText nameEdit;
    private EditText moneyEdit;
    /**
     * When true, Save rejects amounts below 100. It is always true for a new entrust and follows
     * showProfitOnly when editing.
     */
    private boolean notHolding;
    /**
     * The full name before any "_" is stripped; it is only set in edit mode and is the lookup key
     * when notHolding is false.
     */
    private String orgin;
    private OfflineEntrust curEntrust;
    private RelativeLayout panelHeader;
    private View titleBarLeftBack;
    private TextView titleBarTitle;

    private CheckBox cbSync;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // New versus edit mode comes from the shared filter's includeDelisted flag, not from the
        // intent; the intent only supplies the name and the account.
        this.isNew = ProfitFilterBuilder.getInstance().includeDelisted;
        this.entrustName = intent.getStringExtra("entrustName");
        this.entrustAccount = intent.getStringExtra("entrustAccount");
        if (this.isNew) {
            // A match on the given name means the name is taken, so a suffixed name is chosen
            // below; with no match the name stays as given.
            this.curEntrust = CapitalEntrustHelper.findEntrustById(this.entrustName);
            if (this.curEntrust != null) {
                String name = this.entrustName;
                AppDatabase appDatabase = AppDatabase.getInstance();
                List<String> ids = new ArrayList<>();
                // The names of the stored entrusts returned by the search for the base name are
                // the ones to avoid. The database is released as soon as they are read.
                for (OfflineEntrust e : appDatabase.searchOfflineEntrusts(name)) {
                    ids.add(e.name);
                }
                appDatabase.releaseResources();
                // Append a numeric suffix until the name is not taken yet
                int i = 1;
                while (true) {
                    // Counting starts at 1, so the bare name is never reused: if "abc1" and "abc2"
                    // are present, the result is "abc3".
                    if (!ids.contains(name + i)) {
                        this.entrustName = name + i;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            // amount is not assigned on this path yet, so the new record starts with that null
            // value until Save sets availableFunds.
            this.curEntrust = new OfflineEntrust(this.entrustName, "0", "0", "", this.amount, "0", "0");
            this.notHolding = true;
        } else {
            // A name such as "abc_1" keeps its full form in orgin and is shown as "abc". Names
            // without "_" keep orgin equal to the name.
            this.orgin = this.entrustName;
            if (this.entrustName.contains("_")) {
                this.entrustName = this.entrustName.split("_")[0];
            }
            // showProfitOnly sets both the lookup key and the 100 minimum: true looks the entrust
            // up by the stripped name, false looks it up by the full orgin name.
            this.notHolding = ProfitFilterBuilder.getInstance().showProfitOnly;
            if (this.notHolding) {
                this.curEntrust = CapitalEntrustHelper.findEntrustById(this.entrustName);
            } else {
                this.curEntrust = CapitalEntrustHelper.findEntrust(this.orgin);
            }
            if (this.curEntrust != null) {
                // Only a found record prefills the money field; if none is found, amount stays
                // unset.
                this.amount = this.curEntrust.availableFunds;
            }
        }
        setContentView(R.layout.activity_add_entrust);
        panelHeader = findViewById(R.id.header);
        titleBarLeftBack = findViewById(R.id.head_menu_left);
        titleBarTitle = findViewById(R.id.activity_title);
        nameEdit = findViewById(R.id.et_entrust_name);
        moneyEdit = findViewById(R.id.et_money_amount);
        llEdit = findViewById(R.id.ll_edit);
        cbSync = findViewById(R.id.cb_synchronized);
        btnSave = findViewById(R.id.btn_save);
        deleteButton = findViewById(R.id.btn_delete);
        if (!TextUtils.isEmpty(this.amount)) {
            this.moneyEdit.setText(this.amount);
        }
        // A preset name cannot be changed, so a new entrust given a name keeps the suffixed form
        // chosen above.
        if (!TextUtils.isEmpty(this.entrustName)) {
            this.nameEdit.setText(this.entrustName);
            this.nameEdit.setEnabled(false);
        }
        if (this.isNew) {
            // A new entrust with no incoming name gets the custom-account title, and one with a
            // name gets the new-account title.
            if (TextUtils.isEmpty(this.entrustName)) {
                this.titleBarTitle.setText("自定义账户");
            } else {
                this.titleBarTitle.setText("新建A股账户");
            }
        } else {
            this.titleBarTitle.setText("编辑A股账户");
            this.deleteButton.setVisibility(View.VISIBLE);
            // Edit mode needs curEntrust from the lookup above. The sync row is shown only for
            // records that have an entrustAccount.
            if (TextUtils.isEmpty(this.curEntrust.entrustAccount)) {
                this.llEdit.setVisibility(View.GONE);
            } else {
                this.llEdit.setVisibility(View.VISIBLE);
                // The checkbox is checked only when the stored state is "1"; any other value
                // leaves it unchecked.
                this.cbSync.setChecked("1".equals(this.curEntrust.entrustState));
            }
            this.nameEdit.setEnabled(false);
            if (!ProfitFilterBuilder.getInstance().showProfitOnly) {
                this.moneyEdit.setEnabled(false);
            }
        }
        // The listener is attached after setChecked above, so loading the stored state does not
        // fire onCheckedChanged and write the record back.
        this.cbSync.setOnCheckedChangeListener(this);
        this.titleBarLeftBack.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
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
        if (viewId == R.id.btn_save) {
            // Save reads the trimmed fields and checks them in order: the name and duplicates for
            // a new entrust, then the amount. It stops at the first failure and shows a message.
            this.entrustName = this.nameEdit.getEditableText().toString().trim();
            this.amount = this.moneyEdit.getEditableText().toString().trim();
            if (this.isNew) {
                if (TextUtils.isEmpty(this.entrustName)) {
                    Toast.makeText(this, "请输入开户公司", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean contains = false;
                // The duplicate check is an exact, case-sensitive name match against every stored
                // entrust. Both dialog buttons only close the dialog, so the user can change the
                // name.
                List<OfflineEntrust> entrusts = CapitalEntrustHelper.loadAllEntrusts();
                for (OfflineEntrust capital : entrusts) {
                    if (this.entrustName.equals(capital.name)) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warn);
                    builder.setMessage(this.entrustName + "已存在,请重新输入");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
            if (TextUtils.isEmpty(this.amount)) {
                Toast.makeText(this, "请输入资金池数目", Toast.LENGTH_SHORT).show();
                return;
            }
            float amount2 = 0.0f;
            // An unparseable amount leaves amount2 at 0. With notHolding, "abc" is then rejected
            // by the 100 minimum; otherwise the raw text is still stored as availableFunds.
            try {
                amount2 = Float.parseFloat(this.amount);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (this.notHolding && amount2 < 100.0f) {
                Toast.makeText(this, "持仓不能小于100", Toast.LENGTH_SHORT).show();
                return;
            }
            // userId is set from OfflineCapitalManager on every save and replaces any value the
            // record already had.
            this.curEntrust.userId = OfflineCapitalManager.getInstance().getUserId();
            this.curEntrust.availableFunds = this.amount;
            // The sync flag is written only when the checkbox is visible, so otherwise the stored
            // flag is left unchanged.
            if (this.cbSync.getVisibility() == View.VISIBLE) {
                this.curEntrust.entrustState = this.cbSync.isChecked() ? "1" : "0";
            }
            // A new record takes the name from the field before it is inserted; an existing record
            // is updated under its loaded name.
            if (this.isNew) {
                this.curEntrust.name = this.entrustName;
                CapitalEntrustHelper.saveEntrust(this.curEntrust);
            } else {
                CapitalEntrustHelper.updateEntrust(this.curEntrust);
            }
            // A new entrust goes on to EntrustDetailActivity with its name and amount; an edit
            // instead returns RESULT_OK to the caller.
            if (this.isNew) {
                Intent intent = new Intent(this, EntrustDetailActivity.class);
                intent.putExtra("entrustName", this.entrustName);
                intent.putExtra("entrustAmount", this.amount);
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (viewId == R.id.head_menu_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (viewId == R.id.btn_delete) {
            // Delete removes the rows matching curEntrust's name from the offline_entrust table,
            // then drops that name from OfflineCapitalStore. No result is set, so the caller
            // receives RESULT_CANCELED.
            String name = this.curEntrust.name;
            AppDatabase appDatabase = AppDatabase.getInstance();
            // A write handle is opened on the shared AppDatabase instance and released afterwards.
            // The delete is skipped if no handle was obtained.
            appDatabase.database = appDatabase.helper.getWritableDatabase();
            if (!(appDatabase.database == null)) {
                String[] whereArgs = {name};
                appDatabase.database.delete("offline_entrust", "name = ? ", whereArgs);
            }
            appDatabase.releaseResources();
            OfflineCapitalStore.removeByName(name);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is written at once, apart from Save, and Save later writes the same flag
        // again from the checkbox.
        this.curEntrust.entrustState = isChecked ? "1" : "0";
        CapitalEntrustHelper.updateEntrust(this.curEntrust);
    }
}
