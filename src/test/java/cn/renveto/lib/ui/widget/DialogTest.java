package cn.renveto.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renveto.lib.R;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void loadingDialogShowsItsMessage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        cn.renveto.lib.ui.widget.dialog.LoadingDialog dialog = new cn.renveto.lib.ui.widget.dialog.LoadingDialog(activity);
        dialog.show("Loading");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        TextView tv = dialog.findViewById(R.id.msgTv);
        assertEquals("Loading", tv.getText().toString());
    }
}
