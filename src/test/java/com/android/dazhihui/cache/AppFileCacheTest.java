/*
 * Checks that AppFileCache writes an object and reads it back through a Gson TypeToken, and that a
 * missing entry loads as null. It also checks that a named sub directory is trimmed to 30 files
 * after 31 saves.
 */
package com.android.dazhihui.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Objects kept in the cache dir as JSON, at most 30 under a sub directory. */
@RunWith(RobolectricTestRunner.class)
public class AppFileCacheTest {

    @Test
    public void savedObjectLoadsBackAndSubDirKeepsThirtyFiles() {
        Application app = RuntimeEnvironment.getApplication();
        AppFileCache cache = AppFileCache.getInstance(app);
        cache.saveObject("menu", null, Arrays.asList("沪深", "港股"));
        // The anonymous TypeToken subclass keeps the generic List<String> type, which a plain
        // class literal would lose.
        List<String> menu = cache.loadObject("menu", null, new TypeToken<List<String>>() { });
        assertEquals(Arrays.asList("沪深", "港股"), menu);
        assertNull(cache.loadObject("none", "news", new TypeToken<List<String>>() { }));

        for (int i = 0; i < 31; i++) {
            cache.saveObject("item" + i, "news", Arrays.asList("" + i));
        }
        // 31 saves under distinct names leave 30 files, so one file is dropped once the limit is
        // passed.
        assertEquals(30, new File(cache.context.getCacheDir(), "news").list().length);
    }
}
