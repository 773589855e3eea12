/*
 * Lists every call the app makes to the top-up service: login and registration, payment methods
 * and orders, password and account changes, stored payment accounts, banners, auto top-ups,
 * vouchers and feedback. Only discountValidate and getIdealbanks return a UUID, and every other
 * call returns nothing. Each answer reaches its listener as a typed DTO, and bare values come
 * wrapped in WrappedResultDto.
 */
package net.cytenix.alphacomm.network.api;

import java.util.UUID;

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
import net.cytenix.alphacomm.network.executor.ResultListener;

/**
 * The calls of the top-up service. Results arrive on the listener given with each call.
 */
public interface IRestApi {

    /**
     * Takes the ids returned by discountValidate and getIdealbanks, the only calls here that hand
     * one back.
     */
    void cancel(UUID uuid);

    /**
     * This overload takes no password and no stay flag. Both login overloads take a
     * FragmentResultListener instead of a plain ResultListener.
     */
    void login(String deviceId, String eMail, FragmentResultListener<LoginResult> responseListener);

    /**
     * LoginFragment passes its checkbox as stayFor90Days, while RegistrationFragment always passes
     * true.
     */
    void login(String deviceId, String eMail, String password, boolean stayFor90Days, FragmentResultListener<LoginResult> responseListener);

    /**
     * RegistrationFragment passes the e-mail as username and calls login once this succeeds.
     */
    void regist(String uid, String username, String password, ResultListener<RegistrationInfo> resultListener);

    void getPaymentMethods(ResultListener<PaymentMethods> resultListener);

    void getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> resultListener);

    /**
     * The paymentMethod string selects which method's input ids come back.
     */
    void getFieldsForPaymentMethod(String paymentMethod, ResultListener<PaymentMethodFields> resultListener);

    /**
     * The UrlDto answer carries both the page to open and the new order's id.
     */
    void createOrder(Order order, long termsAcceptedTimestamp, ResultListener<UrlDto> resultListener);

    void recentMsisdns(ResultListener<Msisdns> resultListener);

    void confirmIdentity(String password, ResultListener<Boolean> resultListener);

    /**
     * pageLimit and pageIndex select which page of orders the OrdersDto holds.
     */
    void getOrders(int pageLimit, int pageIndex, ResultListener<OrdersDto> listener);

    void getProviders(ResultListener<ProviderDto[]> listener);

    void deleteAccount(String password, ResultListener<Boolean> listener);

    void changePassword(String oldPassword, String newPassword, ResultListener<WrappedResultDto<String>> listener);

    void forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener);

    void resetPassword(String eMail, String code, String newPassword, ResultListener<WrappedResultDto<String>> listener);

    void getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener);

    void getCreditCard(ResultListener<CreditCardsDto> listener);

    void getPayPal(ResultListener<PayPalAgreementsDto> listener);

    void getSepa(ResultListener<SepasDto> listener);

    /**
     * createCreditCard and createPayPal take a redirect, while createSepa takes a success URL.
     * Each one answers with a page to open in a UrlDto.
     */
    void createCreditCard(String redirect, ResultListener<UrlDto> listener);

    void createPayPal(String redirect, ResultListener<UrlDto> listener);

    void createSepa(String successUrl, ResultListener<UrlDto> listener);

    /**
     * The three deletes share one shape: a long id goes in and a wrapped Boolean comes out.
     */
    void deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void getBannersInfo(ResultListener<BannerInfoDto[]> listener);

    void getAutoPopUpList(ResultListener<Msisdns> listener);

    void createAutoPopUp(AutoTopUp autopopup, ResultListener<WrappedResultDto<Boolean>> listener);

    /**
     * An existing auto top-up is looked up and removed by phone number, while creating and
     * updating send a whole AutoTopUp.
     */
    void getAutoPopUp(String phoneNumber, ResultListener<AutoTopUpDto> listener);

    void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener);

    void updateAutotopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    void lastOrderStatus(ResultListener<OrderDto> listener);

    /**
     * lastOrderStatus needs no id, while orderStatus asks about one given order.
     */
    void orderStatus(long orderId, ResultListener<OrderDto> listener);

    void getPaymentList(ResultListener<PaymentListDto> listener);

    /**
     * Returns a UUID that cancel accepts, so this check can be dropped before its answer arrives.
     */
    UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> listener);

    UUID getIdealbanks(ResultListener<BanksDto> listener);

    void checkoutVoucher(String msisdn, String pin, ResultListener<VoucherDto> listener);

    void sendFeedback(String session, int rating, String message, ResultListener<WrappedResultDto<Boolean>> listener);
}
