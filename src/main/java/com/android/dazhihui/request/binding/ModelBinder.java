package com.android.dazhihui.request.binding;

import com.android.dazhihui.request.Transformer;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 数据转化抽象
 */
public abstract class ModelBinder<R extends BindingResult> implements
		Transformer<TradeResult, R> {

}
