/*
 * Menu screen that lists the TradeVoteMenu string array, each entry numbered "1.", "2." and so on.
 * On a tap it removes the number from the row text and compares the rest with two string
 * resources. One match opens the shareholder meeting choice screen, the other opens
 * TradeQueryActivity with id 12886, mark_type 1 and the item name. Any other item does nothing.
 * The header uses the meeting string as its title, and the button tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/** 投票列表选择 */
public class VoteListMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	private MenuAdapter adapter;

	@Override
	public void init(Bundle icicle) {
		super.init(icicle);
		setContentView(R.layout.trademenu_layout);
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		String items[] = getResources().getStringArray(R.array.TradeVoteMenu);
		// Numbering example: {"X","Y"} becomes {"1.X","2.Y"}; the click handler relies on this
		// "n." prefix to recover the name.
		for(int i = 0; i < items.length; i++){
			items[i] = (i+1)+"."+items[i];
		}
		adapter = new MenuAdapter(this,items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}
	
	@Override
	protected void changeLookFace(LookFace mLookFace) {
		super.changeLookFace(mLookFace);
		header.refreshLookFace();
	}

	/** ListView点击监听 */
	final class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String name = tv.getText().toString();
			// Cuts everything up to and including the first dot, so "2.Y" gives "Y". A text with
			// no dot gives -1 here, and substring(0) keeps the whole text.
			int num = name.indexOf(".");
			name = name.substring(num+1,name.length());
			Resources res = getResources();
			String value = res.getString(R.string.TradeMenu_VoteShareholderMeeting);
			// Matching is by the resource text, so the menu array entries must equal these strings
			// exactly for a tap to do anything.
			if (name.equals(value)) {
				startActivity(com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen.class);				
			} else if(name.equals(res.getString(R.string.TradeMenu_VoteShareholderMeeting_Result))){
				Bundle bundle = new Bundle();
				// These extras set up TradeQueryActivity: 12886 as the query id, 1 as the mark
				// type, and the stripped name.
				bundle.putInt("id_Mark", 12886);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", name);
				startActivity(TradeQueryActivity.class,bundle);
			}
		}
	}

	/** 自定义Adapter */
	final class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String items[];

		public MenuAdapter(Context context, String[] items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and given a holder only when no recycled view exists; both paths
			// then read the holder from the tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.ui_expandable_child3, null);
				ViewHolder holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.child_tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.label.setText(this.items[position]);
			return convertView;
		}

		final class ViewHolder {
			TextView label;
			ImageView icon;
		}
	}

	@Override
	public boolean onHeaderClick(View v) {
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		// The title is the same string the click handler compares against for the meeting entry.
		String value = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
		hc.flags = 40;
		hc.title = value;
		hc.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
}
