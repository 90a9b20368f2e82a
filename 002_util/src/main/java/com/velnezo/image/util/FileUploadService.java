package com.velnezo.image.util;

import java.io.File;

/**
 * Holds default upload settings so callers can pass just the file and type. Every overload ends in
 * FileUploadUtil.uploadFile.
 */
public class FileUploadService {
	private String url;
	private String namespace;
	private String user;
	private String project;
	private String module;

	public FileUploadService(){
		
	}

	public FileUploadService(String url, String namespace, String user, String project,String module){
		this.url = url;
		this.namespace = namespace;
		this.user = user;
		this.project = project;
		this.module = module;
	}

	/**
	 * Fields not set by the chosen constructor stay null and are sent as they are.
	 */
	public FileUploadService(String url, String namespace, String user){
		this.url = url;
		this.namespace = namespace;
		this.user = user;
	}
	
	public FileUploadService(String url, String namespace, String user,String project){
		this.url = url;
		this.namespace = namespace;
		this.user = user;
		this.project = project;
	}

	/**
	 * 将本地图片上传到服务器中，并返回上传后的文件地址 <br/>
	 * 
	 * @param file
	 *            本地图片 <br/>
	 * @param module
	 *            项目模块名称 <br/>
	 * @param type
	 *            文件类型，取值1：jpg，2：gif，用以区分上传的图片需要缩放的大小 <br/>
	 * @return 文件在服务器上的地址 <br/>
	 */
	public  String uploadFile(File file, String module, int type) {
		// The module argument applies to this call only; the module field is left unchanged.
		return uploadFile(url, file, namespace, project, module, user, type);
	}
	
	public  String uploadFile(File file, int type) {
		return uploadFile(url, file, namespace, project, module, user, type);
	}
	
	/**
	 * Project and module given here override the fields for this call only.
	 */
	public  String uploadFile(File file,String project, String module, int type) {
		return uploadFile(url, file, namespace, project, module, user, type);
	}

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
	public  String uploadFile(String url, File file, String namespace,
			String project, String module, String user, int type) {
		// Instance fields are ignored here; only the arguments are used.
		return FileUploadUtil.uploadFile(url, file, namespace, project, module,
				user, type);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	

}
