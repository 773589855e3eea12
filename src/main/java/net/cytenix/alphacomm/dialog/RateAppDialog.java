/*
 * Rating prompt with three screens in a ViewFlipper: choose a smiley rating, then either a
 * feedback form for low ratings or an app-store prompt for higher ones. The positive button
 * advances or submits depending on the screen shown; the negative button always closes. As in
 * InputPasswordDialog, button handlers are attached in onShow so clicks do not dismiss the dialog
 * on their own. Finishing the feedback or store path writes the boolean "rated" as true to shared
 * preferences; closing from any screen does not.
 */
package net.cytenix.alphacomm.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.SmileyBar;

public class RateAppDialog {

    protected static final String TAG = RateAppDialog.class.getSimpleName();
    /**
     * These indices must match the order of the children in the layout's ViewFlipper.
     */
    private static final int SCREEN_RATE_APP = 0;
    private static final int SCREEN_FEEDBACK = 1;
    private static final int SCREEN_GOOGLE_PLAY = 2;

    private final Context mContext;
    private final AlertDialog mAlertDialog;

    TextView mMessageText;
    ViewFlipper mViewFlipper;
    /**
     * Both buttons are null until the dialog is shown, when onShow assigns them.
     */
    Button mPositiveButton;
    Button mNegativeButton;
    SmileyBar mSmileyBar;
    EditText mFeedback;

    public RateAppDialog(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View content = LayoutInflater.from(context).inflate(R.layout.d_rate_app, null);
        // Only the buttons can close the dialog; back and outside taps are ignored.
        builder.setCancelable(false);
        final String title = context.getString(R.string.app_name);
        final int alphacommColor = ContextCompat.getColor(context, R.color.alphacom_color);
        final SpannableStringBuilder titleSpannable = new SpannableStringBuilder(title);
        titleSpannable.setSpan(new ForegroundColorSpan(alphacommColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleSpannable);
        builder.setView(content);

        mViewFlipper = (ViewFlipper) content.findViewById(R.id.view_flipper);
        mMessageText = (TextView) content.findViewById(R.id.message);
        mSmileyBar = (SmileyBar) content.findViewById(R.id.smiley_bar);
        mFeedback = (EditText) content.findViewById(R.id.feedback_input);
        // Created once and shared by the click handlers, which write the "rated" flag through it.
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        // Null listeners leave the real handling to onShow, so a Submit click can move between
        // screens without closing.
        builder.setPositiveButton(mContext.getString(R.string.rate_dialog_submit), null);
        builder.setNegativeButton(mContext.getString(R.string.rate_dialog_close), null);

        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mPositiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While the rating is 0, Submit does nothing on any screen.
                        if (mSmileyBar.getRating() != 0) {
                            if (mViewFlipper.getDisplayedChild() == SCREEN_RATE_APP) {
                                // Ratings of 1 or 2 go to the feedback form; 3 and above, for
                                // example 4, go to the store screen, where the buttons are
                                // relabelled yes and no.
                                if (mSmileyBar.getRating() < 3) {
                                    mViewFlipper.setDisplayedChild(SCREEN_FEEDBACK);
                                } else {
                                    mViewFlipper.setDisplayedChild(SCREEN_GOOGLE_PLAY);
                                    mPositiveButton.setText(mContext.getString(R.string.rate_dialog_yes));
                                    mNegativeButton.setText(mContext.getString(R.string.rate_dialog_no));
                                }
                            } else if (mViewFlipper.getDisplayedChild() == SCREEN_FEEDBACK) {
                                String session = Singletons.getAuthManager().getSession();
                                int rating = mSmileyBar.getRating();
                                // The text is trimmed, so blank or whitespace-only feedback makes
                                // Submit do nothing and nothing is sent.
                                String message = mFeedback.getText().toString().trim();

                                if (!TextUtils.isEmpty(message)) {
                                    // The session, rating and text are sent together, and the
                                    // dialog stays open until the server answers.
                                    Singletons.getRestApi().sendFeedback(session, rating, message, new ResultListener<WrappedResultDto<Boolean>>() {
                                        @Override
                                        public void onExecutionFinished() {
                                        }

                                        @Override
                                        public void onSuccess(@NonNull WrappedResultDto<Boolean> booleanWrappedResultDto) {
                                            // Only a successful send marks the app as rated and
                                            // closes; on failure a toast is shown and the user can
                                            // press Submit again.
                                            sharedPreferenceHelper.writeBoolean("rated", true);
                                            mAlertDialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(@NonNull ErrorInfo errorInfo) {
                                            Toast.makeText(context, context.getString(R.string.unhandled_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else if (mViewFlipper.getDisplayedChild() == SCREEN_GOOGLE_PLAY) {
                                // launchMarket only logs a missing store app, so the flag is still
                                // written and the dialog still closes even if nothing opened.
                                launchMarket(mContext);
                                sharedPreferenceHelper.writeBoolean("rated", true);
                                mAlertDialog.dismiss();
                            }
                        }
                    }
                });
                // Closing works the same from every screen: the dialog is dismissed and the
                // "rated" flag is not written.
                mNegativeButton = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mViewFlipper.getDisplayedChild() == SCREEN_RATE_APP) {
                        } else if (mViewFlipper.getDisplayedChild() == SCREEN_FEEDBACK) {
                        } else if (mViewFlipper.getDisplayedChild() == SCREEN_GOOGLE_PLAY) {
                        }
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns the shown instance so the caller can hold on to it.
     */
    public AlertDialog show() {
        mAlertDialog.show();
        return mAlertDialog;
    }

    private void launchMarket(final Context context) {
        // The market: URI needs an installed app-store app to open it; with none, startActivity
        // throws ActivityNotFoundException, which is caught and only logged.
        Uri uri = Uri.parse("market://details?id=net.cytenix.alphacomm.vodafone_de");
        final Intent linkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(linkToMarket);
        } catch (ActivityNotFoundException e) {
            CLogger.e(TAG, e.getMessage());
        }
    }
}
