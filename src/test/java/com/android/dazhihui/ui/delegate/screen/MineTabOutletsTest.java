/*
 * Drives the mine tab's second grid through Robolectric to reach the outlets screens. tapOutlets
 * builds the main screen, switches to the fifth tab and clicks the third item of group2, and each
 * test then inspects what the main screen started. One test refuses location, follows the notice
 * to the app details settings, and grants the permissions before the result comes back. The other
 * grants them up front and simulates a GPS fix, then walks the nearby list, the city list and one
 * city's list, reading each through names once its adapter appears.
 */
package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.businessoutlets.ui.businessoutlets.AllOutletsActivity;
import com.android.businessoutlets.ui.businessoutlets.OutletsActivity;
import com.android.businessoutlets.ui.businessoutlets.pojo.OutletInfo;
import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mine tab's 营业网点 (page 5002), with location allowed and the device in Shanghai: the nearby
 * outlets of that city from the quote stand-in, nearest first; its 全部 lists the cities, and a
 * city's outlets open from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabOutletsTest {
    /**
     * Joins the name of every OutletInfo in the adapter with commas and no spaces, in adapter
     * order, so three rows give "a,b,c" and an empty adapter gives an empty string; each item is
     * cast, so the adapter must hold only OutletInfo.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i > 0 ? "," : "").append(((OutletInfo) list.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    /** Starts the program and taps the mine tab's 营业网点; the main screen. */
    private static MainScreen tapOutlets() {
        MainScreen main = QuoteTestSupport.mainScreen();
        // Index 4 is the fifth tab; idling the main looper lets the fragment switch finish, so
        // currentFragment and its view exist before the grid is looked up.
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
        // The adapter builds a fresh view for position 2, and performItemClick passes 2 as both
        // position and id, routing the click to the grid's item listener as a real tap on the
        // third item would.
        View item = grid.getAdapter().getView(2, null, grid);
        grid.performItemClick(item, 2, 2);
        return main;
    }

    /** Location refused: the notice's 去设置 opens the app's settings, and location allowed there, the outlets open on return. */
    @Test
    public void outletsOpenOnReturnFromSettings() throws Exception {
        MainScreen main = tapOutlets();
        // Reads back the request the tap made and feeds the answer straight into the activity's
        // callback with two denial codes.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Clicking the dialog's confirm button must start the settings screen for a result, which
        // is why the next start is read as an IntentForResult.
        TradeTestSupport.dialogOf(main).getView().findViewById(R.id.confirm).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        // The permissions are granted on the application before the result is delivered, so the
        // main screen sees them allowed when it handles the return; the result is delivered as
        // RESULT_CANCELED with no data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        TradeTestSupport.started(main, OutletsActivity.class);
    }

    @Test
    public void nearbyOutletsThenACitysOutlets() throws Exception {
        QuoteServer server = QuoteTestSupport.startQuoteServer();
        // Both location permissions are granted before the tap, so no request interrupts the flow
        // and the main screen can start OutletsActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Latitude 31.2304 and longitude 121.4737 place the simulated fix in Shanghai, and the
        // expected nearest-first list below depends on them.
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainScreen main = tapOutlets();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OutletsActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so each screen is built from its
        // captured intent and run through setup.
        OutletsActivity nearby = Robolectric.buildActivity(OutletsActivity.class, started).setup().get();
        ListView outlets = (ListView) nearby.findViewById(R.id.lvOutlets);
        // The outlets arrive over the network, so the adapter stays null until the reply is
        // handled; waitFor polls until it is set.
        waitFor(() -> outlets.getAdapter() != null);
        assertEquals("上海人民广场营业部,上海陆家嘴营业部,上海徐家汇营业部", names(outlets));

        nearby.findViewById(R.id.head_right_text).performClick();
        AllOutletsActivity cities = Robolectric.buildActivity(AllOutletsActivity.class,
                TradeTestSupport.started(nearby, AllOutletsActivity.class)).setup().get();
        ExpandableListView groups = (ExpandableListView) cities.findViewById(R.id.eLv);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // getChildView(0, 0, ...) builds the first group's first child without expanding the
        // group, and the click goes to its tv1 TextView directly rather than through the list's
        // child-click callback.
        TextView beijing = (TextView) groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.tv1);
        assertEquals("北京市", beijing.getText().toString());
        beijing.performClick();
        OutletsActivity city = Robolectric.buildActivity(OutletsActivity.class,
                TradeTestSupport.started(cities, OutletsActivity.class)).setup().get();
        ListView cityOutlets = (ListView) city.findViewById(R.id.lvOutlets);
        waitFor(() -> cityOutlets.getAdapter() != null);
        assertEquals("北京金融街营业部,北京国贸营业部", names(cityOutlets));
        server.stop();
    }
}
