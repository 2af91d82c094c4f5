/*
 * Writes API results to the servlet response: text bodies in the charset the current API asks for,
 * file bodies as attachments, and status codes, taking the response from OpenApiContext when none
 * is passed. Text writes record the encoded byte count as the responseSize beacon value. I/O
 * failures while writing text are wrapped as internal-error OpenApiExceptions, while the
 * attachment methods let IOException reach the caller.
 */
package kd.bos.openapi.kcf.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.common.util.IOUtil;
import kd.bos.openapi.common.util.OpenSizeLimitOutputStream;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.fileupload.FileItem;

@SdkInternal
public class ApiStreamUtil {
    private final static String KEY_OPENAPI_MAX_FILESIZE = "OpenApi.FileItem.MaxSize";
    private final static int FILESTREAM_MAXLENGTH = 50 * 1024 * 1024;
    private final static Log LOG = LogFactory.getLog(ApiStreamUtil.class);

    /**
     * A null response is ignored; any exception from setStatus is wrapped as an internal error.
     */
    public static void sendStatus(int statusCode,HttpServletResponse resp){
        try {
            if(resp!=null) {
                resp .setStatus(statusCode);
            }
        } catch (Exception ex) {
            throw new OpenApiException(ex, ApiErrorCode.HTTP_INTERNAL_ERROR,ex.getMessage());
        }
    }

    /**
     * Empty or null data sends a zero-length body without a content type and reports size 0;
     * otherwise the header charset and the writer charset both come from getAcceptCharset, so they
     * agree.
     */
    public static void writeData(String data, HttpServletResponse response, String contentType) {
        OutputStreamWriter writer  = null;
        try {
            if(StringUtil.isEmpty(data)){
                response.setContentLength(0);
                OpenApiContext.setBeaconData("responseSize",0);
            }else {
                response.setContentType(contentType);
                response.setCharacterEncoding(getAcceptCharset().displayName());
                String streamData = getValidData(data);
                // Wrapped to count bytes: after the flush getBytesWrite gives the encoded size,
                // which for multi-byte charsets differs from data.length().
                OpenSizeLimitOutputStream os = new OpenSizeLimitOutputStream(response.getOutputStream(),Integer.MAX_VALUE);
                writer = new OutputStreamWriter(os, ApiStreamUtil.getAcceptCharset());
                writer.write(streamData);
                writer.flush();
                OpenApiContext.setBeaconData("responseSize",os.getBytesWrite());
            }
        } catch (IOException ex) {
            LOG.info("response writeData error：",ex);
            throw new OpenApiException(ex, ApiErrorCode.HTTP_INTERNAL_ERROR,ex.getMessage());
        } finally {
            // Closed quietly in every path, so a close failure never replaces the result or the
            // original error.
            IOUtil.closeQuietly(writer);
        }
    }

    private static String getValidData(String data)
    {
        if ((data != null) && (data.length() > 0)) {
            return data.substring(0);
        }
        return data;
    }

    private static OutputStreamWriter getWriter(HttpServletResponse response)
    {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(response.getOutputStream(), ApiStreamUtil.getAcceptCharset());
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.apiIO, new Object[] { e.getMessage() });
        }
        return writer;
    }
    /**
     * 取得当前接口的响应字符编码，无接口数据时使用UTF-8
     */
    public static Charset getAcceptCharset() {
        return OpenApiContext.getOpenApiData() != null ? OpenApiContext.getOpenApiData().getAcceptCharset()
                : StandardCharsets.UTF_8;
    }

    /**
     * Unlike downloadAttachment, sets no cache headers and sends Content-Type only when the file
     * has one; the name is URL-encoded as UTF-8 in the filename* form so non-ASCII names fit in
     * the header.
     */
    public static void openAttachment(OpenApiFile fileResult, HttpServletResponse response) throws IOException {
        String fileName = URLEncoder.encode(fileResult.getFileName(), "UTF-8");
        response.setHeader("Content-disposition", "attachment;filename*=utf-8''" + fileName);
        String fileType = fileResult.getContentType();
        if (!StringUtil.isEmpty(fileType)) {
            response.setHeader("Content-Type", fileResult.getContentType());
        }
        writeStreamResponse(fileResult.getFileData(), response);
    }

    public static void downloadAttachment(OpenApiFile fileResult, HttpServletResponse response) throws IOException {
        response.setHeader("Pragma", "No-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("application/octet-stream;charset=UTF-8");

        String fileName = URLEncoder.encode(fileResult.getFileName(), "UTF-8");
        response.setHeader("Content-disposition", "attachment;filename*=utf-8''" + fileName);

        writeStreamResponse(fileResult.getFileData(), response);
    }
    /**
     * Writes the whole array in one call; the stream is closed in every path and an IOException
     * reaches the caller after the close.
     */
    private static void writeStreamResponse(byte[] data, HttpServletResponse resp) throws IOException {
        ServletOutputStream out = null;
        try {
            out = resp.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
    /**
     * 从FileItem中读取byte[]
     */
    public static byte[] getBytesByFileItem(FileItem fileItem) throws IOException {
        // Reads the item's full content into memory, so the array is as large as the uploaded
        // file.
        InputStream stream = fileItem.getInputStream();
        return IOUtil.getByteArray(stream);
    }

    public static void sendStatus(int statusCode){
        HttpServletResponse resp = OpenApiContext.getResponse();
        sendStatus(statusCode, resp);
    }

    /**
     * Gives 0 when no response is in context, a value no HTTP status uses.
     */
    public static int getStatus(){
        return OpenApiContext.getResponse() !=null ? OpenApiContext.getResponse().getStatus() : 0;
    }


}
