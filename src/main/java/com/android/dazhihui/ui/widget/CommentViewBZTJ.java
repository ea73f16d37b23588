/*
 * Renders a vertical list of comment floors, each inflated from comment_floor_bztj and bound to
 * one JsonPLItem. setMainData appends items to the public comments list and calls addFloor only
 * for the new ones. It passes each item's list index as the child index, so children and list stay
 * aligned as long as nothing else inserts views. addFloor fills the name, avatar, cap, content,
 * time and badge views, links author taps to BrowserActivity, and inserts the floor. The
 * constructors cache today's date and the avatar setting that addFloor reads later.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.JsonPLItem;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.nostra13.universalimageloader.b.c_2;
import com.nostra13.universalimageloader.b.d_2;
import com.nostra13.universalimageloader.b.e_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentViewBZTJ extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Formatted once at construction as yyyy-MM-dd; addFloor compares each comment time against
	 * it, so a view kept past midnight still labels the previous day's comments as today.
	 */
	private String today;
	/**
	 * Read from the show_user_avatar_by_wifi setting; when it is 1, addFloor requests avatars only
	 * while the network type is 1, and any other value requests them always.
	 */
	private int avatarLoadMode = 0;
	private AppDatabase settings = AppDatabase.getInstance();
	private c_2 displayOptions;
	private JsonPLItem mainItem;
	/** 评论 */
	public List<JsonPLItem> comments = new ArrayList();

	public CommentViewBZTJ(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		avatarLoadMode = settings.getInt("show_user_avatar_by_wifi", 0);
		c_2.a_2 displayOptionsBuilder = new c_2.a_2();
		displayOptionsBuilder.b = R.drawable.icon_homehead;
		displayOptionsBuilder.c = R.drawable.icon_homehead;
		displayOptionsBuilder.h = true;
		displayOptionsBuilder.i = true;
		displayOptions = displayOptionsBuilder.a();
	}

	public CommentViewBZTJ(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		avatarLoadMode = settings.getInt("show_user_avatar_by_wifi", 0);
		c_2.a_2 displayOptionsBuilder = new c_2.a_2();
		displayOptionsBuilder.b = R.drawable.icon_homehead;
		displayOptionsBuilder.c = R.drawable.icon_homehead;
		displayOptionsBuilder.h = true;
		displayOptionsBuilder.i = true;
		displayOptions = displayOptionsBuilder.a();
	}

	public CommentViewBZTJ(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		avatarLoadMode = settings.getInt("show_user_avatar_by_wifi", 0);
		c_2.a_2 displayOptionsBuilder = new c_2.a_2();
		displayOptionsBuilder.b = R.drawable.icon_homehead;
		displayOptionsBuilder.c = R.drawable.icon_homehead;
		displayOptionsBuilder.h = true;
		displayOptionsBuilder.i = true;
		displayOptions = displayOptionsBuilder.a();
	}

	/**
	 *  设置评论数据
	 * @param mCmts
	 */
	public void setMainData(ArrayList<JsonPLItem> mCmts) {
		// Remembering the old size lets the loop build views only for the items just appended, so
		// repeated calls add comments without duplicating earlier floors; for example, 10 existing
		// plus 5 new builds floors at indices 10 to 14.
		int size = comments.size();
		comments.addAll(mCmts);
		
	 
		if (comments != null && comments.size() > 0) {
			for (int i = size; i < comments.size(); i++) {
				addFloor(comments.get(i), i, true);
			}
		}
	}

	/**
	 *  添加一条评论楼层视图
	 * @param item
	 * @param position
	 * @param isMain
	 */
	public final void addFloor(final JsonPLItem item, int position, boolean isMain) {
		if (item == null || comments == null) {
			return;
		}
		ViewGroup floor = (ViewGroup) inflater.inflate(R.layout.comment_floor_bztj, null);
		TextView hotCoommentView = (TextView) floor.findViewById(R.id.hotComment_tag);
		hotCoommentView.setVisibility(View.GONE);

		ImageView avatarView = (ImageView) floor.findViewById(R.id.floor_user_icon);
		TextView floor_name = (TextView) floor.findViewById(R.id.floor_name);
		TextView floor_cap = (TextView) floor.findViewById(R.id.floor_cap);
		TextView floor_content = (TextView) floor.findViewById(R.id.floor_content);
		TextView floor_date = (TextView) floor.findViewById(R.id.floor_date_bztj);
		View icon_v = (View)floor.findViewById(R.id.floor_user_icon_v);
		TextView floor_lvl = (TextView)floor.findViewById(R.id.floor_lvl);
		View floor_hg = floor.findViewById(R.id.floor_hg);
		View floor_bz = floor.findViewById(R.id.floor_bz);

		floor_name.setText(item.getIp());
		
		// Tapping the name opens the author link in BrowserActivity through the nexturl extra; an
		// empty or null link does nothing. The avatar listener below behaves the same way.
		floor_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nexturl = item.getAuthorlink();
				if(TextUtils.isEmpty(nexturl)){
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", nexturl);
				// 网页地址
				intent.putExtras(bundle);
				intent.setClass(context, BrowserActivity.class);
				context.startActivity(intent);
			}
		});
		// The image loader configuration is built from the application context and applied here,
		// before the avatar request below, whenever the d_2 check returns false.
		if (!d_2.a().b()) {
			// UIL配置
			e_2.a_2 configBuilder = new e_2.a_2(DzhApplication.getInstance().getApplicationContext()).a();
			configBuilder.b = true;
			e_2 config = configBuilder.a(new com.nostra13.universalimageloader.a.a.b.c_2()).a(com.nostra13.universalimageloader.b.a.g.b).b();
			d_2.a().a(config);
		}
		// With mode 1 and a network type other than 1, no request is made and the avatar view
		// keeps whatever the layout gives it.
		if (avatarLoadMode != 1 || NetworkManager.getInstance().networkType == 1) {
			d_2.a().a(item.getAvatar(), avatarView, displayOptions);
		}
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nexturl = item.getAuthorlink();
				if(TextUtils.isEmpty(nexturl)){
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", nexturl);
				// 网页地址
				intent.putExtras(bundle);
				intent.setClass(context, BrowserActivity.class);
				context.startActivity(intent);
			}
		});
		// The blue cap label is shown only for non-empty text, so a missing cap leaves no empty
		// badge.
		if (item.getCap() != null && !item.getCap().isEmpty()) {
			floor_cap.setText(item.getCap());
			floor_cap.setBackgroundResource(R.drawable.guh_cap_blue);
			floor_cap.setVisibility(View.VISIBLE);
		} else {
			floor_cap.setVisibility(View.GONE);
		}

		floor_content.setText(item.getContent());
		String date = item.getOtime();
		// Times are read by position in yyyy-MM-dd HH:mm form: a time from today shows 今日 plus
		// characters 11 to 16 (HH:mm); other non-empty times show characters 5 to 16 (MM-dd
		// HH:mm), dropping the year.
		if (date.startsWith(today)) {
			floor_date.setText("今日 " + date.subSequence(11, 16));
		} else if (!"".equals(date))
			floor_date.setText(date.subSequence(5, 16));

		// V equal to "1" shows the verified icon and turns the name red; a non-empty lvl other
		// than "0" shows, for example, L3 for "3"; BZ "1" shows floor_bz and "2" shows floor_hg,
		// each hiding the other. Without attr every badge is hidden.
		if(item.attr != null){
			if(!TextUtils.isEmpty(item.attr.V) && item.attr.V.equals("1")){
				icon_v.setVisibility(View.VISIBLE);
				floor_name.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				icon_v.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(item.attr.lvl) && !item.attr.lvl.equals("0")){
				floor_lvl.setVisibility(View.VISIBLE);
				floor_lvl.setText("L" + item.attr.lvl);
			} else {
				floor_lvl.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(item.attr.BZ) && item.attr.BZ.equals("1")){
				floor_bz.setVisibility(View.VISIBLE);
				floor_hg.setVisibility(View.GONE);
			} else if(!TextUtils.isEmpty(item.attr.BZ) && item.attr.BZ.equals("2")){
				floor_bz.setVisibility(View.GONE);
				floor_hg.setVisibility(View.VISIBLE);
			} else {
				floor_hg.setVisibility(View.GONE);
				floor_bz.setVisibility(View.GONE);
			}
		} else {
			icon_v.setVisibility(View.GONE);
			floor_lvl.setVisibility(View.GONE);
			floor_hg.setVisibility(View.GONE);
			floor_bz.setVisibility(View.GONE);
		}
		
		// position is a child index; setMainData passes the item's index in comments, so floors
		// appear in list order.
		this.addView(floor, position);
		// A floor inserted with isMain false hides the hot-comment tag of the child right after
		// it. If the new floor is the last child, there is no next view and nothing changes.
		if (!isMain) {
			int n = this.getChildCount();
			if (position + 1 > n) {
				return;
			} else {
				View view = this.getChildAt(position + 1);
				if (view == null) {
					return;
				}
				TextView linearLayout = (TextView) view.findViewById(R.id.hotComment_tag);
				if (linearLayout == null) {
					return;
				} else {
					linearLayout.setVisibility(View.GONE);
				}
			}

		}
	}
	
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
	/**
	 *  设置当前主评论数据JsonPLItem.
	 */
	public void setMainItem(JsonPLItem data){
		// Only the first non-null item is kept; null arguments and every later call leave mainItem
		// unchanged.
		if(data == null){
			return ;
		}
		
		if(mainItem == null){
			mainItem = data;
		}
	}
}
