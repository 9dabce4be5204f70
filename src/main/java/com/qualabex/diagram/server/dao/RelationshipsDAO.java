/*
 * Finds what each diagram item is related to. It runs one remote data service call carrying a
 * request row per item, then turns each result row into a Relationship and attaches it to the
 * requested item whose id equals the row's subject id. The caller's items are changed in place and
 * the same array is returned, or null when the service returns no rows. Result columns are found
 * by name through the response's field definitions, not by position.
 */
package com.qualabex.diagram.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.diagram.server.util.DiagramDataServices;
import com.qualabex.diagram.server.util.DiagramFields;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.relationship.spi.model.Relationship;
import com.qualabex.services.relationship.spi.model.RelationshipItem;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RelationshipsDAO extends AbstractDAO
{
    private RelationshipsDAO()
    {
    }

    @Override
    protected String getDMSAddress()
    {
        // Requests go to the address configured for the glossary DMS.
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    public RelationshipItem[] query(User user, RelationshipItem[] items, int accountId) throws RemotableException
    {
        // The request schema is three string columns, and the values built for each row below must
        // follow this order: account, subject id, subject type.
        FieldDefinition[] fdefs = new FieldDefinition[3];
        fdefs[0] = new FieldDefinition(DiagramFields.FIELD_ACCOUNT_ID, FieldType.STRING, 0);
        fdefs[1] = new FieldDefinition(DiagramFields.FIELD_SUBJECT_GUID, FieldType.STRING, 0);
        fdefs[2] = new FieldDefinition(DiagramFields.FIELD_SUBJECT_TYPE, FieldType.STRING, 0);

        DataRow[] rows = new DataRow[items.length]; //a row for each object we want to query
        for (int i = 0; i < items.length; i++)
        {
            String type = items[i].type;
            // Item types are normalised before sending, case-insensitively. For example
            // "ProcessJob" becomes "DF_JOBS", "lu" becomes "DF_REFDATA", and any other type is
            // sent unchanged.
            if (type.equalsIgnoreCase("DataJob") || type.equalsIgnoreCase("ProcessJob"))
            {
                type = "DF_JOBS";
            }
            else if (type.equalsIgnoreCase("LS") || type.equalsIgnoreCase("LU") || type.equalsIgnoreCase("TR"))
            {
                type = "DF_REFDATA";
            }

            // Row i describes items[i], with the account id sent as text.
            rows[i] = new DataRow(new String[] {String.valueOf(accountId), items[i].id, type}, 0);
        }
        GetArchitectServiceResponseType response = 
                runService(user, DiagramDataServices.GET_RELATIONSHIPS_ITEMS.getPath(), fdefs, rows);

        // With no result rows the method returns null rather than the items array, so callers must
        // handle null. The items are left untouched in that case.
        if (ArrayUtil.isEmpty(response.getDataRows()))
        {
            return null;
        }

        //map to the items that we need to attach the query results
        Map<String, RelationshipItem> idItems = new HashMap<String, RelationshipItem>();
        for (int i = 0; i < items.length; i++)
        {
            RelationshipItem rItem = items[i];
            // When ids repeat, only the first item with that id is kept, so later duplicates never
            // receive relationships.
            if (!idItems.containsKey(rItem.id))
            {
                idItems.put(rItem.id, rItem);
            }
        }

        DataRow[] daRows = response.getDataRows(); //the query results
        // Maps each response column name to its index, so the value lookups below work whatever
        // column order the service returns.
        Map<String, Integer> fieldToIndexMap = getFieldMap(response.getFieldDefinitions());

        //turn response rows into Relationship objects
        Relationship[] relationships = new Relationship[daRows.length];
        String subjectID;
        for (int i = 0; i < relationships.length; i++)
        {
            relationships[i] = new Relationship();
            RelationshipItem relatedItem = new RelationshipItem();

            subjectID = daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_SUBJECT_GUID));
            relatedItem.id = daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_OBJECT));
            relatedItem.name = daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_NAME));
            relatedItem.type = daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_TYPE));
            relatedItem.additionalInfo =
                    daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_INFO));
            relatedItem.tooltip =
                    daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_TOOLTIP));
            // The HAS_RELATED column becomes the related item's isRelated flag.
            relatedItem.isRelated = getBooleanValue(daRows[i], fieldToIndexMap.get(
                                                        DiagramFields.FIELD_RELATED_HAS_CHILDREN));
            // Each relationship gets a fresh random UUID, so ids differ between calls even for the
            // same data.
            relationships[i].id = UUID.randomUUID().toString();
            relationships[i].item = relatedItem;
            relationships[i].typeOfRelationship =
                    daRows[i].getValue(fieldToIndexMap.get(DiagramFields.FIELD_RELATED_RELATIONSHIP_TYPE));

            //if the map contains the original subject id, attach the relationship to that subject item
            if (idItems.containsKey(subjectID))
            {
                // Rows whose subject id matches no requested item are built but dropped.
                RelationshipItem subjectItem = idItems.get(subjectID);
                if (subjectItem != null)
                {
                    subjectItem.addRelated(relationships[i]);
                }
            }
        }
        // This is the caller's own array, now holding the attached relationships.
        return items;
    }

}
