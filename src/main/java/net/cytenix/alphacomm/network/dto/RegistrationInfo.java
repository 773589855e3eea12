package net.cytenix.alphacomm.network.dto;

public class RegistrationInfo {

    private String mEmail;

    public String getEmail() {
        return mEmail;
    }
}
