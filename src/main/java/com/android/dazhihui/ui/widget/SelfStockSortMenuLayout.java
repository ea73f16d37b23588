/*
 * Builds the header strip above a self-stock list: sixteen sortable column headers, each with a
 * label and an ascending and a descending arrow, plus edit, cancel-sort and more-minute controls.
 * The constructor inflates the layout, looks up every child, sizes the columns, prepares the arrow
 * bitmaps and registers this layout as the click listener. The sort mode is kept in the linked
 * HomeViewFragment, not here. onClick reads the mode with getSortMode, writes the next one with
 * setSortMode and asks the fragment to refreshSelfStockList, and refreshSortState then redraws the
 * header from that mode. applyTheme restyles for the black or white theme and then reapplies the
 * highlight.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.HomeViewFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreMinuteActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.Functions;

public class SelfStockSortMenuLayout extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Codes for setScrollArrowsVisible: 0 shows both edge arrows, 1 hides only the left arrow and
	 * 2 hides only the right one.
	 */
	private static final int SCROLL_HOME = 0;
	private static final int SCROLL_RIGHT_END = 1;
	private static final int SCROLL_LEFT_END = 2;
	/**
	 * Owner of the sort mode and of the list, set through setHomeViewFragment. While it is null,
	 * onClick and refreshSortState return at once, so the header keeps the unsorted look the
	 * constructor drew.
	 */
	public HomeViewFragment homeViewFragment;

	/**
	 * The sixteen clickable column headers. Each one has a label and two arrow images declared
	 * below. The constructor sets each header's width to itemWidth and makes this layout its click
	 * listener.
	 */
	public View zxSortView;
	// 涨幅排序
	public View zfSortView;
	// 涨跌排序
	public View zdeSortView;
	// 成交量排序
	public View cjlSortView;
	// 成交额排序
	public View cjeSortView;
	// 最高排序
	public View zgSortView;

	// 最低排序
	public View zdSortView;
	// 振幅排序
	public View zhenfuSortView;
	// 昨收排序
	public View zsSortView;
	// 换手排序
	public View hsSortView;
	// 量比排序
	public View lbSortView;
	// 委比排序
	public View wbSortView;
	// 市盈排序
	public View sySortView;
	// 市净排序
	public View sjSortView;
	// 总市值排序
	public View zszSortView;
	// 流通市值排序
	public View ltszSortView;

	/**
	 * The constructing context, used to tint drawables and to start the edit and more-minute
	 * activities from onClick.
	 */
	public Context context;

	private LayoutInflater inflater;
	/**
	 * Pixel width of every sortable header. It is computed once in the constructor and is public,
	 * so other classes can read it.
	 */
	public int itemWidth;

	/**
	 * applyTheme restyles these controls only when dividerView was found in the inflated layout.
	 */
	private View dividerView;
	/**
	 * Shown only while no sort is active, and hidden even then when the capital group is selected.
	 * cancelSortView is its counterpart and is visible only while a sort is active.
	 */
	private View editSelfstockView;
	private View cancelSortView;
	private TextView moreTextView;
	private TextView editSelfstockTextView;
	private ImageView moreMinuteImage;
	private LinearLayout moreMinuteLayout;

	private ImageView cancelSortImage;
	private ImageView editSelfstockImage;
	/**
	 * The scroller found under list_header_scroll and the two edge arrow images that
	 * setScrollArrowsVisible toggles.
	 */
	private MyHorizontalScrollView listHeaderScrollView;
	private ImageView leftArrowImage, rightArrowImage;

	/**
	 * Per-column labels. setHeaderTextColor paints all of them with one color, and
	 * refreshSortState then repaints the active column with selectedTextColor.
	 */
	private TextView zxSortText;
	private TextView zfSortText;
	private TextView zdeSortText;
	private TextView cjlSortText;
	private TextView cjeSortText;
	private TextView zgSortText;
	private TextView zdSortText;
	private TextView zhenfuSortText;
	private TextView zsSortText;
	private TextView hsSortText;
	private TextView lbSortText;
	private TextView wbSortText;
	private TextView sySortText;
	private TextView sjSortText;
	private TextView zszSortText;
	private TextView ltszSortText;

	/**
	 * Per-column up arrows. They normally show ascArrowBitmap; only the column sorted ascending
	 * gets ascArrowPressedBitmap.
	 */
	private ImageView zxSortAscImage;
	private ImageView zfSortAscImage;
	private ImageView zdeSortAscImage;
	private ImageView cjlSortAscImage;
	private ImageView cjeSortAscImage;
	private ImageView zgSortAscImage;
	private ImageView zdSortAscImage;
	private ImageView zhenfuSortAscImage;
	private ImageView zsSortAscImage;
	private ImageView hsSortAscImage;
	private ImageView lbSortAscImage;
	private ImageView wbSortAscImage;
	private ImageView sySortAscImage;
	private ImageView sjSortAscImage;
	private ImageView zszSortAscImage;
	private ImageView ltszSortAscImage;

	/**
	 * Per-column down arrows. They normally show descArrowBitmap; only the column sorted
	 * descending gets descArrowPressedBitmap.
	 */
	private ImageView zxSortDescImage;
	private ImageView zfSortDescImage;
	private ImageView zdeSortDescImage;
	private ImageView cjlSortDescImage;
	private ImageView cjeSortDescImage;
	private ImageView zgSortDescImage;
	private ImageView zdSortDescImage;
	private ImageView zhenfuSortDescImage;
	private ImageView zsSortDescImage;
	private ImageView hsSortDescImage;
	private ImageView lbSortDescImage;
	private ImageView wbSortDescImage;
	private ImageView sySortDescImage;
	private ImageView sjSortDescImage;
	private ImageView zszSortDescImage;
	private ImageView ltszSortDescImage;

	/**
	 * All four are built once in the constructor by rotating right-pointing arrow drawables a
	 * quarter turn: +90 degrees for the descending pair and -90 for the ascending pair. The
	 * pressed pair comes from the press drawable and marks the active column.
	 */
	private Bitmap descArrowBitmap;
	private Bitmap ascArrowBitmap;
	private Bitmap descArrowPressedBitmap;
	private Bitmap ascArrowPressedBitmap;

	/**
	 * headerTextColor is the normal label color. It starts at the black-theme value and applyTheme
	 * replaces it. selectedTextColor is fixed at construction; it colors the active column in both
	 * themes and tints the cancel icon.
	 */
	private int headerTextColor;
	private int selectedTextColor;

	/**
	 * Returns the scroller found under list_header_scroll. This class registers no listener on it.
	 */
	public MyHorizontalScrollView getListHeaderScrollView() {
		return listHeaderScrollView;
	}

	public SelfStockSortMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters here: children are looked up first, the arrow bitmaps are created before
	 * updateSortIcons paints them, and widths are written last onto the params of views already
	 * found.
	 */
	public SelfStockSortMenuLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Inflating with this layout as the parent attaches the children at once, so every
		// findViewById below works without waiting for onFinishInflate.
		this.inflater.inflate(R.layout.selfstock_sort_menu_layout, this);
		// These ids must exist in the inflated layout. A missing one leaves a null field, and the
		// later setOnClickListener, setTextColor or setVisibility calls on it would throw
		// NullPointerException.
		this.dividerView = findViewById(R.id.divider);
		this.cancelSortView = findViewById(R.id.cancel_sort);
		this.moreTextView = (TextView) findViewById(R.id.tvMore);
		this.editSelfstockTextView = (TextView) findViewById(R.id.edit_selfstock_text);

		this.moreMinuteImage = (ImageView) findViewById(R.id.more_minte);
		this.moreMinuteLayout = (LinearLayout) findViewById(R.id.layMoreMin);

		this.cancelSortImage = (ImageView) findViewById(R.id.cancel_sort_image);
		this.editSelfstockImage = (ImageView) findViewById(R.id.edit_selfstock_image);

		this.editSelfstockView = findViewById(R.id.edit_selfstock);
		this.listHeaderScrollView = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll);
		this.leftArrowImage = (ImageView) findViewById(R.id.left_iv);
		this.rightArrowImage = (ImageView) findViewById(R.id.right_iv);

		// Headers, labels and arrows are found through parallel ids: name_sort, name_sort_text,
		// name_sort_asc and name_sort_desc for each column name.
		zxSortView = findViewById(R.id.zx_sort);
		zfSortView = findViewById(R.id.zf_sort);
		zdeSortView = findViewById(R.id.zde_sort);
		cjlSortView = findViewById(R.id.cjl_sort);
		cjeSortView = findViewById(R.id.cje_sort);
		zgSortView = findViewById(R.id.zg_sort);
		zdSortView = findViewById(R.id.zd_sort);
		zhenfuSortView = findViewById(R.id.zhenfu_sort);
		zsSortView = findViewById(R.id.zs_sort);
		hsSortView = findViewById(R.id.hs_sort);
		lbSortView = findViewById(R.id.lb_sort);
		wbSortView = findViewById(R.id.wb_sort);
		sySortView = findViewById(R.id.sy_sort);
		sjSortView = findViewById(R.id.sj_sort);
		zszSortView = findViewById(R.id.zsz_sort);
		ltszSortView = findViewById(R.id.ltsz_sort);

		zxSortText = (TextView) findViewById(R.id.zx_sort_text);
		zfSortText = (TextView) findViewById(R.id.zf_sort_text);
		zdeSortText = (TextView) findViewById(R.id.zde_sort_text);
		cjlSortText = (TextView) findViewById(R.id.cjl_sort_text);
		cjeSortText = (TextView) findViewById(R.id.cje_sort_text);
		zgSortText = (TextView) findViewById(R.id.zg_sort_text);
		zdSortText = (TextView) findViewById(R.id.zd_sort_text);
		zhenfuSortText = (TextView) findViewById(R.id.zhenfu_sort_text);
		zsSortText = (TextView) findViewById(R.id.zs_sort_text);
		hsSortText = (TextView) findViewById(R.id.hs_sort_text);
		lbSortText = (TextView) findViewById(R.id.lb_sort_text);
		wbSortText = (TextView) findViewById(R.id.wb_sort_text);
		sySortText = (TextView) findViewById(R.id.sy_sort_text);
		sjSortText = (TextView) findViewById(R.id.sj_sort_text);
		zszSortText = (TextView) findViewById(R.id.zsz_sort_text);
		ltszSortText = (TextView) findViewById(R.id.ltsz_sort_text);

		zxSortAscImage = (ImageView) findViewById(R.id.zx_sort_asc);
		zfSortAscImage = (ImageView) findViewById(R.id.zf_sort_asc);
		zdeSortAscImage = (ImageView) findViewById(R.id.zde_sort_asc);
		cjlSortAscImage = (ImageView) findViewById(R.id.cjl_sort_asc);
		cjeSortAscImage = (ImageView) findViewById(R.id.cje_sort_asc);
		zgSortAscImage = (ImageView) findViewById(R.id.zg_sort_asc);
		zdSortAscImage = (ImageView) findViewById(R.id.zd_sort_asc);
		zhenfuSortAscImage = (ImageView) findViewById(R.id.zhenfu_sort_asc);
		zsSortAscImage = (ImageView) findViewById(R.id.zs_sort_asc);
		hsSortAscImage = (ImageView) findViewById(R.id.hs_sort_asc);
		lbSortAscImage = (ImageView) findViewById(R.id.lb_sort_asc);
		wbSortAscImage = (ImageView) findViewById(R.id.wb_sort_asc);
		sySortAscImage = (ImageView) findViewById(R.id.sy_sort_asc);
		sjSortAscImage = (ImageView) findViewById(R.id.sj_sort_asc);
		zszSortAscImage = (ImageView) findViewById(R.id.zsz_sort_asc);
		ltszSortAscImage = (ImageView) findViewById(R.id.ltsz_sort_asc);

		zxSortDescImage = (ImageView) findViewById(R.id.zx_sort_desc);
		zfSortDescImage = (ImageView) findViewById(R.id.zf_sort_desc);
		zdeSortDescImage = (ImageView) findViewById(R.id.zde_sort_desc);
		cjlSortDescImage = (ImageView) findViewById(R.id.cjl_sort_desc);
		cjeSortDescImage = (ImageView) findViewById(R.id.cje_sort_desc);
		zgSortDescImage = (ImageView) findViewById(R.id.zg_sort_desc);
		zdSortDescImage = (ImageView) findViewById(R.id.zd_sort_desc);
		zhenfuSortDescImage = (ImageView) findViewById(R.id.zhenfu_sort_desc);
		zsSortDescImage = (ImageView) findViewById(R.id.zs_sort_desc);
		hsSortDescImage = (ImageView) findViewById(R.id.hs_sort_desc);
		lbSortDescImage = (ImageView) findViewById(R.id.lb_sort_desc);
		wbSortDescImage = (ImageView) findViewById(R.id.wb_sort_desc);
		sySortDescImage = (ImageView) findViewById(R.id.sy_sort_desc);
		sjSortDescImage = (ImageView) findViewById(R.id.sj_sort_desc);
		zszSortDescImage = (ImageView) findViewById(R.id.zsz_sort_desc);
		ltszSortDescImage = (ImageView) findViewById(R.id.ltsz_sort_desc);

		/* 设置selfstock_sort_menu_layout宽度 */
		int offsetWidth = AppConfig2.getInstance().screenWidth;
		// AppConfig2 reports 0 when it has no screen width yet. In that case the width of the
		// default display, read through WindowManager, is used instead.
		if (offsetWidth == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			offsetWidth = screenWidth;
		}

		// Each column takes half of what is left after the fixed left column, so two columns plus
		// the left column add up to the screen width. Example: a 1080 px screen with a 300 px left
		// column gives (1080 - 300) / 2 = 390. Integer division drops the odd pixel, so a 1081 px
		// screen also gives 390.
		itemWidth = (offsetWidth - getResources().getDimensionPixelOffset(
				R.dimen.home_view_self_list_left_view_width)) / 2;

		// One right-pointing arrow is decoded and then rotated, which gives both the up and the
		// down glyph from a single image.
		Bitmap arrowOrigin = BitmapFactory.decodeResource(getResources(),
				R.drawable.tbl_arrow_right);

		// A fresh Matrix is made for each rotation because postRotate adds to the current
		// transform. Reusing one matrix would turn the later -90 call into a net rotation of 0
		// degrees, and the ascending arrow would still point right.
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		descArrowBitmap = Bitmap.createBitmap(arrowOrigin, 0, 0,
				arrowOrigin.getWidth(), arrowOrigin.getHeight(), matrix, true);
		matrix = new Matrix();
		matrix.postRotate(-90);
		ascArrowBitmap = Bitmap.createBitmap(arrowOrigin, 0, 0,
				arrowOrigin.getWidth(), arrowOrigin.getHeight(), matrix, true);

		// Same derivation for the pressed look, with arrowOrigin reassigned to the press drawable.
		arrowOrigin = BitmapFactory.decodeResource(getResources(),
				R.drawable.tbl_arrow_right_press);

		matrix = new Matrix();
		matrix.postRotate(90);
		descArrowPressedBitmap = Bitmap.createBitmap(arrowOrigin, 0, 0,
				arrowOrigin.getWidth(), arrowOrigin.getHeight(), matrix, true);
		matrix = new Matrix();
		matrix.postRotate(-90);
		ascArrowPressedBitmap = Bitmap.createBitmap(arrowOrigin, 0, 0,
				arrowOrigin.getWidth(), arrowOrigin.getHeight(), matrix, true);

		// The three non-sort controls. onClick tells them apart by view id.
		moreMinuteLayout.setOnClickListener(this);
		editSelfstockView.setOnClickListener(this);
		cancelSortView.setOnClickListener(this);

		// Paints the unpressed arrows on every column. The bitmaps above must already exist, or
		// every image would be set to null.
		updateSortIcons();

		// Every sort header sends its clicks to onClick, which picks the column from the view id.
		zxSortView.setOnClickListener(this);
		zfSortView.setOnClickListener(this);
		zdeSortView.setOnClickListener(this);
		cjlSortView.setOnClickListener(this);
		cjeSortView.setOnClickListener(this);
		zgSortView.setOnClickListener(this);
		zdSortView.setOnClickListener(this);
		zhenfuSortView.setOnClickListener(this);
		zsSortView.setOnClickListener(this);
		hsSortView.setOnClickListener(this);
		lbSortView.setOnClickListener(this);
		wbSortView.setOnClickListener(this);
		sySortView.setOnClickListener(this);
		sjSortView.setOnClickListener(this);
		zszSortView.setOnClickListener(this);
		ltszSortView.setOnClickListener(this);

		// The starting colors match the black theme until applyTheme replaces headerTextColor. The
		// cancel icon is tinted once here, and neither theme branch tints it again.
		headerTextColor = getResources().getColor(
				R.color.theme_black_stock_name);
		selectedTextColor = getResources().getColor(
				R.color.theme_white_self_stock_line);
		cancelSortImage.setImageDrawable(DrawableUtils.tintDrawable(
				this.context, R.drawable.selfstock_cancel_sort,
				selectedTextColor));

		// Widths are written into the existing LayoutParams before the first layout pass, so the
		// new size is used when the views are first measured.
		zxSortView.getLayoutParams().width = itemWidth;
		zfSortView.getLayoutParams().width = itemWidth;
		zdeSortView.getLayoutParams().width = itemWidth;
		cjlSortView.getLayoutParams().width = itemWidth;
		cjeSortView.getLayoutParams().width = itemWidth;
		zgSortView.getLayoutParams().width = itemWidth;
		zdSortView.getLayoutParams().width = itemWidth;
		zhenfuSortView.getLayoutParams().width = itemWidth;
		zsSortView.getLayoutParams().width = itemWidth;
		hsSortView.getLayoutParams().width = itemWidth;
		lbSortView.getLayoutParams().width = itemWidth;
		wbSortView.getLayoutParams().width = itemWidth;
		sySortView.getLayoutParams().width = itemWidth;
		sjSortView.getLayoutParams().width = itemWidth;
		zszSortView.getLayoutParams().width = itemWidth;
		ltszSortView.getLayoutParams().width = itemWidth;
	}

	/**
	 * Resets all sixteen columns to the unpressed arrows. refreshSortState calls it first and then
	 * swaps a pressed bitmap into the one active arrow, so after a refresh at most one arrow looks
	 * pressed.
	 */
	private void updateSortIcons() {
		zxSortAscImage.setImageBitmap(ascArrowBitmap);
		zfSortAscImage.setImageBitmap(ascArrowBitmap);
		zdeSortAscImage.setImageBitmap(ascArrowBitmap);
		cjlSortAscImage.setImageBitmap(ascArrowBitmap);
		cjeSortAscImage.setImageBitmap(ascArrowBitmap);
		zgSortAscImage.setImageBitmap(ascArrowBitmap);
		zdSortAscImage.setImageBitmap(ascArrowBitmap);
		zhenfuSortAscImage.setImageBitmap(ascArrowBitmap);
		zsSortAscImage.setImageBitmap(ascArrowBitmap);
		hsSortAscImage.setImageBitmap(ascArrowBitmap);
		lbSortAscImage.setImageBitmap(ascArrowBitmap);
		wbSortAscImage.setImageBitmap(ascArrowBitmap);
		sySortAscImage.setImageBitmap(ascArrowBitmap);
		sjSortAscImage.setImageBitmap(ascArrowBitmap);
		zszSortAscImage.setImageBitmap(ascArrowBitmap);
		ltszSortAscImage.setImageBitmap(ascArrowBitmap);

		zxSortDescImage.setImageBitmap(descArrowBitmap);
		zfSortDescImage.setImageBitmap(descArrowBitmap);
		zdeSortDescImage.setImageBitmap(descArrowBitmap);
		cjlSortDescImage.setImageBitmap(descArrowBitmap);
		cjeSortDescImage.setImageBitmap(descArrowBitmap);
		zgSortDescImage.setImageBitmap(descArrowBitmap);
		zdSortDescImage.setImageBitmap(descArrowBitmap);
		zhenfuSortDescImage.setImageBitmap(descArrowBitmap);
		zsSortDescImage.setImageBitmap(descArrowBitmap);
		hsSortDescImage.setImageBitmap(descArrowBitmap);
		lbSortDescImage.setImageBitmap(descArrowBitmap);
		wbSortDescImage.setImageBitmap(descArrowBitmap);
		sySortDescImage.setImageBitmap(descArrowBitmap);
		sjSortDescImage.setImageBitmap(descArrowBitmap);
		zszSortDescImage.setImageBitmap(descArrowBitmap);
		ltszSortDescImage.setImageBitmap(descArrowBitmap);
	}

	/**
	 * Paints all sixteen labels with one color. refreshSortState uses it to clear the old
	 * highlight before it recolors the active column.
	 */
	private void setHeaderTextColor(int color) {
		zxSortText.setTextColor(color);
		zfSortText.setTextColor(color);
		zdeSortText.setTextColor(color);
		cjlSortText.setTextColor(color);
		cjeSortText.setTextColor(color);
		zgSortText.setTextColor(color);
		zdSortText.setTextColor(color);
		zhenfuSortText.setTextColor(color);
		zsSortText.setTextColor(color);
		hsSortText.setTextColor(color);
		lbSortText.setTextColor(color);
		wbSortText.setTextColor(color);
		sySortText.setTextColor(color);
		sjSortText.setTextColor(color);
		zszSortText.setTextColor(color);
		ltszSortText.setTextColor(color);
	}

	/**
	 * Gives all sixteen headers the same background resource, which applyTheme chooses per theme.
	 */
	private void setHeaderButtonBg(int resId) {
		zxSortView.setBackgroundResource(resId);
		zfSortView.setBackgroundResource(resId);
		zdeSortView.setBackgroundResource(resId);
		cjlSortView.setBackgroundResource(resId);
		cjeSortView.setBackgroundResource(resId);
		zgSortView.setBackgroundResource(resId);
		zdSortView.setBackgroundResource(resId);
		zhenfuSortView.setBackgroundResource(resId);
		zsSortView.setBackgroundResource(resId);
		hsSortView.setBackgroundResource(resId);
		lbSortView.setBackgroundResource(resId);
		wbSortView.setBackgroundResource(resId);
		sySortView.setBackgroundResource(resId);
		sjSortView.setBackgroundResource(resId);
		zszSortView.setBackgroundResource(resId);
		ltszSortView.setBackgroundResource(resId);
	}

	/**
	 * The arguments are the raw codes 0, 1 and 2. INVISIBLE keeps each arrow's space, so the
	 * header does not shift when an arrow hides. Example: 2 leaves the left arrow visible and
	 * hides the right one. A value such as 5 matches no branch and changes nothing.
	 */
	public final void setScrollArrowsVisible(int which) {
		if (which == SCROLL_HOME) {
			leftArrowImage.setVisibility(View.VISIBLE);
			rightArrowImage.setVisibility(View.VISIBLE);
		} else if (which == SCROLL_RIGHT_END) {
			leftArrowImage.setVisibility(View.INVISIBLE);
			rightArrowImage.setVisibility(View.VISIBLE);
		} else if (which == SCROLL_LEFT_END) {
			leftArrowImage.setVisibility(View.VISIBLE);
			rightArrowImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * No child lookup happens here, because the constructor has already found every child after
	 * inflating.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * A null theme leaves the header unchanged, and any theme other than BLACK or WHITE falls to
	 * default and changes nothing. Each branch sets headerTextColor before using it, because
	 * setHeaderTextColor and the later refreshSortState both read that field.
	 */
	public final void applyTheme(LookFace theme) {
		if (null == theme) {
			return;
		}
		switch (theme) {
		case BLACK:
			// All restyling depends on dividerView being present. Without it this branch changes
			// nothing, not even headerTextColor.
			if (dividerView != null) {
				dividerView
						.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				headerTextColor = getResources().getColor(
						R.color.theme_black_stock_name);
				moreTextView.setTextColor(headerTextColor);
				editSelfstockTextView.setTextColor(headerTextColor);
				// The black theme tints the edit icon with the label color. The white branch
				// instead uses the drawable with its tint cleared.
				editSelfstockImage.setImageDrawable(DrawableUtils
						.tintDrawable(this.context,
								R.drawable.selfstock_menu_edit_image,
								headerTextColor));
				editSelfstockView
						.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				cancelSortView
						.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				moreMinuteImage.setImageResource(R.drawable.more_minte_black);
				// Resetting every label color wipes out the active-column highlight, so
				// refreshSortState must run after it to repaint the selected label and arrow.
				setHeaderTextColor(headerTextColor);
				setHeaderButtonBg(R.drawable.theme_black_gridview_selected_bg);
				refreshSortState();
			}
			break;
		case WHITE:
			if (dividerView != null) {
				// The white theme gives the divider a plain color, while the black branch uses a
				// drawable.
				dividerView
						.setBackgroundColor(getResources()
								.getColor(
										R.color.theme_white_market_list_head_divider));
				headerTextColor = getResources().getColor(
						R.color.theme_white_stock_name);
				moreTextView.setTextColor(headerTextColor);
				editSelfstockTextView.setTextColor(headerTextColor);
				editSelfstockImage.setImageDrawable(DrawableUtils
						.getDrawableClearTint(this.context,
								R.drawable.selfstock_menu_edit_image));
				editSelfstockView
						.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				cancelSortView
						.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				moreMinuteImage.setImageResource(R.drawable.more_minte_white);
				setHeaderTextColor(headerTextColor);
				setHeaderButtonBg(R.drawable.theme_white_gridview_selected_bg);
				refreshSortState();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The setter does not redraw anything. The header shows the fragment's mode only after the
	 * next refreshSortState.
	 */
	public void setHomeViewFragment(HomeViewFragment homeViewFragment) {
		this.homeViewFragment = homeViewFragment;
	}

	/**
	 * Each sort header cycles its own column through three states. Any mode that belongs to
	 * another column, or no sort at all, goes to this column's DESC mode; DESC goes to ASC; ASC
	 * goes back to NONE. Example: with ZF_ASC active, tapping zx gives ZX_DESC, a second tap gives
	 * ZX_ASC and a third gives NONE. After each change the fragment refreshes its list and the
	 * header is redrawn.
	 */
	@Override
	public void onClick(View view) {
		if (view == null || homeViewFragment == null) {
			return;
		}

		// The mode is read once before branching, and every branch compares against this snapshot.
		HomeViewAdapter.SortMode mode = homeViewFragment.getSortMode();
		int clickId = view.getId();
		// Cancel is the only branch that falls through to the shared refresh at the end of the
		// method; every other branch returns on its own.
		if (clickId == R.id.cancel_sort) {
			homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
		} else if (clickId == R.id.edit_selfstock) {
			Functions.statisticsUserAction("", 1177);
			DzhApplication.getAppInstance();
			context.startActivity(new Intent(context, SelfStockEditScreen.class));
			return;
		} else if (clickId == R.id.zx_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZX_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZX_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZX_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZX_DESC);
			}
			// The list refresh comes before the header redraw, and both read the mode that was
			// just written.
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zf_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZF_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZF_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZF_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZF_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zde_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZDE_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZDE_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZDE_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZDE_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.cjl_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_CJL_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJL_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_CJL_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJL_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.cje_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_CJE_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJE_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_CJE_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJE_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zg_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZG_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZG_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZG_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZG_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if(clickId == R.id.layMoreMin){
			Functions.statisticsUserAction("", 20381);
			Intent intent = new Intent(context, SelfStockMoreMinuteActivity.class);
			context.startActivity(intent);
			return;
		} else if (clickId == R.id.zd_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZD_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZD_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZD_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZD_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zhenfu_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_DESC) {
				homeViewFragment
						.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment
						.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zs_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZS_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZS_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZS_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZS_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.hs_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_HS_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_HS_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_HS_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_HS_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.lb_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_LB_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LB_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_LB_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LB_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.wb_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_WB_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_WB_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_WB_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_WB_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.sy_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_SY_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SY_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_SY_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SY_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.sj_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_SJ_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SJ_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_SJ_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SJ_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.zsz_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZSZ_DESC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZSZ_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_ZSZ_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZSZ_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else if (clickId == R.id.ltsz_sort) {
			if (mode == HomeViewAdapter.SortMode.SORT_MODE_LTSZ_DESC) {
				homeViewFragment
						.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LTSZ_ASC);
			} else if (mode == HomeViewAdapter.SortMode.SORT_MODE_LTSZ_ASC) {
				homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
			} else {
				homeViewFragment
						.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LTSZ_DESC);
			}
			homeViewFragment.refreshSelfStockList();
			refreshSortState();
			return;
		} else {
			return;
		}

		// Only the cancel branch reaches here, having set NONE, so both the list refresh and the
		// header redraw see the unsorted mode.
		homeViewFragment.refreshSelfStockList();
		refreshSortState();
	}

	/**
	 * 根据排序模式刷新
	 */
	public final void refreshSortState() {
		// Rebuilds the whole header from the fragment's current mode and keeps no state of its
		// own, so it can be called at any time to resync, for example after a theme change or
		// after setSortMode was called elsewhere. It returns without changes while no fragment is
		// linked.
		if (homeViewFragment == null) {
			return;
		}
		HomeViewAdapter.SortMode mode = homeViewFragment.getSortMode();
		switch (mode) {
		// With no sort active, the edit control is shown unless SelfGroupManager reports the
		// capital group as selected. The cancel control is hidden, and all arrows and labels go
		// back to normal.
		case SORT_MODE_NONE: {
			SelfGroupManager.Holder.getInstance();
			if (SelfGroupManager.isCapitalGroupSelected()) {
				editSelfstockView.setVisibility(View.GONE);
			} else {
				editSelfstockView.setVisibility(View.VISIBLE);
			}
			cancelSortView.setVisibility(View.GONE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			return;
		}
		// Every sorted mode follows one recipe: hide edit, show cancel, reset all arrows and
		// labels, then mark only the matching column's label and arrow. The reset must come first;
		// otherwise the previously active column would stay highlighted alongside the new one.
		case SORT_MODE_ZX_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zxSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zxSortText.setTextColor(selectedTextColor);
			return;
		// Descending modes swap in the pressed down arrow instead of the up arrow. The label color
		// is the same for both directions.
		case SORT_MODE_ZX_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zxSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zxSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZF_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zfSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zfSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZF_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zfSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zfSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZDE_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zdeSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zdeSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZDE_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zdeSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zdeSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_CJL_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			cjlSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			cjlSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_CJL_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			cjlSortDescImage.setImageBitmap(descArrowPressedBitmap);
			cjlSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_CJE_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			cjeSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			cjeSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_CJE_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			cjeSortDescImage.setImageBitmap(descArrowPressedBitmap);
			cjeSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZG_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zgSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zgSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZG_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zgSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zgSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZD_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zdSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zdSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZD_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zdSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zdSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZHENFU_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zhenfuSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zhenfuSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZHENFU_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zhenfuSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zhenfuSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZS_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zsSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zsSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZS_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zsSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zsSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_HS_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			hsSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			hsSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_HS_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			hsSortDescImage.setImageBitmap(descArrowPressedBitmap);
			hsSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_LB_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			lbSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			lbSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_LB_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			lbSortDescImage.setImageBitmap(descArrowPressedBitmap);
			lbSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_WB_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			wbSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			wbSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_WB_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			wbSortDescImage.setImageBitmap(descArrowPressedBitmap);
			wbSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_SY_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			sySortAscImage.setImageBitmap(ascArrowPressedBitmap);
			sySortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_SY_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			sySortDescImage.setImageBitmap(descArrowPressedBitmap);
			sySortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_SJ_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			sjSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			sjSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_SJ_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			sjSortDescImage.setImageBitmap(descArrowPressedBitmap);
			sjSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZSZ_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zszSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			zszSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_ZSZ_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			zszSortDescImage.setImageBitmap(descArrowPressedBitmap);
			zszSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_LTSZ_ASC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			ltszSortAscImage.setImageBitmap(ascArrowPressedBitmap);
			ltszSortText.setTextColor(selectedTextColor);
			return;
		case SORT_MODE_LTSZ_DESC:
			editSelfstockView.setVisibility(View.GONE);
			cancelSortView.setVisibility(View.VISIBLE);
			updateSortIcons();
			setHeaderTextColor(headerTextColor);
			ltszSortDescImage.setImageBitmap(descArrowPressedBitmap);
			ltszSortText.setTextColor(selectedTextColor);
			return;
		// A mode with no case here leaves the header exactly as it was.
		default:
			return;
		}

	}

	/**
	 * Exposes the edit control whose visibility refreshSortState sets. Any visibility a caller
	 * sets is overwritten on the next refresh.
	 */
	public View getEditSelfstock() {
		return editSelfstockView;
	}

}
