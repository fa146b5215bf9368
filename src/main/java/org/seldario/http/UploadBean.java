/*
 * Immutable holder for one upload: where the file lies on the device, the form field it is sent
 * under, the file name given to the server and its content type.
 */
package org.seldario.http;

/**
 * 上传文件：本地路径、表单字段名、文件名和类型
 */
public class UploadBean {

	private String filePath;
	private String name;
	private String filename;
	private String type;

	public UploadBean(String filePath, String name, String filename, String type) {
		this.filePath = filePath;
		this.name = name;
		this.filename = filename;
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getName() {
		return name;
	}

	public String getFilename() {
		return filename;
	}

	public String getType() {
		return type;
	}
}
