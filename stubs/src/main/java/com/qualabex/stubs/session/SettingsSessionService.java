/*
 * Stand-in for the sign-in service, which is not rebuilt here: every session is the DMS user
 * whose name and password webstudio.properties sets (dms.user, dms.password).
 */
package com.qualabex.stubs.session;

import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.services.session.spi.ISessionService;
import com.qualabex.services.session.spi.model.User;

public class SettingsSessionService implements ISessionService {
    public User getUser() {
        User user = new User();
        user.name = WebStudioConfig.getSetting("dms.user");
        user.password = WebStudioConfig.getSetting("dms.password");
        return user;
    }
}
