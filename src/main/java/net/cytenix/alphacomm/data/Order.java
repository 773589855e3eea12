/*
 * Holds everything the purchase flow collects for one order, and is saved whole through
 * SharedPreferenceHelper. Two constructors cover the two sources: a product picked in the shop, or
 * an order from the server's history, whose lines are turned into service costs and a discount.
 * After the payment, restoreFromDeeplink matches the deep link against the saved order. update
 * then takes over the id and the delivery result that the server reports. The static deep-link
 * helpers read the token and strip its value for logging.
 */
package net.cytenix.alphacomm.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.ToolbarActivity;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Utils;

/**
 * An order as the user puts it together: product, number, payment method and its params, discount,
 * gift flag and country. It is saved before the payment page opens, so the deep link that the
 * payment ends with finds it again.
 */
public class Order implements Serializable {

    /**
     * One preference key for the saved order, so restoreFromDeeplink can only ever find one order.
     */
    private static final String SAVED_ORDER = "order";
    /**
     * Query parameter names read from the payment's deep link.
     */
    private static final String DEEPLINK_ORDER_ID = "orderId";
    private static final String DEEPLINK_TOKEN = "token";

    private long mId;
    private ProductDto mProduct;
    @Nullable
    private String mPhoneNumber;
    private PaymentMethodDto mPaymentMethod;
    private PaymentMethodDto[] mAllPaymentMethods;
    /**
     * Starts as an empty map, so getPaymentMethodParams has a map before any params are set.
     */
    private Map<String, String> mPaymentMethodParams = new HashMap<>();
    @Nullable
    private DiscountValidationResultDto mDiscount;
    @Nullable
    private ServiceCosts mServiceCosts;
    private boolean mIsGift;
    @Nullable
    private String mCountryCode;
    @Nullable
    private String mDelivery;
    private boolean mIsAutoTopUp;
    private boolean mIsDeliveryScreenShown;

    /**
     * A product without an image of its own shows the provider's.
     */
    public Order(@NonNull ProductDto product, @NonNull ProviderDto provider) {
        mProduct = product;
        product.getImage(provider);
    }

    /**
     * An order from the history: service and discount lines become the order's costs and discount.
     */
    public Order(@NonNull Context context, @NonNull OrderDto orderDto) {
        mId = orderDto.getOrderId();
        OrderProductDto coreProduct = orderDto.getCoreProduct();
        if (coreProduct != null) {
            mProduct = new ProductDto(coreProduct);
            mDelivery = coreProduct.getDelivery();
            // A service cost is made only when the core product's service amount is above zero;
            // zero leaves mServiceCosts null.
            if (coreProduct.getServiceAmount().signum() > 0) {
                mServiceCosts = new ServiceCosts(context.getString(R.string.service_cost_title),
                        coreProduct.getServiceAmount().intValue());
            }
        }
        mPhoneNumber = orderDto.getMsisdn();
        if (orderDto.getPaymentMethod() != null) {
            mPaymentMethod = new PaymentMethodDto(orderDto.getPaymentMethod());
        }
        mIsGift = orderDto.isGift();
        // Later lines win: a service line replaces a service cost taken from the core product, and
        // of several discount lines the last one is kept.
        for (OrderProductDto line : orderDto.getNonCoreProducts()) {
            if (line.isService()) {
                mServiceCosts = new ServiceCosts(context.getString(R.string.service_cost_title),
                        line.getAmount().intValue());
            } else if (line.isDiscount()) {
                // abs makes the discount positive whatever the line's sign: a line of -5 and a
                // line of 5 both give a discount of 5.
                mDiscount = new DiscountValidationResultDto(null, line.getAmount().abs().longValue(),
                        line.getTitle());
            }
        }
    }

    /**
     * Takes over what the server reports after the payment: the id, the delivery and its result.
     */
    public void update(@NonNull OrderDto orderDto) {
        // The id is always taken; the delivery and the result only when the server sent a core
        // product. The result is set on mProduct, which has to be set by then.
        mId = orderDto.getOrderId();
        OrderProductDto coreProduct = orderDto.getCoreProduct();
        if (coreProduct != null) {
            mDelivery = coreProduct.getDelivery();
            mProduct.setResult((DeliveryResultDto) coreProduct.getResult());
        }
    }

    public void save(@NonNull Context context) {
        new SharedPreferenceHelper(context).write(SAVED_ORDER, this);
    }

    /**
     * The saved order, when the deep link names it (a link without an order id takes the saved
     * one). Another order id is tracked and gives null.
     */
    @Nullable
    public static Order restoreFromDeeplink(@NonNull Context context, @NonNull ToolbarActivity tracker,
                                            @NonNull String deepLink) {
        Order order = new SharedPreferenceHelper(context).get(SAVED_ORDER, Order.class);
        Long orderId = Utils.getUrlParameterLong(deepLink, DEEPLINK_ORDER_ID);
        // With a saved order 42, a link naming 42 returns it, while one naming 41 is tracked and
        // gives null. A link without the parameter returns whatever order is saved.
        if (order == null || (orderId != null && orderId != order.getId())) {
            // The link is tracked with the value of its token removed.
            tracker.trackEvent("in_app_error_deeplink_order_not_found", removeTokenFromDeeplink(deepLink));
            return null;
        }
        return order;
    }

    /**
     * The session token that the deep link carries beside the order id.
     */
    @Nullable
    public static String getTokenFromDeeplink(@NonNull String deepLink) {
        return Utils.getUrlParameterString(deepLink, DEEPLINK_TOKEN);
    }

    /**
     * The deep link as logs and analytics get it: the value of its session token is left out.
     */
    @Nullable
    public static String removeTokenFromDeeplink(@Nullable String deepLink) {
        // Keeps the separator and the parameter name and drops the value up to the next & or #: a
        // query of orderId=5&token=abc&x=1 becomes orderId=5&token=&x=1. replaceAll strips every
        // token parameter, not just the first.
        return deepLink == null ? null : deepLink.replaceAll("([?&]" + DEEPLINK_TOKEN + "=)[^&#]*", "$1");
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public ProductDto getProduct() {
        return mProduct;
    }

    @Nullable
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(@Nullable String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public PaymentMethodDto getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(PaymentMethodDto paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public void setAllPaymentMethod(PaymentMethodDto[] paymentMethods) {
        mAllPaymentMethods = paymentMethods;
    }

    @NonNull
    public Map<String, String> getPaymentMethodParams() {
        return mPaymentMethodParams;
    }

    public void setPaymentMethodParams(@NonNull Map<String, String> paymentMethodParams) {
        mPaymentMethodParams = paymentMethodParams;
    }

    @Nullable
    public DiscountValidationResultDto getDiscount() {
        return mDiscount;
    }

    public void setDiscount(@Nullable DiscountValidationResultDto discount) {
        mDiscount = discount;
    }

    @Nullable
    public ServiceCosts getServiceCosts() {
        return mServiceCosts;
    }

    public void setServiceCosts(@Nullable ServiceCosts serviceCosts) {
        mServiceCosts = serviceCosts;
    }

    public boolean isGift() {
        return mIsGift;
    }

    public void setAsGift(boolean isGift) {
        mIsGift = isGift;
    }

    @Nullable
    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(@Nullable String countryCode) {
        mCountryCode = countryCode;
    }

    @Nullable
    public String getDelivery() {
        return mDelivery;
    }

    public boolean isAutoTopUp() {
        return mIsAutoTopUp;
    }

    public boolean isDeliveryScreenShown() {
        return mIsDeliveryScreenShown;
    }

    public void setIsDeliveryScreenShown(boolean isDeliveryScreenShown) {
        mIsDeliveryScreenShown = isDeliveryScreenShown;
    }

    @Override
    public String toString() {
        // Leaves out all payment methods, the service costs and the auto top-up and
        // delivery-screen flags.
        return Order.class.getSimpleName() + "{mId=" + mId +
                ", mProduct=" + mProduct +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mPaymentMethodParams=" + mPaymentMethodParams +
                ", mDiscount=" + mDiscount +
                ", mIsGift=" + mIsGift +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mDelivery='" + mDelivery + '\'' +
                '}';
    }
}
