/*
 * Dialog listing options as rows, each with a label and a radio-style icon, where a tap selects
 * one row and clears the rest. Options come in as "value,label" strings through addOptions, and
 * callers set the title and initialValue. onViewInflated builds one row per label and preselects
 * any label equal to initialValue. Per-row state lives in parallel structures indexed by row
 * position, and clearListeners reads back the chosen value, or "" when nothing is selected.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public final class OptionSelectDialog extends BaseDialog{
    private TextView titleView2;
    private LinearLayout container;
    /**
     * Per-row flags, created in onViewInflated with one slot per label.
     */
    private boolean[] checked;
    /**
     * values and labels are parallel lists filled by addOptions; iconViews and labelViews hold
     * each built row's views in the same order.
     */
    private ArrayList<String> values = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<ImageView> iconViews = new ArrayList<>();
    private ArrayList<TextView> labelViews = new ArrayList<>();
    /**
     * Per-row result: the row's value when it is selected, otherwise "-1"; clearListeners scans it
     * for the selection.
     */
    private String[] selectedValues;
    /**
     * Compared with labels, not values, when the rows are built.
     */
    private String initialValue;
    String title;

    // Single-choice behaviour: selecting one row clears all others
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int index = v.getId();
            checked[index] = true;
            iconViews.get(index).setImageDrawable(OptionSelectDialog.this.getResources().getDrawable(R.drawable.quan_sel));
            labelViews.get(index).setTextColor(-10972165);
            selectedValues[index] = values.get(index);
            for (int i = 0; i < labels.size(); i++) {
                if (i != index) {
                    checked[i] = false;
                    iconViews.get(i).setImageDrawable(OptionSelectDialog.this.getResources().getDrawable(R.drawable.quan_nor));
                    labelViews.get(i).setTextColor(Color.BLACK);
                    selectedValues[i]="-1";
                }
            }
        }
    };

    @Override
    public final View createContentView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.basedialog_dividend, null);
    }

    @Override
    public final void onViewInflated(View view) {
        this.titleView2 = (TextView) view.findViewById(R.id.title_info);
        this.titleView2.setText(this.title);
        this.container = (LinearLayout) view.findViewById(R.id.checkviewLL);
        // Rows are only built while a live current activity exists; otherwise the arrays stay null
        // and clearListeners returns "".
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            // Rows are built only when both values and labels are non-empty; the row count comes
            // from labels, so each label needs a matching value at the same index.
            if (!(this.values == null || this.values.size() <= 0 || this.labels == null || this.labels.size() <= 0)) {
                int k = this.labels.size();
                this.checked = new boolean[k];
                this.selectedValues = new String[k];
                for (int i = 0; i < k; i++) {
                    this.checked[i] = false;
                    this.selectedValues[i] = "-1";
                    RelativeLayout rl = new RelativeLayout(activity);
                    // The row fills the width and the label wraps its text.
                    rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    rl.setPadding(10, 0, 10, 0);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(activity);
                    textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
                    textView.setText(this.labels.get(i));
                    textView.setTextColor(Color.BLACK);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    textView.setLayoutParams(params);
                    textView.setPadding(10, 0, 10, 0);
                    this.labelViews.add(textView);
                    rl.addView(textView, params);

                    RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ImageView imageView = new ImageView(activity);
                    // The selection icon is drawn at half size.
                    imageView.setScaleX(0.5F);
                    imageView.setScaleY(0.5F);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.quan_nor));
                    icon_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageView.setLayoutParams(icon_params);
                    this.iconViews.add(imageView);
                    rl.addView(imageView, icon_params);

                    // Using the loop index as the view id lets the shared click listener find the
                    // row's index in every per-row list.
                    rl.setId(i);
                    rl.setOnClickListener(this.itemClickListener);
                    this.container.addView(rl);
                }
                if (!TextUtils.isEmpty(this.initialValue)) {

                    // Every label equal to initialValue is marked, so duplicate labels can start
                    // with more than one row selected.
                    for (int i = 0; i < k; i++) {
                        if (this.labels.get(i).equals(this.initialValue)) {
                            this.checked[i] = true;
                            this.selectedValues[i] = this.values.get(i);
                            this.iconViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.quan_sel));
                            this.labelViews.get(i).setTextColor(-10972165);
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    // Each entry is "value,label"
    public final void addOptions(List<String> optionList) {
        for (int i = 0; i < optionList.size(); i++) {
            String[] option = optionList.get(i).split(",");
            this.values.add(option[0]);
            this.labels.add(option[1]);
        }
    }
    /**
     * Returns the value of the last row whose slot is not "-1", or "" when no rows were built or
     * none is selected; nothing is cleared.
     */
    public final String clearListeners(){
        String re="";
        if(this.selectedValues==null){
            return re;
        }
        for(int i =0;i<this.selectedValues.length;i++){
            if(!this.selectedValues[i].equals("-1")){
                re=this.selectedValues[i];
            }
        }
        return re;
    }
}
