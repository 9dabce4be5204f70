/*
 * Part of the DMS stand-in (see DmsServer): accounts, roles, languages and the startup catalog.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.util.Map;

class ReferenceServices extends Services {
    ReferenceServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        services.put("BDG_GetAllAccountsList.ddf", r -> respond("SELECT account_id, name, type, authsrvr_id, email,"
                + " phone, address, default_role_id, notify, create_date, enabled FROM accounts ORDER BY account_id"));
        services.put("BDG_UpdateUserNotify.ddf", r -> {
            int updated = update("UPDATE accounts SET notify = ? WHERE account_id = ?",
                    "Y".equals(r.row().text("NOTIFY")) ? "Y" : "N", r.row().number("ACCOUNT_ID"));
            return updated == 0 ? Answer.result().row(5, "No account " + r.row().text("ACCOUNT_ID")).response()
                    : Answer.result().row(0, "Done").response();
        });
        services.put("BDG_GetAllRolesList.ddf", r -> respond(
                "SELECT role_id, role_name, role_description FROM roles ORDER BY role_id"));
        services.put("BDG_GetLanguages.ddf", r -> respond("SELECT lang_id, name, code FROM languages ORDER BY lang_id"));
        // One row per attribute of every catalog item.
        services.put("BDG_GetStartupAttributeValues.ddf", r -> respond("SELECT i.item_id, i.parent_id, i.item_key,"
                + " p.item_key AS parent_item_key, a.attribute_id, a.name, a.attr_value AS \"VALUE\","
                + " a.value_id AS item_attribute_value_id FROM catalog_items i"
                + " JOIN catalog_attributes a ON a.item_id = i.item_id"
                + " LEFT JOIN catalog_items p ON p.item_id = i.parent_id ORDER BY i.item_id, a.value_id"));
    }
}
