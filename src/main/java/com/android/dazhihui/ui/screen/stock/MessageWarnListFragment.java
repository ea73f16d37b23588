/*
 * Shows the user's stock warnings from the shared AppState list and keeps that list in step with
 * the server. onCreateView, onResume and startRequests each send a 347 sub-packet inside a 3001
 * packet. handleResponse rebuilds AppState's warning items from the JSON reply, and
 * WarnListAdapter reads those items directly on every call. Deleting goes through a confirmation
 * dialog that stores the code in pendingDeleteCodes and sends a 341 sub-packet via
 * requestAddStocks; a successful 341 reply triggers a fresh 347 request. Tapping an item hands the
 * chosen warning to the add-warning screen, in a way that depends on the host activity.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.JsonWarnVo;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageWarnListFragment extends AdvertBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    View rootView;
    private WarnListAdapter adapter;
    /**
     * Condition labels loaded in onCreateView from the message_warning_set array; getView reads
     * entries 0 to 6, one per condition, so the array needs at least seven entries.
     */
    private String[] warnTitles = null;
    /**
     * The AppState singleton: its warningItems list backs the adapter, and its sessionId is
     * written into each request and overwritten from each reply sub-packet.
     */
    private AppState warningManager;
    private Button editButton;
    private ListView listView;
    private View addWarnSetView;
    /**
     * Codes awaiting confirmation in the delete dialog. They are set when a row's delete icon is
     * clicked and cleared by either dialog button, and the confirm handler sends nothing if they
     * are already null.
     */
    String[] pendingDeleteCodes = null;
    /**
     * Handles for the two request kinds; both register this fragment as listener, so every reply
     * reaches handleResponse.
     */
    private PacketRequest addWarnRequest = null;
    private PacketRequest currentWarnRequest = null;

    /**
     * Caches the views of one row so a recycled row skips findViewById; priceViews holds eight
     * condition slots.
     */
    private static final class ItemViewHolder {
        ImageView deleteButton;
        TextView[] priceViews;
        TextView codeView;
        TextView nameView;

        private ItemViewHolder() {
            this.priceViews = new TextView[8];
        }
    }

    /**
     * Adapter over AppState's warning list with no copy of its own, so calling
     * notifyDataSetChanged through refreshList is enough after that list changes; editMode decides
     * whether rows show the delete icon.
     */
    final class WarnListAdapter extends BaseAdapter {
        private boolean editMode = false;

        WarnListAdapter() {
        }

        @Override
        public final int getCount() {
            // A null or empty list counts as zero rows.
            if (MessageWarnListFragment.this.warningManager.getWarningItems() == null || MessageWarnListFragment.this.warningManager.getWarningItems().isEmpty()) {
                return 0;
            }
            return MessageWarnListFragment.this.warningManager.getWarningItems().size();
        }

        @Override
        public final Object getItem(int position) {
            if (MessageWarnListFragment.this.warningManager.getWarningItems() == null || MessageWarnListFragment.this.warningManager.getWarningItems().isEmpty()) {
                return null;
            }
            return MessageWarnListFragment.this.warningManager.getWarningItems().get(position);
        }

        @Override
        public final long getItemId(int id) {
            return id;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(MessageWarnListFragment.this.getContext()).inflate(R.layout.message_warn_listitem, null);
                viewHolder = new ItemViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                viewHolder.codeView = (TextView) view.findViewById(R.id.code);
                // Slot views are found by name, message_warn_listitem_tv0 through
                // message_warn_listitem_tv7, via getIdentifier in the app package, so the row
                // layout must define all eight ids.
                for (int i = 0; i < viewHolder.priceViews.length; i++) {
                    viewHolder.priceViews[i] = (TextView) view.findViewById(MessageWarnListFragment.this.getResources().getIdentifier("message_warn_listitem_tv" + i, "id", MessageWarnListFragment.this.getActivity().getPackageName()));
                }
                viewHolder.deleteButton = (ImageView) view.findViewById(R.id.message_warnlist_btn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            // Skips binding when the position is past the list end, for example if the list shrank
            // before the view was requested; the view is then returned as it was.
            if (position < MessageWarnListFragment.this.warningManager.getWarningItems().size()) {
                WarningItem warnItem = MessageWarnListFragment.this.warningManager.getWarningItems().get(position);
                viewHolder.nameView.setText(warnItem.getmWarningName());
                viewHolder.codeView.setText(Functions.formatCode(warnItem.getmWarningCode()));
                int decimalNum = warnItem.getmDecimalNum();
                // i is the next free slot. Each condition with a non-negative value takes the next
                // slot in fixed order, and negative values are skipped. For example, an over price
                // of 10.5 with two decimals plus a day fall of 3 puts warnTitles[0] and a red
                // 10.50 in slot 0, puts warnTitles[3] and a green 3.00% in slot 1, and hides slots
                // 2 to 7.
                int i = 0;
                int nextSlot;
                // The two price thresholds use the item's decimal count; the percentage conditions
                // below always use two decimals.
                if (warnItem.getmOverPrice() >= 0.0f) {
                    viewHolder.priceViews[0].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[0] + "<font color='#e30000'>" + Functions.formatDecimal(Float.valueOf(warnItem.getmOverPrice()), decimalNum) + "</font>元"));
                    i = 0 + 1;
                    viewHolder.priceViews[0].setVisibility(View.VISIBLE);
                }
                if (warnItem.getmBelowPrice() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[1] + "<font color='#4caa28'>" + Functions.formatDecimal(Float.valueOf(warnItem.getmBelowPrice()), decimalNum) + "</font>元"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                if (warnItem.getmDayIncrease() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[2] + "<font color='#e30000'>" + Functions.formatDecimal(Float.valueOf(warnItem.getmDayIncrease()), 2) + "%</font>"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                if (warnItem.getmDayFall() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[3] + "<font color='#4caa28'>" + Functions.formatDecimal(Float.valueOf(warnItem.getmDayFall()), 2) + "%</font>"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                if (warnItem.getMfiveMinIncrease() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[4] + "<font color='#e30000'>" + Functions.formatDecimal(Float.valueOf(warnItem.getMfiveMinIncrease()), 2) + "%</font>"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                if (warnItem.getMfiveMinFall() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[5] + "<font color='#4caa28'>" + Functions.formatDecimal(Float.valueOf(warnItem.getMfiveMinFall()), 2) + "%</font>"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                if (warnItem.getmDayHandOver() >= 0.0f) {
                    viewHolder.priceViews[i].setText(Html.fromHtml(MessageWarnListFragment.this.warnTitles[6] + "<font color='#e30000'>" + Functions.formatDecimal(Float.valueOf(warnItem.getmDayHandOver()), 2) + "%</font>"));
                    nextSlot = i + 1;
                    viewHolder.priceViews[i].setVisibility(View.VISIBLE);
                    i = nextSlot;
                }
                // Seven conditions fill at most slots 0 to 6, so slot 7 is always hidden. Every
                // unused slot is hidden so a recycled row shows no stale text.
                while (i < 8) {
                    viewHolder.priceViews[i].setVisibility(View.GONE);
                    i++;
                }
                // Visibility is set on each bind because rows are recycled across edit and normal
                // mode.
                if (this.editMode) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }
                // The code is captured on each bind, so the listener removes the item now shown
                // rather than the one the recycled view first held.
                final String code = warnItem.getmWarningCode();
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The code is stored on the fragment rather than passed into the dialog;
                        // the confirm handler reads it back and sends a single-code request.
                        MessageWarnListFragment.this.pendingDeleteCodes = new String[]{code};
                        new AlertDialog.Builder(MessageWarnListFragment.this.getActivity()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.delete_this_warnset).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (MessageWarnListFragment.this.pendingDeleteCodes != null) {
                                    MessageWarnListFragment.this.requestAddStocks(MessageWarnListFragment.this.pendingDeleteCodes);
                                    MessageWarnListFragment.this.pendingDeleteCodes = null;
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MessageWarnListFragment.this.pendingDeleteCodes = null;
                            }
                        }).create().show();
                    }
                });
            }
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.message_warn_fragment, null);
        View root = this.rootView;
        this.editButton = (Button) root.findViewById(R.id.edit);
        this.listView = (ListView) root.findViewById(R.id.message_warn_listview);
        this.addWarnSetView = root.findViewById(R.id.add_warn_set);
        this.warningManager = AppState.getInstance();
        this.warnTitles = getResources().getStringArray(R.array.message_warning_set);
        // The adapter and onItemClick call size() on this list without a null check, so it is
        // created empty here before the adapter is attached.
        if (AppState.getInstance().getWarningItems() == null) {
            AppState.getInstance().warningItems = new ArrayList<>();
        }
        this.editButton.setOnClickListener(this);
        this.addWarnSetView.setOnClickListener(this);
        // The add-warning entry is shown only under MessageWarnScreenActivity; under
        // MessageWarnScreen the header's first tab holds AddWarningFragment instead.
        if (getActivity() != null && (getActivity() instanceof MessageWarnScreenActivity)) {
            this.addWarnSetView.setVisibility(View.VISIBLE);
        }
        this.adapter = new WarnListAdapter();
        // The request goes out before the adapter is attached; handleResponse refreshes the
        // adapter once the list arrives.
        requestCurrentWarns();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        setActivityCallback(activityCallback);
        return this.rootView;
    }

    /**
     * Sends a 341 sub-packet with user name, token, device id, version name and the codes, wrapped
     * in a 3001 packet with AppState's session id. Its callers are the delete confirmation and the
     * 347 handler, which passes the codes of items failing isWarningValid. A null or empty array
     * sends nothing.
     */
    public final void requestAddStocks(String[] codelist) {
        if (codelist != null && codelist.length != 0) {
            PacketWriter writer = new PacketWriter(3001);
            // The leading byte 2 is the same value handleResponse requires before it reads
            // sub-packets.
            writer.writeByte(2);
            PacketWriter subPacket = new PacketWriter(341);
            subPacket.writeString(UserManager.getInstance().getUserName());
            subPacket.writeString(AppConfig2.getInstance().userToken);
            AppConfig2.getInstance();
            subPacket.writeString(AppConfig2.getDeviceId());
            subPacket.writeString(AppConfig2.getInstance().getVersionName());
            subPacket.writeStringArray(codelist);
            writer.writeSubPacketWithIds(subPacket, 1, AppState.getInstance().sessionId);
            this.addWarnRequest = new PacketRequest(writer);
            registRequestListener(this.addWarnRequest);
            sendRequest(this.addWarnRequest);
        }
    }

    /**
     * Writes the same header fields as requestAddStocks but uses sub-packet 347 and sends no code
     * list; the reply carries the whole warning list as JSON.
     */
    private void requestCurrentWarns() {
        PacketWriter writer = new PacketWriter(3001);
        writer.writeByte(2);
        PacketWriter subPacket = new PacketWriter(347);
        subPacket.writeString(UserManager.getInstance().getUserName());
        subPacket.writeString(AppConfig2.getInstance().userToken);
        AppConfig2.getInstance();
        subPacket.writeString(AppConfig2.getDeviceId());
        subPacket.writeString(AppConfig2.getInstance().getVersionName());
        writer.writeSubPacketWithIds(subPacket, 1, this.warningManager.sessionId);
        this.currentWarnRequest = new PacketRequest(writer);
        registRequestListener(this.currentWarnRequest);
        sendRequest(this.currentWarnRequest);
    }

    /**
     * Wraps requestCurrentWarns for the lifecycle entry points; any exception is printed, and the
     * list stays as it was.
     */
    private void requestWarnsSafely() {
        try {
            requestCurrentWarns();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only notifies the adapter, so callers must change the AppState list first. Before
     * onCreateView the adapter is null and this does nothing.
     */
    public final void refreshList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches the server after returning from another
        // screen.
        requestWarnsSafely();
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // Called by a tab host when this tab is shown; it adds a reload on top of the one from
        // onResume.
        requestWarnsSafely();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_warn_set:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchStockScreen.class);
                Bundle bundle = new Bundle();
                bundle.putInt("searchType", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            case R.id.edit:
                // Toggles edit mode and the button label, then rebinds the rows so the delete
                // icons appear or vanish.
                if (this.adapter.editMode) {
                    this.adapter.editMode = false;
                    this.editButton.setText("编辑");
                } else {
                    this.adapter.editMode = true;
                    this.editButton.setText("保存");
                }
                refreshList();
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the list end are ignored.
        if (position < this.warningManager.getWarningItems().size()) {
            Intent intent;
            Bundle bundle;
            // Under MessageWarnScreenActivity the chosen warning opens AddWarningActivity with
            // screenId 8002 and name, code and index extras.
            if (getActivity() instanceof MessageWarnScreenActivity) {
                intent = new Intent();
                intent.setClass(getActivity(), AddWarningActivity.class);
                bundle = new Bundle();
                bundle.putInt("screenId", 8002);
                bundle.putString("name", this.warningManager.getWarningItems().get(position).getmWarningName());
                bundle.putString("code", this.warningManager.getWarningItems().get(position).getmWarningCode());
                bundle.putInt("index", position);
                // selectedWarning on AppState carries the whole item to the next screen alongside
                // the extras.
                this.warningManager.selectedWarning = this.warningManager.getWarningItems().get(position);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            } else if (getActivity() instanceof MessageWarnScreen) {
                // Under MessageWarnScreen the extras go onto the host's own intent, and header tab
                // 0 is selected, switching to the add-warning tab in place.
                intent = getActivity().getIntent();
                bundle = new Bundle();
                bundle.putInt("screenId", 8002);
                bundle.putString("name", this.warningManager.getWarningItems().get(position).getmWarningName());
                bundle.putString("code", this.warningManager.getWarningItems().get(position).getmWarningCode());
                bundle.putInt("index", position);
                this.warningManager.selectedWarning = this.warningManager.getWarningItems().get(position);
                intent.putExtras(bundle);
                ((MessageWarnScreen) getActivity()).setHeaderTab(0);
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody packet = ((ResponsePacket) response).body;
            // Only replies with a body and function id 3001 are read; all other responses are
            // ignored.
            if (packet != null && packet.data != null && packet.funcId == 3001) {
                try {
                    PacketReader reader = new PacketReader(packet.data);
                    int error = reader.readByte();
                    Functions.debugLog();
                    // Sub-packets are read only when the first byte is 2, the same marker written
                    // at the front of outgoing packets.
                    if (error == 2) {
                        boolean done = false;
                        // each sub-packet: function id, two skipped shorts, then the warn packet id
                        do {
                            int func = reader.readUnsignedShort();
                            reader.readUnsignedShort();
                            reader.readUnsignedShort();
                            // Each sub-packet updates the shared session id, and later requests
                            // write it back.
                            this.warningManager.sessionId = reader.readIntLE();
                            // Reading goes on sub-packet after sub-packet until a function id
                            // other than 341 or 347 sets done.
                            switch (func) {
                                case 341:
                                    int subErr = reader.readByte();
                                    if (subErr == 0) {
                                        // A successful 341 change is followed by a fresh 347
                                        // request, so the list reloads from the server.
                                        requestCurrentWarns();
                                    } else if (subErr == 1) {
                                        // On status 1 an int is skipped and the following string
                                        // is shown as a toast.
                                        reader.readIntLE();
                                        showToast(reader.readString());
                                    }
                                    break;
                                case 347:
                                    int subErr2 = reader.readByte();
                                    if (subErr2 == 0) {
                                        // The string is parsed as a JSONObject first and then
                                        // mapped by Gson onto CurrentWarnResponse. Malformed JSON
                                        // throws into the catch below before the list is cleared,
                                        // so the list stays as it was.
                                        JsonWarnVo.CurrentWarnResponse currentWarnResponse = new Gson().fromJson(new JSONObject(reader.readString()).toString(), JsonWarnVo.CurrentWarnResponse.class);
                                        if (currentWarnResponse == null) {
                                            return;
                                        }
                                        if (currentWarnResponse.StkLists == null || currentWarnResponse.StkLists.size() < 0) {
                                            return;
                                        }
                                        int length = currentWarnResponse.StkLists.size();
                                        // The shared list is cleared and rebuilt; calling
                                        // refreshList right away keeps the adapter's count in step
                                        // with the emptied list.
                                        this.warningManager.clearWarningItems();
                                        refreshList();
                                        List<String> codeList = new ArrayList<>();
                                        for (int j = 0; j < length; j++) {
                                            WarningItem warningItem = new WarningItem();
                                            JsonWarnVo.CurrentWarnVo currentWarnVo = currentWarnResponse.StkLists.get(j);
                                            warningItem.setmWarningCode(currentWarnVo.SC);
                                            warningItem.setmWarningName(currentWarnVo.SN);
                                            warningItem.setmOverPrice(currentWarnVo.PG);
                                            warningItem.setmBelowPrice(currentWarnVo.PS);
                                            warningItem.setmDayIncrease(currentWarnVo.Inc);
                                            // VA is copied into the increase, fall and hand-over
                                            // count fields and into setVA alike.
                                            warningItem.setmDayIncreaseNum(currentWarnVo.VA);
                                            warningItem.setmDayFall(currentWarnVo.Dec);
                                            warningItem.setmDayFallNum(currentWarnVo.VA);
                                            warningItem.setmDayHandOver(currentWarnVo.Exc);
                                            warningItem.setmDayHandOverNum(currentWarnVo.VA);
                                            warningItem.setmDayLandMine(0);
                                            warningItem.setmDecimalNum(currentWarnVo.Pre);
                                            warningItem.setMfiveMinIncrease(currentWarnVo.HS);
                                            warningItem.setMfiveMinFall(currentWarnVo.FS);
                                            warningItem.setVA(currentWarnVo.VA);
                                            // Items that pass isWarningValid join the list; the
                                            // rest are collected by code.
                                            if (warningItem.isWarningValid()) {
                                                this.warningManager.getWarningItems().add(warningItem);
                                                refreshList();
                                            } else {
                                                codeList.add(warningItem.getmWarningCode());
                                            }
                                        }
                                        // Codes of invalid items go out in one 341 request, whose
                                        // success reply then triggers another 347 load.
                                        if (codeList.size() > 0) {
                                            String[] deleteStocks = new String[codeList.size()];
                                            for (int i = 0; i < codeList.size(); i++) {
                                                deleteStocks[i] = codeList.get(i);
                                            }
                                            requestAddStocks(deleteStocks);
                                        }
                                    } else if (subErr2 == 1) {
                                        reader.readIntLE();
                                        showToast(reader.readString());
                                    }
                                    break;
                                default:
                                    done = true;
                                    break;
                            }
                        } while (!done);
                    }
                    reader.close();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

}
