/*
 * Turns one Order into the params of an "order.create" call, whose reply is parsed as UrlResponse.
 * It adds the payment method name, a products array and an options object. The array holds the
 * main product and, when the order carries a discount, a second discount entry. The options object
 * merges the payment method's own params with the gift flag, the country code and the time the
 * terms were accepted.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;
import net.cytenix.alphacomm.utils.Utils;

public class CreateOrderRequest extends SessionRequest<UrlResponse> {

    public static final String JSON_PAYMENT = "payment";
    public static final String JSON_PRODUCTS = "products";
    public static final String JSON_PRODUCT = "product";
    public static final String JSON_MSISDN = "msisdn";
    public static final String JSON_DISCOUNT_PRODUCT = "discount";
    public static final String JSON_DISCOUNT_CODE = "discountCode";
    public static final String JSON_OPTIONS = "options";
    public static final String JSON_IS_GIFT = "isGift";
    public static final String JSON_COUNTRY_CODE = "countryCode";
    public static final String JSON_TERMS_TIMESTAMP = "termsDateTime";

    private final Order mOrder;
    private final long mTermsAcceptedTimestamp;

    public CreateOrderRequest(@NonNull Order order, long termsAcceptedTimestamp) {
        mOrder = order;
        mTermsAcceptedTimestamp = termsAcceptedTimestamp;
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Runs first so that the params SessionRequest adds go into the same object, ahead of the
        // order fields.
        super.fillParams(paramsObject);

        paramsObject.addProperty(JSON_PAYMENT, mOrder.getPaymentMethod().getName());

        JsonObject product = new JsonObject();
        product.addProperty(JSON_PRODUCT, mOrder.getProduct().getName());

        // The phone number goes out only for products that need it or for orders
        // Utils.isDirectOrder accepts; otherwise the product entry has just its name.
        if (mOrder.getProduct().requiresMsisdn() || Utils.isDirectOrder(mOrder)) {
            product.addProperty(JSON_MSISDN, mOrder.getPhoneNumber());
        }

        JsonArray products = new JsonArray();
        products.add(product);

        // A discount becomes its own product entry named "discount", for example
        // [{"product":"P"},{"product":"discount","discountCode":"C"}].
        if (mOrder.getDiscount() != null) {
            JsonObject discountProduct = new JsonObject();
            discountProduct.addProperty(JSON_PRODUCT, JSON_DISCOUNT_PRODUCT);
            discountProduct.addProperty(JSON_DISCOUNT_CODE, mOrder.getDiscount().getDiscountCode());
            products.add(discountProduct);
        }

        paramsObject.add(JSON_PRODUCTS, products);

        // The map must not be null, because its entrySet is iterated directly.
        Map<String, String> optionsMap = mOrder.getPaymentMethodParams();
        JsonObject options = new JsonObject();
        for (Map.Entry<String, String> entry : optionsMap.entrySet()) {
            options.addProperty(entry.getKey(), entry.getValue());
        }

        // These keys are added after the payment params, so a payment param named isGift,
        // countryCode or termsDateTime is replaced by these values.
        options.addProperty(JSON_IS_GIFT, mOrder.isGift());
        options.addProperty(JSON_COUNTRY_CODE, mOrder.getCountryCode());
        options.addProperty(JSON_TERMS_TIMESTAMP, mTermsAcceptedTimestamp);

        paramsObject.add(JSON_OPTIONS, options);
    }

    @Override
    protected String getMethodName() {
        return "order.create";
    }
}
