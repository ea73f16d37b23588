/*
 * Shows a bottom popup with three non-looping wheels for year, month and day, and hands the picked
 * date to a listener as "year-month-day" text half a second after confirm. Each wheel's listener
 * records the picked index and the item's number in the shared year, month and day strings. The
 * year and month listeners rebuild the lists of the wheels after them so the day count fits the
 * month and leap year. Optional minDate and maxDate narrow the lists through DateOptions, and
 * setMinDate arms a one-shot chain: selecting the year selects minDate's month, which in turn
 * selects its day. Callers set the range and listener before show, and the Context must be an
 * Activity for the dimming calls.
 */
package com.android.dazhihui.ui.delegate.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectedListener;
import com.android.dazhihui.util.NumberUtils;

import java.util.Calendar;
import java.util.List;

public final class BirthdayPickerPopup {
    private Context context;

    private View contentView;

    PopupWindow popupWindow;

    List<String> yearItems;
    List<String> dayItems;
    List<String> monthItems;

    private Button tipsButton;

    public LoopView yearView;
    public LoopView monthView;
    public LoopView dayView;

    /**
     * Index last reported by each wheel; month starts at the current 0-based month and day at
     * today's day minus one, matching the initial wheel positions, while yearIndex stays 0 until
     * the year wheel reports.
     */
    public int monthIndex;
    public int dayIndex;
    public int yearIndex;

    /**
     * Numbers behind the picked items, suffix stripped; each stays null until its wheel first
     * reports, and that first report takes today's date rather than the item, except the day when
     * maxDate is set.
     */
    String day;
    String month;
    String year;

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    /**
     * Called from the confirm button without a null check, so it must be set before the popup is
     * confirmed.
     */
    public OnDateSelectedListener listener;

    public boolean keepOpen;

    /**
     * When true, confirm sets the window alpha back to 1 before dismissing.
     */
    boolean dimBackground = false;
    private int currentMonth;
    private int currentDay;
    private boolean hasRange = false;
    /**
     * Set by setMinDate and cleared by the next year (or month) report, which then selects
     * minDate's month (or day), so the cascade runs once per setMinDate call.
     */
    boolean yearChanged = false;
    boolean monthChanged = false;

    /**
     * Bounds handed to DateOptions; while maxDate and excludeDate are both null the listeners use
     * the fixed 28 to 31 day lists, and minDate only steers selectItem.
     */
    Calendar minDate = null;
    Calendar maxDate = null;
    Calendar excludeDate = null;

    public BirthdayPickerPopup(Context ctx) {
        context = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.picker_birth, null);
        // The final true makes the window focusable; with outside touch enabled and a background
        // drawable set below, a touch outside dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        yearItems = DateOptions.yearRange();
        monthItems = DateOptions.monthNames();
        dayItems = DateOptions.days31();

        final Button buttonCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button buttonConfirm = (Button) contentView.findViewById(R.id.btnOK);
        tipsButton = (Button) contentView.findViewById(R.id.btn_tips);
        yearView = (LoopView) contentView.findViewById(R.id.loopView1);
        monthView = (LoopView) contentView.findViewById(R.id.loopView2);
        dayView = (LoopView) contentView.findViewById(R.id.loopView3);
        final Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        yearView.setList(yearItems);
        yearView.loopEnabled = false;
        // Starts the year wheel at item 49, the same default show uses when only minDate is set.
        yearView.setCurrentItem(49);
        monthIndex = currentMonth;
        // Calendar months are 0-based like the list indexes, but days start at 1: on the 15th the
        // day wheel starts at index 14.
        dayIndex = currentDay - 1;
        monthView.setList(monthItems);
        monthView.loopEnabled = false;
        monthView.setCurrentItem(currentMonth);
        dayView.setList(dayItems);
        dayView.loopEnabled = false;
        dayView.setCurrentItem(currentDay - 1);

        yearView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                yearIndex = index;
                String selected = yearItems.get(index);
                // The first report, while year is still null, takes the current calendar year
                // instead of the item text; later reports strip the year suffix from the item.
                if (TextUtils.isEmpty(year)) {
                    year = "" + calendar.get(Calendar.YEAR);
                } else {
                    year = selected.replace("年", "");
                }
                // Without maxDate or excludeDate the full month list and the day list for the
                // chosen month are restored; otherwise both lists are rebuilt from the range for
                // the chosen year.
                if (maxDate == null && excludeDate == null) {
                    monthItems = DateOptions.monthNames();
                    dayItems = hasThirtyDays(month) ? DateOptions.days30() : DateOptions.days31();
                    monthView.setList(monthItems);
                    dayView.setList(dayItems);
                } else {
                    // When no month has been reported yet the current month, 1-based, is assumed
                    // so a day list can be built; in March month becomes "3".
                    monthItems = DateOptions.monthsOf(NumberUtils.toInt(year), minDate, maxDate, excludeDate);
                    if (TextUtils.isEmpty(month)) {
                        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    }
                    dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), hasThirtyDays(month) ? 30 : 31, minDate, maxDate, excludeDate);
                    monthView.setList(monthItems);
                    dayView.setList(dayItems);
                }
                // February needs a second pass because the list above was sized 30 or 31: a
                // non-leap year gets 28 days unless the list already has 28, and a leap year gets
                // 29 unless it already has 29, so moving to 2023 from a 31-day list yields 28 days
                // and to 2024 yields 29.
                if (!TextUtils.isEmpty(month) && month.equals("2")) {
                    if (!DateOptions.isLeapYear(year) || dayItems.size() == 29) {
                        if (!DateOptions.isLeapYear(year) && dayItems.size() != 28) {
                            if (maxDate == null && excludeDate == null) {
                                dayItems = DateOptions.days28();
                            } else {
                                dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 28, minDate, maxDate, excludeDate);
                            }
                            dayView.setList(dayItems);
                        }
                    } else {
                        if (maxDate == null && excludeDate == null) {
                            dayItems = DateOptions.days29();
                        } else {
                            dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 29, minDate, maxDate, excludeDate);
                        }
                        dayView.setList(dayItems);
                    }
                }

                // Clearing the flag before selecting means only the first year report after
                // setMinDate snaps the month to minDate; later scrolls keep the user's month.
                if (yearChanged) {
                    yearChanged = false;
                    selectItem(Calendar.MONTH, 0, monthView);
                }
            }
        });

        monthView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                monthIndex = index;
                // Same first-report rule as the year wheel: with month still null the current
                // month is used, otherwise the month suffix is stripped.
                final String selected = monthItems.get(index);
                if (TextUtils.isEmpty(month)) {
                    month = "" + (calendar.get(Calendar.MONTH) + 1);
                } else {
                    month = selected.replace("月", "");
                }

                // The day list is swapped only when its size differs from the month's length, so
                // moving between two 31-day months keeps the list; February is left alone while
                // year is still null.
                if (month.equals("2")) {
                    if (!TextUtils.isEmpty(year) && DateOptions.isLeapYear(year) && dayItems.size() != 29) {
                        if (maxDate == null && excludeDate == null) {
                            dayItems = DateOptions.days29();
                        } else {
                            dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 29, minDate, maxDate, excludeDate);
                        }
                        dayView.setList(dayItems);
                    } else if (!TextUtils.isEmpty(year) && !DateOptions.isLeapYear(year) && dayItems.size() != 28) {
                        if (maxDate == null && excludeDate == null) {
                            dayItems = DateOptions.days28();
                        } else {
                            dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 28, minDate, maxDate, excludeDate);
                        }
                        dayView.setList(dayItems);
                    }
                } else if (month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7")
                        || month.equals("8") || month.equals("10") || month.equals("12")) {
                    if (dayItems.size() != 31) {
                        if (maxDate == null && excludeDate == null) {
                            dayItems = DateOptions.days31();
                        } else {
                            dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 31, minDate, maxDate, excludeDate);
                        }
                        dayView.setList(dayItems);
                    }
                } else if (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")) {
                    if (dayItems.size() != 30) {
                        if (maxDate == null && excludeDate == null) {
                            dayItems = DateOptions.days30();
                        } else {
                            dayItems = DateOptions.daysOf(NumberUtils.toInt(year), NumberUtils.toInt(month), 30, minDate, maxDate, excludeDate);
                        }
                        dayView.setList(dayItems);
                    }
                }
                // Mirrors the year cascade: the first month report after setMinDate selects
                // minDate's day.
                if (monthChanged) {
                    monthChanged = false;
                    selectItem(Calendar.DATE, 0, dayView);
                }
            }
        });


        dayView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                dayIndex = index;
                String selected = dayItems.get(index);
                // With maxDate set the item text is always used; otherwise the first report takes
                // today's day of month.
                if (maxDate != null) {
                    day = selected.replace("日", "");
                } else if (TextUtils.isEmpty(day)) {
                    day = "" + calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = selected.replace("日", "");
                }
            }
        });

        //按取消
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //按确认
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (dimBackground) {
                    setWindowAlpha(1f);
                }
                popupWindow.dismiss();
                // The listener runs 500 ms after the popup is dismissed, on the thread that
                // created this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // year, month and day are the numbers of the items the wheels show: each
                        // wheel reports its item when set and when a touch ends.
                        listener.onDateSelected(year + "-" + month + "-" + day);
                    }
                }, 500);
            }
        });
    }

    public void show(View parent) {
        Calendar calendar = Calendar.getInstance();
        LoopView loopView = (LoopView) contentView.findViewById(R.id.loopView1);
        // With maxDate the year wheel moves to minDate's year or else the first item; with only
        // minDate it moves to minDate's year or item 49; with neither the wheels stay put. Setting
        // the item fires the year listener, which starts the minDate cascade.
        if (maxDate != null) {
            selectItem(Calendar.YEAR, 0, loopView);
        } else if (minDate != null) {
            selectItem(Calendar.YEAR, 49, loopView);
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setTips(String tips) {
        // An empty or null text leaves the tips button as it is.
        if (!TextUtils.isEmpty(tips)) {
            tipsButton.setText(tips);
            tipsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dims the host window right away; the confirm button sets it back.
     */
    public void enableDim() {
        dimBackground = true;
        if (dimBackground) {
            setWindowAlpha(0.5f);
        }
    }

    public void setWindowAlpha(float alpha) {
        // The constructor's context is cast to Activity here, so it must be one; FLAG_DIM_BEHIND
        // is added on every call and not cleared in this class.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * Only stores the bound and arms the cascade; the wheels move when show or a year report calls
     * selectItem.
     */
    public void setMinDate(Calendar calendar) {
        minDate = calendar;
        hasRange = true;
        yearChanged = true;
        monthChanged = true;
    }

    public void setMaxDate(Calendar calendar) {
        // Clears excludeDate and rebuilds all three lists: years from maxDate, months and days for
        // the current year and month. minDate is read here, so calling setMinDate first lets these
        // lists respect it; the day list is requested with 31 days whatever the month.
        maxDate = calendar;
        excludeDate = null;
        Calendar now = Calendar.getInstance();
        yearItems = DateOptions.yearsFrom(maxDate);
        monthItems = DateOptions.monthsOf(now.get(Calendar.YEAR), minDate, maxDate, null);
        dayItems = DateOptions.daysOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 31, minDate, maxDate, null);
        LoopView loopView1 = (LoopView) this.contentView.findViewById(R.id.loopView1);
        LoopView loopView2 = (LoopView) this.contentView.findViewById(R.id.loopView2);
        LoopView loopView3 = (LoopView) this.contentView.findViewById(R.id.loopView3);
        loopView1.setList(yearItems);
        loopView2.setList(monthItems);
        loopView3.setList(dayItems);
    }

    private static boolean hasThirtyDays(String month) {
        // Months are compared as unpadded strings, so "4" counts but "04" does not; anything else,
        // null included, reads as a 31-day month.
        return "4".equals(month) || "6".equals(month) || "9".equals(month) || "11".equals(month);
    }

    // Selects the item matching minDate's field, or the given default index
    private void selectItem(int calendar, int def, LoopView loopView) {
        // Without minDate, or when no item matches, def is used as is, so it must be a valid index
        // into the chosen list.
        if (minDate != null && loopView != null) {
            int offset;
            List<String> items;
            String suffix;
            if (calendar == Calendar.YEAR) {
                offset = 0;
                items = yearItems;
                suffix = "年";
            } else if (calendar == Calendar.MONTH) {
                offset = 1;
                items = monthItems;
                suffix = "月";
            } else {
                if (calendar == Calendar.DATE) {
                    offset = 0;
                    items = dayItems;
                    suffix = "日";
                } else {
                    // Any field other than YEAR, MONTH or DATE falls back to the year list.
                    offset = 0;
                    items = yearItems;
                    suffix = "年";
                }
            }

            // Calendar.MONTH is 0-based while items are numbered from 1, hence the offset: a
            // minDate in March has MONTH 2 and matches the item numbered 3.
            int value = minDate.get(calendar);
            for (int index = 0; index < items.size(); index++) {
                if (NumberUtils.toInt(items.get(index).replace(suffix, "")) == value + offset) {
                    def = index;
                    break;
                }
            }
        }

        if (calendar == Calendar.YEAR) {
            // Stores the raw item text, suffix included; the wheel's listener, which setCurrentItem
            // calls below, strips it.
            year = yearItems.get(def);
        } else if (calendar == Calendar.MONTH) {
            month = monthItems.get(def);
        } else if (calendar == Calendar.DATE) {
            day = dayItems.get(def);
        }
        if (loopView != null) {
            loopView.setCurrentItem(def);
        }
    }
}
