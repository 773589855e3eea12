package net.cytenix.alphacomm.network.dto;

/**
 * The answer to a registration. The app reads nothing of it: it logs in next.
 */
public class RegistrationInfo {
}
