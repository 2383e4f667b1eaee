package cz.jalmevel.action;

import android.util.Log;

import cz.jalmevel.BaseApp;
import cz.jalmevel.http.HttpInterceptor;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.NetworkUtils;

import java.net.URL;

import org.taltevik.Importer;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterException;
import org.taltevik.Parameters;
import org.taltevik.utils.ImportUtils;

public abstract class ImportAction extends Action {

	private static final String TAG = "ImportAction";
	public static final String URL_TEST_ACTION = "URL_TEST_ACTION";
	private final String[] importURLs;
	private ImporterException.Reason errorReason;
	private Parameters params;
	private final boolean offlineImport;

	/**
	 * Vytvoří novou akci s potřebními importy.
	 */
	public ImportAction(String... importURLs) {
		this(false, importURLs);
	}

	/**
	 * Vytvoří novou akci s potřebními importy.
	 *
	 * @param offlineImport <code>true</code> tedy ověří po každém importu velikost offline dat a v případě potřeby je odmaže,
	 *                      </p>
	 *                      <code>false</code> neprovádí nic
	 * @param importURLs    , které se budou importovat
	 */
	public ImportAction(boolean offlineImport, String... importURLs) {
		this(null, offlineImport, importURLs);
	}

	/**
	 * Vytvoří novou akci s potřebními importy.
	 *
	 * @param offlineImport <code>true</code> tedy ověří po každém importu velikost offline dat a v případě potřeby je odmaže,
	 *                      </p>
	 *                      <code>false</code> neprovádí nic
	 * @param importURLs    , které se budou importovat
	 */
	public ImportAction(HttpInterceptor httpInterceptor, boolean offlineImport, String... importURLs) {
		this(httpInterceptor, offlineImport, null, importURLs);
	}

	/**
	 * Vytvoří novou akci s potřebními importy.
	 *
	 * @param offlineImport <code>true</code> tedy ověří po každém importu velikost offline dat a v případě potřeby je odmaže,
	 *                      </p>
	 *                      <code>false</code> neprovádí nic
	 * @param params Přidaná paramentry
	 * @param importURLs    , které se budou importovat
	 */
	public ImportAction(HttpInterceptor httpInterceptor, boolean offlineImport, Parameters params, String... importURLs) {
		super(httpInterceptor);
		this.importURLs = importURLs;
		this.offlineImport = offlineImport;
		this.params = params;
	}

	/**
	 * Checks storage, checks the connection for remote sources, then imports each URL in order
	 * with shared parameters.
	 */
	@Override
	protected void onExecution() throws Exception {
		Log.i(TAG, "Import execution start");
		IOUtils.checkExternalStorageState(true);
		try {
			if (importURLs != null && importURLs.length > 0) {
				// Pokud jde o test
				if (URL_TEST_ACTION.equals(importURLs[0])) {
					Thread.sleep(1000);
				} else {
					// Jinak reálný import
					if (ImportUtils.isRemoteImport(new URL(importURLs[0]))) {
						boolean isConnectionOK = NetworkUtils.checkConnection(BaseApp.getContext());
						if (!isConnectionOK) {
							throw new ImporterException(ImporterException.Reason.NO_CONNECTION_AVAILABLE);
						}
					}
					ImporterConfig config = createImporterConfig();
					Importer importer = new Importer(config);
					if (params == null) {
						// Created lazily and then kept, so the same Parameters object is reused by
						// later runs of this instance.
						params = new Parameters();
					}
					for (String url : importURLs) {
						importer.importData(url, params, null);
						if (offlineImport) {
							// Run after every URL, not once at the end, as the constructor docs
							// describe.
							checkOfflineDataSize();
						}
					}
				}
			}
		} catch (ImporterException ie) {
			Log.i(TAG, "Error while importing data " + ie.getReason(), ie);
			errorReason = ie.getReason();
			// An interrupted import is rethrown as InterruptedException, so Action.execute
			// publishes no failure event for it.
			if (errorReason == ImporterException.Reason.INTERRUPTED) {
				throw new InterruptedException();
			} else {
				throw ie;
			}
		}
		Log.i(TAG, "Data imported");
	}

	public ImporterException.Reason getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(ImporterException.Reason errorReason) {
		this.errorReason = errorReason;
	}

	public abstract ImporterConfig createImporterConfig();
	
	/**
	 * Default does nothing; subclasses override it to trim offline data.
	 */
	public void checkOfflineDataSize() {
	}
}
