/*
 * Tests uploading a plain file against ImageCenterStub, which is started once on a free port. One
 * test checks that an upload comes back byte for byte at its URL, and one that the upload closes
 * its connection to a bare socket server. Two tests check that a refusal and a 404 surface as
 * RuntimeExceptions whose cause carries the detail. photo.jpg is written once in startImageCenter,
 * and the tests only read it.
 */
package com.velnezo.image.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.ImageCenterStub;

public class FileUploadServiceTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	// includes CR LF and dashes, as a multipart body would
	private static final byte[] BYTES = { 1, 0, (byte) 0xFF, 13, 10, 45, 45, 7 };

	private static HttpServer server;
	private static String base;
	private static File file;

	@BeforeClass
	public static void startImageCenter() throws Exception {
		server = ImageCenterStub.start(0, tmp.newFolder("store"));
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Created once for the class, so tests must not change it.
		file = tmp.newFile("photo.jpg");
		Files.write(file.toPath(), BYTES);
	}

	@AfterClass
	public static void stopImageCenter() {
		server.stop(0);
	}

	@Test
	public void uploadedFileComesBackAtItsUrl() throws Exception {
		String url = new FileUploadService(base + ImageCenterStub.UPLOAD, "ns", "tester", "proj", "mod").uploadFile(file, 1);
		// The stub names the stored file with a random UUID plus the extension of the sent
		// filename, so the .jpg ending shows the original name was sent.
		assertTrue(url, url.startsWith(base + "/ns/proj/mod/") && url.endsWith(".jpg"));
		assertArrayEquals(BYTES, EntityUtils.toByteArray(HttpClients.createDefault().execute(new HttpGet(url)).getEntity()));
	}

	@Test
	public void uploadClosesItsConnection() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + listener.getLocalPort() + "/upload";
			// The upload runs on its own thread because accept blocks this one; only the read
			// timeout below can fail the test.
			new Thread(() -> FileUploadUtil.uploadFile(url, file, "ns", "proj", "mod", "tester", 1)).start();
			try (Socket socket = listener.accept()) {
				byte[] body = "{\"success\":true,\"data\":{\"url\":\"u\"}}".getBytes("UTF-8");
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
				socket.getOutputStream().write(body);
				socket.setSoTimeout(5000);
				// reads the request, then end of stream once the client closes; times out if it doesn't
				InputStream in = socket.getInputStream();
				while (in.read() != -1) {
				}
			}
		}
	}

	@Test
	public void refusedUploadCarriesServerMessage() {
		try {
			// The stub trims each field and refuses a blank namespace with success false and the
			// message "namespace is empty", which the service must turn into an exception.
			new FileUploadService(base + ImageCenterStub.UPLOAD, " ", "tester", "proj", "mod").uploadFile(file, 1);
			fail();
		} catch (RuntimeException e) {
			// The outer message names namespace, project and module. The cause repeats them and
			// adds the server's message in the last bracket.
			assertEquals("上传文件出错 namespace[ ] project[proj] module[mod]", e.getMessage());
			assertEquals("上传文件出错 namespace[ ] project[proj] module[mod] 错误信息[namespace is empty]", e.getCause().getMessage());
		}
	}

	@Test
	public void notFoundIsAnError() {
		try {
			// The stub answers a POST to any path other than UPLOAD with 404 and an empty body, so
			// the cause carries no server message.
			FileUploadUtil.uploadFile(base + "/nowhere", file, "ns", "proj", "mod", "tester", 1);
			fail();
		} catch (RuntimeException e) {
			assertEquals("上传文件出错 namespace[ns] project[proj] module[mod]", e.getCause().getMessage());
		}
	}
}
