package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Locale;

import unnamed.ColixAppState;

/** The app's start and its launcher screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {
    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void appStartsAndLoginScreenShowsItsFields() throws Exception {
        AppDriver.start();
        assertNotNull(ColixAppState.instance);
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertNotNull(ColixAppState.instance.networkCallback);
        final List<WorkInfo> work = WorkManager.getInstance(Colix.instance).getWorkInfosForUniqueWork("sendLocationWork").get();
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());

        final Control_Login login = AppDriver.openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.T_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.T_pwd).getVisibility());
        assertTrue(login.findViewById(R.id.bt_go).isShown());
    }
}
