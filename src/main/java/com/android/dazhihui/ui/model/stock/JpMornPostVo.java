/*
 * Parses a text reply into a list of MorningPostVo entries plus the header's error value, keeping
 * everything from the first "[" and reading the first array element.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晨邮简报
 */
public class JpMornPostVo{
	
	private List<MorningPostVo> dataList;
	private String errorCount ;
	
	public List<MorningPostVo> getDataList() {
		return dataList;
	}



	public void decode(String content){
		try {
			
			// Text of length 0 or 1 is passed on unchanged; without any "[", indexOf gives -1,
			// substring throws, and the catch below handles it.
			if(content !=null && content.length()> 1){
				content = content.substring(content.indexOf("["));
			}
			//读取数据
			dataList = new ArrayList<MorningPostVo>();
			// dataList is reset beforehand, so a failure leaves only the entries added before the
			// exception.
			JSONArray array1 = new JSONArray(content);
			JSONObject object= null;
			JSONObject object1 = array1.getJSONObject(0);
			JSONArray array2 = object1.getJSONArray("data");
			for(int index=0; index< array2.length(); index++){
				MorningPostVo vo = new MorningPostVo();
				vo.decode(array2.getJSONObject(index));
				dataList.add(vo);
			}

			// The header is read after the entries, so a missing header leaves the list filled but
			// errorCount unchanged.
			object = object1.getJSONObject("header");
			errorCount = object.optString("error");
			
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} 
	}
	
}
