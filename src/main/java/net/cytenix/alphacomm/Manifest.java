package net.cytenix.alphacomm;

public final class Manifest {
  public static final class permission {
    /**
     * Permission used to ensure that only this app can receive its
     * messages.
     */
    public static final String C2D_MESSAGE = "net.cytenix.alphacomm.vodafone_de.permission.C2D_MESSAGE";
  }
}
