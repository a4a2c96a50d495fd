/*
 * Robolectric tests of LaunchActivity's own behaviour. They cover the radio buttons that pick
 * pager pages, the floating button that opens the drawer on a tap and stores its place after a
 * drag, and the skip switch that sends a later launch straight to MainActivity. They also cover
 * the about panel, startGame's checks of the stored game path, the import log and its shared file,
 * and the restart message. Started activities are read through the application shadow's queue,
 * where each nextStarted call takes one intent.
 */
package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.widget.noname.qingyao.eventbus.MsgToActivity;
import com.widget.noname.qingyao.fragment.ImportInfoFragment;
import com.widget.noname.qingyao.util.AppUtils;
import com.widget.noname.qingyao.view.DragFloatButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.utils.MMKVUtil;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Removes and returns the oldest started intent, or null when none is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void radioButtonsSwitchPagesAndTheFloatingButtonOpensTheDrawer() {
        LaunchActivity activity = TestSupport.launch();
        RadioGroup group = activity.findViewById(R.id.button_layout);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Local server maps to page 2 and extension management to page 1.
        group.check(R.id.button_local_server);
        assertEquals(2, pager.getCurrentItem());
        group.check(R.id.button_extension_manage);
        assertEquals(1, pager.getCurrentItem());

        DragFloatButton button = activity.findViewById(R.id.dragFloatButton);
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // A one-element array lets the anonymous listener write the latest state.
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time form a tap with no movement.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
        // The drawer slides open from the start edge.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
    }

    @Test
    public void aDraggedFloatingButtonKeepsItsPlace() {
        LaunchActivity activity = TestSupport.launch();
        DragFloatButton button = activity.findViewById(R.id.dragFloatButton);
        float startY = button.getY();
        long now = SystemClock.uptimeMillis();
        // The pointer moves from y 100 to 40, a rise of 60, so the stored Y must equal startY
        // minus 60 within half a pixel; only Y is checked.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 220, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 220, 40, 0));
        // Lets the work queued by the up event run so the position is stored.
        TestSupport.idle();
        assertEquals(startY - 60, MMKVUtil.getFloat("DragFloatButtonY"), 0.5f);
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        // A drag must not open the drawer.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        // Without the snapping, a tap still opens the drawer.
        boolean[] opening = {false};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                opening[0] = newState == DrawerLayout.STATE_SETTLING;
            }
        });
        button.setAttach(false);
        // A tap at the button's new place, with no movement.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 220, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 220, 40, 0));
        assertTrue(opening[0]);
    }

    @Test
    public void skipSwitchIsKeptAndSkipsStraightIntoTheGameOnceTheAboutPanelWasShown() {
        // An imported game gives a valid path, which the direct start on the second launch needs.
        TestSupport.importBuiltIn();
        LaunchActivity activity = TestSupport.launch();
        // This version's about panel shows once by itself.
        TestSupport.waitFor("the about panel", () -> TestSupport.findInPopups(activity.getString(R.string.about)) != null);
        NavigationView navigationView = activity.findViewById(R.id.NavigationView);
        Switch skip = navigationView.getMenu().getItem(0).getActionView().findViewById(R.id.skip_function_view);
        skip.performClick();
        // The switch stores its state at once under skipFunctionView.
        assertTrue(MMKVUtil.getBoolean("skipFunctionView"));

        LaunchActivity next = TestSupport.launch();
        Intent started = nextStarted();
        // With the switch on and the about panel already shown, the second launch starts
        // MainActivity by itself.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Switch kept = ((NavigationView) next.findViewById(R.id.NavigationView)).getMenu().getItem(0)
                .getActionView().findViewById(R.id.skip_function_view);
        // The new activity reads the stored flag back into its switch.
        assertTrue(kept.isChecked());
    }

    @Test
    public void aboutOpensFromTheDrawerAtFullWidth() {
        LaunchActivity activity = TestSupport.launch();
        NavigationView navigationView = activity.findViewById(R.id.NavigationView);
        assertEquals("关于", navigationView.getMenu().getItem(1).getTitle());
        // Triggers the menu item as a user tap would, which opens the about popup.
        navigationView.getMenu().performIdentifierAction(navigationView.getMenu().getItem(1).getItemId(), 0);
        TestSupport.waitFor("the about text", () -> TestSupport.findInPopups(activity.getString(R.string.about)) != null);
        TextView about = (TextView) TestSupport.findInPopups(activity.getString(R.string.about));
        // -1 is MATCH_PARENT, checked on the text's grandparent, the popup's content container.
        assertEquals(-1, ((android.view.View) about.getParent().getParent()).getLayoutParams().width);
    }

    @Test
    public void startGameChecksTheGamePath() throws Exception {
        LaunchActivity activity = TestSupport.launch();
        // No stored path gives the first message.
        activity.startGame(null);
        assertEquals("游戏目录不正确，请检查版本设置。", ShadowToast.getTextOfLatestToast());
        // A path that does not exist gives the second message, and neither case starts an
        // activity.
        MMKVUtil.setGamePath(new File(activity.getFilesDir(), "missing").getPath());
        activity.startGame(null);
        assertEquals("游戏目录不存在，请检查版本设置。", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // The files directory exists, so the check passes and MainActivity starts.
        MMKVUtil.setGamePath(activity.getFilesDir().getPath());
        activity.startGame(null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void importLogShowsTimedMessagesAndSharesThemAsAFile() throws Exception {
        LaunchActivity activity = TestSupport.launch();
        ((RadioGroup) activity.findViewById(R.id.button_layout)).check(R.id.button_import_info);
        TestSupport.idle();
        // One message in the default colour and one in the given colour; only the coloured one is
        // checked.
        ImportInfoFragment.addMessageToScreen("第一条");
        ImportInfoFragment.addMessageToScreen("出错了", "#ff2626");
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.message_import_info_recycler_view);
        // Lays the list out so its rows exist for getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 800, 400);
        TextView error = list.getChildAt(1).findViewById(R.id.message_text);
        assertEquals(Color.parseColor("#ff2626"), error.getCurrentTextColor());
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.message_date)).getText().toString();
        // The row time is hours, minutes and seconds.
        assertTrue(time.matches("\\d\\d:\\d\\d:\\d\\d"));

        activity.findViewById(R.id.import_info_share_log).performClick();
        TestSupport.waitFor("the share", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        File log = new File(activity.getCacheDir(), "日志.log");
        // Each log line is time, tab, message and newline; the first row's time is used for both,
        // so both messages must fall in the same second.
        assertEquals(time + "\t第一条\n" + time + "\t出错了\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        Intent chooser = nextStarted();
        // The file is offered through a chooser, not a single app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void restartMessageToastsThenStartsTheLauncherAnew() {
        TestSupport.launch();
        MsgToActivity restart = new MsgToActivity();
        // Type 4 is the restart message.
        restart.type = 4;
        EventBus.getDefault().post(restart);
        TestSupport.idle();
        assertEquals("导入完毕，正在为您重启「无名杀」！", ShadowToast.getTextOfLatestToast());
        // The restart kills the current process after the toast.
        TestSupport.waitFor("the restart", () -> ShadowProcess.wasKilled(Process.myPid()));
        Intent intent = nextStarted();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // The new launcher start clears the task, so no old activity remains under it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNotNull(AppUtils.getAppPackageName());
    }
}
