/*
 * Lists the signing documents passed in through the intent, one line per document showing its
 * protocolId. Tapping a line opens BrowserActivity with the document's name and URL, but only when
 * its protocolState is non-empty. The adapter gets only the names array, while the click listener
 * reads the full document list at the same position, so the two lists must stay index-aligned.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

/**
 * 要约中心－－签约文件列表页面
 */
public class OfferRepurchaseDocumentMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
DzhHeader.HeaderConfigListener {

    /** 标题栏 */
    private DzhHeader header;
    /** 签约文件名称 */
    private String[] names;
    /** 签约文件列表 */
    private List<OfferRepurchaseQueryMenu.SignDocument> documents;
    /**
     * Created in init before the adapter is set, and used by getView to inflate rows.
     */
    private LayoutInflater inflater;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_query_layout);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        inflater = LayoutInflater.from(this);
        // Starts as an empty array, so the adapter shows an empty list when the intent has no
        // extras or no document list.
        names = new String[0];

        if (getIntent().getExtras() != null) {
            // The list is read under the key "document". names is built from it in the same order,
            // so list position equals document index.
            documents = getIntent().getExtras().getParcelableArrayList("document");
            if (documents != null) {
                names = new String[documents.size()];
                for (int i = 0; i < documents.size(); i++) {
                    names[i] = documents.get(i).protocolId;
                }
            }
        }

        DocumentItemClickListener listener = new DocumentItemClickListener();
        ListView mListView = (ListView) findViewById(R.id.list);
        // The adapter holds its own reference to names, taken after the array is final.
        mListView.setAdapter(new DocumentAdapter(names));
        mListView.setOnItemClickListener(listener);

    }

    /*
     * (non-Javadoc)
     * @see com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener#onHeaderClick(android.view.View)
     */
    @Override
    public final boolean onHeaderClick(View v) {
        // The header tags its buttons by index; only tag 0, which closes the screen, is handled.
        int position = (Integer) v.getTag();
        switch (position) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener#setupHeader(android.content.Context,
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig)
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.OfferRepurchaseMenu_HYCX);
        config.flags = 40;
        config.clickListener = this;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener#setHeader(com.android.dazhihui.ui.widget.DzhHeader)
     */
    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

    /*
     * (non-Javadoc) 当点击条目的响应事件
     */
    final class DocumentItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight into documents. With no documents the list is empty, so no
            // click can reach here with a null list.
            OfferRepurchaseQueryMenu.SignDocument document = documents.get(position);
            // protocolState is passed as the "nexturl" extra, so an empty value opens nothing.
            if (!TextUtils.isEmpty(document.protocolState)) {
                Intent intent = new Intent(OfferRepurchaseDocumentMenu.this, BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", document.protocolId);
                bundle.putString("nexturl", document.protocolState);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 签约文件数据集适配器
     */
    final class DocumentAdapter extends BaseAdapter {

        private String[] names;

        /**
         * Keeps the array it is given, and getCount, getItem and getView read it directly.
         */
        public DocumentAdapter(String[] names) {
            this.names = names;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public final int getCount() {
            return names.length;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public final Object getItem(int position) {
            return names[position];
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int,
         * android.view.View, android.view.ViewGroup)
         */
        @Override
        public final View getView(int position, View contentView, ViewGroup parent) {
            View itemView = contentView;
            ItemHolder holder;
            // New rows cache their TextView in a holder stored as the view tag, and recycled rows
            // read it back.
            if (itemView == null) {
                /** 主布局文件 */
                itemView = inflater.inflate(R.layout.ui_expandable_child4, null);
                holder = new ItemHolder();
                holder.titleView = (TextView) itemView.findViewById(R.id.child_tv);
                itemView.setTag(holder);
            } else {
                holder = (ItemHolder) itemView.getTag();
            }
            // Visibility is set on every bind so that the text view is shown no matter what state
            // the row layout left it in.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(names[position]);
            return itemView;
        }
    }

    /**
     * 数据显示模块
     */
    final class ItemHolder {
        /** 文件名称 */
        TextView titleView;
    }
}
