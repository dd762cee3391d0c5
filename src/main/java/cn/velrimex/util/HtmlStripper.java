/*
 * Strips HTML tags from a string, optionally keeping whole elements of chosen tags. A RegexHelper
 * holds the current compiled pattern. Each step selects a pattern on it and then applies it, and
 * the two calls must run in that order.
 */
package cn.velrimex.util;

import java.util.Iterator;
import java.util.List;

/**
 * 去除字符串中的HTML标签，可保留指定的标签
 */
public class HtmlStripper {

    /**
     * One helper per stripper, and its pattern field is overwritten on every step, so a single
     * instance must not be used from two threads at once.
     */
    private RegexHelper regex = new RegexHelper(this);

    public String stripTags(String str) {
        return stripTagsExcept(str, null);
    }

    public String stripTagsExcept(String str, String tagsExcepted) {
        String stripped = "";

        // With nothing to keep, script and style elements are removed together with their contents
        // first. Only then are the remaining tags removed. Running the generic tag pattern first
        // would leave script and style text behind.
        if ((tagsExcepted == null) || tagsExcepted.trim().length() == 0) {
            stripped = regex.useScriptPattern().replaceAll(str, "");
            stripped = regex.useStylePattern().replaceAll(stripped, "");
            stripped = regex.useTagPattern().replaceAll(stripped, "");
        } else {

            String pattern = "<([^>]*)>";

            // Reads the names inside angle brackets from the keep list. For example, "<b><i>"
            // yields b and i.
            List tags = regex.usePattern(pattern).findGroups(tagsExcepted);

            for (Iterator i = tags.iterator(); i.hasNext(); ) {
                String tag = (String) i.next();
                // Matches an opening tag of the kept name through the nearest closing tag. Each
                // "<" inside that match becomes a placeholder, so the generic tag pattern below
                // cannot see it.
                pattern = "(<" + tag + "[^>]*>(?:\\s|\\S)*?</[^>]+>)";
                str = regex.usePattern(pattern).replaceInMatches(str, "<",
                        "####&lt####");
            }

            stripped = regex.useTagPattern().replaceAll(str, "");
            // Turns the placeholders back into "<", restoring the kept elements' markup after all
            // other tags are gone.
            stripped = stripped.replaceAll("####&lt####", "<");
        }

        return stripped;
    }
}
