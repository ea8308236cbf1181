/*
 * Runs the file upload SOAP client against a local HTTP server started on a free port for each
 * test. The server's handler parses each request body as namespace-aware XML and keeps the
 * SOAPAction header. It answers with whatever status and body fragment the test set beforehand,
 * wrapped in a SOAP envelope. The test checks three things: a success reply yields the status from
 * the nested JSON, the request carried the operation and file content, and a 500 fault becomes a
 * WebServiceException carrying the fault string.
 */
package com.tcs.djb.mr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.model.FileDetails;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A SOAP call of the app through the ksoap2 stand-in, against a plain local endpoint. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {
    /**
     * Namespace shared by the reply and the request operation; the assertion checks that the
     * request used it.
     */
    private static final String NS = "http://fileUpload.web.service.rms.djb.tcs.com/";
    private HttpServer server;
    private Document request;
    /**
     * The test writes these before each call and the handler reads them on the server's thread.
     * status is the HTTP code to send back.
     */
    private String action, reply;
    private int status;

    @Before
    public void start() throws Exception {
        AppRun.start();
        // Port 0 takes any free port; the chosen port is read back when the config URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                request = f.newDocumentBuilder().parse(ex.getRequestBody());
            } catch (Exception e) {
                request = null; // not well-formed
            }
            action = ex.getRequestHeaders().getFirst("SOAPAction");
            byte[] out = ("<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + reply + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
            // Passing the exact length sends a fixed-length body rather than a chunked one.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        AppConfig.getConfigMap().remove("URL_FILE_UPLOAD"); // the map is static
        AppRun.stop();
    }

    @Test
    public void uploadSendsTheEnvelopeAndReadsStatusOrFault() throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        // Set after login, this points the service at the local server's upload path.
        AppConfig.getConfigMap().put("URL_FILE_UPLOAD", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        FileDetails file = new FileDetails();
        file.setName("images.1000000001_NORMAL.zip");
        file.setExt("zip");
        file.setBase64str("UEsDBA==");
        // The same service object makes both calls. As the assertions show, the last two arguments
        // become the operation name and the SOAPAction value.
        FileUploadService service = new FileUploadService(home, file, "mtrImage", "urn:mtrImage");

        status = 200;
        // The message holds JSON whose FileDetails value is itself a JSON string. call returns the
        // status inside that string, S, not the outer Y.
        reply = "<ns2:mtrImageResponse xmlns:ns2=\"" + NS + "\"><return><result><message>"
                + "{\"FileDetails\":\"{\\\"status\\\":\\\"S\\\",\\\"msg\\\":\\\"received\\\",\\\"size\\\":5}\"}</message>"
                + "<status>Y</status></result></return></ns2:mtrImageResponse>";
        assertEquals("S", service.call());
        assertEquals("urn:mtrImage", action);
        // The operation is the first child of the envelope's Body element, which is looked up in
        // any namespace.
        Element op = (Element) request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        assertEquals(NS + " mtrImage", op.getNamespaceURI() + " " + op.getLocalName());
        assertEquals("UEsDBA==", op.getElementsByTagName("base64str").item(0).getTextContent());

        // A 500 response with a Fault body must throw, with the faultstring as the message.
        status = 500;
        reply = "<S:Fault><faultcode>S:Server</faultcode><faultstring>Disk full</faultstring></S:Fault>";
        try {
            service.call();
            fail("a fault must not pass as an upload");
        } catch (WebServiceException e) {
            assertEquals("Disk full", e.getMessage());
        }
    }
}
