/*
 * Replaces the three public android.util.Xml.parse overloads with one JDK SAX route. The String
 * and Reader forms wrap their input in an InputSource, the InputStream form also sets the
 * encoding, and all three reach the private parse. That method builds a new namespace-aware parser
 * for each call and streams every event into the caller's handler, so the handler sees the same
 * callbacks the Android parser would send.
 */
package start;

import android.util.Xml;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * For the start only (GPX import): android.util.Xml.parse runs on the native Expat library, which
 * Robolectric does not have; this hands the same SAX events over from the JDK's namespace-aware
 * SAX parser. Enabled by {@link StartApp}'s {@code @Config(shadows=...)}.
 */
@Implements(Xml.class)
public class ShadowXmlParse {

    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        // A StringReader cannot fail on I/O, so the IOException the shared parse declares is
        // turned into an AssertionError rather than added to this signature.
        try {
            parse(new InputSource(new StringReader(xml)), handler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler handler) throws IOException, SAXException {
        parse(new InputSource(in), handler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // Xml.Encoding constant names use underscores where the parser expects hyphenated charset
        // names, so UTF_8 is passed on as "UTF-8" and ISO_8859_1 as "ISO-8859-1".
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, handler);
    }

    private static void parse(InputSource source, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers see only the SAXException that the Android signature
            // declares.
            throw new SAXException(e);
        }
    }
}
