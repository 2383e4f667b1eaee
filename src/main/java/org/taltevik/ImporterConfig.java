/*
 * Holds the importer's settings as a mutable bean of plain getters and setters, where the three
 * directory-name getters fall back to built-in names when nothing was set. Apart from those
 * fallbacks it runs no logic of its own; defaultConfig builds a starting instance with the default
 * action register, file-size prefetching on and POST as the download method.
 */
package org.taltevik;

import org.taltevik.action.DataTypeActionRegister;

public class ImporterConfig
{
	/**
	 * HTTP method used for downloads; it stays null on a new instance until set, while
	 * defaultConfig picks POST.
	 */
	public enum DownloadFileMethod
	{
		GET, POST;
	}

	/**
	 * Fallback directory names, returned by the matching getters whenever the field is null.
	 */
	private static final String DATA_DIR_NAME = "root";
	private static final String TMP_DIR_NAME = "tmp";
	private static final String UNZIP_DIR_NAME = "unzip";

	private ObjectFactory objectFactory;
	private ObjectContext objectContext;
	private ImporterDelegate importerDelegate;
	/**
	 * Starts as an empty register on every new instance, so the getter is non-null unless null is
	 * set explicitly; defaultConfig swaps in DataTypeActionRegister.defaultRegister().
	 */
	private DataTypeActionRegister dataTypeActionRegister = new DataTypeActionRegister();
	private String tmpDirName;
	private String unzipDirName;
	private String dataDirName;
	/**
	 * Boolean flags are false on a new instance; prefetchFileSize is the only one that
	 * defaultConfig switches on.
	 */
	private boolean cleanIfSuccess;
	private boolean prefetchFileSize;
	private DownloadFileMethod downloadFileMethod;
	private ImporterHttpClient importerHttpClient;
	private boolean ignoreTimestamps;
	private DownloadFileInterceptor downloadFileInterceptor;
	private DownloadFileListener downloadFileListener;
	private boolean alwaysFinishIgnoreErrors;
	private OnImporterErrorListener onImporterErrorListener;

	public ObjectFactory getObjectFactory()
	{
		return objectFactory;
	}

	public void setObjectFactory(ObjectFactory objectFactory)
	{
		this.objectFactory = objectFactory;
	}

	public ObjectContext getObjectContext()
	{
		return objectContext;
	}

	public void setObjectContext(ObjectContext objectContext)
	{
		this.objectContext = objectContext;
	}

	public ImporterDelegate getImporterDelegate()
	{
		return importerDelegate;
	}

	public void setImporterDelegate(ImporterDelegate importerDelegate)
	{
		this.importerDelegate = importerDelegate;
	}

	public boolean isCleanIfSuccess()
	{
		return cleanIfSuccess;
	}

	public void setCleanIfSuccess(boolean cleanIfSuccess)
	{
		this.cleanIfSuccess = cleanIfSuccess;
	}

	public ImporterHttpClient getImporterHttpClient()
	{
		return importerHttpClient;
	}

	public void setImporterHttpClient(ImporterHttpClient importerHttpClient)
	{
		this.importerHttpClient = importerHttpClient;
	}

	public DataTypeActionRegister getDataTypeActionRegister()
	{
		return dataTypeActionRegister;
	}

	public void setDataTypeActionRegister(DataTypeActionRegister dataActionRegister)
	{
		this.dataTypeActionRegister = dataActionRegister;
	}

	public String getDataDirName()
	{
		// Null-coalesces to the constant: on a new instance or after setDataDirName(null) this
		// returns "root", so setting null restores the default.
		return dataDirName == null ? DATA_DIR_NAME : dataDirName;
	}

	public void setDataDirName(String dataDirName)
	{
		this.dataDirName = dataDirName;
	}

	public String getTmpDirName()
	{
		// Same fallback: an unset or null name gives "tmp".
		return tmpDirName == null ? TMP_DIR_NAME : tmpDirName;
	}

	public void setTmpDirName(String unpackDirName)
	{
		this.tmpDirName = unpackDirName;
	}

	public String getUnzipDirName()
	{
		// Same fallback: an unset or null name gives "unzip".
		return unzipDirName == null ? UNZIP_DIR_NAME : unzipDirName;
	}

	public void setUnzipDirName(String mainDirName)
	{
		this.unzipDirName = mainDirName;
	}

	public DownloadFileMethod getDownloadFileMethod()
	{
		return downloadFileMethod;
	}

	public void setDownloadFileMethod(DownloadFileMethod downloadFileMethod)
	{
		this.downloadFileMethod = downloadFileMethod;
	}

	public boolean isPrefetchFileSize()
	{
		return prefetchFileSize;
	}

	public void setPrefetchFileSize(boolean prefetchFileSize)
	{
		this.prefetchFileSize = prefetchFileSize;
	}

	public boolean isIgnoreTimestamps()
	{
		return ignoreTimestamps;
	}

	public void setIgnoreTimestamps(boolean ignoreTimestamps)
	{
		this.ignoreTimestamps = ignoreTimestamps;
	}

	public DownloadFileInterceptor getDownloadFileInterceptor()
	{
		return downloadFileInterceptor;
	}

	public void setDownloadFileInterceptor(
		DownloadFileInterceptor downloadFileInterceptor)
	{
		this.downloadFileInterceptor = downloadFileInterceptor;
	}

	public DownloadFileListener getDownloadFileListener()
	{
		return downloadFileListener;
	}

	public void setDownloadFileListener(DownloadFileListener downloadFileListener)
	{
		this.downloadFileListener = downloadFileListener;
	}

	public boolean isAlwaysFinishIgnoreErrors()
	{
		return alwaysFinishIgnoreErrors;
	}

	public void setAlwaysFinishIgnoreErrors(boolean alwaysFinishIgnoreErrors)
	{
		this.alwaysFinishIgnoreErrors = alwaysFinishIgnoreErrors;
	}

	public OnImporterErrorListener getOnImporterErrorListener()
	{
		return onImporterErrorListener;
	}

	public void setOnImporterErrorListener(OnImporterErrorListener onImporterErrorListener)
	{
		this.onImporterErrorListener = onImporterErrorListener;
	}

	/**
	 * Turns off cleanup on success, sets the default action register, turns on size prefetching
	 * and picks POST downloads. The HTTP client, delegate, object context and object factory are
	 * set to null here. Anything not named stays at its field default, so ignoreTimestamps and
	 * alwaysFinishIgnoreErrors are false and the interceptor and both listeners are null.
	 */
	public static ImporterConfig defaultConfig()
	{
		ImporterConfig cfg = new ImporterConfig();
		cfg.setCleanIfSuccess(false);
		cfg.setDataTypeActionRegister(DataTypeActionRegister.defaultRegister());
		cfg.setImporterHttpClient(null);
		cfg.setImporterDelegate(null);
		cfg.setObjectContext(null);
		cfg.setObjectFactory(null);
		cfg.setPrefetchFileSize(true);
		cfg.setDownloadFileMethod(DownloadFileMethod.POST);
		return cfg;
	}

}
