/*
 * Shows the detail of one morning-post topic. The screen reads a url, a title and a star count
 * from the launching intent, binds the views, then sends an HTTP request to that url. When the
 * matching binary response arrives, it is decoded as UTF-8 into a topic object whose title and
 * summary fill the text views and whose data list feeds the theme list adapter. The adapter must
 * exist before the response arrives, because parsing writes into it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.net.http.BaseRequest;
import com.android.dazhihui.net.http.BaseResponse;
import com.android.dazhihui.net.http.BinaryResponse;
import com.android.dazhihui.net.http.HttpRequest;
import com.android.dazhihui.net.http.NetworkListener;
import com.android.dazhihui.ui.model.stock.JpMornPostTopicVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ClickHandler;
import com.android.dazhihui.ui.widget.CustomScrollView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HeaderConfig;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.app.res.Id;
import com.app.res.Layout;

import java.io.UnsupportedEncodingException;

/** 晨报详情 */
public class MorningPostDetailScreen extends BaseActivity
		implements NetworkListener, ClickHandler {
	private HttpRequest request;
	private JpMornPostTopicVo topic;
	private String url;
	private NoScrollListView themeList;
	private MorningPostThemeAdapter adapter;
	private TextView titleView;
	private TextView contentView;
	private TextView themeTitleView;
	private RatingBar ratingBar;
	private DzhHeader header;
	private CustomScrollView scrollView;
	private String title;
	private String starNum;

	/**
	 * Must run after init has read the intent extras, since it shows title and parses starNum. For
	 * example, "3.5" gives three and a half stars, while a null or non-numeric starNum makes
	 * parseFloat throw.
	 */
	private void initViews() {
		scrollView = (CustomScrollView) findViewById(Id.scroll_container);
		scrollView.setFillViewport(true);
		titleView = (TextView) findViewById(Id.morningpostdetail_title);
		ratingBar = (RatingBar) findViewById(Id.morningpostdetail_ratingbar);
		contentView = (TextView) findViewById(Id.morningpostdetail_content);
		themeTitleView = (TextView) findViewById(Id.theme_title);
		themeTitleView.setText("");
		themeTitleView.setText(title);
		ratingBar.setRating(Float.parseFloat(starNum));
		themeList = (NoScrollListView) findViewById(Id.theme_list);
		header = (DzhHeader) findViewById(Id.morningdetail_upbar);
		header.setup(this, this);
	}

	/**
	 * The adapter is attached before the request is sent so that parseResponse always has an
	 * adapter to receive the decoded list.
	 */
	final void loadThemeList() {
		adapter = new MorningPostThemeAdapter(this);
		themeList.setAdapter(adapter);
		requestTopic(url, 0x3AF, true);
	}

	private void bindTopic() {
		// The leading spaces give the title and the summary a visual indent.
		titleView.setText("  " + topic.getTitle());
		contentView.setText("        " + topic.getSummary());
	}

	@Override
	public void configureHeader(Context context, HeaderConfig headerConfig) {
		headerConfig.flags = 8744;
		headerConfig.title = "异动主题";
		headerConfig.enabled = false;
		headerConfig.clickListener = new HeaderClickListener(this);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set before initViews, whose findViewById lookups depend on it.
		setContentView(Layout.morningpostdetail_layout0);
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			starNum = intent.getStringExtra("starnum");
		}
		initViews();
		loadThemeList();
	}

	public void parseResponse(BinaryResponse response) {
		byte[] rawContent = response.getData();
		try {
			String contentStr = new String(rawContent, "utf-8");
			// One topic object is reused across responses, and decode refills it in place.
			if (topic == null) {
				topic = new JpMornPostTopicVo();
			}
			topic.decode(contentStr);
			bindTopic();
			adapter.setData(topic.getDataList());
			// Returns to the top after new content is bound, so the reader starts at the title.
			scrollView.scrollTo(0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	/**
	 * Each call replaces the request field, so handleResponse ignores any reply to an earlier
	 * request.
	 */
	public void requestTopic(String url, int screenId, boolean isLoop) {
		request = new HttpRequest();
		request.setUrl(url);
		request.setListener(this);
		sendRequest(request);
	}

	@Override
	public void handleResponse(BaseRequest baseRequest, BaseResponse response) {
		if (response instanceof BinaryResponse) {
			BinaryResponse responseBinary = (BinaryResponse) response;
			// The identity check accepts only the reply to the most recent request.
			if (baseRequest != null && baseRequest == request) {
				parseResponse(responseBinary);
			}
		}
	}

	/**
	 * A timeout or network error leaves the screen as it is, with no retry.
	 */
	@Override
	public void handleTimeout(BaseRequest baseRequest) {
	}

	@Override
	public void netException(BaseRequest baseRequest, Exception exception) {
	}
}
