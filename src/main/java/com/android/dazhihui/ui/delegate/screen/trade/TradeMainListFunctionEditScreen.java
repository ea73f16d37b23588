/*
 * Lets the user view, pick and reorder the trade functions kept in a saved list, plus open any of
 * them. init picks the trade or margin id list by session mode and fills selectedIds. A
 * four-column grid shows selectedIds, and a list view shows every menu function with a selected
 * flag that mirrors selectedIds. The header's right button toggles editMode. In edit mode, a list
 * tap adds an id, a grid tap removes one and a drag reorders the grid, each change updating
 * selectedIds and allFunctions and then refreshing both adapters. Outside edit mode, taps open the
 * function instead, and leaving edit mode or confirming the exit dialog writes the list back to
 * AccountCache.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradeMainListFunctionEditScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

  private NoScrollListView functionListView;
  private RecyclerView selectedRecycler;
  private DzhHeader header;
  /**
   * Decides both adapters' icons, whether taps edit or open a function, and whether the drag
   * helper allows any movement.
   */
  boolean editMode = false;
  /**
   * Ordered ids shown in the grid; the grid adapter holds this same list object, so adds, removes
   * and drag swaps through either reference are seen by both.
   */
  ArrayList<String> selectedIds;
  /**
   * One entry per menu id except the excluded one; the click handlers keep each entry's selected
   * flag in step with selectedIds.
   */
  ArrayList<TradeFunction> allFunctions;
  /**
   * Read once when the screen object is created; session mode 0 selects the trade arrays and cache
   * field, any other value the margin ones.
   */
  private boolean isTradeMode = (TradeSession.sessionMode == 0);
  private FunctionGridAdapter selectedAdapter;
  FunctionListAdapter functionAdapter;
  /**
   * Baseline that hasChanged compares against, taken at load and after each save.
   */
  private ArrayList<String> originalIds;
  /**
   * Set by the first real save and never cleared, so every later exit path reports result code 18
   * even if newer edits are discarded.
   */
  private boolean changed;

  @Override
  protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    setContentView(R.layout.trademain_listfunction_edit_layout);
    header = (DzhHeader) findViewById(R.id.dzhheader);
    selectedRecycler = (RecyclerView) findViewById(R.id.recyclerview_selected_functions);
    functionListView = (NoScrollListView) findViewById(R.id.listview);
    header.setup(this, this);
    selectedIds = new ArrayList();
    String[] ids;
    if (isTradeMode) {
      ids = AccountCache.tradeMainFunctions;
    } else {
      ids = AccountCache.mainFunctionNames;
    }
    // none saved yet (the menu of the grouped lists saves none): the menu's functions, as the new-style menu starts them
    if (ids == null) {
      ids = getResources().getStringArray(isTradeMode ? R.array.TradeMenuMainFunctions : R.array.MarginMenuMainFunctions);
    }

    // trade_function_id_12 is filtered out here and from the full list below, so it never shows,
    // and a save writes the list back without it.
    for (int i = 0; i < ids.length; ++i) {
      if (!ids[i].equals(this.getResources().getString(R.string.trade_function_id_12))) {
        this.selectedIds.add(ids[i]);
      }
    }

    // A clone, not a reference, because selectedIds is changed in place; sharing one list would
    // make hasChanged always false.
    this.originalIds = (ArrayList<String>) this.selectedIds.clone();
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4); // set GridLayoutManager
    selectedRecycler.setLayoutManager(gridLayoutManager); // set LayoutManager to RecyclerView
    selectedAdapter = new FunctionGridAdapter(selectedIds);
    selectedRecycler.setAdapter(selectedAdapter);
    selectedRecycler.setHasFixedSize(true);
    selectedRecycler.setNestedScrollingEnabled(false);
    // Drag reordering swaps entries in selectedAdapter.items, which is selectedIds itself.
    TradeMainListFunctionEditScreen.ItemDragCallback callback = new TradeMainListFunctionEditScreen.ItemDragCallback(this.selectedAdapter);
    android.support.v7.widget.helper.ItemTouchHelper touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
    touchHelper.attachToRecyclerView(selectedRecycler);
    allFunctions = new ArrayList();
    String[] allIds;
    if (isTradeMode) {
      allIds = getResources().getStringArray(R.array.TradeMenuMainFunctions);
    } else {
      allIds = getResources().getStringArray(R.array.MarginMenuMainFunctions);
    }

    for (int i = 0; i < allIds.length; ++i) {
      if (!allIds[i].equals(getResources().getString(R.string.trade_function_id_12))) {
        // isSelected reads selectedIds, which the loop above has already filled, so saved ids
        // start out flagged.
        allFunctions.add(new TradeFunction(allIds[i], isSelected(allIds[i])));
      }
    }

    functionAdapter = new FunctionListAdapter(allFunctions);
    functionListView.setAdapter(functionAdapter);
    functionListView.setBackgroundColor(Color.WHITE);
    functionListView.setDivider(null);
    functionListView.setPadding((int) (getResources().getDimension(R.dimen.dip15)), 0, 0, 0);
    functionListView.setOnItemClickListener((parent, view, position, id) -> {
      TradeFunction function = (TradeFunction) functionAdapter.getItem(position);
      if (editMode) {
        // Already selected rows are ignored, so a tap can't add a duplicate id.
        if (!function.isIsSelected()) {
          String functionId = function.getFunctionId();
          selectedIds.add(functionId);

          // Flags the matching entry so its row shows the tick icon after the refresh.
          for (int j = 0; j < allFunctions.size(); ++j) {
            if (allFunctions.get(j).getFunctionId().equals(functionId)) {
              allFunctions.get(j).setIsSelected(true);
              break;
            }
          }

          TradeMainListFunctionEditScreen.this.refreshAdapters();
        }
      } else {
        TradeSession.openFunction(TradeMainListFunctionEditScreen.this, ((TradeFunction) functionAdapter.getItem(position)).getFunctionId());
      }

    });
  }

  /**
   * Linear scan; a null id or an empty or null list gives false.
   */
  private boolean isSelected(String id) {
    if (selectedIds != null && selectedIds.size() != 0 && id != null) {
      for (int i = 0; i < selectedIds.size(); ++i) {
        if (id.equals(selectedIds.get(i))) {
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  /**
   * Order-sensitive: the same ids in a new order, such as [a,b] against [b,a], count as changed,
   * so a drag alone is enough to trigger a save.
   */
  private boolean hasChanged() {
    if (this.originalIds.size() != this.selectedIds.size()) {
      return true;
    } else {
      for (int i = 0; i < this.selectedIds.size(); ++i) {
        if (!this.originalIds.get(i).equals(this.selectedIds.get(i))) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Returns early when nothing changed, so changed stays false and no cache write happens.
   */
  private void saveSelection() {
    if (!hasChanged()) {
      return;
    }

    this.changed = true;
    // A fresh array is handed to AccountCache, so later edits to selectedIds don't reach the cache
    // until the next save.
    String[] ids = new String[this.selectedIds.size()];

    for (int i = 0; i < this.selectedIds.size(); ++i) {
      ids[i] = this.selectedIds.get(i);
    }

    if (isTradeMode) {
      AccountCache.tradeMainFunctions = ids;
      //缓存
      AccountCache.getInstance().save(64);
    } else {
      AccountCache.mainFunctionNames = ids;
      AccountCache.getInstance().save(66);
    }

    // Resets the baseline so a second save with no edits in between is skipped.
    this.originalIds = (ArrayList<String>) this.selectedIds.clone();
  }

  private void exitScreen() {
    // The prompt only appears while still in edit mode with unsaved edits; leaving edit mode has
    // already saved, so that path just finishes.
    if (editMode && hasChanged()) {
      BaseDialog dialog = new BaseDialog();
      dialog.setTitle(this.getResources().getString(R.string.tishixinxi));
      dialog.content = "已添加功能有变动，是否保存设置？";
      dialog.setConfirmButton(this.getResources().getString(R.string.confirm), () -> {
        TradeMainListFunctionEditScreen.this.saveSelection();
        if (TradeMainListFunctionEditScreen.this.changed) {
          TradeMainListFunctionEditScreen.this.setResult(18);
        }

        TradeMainListFunctionEditScreen.this.finish();
      });
      // Cancel drops the unsaved edits but still reports 18 if an earlier save happened.
      dialog.setCancelButton(this.getResources().getString(R.string.cancel), () ->{
        if (TradeMainListFunctionEditScreen.this.changed) {
          TradeMainListFunctionEditScreen.this.setResult(18);
        }

        TradeMainListFunctionEditScreen.this.finish();
      });
      // Not cancelable, so the dialog closes only through one of the two buttons, and both finish
      // the screen.
      dialog.setCancelable(false);
      dialog.showIfAttached(this);
    } else {
      if (changed) {
        setResult(18);
      }

      finish();
    }
  }

  void refreshAdapters() {
    // Returns early if called before init has built the grid adapter.
    if (selectedAdapter == null) {
      return;
    }
    selectedAdapter.notifyDataSetChanged();
    functionAdapter.notifyDataSetChanged();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through exitScreen instead of the default handling, so unsaved edits raise the
    // save prompt first.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      exitScreen();
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    config.flags = 16424;
    config.clickListener = this;
    config.title = "更多交易";
    config.rightText = "编辑";
  }

  public void setHeader(DzhHeader header) {
    this.header = header;
  }

  public boolean onHeaderClick(View view) {
    // Header views carry an Integer tag; tag 0 exits through the same path as back, and tag 3
    // toggles edit mode and relabels the right-hand text.
    switch (((Integer) view.getTag())) {
      case 0:
        exitScreen();
        break;
      case 3:
        if (this.editMode) {
          editMode = false;
          header.setRightText("编辑");
          // Leaving edit mode saves right away, with no prompt.
          saveSelection();
        } else {
          editMode = true;
          header.setRightText("完成");
        }
        // Both adapters redraw because their icons depend on editMode.
        this.refreshAdapters();
    }

    return true;
  }

  protected void changeLookFace(LookFace skin) {
    super.changeLookFace(skin);
    header.changeLookFace(skin);
  }

  /**
   * List adapter over the same allFunctions list the screen edits, so refreshAdapters is enough to
   * show flag changes.
   */
  final class FunctionListAdapter extends BaseAdapter {

    private ArrayList<TradeFunction> functions;

    public FunctionListAdapter(ArrayList<TradeFunction> functions) {
      this.functions = functions;
    }

    public int getCount() {
      return functions.size();
    }

    public Object getItem(int position) {
      return functions.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.trademain_listfunction_edit_listview_item_layout, null);
        holder = new ViewHolder();
        holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_function_state);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.nameText.setText(functions.get(position).getFunctionName());
      holder.tipText.setText(functions.get(position).getFunctionTip());
      // In edit mode, selected rows show a tick and the rest an add icon; outside edit mode, every
      // row shows the same more icon.
      if (editMode) {
        if (functions.get(position).isIsSelected()) {
          holder.stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.trade_listfunctions_item_gou));
        } else {
          holder.stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.trade_listfunctions_item_add));
        }
      } else {
        holder.stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_plate_more));
      }

      return convertView;
    }

    final class ViewHolder {

      ImageView stateIcon;
      TextView nameText;
      TextView tipText;
    }
  }

  /**
   * Grid adapter working directly on the list it is given, which is selectedIds, with no copy.
   */
  final class FunctionGridAdapter extends RecyclerView.Adapter {
    List<String> items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
      TradeMainListFunctionEditScreen.FunctionGridAdapter.GridViewHolder holder = (FunctionGridAdapter.GridViewHolder) vHolder;
      // The display name is looked up from the id through TradeSession on each bind.
      String contentName = TradeSession.getFunctionNameById(items.get(position));
      holder.nameText.setText(contentName);
      if (editMode) {
        holder.stateIcon.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps each cell's layout the same in both modes.
        holder.stateIcon.setVisibility(View.INVISIBLE);
      }

      holder.nameText.setText(contentName);
    }

    public FunctionGridAdapter(List<String> items) {
      this.items = items;
    }

    @Override
    public final int getItemCount() {
      return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trademain_listfunction_edit_gridview_item_layout,
          parent,
          false);
      // Each cell fills the width of its grid column with a fixed dip45 height.
      itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TradeMainListFunctionEditScreen.this.getResources().getDimension(R.dimen.dip45)));
      FunctionGridAdapter.GridViewHolder holder = new FunctionGridAdapter.GridViewHolder(itemView);
      itemView.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          // The position is read at click time, not at bind time, so it stays right after drags
          // have moved items.
          int position = holder.getAdapterPosition();
          String clickedId = items.get(position);
          if (TradeMainListFunctionEditScreen.this.editMode) {
            // Removes the first occurrence of the id; clearing its flag in allFunctions lets the
            // list offer it for adding again.
            TradeMainListFunctionEditScreen.this.selectedIds.remove(clickedId);

            for (int j = 0; j < TradeMainListFunctionEditScreen.this.allFunctions.size(); ++j) {
              if (TradeMainListFunctionEditScreen.this.allFunctions.get(j).getFunctionId().equals(clickedId)) {
                TradeMainListFunctionEditScreen.this.allFunctions.get(j).setIsSelected(false);
                break;
              }
            }

            TradeMainListFunctionEditScreen.this.refreshAdapters();
          } else {
            TradeSession.openFunction(TradeMainListFunctionEditScreen.this, clickedId);
          }

        }
      });
      return holder;
    }

    final class GridViewHolder extends  RecyclerView.ViewHolder {

      RelativeLayout rootLayout;
      ImageView stateIcon;
      TextView nameText;

      public GridViewHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        stateIcon = (ImageView) itemView.findViewById(R.id.img_function_state);
        nameText = (TextView) itemView.findViewById(R.id.tv_function);
      }
    }
  }

  /**
   * Drives drag reordering of the grid; with zero swipe flags, only drags are possible.
   */
  final class ItemDragCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

    private FunctionGridAdapter adapter;

    public ItemDragCallback(FunctionGridAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      // Returning 0 outside edit mode disables dragging entirely.
      if (!TradeMainListFunctionEditScreen.this.editMode) {
        return 0;
      } else {
        // 15 is UP|DOWN|LEFT|RIGHT in ItemTouchHelper, so a cell can be dragged in any direction
        // across the four columns.
        int dragFlags = 15;
        viewHolder.getItemViewType();
        return makeMovementFlags(dragFlags, 0);
      }
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
      int from = fromHolder.getAdapterPosition();
      int to = toHolder.getAdapterPosition();
      fromHolder.getItemViewType();
      int i;
      // Moves the item one step at a time so the others keep their order: moving from 1 to 3 in
      // [a,b,c,d] swaps (1,2) then (2,3), giving [a,c,d,b].
      if (from < to) {
        i = from;

        while (i < to) {
          Collections.swap(adapter.items, i, i + 1);
          ++i;
        }
      } else {
        i = from;

        while (i > to) {
          Collections.swap(adapter.items, i, i - 1);
          --i;
        }
      }

      // A single move notification matches the net effect of the chain of swaps.
      adapter.notifyItemMoved(from, to);
      return true;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      if (dX != 0.0F && dY != 0.0F || isCurrentlyActive) {
        recyclerView.getAdapter();
      }
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      super.onSelectedChanged(viewHolder, actionState);
      // 2 is ACTION_STATE_DRAG: the held cell's background is set to the none color while
      // dragging, and clearView sets it back to white on release.
      if (actionState == 2) {
        FunctionGridAdapter.GridViewHolder holder = (FunctionGridAdapter.GridViewHolder) viewHolder;
        holder.rootLayout.setBackgroundColor(TradeMainListFunctionEditScreen.this.getResources().getColor(R.color.none));
      }
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      FunctionGridAdapter.GridViewHolder holder = (FunctionGridAdapter.GridViewHolder) viewHolder;
      holder.rootLayout.setBackgroundColor(Color.WHITE);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
  }
}
