/*
 * Edits the list of quick-access trade functions and the order they appear in. The list is loaded
 * from the trade array or the margin array in AccountCache, depending on TradeSession.tradeType.
 * The selected functions appear in a draggable four-column grid. Below it, each category grid
 * marks whether each of its functions is already added. The header's right button switches edit
 * mode on and off, and switching it off saves the list. Exiting with unsaved edits asks whether to
 * save first, and result 17 is set whenever any save has been written.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradeMainIconFunctionEditScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    /**
     * The same list object backs selectedAdapter and the drag callback, so taps, removals and
     * drags all change the order that saveFunctions writes.
     */
    ArrayList<TradeFunction> selectedFunctions;
    private FunctionAdapter selectedAdapter;
    private RecyclerView selectedRecycler;
    /**
     * The category items are TradeFunction objects separate from those in selectedFunctions; the
     * click handlers keep their isSelected flags in step by matching function ids.
     */
    ArrayList<TradeFunctionCategory> categories;
    private LinearLayout allFunctionsLayout;
    /**
     * Holds one adapter per category, in the same order as categories, so that refreshAdapters can
     * rebind every grid.
     */
    private ArrayList<FunctionAdapter> categoryAdapters;
    final int maxFunctions = 11; // 最多添加功能数
    /**
     * The binder, the click handler and the drag callback all read this flag, so toggling it
     * changes what the grids show and what a tap does.
     */
    boolean editMode = false;
    /**
     * Holds the list as last loaded or saved; hasChanges compares selectedFunctions against it.
     */
    private ArrayList<TradeFunction> originalFunctions;
    /**
     * Once any save has happened this stays true, so exiting reports result 17 even if later edits
     * are cancelled.
     */
    private boolean resultChanged;
    /**
     * Evaluated once, when the activity is constructed. It picks the AccountCache array that is
     * read and written and the key passed to save.
     */
    private boolean tradeMode = TradeSession.tradeType == 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trademain_iconfunction_edit_layout);
        this.header = (DzhHeader) findViewById(R.id.dzhheader);
        this.selectedRecycler = (RecyclerView) findViewById(R.id.recyclerview_selected_functions);
        this.allFunctionsLayout = (LinearLayout) findViewById(R.id.ll_all_functions);
        this.header.setup(this, this);

        selectedFunctions = new ArrayList<>();
        String[] functionList = tradeMode ? AccountCache.tradeCommonFunctions : AccountCache.commonMenuNames;
        int i;
        for (i = 0; i < functionList.length; i++) {
            // Any stored id equal to the trade_function_id_11 string is left out here. Because
            // saveFunctions writes only selectedFunctions, that id is dropped from storage the
            // next time a real change is saved.
            if (!functionList[i].equals(getResources().getString(R.string.trade_function_id_11))) {
                this.selectedFunctions.add(new TradeFunction(functionList[i], TradeSession.getFunctionNameById(functionList[i])));
            }
        }
        // The clone is shallow, which is enough because hasChanges compares only ids. It is taken
        // after filtering, so the skipped id by itself never counts as a change.
        this.originalFunctions = (ArrayList) this.selectedFunctions.clone();
        this.categories = new ArrayList();
        this.categoryAdapters = new ArrayList();
        String[] categoryNames = tradeMode ? getResources().getStringArray(R.array.TradeMenuCommonCategoryList) : getResources().getStringArray(R.array.MarginMenuCommonCategoryList);
        for (String categoryName : categoryNames) {
            ArrayList<TradeFunction> tradeFunctions = new ArrayList();
            String[] functionIds = TradeSession.getCategoryFunctionIds(categoryName);
            for (i = 0; i < functionIds.length; i++) {
                // containsFunction reads selectedFunctions, so that list must be filled first for
                // category items to start with the right added/not-added state.
                tradeFunctions.add(new TradeFunction(functionIds[i], TradeSession.getFunctionNameById(functionIds[i]), containsFunction(functionIds[i])));
            }
            this.categories.add(new TradeFunctionCategory(categoryName, tradeFunctions));
        }

        GridLayoutManager selectedFunctionsLayout = new GridLayoutManager(this, 4);
        this.selectedRecycler.setLayoutManager(selectedFunctionsLayout);
        this.selectedAdapter = new FunctionAdapter(this.selectedFunctions, true);
        this.selectedRecycler.setAdapter(this.selectedAdapter);
        this.selectedRecycler.setHasFixedSize(true);
        this.selectedRecycler.setNestedScrollingEnabled(false);
        // Only the selected grid gets a drag helper; the category grids cannot be reordered.
        new android.support.v7.widget.helper.ItemTouchHelper(new ItemDragCallback(this.selectedAdapter)).attachToRecyclerView(this.selectedRecycler);
        for (i = 0; i < this.categories.size(); i++) {
            // The block is inflated with no parent, so its layout params are supplied when it is
            // added below.
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.trademain_iconfunction_edit_item_layout, null);
            ((TextView) layout.findViewById(R.id.tv_category_name)).setText(this.categories.get(i).getFunctionCategoryName());
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycelview);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            FunctionAdapter functionAdapter = new FunctionAdapter(this.categories.get(i).getFunctions(), false);
            recyclerView.setAdapter(functionAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // Each category block fills the width and wraps its height.
            this.allFunctionsLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.categoryAdapters.add(functionAdapter);
        }

    }

    /**
     * Every grid is fully rebound because adding or removing one id changes the selected grid and
     * also the badge in each category that lists that id. The null check keeps this harmless if it
     * is called before init has built the adapters.
     */
    final void refreshAdapters() {
        if (this.categoryAdapters != null && this.selectedAdapter != null) {
            this.selectedAdapter.notifyDataSetChanged();
            for (int i = 0; i < this.categoryAdapters.size(); i++) {
                this.categoryAdapters.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search by id. An empty selected list gives false.
     */
    private boolean containsFunction(String functionId) {
        for (int i = 0; i < this.selectedFunctions.size(); i++) {
            if (functionId.equals(this.selectedFunctions.get(i).getFunctionId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 16424;
        config.clickListener = this;
        config.title = "更多";
        config.rightText = "编辑";
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 takes the exit path. Tag 3, the right-hand text, toggles edit mode; other tags are
        // ignored but the click is still reported as handled.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                handleExit();
                break;
            case 3:
                // Leaving edit mode saves right away, so outside edit mode there are never unsaved
                // edits.
                if (this.editMode) {
                    this.editMode = false;
                    this.header.setRightText("编辑");
                    saveFunctions();
                } else {
                    this.editMode = true;
                    this.header.setRightText("完成");
                }
                // Rebinding shows or hides the add/delete badges to match the new mode.
                refreshAdapters();
                break;
        }
        return true;
    }

    private void handleExit() {
        // The prompt appears only while editing with a real difference; otherwise the exit goes
        // straight to the result check.
        if (this.editMode && hasChanges()) {
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(getResources().getString(R.string.tishixinxi));
            dialog.content = "已添加功能有变动，是否保存设置？";
            dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    TradeMainIconFunctionEditScreen.this.saveFunctions();
                    // Checked after saving because saveFunctions sets resultChanged only when
                    // something differed.
                    if (TradeMainIconFunctionEditScreen.this.resultChanged) {
                        TradeMainIconFunctionEditScreen.this.setResult(17);
                    }
                    TradeMainIconFunctionEditScreen.this.finish();
                }
            });
            dialog.setCancelButton(getResources().getString(R.string.cancel), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    // Cancel drops the current edits but still reports 17 if an earlier toggle
                    // already saved.
                    if (TradeMainIconFunctionEditScreen.this.resultChanged) {
                        TradeMainIconFunctionEditScreen.this.setResult(17);
                    }
                    TradeMainIconFunctionEditScreen.this.finish();
                }
            });
            // The dialog is not cancelable, so the user has to pick save or cancel and cannot
            // leave the screen in an in-between state.
            dialog.setCancelable(false);
            dialog.showIfAttached(this);
            return;
        }
        if (this.resultChanged) {
            setResult(17);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same exit path as the header back button, so unsaved
        // edits still get the prompt.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        handleExit();
        // Returning without calling super keeps the default back handling from finishing the
        // activity; handleExit decides when to finish.
        return false;
    }

    /**
     * Does nothing when nothing differs, so resultChanged stays false and no write happens. For
     * example, with [A,B,C] saved and [A,C,B] shown, the list differs at index 1 and is written.
     */
    private void saveFunctions() {
        if (hasChanges()) {
            this.resultChanged = true;
            String[] functionIds = new String[this.selectedFunctions.size()];
            for (int i = 0; i < this.selectedFunctions.size(); i++) {
                functionIds[i] = this.selectedFunctions.get(i).getFunctionId();
            }
            if (tradeMode) {
                AccountCache.tradeCommonFunctions = functionIds;
                // The trade list and the margin list are persisted under different numeric keys.
                AccountCache.getInstance().save(63);
            } else {
                AccountCache.commonMenuNames = functionIds;
                AccountCache.getInstance().save(65);
            }
            // Resetting the snapshot makes later hasChanges calls compare against what was just
            // stored; without it the exit prompt would keep appearing after a save.
            this.originalFunctions = (ArrayList) this.selectedFunctions.clone();
        }
    }

    /**
     * The comparison is order-sensitive. [A,B] against [B,A] counts as a change, so a drag alone
     * makes the list savable.
     */
    private boolean hasChanges() {
        if (this.originalFunctions.size() != this.selectedFunctions.size()) {
            return true;
        }
        for (int i = 0; i < this.selectedFunctions.size(); i++) {
            if (!this.originalFunctions.get(i).getFunctionId().equals(this.selectedFunctions.get(i).getFunctionId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookfaceID) {
        super.changeLookFace(lookfaceID);
        // The header is re-themed explicitly alongside the base activity's look change.
        this.header.changeLookFace(lookfaceID);
    }

    /**
     * Shows a list held by reference. A true isDeleteMode marks the selected grid, where taps
     * remove; false marks a category grid, where taps add.
     */
    final class FunctionAdapter extends RecyclerView.Adapter {
        List<TradeFunction> functions;
        boolean isDeleteMode = false;

        final class FunctionViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameText;
            ImageView stateIcon;

            public FunctionViewHolder(View v) {
                super(v);
                this.icon = (ImageView) v.findViewById(R.id.img_function);
                this.stateIcon = (ImageView) v.findViewById(R.id.img_function_state);
                this.nameText = (TextView) v.findViewById(R.id.tv_function_name);
            }
        }

        @Override
        public final int getItemCount() {
            return this.functions.size();
        }

        public FunctionAdapter(List<TradeFunction> list, boolean deleteMode) {
            this.functions = list;
            this.isDeleteMode = deleteMode;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
            TradeFunction tradeFunction = this.functions.get(position);
            ImageView imageView = functionViewHolder.icon;
            imageView.setImageResource(tradeFunction.getFunctionIconRes());
            // In edit mode the selected grid shows a delete badge on every cell. Category cells
            // show the "unadd" badge when their function is already added and the add badge
            // otherwise. Outside edit mode the badge is hidden.
            if (TradeMainIconFunctionEditScreen.this.editMode) {
                if (this.isDeleteMode) {
                    functionViewHolder.stateIcon.setImageResource(R.drawable.item_edit_del);
                    functionViewHolder.stateIcon.setVisibility(View.VISIBLE);
                } else {
                    if (tradeFunction.isIsSelected()) {
                        functionViewHolder.stateIcon.setImageResource(R.drawable.item_edit_unadd);
                    } else {
                        functionViewHolder.stateIcon.setImageResource(R.drawable.item_edit_add);
                    }
                    functionViewHolder.stateIcon.setVisibility(View.VISIBLE);
                }
            } else {
                functionViewHolder.stateIcon.setVisibility(View.GONE);
            }
            functionViewHolder.nameText.setText(tradeFunction.getFunctionName());
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trademain_iconfunction_edit_gridview_item_layout, viewGroup, false);
            // Each cell fills its grid column and takes its height from the dip85 dimension.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TradeMainIconFunctionEditScreen.this.getResources().getDimension(R.dimen.dip85)));
            final FunctionViewHolder holder = new FunctionViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because drags and removals shift items after binding.
                    TradeFunction tradeFunction = FunctionAdapter.this.functions.get(holder.getAdapterPosition());
                    String functionId;
                    int i;
                    TradeFunctionCategory tradeFunctionCategory;
                    int j;
                    if (TradeMainIconFunctionEditScreen.this.editMode) {
                        // Removes the first selected entry with this id, then clears the flag in
                        // every category. The inner break stops after one match per category, so
                        // an id listed in several categories is cleared in each.
                        if (FunctionAdapter.this.isDeleteMode) {
                            functionId = tradeFunction.getFunctionId();
                            for (i = 0; i < TradeMainIconFunctionEditScreen.this.selectedFunctions.size(); i++) {
                                if (functionId.equals(TradeMainIconFunctionEditScreen.this.selectedFunctions.get(i).getFunctionId())) {
                                    TradeMainIconFunctionEditScreen.this.selectedFunctions.remove(i);
                                    break;
                                }
                            }
                            for (i = 0; i < TradeMainIconFunctionEditScreen.this.categories.size(); i++) {
                                tradeFunctionCategory = TradeMainIconFunctionEditScreen.this.categories.get(i);
                                for (j = 0; j < tradeFunctionCategory.getFunctions().size(); j++) {
                                    if (functionId.equals(tradeFunctionCategory.getFunctions().get(j).getFunctionId())) {
                                        tradeFunctionCategory.getFunctions().get(j).setIsSelected(false);
                                        break;
                                    }
                                }
                            }
                            TradeMainIconFunctionEditScreen.this.refreshAdapters();
                        } else if (TradeMainIconFunctionEditScreen.this.selectedFunctions.size() >= 11) {
                            TradeMainIconFunctionEditScreen.this.showShortToast("添加功能已达上限，最多添加11个。");
                        } else if (!tradeFunction.isIsSelected()) {
                            functionId = tradeFunction.getFunctionId();
                            // A new TradeFunction object is appended at the end of the selected
                            // list, and the matching category items are then flagged.
                            TradeMainIconFunctionEditScreen.this.selectedFunctions.add(new TradeFunction(functionId, TradeSession.getFunctionNameById(functionId)));
                            for (i = 0; i < TradeMainIconFunctionEditScreen.this.categories.size(); i++) {
                                tradeFunctionCategory = TradeMainIconFunctionEditScreen.this.categories.get(i);
                                for (j = 0; j < tradeFunctionCategory.getFunctions().size(); j++) {
                                    if (functionId.equals(tradeFunctionCategory.getFunctions().get(j).getFunctionId())) {
                                        tradeFunctionCategory.getFunctions().get(j).setIsSelected(true);
                                        break;
                                    }
                                }
                            }
                            TradeMainIconFunctionEditScreen.this.refreshAdapters();
                        }
                    } else {
                        // Outside edit mode a tap opens the function instead of editing the list.
                        TradeSession.openFunction(TradeMainIconFunctionEditScreen.this, tradeFunction.getFunctionId());
                    }
                }
            });
            return holder;
        }
    }

    final class ItemDragCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
        private TradeMainIconFunctionEditScreen.FunctionAdapter adapter;

        public ItemDragCallback(FunctionAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            recyclerView.getAdapter();
            // Returning 0 outside edit mode disables dragging until the user presses edit.
            if (!TradeMainIconFunctionEditScreen.this.editMode) {
                return 0;
            }
            viewHolder.getItemViewType();
            // 15 combines the up, down, left and right drag directions. Swipe flags are 0, so
            // onSwiped is never triggered.
            return makeMovementFlags(15, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            source.getItemViewType();
            FunctionAdapter adapter = this.adapter;
            int i;
            // Adjacent swaps shift the items in between by one instead of exchanging the two ends.
            // Moving index 0 to 2 in [A,B,C,D] gives [B,A,C,D], then [B,C,A,D].
            if (fromPosition < toPosition) {
                for (i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.functions, i, i + 1);
                }
            } else {
                for (i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.functions, i, i - 1);
                }
            }
            // notifyItemMoved animates the single move without a full rebind; the new order
            // already sits in selectedFunctions and will be saved.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if ((dX != 0.0f && dY != 0.0f) || isCurrentlyActive) {
                recyclerView.getAdapter();
            }
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // State 2 is ItemTouchHelper's drag state, so only a cell being dragged gets the
            // highlight colour.
            if (actionState == 2) {
                ((FunctionAdapter.FunctionViewHolder) viewHolder).itemView.setBackgroundColor(Color.parseColor("#FDFDFE"));
            }
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag ends and resets the cell to white, undoing the highlight set in
            // onSelectedChanged.
            super.clearView(recyclerView, viewHolder);
            ((FunctionAdapter.FunctionViewHolder) viewHolder).itemView.setBackgroundColor(Color.WHITE);
        }
    }
}
