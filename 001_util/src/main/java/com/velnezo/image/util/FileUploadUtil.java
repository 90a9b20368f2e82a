/*
 * Sends a file plus text fields as a multipart POST through Apache HttpClient and reads the JSON
 * reply into Result with fastjson. uploadMedia also sends thumbnail size fields and returns the
 * whole Result. uploadFile returns only the reply's url entry. The MultipartFile overload stages
 * the upload on disk, calls the File overload and removes the staged copy afterwards. Failures
 * reach the caller as RuntimeException whose message names the namespace, project and module.
 */
package com.velnezo.image.util;

import com.alibaba.fastjson.JSONObject;
import com.velnezo.image.meta.Result;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.CharsetUtils;
import org.apache.http.util.EntityUtils;
import org.springframework.web.multipart.MultipartFile;

public class FileUploadUtil {

    /**
     * Differs from the File uploadFile only in the two extra size parts and in returning the full
     * Result instead of the url string.
     */
    public static Result uploadMedia(String url, File file, String namespace, String project, String module, String user, int type, int smallImageWidth, int smallImageLength) {
        try {
            FileBody fileBody = new FileBody(file);
            StringBody namespaceBody = new StringBody(namespace, ContentType.create("text/plain", Consts.UTF_8));
            StringBody projectBody = new StringBody(project, ContentType.create("text/plain", Consts.UTF_8));
            StringBody moduleBody = new StringBody(module, ContentType.create("text/plain", Consts.UTF_8));
            StringBody userBody = new StringBody(user, ContentType.create("text/plain", Consts.UTF_8));
            // Numbers are sent as text by string concatenation, so type 1 becomes the part value
            // "1".
            StringBody typeBody = new StringBody(type + "", ContentType.create("text/plain", Consts.UTF_8));
            StringBody smallImageWidthBody = new StringBody(smallImageWidth + "", ContentType.create("text/plain", Consts.UTF_8));
            StringBody smallImageLengthBody = new StringBody(smallImageLength + "", ContentType.create("text/plain", Consts.UTF_8));
            // The part names are the form field names the endpoint receives, and UTF-8 is set as
            // the charset for the whole multipart body.
            HttpEntity reqEntity = MultipartEntityBuilder.create().setMode(
                    HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addPart("file", fileBody)
                    .addPart("namespace", namespaceBody)
                    .addPart("project", projectBody)
                    .addPart("module", moduleBody)
                    .addPart("user", userBody)
                    .addPart("type", typeBody)
                    .addPart("smallImageWidth", smallImageWidthBody)
                    .addPart("smallImageLength", smallImageLengthBody)
                    .setCharset(CharsetUtils.get("UTF-8")).build();

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(reqEntity);
            // A new client is created for each call, and try-with-resources closes the response
            // and then the client, even when a check below throws.
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpClient.execute(httpPost)) {
                // Any status other than 200 fails before the body is read, including other 2xx
                // codes and redirects.
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "]");
                }
                String retMessage = EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8"));
                Result result = JSONObject.parseObject(retMessage, Result.class);
                // The server can answer 200 and still report failure in the Result, so its message
                // is added to the exception.
                if (!result.isSuccess()) {
                    throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "] 错误信息[" + result.getMessage() + "]");
                }
                return result;
            }
        } catch (Exception e) {
            // This also catches the RuntimeExceptions thrown above, so the caller gets this
            // message with the more specific one as the cause.
            throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "]", e);
        }
    }

    /**
     * Builds the same request as uploadMedia without the size parts.
     */
    public static String uploadFile(String url, File file, String namespace, String project, String module, String user, int type) {
        try {
            FileBody fileBody = new FileBody(file);
            StringBody namespaceBody = new StringBody(namespace, ContentType.create("text/plain", Consts.UTF_8));
            StringBody projectBody = new StringBody(project, ContentType.create("text/plain", Consts.UTF_8));
            StringBody moduleBody = new StringBody(module, ContentType.create("text/plain", Consts.UTF_8));
            StringBody userBody = new StringBody(user, ContentType.create("text/plain", Consts.UTF_8));
            StringBody typeBody = new StringBody(type + "", ContentType.create("text/plain", Consts.UTF_8));
            HttpEntity reqEntity = MultipartEntityBuilder.create().setMode(
                    HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addPart("file", fileBody)
                    .addPart("namespace", namespaceBody)
                    .addPart("project", projectBody)
                    .addPart("module", moduleBody)
                    .addPart("user", userBody)
                    .addPart("type", typeBody)
                    .setCharset(CharsetUtils.get("UTF-8")).build();

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(reqEntity);
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpClient.execute(httpPost)) {
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "]");
                }
                String retMessage = EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8"));
                Result result = JSONObject.parseObject(retMessage, Result.class);
                if (!result.isSuccess()) {
                    throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "] 错误信息[" + result.getMessage() + "]");
                }
                // The returned string is the url entry of the reply's data converted with
                // toString.
                return result.getData().get("url").toString();
            }
        } catch (Exception e) {
            throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "]", e);
        }
    }

    /**
     * Saves the upload in a new temporary folder, sends it through the File overload, then deletes
     * both.
     */
    public static String uploadFile(String url, MultipartFile file, String namespace, String project, String module, String user, int type) {
        // Declared outside the try so that the finally block below can reach it.
        File tempFile;
        try {
            // keep only the base name so a client-supplied path cannot escape the temporary folder
            tempFile = new File(Files.createTempDirectory("upload").toFile(), new File(file.getOriginalFilename()).getName());
            // A failure while creating the folder or writing the upload is wrapped here, before
            // any network call.
            file.transferTo(tempFile);
        } catch (Exception e) {
            throw new RuntimeException("上传文件出错 namespace[" + namespace + "] project[" + project + "] module[" + module + "]", e);
        }

        try {
            // An upload failure still propagates, but only after the finally block has removed the
            // staged copy.
            return uploadFile(url, tempFile, namespace, project, module, user, type);
        } finally {
            // The file goes first because File.delete removes a directory only when it is empty.
            tempFile.delete();
            tempFile.getParentFile().delete();
        }
    }

    /**
     * Manual demo: downloads an image over HTTP to a local file, then uploads that file to a local
     * endpoint with fixed test values.
     */
    public static void main(String[] args) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        int bufferSize = 1024;
        byte[] buf = new byte[bufferSize];
        int size = 0;
        try {
            url = new URL(
                    "http://blog.example/ueditor/jsp/upload/image/20160303/1456984485316067391.png");
            httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            bis = new BufferedInputStream(httpUrl.getInputStream());
            File file = new File("H:/demo/1456984485316067391.jpg");
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.flush();
            FileUploadUtil
                    .uploadFile("http://127.0.0.1:8080/image-center/velnezo/image/uploadFile", file, "test", "test", "test", "tester1", 1);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are printed, not rethrown, so main always ends normally.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                httpUrl.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
