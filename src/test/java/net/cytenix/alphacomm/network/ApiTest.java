/*
 * Calls the REST API object the app uses and checks both its decoded results and what the service
 * recorded. Each request sits in a Call whose run passes a Result listener; await() runs it and
 * waits until the listener has been told the request finished and has a value or an error.
 * walksTheApi goes through login, catalogue, payment methods, an order with its status, listing
 * and receipt, a voucher, a discount, a stored credit card with an auto top-up, and registration.
 * The other tests cover an error code, a cached request and cancellation.
 */
package net.cytenix.alphacomm.network;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The API as the app creates it (Singletons.getRestApi()) against the top-up service stand-in.
 */
public class ApiTest extends AppTestBase {

    private IRestApi api;

    @Before
    public void setUp() {
        // Taken fresh before each test from Singletons, so every test uses the same API object the
        // app would.
        api = Singletons.getRestApi();
    }

    @Test
    public void walksTheApi() throws Exception {
        final String email = "walk@example.org";
        // a guest login, recorded by the auth manager, then the catalogue
        LoginResult login = await(new Call<LoginResult>() {
            public void run(Result<LoginResult> l) {
                api.login("device", email, l);
            }
        }).value;
        // The login result's session must be the one the auth manager now holds.
        assertEquals(login.getSession(), Singletons.getAuthManager().getSession());

        ProviderDto provider = await(new Call<ProviderDto[]>() {
            public void run(Result<ProviderDto[]> l) {
                api.getProviders(l);
            }
        }).value[0];
        ProductDto product = provider.getCategories()[0].getProducts()[0];
        assertEquals("vodafone-15", product.getName());
        // stripTrailingZeros makes a decoded 15.00 compare equal to 15 whatever scale the JSON
        // gives.
        assertEquals(new BigDecimal("15"), product.getPrice().stripTrailingZeros());
        assertTrue(product.requiresMsisdn());

        PaymentMethods methods = await(new Call<PaymentMethods>() {
            public void run(Result<PaymentMethods> l) {
                api.getPaymentMethods(l);
            }
        }).value;
        PaymentMethodDto paypal = methods.getMethods()[0];
        assertEquals("paypal", paypal.getName());
        // Fields are requested by method name; giropay must ask for msisdn and countrycode in that
        // order.
        assertArrayEquals(new String[]{"msisdn", "countrycode"}, await(new Call<PaymentMethodFields>() {
            public void run(Result<PaymentMethodFields> l) {
                api.getFieldsForPaymentMethod("giropay", l);
            }
        }).value.getFields());

        // an order: created, listed, its status and receipt
        final Order order = new Order(product, provider);
        order.setPhoneNumber("+491701234567");
        order.setPaymentMethod(paypal);
        UrlDto url = await(new Call<UrlDto>() {
            public void run(Result<UrlDto> l) {
                api.createOrder(order, 1234L, l);
            }
        }).value;
        // The order's payment URL lies under the service's checkout path.
        assertTrue(url.getUrl().startsWith(service.baseUrl() + "checkout/"));
        JsonObject stored = service.order(url.getOrderId());
        assertEquals("+491701234567", stored.get("msisdn").getAsString());
        // The long passed to createOrder reaches the service as termsDateTime.
        assertEquals(1234L, stored.get("termsDateTime").getAsLong());
        final long orderId = url.getOrderId();
        // Nothing has paid the order yet, so its status is pending.
        assertEquals(OrderStatus.PENDING, await(new Call<OrderDto>() {
            public void run(Result<OrderDto> l) {
                api.orderStatus(orderId, l);
            }
        }).value.getStatus());
        OrdersDto orders = await(new Call<OrdersDto>() {
            public void run(Result<OrdersDto> l) {
                api.getOrders(20, 0, l);
            }
        }).value;
        // The order just created heads the list.
        assertEquals(orderId, orders.getOrders()[0].getOrderId());
        assertTrue(await(new Call<WrappedResultDto<String>>() {
            public void run(Result<WrappedResultDto<String>> l) {
                api.getReceipt(orderId, l);
            }
        }).value.getResult().contains(String.valueOf(orderId)));

        // voucher and discount
        VoucherDto voucher = await(new Call<VoucherDto>() {
            public void run(Result<VoucherDto> l) {
                api.checkoutVoucher("+491701234567", "1111111111111", l);
            }
        }).value;
        assertTrue(voucher.isTransactionSuccessful());
        DiscountValidationResultDto discount = await(new Call<DiscountValidationResultDto>() {
            public void run(Result<DiscountValidationResultDto> l) {
                api.discountValidate("WELCOME5", l);
            }
        }).value;
        assertEquals(500, discount.getDiscountValue());

        // a stored credit card, added on the provider's page
        UrlDto cardPage = await(new Call<UrlDto>() {
            public void run(Result<UrlDto> l) {
                // Fetching the returned page with redirects off adds the card on the service; the
                // 302 is asserted but not followed.
                api.createCreditCard("app://added", l);
            }
        }).value;
        HttpURLConnection connection = (HttpURLConnection) new URL(cardPage.getUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        CreditCardsDto cards = await(new Call<CreditCardsDto>() {
            public void run(Result<CreditCardsDto> l) {
                api.getCreditCard(l);
            }
        }).value;
        assertEquals(1, cards.getCreditCards().length);

        // an auto top-up paid with it
        final AutoTopUp autoTopUp = new AutoTopUp();
        autoTopUp.setMsisdn("+491701234567");
        autoTopUp.setPayment("creditcard");
        autoTopUp.setOptions(new AutopopupOptionsDto(cards.getCreditCards()[0].getId()));
        // createAutoPopUp answers a wrapped boolean, true when the service accepted it.
        assertTrue(await(new Call<WrappedResultDto<Boolean>>() {
            public void run(Result<WrappedResultDto<Boolean>> l) {
                api.createAutoPopUp(autoTopUp, l);
            }
        }).value.getResult());
        AutoTopUpDto read = await(new Call<AutoTopUpDto>() {
            public void run(Result<AutoTopUpDto> l) {
                api.getAutoPopUp("+491701234567", l);
            }
        }).value;
        assertEquals(cards.getCreditCards()[0].getId(), read.getOptions().getAccountId());
        // No amount was set on the AutoTopUp, yet the service stored 5.
        assertEquals(5, read.getAmount());

        // the account: registered, then identity confirmed
        await(new Call<RegistrationInfo>() {
            public void run(Result<RegistrationInfo> l) {
                api.regist("device", email, "secret", l);
            }
        });
        await(new Call<LoginResult>() {
            public void run(Result<LoginResult> l) {
                api.login("device", email, "secret", true, l);
            }
        });
        // Identity is confirmed with the password just used to log in.
        assertTrue(await(new Call<Boolean>() {
            public void run(Result<Boolean> l) {
                api.confirmIdentity("secret", l);
            }
        }).value);
    }

    @Test
    public void errorAnswerReachesOnFailureWithItsCode() {
        Result<DiscountValidationResultDto> result = await(new Call<DiscountValidationResultDto>() {
            public void run(Result<DiscountValidationResultDto> l) {
                api.discountValidate("WELCOME5", l);
            }
        });
        // onSuccess never ran, so value stays null; the error carries the code from the service's
        // answer, here 600.
        assertNull(result.value);
        assertEquals(600, result.error.getCode());
    }

    @Test
    public void cachedRequestIsAnsweredWithoutTheServer() {
        // Two identical banner requests must reach the service only once: the second is answered
        // from the cache.
        int before = service.calls("banner.list");
        for (int i = 0; i < 2; i++) {
            BannerInfoDto[] banners = await(new Call<BannerInfoDto[]>() {
                public void run(Result<BannerInfoDto[]> l) {
                    api.getBannersInfo(l);
                }
            }).value;
            assertEquals(3, banners.length);
        }
        assertEquals(before + 1, service.calls("banner.list"));
    }

    @Test
    public void cancelledRequestCallsBackNothing() {
        // The listener is used without await, since no callback is expected.
        Result<DiscountValidationResultDto> result = new Result<>();
        UUID uuid = api.discountValidate("WELCOME5", result);
        api.cancel(uuid);
        // Twenty rounds of sleep(25) and idle() give any late answer repeated chances to be
        // delivered before the check.
        for (int i = 0; i < 20; i++) {
            sleep(25);
            idle();
        }
        // Not even onExecutionFinished ran after cancel.
        assertFalse(result.finished);
    }

    private interface Call<T> {
        void run(Result<T> listener);
    }

    private static <T> Result<T> await(Call<T> call) {
        final Result<T> result = new Result<>();
        call.run(result);
        // Returns only once finished is set and a value or an error arrived, so callers can read
        // either field at once.
        waitFor(() -> result.finished && (result.value != null || result.error != null));
        return result;
    }

    /**
     * A listener (a FragmentResultListener without a fragment, as the login calls need one) that
     * keeps what it was called back with.
     */
    private static class Result<T> extends FragmentResultListener<T> implements ResultListener<T> {
        /**
         * Set by onExecutionFinished; the other two fields hold the outcome.
         */
        boolean finished;
        T value;
        ErrorInfo error;

        Result() {
            // No fragment is attached; these listeners only record their callbacks.
            super(null);
        }

        @Override
        public void onExecutionFinished() {
            finished = true;
        }

        @Override
        public void onSuccess(@NonNull T result) {
            value = result;
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            error = errorInfo;
        }
    }
}
