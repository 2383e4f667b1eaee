/*
 * Maps the six entity names GalleryContent, GalleryGuide, GalleryPoint, GalleryGuideGalleryPoint,
 * MediaCard and GalleryPointMediaCard to their classes and to new instances for the importer.
 * resolveClass and createEntity test the same names, so a new entity has to be added to both and
 * to the comparator list. Relations are built as RelationObjectImpl from the two guids given.
 */
package org.taltevik.test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.taltevik.EntityOrderComparator;
import org.taltevik.ImporterException;
import org.taltevik.ObjectFactory;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

public class ObjectFactoryImpl implements ObjectFactory {

    @Override
    public Class<? extends SyncObject> resolveClass(String entityName)
    {
        if (entityName.equals("GalleryContent")) {
            return GalleryContent.class;
        } else       if (entityName.equals("GalleryGuide")) {
            return GalleryGuide.class;
        } else       if (entityName.equals("GalleryPoint")) {
            return GalleryPoint.class;
        } else       if (entityName.equals("GalleryGuideGalleryPoint")) {
            return GalleryGuideGalleryPoint.class;
        } else       if (entityName.equals("MediaCard")) {
            return MediaCard.class;
        } else       if (entityName.equals("GalleryPointMediaCard")) {
            return GalleryPointMediaCard.class;
        } else {
            // Names outside the six, including ones that differ only in case, end here with
            // UNKNOWN_ENTITY_CLASS.
            throw new ImporterException(ImporterException.Reason.UNKNOWN_ENTITY_CLASS, "Cannot create entity " + entityName);
        }
    }

    @Override
    public SyncObject createEntity(String entityName, long guid)
    {
        System.out.println("Vyrabim entitu"+ entityName + "guid=" + guid);

        if (entityName.equals("GalleryContent")) {
            return new GalleryContent(guid);
        } else       if (entityName.equals("GalleryGuide")) {
            return new GalleryGuide(guid);
        } else       if (entityName.equals("GalleryPoint")) {
            return new GalleryPoint(guid);
        } else       if (entityName.equals("GalleryGuideGalleryPoint")) {
            return new GalleryGuideGalleryPoint(guid);
        } else       if (entityName.equals("MediaCard")) {
            return new MediaCard(guid);
        } else       if (entityName.equals("GalleryPointMediaCard")) {
            return new GalleryPointMediaCard(guid);
        } else {
            // Uses the same names as resolveClass, but reports an unknown one with
            // CANNOT_CREATE_ENTITY instead.
            throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + entityName);
        }
    }

    @Override
    public Comparator<SyncObject> getEntityComparator() {

        // Each entity in this list comes after every entity whose guid it stores: GalleryContent
        // before GalleryGuide, GalleryPoint and MediaCard before GalleryPointMediaCard, and
        // GalleryGuide and GalleryPoint before GalleryGuideGalleryPoint.
        List<String> list = new ArrayList<>();

        list.add("GalleryContent");
        list.add("MediaCard");
        list.add("GalleryPoint");
        list.add("GalleryPointMediaCard");
        list.add("GalleryGuide");
        list.add("GalleryGuideGalleryPoint");

        return new EntityOrderComparator(list);
    }

    @Override
    public RelationObject createRelation(String entityName, long meGuid, long refGuid) {
        System.out.println("Vyrabim relaci"+ entityName + "meGuid=" + meGuid + " a refGuid=" + refGuid);
        // The id is always 1 whatever entityName is, and entityName is only printed, so relations
        // of different types differ only in their guids.
        return new RelationObjectImpl(1L, meGuid, refGuid);
    }

}
