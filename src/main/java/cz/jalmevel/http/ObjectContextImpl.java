package cz.jalmevel.http;

import cz.jalmevel.greendao.EternalDaoSession;

import org.taltevik.ObjectContext;
import org.taltevik.ObjectFactory;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

/**
 * Importer persistence over a greenDAO session: entities and relations are greenDAO entities keyed
 * by their guid, and the factory maps the entity names of the XML to their classes.
 */
public class ObjectContextImpl implements ObjectContext {

	private final EternalDaoSession session;
	private final ObjectFactory objectFactory;

	public ObjectContextImpl(EternalDaoSession session, ObjectFactory objectFactory) {
		this.session = session;
		this.objectFactory = objectFactory;
	}

	@Override
	public SyncObject loadEntity(String entityName, long guid) {
		Class<? extends SyncObject> entityClass = objectFactory.resolveClass(entityName);
		return session.load(entityClass, guid);
	}

	@Override
	public void persistEntity(SyncObject object) {
		session.insertOrReplace(object);
	}

	@Override
	public void deleteSyncObject(SyncObject object) {
		session.delete(object);
	}

	@Override
	public void deleteCascade(SyncObject object) {
		session.deleteCascade(object);
	}

	@Override
	public void runInTransaction(Runnable runnable) {
		session.runInTx(runnable);
	}

	@Override
	public void deleteRelation(RelationObject object) {
		session.delete(object);
	}

	@Override
	public void persistRelation(RelationObject object) {
		session.insertOrReplace(object);
	}
}
