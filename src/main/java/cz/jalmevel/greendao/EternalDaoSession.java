package cz.jalmevel.greendao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

/**
 * greenDAO session of an app's data model, as the importer stores it (see
 * {@link cz.jalmevel.http.ObjectContextImpl}). The app's generated session extends it, registers
 * its DAOs and overrides {@link #deleteCascade(Object)} where entities depend on others.
 */
public class EternalDaoSession extends AbstractDaoSession {

	public EternalDaoSession(Database db) {
		super(db);
	}

	/**
	 * Deletes the entity together with the entities that depend on it. This model knows no
	 * dependants, so only the entity itself is deleted.
	 */
	public void deleteCascade(Object entity) {
		delete(entity);
	}
}
