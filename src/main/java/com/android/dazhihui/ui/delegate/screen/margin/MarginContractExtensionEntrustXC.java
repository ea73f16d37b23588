/*
 * Shows a paged, checkable list of margin contracts that can be extended, and sends an extension
 * request for the checked ones. requestEntrust builds each "12952" query from the date range and
 * the paging fields. handleResponse turns each returned row into a ContractItem whose Hashtable
 * holds the keys from dictionary "12953" plus a few fixed keys. ContractAdapter draws those items,
 * keeps the header check image in step with the row check marks, and sends detail clicks back to
 * this fragment's onClick, which fills a shared popup. The contract button gathers checked rows
 * into selectedIds and selectedCount, asks for confirmation, may show an agreement and run the
 * appropriateness check, and only then calls requestExtension; a successful reply clears the list
 * and queries again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MarginContractExtensionEntrustXC extends TradeTabViewBaseFragment implements TradeFunctionListener, AppropriatenessManager.AppropriatenessListener {
    /**
     * True when the header check image shows every row as checked; set by the header click,
     * recomputed by each row's select click, and cleared by resetList.
     */
    boolean allChecked;
    ContractAdapter adapter;
    private String[] fieldKeys;
    private String[] fieldNames;
    /**
     * Holds field "1010" of the last row parsed by handleResponse, since each row overwrites it;
     * the contract button reads it to pick the confirm dialog's title and text for flag 8661.
     */
    String flagValue;
    /**
     * Set by the adapter's constructor to this fragment, so detail clicks and menu setup in
     * getView come back to onClick and onFunctionMenu below.
     */
    TradeFunctionListener functionListener;
    /**
     * Value of the "sdxjym" extra from the host activity's intent, passed to requestExtension when
     * the appropriateness check is skipped.
     */
    String extraValue;
    /**
     * Rows shown by the adapter, in server order; the first page replaces them and later pages are
     * appended.
     */
    List<ContractItem> items = new ArrayList();
    /**
     * Handles of the latest query and extension requests; handleResponse compares the incoming
     * handle with each to decide how to parse the reply.
     */
    private TradeRequest2 queryRequest, extensionRequest;
    /**
     * View ids inside the detail layout that get a click listener forwarding to functionListener;
     * set by the adapter's constructor.
     */
    private int[] detailViewIds;
    private LayoutInflater layoutInflater;
    /**
     * Created on the first detail click and reused afterwards; detailValueViews holds its value
     * cells, one per dictionary field, in the same order as fieldKeys.
     */
    private SelfPopwindow detailPopup;
    private CustomTextView[] detailValueViews;
    private TextView dateText;
    private LinearLayout dateLayout;
    private ImageView dateIcon;
    DzhRefreshListView listView;
    private ListView innerListView;
    private ImageView emptyImage;
    private Button contractButton;
    private TextView tipsText;
    private LinearLayout tipLayout;
    private String pageKey;
    /**
     * pageSize is the row count asked for, pageStart the offset of that request, and loadedCount
     * the offset the next page will start from. The first request asks for 20 rows at offset 0
     * with loadedCount 20, and each pull then asks for 10 more. totalCount stays -1 until the
     * server reports a total in field "1289".
     */
    public int pageSize = 20;
    int pageStart = 0, loadedCount = 20;
    protected int totalCount = -1;
    /**
     * Only read while totalCount is -1: true when the last page came back with exactly pageSize
     * rows, which is taken as a sign that more rows may follow.
     */
    boolean pageFull;
    /**
     * Number of checked rows counted by the contract button; requestExtension sends exactly this
     * many rows, taking their ids from selectedIds.
     */
    int selectedCount = 0;
    ImageView allSelectImage;
    /**
     * Dates as eight-digit year-month-day strings; updateDateText reads them at fixed positions,
     * and the query button compares them as strings, which orders them correctly because both
     * share that fixed layout.
     */
    private String startDate, endDate;
    private View rootView;
    /**
     * Field "1800" of each checked row, in list order, rebuilt on every contract button press.
     */
    List<String> selectedIds = new ArrayList();
    // Handles the query button: checks the date range, then reloads the list
    private View.OnClickListener queryClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view.getId() == R.id.btn_query) {
                if (MarginContractExtensionEntrustXC.this.startDate.compareTo(MarginContractExtensionEntrustXC.this.endDate) > 0) {
                    MarginContractExtensionEntrustXC.this.showMessage("\u3000\u3000起始日期不能比结束日期晚。");
                    return;
                }
                MarginContractExtensionEntrustXC.this.updateDateText();
                MarginContractExtensionEntrustXC.this.resetList();
                MarginContractExtensionEntrustXC.this.requestEntrust();
            }
        }
    };
    /**
     * Layout inflated into each row's content frame; zero would skip building the frame, but the
     * adapter's constructor sets it to the detail layout before any row is drawn.
     */
    private int detailLayoutId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.margin_contractextension_xiangcai, null);
        dateText = rootView.findViewById(R.id.date_show_tv);
        dateLayout = rootView.findViewById(R.id.date_show_linear);
        listView = rootView.findViewById(R.id.listView);
        emptyImage = rootView.findViewById(R.id.norecordIv);
        tipsText = rootView.findViewById(R.id.tipsTv);
        allSelectImage = rootView.findViewById(R.id.allSelectIv);
        contractButton =  rootView.findViewById(R.id.contractBtn);
        dateIcon =  rootView.findViewById(R.id.img_date);
        tipLayout = rootView.findViewById(R.id.ll_tip);
        layoutInflater = LayoutInflater.from(getActivity());
        // For these variants and flags the fragment's own date row is hidden, and requestEntrust
        // later clears the query dates; otherwise the host's date bar is hidden, which needs the
        // host activity to be a MarginContractExtensionMain or the cast throws.
        if (AppConfig.getAppVariant() == 10 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8650) {
            dateLayout.setVisibility(View.GONE);
        } else {
            ((MarginContractExtensionMain)getActivity()).dateBar.setVisibility(View.GONE);
        }
        // Pulling up at the end of the list loads the next page; pulling from the start is not
        // enabled.
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public final void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // With no server total, another page is requested only if the last page came back
                // full. Example: the first 20-row page was full, so this sets pageStart 20,
                // pageSize 10 and loadedCount 30 and queries again.
                if (MarginContractExtensionEntrustXC.this.totalCount == -1) {
                    if (MarginContractExtensionEntrustXC.this.pageFull) {
                        MarginContractExtensionEntrustXC.this.pageSize = 10;
                        MarginContractExtensionEntrustXC.this.pageStart = MarginContractExtensionEntrustXC.this.loadedCount;
                        MarginContractExtensionEntrustXC.this.loadedCount = MarginContractExtensionEntrustXC.this.loadedCount + MarginContractExtensionEntrustXC.this.pageSize;
                        MarginContractExtensionEntrustXC.this.requestEntrust();
                        return;
                    }
                    // No request is sent in this case, so the refresh indicator is stopped 100 ms
                    // later on the main looper instead of by a response.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            MarginContractExtensionEntrustXC.this.listView.completeRefresh(true);
                        }
                    }, 100);
                } else if (MarginContractExtensionEntrustXC.this.loadedCount < MarginContractExtensionEntrustXC.this.totalCount) {
                    MarginContractExtensionEntrustXC.this.pageSize = 10;
                    MarginContractExtensionEntrustXC.this.pageStart = MarginContractExtensionEntrustXC.this.loadedCount;
                    MarginContractExtensionEntrustXC.this.loadedCount = MarginContractExtensionEntrustXC.this.loadedCount + MarginContractExtensionEntrustXC.this.pageSize;
                    MarginContractExtensionEntrustXC.this.requestEntrust();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            MarginContractExtensionEntrustXC.this.listView.completeRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        innerListView = listView.getRefreshableView();
        // The tip text depends on the trade flag; the movement method set below lets it scroll
        // inside its own view.
        if (AppConfig.getFlag() == 8628) {
            tipsText.setText(getString(R.string.margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8624) {
            tipsText.setText(getString(R.string.nanjing_margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8627) {
            tipsText.setText(getResources().getString(R.string.extension_tips_xiangcai));
        } else {
            tipsText.setText(getResources().getString(R.string.margin_contract_tip));
        }
        this.tipsText.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (AppConfig.getFlag() == 8606) {
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    StockNavigator.openUrl(MarginContractExtensionEntrustXC.this.getResources().getString(R.string.extension_url), MarginContractExtensionEntrustXC.this.getActivity(), null);
                }
            });
        }
        // Sets every loaded row to the new header state at once and redraws, so the row images
        // follow the header.
        allSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!MarginContractExtensionEntrustXC.this.allChecked) {
                    MarginContractExtensionEntrustXC.this.allChecked = true;
                    MarginContractExtensionEntrustXC.this.allSelectImage.setImageResource(R.drawable.check_select);
                    for (int i = 0; i < MarginContractExtensionEntrustXC.this.items.size(); i++) {
                        MarginContractExtensionEntrustXC.this.items.get(i).checked = true;
                    }
                } else {
                    MarginContractExtensionEntrustXC.this.allChecked = false;
                    MarginContractExtensionEntrustXC.this.allSelectImage.setImageResource(R.drawable.check_unselect);
                    for (int i2 = 0; i2 < MarginContractExtensionEntrustXC.this.items.size(); i2++) {
                        MarginContractExtensionEntrustXC.this.items.get(i2).checked = false;
                    }
                }
                MarginContractExtensionEntrustXC.this.adapter.notifyDataSetChanged();
            }
        });
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The counter and id list are rebuilt from scratch on each press, so repeated
                // presses do not pile up ids.
                MarginContractExtensionEntrustXC.this.selectedCount = 0;
                MarginContractExtensionEntrustXC.this.selectedIds.clear();
                DialogModel dialog = DialogModel.create();
                for (int i = 0; i < MarginContractExtensionEntrustXC.this.items.size(); i++) {
                    ContractItem item = MarginContractExtensionEntrustXC.this.items.get(i);
                    if (item.checked) {
                        // Each checked row adds fields "1037", "1621" (left out for flags 8662 and
                        // 8650) and "1911" to the confirm table, then a blank spacer row.
                        dialog.add("证券名称:", item.fields.get("1037"));
                        if (!(AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8650)) {
                            dialog.add("归还截止日期:", item.fields.get("1621"));
                        }
                        // For flag 8628 a non-empty "6188" adds a second line after the contract
                        // number; in every other case only "1911" is added.
                        if (AppConfig.getFlag() != 8628 || TextUtils.isEmpty(Functions.nonNull(item.fields.get("6188")))) {
                            dialog.add("合约编号:", item.fields.get("1911"));
                        } else {
                            dialog.add("合约编号: ", Functions.nonNull(item.fields.get("1911")));
                            dialog.add("展期后负债到期日期: ", Functions.nonNull(item.fields.get("6188")));
                        }
                        dialog.add(" ", " ");
                        MarginContractExtensionEntrustXC.this.selectedIds.add(item.fields.get("1800"));
                        MarginContractExtensionEntrustXC.this.selectedCount++;
                    }
                }
                // With nothing checked a tip is shown and no dialog opens.
                if (MarginContractExtensionEntrustXC.this.selectedCount == 0) {
                    MarginContractExtensionEntrustXC.this.showTip("请选择您要展期的合约");
                    return;
                }
                String tip = "";
                // For flag 8661 this reads flagValue, which handleResponse sets from the last
                // parsed row.
                if (AppConfig.getFlag() == 8661 && MarginContractExtensionEntrustXC.this.flagValue.equals("1")) {
                    tip = MarginContractExtensionEntrustXC.this.getResources().getString(R.string.extension_tips_guoyuan);
                } else if (AppConfig.getFlag() == 8628) {
                    tip = MarginContractExtensionEntrustXC.this.getResources().getString(R.string.margin_contract_tip1);
                }
                final BaseDialog confirmDialog = new BaseDialog();
                if (AppConfig.getFlag() == 8661 && MarginContractExtensionEntrustXC.this.flagValue.equals("1")) {
                    confirmDialog.setTitle("展期客户复利协议");
                }
                else
                    confirmDialog.setTitle("合约展期确认");
                confirmDialog.setTableContent(dialog.getTableList());
                confirmDialog.content=tip;
                confirmDialog.setConfirmButton("确认展期", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        // For flag 8646 a risk agreement comes first; its title and text come from
                        // the first getHyzq entry of the first TipJson stored under "TIP_JSON",
                        // and a parse failure keeps the default title and an empty text.
                        // Confirming it starts the appropriateness check, or sends the request
                        // with no extra value when the check is disabled.
                        if (AppConfig.getFlag() == 8646) {
                            Gson gson = new Gson();
                            String tipJson = PreferenceStore.getInstance(MarginContractExtensionEntrustXC.this.getActivity()).getString("TIP_JSON");
                            List<TipJson> tipJsons = null;
                            String info = "";
                            String title = "合约展期风险提示";
                            try {
                                tipJsons = gson.fromJson(tipJson, new TypeToken<List<TipJson>>() {
                                }.getType());
                                if (tipJsons != null && tipJsons.size() > 0) {
                                    TipJson.Content content = (TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0);
                                    info = content.getInfo();
                                    title = content.getFlag_id();
                                }
                            } catch (Exception e) {
                                Functions.logException();
                            }
                            AgreementDialog agreement = new AgreementDialog();
                            agreement.setTitle(title);
                            agreement.content=info;
                            agreement.setCancelButton("取消", null);
                            agreement.setConfirmButton("确认", new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    if (AppConfig.isAppropriatenessEnabled()) {
                                        AppropriatenessManager.getInstance().reset();
                                        // The check reports back through onPassed, onMessage or
                                        // onInterrupted; only onPassed goes on to send the
                                        // extension request.
                                        AppropriatenessManager.getInstance().begin(MarginContractExtensionEntrustXC.this.getActivity(), MarginContractExtensionEntrustXC.this, "", null, null, "9", "7", "0");
                                        return;
                                    }
                                    MarginContractExtensionEntrustXC.this.requestExtension(null);
                                }
                            });
                            agreement.show(MarginContractExtensionEntrustXC.this.getActivity());
                            return;
                        }
                        // Outside flag 8646 the check runs when enabled, except for flag 8660;
                        // without it the request goes out at once with extraValue from the
                        // launching intent.
                        if (AppConfig.isAppropriatenessEnabled()  && AppConfig.getFlag() != 8660) {
                            AppropriatenessManager.getInstance().reset();
                            AppropriatenessManager.getInstance().begin(MarginContractExtensionEntrustXC.this.getActivity(), MarginContractExtensionEntrustXC.this, "", null, null, "9", "7", "0");
                        } else {
                            MarginContractExtensionEntrustXC.this.requestExtension(MarginContractExtensionEntrustXC.this.extraValue);
                        }
                        confirmDialog.dismiss();

                    }
                });
                confirmDialog.setCancelButton(getString(R.string.cancel), null);
                confirmDialog.showIfAttached(getActivity());
            }
        });
        // The chosen range comes back through onActivityResult under request code 1.
        dateIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                MarginContractExtensionEntrustXC.this.openDateSelector(true);
            }
        });
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            this.extraValue = bundle.getString("sdxjym");
        }
        // Dictionary "12953" gives field captions in row 0 and field keys in row 1; the adapter,
        // the detail popup and the response parser all use them as parallel arrays.
        String[][] mmInfo =DictionaryLoader.loadDictionary("12953");
        this.fieldNames = mmInfo[0];
        this.fieldKeys = mmInfo[1];
        // The fallback keeps both arrays non-null with one entry each, so their shared length
        // still lines up for every loop that walks them.
        if (this.fieldNames == null || this.fieldKeys == null) {
            this.fieldNames = new String[]{""};
            this.fieldKeys = new String[]{""};
        }
        // The initial range comes from TradeSession.getDate with offsets 0 and 10; updateDateText
        // needs both to be eight-digit strings.
        startDate = TradeSession.getDate(0);
        endDate = TradeSession.getDate(10);
        // Passing false opens nothing; the selector only opens from the date icon.
        openDateSelector(false);
        updateDateText();
        // The adapter has to exist before the first reply arrives, since handleResponse and
        // resetList notify it.
        adapter = new ContractAdapter();
        innerListView.setAdapter(adapter);
        requestEntrust();
        super.notifyViewCreated();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the manager is bound to this fragment and marked as waiting for a return, proceed
        // continues the check as the fragment resumes.
        if (AppConfig.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isBoundTo(this)
                && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    /**
     * Draws one row per contract: name and code at the top, dictionary fields split into a block
     * of four that is always shown and a collapsible rest, and a detail frame whose button opens
     * the popup.
     */
    final class ContractAdapter extends BaseAdapter {
        ViewHolder holder;
        DetailToggleListener detailListener;

        /**
         * Wires the detail layout, its clickable ids and the function listener into the fragment
         * before getView runs, which is why detailLayoutId is non-zero by the time rows are drawn.
         */
        public ContractAdapter() {
            super();
            int a = R.layout.item_detail;
            int[] b = {R.id.tv_detail};
            MarginContractExtensionEntrustXC.this.detailLayoutId = a;
            MarginContractExtensionEntrustXC.this.functionListener = MarginContractExtensionEntrustXC.this;
            MarginContractExtensionEntrustXC.this.detailViewIds = b;
        }

        @Override
        public final int getCount() {
            return MarginContractExtensionEntrustXC.this.items.size();
        }

        @Override
        public final Object getItem(int i) {
            return MarginContractExtensionEntrustXC.this.items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(final int i, View view, ViewGroup viewGroup) {
            View convertView;
            // A new row view gets its field slots once, one per dictionary entry; a reused view
            // keeps them.
            if (null == view) {
                holder = new ViewHolder();
                convertView = MarginContractExtensionEntrustXC.this.layoutInflater.inflate(R.layout.magincontract_item, null);
                holder.titleLayout = convertView.findViewById(R.id.titleRL);
                holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_ll);
                holder.selectImage =(ImageView)convertView.findViewById(R.id.selectIv);
                holder.nameText = (TextView)convertView.findViewById(R.id.nameTv);
                holder.codeText = (TextView)convertView.findViewById(R.id.tv_code);
                holder.detailsLayout = (RelativeLayout)convertView.findViewById(R.id.detailsRL);
                holder.showLayout = (LinearLayout)convertView.findViewById(R.id.ll_show);
                holder.showLayout1 = (LinearLayout)convertView.findViewById(R.id.ll_show1);
                holder.showLayout2 =  (LinearLayout)convertView.findViewById(R.id.ll_show2);
                holder.goneLayout =  (LinearLayout)convertView.findViewById(R.id.ll_gone);
                holder.goneLayout1 =  (LinearLayout)convertView.findViewById(R.id.ll_gone1);
                holder.goneLayout2 =  (LinearLayout)convertView.findViewById(R.id.ll_gone2);
                holder.contentFrame =  (FrameLayout)convertView.findViewById(R.id.content_fl);
                holder.arrowImage =  (ImageView)convertView.findViewById(R.id.iv);
                View[] infoLayouts = new View[MarginContractExtensionEntrustXC.this.fieldNames.length];
                holder.nameTexts = new TextView[MarginContractExtensionEntrustXC.this.fieldNames.length];
                holder.valueTexts = new TextView[MarginContractExtensionEntrustXC.this.fieldNames.length];
                for (int j = 0; j < infoLayouts.length; j++) {
                    infoLayouts[j] = MarginContractExtensionEntrustXC.this.layoutInflater.inflate(R.layout.info_query_item, null);
                    holder.nameTexts[j] = (TextView)infoLayouts[j].findViewById(R.id.tv_name);
                    holder.valueTexts[j] = (TextView)infoLayouts[j].findViewById(R.id.tv_source);
                    // Slots 0 to 3 go to the visible columns, even indexes left and odd right;
                    // later slots go to the collapsible columns in the same way. Example with six
                    // slots: 0 and 2 in showLayout1, 1 and 3 in showLayout2, 4 in goneLayout1, 5
                    // in goneLayout2.
                    if (j < 4) {
                        if (j % 2 == 0) {
                            holder.showLayout1.addView(infoLayouts[j]);
                        } else {
                            holder.showLayout2.addView(infoLayouts[j]);
                        }
                    } else if (j % 2 == 0) {
                        holder.goneLayout1.addView(infoLayouts[j]);
                    } else {
                        holder.goneLayout2.addView(infoLayouts[j]);
                    }
                }
                this.detailListener = new DetailToggleListener();
                holder.detailsLayout.setOnClickListener(this.detailListener);
                // The expand listener is stored under arrowImage's id as a keyed tag, so a reused
                // row finds the same listener again in the branch below.
                convertView.setTag(holder.arrowImage.getId(), this.detailListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                convertView = view;
                this.detailListener = (DetailToggleListener) convertView.getTag(holder.arrowImage.getId());
            }
            final ContractItem item = MarginContractExtensionEntrustXC.this.items.get(i);
            final Hashtable<String, String> fields = item.fields;
            // The detail frame is rebuilt on every bind with this row's fields, so its click
            // always reports the values of the row now shown.
            holder.contentFrame.setVisibility(View.GONE);
            if (MarginContractExtensionEntrustXC.this.detailLayoutId > 0) {
                final QueryParams queryParams = new QueryParams();
                queryParams.fields = fields;
                FrameLayout contentFrame = holder.contentFrame;
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the detail view spans the row
                // width.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
                contentFrame.removeAllViews();
                View detail = MarginContractExtensionEntrustXC.this.layoutInflater.inflate(MarginContractExtensionEntrustXC.this.detailLayoutId, null);
                for (int id : MarginContractExtensionEntrustXC.this.detailViewIds) {
                    detail.findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (MarginContractExtensionEntrustXC.this.functionListener != null) {
                                MarginContractExtensionEntrustXC.this.functionListener.onClick(queryParams, view.getId());
                            }
                        }
                    });
                }
                contentFrame.addView(detail, layoutParams);
                if (MarginContractExtensionEntrustXC.this.functionListener != null) {
                    MarginContractExtensionEntrustXC.this.functionListener.onFunctionMenu(detail, queryParams);
                }
            }
            // The expanded flag is kept on the holder, not on the item, and this reapplies it to
            // the arrow and both hidden parts.
            if (holder.expanded) {
                holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
                holder.goneLayout.setVisibility(View.VISIBLE);
                holder.contentFrame.setVisibility(View.VISIBLE);
            } else {
                holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
                holder.goneLayout.setVisibility(View.GONE);
                holder.contentFrame.setVisibility(View.GONE);
            }
            // Each bind installs a new listener that captures this row's item; after the toggle
            // the header is checked only if every item is checked, and the scan stops at the first
            // unchecked one.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    boolean all = true;
                    item.checked = !item.checked;
                    Iterator<ContractItem> it = MarginContractExtensionEntrustXC.this.items.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (!it.next().checked) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        MarginContractExtensionEntrustXC.this.allChecked = true;
                        MarginContractExtensionEntrustXC.this.allSelectImage.setImageResource(R.drawable.check_select);
                    } else {
                        MarginContractExtensionEntrustXC.this.allChecked = false;
                        MarginContractExtensionEntrustXC.this.allSelectImage.setImageResource(R.drawable.check_unselect);
                    }
                    ContractAdapter.this.notifyDataSetChanged();
                }
            });
            if (item.checked) {
                holder.selectImage.setImageResource(R.drawable.check_select);
            } else {
                holder.selectImage.setImageResource(R.drawable.check_unselect);
            }
            // Fields "1037" and "1036" fill the title line and are skipped in the slot loop below.
            holder.nameText.setText(fields.get("1037"));
            holder.codeText.setText(fields.get("1036"));
            // length counts the fields shown and also picks the slot to fill, so skipped keys
            // leave no gaps. Slots past that count stay hidden, since slot i2 is hidden before
            // slot length, which is never above i2, is shown. Example: six keys with "1037" and
            // "1036" first fill slots 0 to 3 from keys 2 to 5, and slots 4 and 5 stay hidden.
            int length = 0;
            for (int i2 = 0; i2 < MarginContractExtensionEntrustXC.this.fieldNames.length; i2++) {
                holder.nameTexts[i2].setVisibility(View.GONE);
                holder.valueTexts[i2].setVisibility(View.GONE);
                if (!"1037".equals(MarginContractExtensionEntrustXC.this.fieldKeys[i2]) && !"1036".equals(MarginContractExtensionEntrustXC.this.fieldKeys[i2])) {
                    if (length < MarginContractExtensionEntrustXC.this.fieldKeys.length) {
                        holder.nameTexts[length].setVisibility(View.VISIBLE);
                        holder.valueTexts[length].setVisibility(View.VISIBLE);
                        holder.nameTexts[length].setText(MarginContractExtensionEntrustXC.this.fieldNames[i2]);
                        // A formatted value that is null or blank is shown as "--".
                        String value = Functions.nonNull(TradeSession.formatValue(MarginContractExtensionEntrustXC.this.fieldKeys[i2], fields.get(MarginContractExtensionEntrustXC.this.fieldKeys[i2])));
                        if (value.trim().equals("")) {
                            value = "--";
                        }
                        holder.valueTexts[length].setText(value);
                    }
                    length++;
                    // Expanding is enabled only when more than four fields are shown, since the
                    // first four are always visible.
                    if (length > 4) {
                        holder.arrowImage.setVisibility(View.VISIBLE);
                        holder.detailsLayout.setEnabled(true);
                    } else {
                        holder.arrowImage.setVisibility(View.GONE);
                        holder.detailsLayout.setEnabled(false);
                    }
                }
            }
            // The row's shared expand listener is pointed at this position and holder on every
            // bind.
            this.detailListener.position = i;
            this.detailListener.holder = holder;
            return convertView;
        }

        /**
         * Flips the holder's expanded flag along with the collapsible block, detail frame and
         * arrow, then redraws the list so getView reapplies the state.
         */
        final class DetailToggleListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            DetailToggleListener() {
                super();
            }

            @Override
            public final void onClick(View v) {
                if (holder.expanded) {
                    holder.goneLayout.setVisibility(View.GONE);
                    holder.contentFrame.setVisibility(View.GONE);
                    holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
                    holder.expanded = false;
                } else {
                    holder.goneLayout.setVisibility(View.VISIBLE);
                    holder.contentFrame.setVisibility(View.VISIBLE);
                    holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
                    holder.expanded = true;
                }
                ContractAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Views of one row, looked up once and reused; nameTexts and valueTexts have one slot per
         * dictionary field.
         */
        final class ViewHolder {
            boolean expanded;
            LinearLayout goneLayout;
            LinearLayout goneLayout1;
            LinearLayout goneLayout2;
            RelativeLayout titleLayout;
            LinearLayout showLayout;
            LinearLayout showLayout1;
            LinearLayout showLayout2;
            LinearLayout selectLayout;
            ImageView selectImage, arrowImage;
            TextView nameText;
            TextView codeText;
            RelativeLayout detailsLayout;
            FrameLayout contentFrame;
            TextView[] nameTexts;
            TextView[] valueTexts;

            ViewHolder() {
                super();
            }
        }
    }

    /**
     * One contract row: its check mark and the values parsed for it, keyed by field code.
     */
    final class ContractItem {
        boolean checked;
        Hashtable<String, String> fields;

        ContractItem() {
            super();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 1) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String sd = extras.getString("startdate");
                String ed = extras.getString("enddate");
                this.startDate = toDateInt(sd);
                this.endDate = toDateInt(ed);
                if (getActivity() != null && (getActivity() instanceof BaseActivity)) {
                    AppContext.getInstance().setCurrentActivity((BaseActivity) getActivity());
                }
                resetList();
                updateDateText();
                requestEntrust();
            }
        }
    }

    /**
     * Packs a dash-separated year-month-day string into one number: year times 10000 plus month
     * times 100 plus day, so a month of 3 and a day of 5 add 305. The input must have at least
     * three dash-separated parts.
     */
    private static String toDateInt(String s) {
        String[] splits = s.split("-");
        return String.valueOf(Functions.toInt(splits[0]) * 10000 + Functions.toInt(splits[1]) * 100 + Functions.toInt(splits[2]));
    }

    /**
     * Opens HistoryDateSelecteActivity with the current range formatted by NumberUtils; the reply
     * comes back to onActivityResult under request code 1.
     */
    public final void openDateSelector(boolean isOpen) {
        if (isOpen) {
            Intent intent = new Intent();
            intent.putExtra("parm_sDate", NumberUtils.formatDate(this.startDate));
            intent.putExtra("parm_eDate", NumberUtils.formatDate(this.endDate));
            intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Reads year, month and day at positions 0-4, 4-6 and 6-8, so each date needs at least eight
     * characters; parsing drops leading zeros, so a month of "03" shows as 3.
     */
    private void updateDateText() {
        int year1 = Integer.parseInt(this.startDate.substring(0, 4));
        int month1 = Integer.parseInt(this.startDate.substring(4, 6));
        int day1 = Integer.parseInt(this.startDate.substring(6, 8));
        int year2 = Integer.parseInt(this.endDate.substring(0, 4));
        int month2 = Integer.parseInt(this.endDate.substring(4, 6));
        int day2 = Integer.parseInt(this.endDate.substring(6, 8));
        this.dateText.setText(year1 + "-" + month1 + "-" + day1 + "至" + year2 + "-" + month2 + "-" + day2);
    }

    /**
     * Called by getView for each row's detail layout; nothing is added to it here.
     */
    @Override
    public final void onFunctionMenu(View view, QueryParams queryParams) {
    }

    /**
     * Shows the detail popup for one row. The table is built on the first call with one caption
     * and one value cell per dictionary field; each call then rewrites the values from the row's
     * fields, using "--" for blank ones. A row with no fields shows nothing.
     */
    @Override
    public void onClick(QueryParams queryParams, int id) {
        Hashtable<String, String> fields = queryParams.fields;
        if (fields != null && fields.size() > 0) {
            int length = this.fieldNames.length;
            if (this.detailPopup == null) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) layout.findViewById(R.id.auto_table);
                TableRow[] tableRows = new TableRow[length];
                CustomTextView[] nameViews = new CustomTextView[length];
                this.detailValueViews = new CustomTextView[length];
                for (int i = 0; i < this.fieldNames.length; i++) {
                    tableRows[i] = new TableRow(getActivity());
                    // Gravity 17 centers each table row and 3 aligns each cell to the left.
                    tableRows[i].setGravity(17);
                    nameViews[i] = new CustomTextView(getActivity());
                    nameViews[i].setWidth(0);
                    nameViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    nameViews[i].setTextColor(-10192715);
                    nameViews[i].setGravity(3);
                    nameViews[i].setMaxSize(50);
                    nameViews[i].setPadding(50, 5, 10, 5);
                    tableRows[i].addView(nameViews[i]);
                    nameViews[i].setText(this.fieldNames[i]);
                    this.detailValueViews[i] = new CustomTextView(getActivity());
                    this.detailValueViews[i].setWidth(0);
                    this.detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    this.detailValueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                    this.detailValueViews[i].setGravity(3);
                    this.detailValueViews[i].setMaxSize(50);
                    this.detailValueViews[i].setPadding(50, 5, 50, 5);
                    tableRows[i].addView(this.detailValueViews[i]);
                    this.detailValueViews[i].setText("--");
                    tableLayout.addView(tableRows[i]);
                }
                this.detailPopup = new SelfPopwindow(getActivity());
                this.detailPopup.setContentLayout(layout);
                this.detailPopup.setTitle("详情");
            }
            for (int i2 = 0; i2 < length; i2++) {
                if (!TextUtils.isEmpty(Functions.nonNull(fields.get(this.fieldKeys[i2])).trim())) {
                    this.detailValueViews[i2].setText(TradeSession.formatValue(this.fieldKeys[i2], fields.get(this.fieldKeys[i2])));
                } else {
                    this.detailValueViews[i2].setText("--");
                }
            }
            this.detailPopup.showAtView(getActivity().getWindow().getDecorView());
        }
    }

    /**
     * Messages from the appropriateness check are shown as they arrive; null is ignored.
     */
    @Override
    public final void onMessage(String message) {
        if (message != null) {
            showMessage(message);
        }
    }

    /**
     * Shows an interruption message and resets the manager so the next press starts a new check.
     */
    @Override
    public final void onInterrupted() {
        showMessage("网络或接口异常，适当性检查中断");
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * The value returned by a passed check is sent to the server as field "6225".
     */
    @Override
    public final void onPassed(String value) {
        requestExtension(value);
    }

    /**
     * Restarts paging and queries the first page again.
     */
    @Override
    public final void refreshData() {
        super.refreshData();
        resetList();
        requestEntrust();
    }

    /**
     * Stops the pull indicator so the list is not left refreshing after a network failure;
     * handleTimeout below does the same.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        listView.completeRefresh(true);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        listView.completeRefresh(true);
    }

    /**
     * Query replies fill or extend the list, and extension replies report their result and reload;
     * any other handle only stops the indicator.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        listView.completeRefresh(true);
        if (response != null) {
            if (requestHandle == queryRequest) {
                Packet2 p = ((TradeResponse2) response).packet;
                // Nothing is parsed when checkConnected rejects the packet.
                if (Packet2.checkConnected(p, getActivity())) {
                    TradeResult dh = TradeResult.parse(p.payload);
                    if (dh.isSuccess()) {
                        int recCount = dh.getRowCount();
                        // "1289" is the server's total row count; at -1 the total is unknown, and
                        // paging then depends on pageFull.
                        totalCount = dh.getIntField("1289");
                        if (totalCount == -1) {
                            if (recCount == pageSize) {
                                pageFull = true;
                            } else {
                                pageFull = false;
                            }
                        }
                        Functions.log();
                        Functions.log();
                        if (recCount > 0) {
                            emptyImage.setVisibility(View.GONE);
                            innerListView.setVisibility(View.VISIBLE);
                            // The paging key is taken from the last row or the first row depending
                            // on the trade flag, and is sent back as "1972" with the next page's query.
                            pageKey = dh.getCellOrDefault(AppConfig.getTradeFlag() ? recCount - 1 : 0, "1972", "");
                            // The first page (pageStart 0) replaces the whole list; a later page is
                            // added after the rows already loaded. Every new row starts unchecked.
                            if (pageStart == 0) {
                                items.removeAll(items);
                            }
                            for (int i = 0; i < recCount; i++) {
                                // Overwritten by each row, so after the loop flagValue holds the
                                // last row's "1010".
                                flagValue = dh.getCellOrDefault(i, "1010", "");
                                ContractItem item = new ContractItem();
                                Hashtable<String, String> fields = new Hashtable<String, String>();
                                // Each row stores every dictionary key plus "1800", "1621" and
                                // "1911", which the contract button and requestExtension read even
                                // when the dictionary does not list them.
                                for (String key : fieldKeys) {
                                    fields.put(key, dh.getCellOrDefault(i, key, ""));
                                }
                                fields.put("1800", dh.getCellOrDefault(i, "1800", ""));
                                fields.put("1621", dh.getCellOrDefault(i, "1621", ""));
                                fields.put("1911", dh.getCellOrDefault(i, "1911", ""));
                                item.fields = fields;
                                item.checked = false;
                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (pageStart == 0) {
                            // An empty first page shows the empty view; an empty later page
                            // keeps the rows already shown.
                            emptyImage.setVisibility(View.VISIBLE);
                            innerListView.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure the server's message from "21009" is shown centered for the
                        // short Toast duration (0), and the list area switches to the empty view.
                        Toast toast = Toast.makeText(getActivity(), dh.getField("21009"), 0);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        emptyImage.setVisibility(View.VISIBLE);
                        innerListView.setVisibility(View.GONE);
                    }
                }
            } else if (requestHandle == extensionRequest) {
                TradeResult dh2 = TradeResult.parse(((TradeResponse2) response).packet.payload);
                if (dh2.isSuccess()) {
                    // The summary starts with row 0's "1273" and then adds "6147" of every row
                    // whose "6146" is 0, one per line.
                    String str = dh2.getCellOrDefault(0, "1273", "") + "\n";
                    for (int i2 = 0; i2 < dh2.getRowCount(); i2++) {
                        if (dh2.getIntCell(i2, "6146") == 0) {
                            str = str + dh2.getCell(i2, "6147") + "\n";
                        }
                    }
                    showMessage(str);
                    // After a successful extension the list restarts, so rows from the server's
                    // new reply replace the old ones.
                    resetList();
                    requestEntrust();
                    return;
                }
                // A failed extension only shows the server's "21009" message; the list and
                // selections are left as they were.
                Toast toast2 = Toast.makeText(getActivity(), dh2.getField("21009"), 0);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
            }
        }
    }

    /**
     * Sets paging back to its first-page values, clears rows, selections and the paging key, and
     * shows the empty view until a reply with rows arrives. Callers send requestEntrust after
     * this.
     */
    private void resetList() {
        this.items.clear();
        this.selectedIds.clear();
        this.pageStart = 0;
        this.pageSize = 20;
        this.loadedCount = 20;
        this.totalCount = -1;
        this.pageKey = null;
        this.adapter.notifyDataSetChanged();
        this.allChecked = false;
        this.allSelectImage.setImageResource(R.drawable.check_unselect);
        this.emptyImage.setVisibility(View.VISIBLE);
        this.innerListView.setVisibility(View.GONE);
    }

    /**
     * Sends nothing unless TradeSession reports a login.
     */
    final void requestEntrust() {
        if (TradeSession.isLoggedIn()) {
            // For these variants and flags the date range is cleared before sending, and the
            // fields stay empty for later queries too.
            if (AppConfig.getAppVariant() == 10  || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8650) {
                startDate = "";
                endDate = "";
            }
            TradeResult dh = TradeSession.createRequest("12952");
            // "1206" takes pageStart and "1277" pageSize, so a first query sends offset 0 and 20
            // rows.
            dh.put("1022", startDate).put("1023", endDate).put("1206", pageStart).put("1277", pageSize);
            // An empty string is sent when no paging key is held. resetList clears the key, and a
            // response with rows keeps the key of its last (or first) row for the next page.
            dh.put("1972", pageKey == null ? "" : pageKey);
            // Flags 8628, 8662 and 8650 also send "1010" set to 1.
            if (AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8650) {
                dh.putInt("1010", 1);
            }
            Packet2[] pages = {new Packet2(dh.getData())};
            // Registering before sending routes the reply to handleResponse, where its handle is
            // matched against queryRequest.
            queryRequest = new TradeRequest2(pages);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    /**
     * Builds a table request with one row per checked contract, reading the first selectedCount
     * ids; value, when not null, goes in as "6225". Example: two checked rows give a two-row
     * table, each row with its "1800" id, "1552" set to "1" and "2315" set to "0".
     */
    private void requestExtension(String value) {
        TradeResult dh = TradeSession.createRequest("18404");
        if (value != null) {
            dh.put("6225", value);
        }
        dh.beginTable(selectedCount);
        for (int i = 0; i < selectedCount; i++) {
            dh.beginRow(i);
            dh.putCell("1800", selectedIds.get(i)).putCell("1552", "1").putCell("2315", "0");
            dh.endRow(i);
        }
        dh.endTable(selectedCount);
        // This request is built as a table, so its packet takes getTableData rather than the
        // getData used for the query.
        Packet2[] page = {new Packet2(dh.getTableData())};
        Functions.log();
        extensionRequest = new TradeRequest2(page);
        registRequestListener(extensionRequest);
        sendRequest(extensionRequest, true);
    }
}
