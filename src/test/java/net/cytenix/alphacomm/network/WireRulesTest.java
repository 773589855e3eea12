/*
 * Checks the wire format against hand-written JSON: the lenient readers and date format of
 * GsonFactory, how OrderStatusRequest and CheckoutVoucherRequest build and parse their envelopes,
 * the time and signature headers, and the params a CreateOrderRequest writes for an Order. Each
 * test builds its own requests, so no state passes between tests. Answers are parsed with the same
 * Gson the factory gives the app.
 */
package net.cytenix.alphacomm.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Headers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Date;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.*;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.CheckoutVoucherRequest;
import net.cytenix.alphacomm.network.requests.CreateOrderRequest;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.responses.VoucherResponse;
import net.cytenix.alphacomm.utils.Utils;

import static org.junit.Assert.*;

/**
 * The JSON rules of GsonFactory, the request and answer envelopes, the signed headers, and what an
 * order.create carries.
 */
@RunWith(RobolectricTestRunner.class)
public class WireRulesTest {

    /**
     * The requests' parse methods take this instance, so every case below runs through the
     * factory's own adapters.
     */
    private final Gson gson = GsonFactory.create();

    @Test
    public void gsonReadsLenientValues() {
        // Numbers may come quoted. An empty string reads as a null Long, not as zero or an error.
        assertEquals(42L, (long) gson.fromJson("\"42\"", long.class));
        assertEquals(Long.valueOf(7), gson.fromJson("7", Long.class));
        assertNull(gson.fromJson("\"\"", Long.class));
        // A Boolean reads true from true and from a numeric 1. A quoted 0, another word such as
        // yes, and JSON null all come back as false, never null.
        assertTrue(gson.fromJson("true", Boolean.class));
        assertTrue(gson.fromJson("1", Boolean.class));
        assertFalse(gson.fromJson("\"0\"", Boolean.class));
        assertFalse(gson.fromJson("\"yes\"", Boolean.class));
        assertFalse(gson.fromJson("null", Boolean.class));
        // 3600000 ms is one hour after the epoch and prints with hour 01, so dates are written in
        // UTC in a fixed year-month-day hour:minute:second shape, and that text reads back to the
        // same millis.
        assertEquals("\"1970-01-01 01:00:00\"", gson.toJson(new Date(3600000L)));
        assertEquals(3600000L, gson.fromJson("\"1970-01-01 01:00:00\"", Date.class).getTime());
    }

    /**
     * A history order as the service sends it (plain keys for m-fields, a numeric-string id, a "1"
     * flag, bare and object delivery results) and the Order the app makes of it.
     */
    @Test
    public void historyOrderFromTheServiceAnswer() {
        // Single quotes keep the literal readable; replace turns them into JSON double quotes
        // before parsing.
        String json = ("{'result':{'orderId':'42','isGift':'1','msisdn':'+491701234567','date':'2024-01-02 03:04:05',"
                + "'status':'delivered','amount':1400,'paymentMethod':{'name':'paypal','price':250},'products':["
                + "{'type':'payment','price':250},{'type':'product','product':'code-15','delivery':'pin','result':'1234'},"
                + "{'type':'service','price':100},{'type':'discount','price':-500,'title':'Welcome'},"
                + "{'type':'product','result':{'topupCode':'99','fileExtension':'png'}}]}}").replace('\'', '"');
        OrderDto dto = new OrderStatusRequest(42).parse(gson, json).getPayload();
        assertEquals(42, dto.getOrderId());
        assertTrue(dto.isGift());
        assertEquals(OrderStatus.DELIVERED, dto.getStatus());
        // The amount 1400 is in cents, and getPrice divides it by 100 to give 14.
        assertEquals(new BigDecimal("14"), dto.getPrice());
        // The date field read as UTC, following the date rule of the first test.
        assertEquals(1704164645000L, dto.getDate().getTime());
        // The core product is the entry whose bare string result 1234 becomes the result value.
        // The fifth entry's object result maps into the DTO's fields, and those it lacks stay
        // null.
        assertEquals("1234", dto.getCoreProduct().getResult().getValue());
        assertEquals(new DeliveryResultDto("99", null, null, "png"), dto.getProducts()[4].getResult());
        // Three of the five entries count as non-core.
        assertEquals(3, dto.getNonCoreProducts().size());

        Order order = new Order(RuntimeEnvironment.getApplication(), dto);
        assertEquals("code-15", order.getProduct().getName());
        assertEquals("pin", order.getDelivery());
        assertFalse(Utils.isDirectOrder(order));
        // The payment method's 250 cents become a cost of 2.5. The service entry keeps its price
        // of 100 unconverted, and the discount's -500 turns into a positive value of 500.
        assertEquals(new BigDecimal("2.5"), order.getPaymentMethod().getCost());
        assertEquals(100, order.getServiceCosts().getPrice());
        assertEquals(500, order.getDiscount().getDiscountValue());
    }

    @Test
    public void envelopesAndSignedHeaders() throws Exception {
        CheckoutVoucherRequest request = new CheckoutVoucherRequest("+491701234567", "1234");
        // The envelope holds the method name, the params in the order they were put, and an id of
        // 1. The signature below is taken over this exact string, so key order and spacing matter.
        assertEquals("{\"method\":\"voucher.topup\",\"params\":{\"msisdn\":\"+491701234567\",\"pin\":\"1234\"},\"id\":1}",
                request.getBodyString());
        // getHeaders(5) sets X-Time to the request's execution time minus 5. X-Sign is the SHA-1
        // of the body, that time text and the app key, joined with no separators.
        Headers headers = request.getHeaders(5);
        String time = Long.toString(request.getExecutionTime() - 5);
        assertEquals(time, headers.get("X-Time"));
        assertEquals(Utils.SHA1(request.getBodyString() + time + BuildConfig.APP_KEY), headers.get("X-Sign"));

        // A balance of 1000 is in cents and reads as a price of 10. The success status maps to the
        // top-up success message.
        VoucherResponse ok = request.parse(gson, "{\"result\":{\"status\":\"success\",\"balance\":1000}}");
        assertNull(ok.getError());
        assertEquals(new BigDecimal("10"), ok.getPayload().getPrice());
        assertEquals(R.string.code_input_voucher_topup_success, ok.getPayload().getResultMessage());
        // An error answer leaves the payload null and gives the code from its error object.
        VoucherResponse error = request.parse(gson, "{\"error\":{\"code\":503,\"message\":\"no\"}}");
        assertNull(error.getPayload());
        assertEquals(503, error.getError().getCode());
    }

    /**
     * The number goes only with a product that needs it; a discount is a second product; the
     * order's own options override payment params of the same name.
     */
    @Test
    public void createOrderCarriesNumberDiscountAndOptions() {
        // A product type that needs no number, with a bank param and a conflicting isGift param
        // set straight on the payment params.
        Order code = order(ProductDto.PRODUCT_WITHOUT_MSISDN);
        code.getPaymentMethodParams().put("bank", "INGBNL2A");
        code.getPaymentMethodParams().put("isGift", "yes");
        code.setAsGift(true);
        code.setDiscount(new DiscountValidationResultDto("WELCOME5", 500, "Welcome"));
        // The 99 that params() passes to CreateOrderRequest comes back below as termsDateTime in
        // the options.
        JsonObject params = params(code);
        assertEquals("ideal", params.get("payment").getAsString());
        // The product entry carries only its name, with no msisdn although a phone number is set.
        // The discount follows as its own entry with its code.
        assertEquals("[{\"product\":\"v15\"},{\"product\":\"discount\",\"discountCode\":\"WELCOME5\"}]",
                params.get("products").toString());
        JsonObject options = params.getAsJsonObject("options");
        assertEquals("INGBNL2A", options.get("bank").getAsString());
        // The param said yes, but the order's gift flag wins and is written as a boolean true.
        assertTrue(options.get("isGift").getAsBoolean());
        assertEquals(99L, options.get("termsDateTime").getAsLong());

        // With a product type that needs a number, the product entry carries the phone number. No
        // discount is set, so there is just the one entry.
        JsonArray products = params(order(ProductDto.PRODUCT_WITH_MSISDN)).getAsJsonArray("products");
        assertEquals("[{\"product\":\"v15\",\"msisdn\":\"+491701234567\"}]", products.toString());
    }

    /**
     * Builds an order for product v15 with the given request type, a phone number and a payment
     * method, so each test changes only what it is about.
     */
    private Order order(String requestType) {
        Order order = new Order(new ProductDto("v15", new BigDecimal(1500), "15", null, BigDecimal.ZERO, requestType),
                new ProviderDto("vodafone", "", new CategoryDto[0], "Vodafone"));
        order.setPhoneNumber("+491701234567");
        order.setPaymentMethod(new PaymentMethodDto(true, BigDecimal.ZERO, "ideal"));
        return order;
    }

    private static JsonObject params(Order order) {
        // Serialises the order as CreateOrderRequest does and keeps only the params object of its
        // envelope.
        String body = new CreateOrderRequest(order, 99L).getBodyString();
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("params");
    }
}
