/*
 * Builds a readable device name from the build manufacturer and model, capitalising the first
 * letter of each word.
 */
package com.velvevo.tracker.Utils;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
        public static String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // If the model already starts with the manufacturer (case-sensitive), the manufacturer
            // is not repeated; otherwise it is prefixed with a space.
            if (model.startsWith(manufacturer)) {
                return capitalizeWords(model);
            } else {
                return capitalizeWords(manufacturer) + " " + model;
            }
        }
        /**
         * Uppercases the first letter after the start or after any whitespace, leaving other
         * characters as they are. The flag stays set across non-letters, so "1st gen" becomes "1St
         * Gen". Null or empty input is returned unchanged.
         */
        private static String capitalizeWords(String s) {
            if (TextUtils.isEmpty(s)) {
                return s;
            }
            char[] arr = s.toCharArray();
            boolean capitalizeNext = true;

            StringBuilder phrase = new StringBuilder();
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }

            return phrase.toString();
        }
}
