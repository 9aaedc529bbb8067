/*
 * Stand-in: the app keeps its link strings encoded, and the real decoder is not part of this build.
 * This stand-in decodes nothing; it hands each string on unchanged, so links.xml holds plain URLs.
 */
package app.image;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decrypt(String text) {
        return text;
    }
}
