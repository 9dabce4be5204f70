package com.qualabex.diagram.server.util;

import com.qualabex.common.server.util.ServiceLookupUtil;

/**
 * Each constant holds only a service file name. The full path is resolved on every getPath call.
 */
public enum DiagramDataServices
{
    GET_RELATIONSHIPS_ITEMS("L_GetLineageInfo.ddf");

    private String _serviceName;

    /**
     * Constructor
     *
     * @param serviceName the service's file name
     */
    private DiagramDataServices(String serviceName)
    {
        _serviceName = serviceName;
    }

    /**
     * Returns the service path
     *
     * @return {@link String} the service path
     */
    public String getPath()
    {
        return ServiceLookupUtil.getDiagramServicePath(_serviceName);
    }

    /**
     * Returns the string form
     *
     * @return {@link String} the resolved path
     */
    @Override
    public String toString()
    {
        // The string form of a constant is its resolved path, not the file name.
        return getPath();
    }
}
