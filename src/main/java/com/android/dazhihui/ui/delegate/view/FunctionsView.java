/*
 * Shows function shortcuts as horizontally flipping pages: setData splits the items into pages,
 * the outer FunctionsAdapter gives the ViewFlow one RecyclerView per page, and a PageItemAdapter
 * for each page binds icon, title and theme to each cell. Outside static mode every page holds at
 * most eight items, and a "更多" entry is added at the end, on a page of its own when the count is
 * an exact multiple of eight. The theme field is shared by both adapter levels, so applyTheme only
 * has to store it and ask them to rebind. setStatic must be called before setData, because the
 * mode is read only while pages are built.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.FullyGridLayoutManager;
import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragGridItem;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能视图，左右滚动
 *
 */
public class FunctionsView extends LinearLayout {

    /**
     * Receives the FunctionItemInfo bound to the tapped cell, which can also be the "更多" entry
     * that setData adds.
     */
    public interface ItemClickListener {
        void onItemClick(FunctionItemInfo info);
    }


    private CircleFlowIndicator flowIndicator;
    private ViewFlow viewFlow;
    private FunctionsAdapter adapter;
    private ItemClickListener itemClickListener;

    private Context context;
    private ArrayList<FunctionItemInfo> items;
    /**
     * Read by both onBindViewHolder and getView when they bind, and changed only through
     * applyTheme.
     */
    private LookFace theme = LookFace.WHITE;

    /**
     * 非静态模式下每页最多8个图标，末页附带"更多"按钮
     */
    private List<List<FunctionItemInfo>> pages = new ArrayList<List<FunctionItemInfo>>();
    private LayoutInflater inflater;

    public FunctionsView(Context context) {
        this(context, null);
    }

    public FunctionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // context must be assigned before FunctionsAdapter is built below, because that adapter's
        // constructor takes its inflater from this field.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.functions_view_layout, this);

        viewFlow = (ViewFlow) findViewById(R.id.xc_viewpage);
        flowIndicator = (CircleFlowIndicator) findViewById(R.id.xc_indic_viewpage);
        adapter = new FunctionsAdapter();
        viewFlow.setAdapter(adapter);
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {

            }
        });
        // The page adapters create their cells with this inflater; the outer adapter keeps its own
        // inflater for page views.
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Rebuilds pages from the given list and hands them to the adapter. In static mode the
     * caller's list itself is the single page and no "更多" entry is added. Outside static mode a
     * null list fails on size(), and an empty list yields one page that holds only "更多".
     */
    public void setData(ArrayList<FunctionItemInfo> items) {
        this.items = items;
        if(staticMode){
            pages.clear();
            pages.add(this.items);
        }else{
            pages.clear();

            if (this.items.size() >= 8) {

                // The page count is a ceiling division by eight: 19 items give 19 / 8 = 2, plus
                // one for the remainder 3, so the pages hold items 0–7, 8–15 and 16–18.
                int pageCount = this.items.size() / 8;
                int f = this.items.size() % 8;
                if (f != 0) {
                    pageCount++;
                }

                int end = 0;
                for (int i = 0; i < pageCount; i++) {
                    List<FunctionItemInfo> page = new ArrayList<FunctionItemInfo>();
                    // 最后一页
                    if (f != 0 && i == pageCount - 1) {
                        end = this.items.size();// 末尾
                    } else {
                        end = i * 8 + 8;
                    }
                    for (int j = i * 8; j < end; j++) {
                        page.add(this.items.get(j));
                    }
                    pages.add(page);
                }

                // With a remainder, "更多" joins the short last page (19 items: 3 + 1 = 4 cells).
                // With an exact multiple such as 16, it gets a page of its own. Every page here is
                // a new list, so the caller's list is not changed.
                if (f != 0) {
                    pages.get(pages.size() - 1).add(
                            new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragGridItem>(), true));
                } else {
                    List<FunctionItemInfo> page = new ArrayList<FunctionItemInfo>();
                    page.add(new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragGridItem>(), true));
                    pages.add(page);
                }
            } else {
                // With fewer than eight items a copy of the caller's list becomes the only page, and
                // "更多" is appended to that copy, so the caller's list is left as it was.
                pages.add(new ArrayList<FunctionItemInfo>(this.items));
                pages.get(0).add(
                        new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragGridItem>(), true));
            }
        }

        // Page adapters are rebuilt from the new pages, and the ViewFlow is notified so it asks
        // for page views again.
        adapter.refreshPages();
    }

    public void setItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Any theme other than WHITE gets the fixed dark background. refreshItemTheme makes each page
     * rebind its cells with the new theme, and notifyDataSetChanged runs getView again to recolour
     * each page's RecyclerView.
     */
    public final void applyTheme(LookFace lookFace){
        theme = lookFace;
        if(lookFace == LookFace.WHITE) {
            setBackgroundColor(getResources().getColor(R.color.white_color));
        }else{
            setBackgroundColor(0xff262d38);
        }
        adapter.refreshItemTheme();
        adapter.notifyDataSetChanged();
    }

    private final class FunctionsAdapter extends BaseAdapter {

        /**
         * lastRecyclerView is the RecyclerView most recently given the last page, and maxHeight is
         * the largest measured page height seen so far. refreshPages resets neither of them.
         */
        private RecyclerView lastRecyclerView;
        private int maxHeight;

        /**
         * Holds one adapter per page, at the same index as in pages. It stays null until the first
         * refreshPages call, and refreshItemTheme checks for that.
         */
        PageItemAdapter[] pageAdapters;

        private final class PageViewHolder{
            RecyclerView recyclerView;
        }

        private final class PageItemAdapter extends RecyclerView.Adapter {
            List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
            private final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

                private ImageView icon;
                private TextView title;

                /**
                 * Set on each bind, so a click reports the item this holder last showed.
                 */
                FunctionItemInfo item;

                public ItemViewHolder(View itemView) {
                    super(itemView);

                    icon = (ImageView) itemView.findViewById(R.id.imgIcon);
                    title = (TextView) itemView.findViewById(R.id.tvFunction);
                    itemView.setOnClickListener(this);
                }

                /**
                 * A tap with no listener registered is ignored.
                 */
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(item);
                    }
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                FunctionItemInfo info = items.get(position);

                viewHolder.title.setText(info.getFunname());
                if(info.isMore()){
                    // "更多"，直接使用固定图标
                    viewHolder.icon.setImageResource(R.drawable.add_func);
                }else{
                    String imgurl = info.getImgurl();
                    // An sgamer of "-1" means imgurl is a drawable name looked up in this package.
                    // getIdentifier returns 0 when no drawable matches, and then the icon is not
                    // set here. Any other sgamer value makes imgurl an address that ImageLoader
                    // loads.
                    if(info.getSgamer().equals("-1")){
                        // sgamer==-1，直接使用图片的id名称
                        String drawName = imgurl;
                        int drawid = getResources().getIdentifier(drawName, "drawable", context.getPackageName());

                        if(drawid != 0){
                            viewHolder.icon.setImageResource(drawid);
                        }
                    }else{
                        // 按地址加载图片
                        ImageLoader.getInstance(context).displayImage(imgurl, viewHolder.icon);
                    }
                }

                // Only BLACK gets the dark cell look; every other theme uses the white one.
                if(theme == LookFace.BLACK){
                    viewHolder.itemView.setBackgroundResource(R.drawable.functions_item_black_bg);
                    viewHolder.title.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
                }else{
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_white);
                    viewHolder.title.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
                }
                viewHolder.item = info;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated without a parent, so the inflater does not apply the item root's layout
                // params.
                View v = FunctionsView.this.inflater.inflate(R.layout.functions_item, null);
                return new ItemViewHolder(v);
            }
        }


        private LayoutInflater inflater;

        public FunctionsAdapter() {
            inflater = LayoutInflater.from(context);
        }

        public void refreshPages(){
            // Each page adapter is given the page list itself, so later changes to that list show
            // through the adapter.
            pageAdapters = new PageItemAdapter[pages.size()];
            for(int i = 0; i < pageAdapters.length; i++) {
                pageAdapters[i] = new PageItemAdapter();
                pageAdapters[i].items = pages.get(i);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PageViewHolder viewHolder;
            View view;
            // A recycled page view brings its holder through the tag; a new one is inflated and
            // tagged.
            if(convertView == null){
                viewHolder = new PageViewHolder();
                view = inflater.inflate(R.layout.functions_viewflow_item, null);
                viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (PageViewHolder) convertView.getTag();
            }

            //此处要注意一个特殊情况，最后一项"更多"为单独一页时，其行数一般与其它页不同
            //此处强行加宽高度，以与其它页对齐；在外面看来，皆齐整划一。

            RecyclerView rv = viewHolder.recyclerView;
            // A new layout manager built with 4 is set on every call, recycled views included.
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 4);
            rv.setLayoutManager(layoutManager);

            // pageAdapters must cover this position. refreshPages ensures this by sizing the array
            // from pages, the same list getCount uses.
            rv.setAdapter(pageAdapters[position]);
            // This is the height from the RecyclerView's last measure pass, which can be 0 for a
            // freshly inflated page.
            int height = rv.getMeasuredHeight();

            if(position == getCount() - 1){
                lastRecyclerView = rv;
            }

            if(height > maxHeight){
                maxHeight = height;
            }

            // When the last page measured shorter than the tallest page, its height is raised to
            // maxHeight and the adapter is notified, so the ViewFlow lays the pages out again.
            // Once the last page measures at maxHeight, this branch is skipped.
            if(lastRecyclerView != null){
                if(lastRecyclerView.getMeasuredHeight() < maxHeight){
                    // LayoutParams resolves to LinearLayout.LayoutParams through FunctionsView's
                    // superclass.
                    LayoutParams params = (LayoutParams) lastRecyclerView.getLayoutParams();
                    params.height = maxHeight;
                    lastRecyclerView.setLayoutParams(params);
                    notifyDataSetChanged();
                }
            }

            // The page background follows the theme, in the same way the cell backgrounds do in
            // onBindViewHolder.
            if(theme == LookFace.BLACK) {
                rv.setBackgroundColor(0xff262d38);
            }else{
                rv.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return view;
        }

        /**
         * Makes every page rebind its cells so onBindViewHolder applies the current theme. Does
         * nothing before the first refreshPages call.
         */
        public void refreshItemTheme(){

            if(pageAdapters == null){
                return;
            }

            for(PageItemAdapter adapter : pageAdapters){
                adapter.notifyDataSetChanged();
            }
        }

    }

    private boolean staticMode = false;

    /**
     * Only setData reads this flag, so a change has no effect until the next setData call.
     */
    public void setStatic(boolean b) {
        staticMode = b;
    }

}
