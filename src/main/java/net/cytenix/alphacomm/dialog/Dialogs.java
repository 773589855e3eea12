package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Static helpers that build and show the app's dialogs and toasts. Every dialog shown here,
 * including the password dialogs, replaces the reference held in dialog.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * Holds only the most recently shown dialog, and only weakly, so a closed dialog and its
     * context can still be collected. Callers must expect get() to return null. Each show method
     * overwrites it, so earlier dialogs are no longer reachable through it.
     */
    public static WeakReference<AlertDialog> dialog;

    public static void showListChooserDialog(@NonNull Context context, @NonNull List<? extends CharSequence> items, @Nullable final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
        // The array is sized from the list, so toArray fills it instead of allocating another.
        CharSequence[] array = items.toArray(new CharSequence[items.size()]);
        showListChooserDialog(context, array, onItemSelectedListener);
    }

    /**
     * The title is always the choose-number string, whatever the items are.
     */
    public static void showListChooserDialog(@NonNull Context context, @NonNull final CharSequence[] items, @Nullable final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(R.string.choose_number);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (onItemSelectedListener != null) {
                    // item is the clicked index into the same array the dialog shows, so it is
                    // always in range.
                    onItemSelectedListener.onItemSelected(items[item]);
                }
            }
        });
        AlertDialog alert = builder.create();
        dialog = new WeakReference<>(alert);
        alert.show();
    }

    public static void showOkCancelDialog(@NonNull Context context, @StringRes int title, @StringRes int message,
                                          @NonNull final DialogInterface.OnClickListener onOkClickListener) {
        showOkCancelDialog(context, context.getString(title), context.getString(message), onOkClickListener);
    }

    public static void showOkCancelDialog(@NonNull Context context, @NonNull String title, @NonNull String message,
                                          @NonNull final DialogInterface.OnClickListener onOkClickListener) {
        showOkCancelDialog(context, title, message, onOkClickListener, null);
    }

    public static void showOkCancelDialog(@NonNull Context context, @NonNull String title, @NonNull String message,
                                          @NonNull final DialogInterface.OnClickListener onOkClickListener,
                                          @Nullable final DialogInterface.OnClickListener onCancelClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the caller's listener runs, so a listener that
                // opens another dialog does not stack it on this one.
                dialog.dismiss();
                onOkClickListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The cancel listener is optional; without one the button only closes the dialog.
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(dialog, which);
                }
            }
        });
        AlertDialog alert = builder.create();
        dialog = new WeakReference<>(alert);
        alert.show();
    }

    public static void showOkDialog(@NonNull Context context, @StringRes int titleId, @StringRes int messageId) {
        showOkDialog(context, context.getString(titleId), context.getString(messageId), null);
    }

    public static void showOkDialog(@NonNull Context context, @StringRes int titleId, @StringRes int messageId,
                                    @Nullable final DialogInterface.OnClickListener onOkClickListener) {
        showOkDialog(context, context.getString(titleId), context.getString(messageId), onOkClickListener);
    }

    public static void showOkDialog(@NonNull Context context, @NonNull String title, @NonNull String message) {
        showOkDialog(context, title, message, null);
    }

    public static void showOkDialog(@NonNull Context context, @NonNull String title, @NonNull String message,
                                    @Nullable final DialogInterface.OnClickListener onOkClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(dialog, which);
                }
            }
        });
        AlertDialog alert = builder.create();
        dialog = new WeakReference<>(alert);
        // The message view exists only after show(), so links are set up afterwards. Linkify.ALL
        // makes web addresses, emails and phone numbers in the message clickable, and
        // LinkMovementMethod lets a tap open them.
        alert.show();
        ((TextView) alert.findViewById(android.R.id.message)).setAutoLinkMask(Linkify.ALL);
        ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Errors are shown as a toast rather than a dialog, so they never replace the dialog
     * reference.
     */
    public static void showError(@NonNull Context context, @NonNull ErrorInfo errorInfo) {
        String errorMessage = ErrorCodes.getMessage(context, errorInfo);
        showError(context, errorMessage);
    }

    public static void showError(@NonNull Context context, @StringRes int messageId) {
        showError(context, context.getString(messageId));
    }

    /**
     * This is private, so outside callers must pass either an ErrorInfo or a string resource id.
     */
    private static void showError(@NonNull Context context, String errorMessage) {
        showToast(context, errorMessage);
    }

    /**
     * Password prompt for confirming identity. onOk is called only when the server answers true;
     * onCancel is called on false or on the Cancel button.
     */
    public static void showConfirmIdentityDialog(@NonNull Context context, @NonNull OnOkCancelListener onOkCancelListener) {
        InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context, R.string.password) {
            @Override
            protected void onExecuteRequest(String password, ResultListener<Boolean> resultListener) {
                Singletons.getRestApi().confirmIdentity(password, resultListener);
            }
        };
        inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
        // InputPasswordDialog.show() returns the AlertDialog it shows, so it is tracked like the
        // other dialogs.
        AlertDialog alert = inputPasswordDialog.show();
        dialog = new WeakReference<>(alert);
    }

    /**
     * Same flow as showConfirmIdentityDialog, but the password is sent with the delete-account
     * request.
     */
    public static void showDeleteAccountDialog(@NonNull Context context, @NonNull OnOkCancelListener onOkCancelListener) {
        InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context, R.string.delete_account) {
            @Override
            protected void onExecuteRequest(String password, ResultListener<Boolean> resultListener) {
                Singletons.getRestApi().deleteAccount(password, resultListener);
            }
        };
        inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
        AlertDialog alert = inputPasswordDialog.show();
        dialog = new WeakReference<>(alert);
    }

    /**
     * Show a toast message using Android {@link Toast}.
     */
    public static void showToast(Context context, @StringRes int textResId) {
        showToast(context, textResId, Toast.LENGTH_SHORT);
    }

    /**
     * Show a toast message using Android {@link Toast}.
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    private static void showToast(Context context, @StringRes int textId, int showLength) {
        showToast(context, context.getString(textId), showLength);
    }

    /**
     * Toast text is made multi-line so long error messages wrap instead of being cut to one line.
     * The null checks skip a toast without a view (a text toast on API 30+) and toast layouts that
     * have no android.R.id.message view.
     */
    private static void showToast(Context context, String text, int showLength) {
        Toast toast = Toast.makeText(context, text, showLength);
        TextView message = toast.getView() != null ? (TextView) toast.getView().findViewById(android.R.id.message) : null;
        if (message != null) {
            message.setSingleLine(false);
        }
        toast.show();
    }

    public interface OnItemSelectedListener<E> {
        void onItemSelected(E item);
    }

    /**
     * onOk means the action was confirmed. onCancel covers both a user cancel and a negative
     * answer from the server.
     */
    public interface OnOkCancelListener {
        void onOk();

        void onCancel();
    }

}
