/*
 * Sends a local file to an HTTP upload endpoint and returns the address the server reports for it.
 * uploadFile packs the file and five text fields into a multipart POST and sends it with a new
 * Apache HttpClient. It parses the JSON reply into Result and returns the "url" entry of its data.
 * Every failure reaches the caller as a RuntimeException that names the namespace, project and
 * module. main downloads an image over HttpURLConnection into a local file, then passes that file
 * to uploadFile.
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

public class FileUploadUtil {

	/**
	 * 将本地图片上传到服务器中，并返回上传后的文件地址 <br/>
	 * 
	 * @param url
	 *            上传接口，如：http://www.baidu.com/uploadFile <br/>
	 * @param file
	 *            本地图片 <br/>
	 * @param namespace
	 *            命名空间，可以用来区分不同业务系统的图片 <br/>
	 * @param user
	 *            用户名 <br/>
	 * @param project
	 *            用来区分同一业务系统不同项目的图片，即：系统名称 <br/>
	 * @param module
	 *            项目模块名称 <br/>
	 * @param type
	 *            文件类型，取值1：jpg，2：gif，用以区分上传的图片需要缩放的大小 <br/>
	 * @return 文件在服务器上的地址 <br/>
	 */
	public static String uploadFile(String url, File file, String namespace,
			String project, String module, String user, int type) {
		try {
			FileBody fileBody = new FileBody(file);
			StringBody namespaceBody = new StringBody(namespace, ContentType.create(
					"text/plain", Consts.UTF_8));
			StringBody projectBody = new StringBody(project, ContentType.create(
					"text/plain", Consts.UTF_8));
			StringBody moduleBody = new StringBody(module, ContentType.create(
					"text/plain", Consts.UTF_8));
			StringBody userBody = new StringBody(user, ContentType.create(
					"text/plain", Consts.UTF_8));
			// The int goes out as decimal text, so type 1 is sent as "1".
			StringBody typeBody = new StringBody(type + "", ContentType.create(
					"text/plain", Consts.UTF_8));

			// The part names are the form field names the server reads. Each text part is declared
			// text/plain in UTF-8, and the builder charset is UTF-8 as well, so non-ASCII values
			// keep their encoding.
			HttpEntity reqEntity = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.addPart("file", fileBody).addPart("namespace", namespaceBody)
					.addPart("project", projectBody).addPart("module", moduleBody)
					.addPart("user", userBody).addPart("type", typeBody)
					.setCharset(CharsetUtils.get("UTF-8")).build();

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(reqEntity);

			// Try-with-resources closes the response and then the client, whether the call returns
			// or throws. A new client is created for each upload.
			try (CloseableHttpClient httpClient = HttpClients.createDefault();
					CloseableHttpResponse response = httpClient.execute(httpPost)) {
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					String retMessage = EntityUtils.toString(response.getEntity(),
							Charset.forName("UTF-8"));
					// The body is decoded as UTF-8 before it is parsed, whatever charset the
					// response declares.
					Result result = JSONObject.parseObject(retMessage, Result.class);
					if (result.isSuccess()) {
						// Only a successful Result is read for its "url" entry. An unsuccessful
						// one falls through to the exception below, which carries the server's
						// message.
						return result.getData().get("url").toString();
					}
					throw new RuntimeException("上传文件出错 namespace["+namespace+"] project["+project+"] module["+module+"] 错误信息["+result.getMessage()+"]" );
				}else{
					throw new RuntimeException("上传文件出错 namespace["+namespace+"] project["+project+"] module["+module+"]" );
				}
			}
		} catch (Exception e) {
			// The RuntimeExceptions thrown above are caught here too. Callers therefore always get
			// this wrapper, with the more specific exception as its cause.
			throw new RuntimeException("上传文件出错 namespace["+namespace+"] project["+project+"] module["+module+"]" ,e);
		}
	}

	public static void main(String[] args) {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		URL url = null;
		int bufferSize = 1024;
		byte[] buf = new byte[bufferSize];
		int size = 0;
		try
		{
			url = new URL("http://images.example/upload/image/20160303/1456984485316067391.png");
			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.connect();
			
			bis = new BufferedInputStream(httpUrl.getInputStream());
			File file = new File("H:/demo/1456984485316067391.jpg");
			fos = new FileOutputStream(file);

			// read returns -1 at end of stream. Only size bytes are written because the last read
			// may fill part of the buffer: 3000 bytes arrive as 1024, 1024 and 952.
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
			}
			// The file is flushed before the upload so that all downloaded bytes are on disk when
			// FileBody reads it.
			fos.flush();
			
			FileUploadUtil.uploadFile("http://127.0.0.1:8080/image-center/velnezo/image/uploadFile", file,
					"test", "test", "test", "demouser",1);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
