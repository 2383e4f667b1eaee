/*
 * Gives RelationObject a Long id that getId returns, and sets meGuid and refGuid on the inherited
 * fields; the no-argument constructor leaves id null.
 */
package org.taltevik.test;

import org.taltevik.RelationObject;

public class RelationObjectImpl extends RelationObject {

    private Long id;

    public RelationObjectImpl() {
    }

    public RelationObjectImpl(Long id) {
        this.id = id;
    }

    public RelationObjectImpl(Long id, Long meGuid, Long refGuid) {
        this.id = id;
        this.meGuid = meGuid;
        this.refGuid = refGuid;
    }

    @Override
    public Long getId() {
        return id;
    }

}
