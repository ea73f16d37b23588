/*
 * Screen for arranging option strings between a shown list and a hidden list. Tapping a row's icon
 * moves that string to the other list. Reset reloads both lists from AppConfig after resetOptions.
 * OK copies both lists into AppConfig's arrays and stores them in AppDatabase under two keys. The
 * two adapters share the activity's inflater and read and edit each other's item lists.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

public class OptionSetting extends BaseActivity implements View.OnClickListener{
	
	private ListView settingList;
	private ListView hideList;

	OptionAdapter settingAdapter;
	OptionAdapter hideAdapter;

	private LayoutInflater inflater;
	
	private TextView resetView;
	private TextView okView;
	
	//头菜单
	private View headMenuLeftView;
	
	private View headerView;
	
	@Override
	protected void changeLookFace(LookFace newLookFace) {
		// Only the header background follows the theme; headerView is null until init has run,
		// hence the checks.
		super.changeLookFace(newLookFace);
		if (newLookFace != null) {
			switch (newLookFace) {
			
			case BLACK:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void init(Bundle savesInstanceState) {

		setContentView(R.layout.option_setting_activity);

		//找控件
		headerView = findViewById(R.id.header);
		headMenuLeftView = findViewById(R.id.head_menu_left);
		headMenuLeftView.setOnClickListener(this);
		
		resetView = (TextView)findViewById(R.id.reset);
		okView = (TextView)findViewById(R.id.ok);
		settingList = (ListView) findViewById(R.id.set_lv);
		hideList = (ListView) findViewById(R.id.hide_lv);

		// Mode 0 marks the shown list and mode 1 the hidden list; getView and the icon clicks
		// branch on it.
		settingAdapter = new OptionAdapter(this, 0);
		hideAdapter = new OptionAdapter(this, 1);
		settingList.setAdapter(settingAdapter);
		hideList.setAdapter(hideAdapter);

		resetView.setOnClickListener(this);
		okView.setOnClickListener(this);
		
		//设置数据
		settingAdapter.setItems(AppConfig.getInstance().getSetOptions());
		hideAdapter.setItems(AppConfig.getInstance().getHiddenOptions());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			this.finish();
		}
		else if (id == R.id.reset) {
			// resetOptions runs first so that both getters return the reset lists.
			AppConfig.getInstance().resetOptions();
			settingAdapter.setItems(AppConfig.getInstance().getSetOptions());
			hideAdapter.setItems(AppConfig.getInstance().getHiddenOptions());
		} 
		else if (id == R.id.ok) {
			AppConfig config = AppConfig.getInstance();
			List<String> setList = settingAdapter.items;
			List<String> delList = hideAdapter.items;
			// The arrays are built from the adapters' current lists, so moves since the last reset
			// or load are kept.
			config.setOptions = setList.toArray(new String[setList.size()]);
			config.hiddenOptions = delList.toArray(new String[delList.size()]);
			AppDatabase database = AppDatabase.getInstance();
			database.putStringArray("OPTION_PARAMS_SET", config.setOptions);
			database.putStringArray("OPTION_PARAMS_DEL", config.hiddenOptions);
			// The two put calls take effect in the database through this save.
			database.save();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Each instance also reaches the other adapter through the outer fields, so both must exist
	 * before any row is tapped.
	 */
	final class OptionAdapter extends BaseAdapter {

		Context context;
		int mode = 0;
		List<String> items = new ArrayList<String>();

		public void setItems(List<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public OptionAdapter(Context context, int mode) {
			this.context = context;
			this.mode = mode;
			// Each construction overwrites the shared outer inflater with the one from the same
			// context.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so they change whenever an item moves.
			return position;
		}

		final class ViewHolder {
			ImageView image;
			TextView text;

		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows are made only when the list has no recycled view; otherwise the holder
				// from the tag is reused.
				convertView = inflater.inflate(R.layout.option_setting_list_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.set_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(items.get(position));
			if (mode == 0) {
				//前四项为固定项，不可删除
				if(position==0||position==1||position==2||position==3){
					holder.image.setImageResource(R.drawable.deleta_not_option);
				}
				else{
					holder.image.setImageResource(R.drawable.deleta_option);
				}
			} else {
				holder.image.setImageResource(R.drawable.add_option);
			}
			// The position goes into the icon's tag on every bind, because a recycled icon would
			// otherwise report the row it showed before.
			holder.image.setTag(R.id.tag_first, position);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag(R.id.tag_first);
					// The first four rows of the shown list stay fixed; a tap on them does
					// nothing.
					if(mode==0&&(position==0||position==1||position==2||position==3)){
						return;
					}
					String temp;
					if (mode == 0) {
						temp = settingAdapter.items.remove(position);
						// The target slot is the item's index in allOptions minus its old
						// position, floored at 0. For example, index 7 removed from position 5 is
						// inserted at 2, and an unknown string, which gets index 0, goes to the
						// front.
						int locate = Math.max(0, indexOf(temp) - position);
						hideAdapter.items.add(locate, temp);
					} else {
						temp = hideAdapter.items.remove(position);
						int locate = Math.max(0, indexOf(temp) - position);
						settingAdapter.items.add(locate, temp);
					}
					// Both lists changed, so both adapters redraw.
					settingAdapter.notifyDataSetChanged();
					hideAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}
	
	//在全部选项中查找位置，找不到时提示并返回0
	final int indexOf(String string) {
		// Linear search with equals, so only the first matching entry's index is returned.
		for (int i = 0; i < AppConfig.getInstance().allOptions.length; i++) {
			if (AppConfig.getInstance().allOptions[i].equals(string)) {
				return i;
			}
		}
		Toast.makeText(this, "设置异常", Toast.LENGTH_LONG).show();
		return 0;
	}
}
