/*
 * The start command's host part: runs the app under Robolectric (its host here) against the backend
 * replacement, with a device location near the data's Berlin stations. `run` launches MainActivity as
 * the launcher does, prints what the screen shows and saves target/screenshot.png. Not a test (surefire
 * runs it only when named: see the README); the job tests use its static helpers.
 */
package backend;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.ObnoTec.Benzinpreise.MainApplication;
import com.ObnoTec.Benzinpreise.activity.MainActivity;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.location.LocationProvider;
import com.ObnoTec.Benzinpreise.logic.purchase.PurchaseLogic;
import com.ObnoTec.Benzinpreise.logic.settings.ApplicationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** Berlin Mitte, where the data's first stations are. */
    public static final double LAT = 52.52, LNG = 13.405;

    /**
     * The app as a new process starts it (robolectric.properties names it): Robolectric keeps static
     * state from test to test, so the app's singletons are dropped before MainApplication sets up.
     */
    public static class NewProcessApplication extends MainApplication {
        @Override
        public void onCreate() {
            reset(DatabaseManager.class, "instance");
            reset(RequestCachingLogic.class, "instance");
            reset(PurchaseLogic.class, "instance");
            reset(ApplicationConfiguration.class, "_instance");
            reset(LocationProvider.class, "location");
            reset(LocationProvider.class, "lm");
            super.onCreate();
        }
    }

    /** Starts the backend replacement and gives the device GPS hardware and a GPS fix at the given place. */
    public static BackendServer prepare(double lat, double lng) {
        BackendServer server = BackendServer.startShared();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return server;
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field staticField = type.getDeclaredField(field);
            staticField.setAccessible(true);
            staticField.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers come from the backend on Volley's threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Texts of the TextViews below a view, in layout order. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    @Test
    public void run() throws Exception {
        prepare(LAT, LNG);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(com.ObnoTec.Benzinpreise.R.id.petrol_station_list_view);
        idleUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);

        System.out.println("Title: " + ((MainActivity) activity).getSupportActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(com.ObnoTec.Benzinpreise.R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("Drawer: " + texts(row).trim());
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Station: " + texts(list.getAdapter().getView(i, null, list)).trim());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
