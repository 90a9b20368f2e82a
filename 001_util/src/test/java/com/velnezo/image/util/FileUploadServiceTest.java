/*
 * Tests uploads of Spring multipart files and plain files against a local ImageCenterStub server.
 * The stub stores each accepted upload under a temporary folder and serves it back by GET at the
 * returned URL. The server is started once per class on a free port. Most tests upload and then
 * fetch the URL to compare bytes. Two tests go further: one checks that a multipart upload writes
 * no copy to disk, and one answers on a bare socket to check that each upload method closes its
 * connection.
 */
package com.velnezo.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockMultipartFile;

import com.sun.net.httpserver.HttpServer;
import com.velnezo.image.meta.Result;

import stubs.ImageCenterStub;

public class FileUploadServiceTest {
    /**
     * One folder serves the whole class, because the server started in startImageCenter stores
     * into it; JUnit deletes it after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Payload that every round trip compares byte for byte, so any change to the bytes in transit
     * fails the test.
     */
    private static final byte[] BYTES = {1, 0, (byte) 0xFF, 13, 10, 45, 45, 7};

    private static HttpServer server;

    private static String base;

    /**
     * JUnit builds a new instance for each test, so each test gets its own MockMultipartFile
     * holding BYTES.
     */
    private final MockMultipartFile multipart = new MockMultipartFile("file", "photo.jpg", "image/jpeg", BYTES);

    @BeforeClass
    public static void startImageCenter() throws Exception {
        // Port 0 lets the system pick a free port, and base then takes the real port from the
        // bound address.
        server = ImageCenterStub.start(0, tmp.newFolder("store"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopImageCenter() {
        // A delay of 0 stops the server without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * Sends a GET with a new default client and reads the whole response body into bytes.
     */
    private static byte[] get(String url) throws Exception {
        return EntityUtils.toByteArray(HttpClients.createDefault().execute(new HttpGet(url)).getEntity());
    }

    @Test
    public void multipartFileComesBackAtItsUrl() throws Exception {
        // The stub stores under namespace/project/module and builds the URL from the request's
        // Host header, so the prefix shows that ns, proj and mod reached the matching form fields.
        String url = new FileUploadService(base + ImageCenterStub.UPLOAD, "ns", "tester", "proj", "mod").uploadFile(multipart, 1);
        assertTrue(url, url.startsWith(base + "/ns/proj/mod/"));
        assertArrayEquals(BYTES, get(url));
    }

    @Test
    public void multipartFileLeavesNoCopy() throws Exception {
        String name = "photo" + System.nanoTime() + ".jpg";
        // a file of the same name in the working folder stays as it is
        File same = new File(name);
        same.deleteOnExit();
        Files.write(same.toPath(), new byte[] {5});
        // The static upload takes namespace, project, module and then user, an order that differs
        // from the FileUploadService constructor.
        FileUploadUtil.uploadFile(base + ImageCenterStub.UPLOAD, new MockMultipartFile("file", name, "image/jpeg", BYTES), "ns", "proj", "mod", "tester", 1);
        // The same-named file in the working folder must keep its single byte, so the upload did
        // not write there.
        assertArrayEquals(new byte[] {5}, Files.readAllBytes(same.toPath()));
        // The filter keeps each entry of java.io.tmpdir that holds a file with the upload's name,
        // so any leftover copy in a subfolder is counted.
        File[] copies = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, folder) -> new File(dir, folder + "/" + name).exists());
        assertEquals(0, copies.length);
    }

    @Test
    public void projectAndModuleApplyToOneCall() throws Exception {
        FileUploadService service = new FileUploadService(base + ImageCenterStub.UPLOAD, "ns", "tester", "proj", "mod");
        // Project and module passed to this overload replace the constructor values for this call
        // only, and the getters below must still give the constructor values.
        String url = service.uploadFile(multipart, "other", "part", 1);
        assertTrue(url, url.startsWith(base + "/ns/other/part/"));
        assertEquals("proj", service.getProject());
        assertEquals("mod", service.getModule());
    }

    /**
     * Answers one upload on a bare socket, then reads to the end of the stream, which comes only
     * when the client closes the connection; else the read times out.
     */
    private static void assertConnectionClosed(Consumer<String> upload) throws Exception {
        // The socket is bound to loopback on a free port with a backlog of 1, since only one
        // client connects.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + listener.getLocalPort() + "/upload";
            // The upload runs on its own thread because accept blocks this one. An exception on
            // that thread does not fail the test; only the read timeout below does.
            new Thread(() -> upload.accept(url)).start();
            try (Socket socket = listener.accept()) {
                // Answer shaped like the stub's success reply, with a url in data.
                byte[] body = "{\"success\":true,\"data\":{\"url\":\"u\"}}".getBytes("UTF-8");
                // Content-Length lets the client find the end of the response without the server
                // closing, so end of stream on the read can only come from the client closing.
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
                socket.getOutputStream().write(body);
                // After 5000 ms a blocked read throws SocketTimeoutException, which fails the
                // calling test.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                while (in.read() != -1) {
                }
            }
        }
    }

    @Test
    public void uploadsCloseTheirConnection() throws Exception {
        File file = tmp.newFile("still.jpg");
        // The file from newFile is empty, and both upload methods must close their connection the
        // same way.
        assertConnectionClosed(url -> FileUploadUtil.uploadFile(url, file, "ns", "proj", "mod", "tester", 1));
        assertConnectionClosed(url -> FileUploadUtil.uploadMedia(url, file, "ns", "proj", "mod", "tester", 1, 32, 20));
    }

    @Test
    public void uploadMediaReturnsResult() throws Exception {
        File file = tmp.newFile("clip.mp4");
        Files.write(file.toPath(), BYTES);
        // The file is not a real video; the server stores whatever bytes arrive, so the URL must
        // still give back BYTES.
        Result result = FileUploadUtil.uploadMedia(base + ImageCenterStub.UPLOAD, file, "ns", "proj", "mod", "tester", 2, 32, 20);
        assertTrue(result.isSuccess());
        assertArrayEquals(BYTES, get(result.getData().get("url").toString()));
    }
}
