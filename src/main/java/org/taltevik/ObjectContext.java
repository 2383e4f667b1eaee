package org.taltevik;

/**
 * Persistence of the imported objects.
 */
public interface ObjectContext {

	/**
	 * @return the stored entity with the guid, or null when there is none
	 */
	SyncObject loadEntity(String entityName, long guid);

	void persistEntity(SyncObject object);

	void deleteSyncObject(SyncObject object);

	/**
	 * Deletes the object together with the objects depending on it.
	 */
	void deleteCascade(SyncObject object);

	/**
	 * Runs the database modifying commands as one transaction.
	 */
	void runInTransaction(Runnable runnable);

	void deleteRelation(RelationObject object);

	void persistRelation(RelationObject object);

}
