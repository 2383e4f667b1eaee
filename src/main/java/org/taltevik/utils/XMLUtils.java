package org.taltevik.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.taltevik.ImporterException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the import XML. Example:
 * <pre>
 * &lt;import&gt;
 *   &lt;dataTypes&gt;
 *     &lt;dataType name="status" type="2"/&gt;
 *     &lt;dataType name="delete" type="20"/&gt;
 *   &lt;/dataTypes&gt;
 *   &lt;GalleryGuide guid="_5" timestamp="1400000000" title="Old town" status="1"&gt;
 *     &lt;galleryGuideGalleryPoints&gt;
 *       &lt;GalleryPoint ref="7"/&gt;
 *     &lt;/galleryGuideGalleryPoints&gt;
 *   &lt;/GalleryGuide&gt;
 *   &lt;Command entity="GalleryPoint" name="delete" value="9"/&gt;
 * &lt;/import&gt;
 * </pre>
 * <ul>
 * <li>A {@code dataType} element declares the data type code of an attribute name.</li>
 * <li>Every other element with a {@code guid} attribute is an entity named by its element; each
 * attribute is a property. The guid may start with "_", as XML ids must not start with a digit.
 * Its child elements are relation lists whose children point to other entities by {@code ref}.</li>
 * <li>An element whose name contains "Command" is a command: {@code name} is the command, handled
 * by the data type declared for that name, {@code value} (or the text) its value and
 * {@code entity} the entity it concerns, by default the entity element it stands in.</li>
 * </ul>
 */
public class XMLUtils {

	public static final String DATA_TYPE = "dataType";
	public static final String GUID = "guid";
	public static final String TIMESTAMP = "timestamp";
	public static final String COMMAND = "Command";

	/** Data type code of guids, see DataTypeActionRegister. */
	private static final int GUID_TYPE = 9;
	/** Data type code of Long values, see DataTypeActionRegister. */
	private static final int LONG_TYPE = 3;

	private XMLUtils() {
	}

	/**
	 * The declared data types. guid and timestamp, which every entity has, come first as guid and
	 * Long; the document may declare them otherwise.
	 */
	public static Iterable<DataTypeAttribute> attributeDataTypeIterator(Document document) {
		List<DataTypeAttribute> result = new ArrayList<DataTypeAttribute>();
		result.add(new DataTypeAttribute(GUID, GUID_TYPE));
		result.add(new DataTypeAttribute(TIMESTAMP, LONG_TYPE));
		NodeList nodes = document.getElementsByTagName(DATA_TYPE);
		for(int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			String type = element.getAttribute("type").trim();
			try {
				result.add(new DataTypeAttribute(element.getAttribute("name"), Integer.parseInt(type)));
			} catch (NumberFormatException e) {
				throw new ImporterException(ImporterException.Reason.DATA_FORMAT_ERROR, "Invalid data type " + type + " of " + element.getAttribute("name"), e);
			}
		}
		return result;
	}

	/**
	 * The entities of the document in document order.
	 */
	public static Iterable<XmlEntity> entityIterator(Document document) {
		List<XmlEntity> result = new ArrayList<XmlEntity>();
		for(Element element : elements(document.getDocumentElement())) {
			if(isEntity(element)) {
				result.add(new XmlEntity(element));
			}
		}
		return result;
	}

	/**
	 * The command elements at or below root in document order.
	 */
	public static CommandIterator commandIterator(Element root) {
		List<CommandElement> result = new ArrayList<CommandElement>();
		for(Element element : elements(root)) {
			if(isCommand(element)) {
				result.add(new CommandElement(element));
			}
		}
		return new CommandIterator(result);
	}

	private static boolean isCommand(Element element) {
		return element.getNodeName().contains(COMMAND);
	}

	private static boolean isEntity(Element element) {
		return element.hasAttribute(GUID) && !isCommand(element) && !DATA_TYPE.equals(element.getNodeName());
	}

	private static List<Element> elements(Element root) {
		List<Element> result = new ArrayList<Element>();
		addElements(root, result);
		return result;
	}

	private static void addElements(Element element, List<Element> result) {
		result.add(element);
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				addElements((Element) children.item(i), result);
			}
		}
	}

	/**
	 * null for a missing attribute, unlike Element.getAttribute.
	 */
	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * Parses a guid or timestamp; a leading "_" is skipped, missing or empty gives null.
	 */
	private static Long parseLong(Element element, String name) {
		String value = attribute(element, name);
		if(StringUtils.isEmpty(value)) {
			return null;
		}
		value = value.trim();
		try {
			return Long.valueOf(value.startsWith("_") ? value.substring(1) : value);
		} catch (NumberFormatException e) {
			throw new ImporterException(ImporterException.Reason.DATA_FORMAT_ERROR, "Invalid " + name + " " + value + " of " + element.getNodeName(), e);
		}
	}

	public static class DataTypeAttribute {

		private final String name;

		private final int dataType;

		public DataTypeAttribute(String name, int dataType) {
			this.name = name;
			this.dataType = dataType;
		}

		public String getName() {
			return name;
		}

		public int getDataType() {
			return dataType;
		}
	}

	public static class XmlEntity {

		private final Element element;

		public XmlEntity(Element element) {
			this.element = element;
		}

		public String getEntityName() {
			return element.getNodeName();
		}

		public Long getGuid() {
			return parseLong(element, GUID);
		}

		public Long getTimestamp() {
			return parseLong(element, TIMESTAMP);
		}

		/**
		 * All attribute names in document order, guid and timestamp included.
		 */
		public List<String> getAttributeNames() {
			NamedNodeMap attributes = element.getAttributes();
			List<String> result = new ArrayList<String>();
			for(int i = 0; i < attributes.getLength(); i++) {
				result.add(attributes.item(i).getNodeName());
			}
			return result;
		}

		/**
		 * @return the value, null when the attribute is missing
		 */
		public String getAttributeValue(String name) {
			return attribute(element, name);
		}

		public Node getRawXmlElement() {
			return element;
		}
	}

	public static class CommandIterator implements Iterable<CommandElement> {

		private final List<CommandElement> commands;

		public CommandIterator(List<CommandElement> commands) {
			this.commands = commands;
		}

		public Iterator<CommandElement> iterator() {
			return commands.iterator();
		}
	}

	public static class CommandElement {

		private final String entityName;

		private final String commandName;

		private final String commandValue;

		public CommandElement(Element element) {
			String entity = attribute(element, "entity");
			// without an entity attribute the command concerns the entity element it stands in
			for(Node parent = element.getParentNode(); entity == null && parent instanceof Element; parent = parent.getParentNode()) {
				if(isEntity((Element) parent)) {
					entity = parent.getNodeName();
				}
			}
			String value = attribute(element, "value");
			this.entityName = entity;
			this.commandName = attribute(element, "name");
			this.commandValue = value != null ? value : element.getTextContent().trim();
		}

		public String getEntityName() {
			return entityName;
		}

		public String getCommandName() {
			return commandName;
		}

		public String getCommandValue() {
			return commandValue;
		}
	}

}
