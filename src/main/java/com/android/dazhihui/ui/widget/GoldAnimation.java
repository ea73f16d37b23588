/*
 * Plays a reward animation: a "login success" banner fades and grows in, a gold badge scales up,
 * three coins fall over and over with staggered starts, and a number counts up to a target value.
 * init builds the child views and every animation once; playGoldAnimation starts them and kicks
 * off CounterHandler, which sends itself a message every 100 ms to advance the displayed count.
 * When the count reaches the target, the handler stops the coins and hides them after 600 ms. The
 * handler holds the view weakly and reads target, goldText and the coin views from it, so init
 * must run before any playback.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.lang.ref.WeakReference;

public class GoldAnimation extends FrameLayout {
    ScaleAnimation fullScale;
    View goldBtn;
    View coin1;
    View coin2;
    View coin3;
    /**
     * Value the counter stops at; it stays 100 until playGoldAnimation overwrites it.
     */
    int target = 100;
    private AnimationSet fadeScaleSet;
    private TranslateAnimation coin1Move;
    private TranslateAnimation coin2Move;
    private TranslateAnimation coin3Move;
    private View rootView;
    private TextView goldText;
    private View loginSuccess;
    private CounterHandler counter;
    private View goldFull;

    public GoldAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GoldAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoldAnimation(Context context) {
        super(context);
        init();
    }

    /**
     * The listener is attached only if the button was found in the inflated layout; otherwise the
     * call does nothing.
     */
    public void setOnBtnClickListener(OnClickListener listener) {
        if (goldBtn != null) {
            goldBtn.setOnClickListener(listener);
        }
    }

    /**
     * Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
     * calls below search the inflated children. Coins two and three and the banner start hidden,
     * so only playGoldAnimation reveals them.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.gold_animation_layout, this, true);
        goldText = (TextView) rootView.findViewById(R.id.dzh_gold);
        loginSuccess = rootView.findViewById(R.id.login_sucess);
        goldBtn = rootView.findViewById(R.id.gold_btn);
        goldFull = rootView.findViewById(R.id.gold_full);
        coin1 = rootView.findViewById(R.id.gold1);
        coin2 = rootView.findViewById(R.id.gold2);
        coin3 = rootView.findViewById(R.id.gold3);
        coin2.setVisibility(View.GONE);
        coin3.setVisibility(View.GONE);
        loginSuccess.setVisibility(View.GONE);
        counter = new CounterHandler(this);
        // Passing true makes the alpha and scale parts share one interpolator; the fade ends at
        // 1500 ms while the growth to 1.4x about the centre runs to 2000 ms.
        fadeScaleSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(1500);
        fadeScaleSet.addAnimation(alphaAnim);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.4f, 0.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(2000);
        fadeScaleSet.addAnimation(scaleAnim);
        // Each coin drops from its own position by 65% of the parent's height and restarts every
        // 400 ms; 100 repeats last about 40 s, and the handler normally clears them much sooner.
        coin1Move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.65f);
        coin1Move.setDuration(400);
        coin1Move.setRepeatCount(100);
        coin2Move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.65f);
        coin2Move.setDuration(400);
        coin2Move.setRepeatCount(100);
        coin3Move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.65f);
        coin3Move.setDuration(400);
        // coin3 repeats 1000 times, so it depends on the handler's clearAnimation to stop.
        coin3Move.setRepeatCount(1000);
        fullScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fullScale.setDuration(3000);
    }

    /**
     * Calling this again mid-play is allowed: pending count steps are dropped and the count is
     * reset before one immediate step is sent, so the display starts again from 3.
     */
    public final void playGoldAnimation(int targetValue) {
        target = targetValue;
        loginSuccess.setVisibility(View.VISIBLE);
        loginSuccess.startAnimation(fadeScaleSet);
        // The handler advances only while running is false, so this is cleared before the first
        // message is sent.
        counter.running = false;
        counter.removeMessages(0);
        counter.count = 0;
        counter.sendMessage(counter.obtainMessage(0));
        coin1.setVisibility(View.VISIBLE);
        coin1.startAnimation(coin1Move);
        // Coins start at 0, 300 and 600 ms so they fall out of step; each delayed coin becomes
        // visible inside its own runnable.
        postDelayed(new Runnable() {

            @Override
            public final void run() {
                coin2.startAnimation(coin2Move);
                coin2.setVisibility(View.VISIBLE);
            }

        }, 300);
        postDelayed(new Runnable() {

            @Override
            public final void run() {
                coin3.startAnimation(coin3Move);
                coin3.setVisibility(View.VISIBLE);
            }

        }, 600);
        goldFull.startAnimation(fullScale);
    }

    // Counts the displayed gold value up in steps of 3 until the target is reached,
    // then hides the falling coins.
    static final class CounterHandler extends Handler {
        boolean running = false;
        WeakReference<GoldAnimation> ownerRef;
        int count = 0;
        private long delayMs;

        public CounterHandler(GoldAnimation owner) {
            ownerRef = new WeakReference<GoldAnimation>(owner);
            delayMs = 100;
        }

        @Override
        public final void handleMessage(Message message) {
            // Each message adds 3 and schedules the next step 100 ms later until count reaches
            // target. For a target of 10, the text shows 3, 6 and 9, then 10, because 12 is
            // clamped to the target. A target of 3 or less is shown on the first step.
            if (!running) {
                boolean sendMsg = false;
                // If the view has been collected, nothing is scheduled and the chain ends.
                if (ownerRef.get() != null) {
                    count += 3;
                    if (count < ownerRef.get().target) {
                        sendMsg = true;
                        ownerRef.get().goldText.setText(String.valueOf(count));
                    } else {
                        count = ownerRef.get().target;
                        sendMsg = false;
                        ownerRef.get().goldText.setText(String.valueOf(count));
                        // 600 ms after the final value appears, the coins are stopped and removed;
                        // the runnable checks the reference again because the view may be gone by
                        // then.
                        postDelayed(new Runnable() {

                            @Override
                            public final void run() {
                                if (ownerRef.get() == null) return;
                                ownerRef.get().coin1.clearAnimation();
                                ownerRef.get().coin2.clearAnimation();
                                ownerRef.get().coin3.clearAnimation();
                                ownerRef.get().coin1.setVisibility(View.GONE);
                                ownerRef.get().coin2.setVisibility(View.GONE);
                                ownerRef.get().coin3.setVisibility(View.GONE);
                            }

                        }, 600);
                        // Resetting here lets a later play start from zero even without the reset
                        // in playGoldAnimation.
                        count = 0;
                    }

                }
                if (sendMsg) {
                    // Removing first keeps at most one pending step, so two counting chains never
                    // run side by side.
                    removeMessages(0);
                    sendMessageDelayed(obtainMessage(0), delayMs);
                }
            }
        }
    }
}
