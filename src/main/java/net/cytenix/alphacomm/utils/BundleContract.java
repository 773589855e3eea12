/*
 * Holds string key constants so that the code writing a value and the code reading it use the same
 * literal. Only the string values matter at runtime: renaming a constant keeps its key, but
 * changing a value means data written under the old key is no longer found.
 */
package net.cytenix.alphacomm.utils;

public class BundleContract {
    public static final String ORDER = "order";
    public static final String URL = "url";
    public static final String ORDERS = "orders";
    public static final String PROVIDER = "provider";
    public static final String PROVIDERS = "providers";
    public static final String BANKS = "banks";
    public static final String WITH_HEADER = "with_header";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String NO_HISTORY = "no_history";
    public static final String DATA = "data";
    public static final String LOCALE = "locale";
    public static final String IS_FROM_CONTACTS = "is_from_contacts";
    public static final String PAYMENT_METHODS = "payment_methods";
    public static final String HAS_MENU = "has_menu";
    public static final String OPERATIONS = "operations";
    public static final String BANNER_INFO = "banner_info";
    /**
     * The key text is "auto_top_up_items", not the constant's name, and lookups match this value
     * exactly.
     */
    public static final String AUTO_POPUP_ITEMS = "auto_top_up_items";
    public static final String PAYMENT_METHOD_FIELDS = "payment_method_fields";
    public static final String TITLE = "title";
    public static final String AUTO_POPUP = "auto_popup";
    public static final String SHOULD_LOAD_PRODUCTS = "should_load_products";
    public static final String DELIVERY_MODE = "delivery_mode";
    public static final String FAILURE_URL = "failure_url";
    public static final String SUCCESSFUL_URL = "successful_url";
    public static final String IS_SINGLE_BRAND_APP = "is_single_brand_app";
    /**
     * Unlike the other values this one is upper case, and key matching is case-sensitive.
     */
    public static final String DISCOUNT = "DISCOUNT";
    /**
     * The stored key is "expiry_time", whatever the constant is called.
     */
    public static final String EXPIRE_TIME = "expiry_time";
    public static final String EMAIL_SENT = "email_sent";

    public static final String STATUS_CHECKING = "status_checking";

    /**
     * The private constructor stops instantiation; only the static fields are meant for use.
     */
    private BundleContract() {
        //utility class
    }
}
