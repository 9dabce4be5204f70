package com.qualabex.common.server;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the remoting services that BlazeDS exposes to the Flex client.
 */
public abstract class AbstractRemotingService {
    protected final Log _logger = LogFactory.getLog(getClass());

    protected void logException(Exception e) {
        _logger.error(String.format("Exception thrown by %s", getClass()), e);
    }
}
