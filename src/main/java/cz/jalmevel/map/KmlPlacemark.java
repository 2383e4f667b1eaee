/*
 * Parses a one-placemark KML document into a line or polygon shape. parse finds the first
 * Placemark and resolves its styleUrl to a Style element by id. It then builds a KmlPolyline or
 * KmlPolygon with [latitude, longitude] points and colours converted to Android's format. The File
 * overload logs any failure and gives null, while the stream overload throws.
 */
package cz.jalmevel.map;

import android.util.Log;

import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class KmlPlacemark {

	private static final String TAG = KmlPlacemark.class.getSimpleName();

	private long id;
	/**
	 * One row per point, each holding {latitude, longitude}.
	 */
	private float[][] coordinates;
	/**
	 * Android aarrggbb colour produced by kmlColor.
	 */
	private int strokeColor;
	private float strokeWidth;

	public long getId() {
		return id;
	}

	public float[][] getCoordinates() {
		return coordinates;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCoordinates(float[][] coordinates) {
		this.coordinates = coordinates;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}


	/* ------------------------------------------------------------------------
	   Factory
	 */

	public static KmlPlacemark parse(final File file, long id) {
		// Stays null when the file is missing or parsing fails; any exception, including one from
		// malformed content, is logged and swallowed here.
		KmlPlacemark output = null;

		if (IOUtils.isFileExists(file)) {
            InputStream fin = null;
            try {
                fin = new BufferedInputStream(new FileInputStream(file));
	            output = parse(fin, id);
            } catch (Exception e) {
                Log.e(TAG, "Error loading KML, guid=" + id + " file=" + file, e);
            } finally {
                IOUtils.closeSilently(fin);
            }
		}

		return  output;
	}

	public static KmlPlacemark parse(final InputStream fin, long id) throws Exception {
		KmlPlacemark output = null;

		DocumentBuilderFactory messageFactory = DocumentBuilderFactory.newInstance();
		// keep external entities from being resolved, where the parser supports it
		try {
			// Not every parser supports these features, so an unsupported one is ignored rather
			// than failing the parse.
			messageFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			messageFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		messageFactory.setExpandEntityReferences(false);
		DocumentBuilder messageBuilder = messageFactory.newDocumentBuilder();
		Document message = messageBuilder.parse(fin);
		Element element = message.getDocumentElement();

		// Placemark
		Element placemark = getFirstElement(element, "Placemark");
		if (placemark == null) {
			throw new Exception("KML does not contain placemarks, guid=" + id);
		}

		// Style
		String styleId = getProperty(placemark, "styleUrl").substring(1);
		Element style = getStyleElement(element, styleId);
		if (style == null) {
			throw new Exception("KML references invalid style, guid=" + id + ", styleId=" + styleId);
		}

		// LineString
		if (getFirstElement(placemark, "LineString") != null) {
			KmlPolyline ply = new KmlPolyline();
			ply.setId(id);
			ply.setCoordinates(getCoordinates(placemark));
			ply.setStrokeColor(getStrokeColor(style));
			ply.setStrokeWidth(getStrokeWidth(style));
			output = ply;
		}

		// Polygon
		else if (getFirstElement(placemark, "Polygon") != null) {
			KmlPolygon pgn = new KmlPolygon();
			pgn.setId(id);
			pgn.setCoordinates(getCoordinates(placemark));
			pgn.setFillColor(getFillColor(style));
			pgn.setStrokeColor(getStrokeColor(style));
			pgn.setStrokeWidth(getStrokeWidth(style));
			output = pgn;
		}

		else {
			throw new Exception("KML does not contain polyline or polygon, guid=" + id);
		}

		return output;
	}

	private static float[][] getCoordinates(final Element parent) {
		float[][] output;

		String property = getProperty(parent, "coordinates").trim();
		// Whitespace at both ends is trimmed first, so no leading empty entry appears; e.g.
		// "14.4,50.1,0 14.5,50.2,0" gives two entries.
		String[] entries = property.split("\\s+"); // tuples are separated by any whitespace

		output = new float[entries.length][2];

		int index = 0;
		for (String entry : entries) {
			// The array is sized by entry count, so rows not reached by this loop would stay
			// {0,0}.
			if (StringUtils.isNotEmpty(entry)) {
				String[] tokens = entry.split(",");
				// KML tuples are longitude,latitude[,altitude], so token 1 goes into slot 0 and
				// token 0 into slot 1; e.g. "14.4,50.1,0" becomes {50.1, 14.4}.
				output[index][0] = Float.parseFloat(tokens[1]);     // X as latitude
				output[index][1] = Float.parseFloat(tokens[0]);     // Y as longitude
				index += 1;
			}
		}

		return output;
	}

	private static int getFillColor(final Element parent) {
		int    output;
		String property;

		// Defaults to 0, a fully transparent colour, when the style has no PolyStyle colour.
		output = 0;
		property = getProperty(getFirstElement(parent, "PolyStyle"), "color");
		if (property != null) {
			output = kmlColor(property);
		}

		return output;
	}

	private static Element getFirstElement(final Element parent, String property) {
		Element  output;

		output = null;

		// Matches descendants at any depth, not only direct children.
		NodeList list = parent.getElementsByTagName(property);
		if(list.getLength()>0){
			Node target = list.item(0);
			if (target.getNodeType()==Element.ELEMENT_NODE) {
				output = (Element) target;
			}
		}

		return output;
	}

	private static String getProperty(final Element parent, String property) {
		String   output;

		output = null;

		// A null parent, such as a missing PolyStyle or LineStyle, gives null, so callers fall
		// back to their defaults.
		if (parent != null) {
			NodeList nodes = parent.getElementsByTagName(property);
			if ((nodes != null) && (nodes.getLength() != 0)) {
				return nodes.item(0).getTextContent();
			}
		}

		return output;
	}

	private static int getStrokeColor(final Element parent) {
		int    output;
		String property;

		output = 0;
		property = getProperty(getFirstElement(parent, "LineStyle"), "color");
		if (property != null) {
			output = kmlColor(property);
		}

		return output;
	}

	/** KML writes colours as aabbggrr; Android wants aarrggbb. */
	private static int kmlColor(String property) {
		// Parsed as a long so values with the top bit set, such as "ff0000ff", fit before the
		// cast; e.g. 0xff0000ff keeps alpha and green (0xff000000), moves red ff up to 0x00ff0000
		// and blue 00 down, giving 0xffff0000, opaque red.
		int abgr = (int) Long.parseLong(property.trim(), 16);
		return (abgr & 0xff00ff00) | ((abgr & 0xff) << 16) | ((abgr >> 16) & 0xff);
	}

	private static float getStrokeWidth(final Element parent) {
		float  output;
		String property;

		// Defaults to a width of 1 when the style has no LineStyle width.
		output = 1;
		property = getProperty(getFirstElement(parent, "LineStyle"), "width");
		if (property != null) {
			// The width is cut to a whole number, e.g. "2.7" becomes 2.0.
			output = (int)Float.parseFloat(property);
		}

		return output;
	}

	private static Element getStyleElement(final Element parent, String id) {
		Element  output;

		output = null;

		// Returns the first Style element anywhere in the document whose id equals the given
		// string, or null when none matches.
		NodeList nodes = parent.getElementsByTagName("Style");
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType()==Element.ELEMENT_NODE) {
				NamedNodeMap attributes = node.getAttributes();
				// A Style without an id attribute is skipped.
				Node idAttr = attributes.getNamedItem("id");
				if (idAttr != null && idAttr.getTextContent().equals(id)) {
					output = (Element) node;
					break;
				}
			}
		}

		return output;
	}

}
