/*
 * Robolectric tests that build the app's own views on the application context and check them only
 * through what a user would see or trigger: product titles, field errors, listener callbacks,
 * checked radio buttons and view visibility. Category JSON is parsed with the app's Gson factory,
 * so the DTOs get the fields the views read. The category panel is checked for the titles it
 * writes into a category's products and for how it turns a typed custom amount into a product. The
 * payment form's fields are checked for validating input and writing request parameters. The
 * rating bar and the loading-state view are checked for how clicks and loading events change them.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.payment.CountriesAdapter;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;
import net.cytenix.alphacomm.shop.product.CategoryView;

import static net.cytenix.alphacomm.utils.ValuesFormatter.formatMoney;
import static org.junit.Assert.*;

/**
 * The shop's category panel (custom amount, product titles), the payment form's fields, and the
 * rating and loading views.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * The application context is used by every view in these tests, and getString on it supplies
     * the exact texts the views are expected to show.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = GsonFactory.create();

    @Test
    public void categoryPanelTurnsAnAmountInRangeIntoAProduct() {
        // min 500 and max 10000 are in cents, which is why the expected error further down names 5
        // and 100 in money. category() adds a single product worth 1500, so ':price' should become
        // 15.
        CategoryDto topUp = category("'title':'Aufladen :price','products-range':{'id_prefix':'v-','min':500,'max':10000,"
                + "'requestType':'" + ProductDto.PRODUCT_WITH_MSISDN + "'}");
        ProviderDto provider = new ProviderDto("vodafone", "", new CategoryDto[]{topUp}, "Vodafone");
        // A one-element array, because the anonymous listener can only write into an effectively
        // final variable. It stays null until the panel accepts an amount.
        final ProductDto[] selected = new ProductDto[1];
        CategoryView panel = new CategoryView(context);
        panel.setOnProductSelectedListener(new CategoryView.OnProductSelectedListener() {
            @Override
            public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto p) {
                selected[0] = product;
            }
        });
        // The assertion reads the title from the DTO after setData, which shows that setData
        // rewrites the titles of the category's own products in place.
        panel.setData(topUp, provider, false);
        String fifteen = formatMoney(context, new BigDecimal(15), 0).toString();
        assertEquals("Aufladen " + fifteen, topUp.getProducts()[0].getTitle());

        EditText input = (EditText) panel.findViewById(R.id.custom_amount_input);
        // "4,99" is below the 5 minimum, "100.01" is above the 100 maximum and "zehn" is not a
        // number. All three must produce the same out-of-range error, and none of them may reach
        // the listener.
        for (String outside : new String[]{"4,99", "100.01", "zehn"}) {
            input.setText(outside);
            panel.findViewById(R.id.custom_amount_submit).performClick();
            assertEquals(context.getString(R.string.custom_amount_out_of_range, formatMoney(context, new BigDecimal(5)),
                    formatMoney(context, new BigDecimal(100))), input.getError().toString());
            assertNull(selected[0]);
        }
        // "12,5" is accepted with a comma as the decimal separator. It becomes 1250 cents, so the
        // product is named with the range's id_prefix as "v-1250". BigDecimal.equals compares
        // scale, so the price must be exactly 12.5 and not 12.50. requiresMsisdn comes from the
        // range's requestType.
        input.setText("12,5");
        panel.findViewById(R.id.custom_amount_submit).performClick();
        // The error set by the earlier rejected inputs must be cleared once an input is accepted.
        assertNull(input.getError());
        assertEquals("v-1250", selected[0].getName());
        assertEquals(new BigDecimal("12.5"), selected[0].getPrice());
        assertTrue(selected[0].requiresMsisdn());

        // Without a title the products are named after the category's friendly name.
        CategoryDto codes = category("'friendly-name':'Guthabencode'");
        // A friendly name without ':price' is used as the product title unchanged.
        panel.setData(codes, provider, false);
        assertEquals("Guthabencode", codes.getProducts()[0].getTitle());
        CategoryDto priced = category("'friendly-name':'Jetzt :price'");
        panel.setData(priced, provider, false);
        // With 'Jetzt :price' as the friendly name, the expected title is only the formatted
        // price, with no "Jetzt" before it.
        assertEquals(fifteen, priced.getProducts()[0].getTitle());
    }

    @Test
    public void paymentFormFields() {
        // The layout is inflated with no parent, and the fields find their views in it by id, for
        // example field_msisdn.
        ViewGroup form = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f_payment_method_fields, null);
        Order order = new Order(new ProductDto("v15", new BigDecimal(1500), "15", null, BigDecimal.ZERO, null),
                new ProviderDto("vodafone", "", new CategoryDto[0], "Vodafone"));
        order.setPhoneNumber("0170 123");
        // Single quotes are swapped for double quotes so the JSON can be written without escaping.
        // category() does the same.
        BankDto[] banks = gson.fromJson("[{'id':'INGBNL2A','name':'ING'}]".replace('\'', '"'), BankDto[].class);
        // A TreeMap keeps the keys sorted, so the expected toString of the written parameters is
        // always in the same order.
        Map<String, String> params = new TreeMap<>();
        // "0170 123" is rejected. writeValue returns false and puts an incorrect_phone error,
        // formatted with "DE", on the msisdn input.
        assertFalse(FieldsIds.createPaymentMethodField("msisdn", form, null, order).writeValue(params));
        assertEquals(context.getString(R.string.incorrect_phone, "DE"),
                ((EditText) form.findViewById(R.id.field_msisdn)).getError().toString());
        order.setPhoneNumber("01701234567");
        for (String id : new String[]{"msisdn", "countrycode", "bank"}) {
            assertTrue(FieldsIds.createPaymentMethodField(id, form, banks, order).writeValue(params));
        }
        // countrycode is written as DE without any input from the test, and bank takes the id of
        // the single bank passed in.
        assertEquals("{bank=INGBNL2A, countrycode=DE, msisdn=01701234567}", params.toString());
        // A bank field with no bank list gives null, and "iban" gives null even when banks are
        // passed.
        assertNull(FieldsIds.createPaymentMethodField("bank", form, null, order));
        assertNull(FieldsIds.createPaymentMethodField("iban", form, banks, order));

        // The country list checks the default country's row only, also in a recycled row.
        CountriesAdapter countries = new CountriesAdapter(context, BuildConfig.APP_LOCALE, Locale.GERMANY);
        int de = countries.getSelectedIndex();
        assertEquals("DE", countries.getSelected().getCountry());
        LinearLayout parent = new LinearLayout(context);
        View row = countries.getView(de, null, parent);
        assertTrue(((RadioButton) row.findViewById(android.R.id.toggle)).isChecked());
        // The checked row is passed back in as convertView for the next country. The radio button
        // must come back unchecked, or a reused row would stay checked.
        row = countries.getView(de + 1, row, parent);
        assertFalse(((RadioButton) row.findViewById(android.R.id.toggle)).isChecked());
    }

    @Test
    public void smileyRatingAndLoadingStates() {
        SmileyBar smileys = new SmileyBar(context);
        // The rating starts at 0. Child indexes count from 0 while ratings count from 1, so child
        // 2 gives rating 3. Clicking a lower child lowers the rating again.
        assertEquals(0, smileys.getRating());
        smileys.getChildAt(2).performClick();
        assertEquals(3, smileys.getRating());
        smileys.getChildAt(0).performClick();
        assertEquals(1, smileys.getRating());

        NoInternetView state = new NoInternetView(context);
        TextView message = (TextView) state.findViewById(R.id.no_internet_message);
        state.onDataLoadingStarted();
        // View.VISIBLE is 0 and View.GONE is 8. "0 8 8" therefore means only the progress bar is
        // showing, and "8 0 0" means the message and the retry button are showing.
        assertEquals("0 8 8", shown(state));
        state.onDataLoadingFailed(new ErrorInfo(-1, "timeout"));
        assertEquals("8 0 0", shown(state));
        // With code -1 the generic no-connection text is shown instead of the message "timeout".
        // Code 505 with an empty message gives unhandled_error. Code 503 shows its own message.
        assertEquals(context.getString(R.string.no_internet_connection), message.getText().toString());
        state.onDataLoadingFailed(new ErrorInfo(505, ""));
        assertEquals(context.getString(R.string.unhandled_error), message.getText().toString());
        state.onDataLoadingFailed(new ErrorInfo(503, "Code ungültig"));
        assertEquals("Code ungültig", message.getText().toString());
        state.onDataLoadingSucceeded();
        assertEquals(View.GONE, state.getVisibility());
    }

    /**
     * Every category built here has the single product c15 with amount 1500, which is where the
     * expected price of 15 in the titles comes from.
     */
    private CategoryDto category(String fields) {
        return gson.fromJson(("{" + fields + ",'products':[{'name':'c15','amount':1500}]}").replace('\'', '"'), CategoryDto.class);
    }

    /** Visibility of progress bar, message and retry button. */
    private static String shown(View state) {
        // The three visibility codes are joined with spaces, in the order progress bar, message,
        // retry button.
        return state.findViewById(R.id.progress_bar).getVisibility() + " " + state.findViewById(R.id.no_internet_message).getVisibility()
                + " " + state.findViewById(R.id.try_again).getVisibility();
    }
}
