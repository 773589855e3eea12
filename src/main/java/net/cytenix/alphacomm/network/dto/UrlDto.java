package net.cytenix.alphacomm.network.dto;

/**
 * A page to open (a payment or account form); for a created order also its id.
 */
public class UrlDto {

    private String mUrl;
    private long mOrderId;

    public String getUrl() {
        return mUrl;
    }

    public long getOrderId() {
        return mOrderId;
    }
}
