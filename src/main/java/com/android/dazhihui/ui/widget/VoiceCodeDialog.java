/*
 * Shows a dialog that sends a trade request built from phoneNumber, which must be set before the
 * button is tapped. A tap checks a per-number record in PreferenceStore and refuses the request
 * when repeated taps within a short window reach a fifth. Otherwise it stores the updated record,
 * sends the request and starts a countdown that keeps the button disabled for 60 seconds.
 * handleResponse matches the reply to the pending request and reports a failure in a toast; on
 * success it hands the number to AccountCache and tells the user a voice message was sent.
 * onDetach stops the countdown.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class VoiceCodeDialog extends DialogFragment implements ResponseListener
{
  Button button;
  TradeRequest2 request = null;
  private TextView titleView;
  private ImageView closeButton;
  private TextView contentView;
  public String phoneNumber;
  String buttonText;
  Handler handler;
  Runnable countdownTask;
  /**
   * Tick length and total countdown, both in milliseconds since they feed postDelayed; countdown
   * is reset to 60000 when it runs out.
   */
  int interval = 1000;
  int countdown = 60000;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    // FEATURE_NO_TITLE must be set before the content is added.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves the inflated layout to supply the dialog's visible
    // shape.
    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    View view = inflater.inflate(R.layout.jz_custom_dialog, null);

    this.titleView = ((TextView)view.findViewById(R.id.tv_title));

    this.closeButton = ((ImageView)view.findViewById(R.id.img_close));

    this.contentView = ((TextView)view.findViewById(R.id.tv_content));

    this.button = ((Button)view.findViewById(R.id.btn_get));

    this.closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        VoiceCodeDialog.this.dismiss();
      }
    });
    this.button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
			boolean canSend = true;

			// The stored record has the form phone,attempts,time, with time in this same
			// yyyyMMddHHmmss format, so Functions.timeDiff can compare the two.
			String checkTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

			String lastRecord = PreferenceStore.getInstance(AppContext.getInstance().getCurrentActivity())
					.getString(phoneNumber);
			if (!TextUtils.isEmpty(lastRecord)) {
				String[] lastParts = lastRecord.split(",");
				// A request counts as repeated only when it comes within 2000 of the last one, in
				// seconds (Functions.timeDiff).
				if (Functions.timeDiff(checkTime, lastParts[2]) < 2000L) {
					// The stored count is not raised when a request is refused, so a record
					// holding 4 refuses every further tap until the window has passed.
					int nextAttempt = Functions.toInt(lastParts[1]) + 1;
					// the fifth request in quick succession is refused
					if (nextAttempt == 5) {
						BaseDialog localdialog = new BaseDialog();
						localdialog.content = "您的操作太频繁，如需帮助，请拨打客服电话： 000-0000 .";
						localdialog.setConfirmButton("确定", null);
						localdialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
						canSend = false;
					}
				}
			}
			if(!canSend){
				return;
			}
        // The time is read again here, so the stored timestamp is the send time, not the check
        // time.
        String sendTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

        String record = PreferenceStore.getInstance(AppContext.getInstance().getCurrentActivity()).getString(phoneNumber);

        int attempts;
        if (!TextUtils.isEmpty(record))
        {
          String[] recordParts = record.split(",");

          // The count grows only for a recent record of the same number; otherwise counting
          // restarts at 1. E.g. a stored 2 within the window becomes 3.
          if ((Functions.timeDiff(sendTime, recordParts[2]) < 2000L) && (phoneNumber.equals(recordParts[0])))
          {
            attempts = Functions.toInt(recordParts[1]) + 1;
          }
          else
          {
            attempts = 1;
          }
        }
        else
        {
			attempts = 1;
        }

        String newRecord = phoneNumber + "," + attempts + "," + sendTime;

        // Saved before the request is sent, so a tap counts even if the request later fails.
        PreferenceStore.getInstance(AppContext.getInstance().getCurrentActivity()).putString(phoneNumber, newRecord);

        TradeResult tradeRequest = new TradeResult("13028").put("2002", phoneNumber).put("1026", "2").put("1205", "13").put("1750", TradeSession.getSessionId());

        Packet2[] packets = { new Packet2(172, tradeRequest.toBytes()) };

        // The request is kept so handleResponse can ignore replies to any earlier request.
        VoiceCodeDialog.this.request = new TradeRequest2(packets);

        VoiceCodeDialog.this.request.setResponseListener(VoiceCodeDialog.this);

        NetworkManager.getInstance().sendRequest(VoiceCodeDialog.this.request);

        // Starts the countdown at once; the first tick shows 60 seconds.
        VoiceCodeDialog.this.handler.postDelayed(VoiceCodeDialog.this.countdownTask, 0L);
      }
    });
    // The button's original label, restored when the countdown ends.
    this.buttonText = this.button.getText().toString();
    this.handler = new Handler();
    this.countdownTask = new Runnable()
    {
      @Override
      public final void run() {
        // Each tick shows the remaining whole seconds, reschedules itself and subtracts interval.
        // From 60000 it shows 60, then 59 one second later, and so on. The tick that finds 0 comes
        // 60 seconds after the first; it resets the count and restores the button's background,
        // text color, label and enabled state.
        if (VoiceCodeDialog.this.countdown > 0)
        {
          VoiceCodeDialog.this.button.setBackgroundResource(R.drawable.dialog_shape_jz);
          VoiceCodeDialog.this.button.setTextColor(-10066330);
          VoiceCodeDialog.this.button.setText("等待接通（" + VoiceCodeDialog.this.countdown / 1000 + "）秒");
          VoiceCodeDialog.this.button.setEnabled(false);
          VoiceCodeDialog.this.handler.postDelayed(this, VoiceCodeDialog.this.interval);
          VoiceCodeDialog dialog = VoiceCodeDialog.this;
          dialog.countdown = dialog.countdown - VoiceCodeDialog.this.interval;
        }
        else {
          VoiceCodeDialog dialog = VoiceCodeDialog.this;
          dialog.handler.removeCallbacks(dialog.countdownTask);
          dialog.countdown = 60000;
          dialog.button.setBackgroundResource(R.drawable.btn_mobile_jz);
          dialog.button.setTextColor(dialog.getResources().getColor(R.color.white));
          dialog.button.setText(dialog.buttonText);
          dialog.button.setEnabled(true);
        }
      }
    };
    return view;
  }

  public final void showForActivity(Activity activity) {
    // Does nothing for a null or finishing activity; show is then called with an empty tag.
    if ((activity == null) || (activity.isFinishing()))
      return;
    super.show(activity.getFragmentManager(), "");
  }

  @Override
  public final void show(FragmentManager fragmentManager, String tag)
  {
    // show throws IllegalStateException once the manager's state is saved; the fallback adds the
    // fragment with commitAllowingStateLoss so it is still added.
    try {
      super.show(fragmentManager, tag);
      return;
    } catch (IllegalStateException e) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(this, tag);
      transaction.commitAllowingStateLoss();
    }
  }

  @Override
  public final void onDetach()
  {
    super.onDetach();

    // Removing the pending tick and clearing both fields stops the countdown from touching the
    // button after the dialog leaves its activity.
    this.handler.removeCallbacks(this.countdownTask);

    this.handler = null;
    this.countdownTask = null;
  }

  @Override
  public final void handleResponse(RequestHandle handle, Response response)
  {
    // Replies to other requests, or replies arriving after the dialog is detached, are ignored.
    if ((handle != this.request) || (getActivity() == null))
      return;
    Packet2 packet = ((TradeResponse2)response).packet;
    // When checkConnected returns false, the reply is dropped here.
    if (!Packet2.checkConnected(packet, getActivity()))
      return;
    TradeResult result = TradeResult.parse(packet.payload);
    if (!result.isSuccess()) {
      // On failure, the session's last result is cleared and the server's text from field 21009 is
      // shown.
      TradeSession.setLastResult((TradeResult) null);
      Toast.makeText(getActivity(), result.get("21009"), Toast.LENGTH_LONG).show();
      return;
    }

    AccountCache accountCache = AccountCache.getInstance();

    // phoneArgs is shared static state; it is made at least two long before both slots are
    // written.
    if ((AccountCache.phoneArgs == null) || (AccountCache.phoneArgs.length < 2)) {
      AccountCache.phoneArgs = new String[2];
    }

    AccountCache.phoneArgs[0] = this.phoneNumber;
    AccountCache.phoneArgs[1] = "";

    // Notifies AccountCache with event 43 once phoneArgs holds the number and an empty second
    // value.
    accountCache.dispatch(43);

    Toast.makeText(getActivity(), "语音短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
  }

  @Override
  public final void handleTimeout(RequestHandle handle)
  {
  }

  @Override
  public final void netException(RequestHandle handle, Exception e)
  {
  }
}
