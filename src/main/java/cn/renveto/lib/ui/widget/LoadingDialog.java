/*
 * Shows a non-cancelable loading dialog, either around a built-in centered message TextView or
 * around a caller-supplied or inflated view given a 50dp minimum height. Only the built-in
 * TextView receives the message passed to show.
 */
package cn.renveto.lib.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cn.renveto.lib.utils.DispUtils;

public class LoadingDialog extends BaseDialog {
    private TextView mMsgTv;

    public LoadingDialog(Context context) {
        super(context);
        mMsgTv = new TextView(context);
        mMsgTv.setWidth(100);
        mMsgTv.setMinHeight(DispUtils.dp2px(context, 50));
        int padding = DispUtils.dp2px(context, 10);
        mMsgTv.setPadding(padding, padding, padding, padding);
        mMsgTv.setGravity(Gravity.CENTER);
        // Pixel units with a dp-converted size scale the text with screen density but not with the
        // user's font-size setting.
        mMsgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DispUtils.dp2px(context, 18));
        setView(mMsgTv);
        setCancelable(false);
    }

    public LoadingDialog(Context context, View view) {
        super(context, view);
        view.setMinimumHeight(DispUtils.dp2px(context, 50));
        setCancelable(false);
    }

    public LoadingDialog(Context context, @LayoutRes int lyId) {
        this(context, View.inflate(context, lyId, null));
    }

    @Override
    public void show(CharSequence msg) {
        super.show();
        // The field is null when either custom-view constructor was used, so the message is then
        // silently ignored.
        if (null != mMsgTv)
            mMsgTv.setText(msg);
    }

    @Override
    public void show(@StringRes int msgId) {
        show(context.getText(msgId));
    }
}
