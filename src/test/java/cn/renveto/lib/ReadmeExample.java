/*
 * Runs the README example under Robolectric and prints each result instead of asserting it. It
 * shows a loading dialog, stores and reads back two preference values, and hex-formats two bytes.
 */
package cn.renveto.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.renveto.lib.persistent.SpHandler;
import cn.renveto.lib.ui.widget.dialog.LoadingDialog;
import cn.renveto.lib.utils.ByteUtils;

/** The README's example: an app shows a loading dialog and keeps a value in its preferences. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show("Loading profile...");
        // Runs the main-thread messages posted by show() before the dialog's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = dialog.findViewById(R.id.msgTv);
        System.out.println("dialog showing: " + dialog.isShowing() + ", text: " + msg.getText());

        SpHandler sp = new SpHandler(activity);
        // put returns the handler, so the calls chain.
        sp.put("user", "ren").put("visits", 3);
        System.out.println("stored user: " + sp.getString("user", null) + ", visits: " + sp.getInt("visits", 0));

        // 171 does not fit a signed byte, so the cast stores -85. toHex masks it back to 0xAB and
        // prints "01:AB".
        System.out.println("hex of {1, 171}: " + ByteUtils.toHex(new byte[]{1, (byte) 171}, ":"));
        dialog.dismiss();
    }
}
