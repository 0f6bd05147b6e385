package com.vmware.o11n.tools.workflow.engine;

import static com.vmware.o11n.mojo.pkg.SamplePackage.DO_NOTHING_ID;
import static com.vmware.o11n.mojo.pkg.SamplePackage.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.standin.StandInServer;

import com.vmware.o11n.mojo.pkg.SamplePackage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timing tools run from their mains against the stand-in holding the sample package's
 * workflows, the test server's settings given as -D properties over o11n-test.properties.
 */
class WorkflowTimingToolsTest {

    @TempDir
    Path dir;

    @Test
    void toolsRunAndTimeTheWorkflows() throws Exception {
        StandInServer server = SamplePackage.server();
        String url = "-Dtest.server.url=" + server.getAddress();
        String user = "-Dtest.server.username=" + USER;

        String output = run(WfOutputParamExecutor.class, url, user, "-Dtest.server.password=" + USER);
        assertTrue(output.contains("Stack has 2 elements:\n\tmessage (string) = 'Hello from the sample package'"), output);
        assertTrue(output.contains("Execution of the workflow done in"), output);

        // SamplePackage starts the server once and reuses it across tests, so earlier completed
        // runs are counted first. The assertion then compares the difference.
        int runs = completed(server);
        output = run(WfDoNothingExecutor.class, url, user, "-Dtest.server.password=" + USER);
        assertTrue(output.contains("100 executions. Max: "), output);
        assertEquals(runs + 100, completed(server));

        output = run(WfDoNothingExecutor.class, url, user, "-Dtest.server.password=wrong");
        // The tool prints the login failure instead of running; the output is checked for the
        // exception text.
        assertTrue(output.contains("LoginException: [2]Wrong user name or password"), output);
    }

    private String run(Class<?> tool, String... properties) throws Exception {
        return SamplePackage.run(dir.toFile(), tool.getName(), properties);
    }

    /**
     * Counts the server's workflow tokens that belong to the do-nothing workflow and have the
     * global state "completed". Tokens of other workflows or in other states are skipped.
     */
    private static int completed(StandInServer server) {
        int count = 0;
        for (Object token : server.getFactory().findAll("WorkflowToken")) {
            if (DO_NOTHING_ID.equals(((WorkflowToken) token).getWorkflowId()) && "completed".equals(((WorkflowToken) token).getGlobalState())) {
                count++;
            }
        }
        return count;
    }
}
