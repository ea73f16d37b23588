/*
 * Shows the account's stock positions in a list, loads them through one trade request, and keeps
 * re-requesting them while the fragment is visible. onCreateView builds the adapter, starts a
 * background PriceRefreshThread if none is running, and sends the first request. handleResponse
 * filters the returned rows into positionItems, switches between the list and the empty-state
 * image, and notifies StockAdapter. The refresh thread wakes every 500 ms and, after about 30
 * visible ticks with items loaded, calls requestData again. onHiddenChanged gates it through the
 * volatile hidden flag, onDestroy ends its loop through pendingStart, and each row's button opens
 * a diagnosis web page for that stock.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.DetailItem;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;

public class StockDiagosisFragment extends DelegateBaseFragment {

	private View rootView;
	private NoScrollListView listView;
	private ImageView noRecordImage;

	/**
	 * True means no refresh thread should run. onCreateView clears it before starting one, and the
	 * thread loops only while it stays false. It is volatile because the worker thread reads it.
	 */
	private volatile boolean pendingStart = true;
	/**
	 * Starts true, so the thread sends nothing until onHiddenChanged(false) runs while positions
	 * are already loaded.
	 */
	private volatile boolean hidden = true;
	
	private StockAdapter adapter;
	private PriceRefreshThread refreshThread;

	/**
	 * Filled only by handleResponse. The adapter, the click listener and the refresh thread all
	 * read it.
	 */
	private ArrayList<DetailItem> positionItems;
	private int redColor;
	private int blueColor;
	private int grayColor;
	private LayoutInflater inflater;
	/**
	 * Holds the latest request only. handleResponse ignores any response whose handle differs, so
	 * replies to earlier requests are dropped.
	 */
	private TradeRequest2 request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.stock_diagosis_fragment, container, false);
		listView = (NoScrollListView) rootView.findViewById(R.id.listview);
		noRecordImage = (ImageView) rootView.findViewById(R.id.img_norecord);
		
		redColor = getResources().getColor(R.color.single_stock_diagosis_red);
		blueColor = getResources().getColor(R.color.single_stock_diagosis_blue);
		grayColor = getResources().getColor(R.color.captial_stock_gray);
		// Kept for StockAdapter.getView, which inflates each row with it.
		this.inflater = LayoutInflater.from(getActivity());
		positionItems = new ArrayList<DetailItem>();
		listView.setDivider(null);
		adapter = new StockAdapter();
		listView.setAdapter(adapter);
		
		// Skips the start when a thread from an earlier view creation is still looping, so a
		// second poller is not started alongside it.
		if (pendingStart) {
			pendingStart = false;
			refreshThread = new PriceRefreshThread();
			refreshThread.start();
		}
		
		// The first load passes true; the refresh thread passes false instead.
		requestData(true);
		return rootView;
	}

	/**
	 * Picks the request code by TradeSession.tradeType (1 versus any other value), with the same
	 * four fields left empty. It wraps the data in a single Packet2 and replaces the request
	 * field, so only this request's reply is handled.
	 */
	private void requestData(boolean forceRequest) {
    	TradeResult tradeData = null;
        if (TradeSession.tradeType == 1) {
        	tradeData = TradeSession.createRequest("12130").put("1019","").put("1036","").put("1206","").put("1277","");
		}else{
			tradeData = TradeSession.createRequest("11146").put("1019","").put("1036","").put("1206","").put("1277","");
		}
		
		Packet2[] packets = new Packet2[1];
		packets[0] = new Packet2(tradeData.getData());
		
		request = new TradeRequest2(packets);
		registRequestListener(request);
		sendRequest(request, forceRequest);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		// A reply that arrives after the fragment has left its activity is dropped before any view
		// is touched.
		if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
			return;
		}
		super.handleResponse(requestHandle, response);
		if (requestHandle == request) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(packet, getActivity())) {
				return;
			}
			TradeResult result = TradeResult.parse(packet.payload);
			if (result.isSuccess()) {
				// Clearing before refilling makes each successful reply replace the list. A failed
				// reply never reaches this point, so the old rows stay.
				positionItems.clear();
				int len = result.getRowCount();
				if (len != 0) {
					for (int i = 0; i < len; i++) {
						String code = Functions.safeString(result.getString(i, "1036"));
						// 只保留以0、3、6开头的6位代码
						if(code.length() == 6 && 
								(code.startsWith("0")||code.startsWith("3")||code.startsWith("6"))){
							String name = Functions.safeString(result.getString(i, "1037"));
							String marketType = Functions.safeString(result.getString(i, "1021"));
							String quantity = Functions.safeString(result.getString(i, "1060"));
							String profitRatio = Functions.safeString(result.getString(i, "1064"));
							String costPrice = Functions.safeString(result.getString(i, "1062"));
							String currentPrice = Functions.safeString(result.getString(i, "1181"));
							DetailItem item = new DetailItem(name, code, marketType, quantity, profitRatio
									, costPrice, currentPrice);
							positionItems.add(item);
						}
					}
				}
				// Example: rows with codes "600000", "900901" and "12345" leave one item, because
				// the second starts with 9 and the third has five digits. The list is shown with
				// one row. If no row passes, the image is shown instead.
				if ((positionItems.size() == 0)) {
					listView.setVisibility(View.GONE);
					noRecordImage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noRecordImage.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				return;
			} else {
				// On failure the message from field "21009" is shown as a centered toast, and the
				// list keeps its previous content.
				Toast toast = Toast.makeText(getActivity(),result.getString("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding pauses the thread's requests. Showing resumes them only if positions are already
		// loaded, and resets idleCount so the next refresh waits another full 30 ticks.
		if (hidden) {
			this.hidden = true;
		} else {
			if (positionItems != null && positionItems.size() > 0) {
				this.hidden = false;
				refreshThread.idleCount = 0;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting pendingStart ends the thread's loop after its current sleep, and lets the next
		// onCreateView start a fresh thread.
		pendingStart = true;
		refreshThread = null;
	}

	/**
	 * Reads positionItems directly, so a reload appears only after notifyDataSetChanged.
	 */
	final class StockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return positionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return positionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DetailClickListener listener;
			// A new row view gets its ViewHolder and one DetailClickListener. The listener is
			// stored under the button's id as a view tag, so a recycled view reuses both instead
			// of creating a listener per bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.stock_holding_item_layout, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
				holder.codeText = (TextView) convertView.findViewById(R.id.tv_stock_code);
				holder.quantityText = (TextView) convertView.findViewById(R.id.tv_cc);
				holder.profitText = (TextView) convertView.findViewById(R.id.tv_yk);
				holder.costText = (TextView) convertView.findViewById(R.id.tv_cb);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_xj);
				holder.detailButton = (Button) convertView.findViewById(R.id.btn_ggzd);
				listener = new DetailClickListener();
				holder.detailButton.setOnClickListener(listener);
				convertView.setTag(holder);
				convertView.setTag(holder.detailButton.getId(), listener);
			} else {
				holder = (ViewHolder) convertView.getTag();
				listener = (DetailClickListener) convertView.getTag(holder.detailButton.getId());
			}
			// Updating the reused listener makes the button open the stock now shown in this row,
			// not the one the view was first built for.
			listener.position = position;
			holder.nameText.setText(positionItems.get(position).name);
			holder.codeText.setText(positionItems.get(position).code);
			String profitRatio = positionItems.get(position).profitRatio;
			int textColor;
			// The ratio string is turned into a number through Functions.subtract against "0". For
			// example, "3.25" gives red, "0.00" gives gray and "-1.5" gives blue. The same color
			// is applied to profit, cost, price and quantity.
			float valueFloat = Functions.subtract(profitRatio, "0").floatValue();
			if (valueFloat > 0) {
				textColor = redColor;
			} else if(valueFloat == 0){
				textColor = grayColor;
			} else {
				textColor = blueColor;
			}
			holder.profitText.setTextColor(textColor);
			holder.profitText.setText(profitRatio);
			holder.costText.setTextColor(textColor);
			holder.costText.setText(positionItems.get(position).costPrice);
			holder.priceText.setTextColor(textColor);
			holder.priceText.setText(positionItems.get(position).currentPrice);
			holder.quantityText.setTextColor(textColor);
			holder.quantityText.setText(positionItems.get(position).quantity);
			return convertView;
		}
	}
	
	/**
	 * Caches the row's child views, which are looked up once per inflated row.
	 */
	private final class ViewHolder {
		TextView nameText;
		TextView codeText;
		TextView quantityText;
		TextView profitText;
		TextView costText;
		TextView priceText;
		Button detailButton;
	}
	
	/**
	 * Its position is rewritten by getView on each bind of the row view.
	 */
	final class DetailClickListener implements View.OnClickListener {
		private int position;

		@Override
		public final void onClick(View v) {
			// After a reload shrinks the list, a stale position is ignored rather than indexing
			// past the end.
			if(position >= positionItems.size()){
				return;
			}
			// Builds the page address from the row's code and market through
			// Functions.buildMarketCode, then opens it with StockNavigator.
			String url = "http://diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock="
					+ Functions.buildMarketCode(positionItems.get(position).code, positionItems.get(position).marketType);
			StockNavigator.openUrl(url, getActivity(), null);
		}
	}
	
	// 可见时每30次循环(约15秒)刷新一次持仓
	final class PriceRefreshThread extends Thread {
		/**
		 * Counts visible 500 ms ticks since the last request. It is public so onHiddenChanged can
		 * reset it.
		 */
		public int idleCount = 0;

		@Override
		public final void run() {
			Thread.currentThread().setName("PriceheartThread");
			// Example: shown with idleCount 0, the request fires on the pass that sees 30, which
			// comes 30 sleeps (about 15 s) later. Each later refresh also waits 30 sleeps. If a
			// reply leaves positionItems empty, this loop sends no further requests.
			while (!pendingStart) {
				if (!hidden) {
					if (idleCount >= 30 && positionItems != null && positionItems.size() > 0) {
						requestData(false);
						idleCount = 0;
					}
					idleCount += 1;
				}
				try {
					// An interrupt is swallowed and the loop continues. Only pendingStart ends it.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
