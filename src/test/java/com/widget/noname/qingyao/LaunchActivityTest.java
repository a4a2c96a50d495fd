package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void radioButtonsSwitchPages() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = activity.findViewById(R.id.button_layout);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        group.check(R.id.button_local_server);
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.server_status_red_dot));
    }
}
