package com.welralia.util.string;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on user-entered names.
 */
public final class StringUtils {
    /** A mainland mobile number: 11 digits starting 13-19. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    private StringUtils() {
    }

    /**
     * Checks a nickname; type 1 asks whether it holds a mobile number (which the callers then
     * mask). Other types find nothing.
     */
    public static Boolean checkNickName(String nickName, int type) {
        return type == 1 && nickName != null && PHONE.matcher(nickName).find();
    }

    /** The mobile numbers in the text, in order (a List, so toString gives "[n1, n2]"). */
    public static List<String> checkGetPhone(String text) {
        List<String> phones = new ArrayList<>();
        if (text == null) return phones;
        Matcher matcher = PHONE.matcher(text);
        while (matcher.find()) {
            phones.add(matcher.group());
        }
        return phones;
    }

    /** The text without "[" and "]". */
    public static String replaceBracket(String text) {
        return text.replace("[", "").replace("]", "");
    }
}
