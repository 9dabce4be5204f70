/*
 * Part of the DMS stand-in (see DmsServer): the lineage diagram's edges.
 */
package com.qualabex.stubs.dms;

import java.sql.Connection;
import java.util.Map;

class LineageServices extends Services {
    LineageServices(Connection db) {
        super(db);
    }

    void register(Map<String, DmsServer.Service> services) {
        // For each request row, the edges of that subject, and whether each related object has its own.
        services.put("L_GetLineageInfo.ddf", r -> {
            String edges = "SELECT e.subject_guid, e.related_object, e.related_object_name, e.related_object_type,"
                    + " e.additional_info AS related_object_additional_info, e.tooltip AS related_object_tooltip_data,"
                    + " e.relationship_type, CASE WHEN EXISTS (SELECT 1 FROM lineage_edges o"
                    + " WHERE o.subject_guid = e.related_object) THEN 'Y' ELSE 'N' END AS has_related"
                    + " FROM lineage_edges e WHERE e.subject_guid = ? AND e.subject_type = ? ORDER BY e.related_object";
            Answer answer = select(edges, null, null);
            for (Request.Row row : r.rows) {
                selectInto(answer, edges, row.text("SUBJECT_GUID"), row.text("SUBJECT_TYPE"));
            }
            return answer.response();
        });
    }
}
