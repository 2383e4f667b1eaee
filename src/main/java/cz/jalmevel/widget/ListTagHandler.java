package cz.jalmevel.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the HTML lists that {@link Html} leaves to a tag handler: each {@code <li>} goes on its
 * own line, prefixed with "• " in a {@code <ul>} and with its number ("1. ", "2. ", ...) in an
 * {@code <ol>}; nested lists are indented.
 */
public class ListTagHandler implements Html.TagHandler {

    private static final String INDENT = "    ";

    private static final int UNORDERED = -1;

    /**
     * One entry per open list: UNORDERED, or the number of the last item of an ordered list.
     */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        tag = tag.startsWith("x-") ? tag.substring(2) : tag; // HtmlExtended renames the list tags
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            if (opening) {
                lists.push("ol".equalsIgnoreCase(tag) ? 0 : UNORDERED);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            newLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                newLine(output);
                for (int i = 1; i < lists.size(); i++) {
                    output.append(INDENT);
                }
                Integer last = lists.peek();
                if (last != null && last != UNORDERED) {
                    lists.pop();
                    lists.push(last + 1);
                    output.append(String.valueOf(last + 1)).append(". ");
                } else {
                    output.append("\u2022 ");
                }
            } else {
                newLine(output);
            }
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
