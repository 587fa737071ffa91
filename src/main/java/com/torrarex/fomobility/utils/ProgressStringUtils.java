/*
 * Rewrites and parses progress strings of the form "achieved/target" and title-cases text word by
 * word. The rewriting methods keep one side of the first "/" and replace the other side with a new
 * number. The methods are static and keep no state.
 */
package com.torrarex.fomobility.utils;

import com.torrarex.fomobility.dataentities.BeatPlanProgressData;

public class ProgressStringUtils {
    private static final String TAG = ProgressStringUtils.class.getSimpleName();
    public static String getTargetText(String targetString, int newTarget) {
        // Keeps everything up to and including the first "/", so "3/5" with newTarget 8 gives
        // "3/8" and with -1 gives "3/__". With no "/" the prefix is empty and only the number
        // remains.
        String target = targetString.substring(0, targetString.indexOf("/") + 1);
        if(newTarget != -1)
            target = target.concat(Integer.toString(newTarget));
        else
            target = target.concat("__");
        return target;
    }

    public static String getAchievedText(String achievedString, int achievedValue) {
        // Keeps the first "/" and everything after it, then puts the new value in front: "3/5"
        // with 7 gives "7/5". Without a "/", indexOf returns -1 and substring throws.
        String achieved = achievedString.substring(achievedString.indexOf("/"), achievedString.length());
        achieved = new String(Integer.toString(achievedValue)).concat(achieved);
        return achieved;
    }

    // Parses a "visited/scheduled" string; unparsable parts count as 0.
    public static BeatPlanProgressData getBeatPlanProgressData(String progressString) {
        // A missing "/" throws here, outside the try blocks, so only non-numeric parts fall back
        // to 0. For example, "4/x" gives visited 4 and scheduled 0.
        String visitedS = progressString.substring(0, progressString.indexOf("/"));
        String scheduledS = progressString.substring(progressString.indexOf("/") + 1, progressString.length());

        int scheduled = 0;
        try {
            scheduled = Integer.parseInt(scheduledS);
        }
        catch (Exception ex){
        }

        int visited = 0;
        try {
            visited = Integer.parseInt(visitedS);
        }
        catch (Exception ex) {
        }

        // The constructor takes visited (achieved) first, then scheduled (target), as in the string.
        return new BeatPlanProgressData(visited, scheduled);
    }

    public static String toTitleCase(String source){
        StringBuilder titleCase = new StringBuilder();

        if(source == null || source.isEmpty()){
            return "";
        }
        // Starts true so the first letter is title-cased. Any space character sets it again, and
        // every other letter is lowercased, so "hELLO wORLD" becomes "Hello World".
        boolean nextTitleCase = true;
        char[] chars = source.toCharArray();
        for (char c : chars) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }else{
                c = Character.toLowerCase(c);
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }
}
