/*
 * Runs Importer on a small import document of data types, three entities and three commands, given
 * as a plain XML file and inside a zip, and records what it stores through RecordingContext in
 * place of a database. Each test writes the XML template with %s filled by relation markup or left
 * empty, then importFile builds an ImporterConfig around ObjectFactoryImpl, the recording context
 * and the optional HTTP client. The tests check field values after import, that an object with a
 * newer timestamp is left alone, and that a delete command cascades while relation lists replace
 * old relations.
 */
package org.taltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import cz.jalmevel.http.SingleThreadHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.taltevik.test.GalleryContent;
import org.taltevik.test.GalleryGuide;
import org.taltevik.test.GalleryPoint;
import org.taltevik.test.ObjectFactoryImpl;
import org.taltevik.test.RelationObjectImpl;

/**
 * Imports a small gallery through the example entities of org.taltevik.test. StorageHelper needs a
 * Context, hence Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImporterTest {

	/** %s: relation lists of the guide. */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<import>\n"
			+ " <dataTypes>\n"
			+ "  <dataType name=\"language\" type=\"2\"/>\n"
			+ "  <dataType name=\"status\" type=\"2\"/>\n"
			+ "  <dataType name=\"sortIndex\" type=\"2\"/>\n"
			+ "  <dataType name=\"visited\" type=\"8\"/>\n"
			+ "  <dataType name=\"galleryContentGuid\" type=\"9\"/>\n"
			+ "  <dataType name=\"deleteGuide\" type=\"20\"/>\n"
			+ "  <dataType name=\"moveFolder\" type=\"13\"/>\n"
			+ "  <dataType name=\"moveFile\" type=\"12\"/>\n"
			+ "  <dataType name=\"thumbnailPath\" type=\"11\"/>\n"
			+ "  <dataType name=\"remark\" type=\"7\"/>\n"
			+ " </dataTypes>\n"
			+ " <GalleryContent guid=\"_1\" timestamp=\"200\" language=\"2\" title=\"Rother guides\"/>\n"
			+ " <GalleryGuide guid=\"_2\" timestamp=\"200\" galleryContentGuid=\"_1\" title=\"Old town\" status=\"1\" sortIndex=\"3\" visited=\"yes\">%s</GalleryGuide>\n"
			+ " <GalleryPoint guid=\"_3\" timestamp=\"200\" code=\"P3\" title=\"Bridge\" remark=\"no action\"/>\n"
			+ " <Command entity=\"GalleryGuide\" name=\"deleteGuide\" value=\"9\"/>\n"
			+ " <Command name=\"moveFolder\" value=\"images\"/>\n"
			+ " <Command name=\"moveFile\" value=\"audio/intro.mp3\"/>\n"
			+ "</import>\n";

	/**
	 * Gives each test fresh files, which are removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit creates a new test instance for each test, so the recorded lists start empty every
	 * time.
	 */
	private final RecordingContext db = new RecordingContext();
	/**
	 * Stays null except in the zip test, and importFile passes whatever is set.
	 */
	private ImporterHttpClient http;

	@Before
	public void setUp() {
		// Storage is initialised before each import; the zip test reads its output from
		// StorageHelper's first app root directory.
		StorageHelper.init(RuntimeEnvironment.getApplication(), false);
	}

	@Test
	public void importsPlainXml() throws Exception {
		File xml = tmp.newFile("data.xml");
		// An empty %s gives the guide no relation markup.
		Files.write(xml.toPath(), String.format(XML, "").getBytes(StandardCharsets.UTF_8));

		importFile(xml);

		assertImported();
	}

	@Test
	public void importsZipMovesItsFilesAndDownloadsThumbnail() throws Exception {
		// Port 0 lets the JDK server bind any free loopback port, which is read back below for the
		// thumbnail URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/thumb.png", exchange -> {
			// The declared length of 4 matches the four bytes written.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[] {9, 8, 7, 6});
			exchange.close();
		});
		server.start();
		http = new SingleThreadHttpClient(null);
		File zipFile = tmp.newFile("guide.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			zip.putNextEntry(new ZipEntry("data.xml"));
			// Adds to the point a thumbnailPath attribute pointing at the local server, inserted
			// by rewriting its code attribute.
			zip.write(String.format(XML, "").replace("code=\"P3\"", "code=\"P3\" thumbnailPath=\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/thumb.png\"").getBytes(StandardCharsets.UTF_8));
			// These entries match the moveFolder command's "images" and the moveFile command's
			// "audio/intro.mp3".
			zip.putNextEntry(new ZipEntry("images/bridge.jpg"));
			zip.write(new byte[] {1, 2, 3});
			zip.putNextEntry(new ZipEntry("audio/intro.mp3"));
			zip.write(new byte[] {1, 2});
		}

		// The client and server are closed even when the import throws, so the assertions below
		// run only after a completed import.
		try {
			importFile(zipFile);
		} finally {
			http.close();
			server.stop(0);
		}

		assertImported();
		// After the download, the point keeps only the file name as its thumbnail path; index 2 is
		// the point because entities persist in document order.
		assertEquals("thumb.png", ((GalleryPoint) db.persisted.get(2)).getThumbnailPath());
		File dataDir = new File(StorageHelper.getInstance().getAppRootDirs()[0], "root");
		assertEquals(3, new File(dataDir, "images/bridge.jpg").length());
		assertEquals(2, new File(dataDir, "audio/intro.mp3").length());
		// Four bytes, the body the local server sent.
		assertEquals(4, new File(dataDir, "thumb.png").length());
	}

	@Test
	public void olderXmlDoesNotOverwriteNewerObject() throws Exception {
		// Guid 2 with timestamp 300 is newer than the XML's 200, so it must stay; guid 3 with
		// timestamp 100 is older and is overwritten in place.
		GalleryGuide newer = new GalleryGuide(2L);
		newer.setTimestamp(300L);
		newer.setTitle("Newer");
		GalleryPoint older = new GalleryPoint(3L);
		older.setTimestamp(100L);
		older.setTitle("Older");
		db.store("GalleryGuide", newer);
		db.store("GalleryPoint", older);
		File xml = tmp.newFile("data.xml");
		Files.write(xml.toPath(), String.format(XML, "").getBytes(StandardCharsets.UTF_8));

		importFile(xml);

		assertEquals("Newer", newer.getTitle());
		assertEquals(Long.valueOf(300), newer.getTimestamp());
		// The newer guide is not persisted at all, while the older point is updated as the same
		// object and then persisted.
		assertFalse(db.persisted.contains(newer));
		assertEquals("Bridge", older.getTitle());
		assertEquals(Long.valueOf(200), older.getTimestamp());
		assertTrue(db.persisted.contains(older));
	}

	@Test
	public void deletesCascadeAndReplacesRelations() throws Exception {
		final RelationObject oldRelation = new RelationObjectImpl(5L, 2L, 4L);
		// The override makes the importer see oldRelation as the guide's current
		// galleryGuideGalleryPoints list.
		GalleryGuide guide = new GalleryGuide(2L) {
			@Override
			public Object getProperty(String name) {
				return name.equals("galleryGuideGalleryPoints") ? Collections.singletonList(oldRelation) : super.getProperty(name);
			}
		};
		// Guid 9 is the value of the GalleryGuide deleteGuide command.
		GalleryGuide doomed = new GalleryGuide(9L);
		db.store("GalleryGuide", guide);
		db.store("GalleryGuide", doomed);
		File xml = tmp.newFile("data.xml");
		Files.write(xml.toPath(), String.format(XML,
				"<galleryGuideGalleryPoints><GalleryPoint ref=\"3\"/></galleryGuideGalleryPoints>").getBytes(StandardCharsets.UTF_8));

		importFile(xml);

		// Exactly the doomed guide goes to deleteCascade, and the old relation is deleted before
		// the new one is stored.
		assertEquals(Collections.singletonList(doomed), db.cascaded);
		assertEquals(Collections.singletonList(oldRelation), db.deletedRelations);
		// The single new relation links guide 2 to the point given by ref="3".
		assertEquals(1, db.relations.size());
		assertEquals(2L, db.relations.get(0).getMeGuid());
		assertEquals(3L, db.relations.get(0).getRefGuid());
	}

	private void importFile(File file) {
		ImporterConfig config = ImporterConfig.defaultConfig();
		config.setObjectFactory(new ObjectFactoryImpl());
		config.setObjectContext(db);
		config.setImporterHttpClient(http);
		// "data.xml" names the XML entry inside a zip; the plain-XML tests name their file
		// data.xml as well.
		new Importer(config).importData(file.toURI().toString(), new Parameters(), "data.xml");
	}

	private void assertImported() {
		// Three objects persist in document order: content, guide, then point.
		assertEquals(3, db.persisted.size());
		GalleryContent content = (GalleryContent) db.persisted.get(0);
		assertEquals(Long.valueOf(1), content.getGuid());
		assertEquals(Long.valueOf(200), content.getTimestamp());
		assertEquals(Integer.valueOf(2), content.getLanguage());
		assertEquals("Rother guides", content.getTitle());
		GalleryGuide guide = (GalleryGuide) db.persisted.get(1);
		assertEquals(Long.valueOf(2), guide.getGuid());
		assertEquals(Long.valueOf(1), guide.getGalleryContentGuid());
		assertEquals("Old town", guide.getTitle());
		assertEquals(Integer.valueOf(1), guide.getStatus());
		assertEquals(Integer.valueOf(3), guide.getSortIndex());
		// The attribute value "yes" arrives as Boolean.TRUE.
		assertEquals(Boolean.TRUE, guide.getVisited());
		// Attributes missing from the XML stay null.
		assertNull(guide.getShortDesc());
		GalleryPoint point = (GalleryPoint) db.persisted.get(2);
		assertEquals("P3", point.getCode());
		assertEquals("Bridge", point.getTitle());
	}

	/**
	 * Keeps what the importer stores; entities put in with store() can be loaded by the import.
	 */
	private static class RecordingContext implements ObjectContext {

		/**
		 * Keyed by entity name followed by guid, such as "GalleryGuide2", the same key loadEntity
		 * builds.
		 */
		private final Map<String, SyncObject> stored = new HashMap<String, SyncObject>();
		final List<SyncObject> persisted = new ArrayList<SyncObject>();
		final List<SyncObject> cascaded = new ArrayList<SyncObject>();
		final List<RelationObject> relations = new ArrayList<RelationObject>();
		final List<RelationObject> deletedRelations = new ArrayList<RelationObject>();
		/**
		 * Set only while runInTransaction runs; each write method asserts it, so any write outside
		 * a transaction fails the test.
		 */
		private boolean inTransaction;

		void store(String entityName, SyncObject object) {
			stored.put(entityName + object.getGuid(), object);
		}

		public SyncObject loadEntity(String entityName, long guid) {
			return stored.get(entityName + guid);
		}

		public void persistEntity(SyncObject object) {
			assertTrue(inTransaction);
			persisted.add(object);
		}

		/**
		 * Any use of this method fails the test; the delete command is expected to go through
		 * deleteCascade.
		 */
		public void deleteSyncObject(SyncObject object) {
			throw new AssertionError("not expected");
		}

		public void deleteCascade(SyncObject object) {
			assertTrue(inTransaction);
			cascaded.add(object);
		}

		public void runInTransaction(Runnable runnable) {
			inTransaction = true;
			runnable.run();
			inTransaction = false;
		}

		public void deleteRelation(RelationObject object) {
			assertTrue(inTransaction);
			deletedRelations.add(object);
		}

		public void persistRelation(RelationObject object) {
			assertTrue(inTransaction);
			relations.add(object);
		}
	}

}
