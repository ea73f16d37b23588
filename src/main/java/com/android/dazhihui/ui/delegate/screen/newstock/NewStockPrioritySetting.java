/*
 * Lets the user give each pending new-stock entry a distinct priority and submits the ranking.
 * onCreateView wires the submit button and then calls requestPriorityList; handleResponse turns
 * the reply into a PriorityAdapter that sorts rows by their current priority. Each row's Spinner
 * uses labels shared through priorityLabels and spinnerAdapter, and PrioritySpinnerListener writes
 * the chosen index straight into that row's PriorityItem. On submit, the items are checked for
 * gaps and duplicates, confirmed in a BaseDialog and sent as one batch request; a successful save
 * shows the server's message and reloads the list.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 新股优先级委托
 *
 */
public class NewStockPrioritySetting extends DelegateBaseFragment {
	/**
	 * 优先级数据列表(及其对应的适配器)
	 */
    private ListView priorityList;
    /**
     * 提交按钮(视图)
     */
	private Button submitButton;
	/**
	 * Root of the inflated layout; refresh treats a non-null value as proof that a view exists
	 * before it re-requests.
	 */
	private View rootView;
	/**
	 * 选项适配器
	 */
	PriorityAdapter priorityAdapter;
	/**
	 *  查询优先级请求
	 */
	private TradeRequest2 priorityRequest;
	/**
	 * 保存每个优先级请求
	 */
	TradeRequest2 savePriorityRequest;
	/**
	 *  优先级枚举
	 */
	String[] priorityLabels;
    /**
     * Priority 0 means unset. It is also the index of the blank first entry in priorityLabels, so
     * an unset row shows an empty spinner label.
     */
    final static int invalidPriority = 0;
    /**
     * 优先级选项适配器
     */
    private PriorityArrayAdapter<String> spinnerAdapter;
    /**
     * Guards the setup in onCreateView; onDestroyView clears it so the next view gets fresh
     * lookups and listeners.
     */
    private boolean initialized;
  
    /**
     * Taken from the type argument, and -1 when there are no arguments or no such key; 8192
     * relabels the header and adds a field to the list request.
     */
    private int type = -1;
    
    /**
     * 优先级条目属性
     */
    final class PriorityItem {
    	/**
    	 * Filled from row keys 1037, 1036, 1219 and 1800; a missing key falls back to the
    	 * placeholder --.
    	 */
    	public String stockName;
        public String stockCode;
        public String winNumberCode;
        public String accountCode;

        /**
         * After construction this is 0 or a value from 1 to the row count; the spinner listener
         * later overwrites it with the selected index.
         */
        public int priority;

        private final static String DefaultPlaceHolderStr = "--";

        /**
         * exclusiveMaxPriority receives the row count. Example with 3 rows: a stored 2 is kept,
         * while 0, 4 or a non-number such as the placeholder -- become invalidPriority. A null row
         * leaves the strings null and priority at 0.
         */
        public PriorityItem(Hashtable<String, String> row,
                            int exclusiveMaxPriority) {
            if (row == null) {
                return;
            }
            stockName = getStringOrDefault(row, "1037", DefaultPlaceHolderStr);

            stockCode = getStringOrDefault(row, "1036", DefaultPlaceHolderStr);

            winNumberCode = getStringOrDefault(row, "1219",DefaultPlaceHolderStr);

            accountCode = getStringOrDefault(row, "1800", DefaultPlaceHolderStr);

            try {
                priority = Integer.parseInt(getStringOrDefault(row, "3204", DefaultPlaceHolderStr));
                if (priority <= 0 || priority > exclusiveMaxPriority) {
                    priority = invalidPriority;
                }
            } catch (NumberFormatException e) {
                priority = invalidPriority;
            }
        }

        /**
         * 获取字符串，如果不存在，返回指定的默认值
         */
        private String getStringOrDefault(
                Hashtable<String, String> row, String key, String defaultValue) {
            // Checks for the key first, so both an absent key and a null result from get fall back
            // to defaultValue.
            if (row.containsKey(key)) {
                String value = row.get(key);
                return (value != null) ? value : defaultValue;
            }
            return defaultValue;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.trade_newshare_prioritysetting_layout,
                container, false);

        View view = rootView;
        // Views, listeners and the type-based labels are set up once for each created view. The
        // priority list is requested on every call.
        if (!initialized) {
            initialized = true;
            priorityList = ((ListView)view.findViewById(R.id.priorityListView));
            submitButton = ((Button)view.findViewById(R.id.prioritySubmitButton));
            submitButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                	
                	// 优先级输入验证
                	boolean valid = false;
                	// valid becomes true only when the loop reaches the last item without
                	// breaking; a null adapter or an empty list leaves it false, and the click
                	// does nothing.
                	if(priorityAdapter != null){
                		LinkedList<PriorityItem> items = priorityAdapter.items;
                		if(items != null && items.size() != 0){
                            final int size = items.size();
                            for (int i = 0; i < size; i++) {
                                // Each item is compared only with the items after it, so every
                                // pair is checked once. For example, with priorities 1, 3, 1, item
                                // 0 matches item 2 and the duplicate message appears.
                                final PriorityItem lhs = items.get(i);

                                // 判断优先级设置完整性
                                if (lhs.priority == invalidPriority) {
                                    // The first problem found is reported and the scan stops, so
                                    // each click shows at most one message.
                                    showMessage("有部分优先级尚未设置，请设置完整");
                                    break;
                                }

                                // 判断优先级设置有效性（当前优先级不可以和后面的设置重复）
                                boolean repeated = false;
                                for (int j = i + 1; j < size; j++) {
                                    PriorityItem rhs = items.get(j);
                                    if (lhs.priority == rhs.priority) {
                                        repeated = true;
                                        break;
                                    }
                                }
                                if (repeated) {
                                    showMessage("优先级数字设置相同，请设置不同的数字");
                                    break;
                                }
                                if (i == size - 1) {
                                    valid = true;
                                }
                            }
                		}
                	}
                	
                	
                    if (valid) {
                        StringBuilder info = new StringBuilder();
                        int count = priorityAdapter.getCount();

                        for (int i = 0; i < count; i++) {
                            PriorityItem item = (PriorityItem) priorityAdapter.getItem(i);
                            if (item != null) {
                                info.append(item.stockName);
                                info.append(" ");
                                info.append(item.stockCode);
                                info.append(" 优先级");
                                // Validation has ruled out 0 here, and the spinner only offers
                                // indexes up to the row count, which is the last index of
                                // priorityLabels, so the lookup stays in range.
                                info.append(priorityLabels[item.priority]);
                                info.append("\n");
                            }
                        }

                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("设置优先级确认");
                        dialog.content = info.toString();
                        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            public final void onListener() {
                                // tradeType 1 sends 18408 and any other value sends 18406.
                                TradeResult request = TradeSession.createRequest(TradeSession.tradeType == 1 ? 
                                		"18408" : "18406");
                                LinkedList<PriorityItem> items = priorityAdapter.items;
                                final int size = items.size();

                                // beginBatch/endBatch wrap the whole list and each
                                // beginItem/endItem pair wraps one row, using the same size and
                                // index. Every row sends its priority label, its account code and
                                // 2315 fixed at 0, in the adapter's sorted order.
                                request.beginBatch(size);
                                for (int i = 0; i < size; i++) {
                                    PriorityItem item = items.get(i);
                                    
                                    request.beginItem(i);
                                    request.putItem("3204",priorityLabels[item.priority])
                                		   .putItem("1800", item.accountCode).putItem("2315", "0");
                                    request.endItem(i);
                                }
                                request.endBatch(size);

                                Packet2[] requestData = {new Packet2(request.buildBatch())};
                                // Kept in this field so handleResponse can tell the save reply
                                // from the list reply by handle identity.
                                savePriorityRequest = new TradeRequest2(requestData);
                                registRequestListener(savePriorityRequest);
                                sendRequest(savePriorityRequest, true);
                            }
                        });
                        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                            public final void onListener() {
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.showIfAttached(getActivity());
                    }
                    
                }
            });

            Bundle arguments = getArguments();
            if (arguments != null) {
                this.type = arguments.getInt("type", -1);
            }

            // For type 8192, the two column headers get fixed replacement text.
            if (this.type == 8192) {
                ((TextView) view.findViewById(R.id.tv_name)).setText("债券名称");
                ((TextView) view.findViewById(R.id.tv_code)).setText("债券代码");
            }
        }
        // Runs on every onCreateView, including when the view is recreated, so the list is always
        // fetched again.
        requestPriorityList();
        return rootView;
    }

    /**
     * 请求优先级列表
     */
    private void requestPriorityList(){
        // tradeType 1 queries 12940 and any other value queries 12926. The other fields are fixed,
        // and 1026 is added only for type 8192, matching the header change in onCreateView.
        TradeResult request = TradeSession.createRequest(TradeSession.tradeType == 1
                ? "12940" : "12926");
        request.put("1206", 0).put("1277", 100).put("6133", 0).put("2315", "4").put("1972", "");
        if (this.type == 8192)
            request.put("1026", "2");
        Packet2[] requestDatas = {new Packet2(request.build())};
        // A newer call replaces this handle, so a reply to an earlier list request no longer
        // matches it and is not bound.
        priorityRequest = new TradeRequest2(requestDatas);
        registRequestListener(priorityRequest);
        sendRequest(priorityRequest, true);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void onFragmentHide() {
        super.onFragmentHide();
    }

    public final void refresh() {
        super.refresh();
        // rootView is null until the first onCreateView, so an earlier refresh sends nothing.
        if (rootView != null) {
        	requestPriorityList();
        }
        
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag makes the next onCreateView look up the new views and attach
        // listeners again instead of keeping references to destroyed ones.
        initialized = false;
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @SuppressWarnings("deprecation")
	public void handleResponse(RequestHandle handle,
			Response response) {
        super.handleResponse(handle, response);
        if (response == null) {
            return;
        } else {
            TradeResponse2 tradeResponse = (TradeResponse2) response;
            // The payload is parsed once and then tested against both handles; a reply for any
            // other handle matches neither test.
            TradeResult result = TradeResult.parse(tradeResponse.packet.payload);
            if (handle == priorityRequest) {
                if (result.isSuccess()) {
                    // An empty result swaps in the no-record background, shows an empty list
                    // and disables the submit button.
                    if (result.getCount() == 0) {
                        priorityList.setBackgroundResource(R.drawable.norecord);
                        priorityAdapter = new PriorityAdapter(result);
                        priorityList.setAdapter(priorityAdapter);
                        submitButton.setEnabled(false);
                        return;
                    }
                    // A non-empty result restores the normal background; building a new adapter
                    // also clears the shared spinner labels.
                    priorityList.setBackgroundResource(R.drawable.white_shadow_bg);
                    priorityAdapter = new PriorityAdapter(result);
                    priorityList.setAdapter(priorityAdapter);
                    submitButton.setEnabled(true);
                } else {
                    // On failure the result's message for key 21009 is shown centred, and the list
                    // already displayed stays as it is.
                    Toast toast = Toast.makeText(getActivity(), result.getMessage("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            if (handle == savePriorityRequest) {
                if (result.isSuccess()) {
                    // A successful save with no rows shows nothing and does not reload the list.
                    if (result.getCount() == 0) {
                        return;
                    }
                    // Shows field 1273 of the first row, then reloads so the list reflects the
                    // saved priorities and order.
                    showMessage(result.getValue(0, "1273"));
                    requestPriorityList();
                } else {
                    Toast toast = Toast.makeText(getActivity(), result.getMessage("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    public void netException(RequestHandle handle,Exception exception) {
        super.netException(handle, exception);
    }

    public void handleTimeout(RequestHandle handle) {
        super.handleTimeout(handle);
    }

    /**
     * 优先级的适配器
     *
     */
    private final class PriorityAdapter extends BaseAdapter {

    	LinkedList<PriorityItem> items;
        /**
         * Inserts each row at its sorted place as it is read. Example with stored priorities 2, 0,
         * 1: 2 goes to index 0, 0 is appended, and 1 goes in before 2, giving 1, 2, 0. Equal
         * priorities keep arrival order, because the scan only stops at a strictly larger or unset
         * target.
         */
        public PriorityAdapter(TradeResult tradeResult) {
            if (tradeResult != null) {
                this.items = new LinkedList<PriorityItem>();

                int count = tradeResult.getCount();
                Hashtable<String, String>[] rows = tradeResult.rows;
                for (int i = 0; i < count; i++) {
                    // Passing count as the limit means a stored priority is kept only if it falls
                    // between 1 and the number of rows.
                    PriorityItem item = new PriorityItem(rows[i], count);
                    int index;

                    // 有效优先级按从小到大插入，未设置的排在最后
                    if (item.priority != invalidPriority) {
                        for (index = 0; index < this.items.size(); index++) {
                            PriorityItem target = this.items.get(index);
                            if (target.priority == invalidPriority
                                    || item.priority < target.priority) {
                                break;
                            }
                        }
                    } else {
                        index = this.items.size();
                    }
                    items.add(index, item);
                }
            }
            // spinnerAdapter is shared by the rows of this fragment. Clearing it makes getView
            // rebuild the labels for the new row count.
            spinnerAdapter = null;
        }

        @Override
        public final int getCount() {
        	if(items != null)
        		return items.size();
        	return 0;
        }

        @Override
        public final Object getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View targetView = null;

            PriorityViewHolder viewHolder = null;
            PrioritySpinnerListener spinnerListener = null;
            // A new row view gets its own holder and listener, both stored as tags so a recycled
            // view reuses them; the listener's tag key is the spinner's id.
            if (convertView == null) {
                targetView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.trade_newshare_prioritysetting_item, null);

                viewHolder = new PriorityViewHolder();
                viewHolder.stockNameView = (TextView) targetView.findViewById(R.id.stockNameTextView);
                viewHolder.stockCodeView = (TextView) targetView.findViewById(R.id.stockCodeTextView);
                viewHolder.winNumberView = (TextView) targetView.findViewById(R.id.winNumberCodeTextView);
                viewHolder.prioritySpinner = (Spinner) targetView.findViewById(R.id.prioritySpinner);

                spinnerListener = new PrioritySpinnerListener();
                viewHolder.prioritySpinner.setOnItemSelectedListener(spinnerListener);

                targetView.setTag(viewHolder);
                targetView.setTag(viewHolder.prioritySpinner.getId(), spinnerListener);
            } else {
                targetView = convertView;
                viewHolder = (PriorityViewHolder) targetView.getTag();
                spinnerListener = (PrioritySpinnerListener) targetView.getTag(viewHolder.prioritySpinner.getId());
            }

            int count = getCount();
            // When position is not below the row count, the view is returned without binding.
            if (count <= position) {
                return targetView;
            }
            // Points the reused listener at this row before setSelection below, so later selection
            // events write into this row's item.
            spinnerListener.position = position;

            PriorityItem item = (PriorityItem) getItem(position);
            if (item != null) {
                viewHolder.stockNameView.setText(item.stockName);
                viewHolder.stockCodeView.setText(item.stockCode);
                viewHolder.winNumberView.setText(item.winNumberCode);

                // The label array and its adapter are built once per PriorityAdapter and shared by
                // all rows. Example with 3 rows: the labels are blank, 1, 2, 3, so a spinner index
                // equals a priority.
                if (spinnerAdapter == null) {
                    count = getCount();
                    
                    priorityLabels = new String[count + 1];
                    priorityLabels[0] = "";
                    for (int i = 1; i < priorityLabels.length; i++) {
                    	priorityLabels[i] = String.valueOf(i);
                    }

                    spinnerAdapter = new PriorityArrayAdapter<String>(getActivity(), priorityLabels);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }

                viewHolder.prioritySpinner.setAdapter(spinnerAdapter);
                // An unset row selects index 0 and shows the blank label; any selection callback
                // this triggers writes the same value back through the listener.
                viewHolder.prioritySpinner.setSelection(item.priority);
            }
            return targetView;
        }
    }

    /**
     *  优先级列表缓存
     *
     */
    final static class PriorityViewHolder {
        
    	TextView stockNameView;
        TextView stockCodeView;
        TextView winNumberView;
        Spinner prioritySpinner;
    }

    /**
     * 自定义优先级适配器，隐藏第一个空选项
     */
    final class PriorityArrayAdapter<T> extends ArrayAdapter<T> {
        public PriorityArrayAdapter(Context context, T[] objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            View dropDownView = null;
            // Position 0 is the blank unset label. A zero-height GONE view keeps it out of the
            // open list, so the user can pick only 1 to the row count.
            if (position == 0) {
                TextView firstItem = new TextView(getContext());
                firstItem.setHeight(0);
                firstItem.setVisibility(View.GONE);
                dropDownView = firstItem;
            } else {
                // convertView is passed as null so that a recycled hidden view is never reused for
                // a visible entry.
                dropDownView = super.getDropDownView(position, null, parent);
            }
            parent.setVerticalScrollBarEnabled(false);
            return dropDownView;
        }
    }

    /**
     * Each row view has one listener, and getView reassigns position whenever that view is bound
     * to another row.
     */
    final class PrioritySpinnerListener implements AdapterView.OnItemSelectedListener {
        int position;

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {
            PriorityItem item = (PriorityItem) priorityAdapter.getItem(position);

            if (item != null) {
                // The index is stored as the priority itself, which works because label i is the
                // number i.
                item.priority = selectedIndex;
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
