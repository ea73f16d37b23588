package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.lang.reflect.Field;
import java.util.List;

/** The dialog class that shows a message, an optional list or custom view and buttons at the bottom. */
@TargetApi(11)
public class BaseDialog extends DialogFragment {
  /** The listener interface for receiving button click events. */
  public interface DialogListener {

    /** called when clicked. */
    void onListener();
  }

  /**
   * Routes every bottom-bar button click to onButtonClick, so subclasses that override it see all
   * of them.
   */
  private final class ButtonClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
      onButtonClick(v);
    }
  }

  /** The style of dialog: 1 uses the confirm/cancel bottom bar, any other value the style2 bottom bar. */
  public int style;

  /**
   * Defaults to style 1, the confirm/cancel bottom bar, so callers who never set style get that
   * bar.
   */
  public BaseDialog() {
    super();
    style = 1;
  }

  /**
   * When true, onActivityCreated asks for no title and onStart stretches the window to match the
   * parent with a transparent background.
   */
  public boolean fullScreen;

  /** The layout inflater. */
  private LayoutInflater mInflater;

  /**
   * Sets the title of the dialog.
   *
   * @param title
   *            the new title
   */
  public final void setTitle(String title) {
    this.title = title;
    hasTitle = true;
  }


  /**
   * Before onCreateView the views do not exist, so the size is stored and applied once they are
   * inflated; afterwards it is applied at once.
   */
  public final void setContentTextSize(int sp) {
    if (contentView == null) {
      contentTextSize = sp;
    } else {
      contentView.setTextSize(sp);
    }
  }

  /** Prevent dismissing dialog after button clicked. */
  protected boolean keepOpen = false;

  /** Show the content with the dialog_warn color. */
  public boolean warnTextColorEnabled = false;

  /** Show the content with the livebar_item_online_color color. */
  private boolean onlineTextColorEnabled = false;

  /** 显示蓝色字体. */
  public boolean highlightTextColorEnabled = false;

  /** Makes web URLs inside the content clickable. */
  public boolean autoLinkEnabled;

  /** Enable rich text link. */
  private boolean linkMovementEnabled;

  /** A custom view placed in the content layout. */
  public View customView;

  /** A custom view placed in the content frame instead of the scroll view. */
  public View customFrameView;

  /** The key listener. */
  public DialogInterface.OnKeyListener keyListener;

  /** The confirm listener. */
  protected DialogListener confirmListener;

  /** The cancel listener. */
  protected DialogListener cancelListener;

  /** The search key listener. */
  public DialogListener searchKeyListener;

  /** Called when the dialog is cancelled. */
  public DialogListener dismissListener;


  /**
   * Sets the confirm button that contains both text and listener on itself.
   *
   * @param confirm
   *            the button's text
   * @param listener
   *            the listener when the button is clicked
   */
  public final void setConfirmButton(String confirm, DialogListener listener) {
    this.confirmText = confirm;
    hasConfirmButton = true;
    confirmListener = listener;
  }

  /**
   * Sets the second confirm button of the style2 bottom bar.
   *
   * @param text
   *            the button's text
   * @param listener
   *            the listener when the button is clicked
   */
  public final void setSecondaryButton(String text, DialogListener listener) {
    this.secondaryText = text;
    secondaryListener = listener;
  }

  /** Changes the confirm button text of the created dialog. */
  public final void setConfirmText(String confirm) {
    this.confirmText = confirm;
    // Throws if called before onCreateView, because confirmButton is only assigned there.
    confirmButton.setText(confirm);
  }

  public final void setConfirmButtonTextColor(int color) {
    // Needs the dialog to have been created; the button is null until onCreateView runs.
    confirmButton.setTextColor(color);
  }

  public final void setCancelButtonTextColor(int color) {
    cancelButton.setTextColor(color);
  }

  /** Keeps the dialog open after the next button click. */
  public final void keepOpenOnce() {
    // Only one click is kept open: onButtonClick resets keepOpen to false after reading it.
    keepOpen = true;
  }

  /**
   * 取消按钮
   *
   * @param cancel
   *            the button's text
   * @param listener
   *            the listener when the button is clicked
   */
  public final void setCancelButton(String cancel, DialogListener listener) {
    this.cancelText = cancel;
    hasCancelButton = true;
    cancelListener = listener;
  }


  /** The title text view. */
  private TextView titleView;
  /** The content layout. */
  protected LinearLayout contentLayout;
  /** The list view. */
  private NoScrollListView listView;

  /** The content. */
  private ScrollView scrollView;


  private FrameLayout contentFrame;

  public String mainContent;

  /** The content text. */
  private TextView mainContentView;

  /** The content text. */
  public String content;

  /** The content text. */
  private TextView contentView;

  /** spannableContent. */
  public SpannableStringBuilder spannableContent;

  /** 设置 content 的 Gravity. */
  public int contentGravity;

  /** The confirm button. */
  private Button confirmButton;

  /** The confirm style2 button. */
  private Button confirmStyle2Button;

  /** The confirm2 style2 button. */
  private Button confirm2Style2Button;

  /** The cancel button. */
  private Button cancelButton;

  /** The cancel style2 button. */
  private Button cancelStyle2Button;

  /** The divider between confirm and cancel button. */
  private View dividerView;

  /** The divider1 between confirm style2 and confirm2 style2 button. */
  private View divider1Style2View;

  /** The divider2 between confirm2 style2 and cancel style2 button. */
  private View divider2Style2View;

  /** Cancel button color overriding. */
  public int cancelColorOverride = -1;

  /** Confirm button color overriding. */
  public int confirmColorOverride = -1;

  /** Ratio for the max height container; the max height layout is used when it is above 0. */
  private float maxHeightRatio = 0f;

  /** Enable top title. */
  private boolean hasTitle;

  /** Enable confirm button. */
  private boolean hasConfirmButton;

  /** Enable cancel button. */
  private boolean hasCancelButton;

  /**
   * Not read anywhere in this class.
   */
  private float unsetMaxHeight = -1f;

  /** The content text size. */
  private int contentTextSize = 0;

  /** The title. */
  private String title;

  /** The confirm button text. */
  private String confirmText;

  /** The secondary button text. */
  private String secondaryText;

  /** The listener for secondary button click event. */
  private DialogListener secondaryListener;

  /** The cancel button text. */
  private String cancelText;

  /** The string array of list items. */
  private String[][] listItems;

  /** The base adapter. */
  private BaseAdapter listAdapter;

  /** Make title clickable. */
  public boolean titleClickable = false;

  /**
   * Not read anywhere in this class.
   */
  public boolean ignoreEnabled = false;

  /** The divider line at the bottom of the dialog. */
  private View bottomDividerView;

  /** The confirm color. */
  public int confirmTextColor;

  /** The cancel color. */
  public int cancelTextColor;

  /** The bottom layout. */
  private LinearLayout bottomLayout;

  /** The bottom style2 layout. */
  private LinearLayout bottomStyle2Layout;

  /** The container layout. */
  private MaxHeightLinearLayout maxHeightContainer;

  /** The bottom style3 layout. */
  private LinearLayout bottomStyle3Layout;

  /** The bottom style3 cancel layout. */
  private LinearLayout bottomStyle3CancelLayout;

  /** The confirm style3 view. */
  private TextView confirmStyle3View;

  /** The cancel style3 view. */
  private ImageView cancelStyle3View;

  /**
   * The ignored* fields are not read anywhere in this class.
   */
  public int ignoredFlag = -1;

  private int ignoredIndex = -1;

  private int ignoredCount = -1;

  private int ignoredStart = -1;

  private int ignoredEnd = -1;

  /**
   * Picks the max-height layout only when maxHeightRatio is above 0; onCreateView must use the
   * same test to look up R.id.container, or the cast and setMaxRatio would not match the inflated
   * layout.
   */
  public View createContentView(LayoutInflater inflater) {
    View contentView;
    if (maxHeightRatio > 0f) {
      contentView = inflater.inflate(R.layout.basedialog_layout_maxheight, null);
    } else {
      contentView = inflater.inflate(R.layout.basedialog_layout, null);
    }
    return contentView;
  }

  /**
   * Hook for subclasses, called after all views are looked up and before any state is applied to
   * them.
   */
  public void onViewInflated(View currentView) {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow()
        .setBackgroundDrawableResource(android.R.color.transparent);
    // Returning true swallows every key, including back, so the dialog cannot be closed by keys
    // unless keyListener replaces this listener below.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
          if (searchKeyListener != null) {
            searchKeyListener.onListener();
          }
        }
        return true;
      }
    });

    View currentView = createContentView(inflater);
    titleView = (TextView) currentView.findViewById(R.id.title);
    contentLayout = (LinearLayout) currentView.findViewById(R.id.ll_content);
    listView = (NoScrollListView) currentView.findViewById(R.id.table_content);
    scrollView = (ScrollView) currentView.findViewById(R.id.svContent);
    contentFrame = (FrameLayout) currentView.findViewById(R.id.flContent);
    mainContentView = (TextView) currentView.findViewById(R.id.main_content);
    contentView = (TextView) currentView.findViewById(R.id.content);
    confirmButton = (Button) currentView.findViewById(R.id.confirm);
    cancelButton = (Button) currentView.findViewById(R.id.cancel);
    dividerView = currentView.findViewById(R.id.divider);
    confirmStyle2Button = (Button) currentView.findViewById(R.id.confirm1_style2);
    confirm2Style2Button = (Button) currentView.findViewById(R.id.confirm2_style2);
    cancelStyle2Button = (Button) currentView.findViewById(R.id.cancel_style2);
    divider1Style2View = currentView.findViewById(R.id.divider1_style2);
    divider2Style2View = currentView.findViewById(R.id.divider2_style2);
    bottomDividerView = currentView.findViewById(R.id.bottomDivider);
    bottomLayout = (LinearLayout) currentView.findViewById(R.id.bottom);
    bottomStyle2Layout = (LinearLayout) currentView.findViewById(R.id.bottom_style2);
    if (maxHeightRatio > 0f) {
      maxHeightContainer = (MaxHeightLinearLayout) currentView.findViewById(R.id.container);
    }
    bottomStyle3Layout = (LinearLayout) currentView.findViewById(R.id.bottom_style3);

    confirmStyle3View = (TextView) currentView.findViewById(R.id.confirm_style3);
    cancelStyle3View = (ImageView) currentView.findViewById(R.id.cancel_style3);
    bottomStyle3CancelLayout = (LinearLayout) currentView.findViewById(R.id.bottom_style3_cancel);
    // Runs after the standard view lookups, so a subclass can read or replace them before they are
    // filled in.
    onViewInflated(currentView);
    if (autoLinkEnabled) {
      // Must be set before setText below; the mask only linkifies text set after it.
      contentView.setAutoLinkMask(Linkify.WEB_URLS);
    }

    ButtonClickListener listener = new ButtonClickListener();

    if (confirmButton != null) {
      confirmButton.setOnClickListener(listener);
    }
    if (cancelButton != null) {
      cancelButton.setOnClickListener(listener);
    }
    if (confirmStyle2Button != null) {
      confirmStyle2Button.setOnClickListener(listener);
    }
    if (confirm2Style2Button != null) {
      confirm2Style2Button.setOnClickListener(listener);
    }
    if (cancelStyle2Button != null) {
      cancelStyle2Button.setOnClickListener(listener);
    }
    if (titleClickable && titleView != null) {
      titleView.setOnClickListener(listener);
    }

    if (hasTitle) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    }
    // Style 1 reads the hasConfirmButton and hasCancelButton flags. Any other style ignores those
    // flags and shows each style2 button whose text is non-empty.
    if (style == 1) {
      if (hasCancelButton && hasConfirmButton) {
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        if (confirmTextColor != 0) {
          confirmButton.setTextColor(confirmTextColor);
        }
        if (cancelTextColor != 0) {
          cancelButton.setTextColor(cancelTextColor);
        }

      } else if (hasCancelButton) {
        cancelButton.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        cancelButton.setText(cancelText);
        if (cancelTextColor != 0) {
          cancelButton.setTextColor(cancelTextColor);
        }

      } else if (hasConfirmButton) {
        confirmButton.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        confirmButton.setText(confirmText);
        if (confirmTextColor != 0) {
          confirmButton.setTextColor(confirmTextColor);
        }

      }
    } else {
      if (confirmText != null && !confirmText.equals("")) {
        confirmStyle2Button.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomStyle2Layout.setVisibility(View.VISIBLE);
        confirmStyle2Button.setText(confirmText);
      }
      if (secondaryText != null && !secondaryText.equals("")) {
        confirm2Style2Button.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomStyle2Layout.setVisibility(View.VISIBLE);
        confirm2Style2Button.setText(secondaryText);
        divider1Style2View.setVisibility(View.VISIBLE);
      }
      if (cancelText != null && !cancelText.equals("")) {
        cancelStyle2Button.setVisibility(View.VISIBLE);
        bottomDividerView.setVisibility(View.VISIBLE);
        bottomStyle2Layout.setVisibility(View.VISIBLE);
        cancelStyle2Button.setText(cancelText);
        // Cancel also shows divider1, so confirm and cancel are separated even when there is no
        // secondary button.
        divider1Style2View.setVisibility(View.VISIBLE);
        divider2Style2View.setVisibility(View.VISIBLE);
      }
    }


    // Runs after the style branches, so an override beats confirmTextColor and cancelTextColor. -1
    // means unset, so opaque white (0xFFFFFFFF == -1) cannot be used as an override.
    if (cancelColorOverride != -1) {
      cancelButton.setTextColor(cancelColorOverride);
    }

    if (confirmColorOverride != -1) {
      confirmButton.setTextColor(confirmColorOverride);
    }
    // Plain content wins over spannableContent; if both are empty the content view is hidden.
    if (!TextUtils.isEmpty(content)) {
      contentView.setText(content);
    } else if (!TextUtils.isEmpty(spannableContent)) {
      contentView.setText(spannableContent);
    } else {
      contentView.setVisibility(View.GONE);
    }

    if (contentTextSize != 0) {
      setContentTextSize(contentTextSize);
    }

    if (linkMovementEnabled)
      contentView.setMovementMethod(LinkMovementMethod.getInstance());

    if (contentGravity != 0) {
      contentView.setGravity(contentGravity);
    }

    // Color flags only matter when content is visible. Warn wins over online, and online wins over
    // highlight.
    if (contentView.getVisibility() == View.VISIBLE) {
      if (warnTextColorEnabled) {
        contentView.setTextColor(getResources().getColor(R.color.dialog_warn));
      } else if (onlineTextColorEnabled) {
        contentView.setTextColor(getResources().getColor(R.color.livebar_item_online_color));
      } else if (highlightTextColorEnabled) {
        contentView.setTextColor(getResources().getColor(R.color.color_5893fb));
      }
    }

    if (mainContentView != null) {
      if (!TextUtils.isEmpty(mainContent)) {
        mainContentView.setText(mainContent);
      } else {
        mainContentView.setVisibility(View.GONE);
      }
    }

    if (customView != null) {
      if (scrollView != null && contentFrame != null) {
        scrollView.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.GONE);
      }
      // Replaces whatever the layout holds, including the default text views, with the single
      // custom view.
      contentLayout.removeAllViews();
      contentLayout.addView(customView);
    } else if (customFrameView != null) {
      scrollView.setVisibility(View.GONE);
      contentFrame.setVisibility(View.VISIBLE);
      contentFrame.removeAllViews();
      contentFrame.addView(customFrameView);
    }

    if (keyListener != null)
      getDialog().setOnKeyListener(keyListener);

    // A list is shown only when it has at least one row. The string items win over listAdapter,
    // and only the adapter path gets itemClickListener.
    if (listItems != null && listItems.length != 0 || listAdapter != null && listAdapter.getCount() != 0) {
      // Stored for KeyValueAdapter.getView, which inflates rows with it.
      mInflater = LayoutInflater.from(getActivity());
      if (listItems != null && listItems.length > 0) {
        KeyValueAdapter adapter = new KeyValueAdapter();
        listView.setAdapter(adapter);
      } else if (listAdapter != null && listAdapter.getCount() > 0) {
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(listAdapter);
      }
    } else if (listView != null) {
      listView.setVisibility(View.GONE);
    }


    // This repeats the earlier size and custom-view steps; repeating them is harmless, because
    // setTextSize and removeAllViews plus addView give the same result.
    if (contentTextSize != 0) {
      setContentTextSize(contentTextSize);
    }

    if (customView != null) {
      contentLayout.removeAllViews();
      contentLayout.addView(customView);
    }

    if (keyListener != null)
      getDialog().setOnKeyListener(keyListener);

    // maxHeightContainer is only looked up when the ratio is above 0, so both checks agree here.
    if (maxHeightContainer != null && maxHeightRatio > 0f) {
      maxHeightContainer.setMaxRatio(maxHeightRatio);
    }

    if (!TextUtils.isEmpty(protocolTitle)) {
      FrameLayout flInsideContent = (FrameLayout) currentView.findViewById(R.id.flInsideContent);
      flInsideContent.setVisibility(View.VISIBLE);

      View protocolView = LayoutInflater.from(getActivity()).inflate(R.layout.protocol_check_item, null);
      flInsideContent.addView(protocolView);

      // The link span is built only when a URL is given and the title holds both 《 and 》;
      // otherwise the protocol row is added with no text.
      if (!TextUtils.isEmpty(protocolTitle) && !TextUtils.isEmpty(protocolUrl)
          && protocolTitle.contains("《") && protocolTitle.contains("》")) {

        // The prefix is added before indexes are computed, so the span lands on the shifted 《…》.
        // The prefixed text is kept in a local, so the field stays as the caller set it.
        String protocolText = getResources().getString(R.string.kcbkzz_title_startpart) + protocolTitle;
        int startIndex;
        int endIndex;
        String title;

        // The link title includes 《 but not 》, because substring's end index is exclusive. The
        // span below covers both marks; for example, with 《A》 at 5..7 the span is 5 to 8.
        title = protocolText.substring(protocolText.indexOf("《"), protocolText.indexOf("》"));
        SpannableString sp = new SpannableString(protocolText);
        startIndex = sp.toString().indexOf("《");
        endIndex = sp.toString().indexOf("》") + 1;

        TextView tvHint = (TextView) protocolView.findViewById(R.id.tv_hint);
        ImageView imgCheck = (ImageView) protocolView.findViewById(R.id.img_check);

        sp.setSpan(new ProtocolLinkSpan(BaseDialog.this, title, imgCheck), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (showProtocolCheckbox) {
          // With a checkbox shown, confirm is blocked until the box is ticked or the link is
          // opened. Without it, checked stays true.
          checked = false;
          imgCheck.setVisibility(View.VISIBLE);
          imgCheck.setOnClickListener(new ProtocolCheckClickListener(BaseDialog.this, imgCheck));
        }

        tvHint.setText(sp);
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }


    return currentView;

  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    if (fullScreen) {
      // requestFeature must run before the window's content is set, which is why it happens before
      // super.onActivityCreated.
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (fullScreen) {
      Dialog dialog = getDialog();
      if (dialog != null) {
        Window window = dialog.getWindow();
        if (window != null) {
          window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
          // A fully transparent background, so only the inflated layout is visible across the
          // full-screen window.
          window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
      }
    }
  }


  @Override
  public void onCancel(DialogInterface dialog) {
    // Called only on cancel, such as an outside touch; a button-driven dismiss does not call it.
    if (dismissListener != null) {
      dismissListener.onListener();
    }
    super.onCancel(dialog);
  }

  /**
   * Just in case we need to override onButtonClick to do other actions.
   */
  public void onButtonClick(View view) {
    // Every confirm click goes through the protocol check. When unchecked it keeps the dialog open
    // and shows a hint instead of calling confirmListener.
    if (view.getId() == R.id.confirm || view.getId() == R.id.confirm1_style2) {
      // 协议确认变更内容
      if (!checked) {
        keepOpen = true;
        showMessage("提示", "请阅读协议并打勾");
      } else {
        if (confirmListener != null) {
          confirmListener.onListener();
        }
      }
    } else if (view.getId() == R.id.cancel || view.getId() == R.id.cancel_style2) {
      if (cancelListener != null) {
        cancelListener.onListener();
      }
    } else if (((view.getId() == R.id.title) || (view.getId() == R.id.confirm1_style2)) && titleClickable) {
      if (confirmListener != null) {
        confirmListener.onListener();
      }
    } else if (view.getId() == R.id.confirm2_style2) {
      if (secondaryListener != null) {
        secondaryListener.onListener();
      }
    }
    // keepOpen lasts for a single click: it is cleared here, and the dialog dismisses on the next
    // click.
    if (keepOpen) {
      keepOpen = false;
    } else {
      dismiss();
    }
  }

  /** Adapter that shows the name/value rows of listItems. */
  final class KeyValueAdapter extends BaseAdapter {

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
      return listItems.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
      // Each item is expected to hold at least two entries; getView reads index 0 as the name and
      // index 1 as the value.
      return listItems[position];
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
      return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      ItemViewHolder viewHolder;
      if (convertView == null) {
        // Relies on mInflater, which onCreateView sets before attaching this adapter.
        convertView = mInflater.inflate(R.layout.base_dialog_adapter, null);
        viewHolder = new ItemViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ItemViewHolder) convertView.getTag();
      }

      // An empty name or value hides its view, so a row can show just one side.
      if (!TextUtils.isEmpty(listItems[position][0])) {
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setText(listItems[position][0]);;
      } else {
        viewHolder.nameView.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(listItems[position][1])) {
        viewHolder.valueView.setVisibility(View.VISIBLE);
        viewHolder.valueView.setText(listItems[position][1]);
      } else {
        viewHolder.valueView.setVisibility(View.GONE);
      }

      return convertView;
    }
  }

  /** The item view holder. */
  final class ItemViewHolder {
    TextView nameView;
    TextView valueView;
  }

  /** The item click listener. */
  private AdapterView.OnItemClickListener itemClickListener;

  /**
   * Sets the list view.
   *
   * @param items
   *            the strings
   */
  public final void setListItems(List<String[]> items) {
    // A null or empty list leaves any earlier items as they were; it does not clear them.
    if (items == null || items.size() == 0)
      return;

    // Copies the references into a new array, so later changes to the list's size do not affect
    // the dialog. The String[] rows themselves are shared.
    listItems = new String[items.size()][];

    for (int i = 0; i < items.size(); i++)
      listItems[i] = items.get(i);
  }


  /*
   * (non-Javadoc)
   * 
   * @see android.app.DialogFragment#onDetach()
   */
  @Override
  public void onDetach() {
    // Runs on both detach and destroy. It dereferences the buttons, so it throws if onCreateView
    // never ran.
    clearListeners();
    super.onDetach();
  }

  @Override
  public void onDestroy() {
    clearListeners();
    super.onDestroy();
  }

  private void clearListeners() {
    confirmButton.setOnClickListener(null);
    cancelButton.setOnClickListener(null);
    cancelListener = null;
    confirmListener = null;
    dismissListener = null;
    searchKeyListener = null;
    if (getDialog() != null) {
      getDialog().setOnDismissListener(null);
      getDialog().setOnCancelListener(null);
      getDialog().setOnKeyListener(null);
      getDialog().setOnShowListener(null);
    }
  }

  /**
   * 明确的显示一个Dialog, activity.isFinishing()的话将不会显示
   *
   * @param activity Activity
   */
  public final void showIfAttached(Activity activity) {
    if (activity != null && !activity.isFinishing()) {
      // Uses an empty tag, so tag lookups cannot tell several of these dialogs apart.
      show(activity.getFragmentManager(), "");
    }
  }

  @Override
  public void dismiss() {
    // Skips dismissing when not attached to a FragmentManager, since super.dismiss needs one.
    if (getFragmentManager() != null) {
      super.dismiss();
    }
  }



  // 协议确认变更内容
  String protocolUrl;

  String protocolTitle;

  boolean openUrlDirectly;

  boolean showProtocolCheckbox;

  boolean checked = true;

  /*
   * 
   * protocolTitle 名字需要加上《》
   * 
   * showProtocolCheckbox 为是否显示复选框 true 显示 false 不显示
   * 
   * openUrlDirectly 控制 点击协议名时是否直接打开 protocolUrl
   */
  public final void setProtocol(String protocolTitle, String url, boolean openUrlDirectly, boolean showProtocolCheckbox) {
    this.protocolTitle = protocolTitle;
    this.protocolUrl = url;
    this.openUrlDirectly = openUrlDirectly;
    this.showProtocolCheckbox = showProtocolCheckbox;
  }

  protected void showMessage(String title, String content) {
    // The hint is a separate dialog shown on top; it has confirm text but no listener, so the
    // button only closes it.
    BaseDialog baseDialog = new BaseDialog();
    baseDialog.setTitle(title);
    baseDialog.content = content;
    baseDialog.setConfirmButton("确认", null);
    baseDialog.showIfAttached(getActivity());
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // 通过反射把 mDismissed 置为 false
    try {
      // Resets DialogFragment's private show-state flags by reflection so show can work again on
      // an instance that was dismissed. The field names are those of the platform class, and if a
      // field is missing that step is skipped.
      Field f = DialogFragment.class.getDeclaredField("mDismissed");
      f.setAccessible(true);
      f.set(this, false);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    // mShownByMe＝true 表示是通过 show 方法显示的
    try {
      Field f = DialogFragment.class.getDeclaredField("mShownByMe");
      f.setAccessible(true);
      f.set(this, true);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    FragmentTransaction ft = manager.beginTransaction();
    ft.add(this, tag);
    // Allows state loss, so showing after onSaveInstanceState does not throw, but the dialog may
    // be lost on restore.
    ft.commitAllowingStateLoss();
  }
}
