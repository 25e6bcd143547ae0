package com.landeria.instamusic.util;

public class ConversionUtils {

    /**
     * Return null if the text is not a valid integer
     */
    public static Integer getInteger(String text) {
        Integer ret = null;
        try {
            // A null or non-numeric text makes parseInt throw NumberFormatException, so null is
            // returned.
            ret = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {

        }
        return ret;
    }

    public static int percentageToDecimalCode(int p) {
        // Maps 0 to 100 onto a 0 to 255 range. For example, 100 gives 255, 50 gives 127, and 0
        // gives 0.
        float f = ((float) p / 100 * 256) - 1;
        return Math.max((int) f, 0);
    }

    public static String getExtension(String fileName) {
        // With no dot, lastIndexOf is -1 and the whole name is returned. For example, "song.mp3"
        // gives "mp3" and "README" gives "README".
        int dotposition = fileName.lastIndexOf(".");
        String ext = fileName.substring(dotposition + 1, fileName.length());
        return ext;
    }

}
