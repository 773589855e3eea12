/*
 * Stores an OrdersResponse's payload under its request and reads it back for an equal request. The
 * test checks that error answers are refused, that each page has its own key, and that an entry
 * expires between nine and eleven minutes of simulated time. The package is instrumented so the
 * cache's clock follows ShadowSystemClock.
 */
package net.cytenix.alphacomm.network.executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.GetOrdersRequest;
import net.cytenix.alphacomm.network.responses.OrdersResponse;

import static org.junit.Assert.*;

/**
 * The cache answers the same request (same body) for ten minutes, never stores an error answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.cytenix.alphacomm.network.executor")
public class ResponseCacheTest {

    @Test
    public void keepsPayloadsTenMinutesAndNoErrors() {
        ResponseCache cache = new ResponseCache();
        OrdersResponse ok = GsonFactory.create().fromJson("{\"result\":{\"orders\":[]}}", OrdersResponse.class);
        // The unquoted keys parse leniently. This answer has both a payload and an error code, and
        // the error alone makes putValue refuse it and return false.
        OrdersResponse error = GsonFactory.create().fromJson("{result:{orders:[]},error:{code:600}}", OrdersResponse.class);

        assertFalse(cache.putValue(new GetOrdersRequest(0, 20), error));
        assertNull(cache.getValue(new GetOrdersRequest(0, 20)));

        assertTrue(cache.putValue(new GetOrdersRequest(0, 20), ok));
        assertSame(ok.getPayload(), cache.getValue(new GetOrdersRequest(0, 20)));
        // Offset 1 instead of 0 gives a different body, hence a different key and a miss.
        assertNull(cache.getValue(new GetOrdersRequest(1, 20)));

        // After 9 minutes the entry is still inside its ten; after 11 in all it is gone.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        assertSame(ok.getPayload(), cache.getValue(new GetOrdersRequest(0, 20)));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertNull(cache.getValue(new GetOrdersRequest(0, 20)));
    }
}
