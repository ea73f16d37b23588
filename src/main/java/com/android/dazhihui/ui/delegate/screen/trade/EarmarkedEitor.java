/*
 * Edits the reserved-information text and saves it with request 13036, capping input with a filter
 * that counts ASCII characters as 1 and other characters as 2. When AppConfig.getFlag() returns
 * 8654 the screen is in edit mode, with no prefill and the edit title. A flag of 8623 raises the
 * cap to 30 and sends reservedInfo as field 6251. On a successful save the text is copied into
 * Security.infoMessage, the activity sets result 2 and finishes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;

/**
 * 预留信息编辑
 */

public class EarmarkedEitor extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private Button confirmButton;
    EditText infoInput;
    String infoText;
    TradeRequest2 saveRequest;
    /**
     * The filter reads this on every edit. init raises it before the filter is installed, so the
     * 8623 cap applies from the first keystroke.
     */
    int maxLength = 20;
    /**
     * Not assigned in this class. It is read only under flag 8623, and an empty value is sent as
     * "".
     */
    public static String reservedInfo = "";
    /**
     * editMode is assigned before header.setup, so configureHeader sees the final value when
     * choosing the title.
     */
    private boolean editMode; // true:标题为编辑且不预填原信息，false:标题为修改

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.edit_information);
        if (AppConfig.getFlag() == 8654)
            editMode = true;
        confirmButton = (Button) findViewById(R.id.btn_ok);
        infoInput = (EditText) findViewById(R.id.et_information);
        // 修改页面
        if (!editMode)
            infoInput.setText(Security.infoMessage);
        if (AppConfig.getFlag() == 8623)
            maxLength = 30;
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace-only text is rejected as empty.
                infoText = infoInput.getText().toString().trim();
                if (TextUtils.isEmpty(infoText)) {
                    ToastMaker.showTimedToast(EarmarkedEitor.this, "预留信息不能为空");
                    return;
                }
                TradeResult tr = TradeSession.createRequest("13036").put("9007", infoText);
                if (AppConfig.getFlag() == 8623)
                    tr.put("6251", TextUtils.isEmpty(reservedInfo) ? "" : reservedInfo);
                Packet2[] packets = new Packet2[1];
                packets[0] = new Packet2(tr.getData());
                saveRequest = new TradeRequest2(packets);
                registRequestListener(saveRequest);
                sendRequest(saveRequest, true);
            }
        });
        infoInput.setFilters(new InputFilter[]{lengthFilter});
        infoInput.setOnTouchListener(new FocusOnTouchListener(this));
        infoInput.setOnFocusChangeListener(new ClearOnFocusListener(this));
    }

    InputFilter lengthFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Units are weighted by character: below 0x80 counts 1, anything else counts 2. With
            // maxLength 20 that allows 20 ASCII characters or 10 Chinese characters.
            int destEndCounter = 0;
            int dr = 0;

            // This measures the text that already exists, leaving out the range being replaced.
            // It stops once the limit is passed, leaving dr one past the character that overflowed.
            for (dr = 0; destEndCounter <= maxLength && dr < dest.length(); ++dr) {
                char destch = dest.charAt(dr);

				/* count according to character value */
                destEndCounter += (dr >= dstart && dr < dend) ? 0 : (destch < 0x80 ? 1 : 2);
            }

            if (destEndCounter > maxLength) {
                // If the existing text is already too long, the inserted text is rejected.
                return "";
            }

            int srce = 0;
			/* We will add to the max one character at a time */
            for (srce = 0; destEndCounter <= maxLength && srce < source.length(); ++srce) {
                char srcCh = source.charAt(srce);
				/* count according to character value */
                destEndCounter += (srcCh < 0x80 ? 1 : 2);
            }

            // The last counted character overflowed, so it is dropped. In the example above srce
            // becomes 2 and "ab" is inserted. With 19 units present, pasting "中a" reaches 21 on
            // the first character, so srce goes from 1 to 0 and nothing is inserted.
            if (destEndCounter > maxLength) {
                srce -= 1;
            }
            // Returning a shorter prefix lets a long paste be truncated instead of rejected whole.
            return source.subSequence(0, srce);
        }
    };

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Only the save request is handled here. Anything else goes to the base class alone.
        if (requestHandle == saveRequest) {
            Packet2 pkg = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(pkg, this)) {// 判断连接是否异常
                Toast toast = Toast.makeText(EarmarkedEitor.this, "\u3000\u3000连接失败，请重试。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            TradeResult result = TradeResult.parse(pkg.payload);
            if (result.isOk()) {
                // Stored before the dialog, so the next modification screen prefills the new text.
                Security.infoMessage = infoText;
                promptTrade("提示", result.getField("1208"),
                        "确认", null, new BaseDialog.DialogListener() {

                            @Override
                            public void onListener() {
                                // Both dialog callbacks set result 2 and finish, so the caller
                                // gets the same result however the dialog is closed.
                                setResult(2);
                                finish();
                            }

                        }, null, new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                setResult(2);
                                finish();
                            }
                        }
                );
            } else {
                Toast toast = Toast.makeText(EarmarkedEitor.this, result.getField("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Left empty because header is already taken from the layout in init.
     */
    @Override
    public void setHeader(DzhHeader header) {
    }

    @Override
    public void configureHeader(Context c, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = editMode ? "预留信息编辑" : "预留信息修改";
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Only tag 0 is handled and closes the screen without a result. Every click returns false.
        switch ((Integer) v.getTag()) {
            case 0:
                this.finish();
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace oldFace) {
        super.changeLookFace(oldFace);
        header.changeLookFace();
    }
}
