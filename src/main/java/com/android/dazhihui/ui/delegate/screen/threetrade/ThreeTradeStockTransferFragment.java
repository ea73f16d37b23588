/*
 * Lists new stocks of one fragment type in a RecyclerView. onCreateView reads the type, using 4097
 * when there are no arguments, and has a ThreeTradeStockQuery load the list; its callback shows a
 * loading dialog around the request, puts a no-record background on an empty result, and on data
 * builds the adapter once and swaps in the new list. SpacingDecoration adds a bottom gap and a
 * white background to each row.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.adapter.StockTransferAdapter;

import java.util.List;

/**
 * 股权转让Fragment
 */
public class ThreeTradeStockTransferFragment extends DelegateBaseFragment {
	RecyclerView recyclerView;
	private ThreeTradeStockQuery loader;
	StockTransferAdapter adapter;
	int fragmentType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.three_trade_stock_transfer_layout, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt without a default gives 0 when arguments exist but lack "type".
			fragmentType = bundle.getInt("type");
		}else{
			fragmentType = 4097;
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new SpacingDecoration(getActivity()));
		loader = new ThreeTradeStockQuery();
		// The listener is set before requestStocks is called, so every callback the request makes
		// finds it in place.
		loader.listener = new ThreeTradeStockQuery.StockListCallback() {
			@Override
			public void onStockListReceived(List<ThreeTradeNewStock> thirdBoardStocks) {
                // Clears the no-record background that an earlier onEmpty may have set.
                recyclerView.setBackgroundResource(R.color.transparent);
				// The adapter is created on the first data and then reused, keeping the type it
				// was built with.
				if (adapter == null) {
					adapter = new StockTransferAdapter(fragmentType,getActivity());
					recyclerView.setAdapter(adapter);
				}
				adapter.stocks = thirdBoardStocks;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEmpty() {
				recyclerView.setBackgroundResource(R.drawable.norecord);
			}

			@Override
			public void onStart() {
				getLoadingDialog().show();
			}

			@Override
			public void onFinish() {
				getLoadingDialog().dismiss();
			}
		};

		loader.requestStocks(fragmentType);

		return rootView;
	}

	public final class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingDecoration(Context context) {
			spacing = context.getResources().getDimensionPixelSize(R.dimen.dip10);
		}

		@Override
		public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.bottom = spacing;
			// The colour is set on each offset pass, so the gap below each row shows the
			// RecyclerView's own background.
			view.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
}
