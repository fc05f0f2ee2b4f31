/*
 * Robolectric test that inflates the dlg_two_btn layout as a DlgTwoBtn and checks that its text,
 * colour and click setters reach the two TextViews found by their ids. The labels are looked up
 * before the setters run, so every check reads the same views the setters must reach.
 */
package com.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {

    @Test
    public void settersReachBothLabelsAndClicksReachTheListeners() {
        // The layout is inflated with a null parent, so the returned root view itself is cast to
        // DlgTwoBtn; the cast fails if the layout's root is another type.
        DlgTwoBtn dialog = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.dlg_two_btn, null);
        TextView cancel = dialog.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = dialog.findViewById(R.id.dlg_two_btn_sure);

        dialog.setCancelText("Later");
        dialog.setSureText("Install");
        dialog.setCancelColor(Color.GRAY);
        dialog.setSureColor(Color.BLUE);
        AtomicBoolean cancelled = new AtomicBoolean();
        AtomicBoolean confirmed = new AtomicBoolean();
        dialog.setCancelClick(v -> cancelled.set(true));
        dialog.setSureClick(v -> confirmed.set(true));

        assertEquals("Later", cancel.getText().toString());
        assertEquals("Install", sure.getText().toString());
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
        // Clicking sure first and checking that cancelled is still false shows that the two
        // listeners are not crossed.
        sure.performClick();
        assertTrue(confirmed.get() && !cancelled.get());
        cancel.performClick();
        assertTrue(cancelled.get());
    }
}
