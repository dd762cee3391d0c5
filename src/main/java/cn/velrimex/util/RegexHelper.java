/*
 * Regex helper for HtmlStripper with a fluent, stateful design. The use* methods compile a
 * case-insensitive pattern into the pattern field and return this. replaceAll, replaceInMatches
 * and findGroups then apply whichever pattern was selected last. The built-in expressions cover
 * any tag, and script or style elements together with their contents.
 */
package cn.velrimex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexHelper {

    private final String tagRegex;
    private final String scriptRegex;
    private final String styleRegex;
    /**
     * Stays null until a use* method runs, so applying the helper before selecting a pattern
     * fails.
     */
    private Pattern pattern;
    private Matcher matcher;
    final HtmlStripper owner;

    RegexHelper(HtmlStripper htmlstripper) {
        owner = htmlstripper;
        tagRegex = "<[^>]*>";
        // Non-greedy up to the first closing script tag. (?:\s|\S) matches any character, line
        // breaks included.
        scriptRegex = "<script[^>]*>(?:\\s|\\S)*?</script>";
        styleRegex = "<style[^>]*>(?:\\s|\\S)*?</style>";
    }

    public RegexHelper useTagPattern() {
        pattern = Pattern.compile(tagRegex, Pattern.CASE_INSENSITIVE);
        return this;
    }

    public RegexHelper usePattern(String s) {
        pattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
        return this;
    }

    public String replaceAll(String txt, String repl) {
        return pattern.matcher(txt).replaceAll(repl);
    }

    public RegexHelper useScriptPattern() {
        pattern = Pattern.compile(scriptRegex,
                Pattern.CASE_INSENSITIVE);
        return this;
    }

    /**
     * For each match in the original text, token is replaced inside the matched substring, treated
     * as a regex by String.replaceAll. Every literal occurrence of that substring in the working
     * text is then swapped for the edited version. The matcher keeps scanning the original text,
     * not the edited copy.
     */
    public String replaceInMatches(String txt, String token,
                                   String replacement) {

        // find all the matches
        matcher = pattern.matcher(txt);
        while (matcher.find()) {
            // take the matched text
            String submatch = matcher.group();

            // perform basic replace inside the matched text
            String newSub = submatch.replaceAll(token, replacement);

            // do replace for the entire text
            txt = txt.replace(submatch, newSub);
        }
        matcher = null;
        return txt;
    }

    /**
     * Gathers every capture group of every match into one flat list, in order. A group that did
     * not take part in a match adds null. For "<([^>]*)>" over "<b><i>" the result is [b, i].
     */
    public List findGroups(String txt) {

        List groups = new ArrayList();
        int ndx;

        // find all matches each with 1 or more groups
        matcher = pattern.matcher(txt);
        while (matcher.find()) {

            // for each match get 1 or more groups
            int end = matcher.groupCount();
            for (ndx = 1; ndx <= end; ++ndx) {
                groups.add(matcher.group(ndx));
            }
        }
        matcher = null;
        return groups;
    }

    public RegexHelper useStylePattern() {
        pattern = Pattern.compile(styleRegex,
                Pattern.CASE_INSENSITIVE);
        return this;
    }
}
