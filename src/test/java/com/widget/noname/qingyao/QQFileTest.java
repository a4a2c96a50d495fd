package com.widget.noname.qingyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.RadioGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.widget.noname.qingyao.subfragment.QQFileFragment;
import com.widget.noname.qingyao.util.FileUriUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The QQ files page asks for the folder grant through the folder picker and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class QQFileTest {

    @Test
    public void withoutAGrantThePickerOpensAndItsResultIsKept() {
        LaunchActivity activity = TestSupport.launch();
        ((RadioGroup) activity.findViewById(R.id.button_layout)).check(R.id.button_version_control);
        TestSupport.waitFor("the version page", () -> activity.findViewById(R.id.view_pager2) != null);
        ((ViewPager2) activity.findViewById(R.id.view_pager2)).setCurrentItem(3);
        VersionListTest.fragment(activity, QQFileFragment.class);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        assertEquals("primary:Android/data", DocumentsContract.getDocumentId(initial));
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the page asks once each time it comes into view
        }

        Intent result = new Intent().setData(Uri.parse(FileUriUtils.changeToUri3("Android/data")))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals("授权目录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FileUriUtils.isGrant(activity, "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"));
        // The refresh that follows finds the grant and asks no more.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
