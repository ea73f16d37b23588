/*
 * Lists margin contracts from a paged trade query over a start and end date, lets the user check
 * rows, and sends one batch extension request for the checked contracts. onCreateView builds the
 * checkable table, the date pickers and the buttons, then runs the first query. queryList sends
 * request "12952" with the date keys, page start, page size and a position cursor, and
 * handleResponse turns each reply into table rows. The submit button gathers the checked rows into
 * checkedItems and checkedCount and shows one or two confirmation dialogs chosen by AppConfig
 * flag. It then either starts the appropriateness check, whose onSuccess token reaches
 * submitExtension, or calls submitExtension directly; a successful reply is shown and the list
 * reloads from the first page.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager.AppropriatenessListener;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements AppropriatenessListener so the appropriateness manager can report back through
 * showMessage, onFailure and onSuccess after begin is called with this fragment.
 */
public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment implements AppropriatenessListener {
	protected TableLayoutGroup tableLayout;
	private TextView startDateText, endDateText;
	private LinearLayout startDateLayout, endDateLayout;
	private int startYear, startMonth, startDay, endYear, endMonth, endDay;
	private Button queryButton, confirmButton, chooseAllButton, reverseAllButton;
	private TradeRequest2 queryRequest, extendRequest;
	/**
	 * Paging cursor sent as field "1972". It is null after a full reload and sent as an empty
	 * string then, and each non-empty reply replaces it with the first or last row's "1972" value.
	 */
	private String positionKey;
	public TradeRequest2 infoRequest;
	TableLayoutGroup.TableRow2 selectedRowModel;
	/**
	 * Read from the intent extra "sdxjym" and stays null when the activity has no extras.
	 * submitExtension adds it as field "6225" only when it is non-null.
	 */
	String extraValue;// 透传字段
	String[] headerNames, fieldKeys;
	/**
	 * First page and refresh ask for 20 rows and load-more asks for 10; pageStart is the row
	 * offset sent as "1206" and used again to place the returned rows in the table.
	 */
	public int pageSize = 20;
	int pageStart = 0;
	/**
	 * Consulted only while totalCount is -1. It is true when the last reply filled a whole page.
	 */
	boolean hasNextPage;
	/**
	 * The submit handler fills these two together, and submitExtension reads exactly checkedCount
	 * entries from checkedItems, so the list must hold at least that many values.
	 */
	private int checkedCount = 0;
	private List<String> checkedItems = new ArrayList<String>();
	int selectedRowIndex;
	/**
	 * totalCount is -1 until a reply sets it from field "1289". While it stays -1, load-more
	 * relies on hasNextPage instead of a row total.
	 */
	protected int pageOffset = 0, totalCount = -1;
	public String[][] stringTable = null;
	public int[][] intTable = null;
	/**
	 * Eight-digit year-month-day strings. Because every key has the same width, String.compareTo
	 * orders them the same way as the dates they encode.
	 */
	private String startDateKey = "", endDateKey = "";
	public String infoText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root;
		// Flag 8628 inflates a different layout. Both layouts must contain every view id looked up
		// below.
		if (AppConfig.getFlag() == 8628) {
			root = inflater.inflate(
					R.layout.margin_contract_extension_entrust_datong, null);
		} else {
			root = inflater.inflate(R.layout.margin_contract_extension_entrust,
					null);
		}

		tableLayout = (TableLayoutGroup) root.findViewById(R.id.tableLayout);
		startDateLayout = (LinearLayout) root
				.findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) root
				.findViewById(R.id.ll_end_date);

		queryButton = (Button) root.findViewById(R.id.btn_query);
		startDateText = (TextView) root.findViewById(R.id.tv_start_date);
		endDateText = (TextView) root.findViewById(R.id.tv_end_date);
		chooseAllButton = (Button) root.findViewById(R.id.chooseAll);
		reverseAllButton = (Button) root.findViewById(R.id.reverseAll);
		// Under margin flag 10 or flag 8662 the date row is hidden and confirmButton submits;
		// queryList also blanks the date keys for these settings. Otherwise btn_zq submits and
		// confirmButton is hidden. Both ids reach the same case in clickListener.
		if (AppConfig.getMarginGtFlag() == 10
				|| AppConfig.getFlag() == 8662) {
			confirmButton = (Button) root.findViewById(R.id.confirmButton);
			LinearLayout layout = (LinearLayout) root
					.findViewById(R.id.contractExtension_DateLayout);
			layout.setVisibility(View.GONE);
		} else {
			confirmButton = (Button) root.findViewById(R.id.btn_zq);
			Button btnsubmit = (Button) root.findViewById(R.id.confirmButton);
			btnsubmit.setVisibility(View.GONE);
		}
		Intent intent = getActivity().getIntent();
		Bundle flag = intent.getExtras();
		if (flag != null) {
			extraValue = flag.getString("sdxjym");
		}
        // The initial keys come from TradeSession.getDateString with argument 0 for the start (-10
        // under flag 8659) and 30 for the end. The code then reads characters 0-4, 4-6 and 6-8 as
        // year, month and day.
        startDateKey = TradeSession.getDateString(0);
        if (AppConfig.getFlag() == 8659) {
            startDateKey = TradeSession.getDateString(-10);
        }
		// These fields seed the date pickers. The label shows them unpadded, so month 3 is
		// displayed as "3", not "03".
		startYear = Integer.parseInt(startDateKey.substring(0, 4));
		startMonth = Integer.parseInt(startDateKey.substring(4, 6));
		startDay = Integer.parseInt(startDateKey.substring(6, 8));
		startDateText.setText(startYear + "-" + startMonth + "-"
				+ startDay);

		endDateKey = TradeSession.getDateString(30);
		endYear = Integer.parseInt(endDateKey.substring(0, 4));
		endMonth = Integer.parseInt(endDateKey.substring(4, 6));
		endDay = Integer.parseInt(endDateKey.substring(6, 8));
		endDateText.setText(endYear + "-" + endMonth + "-"
				+ endDay);

		// Row 0 of dictionary "12953" supplies the column titles and row 1 supplies the field key
		// for the same column. If either row is null, a single empty column is used so that the
		// loops indexing both arrays still have arrays to work with.
		String[][] dic = DictionaryLoader.loadDictionary("12953");
		headerNames = dic[0] ;
		fieldKeys = dic[1];
		if (headerNames == null || fieldKeys == null) {
			headerNames = new String[] { "" };
			fieldKeys = new String[] { "" };
		}

		// Turns on row check boxes. The submit handler reads their state through getCheckedIndex.
		tableLayout.setCanCheck(true);
		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(false);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources()
				.getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setRowHighLightBackgroudDrawable(getResources()
				.getDrawable(R.drawable.highlight_pressed_trade));
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		tableLayout.setFirstColumnColorDifferent(true);
		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 row, int position) {

			}

			@Override
			public void onColumnClick(int column) {

			}

			
			public void onItemSelected(TableLayoutGroup.TableRow2 row) {

			}

			// 当item被触发时
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 row, int id) {
				// The row and its index are saved before validation. In list show mode 0, an index
				// outside the data model ends the click without opening a dialog.
				selectedRowIndex = id;
				selectedRowModel = row;
				if (AppConfig.getListShowMode() == 0) {
					if (id < 0
							|| id >= tableLayout.getDataModel()
							.size()) {
						return;
					}
				}
				String[] rowData = selectedRowModel.values;
				if (rowData != null) {
					DialogModel model = DialogModel.create();
					// The detail dialog pairs each column title with the row value at the same
					// index. handleResponse builds every row with headerNames.length values, and
					// both arrays come from one dictionary.
					int len = fieldKeys.length;
					for (int i = 0; i < len; i++) {
							// 行数据与表头列数一致，按同一下标取值
							model.add(headerNames[i] + ":", rowData[i]);
					}

					final BaseDialog detailDialog = new BaseDialog();
					detailDialog.setTitle("详细信息");
					detailDialog.setListItems(model.getTableList());
					detailDialog.setConfirmButton(getString(R.string.confirm),
							new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									detailDialog.dismiss();
								}
							});
					detailDialog
							.setCancelButton(getString(R.string.cancel), null);
					detailDialog.showIfAttached(getActivity());
				}
			}

		});

		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			// 上拉加载时
			@Override
			public void onLoadMore(int num) {
				// num becomes the next pageStart. With a known total, for example totalCount 25
				// and num 20, ten rows are requested from offset 20, and a later num of 25 or more
				// only ends the loading spinner. With an unknown total, a short last page stops
				// further loading.
				if (totalCount == -1) {
					if (!hasNextPage) {
						tableLayout.finishLoading();
						return;
					}
					pageSize = 10;
					pageStart = num;
				} else {
					if (num >= totalCount) {
						tableLayout.finishLoading();
						return;
					} else {
						pageSize = 10;
						pageStart = num;
					}
				}
				queryList(false);

			}

			@Override
			public void onRefresh() {
				// Reloads the first 20 rows. Unlike dispatchLoadIfReady, it keeps the current
				// positionKey and does not clear the table first.
				pageSize = 20;
				pageStart = 0;
				queryList(false);
			}

		});

		queryButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
		chooseAllButton.setOnClickListener(clickListener);
		reverseAllButton.setOnClickListener(clickListener);

		queryList(true);
		super.notifyViewCreated();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the new appropriateness flow is on, bound to this fragment and waiting for the user
		// to return, proceed lets the pending check continue once the screen is visible again.
		if (AppConfig.isNewAppropriateness()
				&& AppropriatenessManager.getInstance().isBoundTo(this)
				&& AppropriatenessManager.getInstance().waitingForReturn)
			AppropriatenessManager.getInstance().proceed();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_query: {
				// Rejects a range whose start key sorts after its end key. When queryList has
				// blanked both keys, they compare equal and the query goes ahead.
				if (startDateKey.compareTo(endDateKey) > 0) {
					promptTrade("　　起始日期不能比结束日期晚。");

					break;
				}
				dispatchLoadIfReady();

				break;
			}
			case R.id.btn_zq:
			case R.id.confirmButton: {
				// The selection is rebuilt from scratch on each press, so repeated presses do not
				// pile up items from earlier attempts.
				checkedCount = 0;
				checkedItems.clear();
				final DialogModel model = DialogModel.create();
				String message="";
				double showprofit=0;
				// Each table index that getCheckedIndex contains is read as a map by field key.
				// Its "1800" value goes into checkedItems for the request, and "1921" is added to
				// showprofit. Name, deadline (except under flag 8662) and contract number go into
				// the dialog list, and under flag 8628 the "6188" date is added when it is
				// non-empty.
				for (int k = 0; k < tableLayout.getDataModel().size(); k++) {
					boolean check = tableLayout.getCheckedIndex().contains(k);
					if (check) {
						Hashtable<String, String> checkedRowModel = getRowData(k);
						showprofit += NumberUtils.toDouble(Functions
								.safeString(checkedRowModel.get("1921")));
						model.add("证券名称:", checkedRowModel.get("1037"));
						if (AppConfig.getFlag() != 8662) {
							model.add("归还截止日期:", checkedRowModel.get("1621"));
						}
						if (AppConfig.getFlag() == 8628
								&& !TextUtils.isEmpty(Functions
									.safeString(checkedRowModel.get("6188")))) {
							model.add("合约编号:", checkedRowModel.get("1911"));
							model.add("展期后负债到期日期:", checkedRowModel.get("6188"));
						} else {
							model.add("合约编号:", checkedRowModel.get("1911"));
						}
						checkedItems.add(Functions.safeString(checkedRowModel
								.get("1800")));
						checkedCount++;
					}
				}
                // Only flag 8624 fills message. For three checked rows whose "1921" values are
                // 1.5, 2 and 0.5, it reads "共计3笔…4.0元…", because a double is concatenated as 4.0.
                // Under other flags the confirmation content stays empty.
                if (AppConfig.getFlag() == 8624) {
    				message = "共计" + checkedCount+ "笔合约需要申请展期，未归还利息共计"+ showprofit+ "元，请确认！";
                }

                // With nothing checked, a toast asks the user to pick a contract and no dialog
                // opens.
                if (checkedCount == 0) {
					showToast("请选择您要展期的合约");
					break;
				}

				// Flags 8646 and 8626 show a single confirmation dialog listing the chosen
				// contracts instead of the tip-then-confirm pair used by other flags.
				if (AppConfig.getFlag() == 8646
						|| AppConfig.getFlag() == 8626) {
					final BaseDialog tempDialog = new BaseDialog();
					tempDialog.setTitle("合约展期确认");
					tempDialog.setListItems(model.getTableList());
					tempDialog.content = message;
					tempDialog.setConfirmButton("确认展期",
							new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									if (AppConfig.getFlag() == 8646) {
									    // The risk text and title come from the first "hyzq" entry
									    // of the first element in the stored "TIP_JSON" list. Any
									    // exception while parsing or walking that structure,
									    // including a missing nested object, is logged, and the
									    // default empty text and title remain.
									    final String json = PreferenceStore.getInstance(getActivity())
                                                .getString("TIP_JSON");
										List<TipJson> tipJsons = null;
										String strInfo = "";
										String title = "合约展期风险提示";
										try {
											tipJsons = new Gson()
													.fromJson(json,
															new TypeToken<List<TipJson>>() {
															}.getType());
											if (tipJsons != null
													&& tipJsons.size() > 0) {
												strInfo = tipJsons.get(0)
														.getData().getHyzq()
														.get(0).getInfo();
												title = tipJsons.get(0).getData().getHyzq().get(0).getFlag_id();
											}
										} catch (Exception e) {
											Functions.logException();
										}

										final AgreementDialog agreementDialog = new AgreementDialog();
										agreementDialog
												.setTitle(title);
										agreementDialog.content = strInfo;
										agreementDialog
												.setCancelButton("取消", null);
										agreementDialog
												.setConfirmButton(
														"确认",
														new BaseDialog.DialogListener() {

                                                            @Override
                                                            public void onListener() {
                                                                // Confirming the agreement either starts the
                                                                // appropriateness check, with the result arriving
                                                                // later through onSuccess, or submits right away
                                                                // with a null value, so no "6225" field is sent on
                                                                // this path.
                                                                if (AppConfig.isNewAppropriateness()) {
                                                                    AppropriatenessManager.getInstance().reset();
                                                                    AppropriatenessManager.getInstance().begin(
                                                                            getActivity(),
                                                                            MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                                } else
                                                                    submitExtension(null);
                                                            }
                                                        });
										agreementDialog
												.showIfAttached(getActivity());
									} else {
                                        // For flag 8626, the new appropriateness flow runs the
                                        // check first (flag 8660 is excluded); otherwise the
                                        // request is sent at once with the intent value.
                                        if (AppConfig.isNewAppropriateness()
                                                && AppConfig.getFlag() != 8660) {
                                            AppropriatenessManager.getInstance().reset();
                                            AppropriatenessManager.getInstance().begin(
                                                    getActivity(),
                                                    MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                        } else {
                                            submitExtension(extraValue);
                                        }
										tempDialog.dismiss();
									}
								}
							});
					tempDialog.setCancelButton(getString(R.string.cancel), null);
					tempDialog.showIfAttached(getActivity());
				} else {
					// Chooses the warning text shown before confirmation: one resource for flag
					// 8628, another for 8624, and a default for all others.
					Resources r = getResources();
					String showInfo = AppConfig.getFlag() == 8628 ? r
							.getString(R.string.margin_contract_tip1)
							: AppConfig.getFlag() == 8624 ? r
									.getString(R.string.nanjing_margin_contract_tip1)
									: r.getString(R.string.margin_contract_tip);
					// Flag 8660 skips the warning step and shows the contract list directly. Under
					// flag 8660, confirming goes to submitExtension(extraValue) without the
					// appropriateness check.
					if (AppConfig.getFlag() == 8660) {
						final BaseDialog dialog = new BaseDialog();
						dialog.setTitle("合约展期确认");
						dialog.setListItems(model.getTableList());
						dialog.content = message;
						dialog.setConfirmButton("确认展期",
								new BaseDialog.DialogListener() {
									@Override
									public void onListener() {
										if (AppConfig.isNewAppropriateness()
												&& AppConfig.getFlag() != 8660) {
											AppropriatenessManager.getInstance().reset();
											AppropriatenessManager.getInstance().begin(getActivity(),
                                                    MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
										} else {
											submitExtension(extraValue);
										}
										dialog.dismiss();
									}
								});
						dialog.setCancelButton(getString(R.string.cancel), null);
						dialog.showIfAttached(getActivity());
					} else {
						// Other flags use two steps: a warning dialog with showInfo, then, after
						// it is dismissed, a confirmation dialog listing the contracts. message is
						// assigned more than once, so it is copied into the final confirmInfo,
						// which the inner listener can capture.
						final BaseDialog dialog = new BaseDialog();
						dialog.setTitle("温馨提示");
						dialog.content = showInfo;
						final String confirmInfo = message;

						dialog.setConfirmButton(
								getString(R.string.confirm),
								new BaseDialog.DialogListener() {

									@Override
									public void onListener() {
										dialog.dismiss();
										final BaseDialog tempDialog = new BaseDialog();
										tempDialog.setTitle("合约展期确认");
										tempDialog.setListItems(model
												.getTableList());
										tempDialog.content = confirmInfo;
										tempDialog.setConfirmButton(
												"确认展期",
												new BaseDialog.DialogListener() {

													@Override
													public void onListener() {
														if (AppConfig
																.getFlag() == 8646) {
															final String json = PreferenceStore.getInstance(getActivity())
                                                                    .getString("TIP_JSON");
															List<TipJson> tipJsons = null;
															String strInfo = "";
															String title = "合约展期风险提示";
															try {
																tipJsons = new Gson()
																		.fromJson(json,
																				new TypeToken<List<TipJson>>() {
																				}.getType());
																if (tipJsons != null
																		&& tipJsons
																				.size() > 0) {
																	strInfo = tipJsons
																			.get(0)
																			.getData()
																			.getHyzq()
																			.get(0)
																			.getInfo();
																	title = tipJsons.get(0).getData().getHyzq().get(0).getFlag_id();
																}
															} catch (Exception e) {
																Functions.logException();
															}

															final AgreementDialog agreementDialog = new AgreementDialog();
															agreementDialog
																	.setTitle(title);
															agreementDialog.content = strInfo;
															agreementDialog
																	.setCancelButton(
																			"取消",
																			null);
															agreementDialog
																	.setConfirmButton(
																			"确认",
																			new BaseDialog.DialogListener() {

                                                                                @Override
                                                                                public void onListener() {
                                                                                    if (AppConfig.isNewAppropriateness()) {
                                                                                        AppropriatenessManager.getInstance().reset();
                                                                                        AppropriatenessManager.getInstance().begin(
                                                                                                getActivity(),
                                                                                                MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                                                    } else
                                                                                        submitExtension(null);
                                                                                }
                                                                            });
															agreementDialog
																	.showIfAttached(getActivity());
														} else {
															if (AppConfig
																	.isNewAppropriateness()
																	&& AppConfig
																			.getFlag() != 8660) {
																AppropriatenessManager
																		.getInstance()
																		.reset();
																AppropriatenessManager
																		.getInstance()
																		.begin(getActivity(),
																				MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
															} else {
																submitExtension(extraValue);
															}
															tempDialog
																	.dismiss();
														}
													}
												});
										tempDialog.setCancelButton(
												getString(R.string.cancel),
												null);
										tempDialog
												.showIfAttached(getActivity());
									}
								});
						dialog.setCancelButton(getString(R.string.cancel), null);
						dialog.showIfAttached(getActivity());
					}
				}

				break;
			}
			case R.id.ll_start_date: {
				// DatePickerDialog counts months from zero, so the stored 1-based month is reduced
				// by one here, and the listeners add one back.
				new DatePickerDialog(getActivity(),
						AlertDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay).show();
				break;
			}
			case R.id.ll_end_date: {
				new DatePickerDialog(getActivity(),
						AlertDialog.THEME_HOLO_LIGHT, endDateListener,
						endYear, endMonth - 1, endDay).show();
				break;
			}
			case R.id.chooseAll: {
				// Checks every row. The submit handler then picks up all rows in the current data
				// model.
				tableLayout.setAllChecked(true);
			}
				break;
			case R.id.reverseAll: {
				tableLayout.reverseCheck();
				break;
			}
			default:
				break;
			}
		}
	};

	private void submitExtension(String extraValue) {
		// Builds list request "18404" with one item per checked contract. Each item carries that
		// contract's "1800" value and the fixed pairs "1552"="1" and "2315"="0". The parameter
		// shadows the field: it holds the appropriateness token, the intent value, or null.
		TradeResult data = TradeSession.createRequest("18404");
		if (extraValue != null) {
			data.put("6225", extraValue);
		}
		data.beginList(checkedCount);
		for (int i = 0; i < checkedCount; i++) {
			data.beginItem(i);
			data.putItem("1800", checkedItems.get(i)).putItem("1552", "1")
					.putItem("2315", "0");
			data.endItem(i);
		}
		data.endList(checkedCount);
		Packet2[] requestPackets = { new Packet2(data.buildListData()) };
		// The handle is kept in a field so that handleResponse can recognise this reply by
		// identity.
		extendRequest = new TradeRequest2(requestPackets);
		registRequestListener(extendRequest);
		sendRequest(extendRequest, true);
	}

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateText.setText(new StringBuilder()
					.append(startYear).append("-").append(startMonth).append("-")
					.append(startDay));
			// The key is built arithmetically: year*10000 plus month*100 plus day. Month 3 and day
			// 5 add 305, which keeps the key at eight digits and comparable as a string.
			startDateKey = startYear * 10000 + startMonth * 100
					+ startDay + "";
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(new StringBuilder()
					.append(endYear).append("-").append(endMonth)
					.append("-").append(endDay));
			// Same encoding as the start key, so the query button's string comparison stays valid
			// after either picker changes.
			endDateKey = endYear * 10000 + endMonth * 100
					+ endDay + "";
		}
	};

	/**
	 * Full reload: the table is emptied and the offset, page size and cursor are reset before a
	 * fresh first-page query. The query button uses it, and so does a successful extension.
	 */
	public final void dispatchLoadIfReady() {
		tableLayout.clearData();
		pageStart = 0;
		pageSize = 20;
		positionKey = null;
		tableLayout.finishLoading();
		queryList(true);
	}

	public final void queryList(boolean tag) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		// 这些配置下不按日期查询
		if (AppConfig.getMarginGtFlag() == 10
				|| AppConfig.getFlag() == 8662) {
			startDateKey = "";
			endDateKey = "";
		}

		// The date keys go out as "1022" and "1023". Under the settings blanked above they are
		// empty strings, and the blank values stay in the fields for later queries too.
		TradeResult data = TradeSession.createRequest("12952").put("1022", startDateKey).put(
				"1023", endDateKey);
		data.put("1206", pageStart).put("1277", pageSize);

		data.put("1972", positionKey == null ? "" : positionKey);
		if (AppConfig.getFlag() == 8628
				|| AppConfig.getFlag() == 8662 ) {
			// Flags 8628 and 8662 add "1010" = 1 to the query.
			data.put("1010", 1);
		}

		Packet2[] requestPackets = { new Packet2(data.buildData()) };
		queryRequest = new TradeRequest2(requestPackets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, tag);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
		// Replies are told apart by comparing the handle with the stored request objects. A handle
		// that matches none of them is ignored after the base class has handled it.
		if (requestHandle == queryRequest) {
			TradeResponse2 res = (TradeResponse2) response;
			Packet2 packet = res.packet;
			// The payload is parsed only when checkConnected reports the packet as connected.
			boolean isConnect = Packet2.checkConnected(packet, getActivity());
			if (isConnect) {
				TradeResult data = TradeResult.parse(packet.payload);
				if (data.isSuccess()) {
					totalCount = data.getInt("1289");
					// Rows are built only in list show mode 0. Other modes update totalCount and
					// nothing else.
					if (AppConfig.getListShowMode() == 0) {
						int realRows = data.getRowCount();
						// An empty reply while the table is already empty shows the no-record
						// background. An empty later page leaves the existing rows untouched.
						if (realRows == 0 && tableLayout.getDataModel().size() == 0) {
							tableLayout.setBackgroundResource(R.drawable.norecord);
							return;
						} else {
							tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
						}
						// Without a total, a full page signals more data. With pageSize 10, ten
						// rows set hasNextPage true and seven set it false.
						if (totalCount == -1) {
							if (realRows == pageSize) {
								hasNextPage = true;
							} else {
								hasNextPage = false;
							}
						}
						if (realRows > 0) {
							// The cursor for the next request comes from the last row when the
							// trade flag is set and from the first row otherwise.
							if (AppConfig.getTradeFlag()) {
								positionKey = data.getString(realRows - 1, "1972");
							} else {
								positionKey = data.getString(0, "1972");
							}
							List<TableLayoutGroup.TableRow2> rowList = new ArrayList<>();
							TableLayoutGroup.TableRow2 rowModel = null;
							String[] modes = null;
							for (int i = 0; i < realRows; i++) {
								rowModel = new TableLayoutGroup.TableRow2();
								modes = new String[headerNames.length];
								int[] colors = new int[headerNames.length];
								String strVal = "";
								for (int j = 0; j < headerNames.length; j++) {
									// Each cell is the trimmed value of its column's field key.
									// Any exception while reading or trimming, such as a missing
									// value, turns that cell into "--".
									try {
										strVal = data.getString(i,fieldKeys[j]);
											modes[j] = strVal.trim();
											if (modes[j] == null) {
												modes[j] = "--";
											}
									} catch (Exception e) {
										modes[j] = "--";
									}
									// The colour depends only on the row's "1026" value: black
									// when it is absent, red when it is "0", and the blue resource
									// otherwise. Every cell of a row therefore gets the same
									// colour.
									String code = data.getString(i, "1026");
									int color = 0xff000000;
									if (code == null) {
									} else if (code.equals("0")) {
										color = 0xffff0000;
									} else {
										color = getResources().getColor(
												R.color.bule_color);
									}
									// Each value is passed through TradeSession.formatValue with
									// its column's field key before it is stored.
									modes[j] = TradeSession.formatValue(fieldKeys[j],
											modes[j]);
									colors[j]= color;
								}
								rowModel.values = modes;
								rowModel.colors = colors;
								rowList.add(rowModel);
							}
							// The raw reply is saved at the same pageStart offset at which
							// refreshData places the built rows.
							saveResult(data,pageStart);
							tableLayout.refreshData(rowList, pageStart);
						}
					}
				} else {
					String error = data.getString("21009");
					promptTrade(error);
				}
			}
		} else if (requestHandle == extendRequest) {
			TradeResponse2 res = (TradeResponse2) response;
			Packet2 packet = res.packet;
			TradeResult data = TradeResult.parse(packet.payload);
			if (data.isSuccess()) {
				// The reply text starts with row 0's "1273". Each row whose "6146" is 0 adds its
				// "6147" text on a new line, and the result is shown in one prompt.
				String msg = data.getString(0, "1273") + "\n";

				for (int i = 0; i < data.getRowCount(); i++) {
					if (data.getInt(i, "6146") == 0)
						msg = msg + data.getString(i, "6147") + "\n";
				}

				promptTrade(msg);

				// After success the list reloads from the first page and the stored selection is
				// cleared.
				dispatchLoadIfReady();
				checkedItems.clear();
			} else {
				// A failed extension shows error field "21009" as a centred short toast.
				String error = data.getString("21009");

				Toast toast = Toast.makeText(getActivity(), error,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (requestHandle == infoRequest) {
			// infoRequest is a public handle. When its reply matches, row 0's "1208" is stored in
			// infoText and shown.
			TradeResponse2 res = (TradeResponse2) response;
			Packet2 packet = res.packet;
			TradeResult data = TradeResult.parse(packet.payload);
			if (data.isSuccess()) {
				infoText = data.getString(0, "1208");
				promptTrade(infoText);
			} else {
				String error = data.getString("21009");
				Toast toast = Toast.makeText(getActivity(), error,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		String error = "网络请求超时";
		showToast(error);
	}

	@Override
	public final void showMessage(String error) {
		// The appropriateness manager reports messages through this method. A null message shows
		// nothing.
		if (error != null) {
			promptTrade(error);
		}
	}

	@Override
	public final void onFailure() {
		// Shows that the check was interrupted and resets the manager so that the next begin
		// starts from a clean state.
		String error = "网络或接口异常，适当性检查中断";
		promptTrade(error);
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public final void onSuccess(String token) {
		// The token from a passed check becomes field "6225". checkedItems and checkedCount still
		// hold the selection made before the check began, and that selection is what gets
		// submitted.
		submitExtension(token);
	}
}
