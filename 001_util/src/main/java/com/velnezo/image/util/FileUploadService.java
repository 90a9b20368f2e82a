/*
 * Holds a default upload target (url, namespace, user, project, module) and hands each upload to
 * FileUploadUtil.uploadFile, filling any argument the caller leaves out from these fields. The
 * File and MultipartFile overloads each lead to their own seven-argument overload, which calls the
 * static utility and returns the url string it reads from the server reply. The fields come from
 * the constructors or setters, and any that is never set stays null and is passed on as it is.
 */
package com.velnezo.image.util;

import java.io.File;

import org.springframework.web.multipart.MultipartFile;

public class FileUploadService {

    private String url;

    private String namespace;

    private String user;

    private String project;

    private String module;

    /**
     * Leaves every field null, so the setters must supply the target before the short overloads
     * are useful.
     */
    public FileUploadService() {}

    public FileUploadService(String url, String namespace, String user, String project, String module) {
        this.url = url;
        this.namespace = namespace;
        this.user = user;
        this.project = project;
        this.module = module;
    }

    /**
     * Project and module stay null here, so uploadFile(file, type) sends them as null unless the
     * setters fill them later.
     */
    public FileUploadService(String url, String namespace, String user) {
        this.url = url;
        this.namespace = namespace;
        this.user = user;
    }

    public FileUploadService(String url, String namespace, String user, String project) {
        this.url = url;
        this.namespace = namespace;
        this.user = user;
        this.project = project;
    }

    /**
     * The module argument applies to this call only and does not change the stored module field.
     */
    public String uploadFile(File file, String module, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    public String uploadFile(File file, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    /**
     * The project and module parameters shadow the fields, so the passed values are sent and the
     * stored ones are ignored for this call.
     */
    public String uploadFile(File file, String project, String module, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    /**
     * Uses none of the fields, and the other File overloads all end here.
     */
    public String uploadFile(String url, File file, String namespace, String project, String module, String user, int type) {
        return FileUploadUtil.uploadFile(url, file, namespace, project, module, user, type);
    }

    public String uploadFile(MultipartFile file, String module, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    public String uploadFile(MultipartFile file, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    public String uploadFile(MultipartFile file, String project, String module, int type) {
        return uploadFile(this.url, file, namespace, project, module, user, type);
    }

    /**
     * The utility first saves the upload to a temporary file and then sends it as a plain File.
     */
    public String uploadFile(String url, MultipartFile file, String namespace, String project, String module, String user, int type) {
        return FileUploadUtil.uploadFile(url, file, namespace, project, module, user, type);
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
