/*
 * Import action that holds a DAO session and an object factory and builds the ImporterConfig from
 * them in createImporterConfig. The session and factory feed an ObjectContextImpl, and the http
 * client comes from the base class. Files land in a "Caches" data directory, are fetched by GET,
 * and are named by the MD5 of their URL.
 */
package cz.jalmevel.apptemplate;

import cz.jalmevel.action.ImportAction;
import cz.jalmevel.greendao.EternalDaoSession;
import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.http.ObjectContextImpl;

import java.net.URL;
import java.util.Set;

import org.taltevik.ImportProgress;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterDelegate;
import org.taltevik.ObjectFactory;
import org.taltevik.utils.ImportUtils;

public class StandardImportAction extends ImportAction {

	private EternalDaoSession session;
	private ObjectFactory objectFactory;

	public StandardImportAction(EternalDaoSession session, ObjectFactory objectFactory,  HttpInterceptor httpInterceptor, boolean forceImport, String ...fileNames) {
		// The interceptor, the force flag and the file names go to the base class; the session and
		// factory are kept here only for building the config.
		super(httpInterceptor, forceImport, fileNames);
		
		this.session = session;
		this.objectFactory = objectFactory;
	}

    @Override
    public ImporterConfig createImporterConfig() {
        /**
         * We use default config.
         */
        ImporterConfig config = ImporterConfig.defaultConfig();
        /**
         * Set directory where the files will be stored.
         */
        
        config.setDataDirName("Caches");
        config.setObjectFactory(objectFactory);
        config.setObjectContext(new ObjectContextImpl(session, objectFactory));
        config.setImporterHttpClient(http);
        config.setCleanIfSuccess(true);

        config.setDownloadFileMethod(ImporterConfig.DownloadFileMethod.GET);
        config.setPrefetchFileSize(false);
        config.setIgnoreTimestamps(true);

        /**
         * Delegate only resolves the import file name as MD5 of its URL.
         */
        config.setImporterDelegate(new ImporterDelegate() {

            // The progress and data callbacks are left empty, so only the file name resolution has
            // an effect.
            @Override
            public void onProgress(ImportProgress progress) {
            }

            @Override
            public void addData(Set data) {
            }

            @Override
            public void retreiveData(Set data) {
            }

            @Override
            public String resolveImportFileName(URL url) {
                String fileName = null;
                // A null URL gives a null file name. Otherwise the name is ImportUtils.md5 of the
                // URL text, so the same URL always maps to the same cached file.
                if(url != null) {
                    fileName = ImportUtils.md5(url.toString());
                }
                return fileName;
            }
        });

        return config;
    }

}
