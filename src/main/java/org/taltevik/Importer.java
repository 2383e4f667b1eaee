/*
 * Runs one import from a URL. It fetches the file, by local copy or by HTTP GET or POST, unzips it
 * if it is a zip, and parses the XML. It then registers the data type codes, loads or creates each
 * listed entity by GUID, and queues persist, relation and command-element work as commands. The
 * queued commands run in two stages: first those that do not modify data, then the modifying ones
 * inside a transaction. Each step advances the phase number in the shared ImportProgress, which
 * notifies the delegate, and the private context carries the command list and resolved directories
 * to every command.
 */
package org.taltevik;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.taltevik.ImporterConfig.DownloadFileMethod;
import org.taltevik.command.Command;
import org.taltevik.command.CommandList;
import org.taltevik.command.CreateRelationCommand;
import org.taltevik.command.DeleteRelationCommand;
import org.taltevik.command.DownloadedFileSizeCommand;
import org.taltevik.command.PersistEntityCommand;
import org.taltevik.utils.IOUtils;
import org.taltevik.utils.ImportUtils;
import org.taltevik.utils.StringUtils;
import org.taltevik.utils.XMLUtils;
import org.taltevik.utils.XMLUtils.CommandElement;
import org.taltevik.utils.XMLUtils.CommandIterator;
import org.taltevik.utils.XMLUtils.DataTypeAttribute;
import org.taltevik.utils.XMLUtils.XmlEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Importing of XML data to data model
 */
public class Importer {
	
	/**
	 * Multiplier for the free space asked for before unzipping; a 10 MB archive requires 19 MB.
	 */
	private final static float UNZIP_COEF = 1.9f;
	
	private final ImporterConfig config;
	
	private final ImportProgress progress;
	
	public Importer(ImporterConfig config) {
		this.config = config;
		// The progress object gets the config so that it can reach the delegate on each update.
		progress = new ImportProgress(config);
	}

	/**
	 * Import data from importUrl
	 * @param importUrl URL from users import should be done
	 * @param parameters parameters for the download request
	 * @param xmlFileName name of the xml file inside the unzipped directory
	 */
	public void importData(String importUrl, Parameters parameters, String xmlFileName) {
		
		URL url = createUrl(importUrl);
		
		final ImportContextImpl context = new ImportContextImpl();		
		
		// Phases go from 1 to 8 across this method and fetchFile, which sets 2; a plain XML target
		// skips phase 3.
		progress.setPhase(1);		
		System.out.println("Importer: Fetching file from URL " + url);
		// The unpack directory lies under the configured unzip directory and is named from the
		// encoded URL and parameters.
		String fullUnpackDir = StringUtils.combinePath(config.getUnzipDirName(), ImportUtils.encodeRequest(url, parameters)).getPath();
		File targetFile = fetchFile(url, parameters, fullUnpackDir);
		File xmlFile;
		// The target type comes from the fetched file; any type other than ZIP or XML ends the
		// import with UNKNOWN_TARGET_TYPE.
		TargetFileType targetType = TargetFileType.fromFileName(targetFile);
		switch(targetType){ 
			case ZIP:
				progress.setPhase(3);
				System.out.println("Importer: Unzipping " + targetFile);
				// The directory to unpack into is returned by the space check, which asks for
				// UNZIP_COEF times the archive length.
				File unpackedDir = StorageHelper.getInstance().checkSpace(fullUnpackDir, (long)(targetFile.length()* UNZIP_COEF));
				IOUtils.unpack(targetFile, unpackedDir);
				// The archive is deleted only after unpacking has returned, and only when the
				// config asks for it.
				if (config.isCleanIfSuccess()){
					IOUtils.deleteDir(targetFile);
				}
				xmlFile = new File(unpackedDir, xmlFileName);
				context.setFullUnzipDir(unpackedDir.getAbsolutePath());
				// The data directory is placed under the grandparent of the unpacked directory;
				// for example, unpacked /a/b/c gives /a/ followed by the configured data directory
				// name.
				context.setFullDataDir(StringUtils.combinePath(unpackedDir.getParentFile().getParent(), config.getDataDirName()).getAbsolutePath());
				break;
			case XML:
				xmlFile = targetFile;
				context.setFullUnzipDir(targetFile.getParentFile().getAbsolutePath());
				// Goes three levels up from the file, so /a/b/c/f.xml gives /a; a file saved
				// directly in the unpack directory therefore ends up at the same depth as in the
				// zip case.
				context.setFullDataDir(StringUtils.combinePath(new File(targetFile.getAbsolutePath()).getParentFile().getParentFile().getParent(), config.getDataDirName()).getAbsolutePath());
				break;
			default:
				throw new ImporterException(ImporterException.Reason.UNKNOWN_TARGET_TYPE, "Unknown targetType " + targetType);
		}
		
		System.out.println("Importer: Parsing XML");
		progress.setPhase(4);
		Document document = parseXML(xmlFile);
		progress.setPhase(5);
		// Data types must be known before the merge, because each attribute's code selects the
		// action that applies its value.
		DataTypes dataTypes = loadDataTypeDefinition(document);
		
		System.out.println("Importer: Loading entities");
		//load entities from the datamodel
		Entities entities = new Entities();
		// Every entity is loaded or created before the merge, so each GUID the merge looks up
		// already has an object.
		loadEntities(document, entities);
		
		System.out.println("Importer: merging entities");
		progress.setPhase(6);
		mergeEntities(context, document, entities, dataTypes);
		
		// Command elements pass through the same data type actions as attributes, but with a null
		// object.
		registerCommands(context, dataTypes, XMLUtils.commandIterator(document.getDocumentElement()));
		
		System.out.println("Importer: performing no modificators commands");
		progress.setPhase(7);
		// Size queries and other non-modifying commands run outside the transaction; only the
		// modifying commands below run inside it.
		performNoModificatingCommands(context);
		
		System.out.println("Importer: performing modificators commands");
		// Everything in the Runnable, including the phase 8 notification, runs within the object
		// context's transaction.
		config.getObjectContext().runInTransaction(new Runnable() {

			public void run() {
				
				progress.setPhase(8);
				performModificatingCommands(context);
				
			}
			
		});		
		System.out.println("Importer: performing of modificators commands done");		
	}
			
	private URL createUrl(String importUrl) {
		try {
			return new URL(importUrl);
		} catch (MalformedURLException donTCare) {
			throw new ImporterException(ImporterException.Reason.MALFORMED_URL, "Malformed URL " + importUrl, donTCare);
		}
	}
	

	private Document parseXML(File xmlFile) {
		BufferedInputStream inputStream = null;
		Document result;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(xmlFile));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// refuse external entities where the parser supports these features
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException unsupported) {
				// parser does not support these features
			}
			try {
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException unsupported) {
				// parser does not support this feature
			}
			// XInclude processing is switched off, so include directives do not pull in other
			// documents.
			dbFactory.setXIncludeAware(false);
			DocumentBuilder  dBuilder = dbFactory.newDocumentBuilder();
			// external entities and DTDs resolve to empty content
			dBuilder.setEntityResolver(new EntityResolver() {

				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}

			});
			result =  dBuilder.parse(inputStream);
			// Merges adjacent text nodes, so later lookups see a single text node per element.
			result.getDocumentElement().normalize();
		} catch (Exception donTCare) {
			// Any failure here, including an I/O error when opening the file, becomes
			// XML_PARSING_ERROR; the finally block closes the stream in every case.
			throw new ImporterException(ImporterException.Reason.XML_PARSING_ERROR, "Error while parsing xml file " + xmlFile, donTCare);
		} finally {
			IOUtils.closeStream(inputStream);
		}
		return result;
	}
	
	/**
	 * Process datatypes definition
	 */
	private DataTypes loadDataTypeDefinition(Document document) {
		DataTypes result = new DataTypes();
		for(DataTypeAttribute attribute : XMLUtils.attributeDataTypeIterator(document)) {
			// A name listed twice keeps the data type of its last occurrence.
			result.register(attribute.getName(), attribute.getDataType());
		}
		return result;				
	}
	
	/**
	 * Load or create the entities listed in the document
	 * @param document
	 */
	private void loadEntities(Document document, Entities entities){

		for(XmlEntity xmlEntity : XMLUtils.entityIterator(document)) {
			
			// Checked before each entity, so a cancelled thread stops with an INTERRUPTED
			// ImporterException instead of loading the rest.
			if(Thread.currentThread().isInterrupted()) {
				throw new ImporterException(ImporterException.Reason.INTERRUPTED);
			}
			//try to load an existing object
			SyncObject syncObject = config.getObjectContext().loadEntity(xmlEntity.getEntityName(), xmlEntity.getGuid());
			// An existing object is reused so the merge can compare its stored timestamp;
			// otherwise the factory creates a new one for this name and GUID.
			if(syncObject == null) {
				syncObject = config.getObjectFactory().createEntity(xmlEntity.getEntityName(), xmlEntity.getGuid());
			}
			// A GUID that appears twice in the document maps to the object from its last
			// occurrence.
			entities.register(xmlEntity.getGuid(), syncObject);
		}
	}
	
	private void mergeEntities(ImportContext context, Document document, Entities entities, DataTypes dataTypes) {
		
		
		for(XmlEntity xmlEntity : XMLUtils.entityIterator(document)) {
			SyncObject syncObject = entities.get(xmlEntity.getGuid());
			Long xmlTimeStamp = xmlEntity.getTimestamp();
			Long currentTimeStamp = syncObject.getTimestamp();
			// Values are applied when timestamps are ignored, when either timestamp is missing, or
			// when the stored one is strictly older. For example, stored 100 and XML 100 leave the
			// object alone and queue nothing for it.
			if(context.getConfig().isIgnoreTimestamps() || xmlTimeStamp == null || currentTimeStamp == null || currentTimeStamp < xmlTimeStamp) {	
				for(String attributeName : xmlEntity.getAttributeNames()) {			
					String value = xmlEntity.getAttributeValue(attributeName);
					processAttributeValue(context, dataTypes, xmlEntity.getEntityName(), syncObject, attributeName, value);
				}
				// Persisting is only queued here; it runs later with the other modifying commands.
				context.getCommandList().add(new PersistEntityCommand(syncObject));
				//Delete old relations for this entity
				Node elementItem = xmlEntity.getRawXmlElement();
				NodeList nl = elementItem.getChildNodes();
				for(int i = 0; i <= nl.getLength(); i++){
					Node item = nl.item(i);
					// Each child element whose name does not contain "Command" is treated as a
					// relation list, named after the element.
					if(item != null && item.getNodeType() == Element.ELEMENT_NODE
							&& !item.getNodeName().contains("Command") ) {
						try{
							// The current relations are read through the property of that name,
							// and each one gets a delete command, so the document's list replaces
							// them.
							List<RelationObject> list = (List<RelationObject>) syncObject.getProperty(item.getNodeName());
							for(RelationObject old : list){
								//Delete old relations for this entity and table
								context.getCommandList().add(new DeleteRelationCommand(old));
							}
						} catch(Exception error){
							//only a DaoException is ignored
							if(!error.getClass().getSimpleName().equals("DaoException")){
								throw new RuntimeException(error);
							}
						}
						// The relation name is the parent class's simple name followed by the
						// child class's simple name; for example, Book and Author give BookAuthor.
						String parentEntity = context.getConfig().getObjectFactory()
								.resolveClass(xmlEntity.getEntityName()).getSimpleName();
						//for current node create new relations 
						NodeList nlCur = item.getChildNodes();
						for(int y = 0; y <= nlCur.getLength(); y++){
							Node k = nlCur.item(y);
							if(k != null && k.getNodeType() == Element.ELEMENT_NODE){
								String childEntity = context.getConfig().getObjectFactory().resolveClass(k.getNodeName()).getSimpleName();
								XmlEntity itemEnt = new XMLUtils.XmlEntity((Element)k);
								// Each child must carry a numeric ref attribute holding the target
								// GUID; a missing or non-numeric value throws
								// NumberFormatException.
								Long refGUID = Long.valueOf(itemEnt.getAttributeValue("ref"));
								//create relation between entity (on which timestamp is based) and and current item
								String relName = parentEntity + childEntity;
								// Links this entity's GUID to the referenced GUID; the referenced
								// entity is not looked up here.
								context.getCommandList().add(new CreateRelationCommand(relName, xmlEntity.getGuid(), refGUID));
							}
						}

					}
				}
				
			}
		}			
	}
	
	private void persistEntities(Entities entities ) {
		// Persists in the order given by the factory's comparator and checks for interruption
		// before each entity.
		List <SyncObject> list = entities.getValues(config.getObjectFactory().getEntityComparator());
		for(SyncObject syncObject : list) {
			if(Thread.currentThread().isInterrupted()) {
				throw new ImporterException(ImporterException.Reason.INTERRUPTED);
			}
			config.getObjectContext().persistEntity(syncObject);
		}
	}
	
	
	private void registerCommands(ImportContext context, DataTypes dataTypes, CommandIterator commandIterator) {		
		for(CommandElement element : commandIterator) {
			// No object is passed, so the action works from the entity name, command name and
			// value alone.
			processAttributeValue(context, dataTypes, element.getEntityName(), null,element.getCommandName(), element.getCommandValue());
		}
	}
	
	private void performModificatingCommands(ImportContextImpl context) {
		for(Iterator<Command> commandIterator = context.getCommandList().getModificatingCommandsIterator(); commandIterator.hasNext();) {
			Command command = commandIterator.next();
			try {
				command.perform(context);	
			} catch (ImporterException donTCare) {
				// When alwaysFinishIgnoreErrors is set, a failed command is reported to the
				// listener, if there is one, and the loop continues; otherwise the first
				// ImporterException ends the import. Other exceptions always propagate.
				if(config.isAlwaysFinishIgnoreErrors()){					
					if(config.getOnImporterErrorListener()!=null){
						config.getOnImporterErrorListener().onCommandErrorOccured(command, donTCare);
					}
				} else{
					throw donTCare;
				}
			}  
		}
	}
	
	private void performNoModificatingCommands(ImportContextImpl context) {
		
		int fileCount=0;
		// Size commands run first, so the transfer total is known before any download starts.
		for(Iterator<Command> commandIterator = context.getCommandList().getDownloadSizeCommandsIterator(); commandIterator.hasNext();) {
			Command command = commandIterator.next();
			try {
				command.perform(context);	
			} catch (ImporterException donTCare) {
				if(config.isAlwaysFinishIgnoreErrors()){						
					if(config.getOnImporterErrorListener()!=null){
						config.getOnImporterErrorListener().onCommandErrorOccured(command, donTCare);
					}
				} else{
					throw donTCare;
				}
			}
		}
		//download size commands done
		System.out.println("Total size of files to download: "+progress.getTransferTotal());
		if(config.getDownloadFileListener()!=null){
			// The count skips size commands, so it equals the number of commands that the loop
			// below performs.
			for(Iterator<Command> commandIterator = context.getCommandList().getNoModificatingCommandsIterator(); commandIterator.hasNext();) {
				if(!( commandIterator.next() instanceof DownloadedFileSizeCommand)){
					fileCount++;
				}
			}
			config.getDownloadFileListener().onTotaFileCountFigured(fileCount);
		}
		
		for(Iterator<Command> commandIterator = context.getCommandList().getNoModificatingCommandsIterator(); commandIterator.hasNext();) {
			Command command = commandIterator.next();
			if(!( command instanceof DownloadedFileSizeCommand)){
				try {
					command.perform(context);	
				} catch (ImporterException donTCare) {		
					if(config.isAlwaysFinishIgnoreErrors()){						
						if(config.getOnImporterErrorListener()!=null){
							config.getOnImporterErrorListener().onCommandErrorOccured(command, donTCare);
						}
					} else{
						throw donTCare;
					}
				}  
				// Called after every performed command, including one whose error was ignored, so
				// the count of calls matches the announced file count.
				if(config.getDownloadFileListener()!=null){
					config.getDownloadFileListener().onFileDownloaded();
				}	
			}
		}
	}
	private void processAttributeValue(ImportContext context, DataTypes dataTypes, String entityName, SyncObject syncObject,  String attributeName, String value) {	
		// An unregistered attribute name gets code 0, so the action looked up for 0 handles it.
		int dataType = dataTypes.getCode(attributeName);
		config.getDataTypeActionRegister().get(dataType).perform(context, entityName, syncObject, attributeName, value);
	}
	
    /**
     * Fetch the import file from a local or remote URL
     **/
	public File fetchFile(URL fetchURL, Parameters parameters, String saveDir) {
		// The fetch URL is set first, so its bytes stay separate from the transfer totals.
		progress.setFetchURL(fetchURL);
		progress.setPhase(2);
		
		// The delegate may supply the saved file name; when there is no delegate or it returns
		// null, the name is taken from the URL.
		String name = config.getImporterDelegate() != null ? config.getImporterDelegate().resolveImportFileName(fetchURL) : null;		
		String savePath = StringUtils.combinePath(saveDir, name==null ? ImportUtils.extractFileName(fetchURL) : name).getPath();
      	if(ImportUtils.isLocalImport(fetchURL)) {
      		
      		final URL url = fetchURL;
      		final File readFile = new File(fetchURL.getPath());
      		
      		// The total is set before copying, so the fetch percentage has a denominator from the
      		// first progress report.
      		progress.setTotal(url, readFile.length());
      		final IOUtils.IOProgress ioProgress = new IOUtils.IOProgress() {
      			
				public void onProgress(long readBytes, int percent) {
					progress.setProgress(url, readBytes);
				}
				
				public long getTotalSize() {
					return readFile.length();
				}
			};   		
      		
			// Space is requested through the storage helper; a null file means there is not enough
			// room and ends the import with NO_SPACE_AVAILABLE.
			File f = StorageHelper.getInstance().saveFile(savePath, readFile.length());
			if(f == null)
				throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE, "No space for " + savePath + " with size " + readFile.length());
			IOUtils.copyFile(readFile, f, ioProgress);
			
      		return f;
      		
    	} else if(ImportUtils.isRemoteImport(fetchURL)) {
    		
    		// Remote fetches pass the progress object to the HTTP client; any method other than
    		// POST or GET throws IllegalStateException.
    		if(config.getDownloadFileMethod() == DownloadFileMethod.POST) {
    			return config.getImporterHttpClient().post(fetchURL, savePath, parameters, progress);
    		} else if(config.getDownloadFileMethod() == DownloadFileMethod.GET) {    			
    			return config.getImporterHttpClient().get(fetchURL, savePath, parameters, progress);  			
    		} else {
    			throw new IllegalStateException("Unsupported download method " + config.getDownloadFileMethod());
    		}
    		
    	} else {
      		// A URL that is neither local nor remote ends the import with PROTOCOL_NOT_DEFINED.
      		throw new ImporterException(ImporterException.Reason.PROTOCOL_NOT_DEFINED, "Protocol is not defined");
    	}
    	
    }
	
	/**
	 * As an inner class, getConfig and getProgress return the enclosing importer's objects;
	 * importData creates one instance per call.
	 */
	private class ImportContextImpl implements ImportContext {
		
		private String fullDataDir;
		
		private String fullUnzipDir;

		/**
		 * Collects the commands queued by the merge and by command elements; the perform methods
		 * read them back through the iterators for each kind.
		 */
		public final CommandList commandList = new CommandList();
		

		public ImporterConfig getConfig() {
			return config;
		}

		public CommandList getCommandList() {
			return commandList;
		}


		public String getFullUnzipDir() {
			return fullUnzipDir;
		}


		public void setFullUnzipDir(String fullUnzipDir) {
			this.fullUnzipDir = fullUnzipDir;
		}

		public ImportProgress getProgress() {
			return progress;
		}

		public void setFullDataDir(String fullDataDir) {
			this.fullDataDir = fullDataDir;
		}

		public String getFullDataDir() {
			return fullDataDir;
		}
		
	}

}
