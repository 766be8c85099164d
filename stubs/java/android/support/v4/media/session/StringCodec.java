/*
 * Stand-in for the app's hidden-string decoder. The storage credentials are hidden by the code;
 * this stand-in decodes nothing and hands each text on as it is (the storage stand-in ignores
 * signatures, so the texts need not be real keys).
 */
package android.support.v4.media.session;

public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String text) {
        return text;
    }
}
