/*
 * Checked exception that carries only a message, used by the blur package.
 */
package com.fenvafen.instaapi.blur;

public class BlurKitException extends Exception {
    public BlurKitException(String message) {
        super(message);
    }
}
