/*
 * Hands a caller the id of one stored payment account of a given kind (credit card, PayPal or
 * SEPA). Each public method fills an AccountsListener with how to load the stored accounts, how to
 * ask for an add page, how to read the account array from the result and where to send the id,
 * then calls start. When accounts exist, the last one's id is passed on once the user confirms the
 * identity dialog. When none exist, the service's add page opens in a web view; its redirect to
 * ACCOUNT_ADDED_URL sets mAdded and loads again, so the new account is passed on without the
 * dialog.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.PaymentAccountDto;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;

/**
 * Gives the id of a stored payment account of the user: the stored one, once the user confirmed
 * the identity with the password; or, with none stored, one added on the provider's page, which
 * leads back to ACCOUNT_ADDED_URL.
 */
public class PaymentSettingsUtils {

    /**
     * Passed to every create call as the return address and watched by the web view for the
     * redirect; built from the build's deep-link scheme, so both uses always agree.
     */
    static final String ACCOUNT_ADDED_URL = BuildConfig.DEEPLINK_SCHEME + "://account/added";

    public static void getOrCreateCreditCard(@NonNull BaseFragment fragment, @NonNull final OnCreditCardSelectedListener listener) {
        // The listener is also its own result callback: load hands it to the request, so onSuccess
        // below receives the account list.
        new AccountsListener<CreditCardsDto>(fragment) {
            @Override
            void load(IRestApi api) {
                api.getCreditCard(this);
            }

            @Override
            void create(IRestApi api, ResultListener<UrlDto> createListener) {
                api.createCreditCard(ACCOUNT_ADDED_URL, createListener);
            }

            @Override
            PaymentAccountDto[] getAccounts(CreditCardsDto result) {
                return result.getCreditCards();
            }

            @Override
            void onSelected(long id) {
                listener.onSelected(id);
            }
        }.start();
    }

    public static void getOrCreatePayPal(@NonNull BaseFragment fragment, @NonNull final OnPayPalSelectedListener listener) {
        new AccountsListener<PayPalAgreementsDto>(fragment) {
            @Override
            void load(IRestApi api) {
                api.getPayPal(this);
            }

            @Override
            void create(IRestApi api, ResultListener<UrlDto> createListener) {
                api.createPayPal(ACCOUNT_ADDED_URL, createListener);
            }

            @Override
            PaymentAccountDto[] getAccounts(PayPalAgreementsDto result) {
                return result.getAgreements();
            }

            @Override
            void onSelected(long id) {
                listener.onSelected(id);
            }
        }.start();
    }

    public static void getOrCreateSepa(@NonNull BaseFragment fragment, @NonNull final OnSepaSelectedListener listener) {
        new AccountsListener<SepasDto>(fragment) {
            @Override
            void load(IRestApi api) {
                api.getSepa(this);
            }

            @Override
            void create(IRestApi api, ResultListener<UrlDto> createListener) {
                api.createSepa(ACCOUNT_ADDED_URL, createListener);
            }

            @Override
            PaymentAccountDto[] getAccounts(SepasDto result) {
                return result.getSepas();
            }

            @Override
            void onSelected(long id) {
                listener.onSelected(id);
            }
        }.start();
    }

    /**
     * Reads the accounts of one kind; reads them again after one was added and then takes the
     * newest without asking for the password.
     */
    private abstract static class AccountsListener<E> extends FragmentResultListener<E> {

        /**
         * Each request takes a new executor from this fragment, and its activity hosts the
         * identity dialog.
         */
        private final BaseFragment mFragment;
        /**
         * Becomes true only when the add page redirected back, and is never reset, so every later
         * reload by this instance also skips the identity dialog.
         */
        private boolean mAdded;

        AccountsListener(BaseFragment fragment) {
            super(fragment);
            mFragment = fragment;
        }

        abstract void load(IRestApi api);

        abstract void create(IRestApi api, ResultListener<UrlDto> createListener);

        abstract PaymentAccountDto[] getAccounts(E result);

        abstract void onSelected(long id);

        void start() {
            // Used for the first load and, from onRedirect, for the reload after an account was
            // added.
            load(mFragment.executeRequest());
        }

        @Override
        public void onSuccess(@NonNull E result) {
            PaymentAccountDto[] accounts = getAccounts(result);
            // No accounts: an add page is requested instead; if the reload after adding still
            // finds none, the add page opens again.
            if (accounts.length == 0) {
                addAccount();
                return;
            }
            // The last entry is taken as the newest; for accounts with ids [7, 12] the id 12 is
            // passed on.
            final long id = accounts[accounts.length - 1].getId();
            // The account was just added on the provider's page, so no password is asked again.
            if (mAdded) {
                onSelected(id);
                return;
            }
            // A stored account needs the identity confirmed; on cancel the caller's listener is
            // never called.
            Dialogs.showConfirmIdentityDialog(mFragment.getActivity(), new Dialogs.OnOkCancelListener() {
                @Override
                public void onOk() {
                    onSelected(id);
                }

                @Override
                public void onCancel() {
                }
            });
        }

        private void addAccount() {
            // The page address comes through a separate listener, because this one is typed for
            // the account list.
            create(mFragment.executeRequest(), new FragmentResultListener<UrlDto>(mFragment) {
                @Override
                public void onSuccess(@NonNull UrlDto urlDto) {
                    WebViewFragment page = new WebViewFragment.Builder(urlDto.getUrl())
                            .title(mFragment.getString(R.string.add_payment_account))
                            .build()
                            .setOnRedirectListener(ACCOUNT_ADDED_URL, new WebViewFragment.OnRedirectListener() {
                                @Override
                                public void onRedirect(@NonNull String url) {
                                    // The flag is set before start, so the reloaded list is
                                    // handled as just added.
                                    mAdded = true;
                                    start();
                                }
                            });
                    // The web page is pushed on the same fragment that started the flow.
                    mFragment.showFragmentIfPossible(page);
                }
            });
        }
    }

    private PaymentSettingsUtils() {
    }
}
