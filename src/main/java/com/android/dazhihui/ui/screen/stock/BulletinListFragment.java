/*
 * A fragment that lists notices, each showing a title and time, and opens a notice's URL in
 * BrowserActivity when tapped. Data comes from the static noticeList when it already has entries,
 * otherwise from one request to the notice list URL. handleResponse parses that reply into notices
 * and also stores it in noticeList for later instances. NoticeAdapter and the click listener both
 * read the notices field directly, so rows and positions always match that list.
 */
package com.android.dazhihui.ui.screen.stock;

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
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulletinListFragment extends AdvertBaseFragment {
    /**
     * This is the handle of the one request this fragment sends. handleResponse compares against
     * it by identity to pick out its own reply.
     */
    private ParamRequest noticeRequest;
    /**
     * This list backs the adapter and the click listener. It is null until the cache or a reply
     * fills it, and while it is null the adapter reports zero rows.
     */
    List<DispatchBean.Notice> notices;
    /** The notices last read; a bulletin list opened again shows them without asking again. */
    static List<DispatchBean.Notice> noticeList;
    private ListView listView;
    private NoticeAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bulletin_list_layout, null);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        // Reuses the notice list read before when it has entries. The request is sent only when
        // that list is null or empty.
        if (noticeList != null && noticeList.size() > 0) {
        	notices = noticeList;
        	adapter.notifyDataSetChanged();
        } else {
	        noticeRequest = new ParamRequest();
	        noticeRequest.path = AppConfig.getNoticeListUrl();
	        registRequestListener(noticeRequest);
	        sendRequest(noticeRequest);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes notices directly, matching the adapter's rows. A notice
				// with an empty or null URL does nothing on click.
				String nextUrl = notices.get(position).getUrl();
				if (!TextUtils.isEmpty(nextUrl)) {
					Intent intent = new Intent(getActivity(), BrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", nextUrl);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
        return view;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
    	// The superclass sees every response first, and only the reply to noticeRequest is parsed
    	// here.
    	super.handleResponse(requestHandle, response);
        if (requestHandle == noticeRequest) {
            RawResponse rawRes = (RawResponse) response;
            if (rawRes == null) {
                return;
            }
            try {
            	String infoStr = new String(rawRes.data, "UTF-8");
            	// Any text before the first '[' is dropped, so "x=[{...}]" becomes "[{...}]". A
            	// body with no '[' makes indexOf return -1, and substring then throws; the outer
            	// catch logs that error.
            	infoStr = infoStr.substring(infoStr.indexOf("["));
            	JSONArray jsonArray = new JSONArray(infoStr);
            	// Only the "data" array of the first array element is read. Any further elements
            	// are ignored.
            	JSONObject jsonObject = jsonArray.getJSONObject(0);
            	try {
            		notices = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), 
            				new TypeToken<List<DispatchBean.Notice>>() {}.getType());
            		// Storing the list in the static field lets the next instance of this fragment
            		// show it without sending a request.
            		noticeList = notices;
            		adapter.notifyDataSetChanged();
            	} catch (Exception e) {
					Functions.logError();
				}
			} catch (Exception e) {
				Functions.logError();
			}
        } 
    }
    
    private final class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (notices != null) {
				return notices.size();
			}
			return 0;
		}

		/**
		 * getItem and getItemId return placeholders, and rows are bound by position through
		 * notices alone.
		 */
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
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so the lookups run only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bulletin_list_item, null);
				holder = new ViewHolder();
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(notices.get(position).getTitle());
			holder.timeView.setText(notices.get(position).getOtime());
			return convertView;
		}
    	
		private final class ViewHolder {
			TextView timeView;
			TextView titleView;
		}
    }
}
