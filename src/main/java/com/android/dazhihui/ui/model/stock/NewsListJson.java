package com.android.dazhihui.ui.model.stock;

/**
 * The news channel's title config as served: {"config": {"newsTitleList": [...]}}.
 */
public class NewsListJson {
	public NewsTitleVo config;
}
