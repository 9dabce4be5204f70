package com.qualabex;

import com.qualabex.common.server.util.WebStudioConfig;
import com.qualabex.services.businessdata.spi.IBusinessDataService;
import com.qualabex.services.businessdata.spi.model.QueryResult;
import com.qualabex.services.businessdata.spi.model.Term;
import com.qualabex.services.relationship.spi.IRelationshipService;
import com.qualabex.stubs.dms.DmsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the DMS stand-in on a free port, points the address setting at it and loads
 * applicationContext.xml as the program does; each test class gets a fresh glossary.
 */
public abstract class ServiceTestBase {
    protected static final String USER = WebStudioConfig.getSetting("dms.user");
    protected static final String PASSWORD = WebStudioConfig.getSetting("dms.password");

    protected static DmsServer dms;
    protected static ClassPathXmlApplicationContext context;
    protected static IBusinessDataService glossary;
    protected static IRelationshipService relationships;

    @BeforeAll
    static void startServices() throws Exception {
        dms = DmsServer.start(0, USER, PASSWORD);
        System.setProperty("glossary.dms.address", "http://localhost:" + dms.getPort());
        context = new ClassPathXmlApplicationContext("applicationContext.xml");
        glossary = context.getBean("businessDataService", IBusinessDataService.class);
        relationships = context.getBean("relationshipService", IRelationshipService.class);
    }

    /** Creates a term as account 1 and answers it, failing the test when the DMS refuses. */
    protected static Term createTerm(String name, int parentId) throws Exception {
        QueryResult result = glossary.createTerm(name, "first", parentId, 1);
        if (result.code != 0) {
            throw new AssertionError("createTerm " + name + ": " + result.message);
        }
        return (Term) result.data;
    }

    @AfterAll
    static void stopServices() throws Exception {
        context.close();
        dms.stop();
    }
}
