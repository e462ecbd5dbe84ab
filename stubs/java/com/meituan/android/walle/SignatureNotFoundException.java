// Stand-in for Walle (com.meituan.android.walle), written for this project from the calls its code makes.
package com.meituan.android.walle;

/** The APK has no APK Signature Scheme v2 signing block to carry a channel. */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
