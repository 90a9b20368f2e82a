package com.velnezo.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.After;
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
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] BYTES = {1, 0, (byte) 0xFF, 13, 10, 45, 45, 7};

    private static HttpServer server;

    private static String base;

    private final MockMultipartFile multipart = new MockMultipartFile("file", "photo.jpg", "image/jpeg", BYTES);

    @BeforeClass
    public static void startImageCenter() throws Exception {
        server = ImageCenterStub.start(0, tmp.newFolder("store"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopImageCenter() {
        server.stop(0);
    }

    @After
    public void removeSavedUpload() {
        // the MultipartFile upload saves it in the working folder
        new File("photo.jpg").delete();
    }

    private static byte[] get(String url) throws Exception {
        return EntityUtils.toByteArray(HttpClients.createDefault().execute(new HttpGet(url)).getEntity());
    }

    @Test
    public void multipartFileComesBackAtItsUrl() throws Exception {
        String url = new FileUploadService(base + ImageCenterStub.UPLOAD, "ns", "tester", "proj", "mod").uploadFile(multipart, 1);
        assertTrue(url, url.startsWith(base + "/ns/proj/mod/"));
        assertArrayEquals(BYTES, get(url));
    }

    @Test
    public void projectAndModuleApplyToOneCall() throws Exception {
        FileUploadService service = new FileUploadService(base + ImageCenterStub.UPLOAD, "ns", "tester", "proj", "mod");
        String url = service.uploadFile(multipart, "other", "part", 1);
        assertTrue(url, url.startsWith(base + "/ns/other/part/"));
        assertEquals("proj", service.getProject());
        assertEquals("mod", service.getModule());
    }

    @Test
    public void uploadMediaReturnsResult() throws Exception {
        File file = tmp.newFile("clip.mp4");
        Files.write(file.toPath(), BYTES);
        Result result = FileUploadUtil.uploadMedia(base + ImageCenterStub.UPLOAD, file, "ns", "proj", "mod", "tester", 2, 32, 20);
        assertTrue(result.isSuccess());
        assertArrayEquals(BYTES, get(result.getData().get("url").toString()));
    }
}
