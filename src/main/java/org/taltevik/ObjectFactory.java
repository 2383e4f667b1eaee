package org.taltevik;

import java.util.Comparator;

/**
 * Creates the objects of the data model for the entity names used in the XML.
 */
public interface ObjectFactory {

	Class<? extends SyncObject> resolveClass(String entityName);

	SyncObject createEntity(String entityName, long guid);

	/**
	 * Order in which entities are persisted.
	 */
	Comparator<SyncObject> getEntityComparator();

	RelationObject createRelation(String entityName, long meGuid, long refGuid);

}
