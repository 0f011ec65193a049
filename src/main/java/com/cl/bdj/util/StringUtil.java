package com.cl.bdj.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A collection of static helper methods for working with Strings.
 */
public final class StringUtil {
    private StringUtil() {
    }

    
    /**
     * Turns backslashes into File.separator and collapses runs of separators into one. A leading
     * separator is kept and a trailing one is dropped. Each segment is trimmed. Null and "" come
     * back unchanged. Example with "/": "\\a//b/" gives "/a/b".
     */
    public static String makePathPretty(String path)
    {
        String result;

        if(path!=null && !path.equals(""))
        {
            // Only the first character of File.separator is used.
            result=path.replace('\\',(File.separator).charAt(0));

            String segments[]=split(result,File.separator);

            StringBuffer strBuffer=new StringBuffer();
            for(int ii=0;ii<segments.length;++ii)
            {
                if(!segments[ii].equals(""))
                    strBuffer.append(segments[ii]);
                if(ii!=segments.length-1)
                    strBuffer.append(File.separator);
            }
            // The tokenizer drops the empty field before a leading separator, so the root
            // separator is added back here.
            if(result.startsWith(File.separator))
            {
                strBuffer.insert(0,File.separator);
            }

            result=strBuffer.toString();
        }else{
            result=path;
        }

        return result;
    }
    
    /**
     * Splits a single string using the specified delimiter characters
     * into trimmed tokens.
     * @param str String to be split.
     * @param delimiters Delimiter characters.
     * @return array of tokens.
     */
    public static String[] split(String str, String delimiters) {
        // Consecutive delimiters produce no empty tokens, unlike split(String, char). Tokens are
        // trimmed, so a whitespace-only token becomes "".
        StringTokenizer st = new StringTokenizer(str, delimiters);
        List vec = new ArrayList();
        while (st.hasMoreElements()) {
            vec.add(st.nextToken().trim());
        }
        return (String[]) vec.toArray(new String[]{});
    }

    /**
     * Split a String. The String is split at each occurrence of the
     * separator character. If a field is empty, it is represented by
     * an empty String (ie "") in the array.
     * 
     * @param s The String to be split.
     * @param separator The String field separator.
     * @return An array of Strings, one for each field.
     */
    public static String[] split(String s, char separator) {
        // A trailing separator adds no field, but an empty field before it is kept: "ab,c,," gives
        // ["ab", "c", ""], and "" gives an empty array.
        int fieldCount = 0;
        int sLength = s.length();

        for (int i = 0; i < sLength; i++) {
            if (s.charAt(i) == separator) {
                ++fieldCount;
            }
        }

        // If the last character isn't a separator, then
        // make sure we add the last field too.
        if (sLength != 0 && s.charAt(sLength - 1) != separator) {
            ++fieldCount;
        }

        String fields[] = new String[fieldCount];
        int fieldIndex = 0;
        int startIdx = 0;
        for (int i = 0; i < sLength; i++) {
            if (s.charAt(i) == separator) {
                fields[fieldIndex++] = s.substring(startIdx, i);

                startIdx = i + 1;
            }
        }

        // If the last character isn't a separator, then
        // make sure we add the last field too.
        // The earlier code allocated enough space for
        // this last field.
        if (startIdx != sLength) {
            fields[fieldIndex] = s.substring(startIdx, sLength);
        }

        return fields;
    }

    /////////////////////////////////////////////////////////////////
    //  For Testing...

    private static void output(String ss[]) {
        System.err.println("String Array:");
        for (int ii = 0; ii < ss.length; ++ii) {
            System.err.println("[" + ii + "] " + ss[ii]);
        }
    }

    private static void compare(String expected[], String actual[]) {
        if (expected.length != actual.length) {
            System.err.println("lengths are not equal");
            output(expected);
            output(actual);
        } else {
            for (int ii = 0; ii < expected.length; ++ii) {
                if (!expected[ii].equals(actual[ii])) {
                    System.err.println("elements " + ii + " are not equal");
                    output(expected);
                    output(actual);
                    return;
                }
            }
        }
    }

    /**
     * Prints only mismatches to stderr; a passing run prints nothing.
     */
    public static void main(String args[]) {
        char sep = ',';
        compare(split("", sep), new String[] {});
        compare(split("1", sep), new String[] { "1" });
        compare(split("12", sep), new String[] { "12" });
        compare(split("1,2", sep), new String[] { "1", "2" });
        compare(split("1,2,3", sep), new String[] { "1", "2", "3" });
        compare(split("ab,c", sep), new String[] { "ab", "c" });
        compare(split("ab,c,", sep), new String[] { "ab", "c" });
        compare(split("ab,c,,", sep), new String[] { "ab", "c", "" });
        compare(split("ab,,c,", sep), new String[] { "ab", "", "c" });
    }

    /**
     * Prefixes <i>int</i> with leading zeros
     * @param i the value to be padded
     * @param resultStrLen the length of resulting string, including the
     * Strings to be prepended.
     * @return the string containing any leading zeroes and the value
     *
     */
    public static String toZeroPadString(int i, int resultStrLen) {
        return toZeroPadString(Integer.toString(i), resultStrLen);
    }
    
    /**
     * Prefixes <i>str</i> with leading zeros
     * @param str the string to be padded
     * @param resultStrLen the length of resulting string, including the
     * Strings to be prepended.
     * @return the string containing any leading zeroes and the original str
     *
     */
    public static String toZeroPadString(String str, int resultStrLen) {
        // Input already at or over resultStrLen is returned unchanged, never truncated. Zeros go
        // before any sign: toZeroPadString(42, 5) gives "00042", and toZeroPadString(-5, 3) gives
        // "0-5".
        String res = str;
        int numZerosToAdd = resultStrLen - res.length();
        while (numZerosToAdd > 0) {
            res = "0" + res;
            --numZerosToAdd;
        }
        return res;
    }

}
