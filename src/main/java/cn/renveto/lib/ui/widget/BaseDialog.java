/*
 * Wraps an AlertDialog.Builder in a chainable builder whose setters return this, and builds the
 * AlertDialog lazily on the first show(), reusing it afterwards. The isShowing flag is kept by
 * show() and dismiss() and by listeners on the dialog. When the dialog is made non-cancelable, it
 * is locked through reflection while shown and unlocked inside dismiss(). Button callbacks hand
 * the caller this wrapper rather than the framework dialog.
 */
package cn.renveto.lib.ui.widget;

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

  protected AlertDialog dialog;
  protected AlertDialog.Builder builder;
  protected Context context;

  /**
   * Either the view given to a constructor or setView(), or null; findViewById searches only this
   * view.
   */
  protected View rootView;
  /**
   * True after setCancelable(false); it decides whether show() locks the dialog and dismiss()
   * unlocks it.
   */
  private boolean isLock;
  private boolean isShowing;

  public BaseDialog(Context context, View rootView) {
    this.context = context;
    this.rootView = rootView;
    builder = new AlertDialog.Builder(context);
    if (null != this.rootView) {
      builder.setView(this.rootView);
    }
  }

  /**
   * Inflates the layout with a null parent, so the view has no layout parameters from a container.
   */
  public BaseDialog(Context context, @LayoutRes int ly) {
    this(context, View.inflate(context, ly, null));
  }

  public BaseDialog(Context context) {
    this(context, null);
  }

  /**
   * Returns null when no root view was given; the result type T is inferred from the caller and
   * not checked here.
   */
  public final <T extends View> T findViewById(@IdRes int id) {
    if (null == rootView) {
      return null;
    }
    return rootView.findViewById(id);
  }

  protected void lockDialog(boolean lock) {
    try {
      // Looks the field up on the direct superclass of the dialog's runtime class, not on the
      // dialog's own class.
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      // 锁定时将mShowing变量设为false，使对话框无法被关闭；解锁时恢复为true
      field.set(dialog, !lock);
    } catch (Exception e) {
      // On any failure the stack trace is printed and the dialog's state is left unchanged, so
      // locking or unlocking silently has no effect.
      e.printStackTrace();
    }
  }

  public BaseDialog setCancelable(boolean cancelable) {
    builder.setCancelable(cancelable);
    isLock = !cancelable;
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

  public BaseDialog setTitle(@StringRes int title) {
    return setTitle(context.getText(title));
  }

  /**
   * A null view is ignored, and the previous root view and builder view are kept.
   */
  public BaseDialog setView(View view) {
    if (null != view) {
      rootView = view;
      builder.setView(rootView);
    }
    return this;
  }

  public BaseDialog setView(@LayoutRes int view) {
    return setView(View.inflate(context, view, null));
  }

  public BaseDialog setMessage(CharSequence message) {
    builder.setMessage(message);
    return this;
  }

  public BaseDialog setMessage(@StringRes int message) {
    return setMessage(context.getText(message));
  }

  public BaseDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
    // The framework's DialogInterface is dropped; the listener gets this wrapper and the button's
    // which value.
    builder.setPositiveButton(text, (di, which) -> {
      if (null != listener) {
        listener.onClick(this, which);
      }
    });
    return this;
  }

  public BaseDialog setPositiveButton(@StringRes int text, final OnClickListener listener) {
    return setPositiveButton(context.getText(text), listener);
  }

  public BaseDialog setNegativeButton(CharSequence text, final OnClickListener listener) {
    builder.setNegativeButton(text, (dialog, which) -> {
      if (null != listener) {
        listener.onClick(this, which);
      }
    });
    return this;
  }

  public BaseDialog setNegativeButton(@StringRes int text, final OnClickListener listener) {
    return setNegativeButton(context.getText(text), listener);
  }

  public BaseDialog setNeutralButton(CharSequence text, final OnClickListener listener) {
    builder.setNeutralButton(text, (di, which) -> {
      if (null != listener) {
        listener.onClick(this, which);
      }
    });
    return this;
  }

  public BaseDialog setNeutralButton(@StringRes int text, final OnClickListener listener) {
    return setNeutralButton(context.getText(text), listener);
  }

  public boolean isShowing() {
    return isShowing;
  }

  public void show() {
    // The dialog is created only once, so builder setters such as setTitle or setMessage called
    // after the first show() do not change it.
    if (null == dialog) {
      dialog = builder.create();
      // show() and dismiss() set isShowing at once; these listeners keep it right when the
      // dialog closes itself (back, a button).
      dialog.setOnShowListener(dialog -> isShowing = true);
      dialog.setOnDismissListener(dialog -> isShowing = false);
    }

    // Calling show() while the dialog is already showing does nothing, including the locking step.
    if (!isShowing()) {
      dialog.show();
      isShowing = true;
      // Locking runs only after dialog.show() has returned.
      if (isLock) {
        lockDialog(true);
      }
    }
  }

  /**
   * The title and message go to the builder, so they appear only if the dialog has not been
   * created yet.
   */
  public void show(CharSequence title, CharSequence msg) {
    setTitle(title);
    setMessage(msg);
    show();
  }

  public void show(@StringRes int title, @StringRes int msg) {
    show(context.getText(title), context.getText(msg));
  }

  public void show(CharSequence msg) {
    setMessage(msg);
    show();
  }

  public void show(@StringRes int msg) {
    show(context.getText(msg));
  }

  public void dismiss() {
    if (null != dialog && isShowing()) {
      // Unlocks first, because a locked dialog cannot be closed.
      if (isLock) {
        lockDialog(false);
      }
      dialog.dismiss();
      isShowing = false;
    }
  }

  /**
   * Receives the wrapper that owns the clicked button, and the button's which value as given by
   * the framework.
   */
  public interface OnClickListener {

    void onClick(BaseDialog baseDialog, int which);

  }
}
