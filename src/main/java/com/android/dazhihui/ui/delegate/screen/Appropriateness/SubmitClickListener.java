/*
 * Click handler for the test's single action button, which has two phases. The first click hides
 * the tip, shows the list, relabels the button and loads data. Later clicks check that every
 * question has an answer. They then either confirm through a dialog whose confirm button submits
 * via SubmitConfirmListener, or submit directly.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.view.View;

import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

/**
 * 提交试卷的点击事件。
 */
final class SubmitClickListener implements View.OnClickListener {

	final ApproriatenessTest test;
	
	SubmitClickListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onClick(View v) {
		// questionLoaded is set before loading starts, so every later click takes the submit
		// branch even if the load is still running.
		if (!test.questionLoaded) {
			test.questionLoaded = true;
			// 设置状态。
			test.tipScroll.setVisibility(View.GONE);
			test.listView.setVisibility(View.VISIBLE);
			test.goButton.setText("提交");
			// Flag 8638 loads the questions directly; other flags request the status first.
			if (8638 == AppConfig.getFlag()) {
				test.requestQuestions();
			} else {
				test.requestStatus();
			}
		} else {
			// 检查是否每题都已作答。
			if (test.levels.size() == 0) {
				test.showShortToast("未取到题目。");
				return;
			}
			// Starts at -1 so the first increment gives 0, which matches the list position; an
			// unanswered third question gives index 2.
			int index = -1;
			// Each question needs at least one checked option. When one is unchecked and the test
			// type is 8, the return visit is submitted instead. Otherwise the list scrolls to the first
			// unchecked question.
			for (LevelConfig level : test.levels) {
				index++;
				boolean unchecked = true;
				for (int i = 0; i < level.checked.length; i++) {
					if (level.checked[i]) {
						unchecked = false;
						break;
					}
				}
				if (unchecked) {
					if (8 == test.category) {
						test.sendRetestQuery();
					} else {
						test.promptTrade("请先完成做题。");
						test.listView.setSelection(index);
					}
					return;
				}
			}
			// 提交前再次确认。
			if (8684 != AppConfig.getFlag() && 8635 != AppConfig.getFlag() && 8650 != AppConfig.getFlag()) {
				String message = "        投资者确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
				// Flag 8647 only changes the wording of the confirmation text.
				if (8647 == AppConfig.getFlag()) 
					message = "        投资者签署确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整并对其负责。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("信息提示");
				dialog.content = message;
				dialog.setConfirmButton("确认", new SubmitConfirmListener(this));
				dialog.setCancelButton("取消", null);
				dialog.showIfAttached(test);
				return;
			}

			test.submitAnswers();
		}
	}
}
