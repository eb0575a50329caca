/*
 * String helpers: pulling a handle out of social-profile URLs, reading a raw resource as text,
 * parsing comma-separated numbers into fixed three-slot arrays, and splitting a full name into
 * first and last parts.
 */
package com.solvovex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

    private static final String TAG = "StringUtils";

    public static String getUserFromUrl(String url) {

        if (url.contains("facebook")) {
            url = url.replace("https://www.facebook.com/", "");
            url = removeLastSlash(url);
            url = url.replace("https://facebook.com/", "");
            return url;
        } else if (url.contains("twitter")) {
            url = url.replace("https://www.twitter.com/", "");
            url = removeLastSlash(url);
            return url;
        } else if (url.contains("instagram")) {
            url = url.replace("https://www.instagram.com/", "");
            url = removeLastSlash(url);
            return url;
        } else {

            return "solvovex";
        }

    }

    /**
     * Strips just one trailing slash, so "name//" becomes "name/".
     */
    private static String removeLastSlash(String url) {

        if (url.endsWith("/")) {

            if (url == null || url.length() == 0) {
                return null;
            }

            return url.substring(0, url.length() - 1);
        }

        return url;

    }

    /**
     * Rejects only null and the empty string, so a string of spaces counts as valid.
     */
    public static boolean isValidMetadataField(final String metadataField) {
        return metadataField != null && !metadataField.equalsIgnoreCase("");
    }

    /**
     * Every line gets '\n' appended, including the last one even if the resource had no trailing
     * newline. On IOException the partly read text is dropped and null is returned.
     */
    public static String readRawTextFile(Context ctx, int resId) {

        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();
        String line;

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    /**
     * The result always has three slots. Missing parts stay 0 and unparsable parts become 0, and
     * callers must pass at most three values. Integer.valueOf does not trim, so "1, 2" gives [1,
     * 0, 0].
     */
    public static int[] splitParamsToIntArray(String paramsStr) {
        int[] paramsOut = new int[3];
        String[] parts = paramsStr.split(",");
        for (int i = 0; i < parts.length; i++) {
            paramsOut[i] = convertSingleParamToInt(parts[i]);
        }
        return paramsOut;
    }

    /**
     * This works like the int version, but Float.valueOf trims whitespace, so "1, 2.5" gives [1.0,
     * 2.5, 0.0].
     */
    public static float[] splitParamsToFloatArray(String paramsStr) {
        float[] paramsOut = new float[3];
        String[] parts = paramsStr.split(",");
        for (int i = 0; i < parts.length; i++) {
            paramsOut[i] = convertSingleParamToFloat(parts[i]);
        }
        return paramsOut;
    }

    private static int convertSingleParamToInt(String paramStr) {
        int convertedValue;

        try {
            convertedValue = Integer.valueOf(paramStr);
        } catch (Exception e) {
            return 0;
        }

        return convertedValue;
    }

    private static float convertSingleParamToFloat(String paramStr) {
        float convertedValue;

        try {
            convertedValue = Float.valueOf(paramStr);
        } catch (Exception e) {
            return 0.0F;
        }

        return convertedValue;
    }

    public static String getFirstName(String inputString) {

        // Leading whitespace produces an empty first element, so " Ann Lee" yields "".
        String words[] = inputString.split("\\s+");

        return words[0];

    }

    public static String getLastName(String inputString) {

        // Words after the first are rejoined with single spaces, so "Ann  Marie Lee" gives "Marie
        // Lee" and a single word gives "".
        String words[] = inputString.split("\\s+");

        String lastnames[] = new String[words.length - 1];

        //get all items after first name into a new array
        StringBuilder lastname = new StringBuilder();

        if (words.length > 1) {
            for (int i = 1; i < words.length; i++) {

                lastnames[i - 1] = words[i];

                lastname.append(words[i]);

                if (i < words.length - 1) {
                    lastname.append(" ");
                }

            }
        }

        LogService.log("lastnames", "ln=" + lastnames + "   laname = " + lastname);
        return lastname.toString();

    }

}
