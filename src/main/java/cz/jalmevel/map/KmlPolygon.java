package cz.jalmevel.map;

/**
 * A KML Polygon placemark: the coordinates as the outline, with the stroke and the fill of its
 * style.
 */
public class KmlPolygon extends KmlPlacemark {

	private int fillColor;

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}
