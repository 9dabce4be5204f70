package com.qualabex.services.session.spi;

import com.qualabex.services.session.spi.model.User;

/**
 * Gives the user of the current session, whose credentials go with every DMS call.
 */
public interface ISessionService {
    User getUser();
}
