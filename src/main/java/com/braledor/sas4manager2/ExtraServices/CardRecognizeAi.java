package com.braledor.sas4manager2.ExtraServices;

import com.braledor.sas4manager2.Services.ReplaceArabicNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Picks the card pins out of the text recognised on a picture of cards, line by line, in reading order, each pin once.
 * <ul>
 * <li>A pin is a number of MIN_PIN to MAX_PIN digits (the shortest pin a series can have is 4). The recogniser often
 * splits it into groups ("1111 2222 3333 4444", "1111-2222-3333-4444"): groups of up to 4 digits are joined while they
 * keep the first group's length (the last may be shorter), so "75 1111 2222" stays "75" and "11112222".</li>
 * <li>Letters that the recogniser takes for digits are read as digits inside a word that also holds digits, or
 * in a whole group of them within a split pin (O o D as 0, I l | as 1, S as 5, B as 8, Z as 2); Arabic-Indic digits
 * as digits.</li>
 * <li>Left out: dates and times, and the numbers after a label of something else (serial, value, price, expiry,
 * phone...) up to the next pin label (pin, card, code, number) on the same line.</li>
 * </ul>
 */
public class CardRecognizeAi {

    static final int MIN_PIN = 4, MAX_PIN = 20;
    /** A group this long or shorter may be one part of a split pin. */
    private static final int MAX_GROUP = 4;

    private static final Set<String> PIN_LABELS = new HashSet<>(Arrays.asList(
            "pin", "card", "code", "number", "no", "رقم", "الرقم", "الكارت", "البطاقة"));
    private static final Set<String> OTHER_LABELS = new HashSet<>(Arrays.asList(
            "serial", "s/n", "sn", "s.n", "sr", "id", "value", "price", "amount", "exp", "expiry", "expires",
            "expiration", "valid", "date", "tel", "phone", "call", "mobile", "تسلسل", "التسلسل", "تسلسلي", "السعر",
            "القيمة", "الفئة", "هاتف"));
    private static final Pattern DATE_OR_TIME = Pattern.compile(
            "\\d{1,4}[-/.]\\d{1,2}[-/.]\\d{1,4}|\\d{1,2}:\\d{2}(:\\d{2})?");
    private static final String DIGIT_LOOKALIKES = "OoDIl|SBZ";
    private static final String AS_DIGITS = "000111582";

    public static ArrayList<String> startCollectingData(String recognisedText) {
        ArrayList<String> pins = new ArrayList<>();
        if (recognisedText == null) return pins;
        for (String line : ReplaceArabicNumbers.REPLACE(recognisedText).split("\\r?\\n")) {
            new LineReader(pins).read(line);
        }
        return pins;
    }

    /** Reads one line's words, collecting the groups of the number being read. */
    private static class LineReader {
        final ArrayList<String> pins;
        final StringBuilder number = new StringBuilder();
        int firstGroup, lastGroup;
        boolean otherLabel;

        LineReader(ArrayList<String> pins) {
            this.pins = pins;
        }

        void read(String line) {
            for (String raw : line.trim().split("\\s+")) {
                String word = raw.replaceAll("^[\\p{Punct}&&[^|]]+|[\\p{Punct}&&[^|]]+$", "");
                String label = word.replaceAll("[.:]+$", "").toLowerCase(Locale.ENGLISH);
                if (PIN_LABELS.contains(label) || OTHER_LABELS.contains(label)) {
                    endNumber();
                    otherLabel = OTHER_LABELS.contains(label);
                } else if (DATE_OR_TIME.matcher(word).matches()) {
                    endNumber();
                } else {
                    String digits = asDigits(word, number.length() > 0 ? firstGroup : 0);
                    if (digits == null) endNumber();
                    else addGroups(digits.split("-"));
                }
            }
            endNumber();
        }

        /**
         * The word as digits (hyphens kept between groups), or null when it is not a number: it holds a digit, or it is
         * a whole group of look-alikes ("OOOO") of the length of the number's groups (groupLength, 0: none).
         */
        static String asDigits(String word, int groupLength) {
            boolean wholeGroup = groupLength > 0 && groupLength <= MAX_GROUP && word.length() == groupLength;
            if (word.isEmpty() || !wholeGroup && word.chars().noneMatch(Character::isDigit)) return null;
            StringBuilder out = new StringBuilder();
            for (char c : word.toCharArray()) {
                int lookalike = DIGIT_LOOKALIKES.indexOf(c);
                if (c >= '0' && c <= '9' || c == '-') out.append(c);
                else if (lookalike >= 0) out.append(AS_DIGITS.charAt(lookalike));
                else return null;
            }
            return out.toString();
        }

        void addGroups(String[] groups) {
            for (String group : groups) {
                if (group.isEmpty()) continue;
                boolean joins = number.length() > 0 && firstGroup <= MAX_GROUP && lastGroup == firstGroup
                        && group.length() <= firstGroup;
                if (!joins) {
                    endNumber();
                    firstGroup = group.length();
                }
                number.append(group);
                lastGroup = group.length();
            }
        }

        void endNumber() {
            String pin = number.toString();
            number.setLength(0);
            if (!otherLabel && pin.length() >= MIN_PIN && pin.length() <= MAX_PIN && !pins.contains(pin)) pins.add(pin);
        }
    }
}
