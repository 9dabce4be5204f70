/*
 * Loads reference data for the glossary from the DMS: startup attribute values and the list of
 * languages. getStartupAttributeValues folds a flat result of one row per attribute into TermItem
 * objects keyed by ITEM_ID. getLanguages maps each row to a TermItemAttribute. Both return a
 * zero-length array, not null, when no rows come back.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.TermItem;
import com.qualabex.services.businessdata.spi.model.TermItemAttribute;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.FieldType;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiscDAO extends AbstractDAO {


    /*
    * Constructor
    *
    */
    private MiscDAO() {
    }


    /*
    * This abstract method is implemented to return the correct server URL
    *
    */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }


    /*
    ** This method returns all the startup values for the data portal in one huge array
    */
    public TermItem[] getStartupAttributeValues(User user)
            throws RemotableException {

        // A single input row sets offset to "0".
        FieldDefinition[] fields = new FieldDefinition[]{
                new FieldDefinition("offset", FieldType.STRING, 0),
        };
        DataRow[] rows = new DataRow[1];
        rows[0] = new DataRow(new String[]{"0"});

        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_STARTUP_ATTRIBUTE_VALUES.getPath(), fields, rows);

        // Create the result columns mapping
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());

        DataRow[] rs = respData.getDataRows();
        // An empty result gives a zero-length array, not null.
        if (ArrayUtil.isEmpty(rs)) {
            return new TermItem[0];
        }

        // Group the attribute rows by item id
        Map<Integer, TermItem> reducedTermItemList = new HashMap<Integer, TermItem>();
        // Rows are grouped by ITEM_ID: the first row for an id creates the TermItem and fixes its
        // parent and context type, and every row, that first one included, adds one attribute. For
        // example, rows with ITEM_ID 5, 5, 7 give two items, with item 5 holding two attributes.
        for (DataRow aRs : rs) {
            int itemId = getIntegerValue(aRs, columns.get("ITEM_ID"));
            // The int id is autoboxed to Integer to match the map's key type.
            TermItem item = reducedTermItemList.get(itemId);
            if (item == null) {
                item = new TermItem();
                item.id = itemId;
                item.parentID = getIntegerValue(aRs, columns.get("PARENT_ID"));
                // A top-level item, one with PARENT_ID 0, takes its own ITEM_KEY as its context
                // type; a child takes PARENT_ITEM_KEY, so it shares the key of its parent.
                if (item.parentID == 0) {
                    item.contextType = getStringValue(aRs,columns.get("ITEM_KEY"));
                } else {
                    item.contextType = getStringValue(aRs,columns.get("PARENT_ITEM_KEY"));
                }
                reducedTermItemList.put(itemId, item);
            }
            TermItemAttribute attribute = new TermItemAttribute();
            // Later rows for an item already in the map only add attributes; their PARENT_ID and
            // key columns are not read again.
            attribute.id = getIntegerValue(aRs, columns.get("ATTRIBUTE_ID"));
            attribute.name = getStringValue(aRs,columns.get("NAME"));
            attribute.value = getStringValue(aRs,columns.get("VALUE"));
            attribute.valueID = getIntegerValue(aRs, columns.get("ITEM_ATTRIBUTE_VALUE_ID"));
            item.addAttribute(attribute);
        }
        // HashMap keeps no order, so items may come back in any order rather than in row order.
        return reducedTermItemList.values().toArray(new TermItem[reducedTermItemList.size()]);
    }


    /*
    ** This method returns all allowable languages in the data portal
    */
    public TermItemAttribute[] getLanguages(User user)
            throws RemotableException {

        // The language service takes no inputs: zero fields and zero rows.
        FieldDefinition[] fields = new FieldDefinition[0];
        DataRow[] rows = new DataRow[0];
        // Execute the service
        GetArchitectServiceResponseType respData = runService(user,
                GlossaryDataServices.GET_LANGUAGES.getPath(), fields, rows);

        // Create the result columns mapping
        Map<String, Integer> columns = getFieldMap(respData.getFieldDefinitions());
        DataRow[] rs = respData.getDataRows();
        if (ArrayUtil.isEmpty(rs)) {
            return new TermItemAttribute[0];
        }
        List<TermItemAttribute> languages = new ArrayList<TermItemAttribute>();
        for (DataRow aRs : rs) {
            TermItemAttribute item = new TermItemAttribute();
            // LANG_ID becomes id, NAME goes into name, and the language CODE is stored in value.
            item.id = getIntegerValue(aRs, columns.get("LANG_ID"));
            item.name = getStringValue(aRs,columns.get("NAME"));
            item.value = getStringValue(aRs,columns.get("CODE"));
            languages.add(item);
        }
        // Languages keep the order of the service's rows.
        return languages.toArray(new TermItemAttribute[languages.size()]);
    }
}
