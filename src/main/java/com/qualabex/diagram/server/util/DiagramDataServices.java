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
     * 构造函数
     *
     * @param serviceName 服务名
     */
    private DiagramDataServices(String serviceName)
    {
        _serviceName = serviceName;
    }

    /**
     * 获取服务路径
     *
     * @return {@link String} 服务路径
     */
    public String getPath()
    {
        return ServiceLookupUtil.getDiagramServicePath(_serviceName);
    }

    /**
     * 获取字符串
     *
     * @return {@link String} 字符串
     */
    @Override
    public String toString()
    {
        // The string form of a constant is its resolved path, not the file name.
        return getPath();
    }
}
