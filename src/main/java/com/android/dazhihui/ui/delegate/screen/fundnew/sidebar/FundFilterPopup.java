/*
 * Provides a side panel that lists filter groups with reset, confirm and back controls.
 * loadFilters parses "name|desc|id:label,..." strings into SaleAttribute groups inside a list that
 * is shared with FilterGroupAdapter, where the user toggles options. Confirm builds one map per
 * group, from a request field id to the selected option ids, and passes the maps to the confirm
 * callback. The panel then closes through the close callback. That close callback is invoked
 * without a null check on back, confirm and the back key, so setCloseMenuCallBack must be called
 * first.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.sale.SaleAttribute;
import com.android.dazhihui.ui.delegate.screen.fundnew.sale.SaleAttributeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FundFilterPopup extends RelativeLayout {
    private Context context;
    private FilterItemAdapter optionAdapter;
    private List<SaleAttributeVo> optionItems;
    private FilterGroupAdapter groupAdapter;
    /**
     * This is the one list shared with groupAdapter. loadFilters clears and refills it in place,
     * so the adapter sees the new groups without being recreated.
     */
    private List<SaleAttribute> groups;
    private ImageView backView;
    private TextView resetView;
    private TextView sureView;
    private View rootView;
    private ListView selectionList;
    private FilterCloseCallback closeCallback;
    private FilterConfirmCallback confirmCallback;
    /**
     * Routing clicks through ThrottledClickListener drops any tap that comes within 800 ms of the
     * previous one.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        protected final void onThrottledClick(View view) {
            int i;
            switch (view.getId()) {
                case R.id.filter_reset:
                    // Reset clears every option in every group and redraws, and the panel stays
                    // open.
                    for (i = 0; i < groups.size(); i++) {
                        for (int j = 0; j < groups.get(i).values.size(); j++) {
                            groups.get(i).values.get(j).selected = false;
                        }
                    }
                    groupAdapter.notifyDataSetChanged();
                    return;
                case R.id.filter_sure:
                    List<HashMap<String, String>> attributeValueIds = new ArrayList();
                    for (i = 0; i < groups.size(); i++) {
                        String result_value = "";
                        for (int k = 0; k < groups.get(i).values.size(); k++) {
                            if (groups.get(i).values.get(k).selected) {
                                // Selected option ids are joined with a trailing comma. Selecting
                                // "a" and "c" gives "a,c,", and selecting nothing gives "".
                                result_value = result_value + groups.get(i).values.get(k).goods + ",";
                            }
                        }
                        HashMap<String, String> params = new HashMap();
                        String key = "";
                        // A null group name becomes "", which matches no title below.
                        String filter_name = groups.get(i).name == null ? "" : groups.get(i).name;

                        // Map the group title to its request field id
                        if(filter_name.equals("基金类型")){
                            key = "1260";
                        }else if(filter_name.equals("状态选择"))
                        {
                            key = "1395";
                        }else if(filter_name.equals("风险等级"))
                        {
                            key = "1323";
                        }else if(filter_name.equals("基金净值"))
                        {
                            key = "1094";
                        }

                        // A title that matches none of the four leaves key as "", so that group is
                        // sent under an empty key.
                        params.put(key, result_value);
                        // The result holds one single-entry map per group, in group order.
                        attributeValueIds.add(params);
                    }
                    // The confirm callback is optional, but the close that follows is not.
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm(attributeValueIds);
                    }
                    // falls through: confirming also closes the menu
                case R.id.select_brand_back_im:
                    closeCallback.onClose();
                    return;
                default:
                    return;
            }
        }
    };

    public interface FilterCloseCallback {
        void onClose();
    }

    public interface FilterConfirmCallback {
        void onConfirm(List<HashMap<String, String>> list);
    }

    public FundFilterPopup(Context context) {
        super(context);
        this.context = context;
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so rootView is the panel itself.
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_goods_details, this);
        this.selectionList = (ListView) this.rootView.findViewById(R.id.selection_list);
        this.resetView = (TextView) this.rootView.findViewById(R.id.filter_reset);
        this.sureView = (TextView) this.rootView.findViewById(R.id.filter_sure);
        this.backView = (ImageView) this.rootView.findViewById(R.id.select_brand_back_im);
        this.resetView.setOnClickListener(this.clickListener);
        this.sureView.setOnClickListener(this.clickListener);
        this.backView.setOnClickListener(this.clickListener);
        this.rootView.setOnKeyListener(new OnKeyListener() {
            public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // A back key press closes the panel. Every key is reported as consumed, including
                // ones that do not close the panel.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeCallback.onClose();
                }
                // Returning true also swallows every non-back key this view receives.
                return true;
            }
        });
        this.optionItems = new ArrayList();
        this.optionAdapter = new FilterItemAdapter(context);
        this.optionAdapter.setItems(this.optionItems);
        this.groups = new ArrayList();
        this.groupAdapter = new FilterGroupAdapter(context, this.groups);
        this.selectionList.setAdapter(this.groupAdapter);
    }

    // Each entry has the form "name|desc|id:label,id:label,..."
    public final void loadFilters(List<String> attr_list) {
        // A missing list fails before groups is cleared, leaving the old groups in place. An
        // option without ":" fails inside the second loop. In that case only the groups built
        // before it remain.
        try {
            List<HashMap<String[], List<String>>> parsed = new ArrayList();
            for (String line : attr_list) {
                // The pipe is escaped because split takes a regex. "Type|desc|1:A,2:B" gives three
                // parts.
                String[] parts = line.split("\\|");
                String[] header = new String[2];
                // An entry without "|" leaves both header fields null.
                if (parts.length > 1) {
                    header[0] = parts[0];
                    header[1] = parts[1];
                }
                List<String> options = new ArrayList();
                // With fewer than three parts, the group has no options.
                if (parts.length > 2) {
                    for (String option : parts[2].split(",")) {
                        options.add(option);
                    }
                }
                HashMap<String[], List<String>> entry = new HashMap();
                // Each map holds exactly one entry, keyed by its header array, so the key-set loop
                // below visits just that one header.
                entry.put(header, options);
                parsed.add(entry);
            }
            this.groups.clear();
            for (HashMap<String[], List<String>> entry : parsed) {
                for (String[] header : entry.keySet()) {
                    List options = entry.get(header);
                    SaleAttribute group = new SaleAttribute();
                    group.name = header[0];
                    group.desc = header[1];
                    List<SaleAttributeVo> attrs = new ArrayList();
                    for (int i = 0; i < options.size(); i++) {
                        SaleAttributeVo vo = new SaleAttributeVo();
                        // "12:X" gives goods "12" and value "X". For "a:b:c", only "b" becomes the
                        // value.
                        vo.goods = options.get(i).toString().split(":")[0];
                        vo.value = options.get(i).toString().split(":")[1];
                        vo.selected = false;
                        attrs.add(vo);
                    }
                    group.values = attrs;
                    this.groups.add(group);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The list is redrawn even when parsing failed part way, showing whatever groups were
        // built.
        this.groupAdapter.notifyDataSetChanged();
    }

    public final void setCloseMenuCallBack(FilterCloseCallback filterCloseCallback) {
        closeCallback = filterCloseCallback;
    }

    public final void setMyCallBack(FilterConfirmCallback filterConfirmCallback) {
        this.confirmCallback = filterConfirmCallback;
    }
}
