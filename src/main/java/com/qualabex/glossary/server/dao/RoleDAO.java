/*
 * Fetches the full list of roles from the GET_ALL_ROLES_LIST glossary data service and turns each
 * response row into a Role with its id, name and description.
 */
package com.qualabex.glossary.server.dao;

import com.qualabex.common.server.dao.AbstractDAO;
import com.qualabex.common.server.util.ArrayUtil;
import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.glossary.server.util.GlossaryDataServices;
import com.qualabex.services.businessdata.spi.model.Role;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.session.spi.model.User;
import com.qualabex.xsd.archserver.DataRow;
import com.qualabex.xsd.archserver.FieldDefinition;
import com.qualabex.xsd.archserver.GetArchitectServiceResponseType;

import java.util.Map;

public class RoleDAO extends AbstractDAO {
    /**
     * The private constructor stops code outside this class from creating instances with new.
     */
    private RoleDAO() { }

    /**
     * Supplies the glossary address from WebStudioConfig as the DMS address for this DAO.
     */
    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /**
     * The service takes no input, so empty field and row arrays are sent; an empty response gives
     * a zero-length array, not null.
     */
    public Role[] query(User user) throws RemotableException {
        FieldDefinition[] in = new FieldDefinition[0];
        DataRow[] inRows = new DataRow[0];

        GetArchitectServiceResponseType out = runService(
            user,
            GlossaryDataServices.GET_ALL_ROLES_LIST.getPath(),
            in,
            inRows
        );
        
        if (ArrayUtil.isEmpty(out.getDataRows())) {
            return new Role[0];
        }
        
        DataRow[] dr = out.getDataRows();
        // Columns are found by name through this map, so the response field order does not matter.
        Map<String, Integer> fieldMap = getFieldMap(out.getFieldDefinitions());
        
        Role[] roles = new Role[dr.length];

        for (int i = 0; i < roles.length; i++) {
            roles[i] = new Role();
            roles[i].id = getIntegerValue(dr[i], fieldMap.get("ROLE_ID"));
            roles[i].name = dr[i].getValue(fieldMap.get("ROLE_NAME"));
            roles[i].desc = dr[i].getValue(fieldMap.get("ROLE_DESCRIPTION"));
        }
        
        return roles;
    }
}
