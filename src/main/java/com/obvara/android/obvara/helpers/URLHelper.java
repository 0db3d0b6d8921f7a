package com.obvara.android.obvara.helpers;

public class URLHelper {

    public static String getMinimunURL(final String url) {
        String finalURL = url;
        if (finalURL.contains("www.vimeo.com")) {
            finalURL = finalURL.replace("www.", "");
        } else if (finalURL.contains("youtube.com")) {
            if (finalURL.contains("www.")) {
                finalURL = finalURL.replace("www.", "");
            }
            finalURL = finalURL.replace("youtube.com", "youtu.be");
            if (finalURL.contains("/watch?v=")) {
                finalURL = finalURL.replace("/watch?v=", "/");
            }
            if (finalURL.contains("/v/")) {
                finalURL = finalURL.replace("/v/", "/");
            }
            int index = nthLastIndexOf(finalURL, '&', 1);
            // Requires the '&' to sit past index 10, so an ampersand inside the scheme and host
            // part never truncates the link.
            if (index > 10) {
                finalURL = finalURL.substring(0, index);
            }
            if (finalURL.contains("https")) {
                finalURL = finalURL.replace("https", "http");
            }
        }

        return finalURL;
    }

    /**
     * Returns the index of the nth occurrence of ch counted from the end, or -1 for null text, nth
     * below 1, or too few occurrences; e.g. "a&b&c" with nth 2 gives 1.
     */
    private static int nthLastIndexOf(
            final String text,
            final char ch,
            int nth
    ) {
        if (text == null || nth < 1) {
            return -1;
        }
        int pos = text.length();
        while (nth-- > 0 && pos != -1) {
            // Steps back one position first so each search starts before the occurrence just
            // found.
            --pos;
            pos = text.lastIndexOf(ch, pos);
        }
        return pos;
    }
}
