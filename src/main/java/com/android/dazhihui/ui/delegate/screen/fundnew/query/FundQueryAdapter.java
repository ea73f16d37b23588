/*
 * Shows rows of trade query results in a RecyclerView as cards and lets each card expand to show
 * more fields and a detail layout. loadItems turns each TradeResult row into a QueryParams whose
 * fields table holds every column. onBindViewHolder picks the title, subtitle, date or value
 * badge, operation icon and label/value slots from that table according to listMode. Expansion
 * state is kept on each item's complete flag, which ExpandToggleListener flips and the next bind
 * reads back. infoLabels/infoKeys and popupLabels/popupKeys must be set before rows are created or
 * tapped, because view holders and the popup size their arrays from them.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.query;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements TradeFunctionListener so the constructor can register the adapter itself as the
 * listener for the expandable detail layout.
 */
public final class FundQueryAdapter extends RecyclerView.Adapter<FundQueryAdapter.FundQueryViewHolder> implements TradeFunctionListener {
  /**
   * Parallel arrays: infoLabels[j] is the caption shown for the value stored under infoKeys[j];
   * infoLabels.length also fixes how many slots each view holder creates.
   */
  public String[] infoLabels;
  public String[] infoKeys;
  /**
   * Selects per-mode behaviour in binding and loading; the code checks the values 0 to 12.
   */
  public int listMode = 0;

  public ArrayList<QueryParams> items = new ArrayList<>();
  /**
   * Resource id for actionImage; any value above zero shows the image. In listMode 1 with
   * showValue, binding overwrites it for every row.
   */
  public int actionIconRes = -1;

  /**
   * When true, dateView shows item.stockName, which loadItems fills from the column named by
   * valueKey.
   */
  public boolean showValue;
  public String valueKey;
  /**
   * Per-position badge texts used when showValue is false; if non-empty it is read with
   * get(position), so it needs at least as many entries as items.
   */
  public ArrayList<String> itemTexts = new ArrayList<>();
  /** 详细弹窗 */
  public String[] popupLabels;
  /**
   * Parallel to popupLabels; used by both the title-tap dialog and the popup in onClick.
   */
  public String[] popupKeys;
  /**
   * Built on the first onClick and reused afterwards; popValueViews holds its value cells for
   * refilling.
   */
  private SelfPopwindow popWindow;
  private CustomTextView[] popValueViews;
  private int defaultTextColor; // 默认TextView字体颜色
  private boolean showIcons;
  // 行颜色值的二维数组
  private boolean useRowColors;
  /**
   * Per-position colors for dateView. rowColors is checked first and rowColorList is the fallback;
   * both are indexed by adapter position.
   */
  private int[][] rowColors;
  private Vector<Integer> rowColorList;
  private int sortColumnIndex;
  /**
   * Holds the listener most recently made by a view holder or by onBindViewHolder; each bind
   * replaces it.
   */
  FundQueryAdapter.ExpandToggleListener expandListener;
  /**
   * The item being bound; overwritten on every onBindViewHolder call.
   */
  QueryParams currentItem;
  /**
   * Operation codes matched against item.stockCode (column 1026) to choose the buy icon;
   * sellTypeCodes below selects the sell icon.
   */
  private final String[] buyTypeCodes = {"0", "38", "39", "40", "53",
          "54", "55", "56", "57", "64", "66", "68", "81", "83",
          "85", "87", "89", "91", "93", "95", "97"};
  private final String[] sellTypeCodes = {"1", "59", "60", "61", "62",
          "63", "65", "67", "69", "82", "84", "86", "88", "90",
          "92", "94", "96", "98"};
  private List<String> buyTypeList;
  private List<String> sellTypeList;
  private Resources resources;
  BaseActivity activity;
  /**填充数据**/
  private ArrayList<Map<String, String>> rowMaps;
  private int[] clickLayoutIds;
  TradeFunctionListener detailListener;
  /**
   * Gates the detail dialog opened by tapping a row's title.
   */
  boolean clickEnabled = false;
  private int layoutResId = 0;//要展开的布局
  LayoutInflater inflater;
  /**
   * 按 market 值降序排序
   */
  public Comparator<QueryParams> descendingComparator = new Comparator<QueryParams>() {
    @Override
    public int compare(QueryParams lhs, QueryParams rhs) {
      if (lhs != null && !TextUtils.isEmpty(lhs.market)) {
        if (rhs != null && !TextUtils.isEmpty(rhs.market)) {
          return Double.compare(Double.valueOf(rhs.market), Double.valueOf(lhs.market));
        } else {
          return 1;
        }
      } else {
        return (rhs != null && !TextUtils.isEmpty(rhs.market)) ? -1 : 0;
      }
    }
  };
  /**
   * 按 market 值降序排序
   */
  public Comparator<QueryParams> descendingComparatorAlt = new Comparator<QueryParams>() {
    @Override
    public int compare(QueryParams lhs, QueryParams rhs) {
      if (lhs != null && !TextUtils.isEmpty(lhs.market)) {
        if (rhs != null && !TextUtils.isEmpty(rhs.market)) {
          return Double.compare(Double.valueOf(rhs.market), Double.valueOf(lhs.market));
        } else {
          return 1;
        }
      } else {
        return -1;
      }
    }
  };

  @Override
  public FundQueryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_query_item,parent,false);
    FundQueryViewHolder mViewHolder = new FundQueryViewHolder(view);
    // Reads the text color from a freshly inflated view, before any bind has changed it, so the
    // itemTexts branch can restore it on recycled rows.
    defaultTextColor = mViewHolder.dateView.getCurrentTextColor();
    return mViewHolder;
  }

  @Override
  public void onBindViewHolder(FundQueryViewHolder holder, final int position) {
    // A listener is made on every bind; it keeps the position passed to that bind.
    holder.titleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 不显示详细信息
        if (listMode != 3 && listMode != 11 && clickEnabled) {
          final Hashtable<String, String> data = items.get(position).fields;
          BaseDialog dialog = new BaseDialog();
          dialog.setTitle("详情");
          DialogModel model = DialogModel.create();
          for (int i = 0; i < popupLabels.length; i++) {
            String value = "--";
            // Blank or missing values show "--"; others go through TradeSession.formatValue with
            // their key.
            if (!TextUtils.isEmpty(Functions.nonNull(data.get(popupKeys[i])).trim())) {
              value = TradeSession.formatValue(popupKeys[i], data.get(popupKeys[i]));
            }
            model.add(popupLabels[i] + ":", value);
          }
          dialog.setListItems(model.getTableList());
          dialog.setConfirmButton("去交易", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
              // Hands the value under key 1036 to the hosting activity and switches it to tab 0;
              // the activity must be a TradeCommonStock2 or the cast fails.
              String stockCode = data.get("1036");
              ((TradeCommonStock2) activity).stockCode = stockCode;
              ((TradeCommonStock2) activity).selectTab(0);
            }
          });
          dialog.setCancelButton("确定",null);
          dialog.showIfAttached(activity);
        }
      }
    });

    currentItem = items.get(position);
    QueryParams item = currentItem;

    // Chooses the badge content in priority order: showValue, itemTexts, icon modes 3/5/11, mode
    // 8, mode 0; any other case hides the badge.
    if (showValue) {
      if(listMode == 1){
        // The sign of the value picks the icon. For example "-3.2" selects loss and "0" selects
        // fair. The choice is stored in actionIconRes, which the actionImage block below then
        // displays.
        if (Functions.parseFloat(item.stockName) > 0){
          actionIconRes = R.drawable.profit;
        }else if (Functions.parseFloat(item.stockName) < 0){
          actionIconRes = R.drawable.loss;
        }else {
          actionIconRes = R.drawable.fair;
        }
        ((LinearLayout.LayoutParams)holder.actionImage.getLayoutParams()).rightMargin = 5;
      } else  if(listMode == 4){
        holder.dateView.setTextColor(activity.getResources().getColor(R.color.card_item_net_value));
      }
      // Opaque white clears any icon background left on a recycled view.
      holder.dateView.setBackgroundColor(Color.WHITE);
      holder.dateView.setVisibility(View.VISIBLE);
      // In mode 4 the number is shown without trailing zeros: "1.2500" becomes "1.25" and "100.00"
      // becomes "100". A non-numeric value makes BigDecimal throw.
      holder.dateView.setText(listMode == 4 && !TextUtils.isEmpty(item.stockName) ? new BigDecimal(item.stockName).stripTrailingZeros().toPlainString() : item.stockName);
    } else if (itemTexts.size() > 0 && !TextUtils.isEmpty(itemTexts.get(position))) {
      holder.dateView.setBackgroundColor(Color.WHITE);
      holder.dateView.setVisibility(View.VISIBLE);
      holder.dateView.setTextColor(defaultTextColor);
      holder.dateView.setText(itemTexts.get(position));
    } else if (listMode == 3 || listMode == 5 || listMode == 11) {
      // In these modes the badge is only a background image with empty text: actionIconRes if set,
      // else fund_chedan.
      if(actionIconRes > 0){
        holder.dateView.setBackgroundResource(actionIconRes);
      }else {
        holder.dateView.setBackgroundResource(R.drawable.fund_chedan);
      }
      holder.dateView.setVisibility(View.VISIBLE);
      holder.dateView.setText("");
    } else if (listMode == 8) {
      holder.dateView.setVisibility(View.VISIBLE);
      holder.dateView.setText(formatDate(item.fields.get("1442")));
    } else if(listMode == 0){
      holder.dateView.setVisibility(View.VISIBLE);
      // Mode 0 shows the date under 1045, falls back to 1038, and hides the badge when both are
      // empty.
      if (!TextUtils.isEmpty(item.fields.get("1045"))) {
        holder.dateView.setText(formatDate(item.fields.get("1045")));
      } else if (!TextUtils.isEmpty(item.fields.get("1038"))) {
        holder.dateView.setText(formatDate(item.fields.get("1038")));
      } else {
        holder.dateView.setVisibility(View.GONE);
      }
    } else {
      holder.dateView.setVisibility(View.GONE);
    }

    // The no-op listener makes the badge clickable, so its taps are handled here and do nothing.
    holder.dateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // img stays null when the code matches no case, which clears any icon left on a recycled row.
    if (showIcons) {
      Drawable img = null;
      // 买卖操作类型
      if (!TextUtils.isEmpty(item.stockCode)) {
        if (buyTypeList.contains(item.stockCode)) {// 买入
          img = resources.getDrawable(R.drawable.icon_buy);
        } else if (sellTypeList.contains(item.stockCode)) {// 卖出
          img = resources.getDrawable(R.drawable.icon_sell);
        } else if (item.stockCode.equals("5")) {
          img = resources.getDrawable(R.drawable.icon_ren);
        } else if (item.stockCode.equals("10")) {
          img = resources.getDrawable(R.drawable.icon_shen);
        } else if (item.stockCode.equals("11")) {
          img = resources.getDrawable(R.drawable.icon_shu);
        } else if (item.stockCode.equals("4") || item.stockCode.equals("6")
                || item.stockCode.equals("18")) {
          img = resources.getDrawable(R.drawable.icon_che);
        } else if (item.stockCode.equals("16")) {
          img = resources.getDrawable(R.drawable.icon_fen);
        } else if (item.stockCode.equals("17")) {
          img = resources.getDrawable(R.drawable.icon_zhuan);
        }
      }
      holder.codeView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
      holder.codeView.setCompoundDrawablePadding(20);
    }

    if (actionIconRes > 0) {
      if(showValue){
        ((LinearLayout.LayoutParams)holder.actionImage.getLayoutParams()).rightMargin = 5;
      }
      holder.actionImage.setVisibility(View.VISIBLE);
      holder.actionImage.setImageResource(actionIconRes);
    } else {
      holder.actionImage.setVisibility(View.GONE);
    }


    // The detail frame starts hidden and its layout is inflated again on each bind; the complete
    // flag below decides whether it is shown.
    holder.contentFrame.setVisibility(View.GONE);
    if (layoutResId > 0) {
      showDetail(holder.contentFrame, currentItem);
    }

    // The default title and subtitle keys are 1037 and 1036; the switch replaces them per mode,
    // and an empty subTitleKey clears codeView.
    String titleKey = "1037";
    String subTitleKey = "1036";
    switch (listMode) {
      case 10:
      case 11:
        if (TextUtils.isEmpty(currentItem.fields.get("1037")) || TextUtils.isEmpty(currentItem.fields.get("1036"))) {
          titleKey = "2533";
          subTitleKey = "";
        }
        break;
      case 6:
        titleKey = "1042";
        subTitleKey = "";
        break;
      case 4:
      case 5:
        subTitleKey = "1090";
        titleKey = "1091";
        break;
      case 9:
        if (TextUtils.isEmpty(currentItem.fields.get("1037")) || TextUtils.isEmpty(currentItem.fields.get("1036"))) {
          titleKey = "1738";
          subTitleKey = "";
        }
        break;
      case 2:
        if (TextUtils.isEmpty(currentItem.fields.get("1037")) || TextUtils.isEmpty(currentItem.fields.get("1036"))) {
          titleKey = "1083";
          subTitleKey = "";
        }
        break;
      case 8:
        titleKey = "2363";
        subTitleKey = "6002";
        break;
      case 12:
        titleKey = "1195";
        subTitleKey = "1196";
        break;
      default:
        // 1037 为空时，标题改用 1083
        if (TextUtils.isEmpty(currentItem.fields.get("1037"))) {
          titleKey = "1083";
          holder.nameView.setText(currentItem.type);
          if (TextUtils.isEmpty(currentItem.fields.get("1036")))
            subTitleKey = "";
        } else if (TextUtils.isEmpty(currentItem.fields.get("1036"))) {
          titleKey = "1037";
          subTitleKey = "";
        }
        break;
    }
    if (!TextUtils.isEmpty(titleKey)) {
      holder.nameView.setText(currentItem.fields.get(titleKey));
    }
    if (!TextUtils.isEmpty(subTitleKey)) {
      holder.codeView.setText(currentItem.fields.get(subTitleKey));
    } else {
      holder.codeView.setText("");
    }

    // Overrides the badge color set earlier whenever a color exists for this position.
    if (useRowColors) {
      if (rowColors != null && rowColors[position] != null && rowColors[position].length > 0) {
        holder.dateView.setTextColor(rowColors[position][0]);
      } else if (rowColorList != null && rowColorList.size() > position) {
        holder.dateView.setTextColor(rowColorList.get(position).intValue());
      }
    }
    // index counts the slots actually filled. Keys equal to the title or subtitle key are skipped,
    // so the remaining pairs pack into the leading slots and the trailing slots stay hidden.
    int index = 0;
    for (int j = 0; j < infoLabels.length; j++) {
      holder.infoNameViews[j].setVisibility(View.GONE);
      holder.infoSourceViews[j].setVisibility(View.GONE);
      if ((!TextUtils.isEmpty(titleKey) && titleKey.equals(infoKeys[j])) ||
              (!TextUtils.isEmpty(subTitleKey) && subTitleKey.equals(infoKeys[j]))) {
        continue;
      }

      if (index < infoLabels.length) {
        holder.infoNameViews[index].setVisibility(View.VISIBLE);
        holder.infoSourceViews[index].setVisibility(View.VISIBLE);
        holder.infoNameViews[index].setText(infoLabels[j]);
        String info = Functions.nonNull(TradeSession.formatValue(infoKeys[j], currentItem.fields.get(infoKeys[j])));
        if (info.trim().equals("")) {
          info = "--";
        }
        holder.infoSourceViews[index].setText(info);
      }
      index = index + 1;
      // Slots 0 to 3 sit in the always-visible area, so the arrow appears only once more than four
      // pairs are filled. With seven keys where one is the title key, index reaches 6 and the
      // arrow shows.
      if (index > 4) {
        holder.arrowImage.setVisibility(View.VISIBLE);
      } else {
        holder.arrowImage.setVisibility(View.GONE);
      }
    }

    // Expansion state lives on the item, not the view, so a recycled holder shows the state of the
    // row it now displays.
    if (currentItem.complete) {
      holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
      holder.goneLayout.setVisibility(View.VISIBLE);
      holder.contentFrame.setVisibility(View.VISIBLE);
    } else {
      holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
      holder.goneLayout.setVisibility(View.GONE);
      holder.contentFrame.setVisibility(View.GONE);
    }

    // 每行使用自己的展开监听
    expandListener = new FundQueryAdapter.ExpandToggleListener();
    expandListener.position = position;
    expandListener.holder = holder;
    holder.arrowImage.setOnClickListener(expandListener);
    holder.showLayout.setOnClickListener(expandListener);
    holder.goneLayout.setOnClickListener(expandListener);
  }
  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Builds one label/value slot per infoLabels entry and places each slot in the visible or
   * collapsible columns.
   */
  public final class FundQueryViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout titleLayout;
    public LinearLayout showLayout;
    public LinearLayout showLayout1;
    public LinearLayout showLayout2;
    public LinearLayout goneLayout;
    public LinearLayout goneLayout1;
    public LinearLayout goneLayout2;
    public TextView nameView;
    public TextView codeView;
    public ImageView actionImage;
    public TextView dateView;
    public TextView[] infoNameViews;
    public TextView[] infoSourceViews;
    public FrameLayout contentFrame;
    public ImageView arrowImage;

    public FundQueryViewHolder(View view) {
      super(view);
      titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
      nameView = (TextView) view.findViewById(R.id.tv_name);
      codeView = (TextView) view.findViewById(R.id.tv_code);
      actionImage = (ImageView) view.findViewById(R.id.img_action);
      dateView = (TextView) view.findViewById(R.id.tv_date);
      showLayout = (LinearLayout) view.findViewById(R.id.ll_show);
      showLayout1 = (LinearLayout) view.findViewById(R.id.ll_show1);
      showLayout2 = (LinearLayout) view.findViewById(R.id.ll_show2);
      goneLayout = (LinearLayout) view.findViewById(R.id.ll_gone);
      goneLayout1 = (LinearLayout) view.findViewById(R.id.ll_gone1);
      goneLayout2 = (LinearLayout) view.findViewById(R.id.ll_gone2);
      contentFrame = (FrameLayout) view.findViewById(R.id.content_fl);
      arrowImage = (ImageView) view.findViewById(R.id.iv);

      // Sized from infoLabels at creation time, so infoLabels must be set before the first row is
      // created, and it must not grow later.
      View[] infoViews = new View[infoLabels.length];
      infoNameViews = new TextView[infoLabels.length];
      infoSourceViews = new TextView[infoLabels.length];

      // The first four slots alternate between showLayout1 (even j) and showLayout2 (odd j); later
      // slots alternate between goneLayout1 and goneLayout2. For example, j=5 goes to goneLayout2.
      for (int j = 0; j < infoViews.length; j++) {
        infoViews[j] = inflater.inflate(R.layout.info_query_item, null);
        infoNameViews[j] = (TextView) infoViews[j].findViewById(R.id.tv_name);
        infoSourceViews[j] = (TextView) infoViews[j].findViewById(R.id.tv_source);
        if (j < 4) {
          if (j % 2 == 0) {
            showLayout1.addView(infoViews[j]);
          } else {
            showLayout2.addView(infoViews[j]);
          }
        } else {
          if (j % 2 == 0) {
            goneLayout1.addView(infoViews[j]);
          } else {
            goneLayout2.addView(infoViews[j]);
          }
        }
      }

      // This listener has no holder or position yet; onBindViewHolder replaces it on all three
      // views before the row is shown.
      expandListener = new FundQueryAdapter.ExpandToggleListener();
      arrowImage.setOnClickListener(expandListener);
      showLayout.setOnClickListener(expandListener);
      goneLayout.setOnClickListener(expandListener);
    }
  }

  /**
   * Flips the item's complete flag and applies the matching visibility and arrow image at once, so
   * a tap works without a rebind.
   */
  final class ExpandToggleListener implements View.OnClickListener {
    int position;
    FundQueryViewHolder holder;

    @Override
    public void onClick(View v) {
      if (items.get(position).complete) {
        holder.goneLayout.setVisibility(View.GONE);
        holder.contentFrame.setVisibility(View.GONE);
        holder.arrowImage.setImageResource(R.drawable.list_arrow_down_selector);
        items.get(position).complete = false;
      } else {
        holder.goneLayout.setVisibility(View.VISIBLE);
        holder.contentFrame.setVisibility(View.VISIBLE);
        holder.arrowImage.setImageResource(R.drawable.list_arrow_up_selector);
        items.get(position).complete = true;
      }
    }
  }

  /**
   * 填充数据
   */
  public void loadItems(TradeResult tResult, int fromIndex) {
    if (tResult == null)
      return;
    if (tResult.getRowCount() == 0) {
      return;
    }
    // Rows are merged only when fromIndex leaves no gap after the current list; otherwise nothing
    // is added, but rowMaps is still cleared and the view refreshed.
    if (items.size() >= fromIndex) {
      String[] keys = tResult.getKeys();
      for (int i = 0; i < tResult.getRowCount(); i++) {
        QueryParams item = new QueryParams();
        Hashtable<String, String> map = new Hashtable<String, String>();
        Map<String, String> rowMap = null;
        if (rowMaps != null) {
          rowMap = rowMaps.get(i);
        }
        String value;
        for (int idx = 0; idx < keys.length; idx++) {
          // Values are trimmed and missing ones become "". A non-null entry in this row's override
          // map replaces the result value.
          value = tResult.getValueOrDefault(i, keys[idx], "").trim();
          if (rowMap != null && rowMap.get(keys[idx]) != null) {
            value = rowMap.get(keys[idx]);
          }
          map.put(keys[idx], value);
          // Modes 1, 3 and 11 copy column 1065 into market, which the comparators sort on.
          if ((listMode == 1
                  || listMode == 3
                  || listMode == 11)
                  && keys[idx].equals("1065")) {
            sortColumnIndex = idx;
            item.market = value;
          }
          // requestId and pageIndex receive the column positions of keys 1036 and 1037, not their
          // values.
          if (keys[idx].equals("1036")) {
            item.requestId = idx;
          } else if (keys[idx].equals("1037")) {
            item.pageIndex = idx;
          }
        }

        // Column 1021 is always stored, even when it is not among the result keys.
        map.put("1021", tResult.getValueOrDefault(i, "1021", ""));
        if (listMode == 2) {
          item.type = Functions.nonNull(tResult.getValue(i, "1083"));
        }
        if (!TextUtils.isEmpty(valueKey)) {
          item.stockName = tResult.getValueOrDefault(i, valueKey, "");
        }

        item.fields = map;
        item.stockCode = tResult.getValue(i, "1026");// 操作码
        if (fromIndex + i < items.size()) {
          items.set(fromIndex + i, item);
        } else {
          items.add(item);
        }
      }
    }
    rowMaps = null;
    // Sorts the whole list, not only the new rows, so earlier rows can change position after a
    // page is loaded.
    if (listMode == 1) {
      if (sortColumnIndex != -1) {
        Collections.sort(items, descendingComparator);
      }
    }
    notifyDataSetChanged();
  }
  /**
   * 添加展开布局
   * @param layout：布局文件
   * @param listener：事件监听
   * @param ids：监听事件对应的层id
   */
  public void setDetailLayout(int layout, TradeFunctionListener listener, int... ids) {
    layoutResId = layout;
    detailListener = listener;
    clickLayoutIds = ids;
  }

  /**
   * 展开详细布局，可以添加点击效果
   */
  private void showDetail(FrameLayout rootView, final QueryParams item) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    rootView.removeAllViews();
    View view = inflater.inflate(layoutResId, null);
    for (int id : clickLayoutIds) {
      view.findViewById(id).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (detailListener != null) {
            detailListener.onClick(item, v.getId());
          }
        }
      });
    }
    rootView.addView(view, params);
    if (detailListener != null) {
      detailListener.onFunctionMenu(view, item);
    }
  }
/**
 * Only eight-character yyyyMMdd strings are rewritten as yyyy-MM-dd; other lengths, and strings
 * that fail to parse, are returned unchanged after the error is printed.
 */
private String formatDate(String date) {
    if (date.length() == 8) {
        try {
            Date parsedDate = compactDateFormat.parse(date);
            return dateFormat.format(parsedDate);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    return date;
}
  SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * 显示详情弹窗
   */
  @Override
  public void onClick(QueryParams queryParams, int position) {
    Hashtable<String, String> data = queryParams.fields;
    if (data == null || data.size() <= 0) {
      return;
    }
    // 弹出框
    int size = popupLabels.length;
    // The table is built once with one row per popupLabels entry at that moment; later calls only
    // refill the value cells.
    if (popWindow == null) {
      LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fund_detail_popwin, null);
      TableLayout tableLayout = (TableLayout) view.findViewById(R.id.auto_table);
      TableRow[] tablerow = new TableRow[size];
      CustomTextView[] keyView = new CustomTextView[size];
      popValueViews = new CustomTextView[size];

      for (int i = 0; i < popupLabels.length; i++) { // 列
        tablerow[i] = new TableRow(activity);
        tablerow[i].setGravity(Gravity.CENTER);

        keyView[i] = new CustomTextView(activity);
        // Zero width with weight 1.0 on both cells splits each row evenly between label and value.
        keyView[i].setWidth(0);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
        keyView[i].setLayoutParams(params);
        keyView[i].setTextColor(0xff6478b5);
        keyView[i].setGravity(Gravity.LEFT);
        keyView[i].setMaxSize(50);
        keyView[i].setPadding(50, 5, 10, 5);
        tablerow[i].addView(keyView[i]);
        keyView[i].setText(popupLabels[i]);
        popValueViews[i] = new CustomTextView(activity);
        popValueViews[i].setWidth(0);
        TableRow.LayoutParams valuePars = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
        popValueViews[i].setLayoutParams(valuePars);
        popValueViews[i].setTextColor(activity.getResources().getColor(R.color.black));
        popValueViews[i].setGravity(Gravity.LEFT);
        popValueViews[i].setMaxSize(50);
        popValueViews[i].setPadding(50, 5, 50, 5);
        tablerow[i].addView(popValueViews[i]);
        popValueViews[i].setText("--");
        tableLayout.addView(tablerow[i]);
      }
      popWindow = new SelfPopwindow(activity);
      popWindow.setContentView(view);
      popWindow.setTitle("详情");
    }
    // Each call resets every cell, so values from the previous item never remain; blank values
    // show "--".
    for (int m = 0; m < size; m++) {
      if (!TextUtils.isEmpty(Functions.nonNull(data.get(popupKeys[m])).trim())) {
        String key = popupKeys[m];
        popValueViews[m].setText(TradeSession.formatValue(key, data.get(popupKeys[m])));
      } else {
        popValueViews[m].setText("--");
      }

    }
    // The popup is shown against the activity's decor view.
    popWindow.show(activity.getWindow().getDecorView());


  }

  /**
   * Left empty, so the default item_detail layout gets no extra setup after it is inflated.
   */
  @Override
  public void onFunctionMenu(View view, QueryParams item) {

  }

  /**
   * Sets up the inflater and resources that view holders and bindings use, and builds the buy and
   * sell lookups. It then registers item_detail with tv_detail as its clickable child, so tapping
   * tv_detail opens the popup in onClick.
   */
  public FundQueryAdapter(BaseActivity activity) {
    this.activity = activity;
    inflater = LayoutInflater.from(this.activity);
    resources = activity.getResources();
    listMode = 0;
    buyTypeList = Arrays.asList(buyTypeCodes);
    sellTypeList = Arrays.asList(sellTypeCodes);
      setDetailLayout(R.layout.item_detail, this, R.id.tv_detail);

  }
}
