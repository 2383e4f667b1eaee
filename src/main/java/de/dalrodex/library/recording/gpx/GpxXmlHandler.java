/*
 * Builds a Gpx object from GPX XML as a SAX callback handler. startElement pushes each element's
 * local name onto elementStack and joins the stack into a dotted path such as
 * gpx.trk.trkseg.trkpt, which selects what to create: a track, a segment, a track point from its
 * lat/lon attributes, or a pending waypoint. For elevation, time and name elements it turns on
 * text capture, so characters appends their text into currentTextNode. endElement then converts
 * that text and hands it to gpx before popping the stack. Each handler instance fills exactly one
 * Gpx, so the static parseGpxXml methods make a fresh handler for every parse and return its
 * result.
 */
package de.dalrodex.library.recording.gpx;

import android.util.Log;
import android.util.Xml;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxXmlHandler extends DefaultHandler {
    private static final String TAG = "GpxXmlHandler";
 
    /**
     * Parses timestamps of the form yyyy-MM-ddTHH:mm:ssZ. The Z is matched as a literal, so the
     * constructor pins the zone to UTC for the value to be read as UTC. Every handler owns its own
     * formatter, since parseGpxXml creates a new handler per call.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private Gpx gpx = new Gpx();
    /**
     * Waypoint under construction. It is added to gpx only when its name element closes, so a
     * waypoint with no name child is never added.
     */
    private GpxPoi lastWaipoint = null;
    /**
     * Switched on by the starts of elements whose text is needed and off again in endElement.
     * Characters outside those elements are ignored.
     */
    private boolean trackCurrentTextNode;
    private StringBuilder currentTextNode = new StringBuilder();
    /**
     * Local names of the open elements, root first. getCurrentStack joins them into the dotted
     * paths that are matched against the constants below.
     */
    private Stack<String> elementStack = new Stack<>();
 
    private static final String GPX_ELEMENT = "gpx";
    private static final String TRK_ELEMENT = "gpx.trk";
    private static final String TRK_NAME = "gpx.trk.name";
    private static final String WPT_ELEMENT = "gpx.wpt";
    private static final String TRKSEG_ELEMENT = "gpx.trk.trkseg";
    private static final String TRKPT_ELEMENT = "gpx.trk.trkseg.trkpt";
    private static final String ELE_ELEMENT = "gpx.trk.trkseg.trkpt.ele";
    private static final String TIME_ELEMENT = "gpx.trk.trkseg.trkpt.time";
    private static final String WPT_NAME_ELEMENT = "gpx.wpt.name";

    public GpxXmlHandler() {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
 
    @Override
        public void startDocument() throws SAXException {
        super.startDocument();
    }
 
    @Override
        public void endDocument() throws SAXException {
        super.endDocument();
    }
 
    @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here means a child element never gets its parent's text prepended; for example,
        // the name inside wpt starts empty.
        currentTextNode.setLength(0);
        elementStack.push(localName);
        // The comparison ignores case, so TRK and trk both match.
        String currentElement = getCurrentStack();
        if (currentElement.equalsIgnoreCase(TRK_ELEMENT)) {
            gpx.addTrek(new Gpx.GpxTrek());

        } else if (currentElement.equalsIgnoreCase(TRK_NAME)) {
            trackCurrentTextNode = true;

        } else if (currentElement.equalsIgnoreCase(WPT_ELEMENT)) {
            lastWaipoint = new GpxPoi("GpxProvider");
            // A missing lat or lon attribute makes Double.valueOf throw, and nothing here catches
            // it, so the whole parse stops.
            lastWaipoint.setLatitude(Double.valueOf(getStr(attributes, "lat")));
            lastWaipoint.setLongitude(Double.valueOf(getStr(attributes, "lon")));
            trackCurrentTextNode = true;

        } else if (currentElement.equalsIgnoreCase(TRKSEG_ELEMENT)) {
            gpx.addTrekSegment(new Gpx.GpxTrekSegment());

        } else if (currentElement.equalsIgnoreCase(TRKPT_ELEMENT)) {
            Gpx.GpxTrekPoint trekPoint = new Gpx.GpxTrekPoint();
            trekPoint.setLatitude(Double.valueOf(getStr(attributes, "lat")));
            trekPoint.setLongitude(Double.valueOf(getStr(attributes, "lon")));
            gpx.addTrekPoint(trekPoint);

        } else if (currentElement.equalsIgnoreCase(ELE_ELEMENT)) {
            trackCurrentTextNode = true;

        } else if (currentElement.equalsIgnoreCase(TIME_ELEMENT)) {
            trackCurrentTextNode = true;

        }
    }
 
    @Override
        public void endElement(String uri, String localName, String qName)
        throws SAXException {
        super.endElement(uri, localName, qName);
        // The path is built before the pop at the end of this method, so it still names the
        // element being closed.
        String currentElement = getCurrentStack();
        if (currentElement.equalsIgnoreCase(ELE_ELEMENT)) {
            try {
                // Malformed text, such as an empty ele, makes parseDouble throw. The exception is
                // only logged, and no elevation is added for that point.
                gpx.addEle(Double.parseDouble(currentTextNode.toString()));
            } catch (Exception ex) {
                Log.w(TAG, "Error while parsing gpx", ex);
            }
            trackCurrentTextNode = false;
        } else if (currentElement.equalsIgnoreCase(TRK_NAME)) {
            try {
                gpx.setName(currentTextNode.toString());
            } catch (Exception ex) {
                Log.w(TAG, "Error while parsing gpx", ex);
            }
            trackCurrentTextNode = false;
         } else if (currentElement.equalsIgnoreCase(WPT_NAME_ELEMENT)) {
            try {
                if (lastWaipoint != null) {
                    lastWaipoint.setName(currentTextNode.toString());
                    gpx.addPoi(lastWaipoint);
                }
            } catch (Exception ex) {
                Log.w(TAG, "Error while parsing gpx", ex);
            }
            trackCurrentTextNode = false;
        } else if (currentElement.equalsIgnoreCase(TIME_ELEMENT)) {
            try {
                // Text that doesn't fit the pattern throws and is only logged, so that point gets
                // no time.
                Date date = sdf.parse(currentTextNode.toString());
                if (date != null) {
                    gpx.addTime(date.getTime());
                }
            } catch (Exception ex) {
                Log.w(TAG, "Error while parsing gpx", ex);
            }
            trackCurrentTextNode = false;
        }
        // Clearing after every end element keeps trailing text of a closed element from leaking
        // into the next capture.
        currentTextNode.setLength(0);
        elementStack.pop();
    }
 
    @Override
        public void characters(char[] ch, int start, int length)
        throws SAXException {
        super.characters(ch, start, length);
        if (trackCurrentTextNode) {
            // SAX may deliver one text node in several chunks, so the pieces are appended rather
            // than assigned.
            currentTextNode.append(new String(ch, start, length));
        }
    }
 
    @Override
        public void error(SAXParseException exception) throws SAXException {
        super.error(exception);
        Log.e(TAG, "error", exception);
    }
 
    @Override
        public void fatalError(SAXParseException exception) throws SAXException {
        super.fatalError(exception);
        Log.e(TAG, "SAXParseException error registered", exception);
        throw new SAXException(exception);
    }
 
    @Override
        public void warning(SAXParseException exception) throws SAXException {
        // DefaultHandler.warning does nothing, so this rethrow makes even a parser warning end the
        // parse with a SAXException.
        super.warning(exception);
        Log.e(TAG, "SAXParseException warning registered", exception);
        throw new SAXException(exception);
    }
 
    public Gpx getGpx() {
        return gpx;
    }
 
    /**
     * Joins the stack root-first with dots: [gpx, trk, name] gives gpx.trk.name, and an empty
     * stack gives an empty string.
     */
    private String getCurrentStack() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String element : elementStack) {
            if (first) {
                first = false;
            } else {
                sb.append(".");
            }
            sb.append(element);
        }
        return sb.toString();
    }
 
    private static String getStr(Attributes attrs, String name) {
        return attrs.getValue(name);
    }

    
    /**
     * Xml.parse reads the whole document synchronously, so getGpx returns the finished result.
     * Parse errors propagate to the caller.
     */
    public static Gpx parseGpxXml(String rawValue) throws Exception {
        GpxXmlHandler xmlHandler = new GpxXmlHandler();
        Xml.parse(rawValue, xmlHandler);
        return xmlHandler.getGpx();
    }
    
    public static Gpx parseGpxXml(Reader rdr) throws Exception {
        GpxXmlHandler xmlHandler = new GpxXmlHandler();
        Xml.parse(rdr, xmlHandler);
        return xmlHandler.getGpx();
    }
}
