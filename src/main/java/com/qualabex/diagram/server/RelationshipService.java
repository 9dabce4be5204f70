/*
 * Serves relationship lookups to remote clients. It takes the current user from the session
 * service and passes that user, the items and the account id to the DAO, which fills in each
 * item's related objects. Any failure is logged first, then rethrown in a form the remoting layer
 * can carry back.
 */
package com.qualabex.diagram.server;

import com.qualabex.common.server.AbstractRemotingService;
import com.qualabex.diagram.server.dao.RelationshipsDAO;
import com.qualabex.services.common.exception.RemotableException;
import com.qualabex.services.relationship.spi.IRelationshipService;
import com.qualabex.services.relationship.spi.model.RelationshipItem;
import com.qualabex.services.session.spi.ISessionService;

import flex.messaging.MessageException;

import org.springframework.beans.factory.annotation.Autowired;

public class RelationshipService extends AbstractRemotingService
    implements IRelationshipService
{

    @Autowired
    private ISessionService _sessionService;

    @Autowired
    private RelationshipsDAO _relationshipsDAO;

    public RelationshipItem[] getRelationshipItems(RelationshipItem[] items, int accountId)
    throws Exception
    {
        try
        {
            // The user is fetched from the session service on every call rather than cached, so
            // each lookup runs as the caller of that request.
            return _relationshipsDAO.query(_sessionService.getUser(), items, accountId);
        }
        catch (RemotableException re)
        {
            logException(re);
            // Only the message text of the remotable exception reaches the client, wrapped in a
            // MessageException.
            throw new MessageException(re.getMessage());
        }
        catch (Exception e)
        {
            logException(e);
            // Any other failure is wrapped whole, keeping the original exception as the cause.
            throw new Exception(e);
        }
    }

}
