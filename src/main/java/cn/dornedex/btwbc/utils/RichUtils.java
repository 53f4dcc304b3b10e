package cn.dornedex.btwbc.utils;

public class RichUtils {

    /**
     * True when the editor's HTML holds no picture and no visible text, e.g. only "&lt;br&gt;" left
     * after the last image was removed.
     */
    public static boolean isEmpty(String html) {
        if (html == null) {
            return true;
        }
        if (html.toLowerCase().contains("<img")) {
            return false;
        }
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", "").trim().isEmpty();
    }
}
