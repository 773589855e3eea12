package net.cytenix.alphacomm.network.dto;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * What a delivered product produced: a top-up code and/or a file.
 */
public interface DeliveryResult extends Parcelable, Serializable {

    String getValue();

    String getFileContent();

    String getFileMimetype();

    String getFileExtension();
}
