package cz.jalmevel.map;

/**
 * A KML LineString placemark: the coordinates as an open line with the stroke of its style.
 */
public class KmlPolyline extends KmlPlacemark {
}
