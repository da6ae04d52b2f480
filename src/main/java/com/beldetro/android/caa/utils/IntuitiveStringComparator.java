package com.beldetro.android.caa.utils;

import java.util.Comparator;

/** Compares strings treating runs of digits as numbers */
public class IntuitiveStringComparator<T extends CharSequence> implements Comparator<T> {

    /* String being compared */
    private T str1, str2;
    /**
     * State for one compare call is kept in fields, so one instance must not run two comparisons
     * at once.
     */
    private int len1, len2;
    private int pos1, pos2;

    @Override
    public int compare(T first, T second) {
        str1 = first;
        str2 = second;
        len1 = str1.length();
        len2 = str2.length();
        pos1 = 0;
        pos2 = 0;

        //Handle empty strings
        if (len1 == 0) {
            // An empty string sorts before any non-empty one.
            return (len2 == 0) ? 0 : -1;
        }
        if (len2 == 0) {
            return 1;
        }

        //Run through the strings until either we find a difference
        //or end up at the end of the string.
        while ((pos1 < len1) && (pos2 < len2)) {
            // At each position the characters fall into three classes, ordered other < digit <
            // letter. Only pairs from the same class are compared further.
            char ch1 = str1.charAt(pos1);
            char ch2 = str2.charAt(pos2);

            int ret;
            // Handle numbers specially       
            if (Character.isDigit(ch1)) {
                if (Character.isDigit(ch2)) {
                    ret = compareNumbers();
                }
                else {
                    if (Character.isLetter(ch2)) {
                        ret = -1; // Numbers before letters
                    }
                    else {
                        ret = 1; //Number always greater than spaces and symbols
                    }
                }
            }

            //if isLetter...(ch1)
            else if (Character.isLetter(ch1)) {
                if (Character.isLetter(ch2)) {
                    ret = compareOther(true);
                }
                else {
                    ret = 1;
                }
            }
            else if (Character.isDigit(ch2) || Character.isLetter(ch2)) {
                ret = -1;
            }
            else {
                ret = compareOther(false);
            }

            if (ret != 0) {
                return ret;
            }
        }

        //We've ended up at the end of one string or the other without
        // finding a difference.  If both are at the end then the two strings
        //Are the same.  Otherwise the longer string is greater.
        return len1 - len2;
    }


    /**
     * Compares two numeric strings.  The strings can be up to any
     * length.  The algorithm for comparing numbers is:
     * <p/>
     * o All zeros are trimmed from the front (so 00001234 becomes 1234)
     * o The sizes of the strings are compared on their trimmed length,
     * so 3 is less than 456 as 3 is "3" and 456 is "456"
     * o If tested strings are the same length then a simple lexigraphical
     * comparison is done.  So if you try to compare 01234 to 02345 then
     * the charcter '2' is greater than '1' and so the 02345 value is
     * bigger.
     * <p/>
     * <p>If both numbers are otherwise equal, the one with more leading
     * zeros is greater.  This makes the sorting order stable and repeatable.
     *
     * @return 0 if both numbers are equal, negative value if first is
     * numerically smaller than 2nd and positive value if first is
     * numerically greater than 2nd.
     */
    private int compareNumbers() {
        boolean no_more;
        char ch1 = 0;
        char ch2 = 0;
        int leadingZeroes1=0, leadingZeroes2=0;

        /* Trim leading zeros from string 1*/
        while (pos1 < len1) {
            ch1 = str1.charAt(pos1++);
            if (ch1 != '0') {
                if (!Character.isDigit(ch1)) {
                    pos1--;
                }
                break;
            }
            leadingZeroes1++;
        }

        /* Trim leading zeros from string 2*/
        while (pos2 < len2) {
            ch2 = str2.charAt(pos2++);
            if (ch2 != '0') {
                if (!Character.isDigit(ch2)) {
                    pos2--;
                }
                break;
            }
            leadingZeroes2++;
        }

        /*No more digits once we have consumed the characters */
        no_more = ch1 == 0 || !Character.isDigit(ch1);
        boolean no_more2 = ch2 == 0 || !Character.isDigit(ch2);

        /* Both numbers ended: order by the count of leading zeros */
        if (no_more && no_more2) {
            if (leadingZeroes1 != leadingZeroes2) {
                // Equal values: more leading zeros sorts later, e.g. "007" against "7" returns 2.
                return leadingZeroes1 - leadingZeroes2;
            }
            return 0;
        }
        /* The shorter number is smaller */
        else if (no_more) {
            return -1;
        }
        /* The shorter number is smaller */
        else if (no_more2) {
            return 1;
        }

        /* Else the tested digits are "equal" so keep looping */
        int ret = 0;
        for (; ; ) {

            /*Remember the first difference */
            if ((ret == 0) && (ch1 != ch2)) {
                // Only the sign of this char difference matters to callers. It decides only when
                // both digit runs have the same length.
                ret = (ch1 - ch2);
            }

            /* Consume the next characters */
            if (pos1 < len1 && Character.isDigit(str1.charAt(pos1))) {
                ch1 = str1.charAt(pos1++);
            }
            else {
                // 0 marks the end of the string or of the digit run and counts as a non-digit, which ends the run.
                ch1 = 0;  /* Prevent infinite loop as it isn't initialized above*/
            }

            if (pos2 < len2 && Character.isDigit(str2.charAt(pos2))) {
                ch2 = str2.charAt(pos2++);
            }
            else {
                ch2 = 0;  /* Prevent infinite loop as it isn't initialized above*/
            }

            /*3) Consume digits until we reach 0 or a non-digit */
            no_more = (ch1 == 0) || (!Character.isDigit(ch1));
            no_more2 = (ch2 == 0) || (!Character.isDigit(ch2));

            /*Return based on the number's length if no more digits
              or 2nd number is longer. */
            if (no_more && no_more2) {
                return (ret != 0) ? ret : leadingZeroes1 - leadingZeroes2;
            }
            else if (no_more) {
                // The first run ended first, so it is shorter and smaller. e.g. "9" against "12"
                // returns -1 even though '9' > '1'.
                return -1;
            }
            else if (no_more2) {
                return 1;
            }
        }
    }

    private int compareOther(boolean isLetters) {
        //Get the characters
        char ch1 = str1.charAt(pos1++);
        char ch2 = str2.charAt(pos2++);

        int ret;
        //Easiest case - ascii values match
        if (ch1 == ch2) {
            ret = 0;
        }

        else if (isLetters) {
            // Case outranks the letter itself: "b" sorts before "A" because lowercase wins.
            if (Character.isLowerCase(ch1) && Character.isUpperCase(ch2)) {
                //Prefer lowercase letters
                ret = -1;
            }
            else if (Character.isUpperCase(ch1) && Character.isLowerCase(ch2)) {
                //Prefer lowercase letters
                ret = 1;
            }
            else {
                //ASCII ordering
                ret = ch1 - ch2;
            }
        }

        else {
            //ASCII ordering if both are non-letters
            ret = ch1 - ch2;
        }

        return ret;
    }
}
