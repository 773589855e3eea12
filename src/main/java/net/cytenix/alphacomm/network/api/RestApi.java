/*
 * Implements IRestApi by turning each call into a request object and handing it, with the caller's
 * listener, to the single injected IRequestExecutor. Most methods are one-line adapters. Only
 * discountValidate and getIdealbanks return the executor's UUID, which can later be passed to
 * cancel. The two login overloads instead route results through LoginResultListenerWrapper, which
 * forwards every callback to the caller and, on success, also records the login in the auth
 * manager and notifies a RegisteredFragment parent. The shared Gson instance is passed only to the
 * auto top-up create and update requests.
 */
package net.cytenix.alphacomm.network.api;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.UUID;

import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.requests.AddAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.ChangePasswordRequest;
import net.cytenix.alphacomm.network.requests.CheckoutVoucherRequest;
import net.cytenix.alphacomm.network.requests.ConfirmIdentityRequest;
import net.cytenix.alphacomm.network.requests.CreateOrderRequest;
import net.cytenix.alphacomm.network.requests.CreateSepaRequest;
import net.cytenix.alphacomm.network.requests.CreditCardCreateRequest;
import net.cytenix.alphacomm.network.requests.DeleteAccountRequest;
import net.cytenix.alphacomm.network.requests.DeleteAutotopUpRequest;
import net.cytenix.alphacomm.network.requests.DeleteCreditCardRequest;
import net.cytenix.alphacomm.network.requests.DeletePayPalRequest;
import net.cytenix.alphacomm.network.requests.DeleteSepaRequest;
import net.cytenix.alphacomm.network.requests.DiscountValidateRequest;
import net.cytenix.alphacomm.network.requests.ForgotPasswordRequest;
import net.cytenix.alphacomm.network.requests.GetAutoPopUpListRequest;
import net.cytenix.alphacomm.network.requests.GetAutoPopUpRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetBannersInfoRequest;
import net.cytenix.alphacomm.network.requests.GetCreditCardRequest;
import net.cytenix.alphacomm.network.requests.GetFieldsForPaymentMethodRequest;
import net.cytenix.alphacomm.network.requests.GetIdealBanksRequest;
import net.cytenix.alphacomm.network.requests.GetOrdersRequest;
import net.cytenix.alphacomm.network.requests.GetPayPalRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentListRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetProductsRequest;
import net.cytenix.alphacomm.network.requests.GetReceiptRequest;
import net.cytenix.alphacomm.network.requests.GetRecentMsisdns;
import net.cytenix.alphacomm.network.requests.GetSepaRequest;
import net.cytenix.alphacomm.network.requests.LoginRequest;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.requests.PayPalCreateRequestRequest;
import net.cytenix.alphacomm.network.requests.RegistrationRequest;
import net.cytenix.alphacomm.network.requests.ResetPasswordRequest;
import net.cytenix.alphacomm.network.requests.SendFeedbackRequest;
import net.cytenix.alphacomm.network.requests.UpdateAutotopUpRequest;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

public class RestApi implements IRestApi {

    /**
     * Runs every request built below; all network work and cancellation go through this one
     * executor.
     */
    private final IRequestExecutor mExecutor;
    /**
     * Handed to the requests that serialise an AutoTopUp; this class does not use it directly.
     */
    private final Gson mGson;

    public RestApi(@NonNull IRequestExecutor executor, @NonNull Gson gson) {
        mExecutor = executor;
        mGson = gson;
    }

    /**
     * Cancels by the id that execute returned. Only discountValidate and getIdealbanks hand that
     * id back to callers; every other method here discards it.
     */
    @Override
    public void cancel(UUID uuid) {
        mExecutor.cancel(uuid);
    }

    /**
     * Login without a password: the wrapper is built with isGuest true and the 90-day flag fixed
     * at true, whatever the caller wants.
     */
    @Override
    public void login(String deviceId,
                      String eMail,
                      FragmentResultListener<LoginResult> responseListener) {
        mExecutor.execute(new LoginRequest(deviceId, eMail),
                new LoginResultListenerWrapper(eMail, true, true, responseListener));
    }

    /**
     * Password login: isGuest is false and the 90-day flag comes from stayFor90Days.
     */
    @Override
    public void login(String deviceId,
                      String eMail,
                      String password,
                      boolean stayFor90Days,
                      FragmentResultListener<LoginResult> responseListener) {
        mExecutor.execute(new LoginRequest(deviceId, eMail, password),
                new LoginResultListenerWrapper(eMail, false, stayFor90Days, responseListener));
    }

    @Override
    public void regist(String uid,
                       String username,
                       String password,
                       ResultListener<RegistrationInfo> resultListener) {
        mExecutor.execute(new RegistrationRequest(uid, username, password), resultListener);
    }

    @Override
    public void getPaymentMethods(ResultListener<PaymentMethods> resultListener) {
        mExecutor.execute(new GetPaymentMethodsRequest(), resultListener);
    }

    @Override
    public void getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> resultListener) {
        mExecutor.execute(new GetAutoTopUpPaymentMethodsRequest(), resultListener);
    }

    @Override
    public void getFieldsForPaymentMethod(String paymentMethod,
                                          ResultListener<PaymentMethodFields> resultListener) {
        mExecutor.execute(new GetFieldsForPaymentMethodRequest(paymentMethod), resultListener);
    }

    /**
     * The terms-acceptance timestamp is forwarded unchanged to CreateOrderRequest, together with
     * the order.
     */
    @Override
    public void createOrder(Order order,
                            long termsAcceptedTimestamp,
                            ResultListener<UrlDto> resultListener) {
        mExecutor.execute(new CreateOrderRequest(order, termsAcceptedTimestamp), resultListener);
    }

    @Override
    public void recentMsisdns(ResultListener<Msisdns> resultListener) {
        mExecutor.execute(new GetRecentMsisdns(), resultListener);
    }

    @Override
    public void confirmIdentity(String password, ResultListener<Boolean> resultListener) {
        mExecutor.execute(new ConfirmIdentityRequest(password), resultListener);
    }

    /**
     * GetOrdersRequest receives pageIndex first and pageLimit second, the reverse of this method's
     * parameter order. Keep the mapping in step if either signature changes.
     */
    @Override
    public void getOrders(int pageLimit, int pageIndex, ResultListener<OrdersDto> listener) {
        mExecutor.execute(new GetOrdersRequest(pageIndex, pageLimit), listener);
    }

    /**
     * Providers are fetched with GetProductsRequest and delivered as a ProviderDto array.
     */
    @Override
    public void getProviders(ResultListener<ProviderDto[]> listener) {
        mExecutor.execute(new GetProductsRequest(), listener);
    }

    @Override
    public void deleteAccount(String password, ResultListener<Boolean> listener) {
        mExecutor.execute(new DeleteAccountRequest(password), listener);
    }

    @Override
    public void changePassword(String oldPassword,
                               String newPassword,
                               ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ChangePasswordRequest(oldPassword, newPassword), listener);
    }

    @Override
    public void forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ForgotPasswordRequest(email), listener);
    }

    @Override
    public void resetPassword(String eMail,
                              String code,
                              String newPassword,
                              ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ResetPasswordRequest(eMail, code, newPassword), listener);
    }

    @Override
    public void getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new GetReceiptRequest(orderId), listener);
    }

    @Override
    public void getCreditCard(ResultListener<CreditCardsDto> listener) {
        mExecutor.execute(new GetCreditCardRequest(), listener);
    }

    @Override
    public void getPayPal(ResultListener<PayPalAgreementsDto> listener) {
        mExecutor.execute(new GetPayPalRequest(), listener);
    }

    @Override
    public void getSepa(ResultListener<SepasDto> listener) {
        mExecutor.execute(new GetSepaRequest(), listener);
    }

    /**
     * The create calls for stored payment methods pass a return address into the request and
     * receive a UrlDto back.
     */
    @Override
    public void createCreditCard(String redirect, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreditCardCreateRequest(redirect), listener);
    }

    @Override
    public void createPayPal(String redirect, ResultListener<UrlDto> listener) {
        mExecutor.execute(new PayPalCreateRequestRequest(redirect), listener);
    }

    @Override
    public void createSepa(String successUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreateSepaRequest(successUrl), listener);
    }

    /**
     * The delete calls take the numeric id of a stored payment method and report a wrapped
     * Boolean.
     */
    @Override
    public void deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeletePayPalRequest(id), listener);
    }

    @Override
    public void deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteCreditCardRequest(id), listener);
    }

    @Override
    public void deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteSepaRequest(id), listener);
    }

    @Override
    public void getBannersInfo(ResultListener<BannerInfoDto[]> listener) {
        mExecutor.execute(new GetBannersInfoRequest(), listener);
    }

    /**
     * Auto top-up entries are listed as Msisdns; get and delete address a single entry by phone
     * number.
     */
    @Override
    public void getAutoPopUpList(ResultListener<Msisdns> listener) {
        mExecutor.execute(new GetAutoPopUpListRequest(), listener);
    }

    @Override
    public void createAutoPopUp(AutoTopUp autopopup, ResultListener<WrappedResultDto<Boolean>> listener) {
        // Create and update give the request the shared Gson, so the AutoTopUp body is serialised
        // with the same configuration in both cases.
        mExecutor.execute(new AddAutoTopUpRequest(autopopup, mGson), listener);
    }

    @Override
    public void getAutoPopUp(String phoneNumber, ResultListener<AutoTopUpDto> listener) {
        mExecutor.execute(new GetAutoPopUpRequest(phoneNumber), listener);
    }

    @Override
    public void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteAutotopUpRequest(msisdn), listener);
    }

    @Override
    public void updateAutotopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new UpdateAutotopUpRequest(autoTopUp, mGson), listener);
    }

    /**
     * Reuses orderStatus with the fixed id -1, so the last-order lookup goes through the same
     * OrderStatusRequest as a lookup for a specific order.
     */
    @Override
    public void lastOrderStatus(ResultListener<OrderDto> listener) {
        orderStatus(-1, listener);
    }

    @Override
    public void orderStatus(long orderId, ResultListener<OrderDto> listener) {
        mExecutor.execute(new OrderStatusRequest(orderId), listener);
    }

    @Override
    public void getPaymentList(ResultListener<PaymentListDto> listener) {
        mExecutor.execute(new GetPaymentListRequest(), listener);
    }

    @Override
    public UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> listener) {
        // The executor's request id is returned so the caller can cancel a pending validation
        // through cancel.
        return mExecutor.execute(new DiscountValidateRequest(discountCode), listener);
    }

    @Override
    public UUID getIdealbanks(ResultListener<BanksDto> listener) {
        return mExecutor.execute(new GetIdealBanksRequest(), listener);
    }

    @Override
    public void checkoutVoucher(String msisdn, String pin, ResultListener<VoucherDto> listener) {
        // The pin is the code that InputCodeFragment reads from its code field.
        mExecutor.execute(new CheckoutVoucherRequest(msisdn, pin), listener);
    }

    @Override
    public void sendFeedback(String session, int rating, String message,
                             ResultListener<WrappedResultDto<Boolean>> listener) {
        // Session, rating and message are forwarded unchanged to SendFeedbackRequest.
        mExecutor.execute(new SendFeedbackRequest(session, rating, message), listener);
    }

    /**
     * Adapts the executor's ResultListener callbacks to a FragmentResultListener and adds login
     * bookkeeping on success. It keeps the login name and the two flags chosen by the login
     * overload that created it.
     */
    class LoginResultListenerWrapper implements ResultListener<LoginResult> {

        private final String mLogin;
        private final FragmentResultListener<LoginResult> mLoginResultListener;
        private final boolean mIsGuest;
        private final boolean mIsSaveFor90Days;

        LoginResultListenerWrapper(@NonNull String login,
                                   boolean isGuest,
                                   boolean isSaveFor90Days,
                                   @NonNull FragmentResultListener<LoginResult> loginResponseListener) {
            mLogin = login;
            mLoginResultListener = loginResponseListener;
            mIsGuest = isGuest;
            mIsSaveFor90Days = isSaveFor90Days;
        }

        @Override
        public void onExecutionFinished() {
            // Passed straight through, so the caller's finish handling runs just as it would
            // without the wrapper.
            mLoginResultListener.onExecutionFinished();
        }

        @Override
        public void onSuccess(@NonNull LoginResult loginResponse) {
            // The caller's success handler runs first; only then does the auth manager record the
            // login with the stored name and flags. Code in that handler therefore sees the auth
            // manager state from before this login.
            mLoginResultListener.onSuccess(loginResponse);

            Singletons.getAuthManager().login(mLogin, mIsGuest, mIsSaveFor90Days, loginResponse);

            // The originating fragment may be null or have no parent. Only a parent that is a
            // RegisteredFragment is told about the successful login.
            Fragment fragment = mLoginResultListener.getFragment();
            if (fragment != null && fragment.getParentFragment() != null) {
                if (fragment.getParentFragment() instanceof RegisteredFragment) {
                    ((RegisteredFragment) fragment.getParentFragment()).onLoginSuccess();
                }
            }
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            // Failures are only forwarded; the auth manager and the parent fragment are not
            // touched.
            mLoginResultListener.onFailure(errorInfo);
        }
    }

}
