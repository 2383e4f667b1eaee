package cz.jalmevel.apptemplate;

import cz.jalmevel.greendao.EternalDaoSession;
import cz.jalmevel.http.HttpInterceptor;

import org.taltevik.ObjectFactory;

/**
 * Supplies everything one content import needs; each call of newSession gives the session handed
 * to a single StandardImportAction.
 */
public interface AbstractDB {
	
	/**
	 * Get {@link cz.jalmevel.greendao.EternalDaoSession} for import.
	 * 
	 * @return
	 */
	EternalDaoSession newSession();
	
	/**
	 * Get object factory used by the importer.
	 * 
	 * @return
	 */
	ObjectFactory getObjectFactory();
	
	/**
	 * Adress from which import catalog and its content files.
	 * 
	 * @return
	 */
	String getUpdateContentUrl();
	
	/**
	 * You can add authetification header here.
	 * 
	 * @return
	 */
	HttpInterceptor getHttpInterceptor();
}
