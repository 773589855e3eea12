/*
 * Password prompt that checks the input locally, runs a request supplied by a subclass and reports
 * the result through a Dialogs.OnOkCancelListener. The constructor gives the buttons null
 * listeners and attaches its own click handlers in onShow, because the default handlers would
 * close the dialog on every click; this way the dialog stays open for errors and while loading.
 * While a request runs, the progress bar is shown and the field and both buttons are disabled.
 * Each result callback acts only if the dialog is still showing, so a dialog already closed
 * ignores late responses.
 */
package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.ValuesValidator;

public abstract class InputPasswordDialog {

    private final Context mContext;
    private final AlertDialog mAlertDialog;
    /**
     * The two button fields stay null until onShow runs, so the loading methods must only be
     * called after show().
     */
    private ProgressBar mProgressBar;
    private EditText mPasswordEditText;
    private Button mPositiveButton;
    private Button mNeutralButton;

    @Nullable
    private Dialogs.OnOkCancelListener mOnOkCancelListener;

    public InputPasswordDialog(Context context, @StringRes int titleResId) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View content = LayoutInflater.from(context).inflate(R.layout.d_input_password, null);
        // Back and outside taps cannot close it; only Cancel or a successful response dismisses
        // the dialog.
        builder.setCancelable(false);
        final String title = context.getString(titleResId);
        final int alphacommColor = ContextCompat.getColor(context, R.color.alphacom_color);
        final SpannableStringBuilder titleSpannable = new SpannableStringBuilder(title);
        // The span covers the whole title, from index 0 to its length.
        titleSpannable.setSpan(new ForegroundColorSpan(alphacommColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleSpannable);
        builder.setMessage(getString(R.string.this_action_requires_password));
        builder.setView(content);

        mProgressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        mPasswordEditText = (EditText) content.findViewById(R.id.password);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action acts like OK; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPasswordSelected();
                    handled = true;
                }
                return handled;
            }
        });
        // Null listeners still create the buttons but leave their click handling to be replaced in
        // onShow.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setNeutralButton(getString(R.string.cancel), null);

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown, which is why the
                // buttons are wired here.
                mPositiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPasswordSelected();
                    }
                });
                mNeutralButton = mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                mNeutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener hears about the cancel before the dialog is dismissed.
                        if (mOnOkCancelListener != null) {
                            mOnOkCancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns the shown instance so callers such as Dialogs can keep a reference to it.
     */
    public AlertDialog show() {
        mAlertDialog.show();
        return mAlertDialog;
    }

    public void setOnOkCancelListener(@Nullable Dialogs.OnOkCancelListener onOkCancelListener) {
        mOnOkCancelListener = onOkCancelListener;
    }

    /**
     * Invalid input marks the field and sends nothing; valid input disables the controls and
     * starts the request.
     */
    protected void onPasswordSelected() {
        if (!isPasswordValid()) {
            setInvalidPasswordError();
        } else {
            startLoading();
            // The Editable is turned into a String before being passed to the subclass request.
            onExecuteRequest(getPassword().toString(), new ResultListener<Boolean>() {
                @Override
                public void onExecutionFinished() {
                    // Controls are re-enabled only while the dialog is still showing.
                    if (mAlertDialog.isShowing()) {
                        stopLoading();
                    }
                }

                @Override
                public void onSuccess(@NonNull Boolean isConfirmed) {
                    // The dialog closes first; a false result then reaches the listener as
                    // onCancel, so to the caller a rejected check looks like a cancel.
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                        if (mOnOkCancelListener != null) {
                            if (isConfirmed) {
                                mOnOkCancelListener.onOk();
                            } else {
                                mOnOkCancelListener.onCancel();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    // Either way the dialog stays open so the user can try again: a wrong password
                    // marks the field, and any other error shows a toast.
                    if (mAlertDialog.isShowing()) {
                        // 501: the server rejected the password
                        if (errorInfo.getCode() == ErrorCodes.WRONG_PASSWORD) {
                            setInvalidPasswordError();
                        } else {
                            Dialogs.showError(mContext, errorInfo);
                        }
                    }
                }
            });
        }
    }

    protected void setInvalidPasswordError() {
        // setError shows an error message on the field, and focus moves there so the user can
        // retype.
        mPasswordEditText.setError(getString(R.string.invalid_password));
        mPasswordEditText.requestFocus();
    }

    protected abstract void onExecuteRequest(String password, ResultListener<Boolean> resultListener);

    protected void stopLoading() {
        mProgressBar.setVisibility(View.GONE);
        setUiControlsEnabled(true);
    }

    protected void startLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        setUiControlsEnabled(false);
    }

    protected void setUiControlsEnabled(boolean isEnabled) {
        // Both buttons and the field are toggled together, so during a request nothing can be
        // clicked or edited.
        UiUtils.setEnabled(isEnabled, mNeutralButton, mPositiveButton, mPasswordEditText);
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    protected boolean isPasswordValid() {
        // The password rules live in ValuesValidator.
        return ValuesValidator.isPasswordValid(getPassword());
    }

    @NonNull
    protected CharSequence getPassword() {
        // Returns the field's live text, which changes as the user types.
        return mPasswordEditText.getText();
    }

}
