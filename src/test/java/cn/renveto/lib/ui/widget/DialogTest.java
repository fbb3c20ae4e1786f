/*
 * Checks two sets of dialog wrappers in a Robolectric Activity: BaseDialog and LoadingDialog in
 * this package, and classes of the same names under widget.dialog. Each show, click or dismiss is
 * followed by idle so posted work on the main looper runs before asserting. The tests cover title
 * and message, button callbacks and their which codes, a non-cancelable dialog staying open after
 * a click, and LoadingDialog's handling of repeated show and dismiss calls.
 */
package cn.renveto.lib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.renveto.lib.R;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * Robolectric builds and resumes the activity once per test instance, so each test gets a
     * fresh window.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Receives the which codes of button clicks: -1 positive, -2 negative, -3 neutral, the
     * DialogInterface BUTTON_* values.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void baseDialogBuildsShowsAndLocksWhenNotCancelable() {
        BaseDialog dialog = new BaseDialog(activity).setTitle("Title")
                .setPositiveButton("Yes", (d, which) -> clicks.add(which));
        dialog.show("Message");
        idle();
        assertTrue(dialog.isShowing());
        // dialog.dialog is the wrapped platform dialog that the shadow inspects for its title and
        // message.
        assertEquals("Title", shadowOf(dialog.dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog.dialog).getMessage().toString());
        // A message dialog built this way has no msgTv view in its tree.
        assertNull(dialog.findViewById(R.id.msgTv));
        // A cancelable dialog closes after a button click.
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        BaseDialog locked = new BaseDialog(activity).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, which) -> clicks.add(which));
        locked.show();
        idle();
        // With setCancelable(false) the click still runs the listener, but the dialog stays shown
        // until dismiss is called.
        locked.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(locked.isShowing());
        locked.dismiss();
        idle();
        assertFalse(locked.isShowing());
        // -1 from the positive click, then -2 from the negative; the listener fires whether or not
        // the dialog closes.
        assertEquals("[-1, -2]", clicks.toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadingDialogShowsEachTextInItsView() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // The text size check below relies on the xhdpi qualifier, which sets density 2.
        TextView text = (TextView) dialog.rootView;
        // 18dp at density 2 is 36 px.
        assertEquals(36f, text.getTextSize(), 0f);
        // A second show, or a dismiss and a show, in one turn leaves the dialog shown.
        dialog.show("Step 1");
        // The resource overload resolves android.R.string.ok to "OK" in the default locale,
        // replacing "Step 1".
        dialog.show(android.R.string.ok);
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("OK", text.getText().toString());
        dialog.dismiss();
        dialog.show(android.R.string.cancel);
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(text.isAttachedToWindow());
        assertEquals("Cancel", text.getText().toString());
    }

    @Test
    public void dialogPackageBaseAndLoadingDialogs() {
        cn.renveto.lib.ui.widget.dialog.BaseDialog dialog = new cn.renveto.lib.ui.widget.dialog.BaseDialog(activity)
                .setCancelable(false).setNeutralButton("Later", (d, which) -> clicks.add(which)).show("Title", "Body");
        idle();
        // The wrapper's platform dialog is reached through Robolectric's record of the latest
        // AlertDialog shown.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Body", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // A neutral click on a non-cancelable dialog runs the listener and leaves it shown.
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[-3]", clicks.toString());

        cn.renveto.lib.ui.widget.dialog.LoadingDialog loading = new cn.renveto.lib.ui.widget.dialog.LoadingDialog(activity);
        loading.show("Step 1");
        loading.show(android.R.string.ok);
        idle();
        assertTrue(loading.isShowing());
        TextView text = loading.findViewById(R.id.msgTv);
        assertEquals("OK", text.getText().toString());
        loading.dismiss();
        // A second dismiss on a dialog that is already dismissed is tolerated.
        loading.dismiss();
        loading.show("Again");
        idle();
        assertTrue(loading.isShowing());
        // The msgTv view found earlier is the same one shown again, attached to the window with
        // the new text.
        assertTrue(text.isAttachedToWindow());
        assertEquals("Again", text.getText().toString());
    }
}
