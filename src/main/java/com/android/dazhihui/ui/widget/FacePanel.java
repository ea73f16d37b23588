/*
 * Builds an emoji picker inside a ViewPager. The constructor loads the face table into fixed-size
 * pages, wraps each page in a grid, adds one dot per page and starts on the first real page. The
 * grids sit between two blank dummy pages, so pager positions run one ahead of the adapter index
 * kept in currentPage. A tap on a face turns its code into text and hands a span to listener. The
 * delete cell calls onDeleteClick, and a long press on it repeats that call through repeatHandler
 * until the cell is released.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情控制面板。
 */
public class FacePanel implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "aj";

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Faces per page; each page then also gets one delete cell, so a grid holds pageSize + 1
	 * items.
	 */
	private int pageSize = 23;

	private View rootView;

	private ViewPager viewPager;

	private LinearLayout indexLayout;

	private ArrayList<View> pages;

	ArrayList<ImageView> indexDots;

	private List<FaceItem> allFaces = new ArrayList<FaceItem>();

	private List<FaceAdapter> adapters;

	public List<List<FaceItem>> pageFaces = new ArrayList<List<FaceItem>>();

	/**
	 * Index into adapters and pageFaces for the visible grid, equal to the pager position minus
	 * one because of the leading dummy page.
	 */
	private int currentPage = 0;

	/**
	 * 构造函数。
	 */
	public FacePanel(Context context, View rootView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.rootView = rootView;
		this.viewPager = (ViewPager) this.rootView.findViewById(R.id.face_viewpager);
		this.indexLayout = (LinearLayout) this.rootView.findViewById(R.id.msg_face_index_view);
		// Order matters: buildPages reads the pageFaces filled by loadFaces, and buildIndex needs
		// the finished pages list to make one dot per page.
		loadFaces();
		buildPages();
		buildIndex();
		viewPager.setAdapter(new FacePagerAdapter(pages));
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int page) {
			}

			@Override
			public void onPageSelected(int position) {
				// Landing on either dummy page bounces the pager back to the nearest grid. The
				// loop skips dot 0 because that dot is hidden.
				currentPage = position - 1;
				for (int i = 1; i < indexDots.size(); i++) {
					if (position == i) {
						indexDots.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
					} else {
						indexDots.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_nor);
					}
				}
				// With 3 grids there are 5 pages at positions 0 to 4: selecting 0 moves to 1,
				// selecting 4 moves to 3, and the dot of that grid is marked pressed.
				if (position == indexDots.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						indexDots.get(1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
					} else {
						viewPager.setCurrentItem(position - 1);
						indexDots.get(position - 1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	/**
	 * 构造页面列表。
	 */
	private void buildPages() {
		pages = new ArrayList<View>();
		// The first one is a dummy
		View v = new View(context);
		v.setBackgroundColor(Color.TRANSPARENT);
		pages.add(v);
		// Build the pages
		adapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < pageFaces.size(); ++i) {
			// One grid per page of faces; this panel handles clicks and long clicks on every grid
			// and maps them back through adapters.
			GridView grid = (GridView) inflater.inflate(R.layout.msg_face_gridview, null);
			FaceAdapter adapter = new FaceAdapter(context, pageFaces.get(i));
			grid.setSelector(R.color.transparent);
			grid.setAdapter(adapter);
			adapters.add(adapter);
			grid.setOnItemClickListener(this);
			grid.setOnItemLongClickListener(this);
			pages.add(grid);
		}
		// The last one is a dummy too
		v = new View(context);
		v.setBackgroundColor(Color.TRANSPARENT);
		pages.add(v);
	}

	private void buildIndex() {
		indexDots = new ArrayList<ImageView>();
		for (int i = 0; i < pages.size(); ++i) {
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(R.drawable.icon_jw_face_index_nor);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 8;
			params.height = 8;
			indexLayout.addView(iv, params);
			// The dots of the two dummy pages are hidden, so only grid pages show a dot.
			if (i == 0 || i == pages.size() - 1) {
				iv.setVisibility(View.GONE);
			}
			if (i == 1) {
				iv.setBackgroundResource(R.drawable.icon_jw_face_index_prs);
			}
			indexDots.add(iv);
		}
	}

	/**
	 * 加载图片。
	 */
	private void loadFaces() {
		try {
			// Entries whose resource id is 0 are skipped, and codes is read at the same index as
			// resIds.
			for (int i = 0; i < FaceData.resIds.length; i++) {
				if (FaceData.resIds[i] != 0x00) {
					FaceItem faceItem = new FaceItem();
					faceItem.resId = FaceData.resIds[i];
					faceItem.code = FaceData.codes[i];
					allFaces.add(faceItem);
				}
			}
			// The division is done in floating point; for example, 46 faces give ceil(2.0)=2
			// pages, so an exact multiple of 23 gets no extra page. 40 faces give ceil(1.74)=2.
			int pageCount = (int) Math.ceil(allFaces.size() / (double) pageSize);
			for (int i = 0; i < pageCount; i++) {
				List<FaceItem> page = new ArrayList<FaceItem>();
				page.addAll(allFaces.subList(i * pageSize,
						(i + 1) * pageSize > allFaces.size() ? allFaces.size() : pageSize * (i + 1)));
				// A short last page is padded with blank items up to pageSize, so every page ends
				// with the delete cell at index pageSize; 40 faces give a second page of 17 faces,
				// 6 blanks and the delete cell.
				if (page.size() < pageSize) {
					for (int j = page.size(); j < pageSize; j++) {
						FaceItem faceItem = new FaceItem();
						page.add(faceItem);
					}
				}
				if (page.size() == pageSize) {
					FaceItem faceItem = new FaceItem();
					faceItem.resId = R.drawable.face_delete_select;
					page.add(faceItem);
				}
				pageFaces.add(page);
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// currentPage selects the adapter of the visible grid, and position is the cell inside
		// that grid.
		FaceItem faceItem = (FaceItem) adapters.get(currentPage).getItem(position);
		if ((faceItem.resId == R.drawable.face_delete_select) && (listener != null)) {
			listener.onDeleteClick();
		}
		if (faceItem.code != null) {
			EmojiManager manager = EmojiManager.getInstance(context);
			String code = faceItem.code;
			// 将表情编码转为文字，已知的表情字符以"[表情]"代替
			String text;
			// Each pair of adjacent code points is tried as a key before the single code point. A
			// key mapped to null adds nothing, and a code point that is not a key is copied as is.
			// For code points A, B where [A, B] is a key, the result is a single [表情] and both are
			// consumed.
			if (code != null && code.length() > 0) {
				StringBuilder builder = new StringBuilder();
				int[] codePoints = EmojiManager.toCodePoints(code);
				for (int i = 0; i < codePoints.length; i++) {
					List<Integer> key = new ArrayList<Integer>();
					int next = i + 1;
					if (next < codePoints.length) {
						key.add(codePoints[i]);
						key.add(codePoints[next]);
						if (manager.codeToName.containsKey(key)) {
							if (manager.codeToName.get(key) != null) {
								builder.append("[表情]");
							}
							i = next;
							continue;
						}
					}
					key.clear();
					key.add(codePoints[i]);
					if (manager.codeToName.containsKey(key)) {
						if (manager.codeToName.get(key) != null) {
							builder.append("[表情]");
						}
					} else {
						builder.append(Character.toChars(codePoints[i]));
					}
				}
				text = builder.toString();
			} else {
				text = "";
			}
			EmojiManager.getInstance(context);
			SpannableString span = EmojiManager.buildEmojiSpan(context, faceItem.resId, text);
			span.toString();
			if (listener != null) {
				listener.onFaceSelected(span);
			}
		}
	}

	View pressedView;

	/**
	 * Message 1 drives the repeating delete: each delivery deletes once and reschedules itself 100
	 * ms later while the long-pressed cell stays pressed. Any other case removes pending messages,
	 * which ends the loop.
	 */
	Handler repeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && listener != null && pressedView != null && pressedView.isPressed()) {
				listener.onDeleteClick();
				repeatHandler.sendEmptyMessageDelayed(1, 100);
			} else {
				repeatHandler.removeMessages(1);
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FaceItem faceItem = (FaceItem) adapters.get(currentPage).getItem(position);
		if (faceItem.resId == R.drawable.face_delete_select) {
			pressedView = view;
			repeatHandler.sendEmptyMessage(1);
		}
		return false;
	}

	public FaceSelectListener listener;

	/**
	 * 表情选择监听器。
	 */
	public interface FaceSelectListener {

		/**
		 * 删除按钮被按下
		 */
		void onDeleteClick();

		/**
		 * 表情选择
		 */
		void onFaceSelected(SpannableString span);
	}
}
