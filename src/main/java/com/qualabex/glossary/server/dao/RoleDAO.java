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

/**
 * Reads the list of glossary roles from the glossary DMS address.
 */
public class RoleDAO extends AbstractDAO {
    private RoleDAO() { }

    protected String getDMSAddress() {
        return WebStudioConfig.getGlossaryDmsAddress();
    }

    /**
     * The service is called with no input fields or rows. An empty array, never null, is returned
     * when there are no rows. Otherwise there is one Role per returned row, in service order.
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
        // Columns are looked up by name, so their order in the response does not matter.
        Map<String, Integer> fM = getFieldMap(out.getFieldDefinitions());
        
        Role[] r = new Role[dr.length];

        for (int i = 0; i < r.length; i++) {
            r[i] = new Role();
            r[i].id = getIntegerValue(dr[i], fM.get("ROLE_ID"));
            r[i].name = dr[i].getValue(fM.get("ROLE_NAME"));
            r[i].desc = dr[i].getValue(fM.get("ROLE_DESCRIPTION"));
        }
        
        return r;
    }
}
