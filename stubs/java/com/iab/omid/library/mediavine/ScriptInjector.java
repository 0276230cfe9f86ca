// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    /**
     * Inserts a script element holding scriptContent right after the opening head tag, else after
     * the opening html tag, else at the start. Tag names are matched case-insensitively. An empty
     * scriptContent returns html unchanged.
     */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || scriptContent.isEmpty()) {
            return html;
        }
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        int at = afterOpeningTag(html, "head");
        if (at < 0) {
            at = afterOpeningTag(html, "html");
        }
        if (at < 0) {
            at = 0;
        }
        return html.substring(0, at) + script + html.substring(at);
    }

    /** Index just past the '>' of the first opening tag with this name, or -1. */
    private static int afterOpeningTag(String html, String name) {
        String open = "<" + name;
        for (int i = 0; i + open.length() <= html.length(); i++) {
            if (!html.regionMatches(true, i, open, 0, open.length())) {
                continue;
            }
            int end = i + open.length();
            // "<head>" or "<head attr>", but not "<header>".
            if (end < html.length()) {
                char c = html.charAt(end);
                if (c != '>' && c != '/' && !Character.isWhitespace(c)) {
                    continue;
                }
            }
            int close = html.indexOf('>', end);
            return close < 0 ? -1 : close + 1;
        }
        return -1;
    }
}
