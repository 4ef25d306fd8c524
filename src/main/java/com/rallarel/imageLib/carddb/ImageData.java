/*
 * Serializable holder for one raw byte array in its public data field.
 */
package com.rallarel.imageLib.carddb;

import java.io.Serializable;

public class ImageData implements Serializable {

    public byte[] data;

}
