package com.tortatix.zt3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void aStringALayoutAndAnAssetResolveByTheFirstCommitsIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1", context.getString(R.string.MAX_APPUPDATE_NUM));
        View update = LayoutInflater.from(context).inflate(R.layout.updateengine, null);
        assertNotNull(update.findViewById(R.id.textViewPercent));
        try (InputStream in = context.getAssets().open("artres/version.meta")) {
            assertNotNull(in);
        }
    }
}
