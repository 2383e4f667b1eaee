/*
 * Runs a whole content update against a local HTTP server and a map-backed session. The server
 * serves the XML catalog for any path ending in ".xml" and three bytes for anything else. The
 * tests set the static session and base in setUp before any activity is built, and DB reads them
 * only when it is called. Each test builds an activity, waits for the service it started to
 * finish, and then checks the stored point and the cached thumbnail through assertContentImported.
 */
package cz.jalmevel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cz.jalmevel.ActionActivity;
import cz.jalmevel.BaseApp;
import cz.jalmevel.apptemplate.AbstractDB;
import cz.jalmevel.apptemplate.SimpleImportHttpInterceptor;
import cz.jalmevel.apptemplate.SplashscreenActivity;
import cz.jalmevel.apptemplate.StandardImportAction;
import cz.jalmevel.greendao.EternalDaoSession;
import cz.jalmevel.http.HttpInterceptor;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.taltevik.ObjectFactory;
import org.taltevik.StorageHelper;
import org.taltevik.SyncObject;
import org.taltevik.test.GalleryPoint;
import org.taltevik.test.ObjectFactoryImpl;
import org.taltevik.utils.ImportUtils;

/**
 * The content update of an app: a StandardImportAction runs in ActionService, fetching the catalog
 * and its thumbnail from a local server; the result reaches an ActionActivity and a splash screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentUpdateTest {

	/** The app's greenDAO session; entities stay in a map, transactions run on an in-memory database. */
	public static class MemorySession extends EternalDaoSession {
		/**
		 * Keyed by the entity's simple class name followed by its guid, e.g. "GalleryPoint3"; a
		 * second insert with the same key replaces the first.
		 */
		final Map<String, Object> rows = new HashMap<>();

		MemorySession() {
			// SQLiteDatabase.create(null) opens an in-memory database, so the session has a real
			// database to run against while the entities stay in rows.
			super(new StandardDatabase(SQLiteDatabase.create(null)));
		}

		@Override
		public <T> long insertOrReplace(T entity) {
			// Every entity must be a SyncObject, or the cast throws; the method returns 1 whatever
			// was stored.
			rows.put(entity.getClass().getSimpleName() + ((SyncObject) entity).getGuid(), entity);
			return 1;
		}

		@Override
		public <T, K> T load(Class<T> entityClass, K guid) {
			// Builds the same key as insertOrReplace; a missing key gives null, and cast passes
			// null through.
			return entityClass.cast(rows.get(entityClass.getSimpleName() + guid));
		}
	}

	/**
	 * These are static because the static DB reads them; setUp replaces both before each test.
	 */
	static MemorySession session;
	static String base;

	/**
	 * newSession hands out the one shared session, so rows written by the import are the rows the
	 * assertions read.
	 */
	static final AbstractDB DB = new AbstractDB() {
		public EternalDaoSession newSession() {
			return session;
		}

		public ObjectFactory getObjectFactory() {
			return new ObjectFactoryImpl();
		}

		public String getUpdateContentUrl() {
			// base is read on each call, so the URL carries the port chosen in the current setUp.
			return base + "/content.xml";
		}

		public HttpInterceptor getHttpInterceptor() {
			return new SimpleImportHttpInterceptor();
		}
	};

	public static class UpdateActivity extends ActionActivity {
		@Override
		public void launchActionService() {
			// Each launch takes a session, factory and interceptor from DB and passes them to the
			// import action.
			ActionService.execute(new StandardImportAction(DB.newSession(), DB.getObjectFactory(),
					DB.getHttpInterceptor(), false, DB.getUpdateContentUrl()));
		}
	}

	public static class Splash extends SplashscreenActivity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			// The theme is set before super.onCreate so that it is in place when the splash screen
			// builds itself.
			setTheme(androidx.appcompat.R.style.Theme_AppCompat);
			super.onCreate(savedInstanceState);
		}

		protected AbstractDB getAbstractDb() {
			return DB;
		}

		protected Intent getMainActivityIntent() {
			// The plain Activity target is what the splash test checks by class name.
			return new Intent(this, Activity.class);
		}

		protected void init() {
		}
	}

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		new BaseApp(RuntimeEnvironment.getApplication());
		StorageHelper.init(RuntimeEnvironment.getApplication(), false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The GalleryPoint's thumbnail URL points back at this server, so the import must download
		// it.
		final byte[] xml = ("<import><dataTypes><dataType name=\"thumbnailPath\" type=\"11\"/></dataTypes>"
				+ "<GalleryPoint guid=\"_3\" timestamp=\"200\" title=\"Bridge\" thumbnailPath=\"" + base + "/thumb.png\"/>"
				+ "</import>").getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			// Any path ending in ".xml" gets the catalog and everything else gets three bytes,
			// which is the file length assertContentImported expects.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".xml") ? xml : new byte[] {9, 8, 7};
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// The server is started before the session is created and before any activity is built.
		server.start();
		session = new MemorySession();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void importResultComesBackToActionActivity() throws Exception {
		ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
		UpdateActivity activity = controller.get();

		// The update activity finishes once the service has delivered its result.
		runStartedService(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		// Decodes the result intent the same way the app does and expects success.
		assertTrue(ActionActivity.onActionResult(ActionActivity.ACTION_REQUEST_CODE, Activity.RESULT_OK, data)
				.is(ActionResult.RES_SUCCESS));
		assertContentImported();
		controller.destroy();
	}

	@Test
	public void splashscreenRunsContentUpdateThenOpensMain() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		runStartedService(splash::isFinishing);

		// After the update the splash screen is expected to start the main activity without the
		// upgrade extra.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(Activity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.hasExtra(SplashscreenActivity.SHOULD_UPGRADE_APP_EXTRA));
		assertContentImported();
	}

	/** Runs the service started by ActionService.execute until done; the update may start in the background. */
	private static void runStartedService(BooleanSupplier done) throws InterruptedException {
		Intent started = null;
		// Polls up to 500 times every 10 ms, about 5 s, because the service intent may be sent
		// from a background thread.
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric only records a started service, so the test builds and starts it itself with
		// flags 0 and start id 1.
		ServiceController<ActionService> service = Robolectric.buildService(ActionService.class, started).create().startCommand(0, 1);
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling the main looper delivers whatever the service posted back to the activity.
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.destroy();
		// Fails when done is still false after roughly 5 s of polling.
		assertTrue(done.getAsBoolean());
	}

	private static void assertContentImported() {
		// The XML guid "_3" is stored as 3 once the leading "_" is dropped, giving the key
		// "GalleryPoint3".
		GalleryPoint point = (GalleryPoint) session.rows.get("GalleryPoint3");
		assertEquals("Bridge", point.getTitle());
		// The point keeps the MD5 of the thumbnail URL rather than the URL itself.
		String thumbnail = ImportUtils.md5(base + "/thumb.png");
		assertEquals(thumbnail, point.getThumbnailPath());
		File caches = new File(StorageHelper.getInstance().getAppRootDirs()[0], "Caches");
		// Three bytes, matching the server's non-XML response body.
		assertEquals(3, new File(caches, thumbnail).length());
	}
}
