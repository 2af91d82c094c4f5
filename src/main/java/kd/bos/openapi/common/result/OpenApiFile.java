/*
 * A file sent to or by an API. An uploaded file is read into memory; a returned one is either
 * opened in place by the client (inline) or downloaded.
 */
package kd.bos.openapi.common.result;

public class OpenApiFile {

    private final String fileName;
    private final String contentType;
    private final boolean inline;
    private final byte[] fileData;

    public OpenApiFile(String fileName, String contentType, boolean inline, byte[] fileData) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.inline = inline;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isInline() {
        return inline;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
