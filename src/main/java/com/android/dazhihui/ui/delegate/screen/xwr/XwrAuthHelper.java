/*
 * Reads a character array of status flags into five shared static booleans, then sends the user to
 * a screen from those flags: XwrTradeMenu directly, or through one or more BaseDialog prompts to
 * XwrZxsx or CashBaoQuirys. The static fields persist between calls, so positions missing from a
 * short array keep their earlier values, and dialog listeners read the fields when a button is
 * pressed. The other helpers turn a credit type code into a label, build the dialogs, and shift a
 * date string by a number of days.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * 某些状态是否设置
 */
public final class XwrAuthHelper
{
	/**
	 * Process-wide state written here only by applyStatusFlags; individual starts true and the
	 * other four start false.
	 */
	public static boolean signed = false;
	public static boolean individual = true;
	public static boolean riskChecked = false;
	public static boolean riskAccepted = false;
	public static boolean authorized = false;

    /** 
     * 通过状态码，判断用户的某些状态是否设置
     * 
     * @param context 上下文对象
     * @param flags 状态码 
     */  
	public static void applyStatusFlags(final Context context, char[] flags)
	{
		// A null or empty array leaves every flag unchanged and shows nothing.
		if(flags==null||flags.length==0)
			return;
		
		if(flags.length>0)
		{
			// Only '1' sets a flag; any other character, such as '0', clears it.
			if(flags[0]=='1')
				signed=true;
			else
				signed=false;
		}
		if(flags.length>1)
		{
			if(flags[1]=='1')
				individual=true;
			else
				individual=false;
		}
		if(flags.length>2)
		{
			if(flags[2]=='1')
				riskChecked=true;
			else
				riskChecked=false;
		}
		if(flags.length>3)
		{
			if(flags[3]=='1')
				riskAccepted=true;
			else
				riskAccepted=false;
		}
		// Example: "101" sets signed true, individual false and riskChecked true, and leaves
		// riskAccepted and authorized as they were.
		if(flags.length>4)
		{
			if(flags[4]=='1')
				authorized=true;
			else
				authorized=false;
		}
		
		// When all three are true but individual is false, nothing is shown and no screen opens.
		if (signed && riskChecked && authorized)
		{
			if (individual)
			{
				Intent intent = new Intent();
				intent.setClass(context, XwrTradeMenu.class);
				context.startActivity(intent);
			}
		}
		else
		{
			// A non-individual customer gets a message with a single button and no listener.
			if (!individual)
			{
				showAlertDialog("信息提示", "非个人客户，需柜台办理授信操作！ ", "确认", null, null, null,
						context);
			}
			else
			{
				// Only the confirm button has a listener; it routes on the flag values as they are
				// when it is pressed.
				showAlertDialog("信息提示", "尊敬的客户，您好！参与小微融业务前我司要先对您进行征信授信，征信授信可以通过菜单“征信授信”自动完成，点击“确认”后将进入征信授信流程。", "确认", null, new BaseDialog.DialogListener()
				{
					@Override
					public void onListener()
					{
						// A user whose risk status is not checked goes to XwrZxsx with type 1.
						if (!riskChecked)
						{
							Bundle bd = new Bundle();
							bd.putInt("type", 1);
							Intent intent = new Intent();
							intent.setClass(context, XwrZxsx.class);
							intent.putExtras(bd);
							context.startActivity(intent);
						}
						else
						{
							if (riskAccepted)
							{
								// Created here and captured by both nested listeners.
								Intent intent = new Intent();
								Bundle bd = new Bundle();
								// Signed and authorized opens the trade menu; signed but
								// unauthorized offers a choice; unsigned goes to XwrZxsx with type
								// 2.
								if (signed)
								{
									if (authorized)
									{
										intent.setClass(context, XwrTradeMenu.class);
										context.startActivity(intent);
									}
									else
									{
										showAlertDialog("信息提示", "您已做过征信授信，可直接进协议签署。", "重新授信",
												"跳过授信", new BaseDialog.DialogListener()
												{
													@Override
													public void onListener()
													{
														// The first button reopens XwrZxsx with type 2.
														bd.putInt("type", 2);
														intent.setClass(context, XwrZxsx.class);
														intent.putExtras(bd);
														context.startActivity(intent);
													}
												}, new BaseDialog.DialogListener()
												{
													@Override
													public void onListener()
													{
														// The second button opens CashBaoQuirys with the
														// id_Mark, name_Mark and isxwrsign extras.
														bd.putInt("id_Mark", 12376);
														bd.putString("name_Mark", "小微融协议签署");
														bd.putBoolean("isxwrsign", true);
														intent.setClass(context, CashBaoQuirys.class);
														intent.putExtras(bd);
														context.startActivity(intent);
													}
												}, context);
									}
								}
								else
								{
									bd.putInt("type", 2);
									intent.setClass(context, XwrZxsx.class);
									intent.putExtras(bd);
									context.startActivity(intent);
								}
							}
							else
							{
								// When the risk level is not accepted, the user is warned first;
								// confirming runs the same routing as the accepted branch above.
								showAlertDialog("信息提示", "您的风险等级过低，不适合参与小微融业务，您确定继续吗？", "确认", "取消",
										new BaseDialog.DialogListener()
										{
											@Override
											public void onListener()
											{
												Intent intent = new Intent();
												Bundle bd = new Bundle();
												if (signed)
												{
													if (authorized)
													{
														intent.setClass(context, XwrTradeMenu.class);
														context.startActivity(intent);
													}
													else
													{
														showAlertDialog(
																"信息提示",
																"您已做过征信授信，可直接进协议签署。",
																"重新授信",
																"跳过授信",
																new BaseDialog.DialogListener()
																{
																	@Override
																	public void onListener()
																	{
																		bd.putInt("type", 2);
																		intent.setClass(
																				context,
																				XwrZxsx.class);
																		intent.putExtras(bd);
																		context.startActivity(intent);
																	}
																}, new BaseDialog.DialogListener()
																{
																	@Override
																	public void onListener()
																	{
																		bd.putInt("id_Mark",
																				12376);
																		bd.putString(
																				"name_Mark",
																				"小微融协议签署");
																		bd.putBoolean(
																				"isxwrsign",
																				true);
																		intent.setClass(
																				context,
																				CashBaoQuirys.class);
																		intent.putExtras(bd);
																		context.startActivity(intent);
																	}
																}, context);
													}
												}
												else
												{
													bd.putInt("type", 2);
													intent.setClass(
															context,
															XwrZxsx.class);
													intent.putExtras(bd);
													context.startActivity(intent);
												}
											}
										}, new BaseDialog.DialogListener()
										{
											// Cancel only closes the warning.
											@Override
											public void onListener()
											{
											}
										}, context);
							}
						}
					}
				}, null, context);

			}
		}
	}
	  
     /** 
      * 提示信息对话框，可根据需要设置是否需要按钮分别控制操作
      * 
      * @param title 标题 
      * @param msg 提示内容 
      * @param positiveContent 确认内容 
      * @param negativeContent 取消内容 
      * @param positiveListener 确认监听 
      * @param negativeListener 取消监听 
      * @param context 上下文对象 
      */  
	static void showAlertDialog(String title, String msg,String positiveContent,String negativeContent,  BaseDialog.DialogListener positiveListener,  BaseDialog.DialogListener negativeListener,
			Context context)
	{
		// The title and each button are added only when their text is non-empty, so a listener
		// passed with null button text is never attached.
		BaseDialog dialog = new BaseDialog();
		if (!TextUtils.isEmpty(title))
		{
			dialog.setTitle(title);
		}
		// The message is set even when it is null or empty.
		dialog.content = msg;
		if (!TextUtils.isEmpty(positiveContent))
		{
			dialog.setConfirmButton(positiveContent, positiveListener);
		}
		if (!TextUtils.isEmpty(negativeContent))
		{
			dialog.setCancelButton(negativeContent, negativeListener);
		}
		// The context must be an Activity, or the cast throws ClassCastException.
		dialog.showIfAttached((Activity) context);
	}
	
    /** 
     * 返回标识，是“特定融”，“任意融”，还是“新股融”
     * 
     * @param type 类型码 
     */  
	public static String getCreditTypeName(String type)
	{
		// A null type throws NullPointerException here; codes other than "1", "2" and "3" are
		// returned unchanged, e.g. "4" gives "4".
		if (type.equals("1"))
		{
			return "特定融";
		}
		else if (type.equals("2"))
		{
			return "任意融";
		}
		else if (type.equals("3"))
		{
			return "新股融";
		}
		else
		{
			return type;
		}
		
	}
	

    /**
     * 日期增加天数
     * 
     * 返回的日期格式为：yyyyMMdd
     * 
     * @param date 日期（yyyy-MM-dd 或 yyyyMMdd）
     * @param conunt 字符串类型的天数
	 */
	public static String shiftDate(String date, String conunt)
	{
		// If either argument is null, the result is null.
		if (date != null && conunt != null)
		{
			int count;
			try
			{
				// A count that is not an integer, such as "abc", gives null; a negative count
				// moves the date backward.
				count = Integer.valueOf(conunt);
			}
			catch (Exception e)
			{
				return null;
			}
			Calendar calendar = Calendar.getInstance();
			Date sDate = null;
			try
			{
				// The input pattern is chosen by whether the string contains a hyphen.
				if (date.contains("-"))
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					sDate = sdf.parse(date);
				}
				else
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					sDate = sdf.parse(date);
				}
			}
			catch (ParseException e)
			{
				// An unparsable date is logged and gives null.
				Functions.logException();
				return null;
			}
			calendar.setTime(sDate);
			// Calendar is lenient by default, so an overflowing day rolls into the next month: day
			// 30 plus 3 in a 31-day month becomes day 2 of the next month.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + count);
			// The output always uses yyyyMMdd, whichever form was given.
			return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
		}
		return null;
	}

}
