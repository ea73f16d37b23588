/*
 * Shows, edits and stores a free-text note for one stock, keyed by its code. `init` takes a
 * `StockVo` from the intent extras and loads a stored six-string record. It opens in read-only
 * mode when a note text exists, otherwise in edit mode stamped with the current time and live
 * quote. The save/edit button toggles between the two modes through `onClick`. Saving copies the
 * displayed header texts and the trimmed note into `NoteInfo`, then writes them under
 * `"mNoteInfoKey_" + code`, or deletes that key when the text is empty. The back key and the
 * header's left button both go through `exitWithConfirm`.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StockNotandumActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout headerLayout;
	private TextView dateView;
	private TextView timeView;
	private TextView nameView;
	private TextView priceView;
	private TextView changeView;
	private EditText noteEdit;
	private TextView countView;
	private Button saveOrEditButton;
	private View headMenuLeft;
	/**
	 * Holds the record being shown; it stays null only when no usable stock code arrived, which
	 * turns the save branch into a no-op.
	 */
	private NoteInfo noteInfo;//备注数据
	private StockVo stockVo = null;
	private String stockCode = null;
	private String stockName = null;
	/**
	 * Tracks the current mode; `onClick` flips it, and it is set together with the button label
	 * that `exitWithConfirm` checks.
	 */
	private boolean readOnly = false;//只读模式
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.stock_notandum_activity);
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		headMenuLeft = findViewById(R.id.head_menu_left);
		headMenuLeft.setOnClickListener(this);
		dateView = (TextView) findViewById(R.id.create_date);
		timeView = (TextView) findViewById(R.id.create_time);
		nameView = (TextView) findViewById(R.id.name);
		priceView = (TextView) findViewById(R.id.pice_value);
		changeView = (TextView) findViewById(R.id.zdf_value);
		noteEdit = (EditText) findViewById(R.id.et_value);
		countView = (TextView) findViewById(R.id.size);
		saveOrEditButton = (Button) findViewById(R.id.save_or_edit);
		saveOrEditButton.setOnClickListener(this);
		
		noteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter only displays 140 minus the current length and caps nothing; for
				// example, 25 characters shows 115.
				countView.setText(Html.fromHtml(
						"还可以输入<font color='#3f3f3f'>"+
						(140 - s.length()) +"</font>字"));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockVo = (StockVo) bundle.getParcelable("stockVo");
			if (stockVo != null) {
				stockCode = stockVo.getCode();
				stockName = stockVo.getName();
			}
		}
		// Without a code nothing can be loaded or saved, so `init` stops here and leaves the views
		// unfilled and `noteInfo` null.
		if(stockCode == null){
			Toast.makeText(this, "股票代码未拿到，请重新打开此页面", Toast.LENGTH_SHORT).show();
			return;
		}
		// When `exitSelfStock` returns false for this code, any stored note is erased first, so
		// `getNote` below finds nothing and the screen opens in edit mode.
		if (!SelfSelectedStockManager.getInstance().exitSelfStock(stockCode)) {
			deleteNote(stockCode);
		}
		
		// For an empty code `noteInfo` stays null, which makes the mode check below choose edit
		// mode.
		if(stockCode != null && !TextUtils.isEmpty(stockCode)){
			noteInfo = getNote(stockCode);
			if(noteInfo == null){
				noteInfo = new NoteInfo();
			}
		}
		
		// A record read from storage carries a note text and selects read-only; a freshly created
		// `NoteInfo` has null text and selects edit mode.
		if(noteInfo != null && noteInfo.noteText != null){
			readOnly = true;//只读模式
		}else{
			readOnly = false;//编辑模式
		}
		
		if(readOnly){//只读模式
			// Read-only mode shows the snapshot taken at save time, not the live quote from
			// `StockVo`.
			dateView.setText(noteInfo.date);
			timeView.setText(noteInfo.time);
			nameView.setText(noteInfo.name);
			priceView.setText(noteInfo.price);
			changeView.setText(noteInfo.change);
			// A change text containing "-" turns both price and change green (0xFF4FAA2D).
			if (noteInfo.change.contains("-")) {
				priceView.setTextColor(0xFF4FAA2D);
				changeView.setTextColor(0xFF4FAA2D);
			}
			noteEdit.setText(noteInfo.noteText);
			saveOrEditButton.setText("编辑");
			saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_edit);
			noteEdit.setFocusable(false);// 禁止Edittext焦点,监控不到输入信息，光标也不会出现，字还能复制，也能选择
			setSoftInputVisible(false, noteEdit);
			countView.setVisibility(View.GONE);
		}else{//编辑模式
			// Edit mode stamps the current moment; the date pattern "yyyy年MM月dd" has no trailing
			// day character.
			String date = "";
			String time = "";
			try {
				long timestamp = System.currentTimeMillis();
				Date d = new Date(timestamp);
				SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd",
						Locale.getDefault());
				date = sf.format(d);
				sf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				time = sf.format(d);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			dateView.setText(date);
			timeView.setText(time);
			if(stockVo != null){
				nameView.setText(stockVo.getName());
				// These labels are what the save branch later copies, so the stored price and
				// change are the values shown when editing began.
				priceView.setText(stockVo.getCurrentValue());
				changeView.setText(stockVo.getZf());
				if (stockVo.getZf()!=null && stockVo.getZf().contains("-")) {
					priceView.setTextColor(0xFF4FAA2D);
					changeView.setTextColor(0xFF4FAA2D);
				}
			}
			saveOrEditButton.setText("保存");
			saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_save);
			// The field starts empty, so the counter starts at the full 140.
			countView.setText(Html.fromHtml(
					"还可以输入<font color='#3f3f3f'>140</font>字"));
			
			noteEdit.setFocusable(true);// 允许EditText获得焦点 可输入
			noteEdit.setFocusableInTouchMode(true);
			noteEdit.requestFocus();// 获取焦点 光标出现
			noteEdit.findFocus();
			
			setSoftInputVisible(true, noteEdit);
			countView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_menu_left:
			// The keyboard is hidden before a confirmation dialog may appear.
			setSoftInputVisible(false, noteEdit);
			exitWithConfirm();
			break;
		case R.id.save_or_edit:
			// Switching to edit keeps the date, time and quote labels from the saved record, so
			// re-saving keeps the original timestamp and snapshot.
			if(readOnly){//只读模式
				saveOrEditButton.setText("保存");
				saveOrEditButton.setBackgroundResource(
						R.drawable.stock_nota_button_bg_save);
				countView.setVisibility(View.VISIBLE);
				noteEdit.setFocusable(true);// 允许EditText获得焦点 可输入
				noteEdit.setFocusableInTouchMode(true);
				noteEdit.requestFocus();// 获取焦点 光标出现
				noteEdit.findFocus();
				// Places the cursor after the existing text.
				noteEdit.setSelection(noteEdit.getText().length());// 光标移到最后
				readOnly = false;
				setSoftInputVisible(true, noteEdit);
			}else{//编辑模式
				// Happens only when `init` returned early without a stock code.
				if (noteInfo == null) {
					break;
				}
				// 保存备注数据
				noteInfo.date = dateView.getText().toString();
				noteInfo.time = timeView.getText().toString();
				noteInfo.name = nameView.getText().toString();
				noteInfo.price = priceView.getText().toString();
				noteInfo.change = changeView.getText().toString();
				// Trimming means whitespace-only input becomes empty, and `saveNote` then deletes
				// the stored note.
				noteInfo.noteText = noteEdit.getText().toString().trim();
				
				// The UI switches to read-only even when the note was deleted; reopening the
				// screen would then start in edit mode.
				countView.setVisibility(View.GONE);
				saveNote(stockCode, noteInfo);
				noteEdit.setFocusable(false);// 禁止Edittext焦点,监控不到输入信息，光标也不会出现，字还能复制，也能选择
				readOnly = true;
				saveOrEditButton.setText("编辑");
				saveOrEditButton.setBackgroundResource(
						R.drawable.stock_nota_button_bg_edit);
				setSoftInputVisible(false, noteEdit);
			}
			break;
		}
	}
	
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 根据股票代码获取备注信息
	 * 
	 * @param stockCode
	 *            股票代码，请确保股票代码合法
	 * @return 备注数据类
	 */
	private NoteInfo getNote(String stockCode) {
		// A missing array or one with fewer than six entries counts as no note.
		String []noteStringArray = getNoteStringArray(stockCode);
		if(noteStringArray == null || noteStringArray.length < 6){
			return null;
		}
		NoteInfo noteInfo = new NoteInfo();
		noteInfo.date = noteStringArray[0];
		noteInfo.time = noteStringArray[1];
		noteInfo.name = noteStringArray[2];
		noteInfo.price = noteStringArray[3];
		noteInfo.change = noteStringArray[4];
		noteInfo.noteText = noteStringArray[5];
		return noteInfo;
	}
	
	/**
	 * 从表中取出备注字符串数组
	 */
	private String []getNoteStringArray(String stockCode){
		if (TextUtils.isEmpty(stockCode)) {
			return null;
		}
		AppDatabase database = AppDatabase.getInstance();
		String noteKey = getNoteKey(stockCode);
		// Each access releases database resources right after the read, so no handle is kept
		// between calls.
		String []noteArray = database.getStringArray(noteKey);
		database.releaseResources();
		return noteArray;
	}
	
	/**
	 * 保存备注信息
	 * @param stockCode 股票代码
	 * @param noteInfo 备注数据
	 */
	private void saveNote(String stockCode, NoteInfo noteInfo){
		if (TextUtils.isEmpty(stockCode) || noteInfo == null) {
			return;
		}
		// An empty note text removes the record instead of storing an empty one.
		if (TextUtils.isEmpty(noteInfo.noteText)) {
			deleteNote(stockCode);
		} else {
			// Adding the stock when `exitSelfStock` returns false keeps the check in `init` from
			// erasing this note on the next opening.
			if (!SelfSelectedStockManager.getInstance().exitSelfStock(stockCode)) {
				SelfSelectedStockManager.getInstance().addSelfStock(stockCode, stockName);
			}
			// Index order must match the reads in `getNote`: date, time, name, price, change,
			// text.
			String[]noteStringArray = new String[6];
			noteStringArray[0] = noteInfo.date;
			noteStringArray[1] = noteInfo.time;
			noteStringArray[2] = noteInfo.name;
			noteStringArray[3] = noteInfo.price;
			noteStringArray[4] = noteInfo.change;
			noteStringArray[5] = noteInfo.noteText;
			saveSringArray(stockCode, noteStringArray);
		}
	}
	
	/**
	 * 保存字符串数组
	 */
	private void saveSringArray(String stockCode, String [] noteArray){
		AppDatabase database = AppDatabase.getInstance();
		String noteKey = getNoteKey(stockCode);
		database.saveStringArray(noteKey, noteArray);
		database.releaseResources();
	}

	/**
	 * 获取数据库对应的key
	 * 
	 * @param stockCode
	 *            股票代码
	 * @return 备注数据key
	 */
	private static String getNoteKey(String stockCode) {
		// Every stock's note shares this prefix; for example, code 600000 maps to
		// `"mNoteInfoKey_600000"`.
		String noteKeyHead = "mNoteInfoKey_";
		return noteKeyHead + stockCode;
	}

	/**
	 * 根据股票代码删除对应备注数据，用于清除备注数据
	 * 
	 * @param stockCode
	 *            股票代码，请确保股票代码合法！
	 */
	public static void deleteNote(String stockCode) {
		if (TextUtils.isEmpty(stockCode)) {
			return;
		}
		AppDatabase database = AppDatabase.getInstance();
		String key = getNoteKey(stockCode);
		database.deleteDzhKey(key);
		database.releaseResources();
	}
	
	 /**
	  * 开启、关闭软键盘。
	  */
	 private void setSoftInputVisible(Boolean isVisible, View v) {
		 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 if (isVisible) {
			 v.requestFocus();
			 // `SHOW_FORCED` asks the input method to show the keyboard even though it was not
			 // explicitly requested by the user.
			 imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		 } else {
			 // Hiding works through the view's window token, so the view passed in must be
			 // attached.
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 }
	 }
	
	@Override
	protected void changeLookFace(LookFace which) {
		super.changeLookFace(which);
		// Other `LookFace` values leave the header background unchanged.
		if (which == null) {
			return;
		}
		switch (which) {
		case BLACK:
			headerLayout.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
			break;
		case WHITE:
			headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
			break;
		}
	}
	
	/**
	 * Plain holder for the six stored strings, in the same order as the stored array.
	 */
	static final class NoteInfo {
		String date;
		String time;
		String name;
		String price;
		String change;
		String noteText;
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through the same unsaved-changes prompt as the header button.
		exitWithConfirm();
	}
	
	private void exitWithConfirm(){
		// The button label "保存" marks edit mode here; it changes in step with `readOnly`.
		if(saveOrEditButton.getText().equals("保存")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("编辑备注");
			builder.setMessage("你还未保存，确定退出？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing discards any unsaved text.
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
			builder.show();
		}else{
			finish();
		}
	}
}
