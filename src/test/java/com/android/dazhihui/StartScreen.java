package com.android.dazhihui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the stand-in servers on loopback (quote, trade, HTTP, strategy) with the app's settings
 * pointed at them, the launcher under Robolectric, then the screen it opens, saved as
 * target/start-screen.png. Not part of the test run (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // the 1080x1920 screen that the picture lays out
public class StartScreen {
    @Test
    public void start() throws Exception {
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.stub.QuoteServer.start(0);
        com.android.dazhihui.stub.TradeServer trade = com.android.dazhihui.stub.TradeServer.start(0);
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.stub.WebServer.start(0);
        AppConfig2.getInstance().hqAddress = "127.0.0.1";
        AppConfig2.getInstance().hqPort = quote.getPort();
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = trade.getPort();
        com.android.dazhihui.util.AppConfig.setNewsTitleJsonUrl(web.url("/news/navigat.json"));
        com.android.dazhihui.notification.ObserverRegistry.newsPageUrl = web.url("/news/personal/page_");
        com.android.dazhihui.util.AppConfig.setMarketMenuUrl(web.url("/market/menu.json"));
        com.android.dazhihui.util.AppConfig.setUpdateBaseUrl(web.url(""));
        com.android.dazhihui.util.AppConfig.setKzzsgJsonUrl(web.url("/trade/kzzsg.json"));
        com.android.dazhihui.util.AppConfig.setDispatchUrl(web.url("/config/dispatch.json"));
        com.android.dazhihui.util.AppConfig.setSanbanBaseUrl(web.url(""));
        com.android.dazhihui.ui.mall.AdvertManager.advertUrl = web.url("/advert/list.json");
        com.android.dazhihui.util.AppConfig.setStrategyBaseUrl(com.android.dazhihui.stub.StrategyServer.start(0).url());
        // As after a first start where the user agreed to the privacy agreement (StartTest goes through it)
        com.android.dazhihui.database.AppDatabase.setPrivacyAgreed(true);
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("first screen saved to " + out.getAbsolutePath());
    }
}
