/*
 * Lists the logged-in user's shareholder meetings and routes a tapped meeting to voting. On start
 * it sends a meeting-list trade request, and the reply fills meetingItems, which MeetingAdapter
 * reads directly for its rows and count. Typing in the search box runs MeetingFilter, which
 * matches stock codes against a snapshot of the list and swaps the result into meetingItems.
 * Tapping a row sends a motion request for that meeting id, and the reply chooses between a
 * vote-code chooser screen and the main vote screen. Both replies arrive in handleResponse, which
 * tells them apart by request handle.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Vector;

public class VoteShareholderMeetingChioceScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
private LinearLayout container;
private LayoutInflater inflater;
private DzhHeader header;
/**
 * Kept as fields so handleResponse can match a reply to its request by identity; motionRequest is
 * replaced on each tap, so a reply to an earlier tap matches neither handle and is ignored.
 */
private TradeRequest2 meetingRequest,motionRequest;
/**
 * Rows currently shown: null until the first non-empty meeting reply, then replaced by each filter
 * result.
 */
private Vector<MeetingItem> meetingItems;
private ListView listView;
/**
 * Created once, on the first non-empty meeting reply; until then the search watcher skips
 * filtering.
 */
MeetingAdapter adapter;
private RelativeLayout searchLayout;// 搜索框布局
EditText searchEdit;// 搜索框中的输入框
ImageView clearButton;// 搜索框中的清空按钮

/**
 * Builds the view and wires keyboard hiding and search, then requests meetings only if a trade
 * session is logged in; without login no request is sent and the list stays empty.
 */
@Override
public void init(Bundle icicle) {
super.init(icicle);
setContentView(R.layout.vote_shareholdermeeting_layout);
this.inflater = LayoutInflater.from(this);
this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
this.header.setup(this, this);
listView = (ListView) findViewById(R.id.listview);
container = (LinearLayout) findViewById(R.id.ll);
searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
searchEdit = (EditText) findViewById(R.id.et_search);
clearButton = (ImageView) findViewById(R.id.img_clear);
// 卸载软键盘
listView.setOnScrollListener(new AbsListView.OnScrollListener() {
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
// Both dragging and flinging the list hide the keyboard; reaching idle leaves it as it is.
switch (scrollState) {
case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
// Hiding the keyboard uses the list's own window token, which is present even when no view has
// focus.
InputMethodManager imm = (InputMethodManager) getSystemService(
Context.INPUT_METHOD_SERVICE);
imm.hideSoftInputFromWindow(view.getWindowToken(),
InputMethodManager.HIDE_NOT_ALWAYS);
break;
case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
InputMethodManager imm1 = (InputMethodManager) getSystemService(
Context.INPUT_METHOD_SERVICE);
imm1.hideSoftInputFromWindow(view.getWindowToken(),
InputMethodManager.HIDE_NOT_ALWAYS);
break;
case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
break;
}
}

@Override
public void onScroll(AbsListView view, int firstVisibleItem,
int visibleItemCount, int totalItemCount) {
}
});

searchEdit.addTextChangedListener(new TextWatcher() {
@Override
public void onTextChanged(CharSequence s, int start, int before,
int count) {
// Filtering runs through the adapter's Filter, so the list changes later, in publishResults, not
// here.
if (adapter != null) {
adapter.getFilter().filter(s);
}
if (s.length() > 0) {
clearButton.setVisibility(View.VISIBLE);
} else {
clearButton.setVisibility(View.GONE);
}
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
int after) {
}

@Override
public void afterTextChanged(Editable s) {
}
});
clearButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// Emptying the field fires onTextChanged, which filters with an empty prefix, restoring the full
// snapshot and hiding this button.
searchEdit.setText("");
}
});
if(TradeSession.isLogin()){
// Meeting-list query; the keys and values are protocol fields passed through unchanged.
TradeResult input = TradeSession.newRequest("12880").put("1026", "1").put("6083", "1").put("2315", "0");
meetingRequest = new TradeRequest2(new Packet2[] { new Packet2(input.toBytes()) });
registRequestListener(meetingRequest);
sendRequest(meetingRequest, true);
}
}
@Override
public void handleResponse(RequestHandle requestHandle, Response response) {
super.handleResponse(requestHandle, response);
// Responses are told apart by handle: meetingRequest is the meeting list and motionRequest is the motion list
// for the tapped meeting.
if (requestHandle == meetingRequest) {
Packet2 packet = ((TradeResponse2) response).packet;
if (Packet2.checkConnected(packet, this)) {
TradeResult result = TradeResult.parse(packet.payload);
if (result.isSuccess()) {
int count = result.getCount();
// An empty list shows the no-record background and returns before the search bar is revealed, so
// the search box stays hidden.
if (count == 0) {
container.setBackgroundResource(R.drawable.norecord);
return;
}
this.searchLayout.setVisibility(View.VISIBLE);
meetingItems = new Vector<MeetingItem>();
for(int i = 0;i < count;i++){
MeetingItem meetingItem = new MeetingItem();
// Each missing column becomes an empty string, so setText in getView and the filter's toLowerCase
// on stockCode never get null.
meetingItem.stockName = result.getValue(i, "2532") == null ? "":result.getValue(i, "2532");
meetingItem.meetingName = result.getValue(i, "2527") == null ? "":result.getValue(i, "2527");
meetingItem.shareholderCode = result.getValue(i, "1022") == null ? "":result.getValue(i, "1022");
meetingItem.trader = result.getValue(i, "1023") == null ? "":result.getValue(i, "1023");
meetingItem.meetingId = result.getValue(i, "6075") == null ? "":result.getValue(i, "6075");
meetingItem.stockCode = result.getValue(i, "6003") == null ? "":result.getValue(i, "6003");
meetingItems.add(meetingItem);
}
// The adapter reads meetingItems directly, so a later reply redraws the list instead of creating a
// new adapter.
if(adapter == null){
adapter = new MeetingAdapter();
listView.setAdapter(adapter);
}else{
listView.postInvalidate();
}

} else {
promptTrade(result.getValue("21009"));
}
} else {
// A dropped connection shows a short toast centred on screen.
Toast toast = Toast.makeText(VoteShareholderMeetingChioceScreen.this, "\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!", Toast.LENGTH_SHORT);
toast.setGravity(Gravity.CENTER, 0, 0);
toast.show();
}
}else if(requestHandle == motionRequest){
Packet2 packet = ((TradeResponse2) response).packet;
if (Packet2.checkConnected(packet, this)) {
TradeResult result = TradeResult.parse(packet.payload);
if (result.isSuccess()) {
int length = result.getCount();
// With no motions the user is told there is nothing to vote on, and no screen opens.
if(length == 0){
showMessage("无可投票议案");
return;
}
String value = result.getValue(0,"1036","");//选择的会议的第一个议案的投票代码
// flag becomes true at the first later motion whose vote code differs from the first one. Example:
// codes 0001, 0001, 0002 stop at index 2 with flag true and open the vote-code chooser; codes
// 0001, 0001 leave flag false and open the vote screen with votecode 0001. A single motion skips
// the loop and goes straight to the vote screen.
boolean flag= false;
for(int i = 1;i < length;i++){
if(!value.equals(result.getValue(i,"1036",""))){
flag = true;
break;
}
}
if(flag){
Bundle bundle = new Bundle();
// num carries the meeting id that the tap attached to motionRequest.
bundle.putString("num",(String) requestHandle.getData());
startActivity(VoteCodeChoiceNew.class, bundle);
}else{
Bundle bundle = new Bundle();
bundle.putString("votecode", value);
bundle.putString("num",(String) requestHandle.getData());
startActivity(VoteMainScreen.class, bundle);
}
} else {
promptTrade(result.getValue("21009"));
}
}
}
}
@Override
public void netException(RequestHandle requestHandle, Exception e) {
super.netException(requestHandle, e);
// The error dialog appears only while this screen is the current activity, so a failure after
// navigating away stays silent.
if(this == AppContext.getInstance().getCurrentActivity()){
showNetErrorDialog(9);
}
}
@Override
public void handleTimeout(RequestHandle requestHandle) {
super.handleTimeout(requestHandle);
// Same foreground check as netException, but with a different dialog code.
if(this == AppContext.getInstance().getCurrentActivity())
showNetErrorDialog(1);
}
/**
 * One listener per inflated row view; getView rewrites position on every bind, so a recycled row
 * opens the meeting it currently shows.
 */
final class MeetingItemClickListener implements View.OnClickListener {
int position;

@Override
public void onClick(View v) {
String result = meetingItems.get(position).meetingId;
TradeResult input = TradeSession.newRequest("12882").put("6075", result)
.put("6077", 0).put("1026", "1").put("2315", "0");
motionRequest = new TradeRequest2(new Packet2[] { new Packet2(input.toBytes()) });
registRequestListener(motionRequest);
// The meeting id is attached to the request so the reply handler can pass it on as num.
motionRequest.data = result;
sendRequest(motionRequest, true);
}
}
private final class ViewHolder {
TextView stockNameView;
TextView meetingNameView;
TextView shareholderView;
TextView traderView;
TextView stockCodeView;
RelativeLayout itemLayout;
}
/**
 * Holds no rows of its own: count and rows come from the activity's meetingItems, which the filter
 * replaces.
 */
final class MeetingAdapter extends BaseAdapter implements Filterable {
private final Object lock = new Object();
private MeetingFilter filter;
/**
 * Snapshot of the full list, taken on the first filter pass; every later filter, including one
 * with an empty prefix, works from this snapshot rather than from meetingItems.
 */
private Vector<MeetingItem> filteredItems;
@Override
public int getCount() {
return meetingItems.size();
}
@Override
public Object getItem(int position) {
// Returns the meeting name, not the MeetingItem.
return meetingItems.get(position).meetingName;
}
@Override
public long getItemId(int position) {
return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
ViewHolder holder = null;
MeetingItemClickListener listener = null;
// A new row view stores its holder as the plain tag and its click listener under the item layout's
// id, so a recycled view can fetch both.
if(convertView == null){
convertView = inflater.inflate(R.layout.vote_shareholdmeeting_choice_item_layout,null);
holder = new ViewHolder();
holder.stockNameView = (TextView)convertView.findViewById(R.id.tv_stock_name);
holder.meetingNameView = (TextView)convertView.findViewById(R.id.tv_meeting_name);
holder.shareholderView = (TextView)convertView.findViewById(R.id.tv_gddhzkr);
holder.traderView = (TextView)convertView.findViewById(R.id.tv_zhjyr);
holder.stockCodeView = (TextView)convertView.findViewById(R.id.tv_stock_code);
holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.ll_meeting_item);
listener = new MeetingItemClickListener();
holder.itemLayout.setOnClickListener(listener);
convertView.setTag(holder);
convertView.setTag(holder.itemLayout.getId(), listener);
}else{
holder = (ViewHolder) convertView.getTag();
listener = (MeetingItemClickListener) convertView.getTag(holder.itemLayout.getId());
}
// A position past the end of the list returns the view unbound, and its listener keeps its old
// position.
if (meetingItems == null || meetingItems.size() <= position) {
return convertView;
}
holder.stockNameView.setText(meetingItems.get(position).stockName);
holder.meetingNameView.setText(meetingItems.get(position).meetingName);
holder.shareholderView.setText(meetingItems.get(position).shareholderCode);
holder.traderView.setText(meetingItems.get(position).trader);
holder.stockCodeView.setText(meetingItems.get(position).stockCode);
listener.position = position;
return convertView;
}
@Override
public Filter getFilter() {
if (filter == null) {
filter = new MeetingFilter();
}
return filter;
}
/**
 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread; the
 * lock guards the copies taken of the snapshot.
 */
private final class MeetingFilter extends Filter {
@Override
protected FilterResults performFiltering(CharSequence prefix) {
FilterResults results = new FilterResults();
if (filteredItems == null) {
synchronized (lock) {
MeetingAdapter.this.filteredItems = new Vector<MeetingItem>(
meetingItems);
}
}
if (prefix == null || prefix.length() == 0) {
Vector<MeetingItem> list;
synchronized (lock) {
list = new Vector<MeetingItem>(filteredItems);
}
results.values = list;
results.count = list.size();
} else {
// Matching ignores case and looks at stock code only. Example: typing 60 keeps codes 600519 and
// 000600 but drops 000001, because a match anywhere in the code counts.
String prefixString = prefix.toString().toLowerCase();
Vector<MeetingItem> unfilteredValues;
synchronized (lock) {
unfilteredValues = new Vector<MeetingItem>(
filteredItems);
}
int count = unfilteredValues.size();
Vector<MeetingItem> newValues = new Vector<MeetingItem>();
for (int i = 0; i < count; i++) {
MeetingItem item = unfilteredValues
.get(i);
String valueText = item.stockCode.toString()
.toLowerCase();
if (valueText.startsWith(prefixString)
|| valueText.indexOf(prefixString) != -1) {
newValues.add(item);
} else {
final String[] words = valueText.split(" ");
final int wordCount = words.length;
for (int k = 0; k < wordCount; k++) {
if (words[k].startsWith(prefixString)) {
newValues.add(item);
break;
}
}
}
}
results.values = newValues;
results.count = newValues.size();
}
return results;
}
@Override
protected void publishResults(CharSequence constraint,
FilterResults results) {
meetingItems = (Vector<MeetingItem>) results.values;
// Zero matches invalidate the list; otherwise the list is refreshed with the matching rows.
if (results.count > 0) {
MeetingAdapter.this.notifyDataSetChanged();
} else {
MeetingAdapter.this.notifyDataSetInvalidated();
}
}
}
}
/**
 * One meeting row; each field is set to a non-null string when the reply is parsed.
 */
public final class MeetingItem{
String stockName;//股票名称
String meetingName;//会议名称
String shareholderCode;
String trader;
String meetingId;//股东大会代码
String stockCode;
}
@Override
public boolean onHeaderClick(View v) {
// Header buttons carry an integer tag: 0 closes the screen, and every click is reported as
// handled.
int id = (Integer) v.getTag();
if (id == 0) {
finish();
}
return true;
}
@Override
public void configureHeader(Context context, DzhHeader.HeaderConfig headerConifg) {
// Sets the header flag bits and the title from resources, and makes this activity the receiver of
// header clicks.
headerConifg.flags = 4392;
headerConifg.title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
headerConifg.clickListener = this;
}
@Override
public void setHeader(DzhHeader header) {
// Replaces the header that changeLookFace updates when the skin changes.
this.header = header;
}
@Override
protected void changeLookFace(LookFace skin) {
super.changeLookFace(skin);
this.header.changeLookFace();
}
}
