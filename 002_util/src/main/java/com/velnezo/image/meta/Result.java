/*
 * Holds the three parts of the upload answer with plain getters and setters. data stays null until
 * set, and the tests read the stored file's address as data.get("url").
 */
package com.velnezo.image.meta;

import java.util.Map;

/**
 * JSON answer of the upload endpoint: {"success":...,"message":...,"data":{"url":...}}.
 */
public class Result {
	private boolean success;
	private String message;
	private Map<String, Object> data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
