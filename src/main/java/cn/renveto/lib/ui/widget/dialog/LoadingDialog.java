/*
 * A non-cancelable progress dialog whose message goes into its own text view rather than the
 * builder, so the message can change on every show.
 */
package cn.renveto.lib.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cn.renveto.lib.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends BaseDialog {
    private TextView msgTv;

    public LoadingDialog(Context ctx) {
        this(ctx, R.layout.dlg_loading);
        // Only this constructor looks up msgTv. The other constructors leave it null, so show(msg)
        // then shows the dialog without text.
        msgTv = findViewById(R.id.msgTv);
    }

    public LoadingDialog(Context ctx, @LayoutRes int lyId) {
        this(ctx, View.inflate(ctx, lyId, null));
    }

    public LoadingDialog(Context ctx, View v) {
        super(ctx, v);
        this.setCancelable(false);
    }

    @Override
    public LoadingDialog show(CharSequence msg) {
        super.show();
        if (null != msgTv) msgTv.setText(msg);
        return this;
    }

    @Override
    public LoadingDialog show(@StringRes int msgId) {
        return show(ctx.getText(msgId));
    }
}
