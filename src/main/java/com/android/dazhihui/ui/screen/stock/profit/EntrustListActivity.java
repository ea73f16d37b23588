/*
 * Keeps two parallel lists, the loaded accounts and the labels the adapter shows, and refills both
 * on every resume so accounts added or removed elsewhere appear when the screen returns. A tap
 * maps the row position back to the account and passes its full name to the detail screen.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts of the capital view when there is more than one: each by its name (a synced one's
 * name before "_"); a tap opens the account's detail.
 */
public class EntrustListActivity extends BaseActivity {
    /**
     * Same order as the adapter's rows; the click listener relies on row i here being row i of the
     * adapter.
     */
    private final List<OfflineEntrust> entrusts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entrust_list);
        findViewById(R.id.head_menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_entrust);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EntrustListActivity.this, EntrustDetailActivity.class);
                intent.putExtra("entrustName", entrusts.get(position).name);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared first, so repeated resumes do not show the accounts twice.
        entrusts.clear();
        entrusts.addAll(CapitalEntrustHelper.loadAllEntrusts());
        adapter.clear();
        for (OfflineEntrust entrust : entrusts) {
            // A null name becomes an empty row; split keeps the text before the first "_", so
            // "abc_123" shows as "abc" and a name without "_" shows whole.
            adapter.add(entrust.name == null ? "" : entrust.name.split("_")[0]);
        }
    }
}
