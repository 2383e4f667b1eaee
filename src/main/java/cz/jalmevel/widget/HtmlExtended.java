/*
 * Turns an HTML fragment into styled text for Html.fromHtml. Images are removed, opening p tags
 * are dropped, and closing p tags become line breaks. List tags get an x- prefix so ListTagHandler
 * handles them, and whitespace around the result is trimmed.
 */
package cz.jalmevel.widget;

import android.text.Html;

import cz.jalmevel.util.StringUtils;

public class HtmlExtended {

    private String html;
    Html.TagHandler tagHandler;

    /**
     * A null html fails at the first replaceAll.
     */
    public HtmlExtended(String html) {
        this.html = html;

        this.html = this.html.replaceAll("<img[^>]*>(</img>)?", "");
        this.html = this.html.replaceAll("<p.*?>", "");
        this.html = this.html.replaceAll("</p>", "<br/>");

        // Html renders ul, ol and li itself (without numbers), so they go to ListTagHandler renamed.
        this.html = this.html.replaceAll("(?i)<(/?)(ul|ol|li)\\b", "<$1x-$2");
        tagHandler = new ListTagHandler();
    }

    public CharSequence getSpanned() {
        return StringUtils.trim(Html.fromHtml(html, null, tagHandler));
    }

    public static CharSequence fromHtml(String html) {
        return new HtmlExtended(html).getSpanned();
    }
}
