/*
 * Percent-encodes text as UTF-8 form data: letters, digits and . - * _ stay, a space becomes +,
 * and every other byte becomes % and two upper-case hex digits.
 */
package app.net;

import java.io.UnsupportedEncodingException;

public final class UrlEncoder {

    private static final String HEX = "0123456789ABCDEF";

    // application/x-www-form-urlencoded, UTF-8
    public static String encode(final String s)
            throws UnsupportedEncodingException {
        final byte[] bytes = s.getBytes("UTF-8");
        final StringBuffer out = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masks the signed byte to 0..255; without it the byte 0xC3 would be -61 and index HEX
            // out of range instead of giving %C3.
            final int b = bytes[i] & 0xFF;
            if (((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z'))
                    || ((b >= '0') && (b <= '9')) || (b == '.') || (b == '-')
                    || (b == '*') || (b == '_')) {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append(HEX.charAt(b >> 4))
                        .append(HEX.charAt(b & 0xF));
            }
        }
        return out.toString();
    }
}
