/*
 * Wraps AlertDialog.Builder in a chainable API and creates the real dialog lazily on the first
 * show. Setters write to the builder, so they shape the dialog only until that first show calls
 * create; after that the same dialog is reused. A local isShowing flag, kept in step by show,
 * dismiss and the dialog's own listeners, stops a second show or a dismiss of a dialog that is not
 * showing. A non-cancelable dialog is also locked by writing the framework dialog's private
 * showing field through reflection.
 */
package cn.renveto.lib.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import java.lang.reflect.Field;

public class BaseDialog {
    /**
     * The builder holds every setting until show() turns it into dialog, which stays null until
     * then.
     */
    protected AlertDialog.Builder builder;
    protected AlertDialog dialog;
    protected View rootView;
    protected Context ctx;

    private boolean isShowing;
    /**
     * True after setCancelable(false); it is read only in show and dismiss.
     */
    private boolean isLock;

    public BaseDialog(Context ctx, View v) {
        this.ctx = ctx;
        this.rootView = v;
        builder = new AlertDialog.Builder(ctx);
        // A null view leaves the builder without a custom view, so findViewById then returns null.
        if (null != rootView) builder.setView(rootView);
    }

    public BaseDialog(Context ctx, @LayoutRes int lyId) {
        this(ctx, View.inflate(ctx, lyId, null));
    }

    public BaseDialog(Context ctx) {
        this(ctx, (View) null);
    }

    public final <T extends View> T findViewById(@IdRes int id) {
        if (null == rootView) return null;
        return rootView.findViewById(id);
    }


    /**
     * 锁住dialog弹出窗
     *
     * @param bool 是否锁住dialog弹出窗
     */
    protected void lockDialog(boolean bool) {
        try {
            // Steps one level up from the dialog's runtime class, which for a plain AlertDialog is
            // Dialog, where this field is declared.
            Class<?> c = dialog.getClass().getSuperclass();
            Field mShowing = c.getDeclaredField("mShowing");
            mShowing.setAccessible(true);
            // Writes the inverse of bool: locking sets the field to false, and unlocking sets it
            // back to true. Failures are only logged.
            mShowing.set(dialog, !bool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaseDialog setCancelable(boolean bool) {
        builder.setCancelable(bool);
        // The lock takes effect at the next show(), not on a dialog that is already visible.
        isLock = !bool;
        return this;
    }

    public BaseDialog setIcon(@DrawableRes int iconId) {
        builder.setIcon(iconId);
        return this;
    }

    public BaseDialog setIcon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }

    public BaseDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public BaseDialog setTitle(@StringRes int titleId) {
        return setTitle(ctx.getText(titleId));
    }

    public BaseDialog setView(View v) {
        if (null != v) {
            this.rootView = v;
            builder.setView(rootView);
        }
        return this;
    }

    public BaseDialog setView(@LayoutRes int lyId) {
        return setView(View.inflate(ctx, lyId, null));
    }

    public BaseDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public BaseDialog setMessage(@StringRes int messageId) {
        return setMessage(ctx.getText(messageId));
    }

    public BaseDialog setPositiveButton(CharSequence text,
                                        final OnClickListener listener) {
        // Each button adapter passes the caller this BaseDialog instead of the framework dialog. A
        // null listener still adds the button; its click then only gets the dialog's default
        // handling.
        builder.setPositiveButton(text,
                (dialog, which) -> {
                    if (null != listener)
                        listener.onClick(BaseDialog.this, which);
                });
        return this;
    }

    public BaseDialog setPositiveButton(@StringRes int textId,
                                        final OnClickListener listener) {
        return setPositiveButton(ctx.getText(textId), listener);
    }

    public BaseDialog setNegativeButton(CharSequence text,
                                        final OnClickListener listener) {
        builder.setNegativeButton(text,
                (dialog, which) -> {
                    if (null != listener)
                        listener.onClick(BaseDialog.this, which);
                });
        return this;
    }

    public BaseDialog setNegativeButton(@StringRes int textId,
                                        final OnClickListener listener) {
        return setNegativeButton(ctx.getText(textId), listener);
    }

    public BaseDialog setNeutralButton(CharSequence text,
                                       final OnClickListener listener) {
        builder.setNeutralButton(text,
                (dialog, which) -> {
                    if (null != listener)
                        listener.onClick(BaseDialog.this, which);
                });
        return this;
    }

    public BaseDialog setNeutralButton(@StringRes int textId,
                                       final OnClickListener listener) {
        return setNeutralButton(ctx.getText(textId), listener);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public BaseDialog show() {
        // The dialog is created once, so builder changes made after the first show do not reach
        // it.
        if (null == dialog) {
            dialog = builder.create();
            // These listeners are attached once, when the dialog is created. show() and dismiss()
            // set isShowing at once; the listeners keep it in step when the dialog closes itself.
            dialog.setOnShowListener(dialog -> isShowing = true);
            dialog.setOnDismissListener(dialog -> isShowing = false);
        }
        if (!isShowing()) {
            dialog.show();
            isShowing = true;
            // The lock is written only after the dialog is on screen, and dismiss undoes it before
            // closing.
            if (isLock) lockDialog(true);
        }
        return this;
    }

    public BaseDialog show(CharSequence title, CharSequence msg) {
        // Title and message go to the builder, so they change what is shown only on the call that
        // first creates the dialog.
        setTitle(title);
        setMessage(msg);
        return show();
    }

    public BaseDialog show(@StringRes int titleId, @StringRes int msgId) {
        return show(ctx.getText(titleId), ctx.getText(msgId));
    }

    public BaseDialog show(CharSequence msg) {
        setMessage(msg);
        return show();
    }

    public BaseDialog show(@StringRes int msgId) {
        return show(ctx.getText(msgId));
    }

    public void dismiss() {
        if (null != dialog && isShowing()) {
            // Restores the showing field before the framework dismiss runs, reversing the lock
            // written in show.
            if (isLock) lockDialog(false);
            dialog.dismiss();
            isShowing = false;
        }
    }

    /**
     * 基本点击事件，方便使用和抽象
     */
    public interface OnClickListener {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog The dialog that received the click.
         * @param which  The button that was clicked.
         */
        void onClick(BaseDialog dialog, int which);
    }
}
