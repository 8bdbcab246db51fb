/*
 * Wraps a bare spinner in a dialog that only code can close, with show and hide calls that can
 * safely repeat.
 */
package app.resources.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal progress indicator, shown while a request runs: setLoading(true) shows it and
 * setLoading(false) hides it. showLoading, showProgress and setBusy are the same switch.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must run before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps can't close it, so only setLoading(false) and its aliases
        // do.
        setCancelable(false);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // A transparent window background leaves just the spinner visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public boolean isLoading() {
        return isShowing();
    }

    public void setLoading(boolean loading) {
        // The isShowing checks make a repeated call a no-op, e.g. two setLoading(true) calls show
        // it once.
        if (loading && !isShowing()) {
            show();
        } else if (!loading && isShowing()) {
            dismiss();
        }
    }

    public void showLoading(boolean loading) {
        setLoading(loading);
    }

    public void showProgress(boolean loading) {
        setLoading(loading);
    }

    public void setBusy(boolean loading) {
        setLoading(loading);
    }
}
