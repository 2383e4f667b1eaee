/*
 * Implements ObjectContext by printing to standard output instead of touching storage. loadEntity
 * reports the request and returns null, persistEntity prints the object's class name and guid, and
 * the delete and relation methods do nothing.
 */
package org.taltevik.test;

import org.taltevik.ObjectContext;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

public class ObjectContextImpl implements ObjectContext
{
    @Override
    public SyncObject loadEntity(String entityName, long guid)
    {
        System.out.println("Nacitam "+ entityName + "guid=" + guid);

        return null;     // pouze pro testovaci ucely, zde se obvykle nacita entita z aktualniho kontextu
    }

    @Override
    public void persistEntity(SyncObject object)
    {
        System.out.println("Ukladam "+ object.getClass().getName() + "guid=" + object.getGuid());
    }

    @Override
    public void deleteSyncObject(SyncObject object)
    {
    }

    @Override
    public void deleteCascade(SyncObject object)
    {
    }

    /**
     * Runs the task synchronously on the calling thread between the start and end messages; if it
     * throws, the exception propagates and the end message is not printed.
     */
    @Override
    public void runInTransaction(Runnable runnable)
    {
        System.out.println("Zacatek transakce");
        runnable.run();
        System.out.println("Konec transakce");
    }

    @Override
    public void deleteRelation(RelationObject object)
    {
    }

    @Override
    public void persistRelation(RelationObject object)
    {
    }
}
