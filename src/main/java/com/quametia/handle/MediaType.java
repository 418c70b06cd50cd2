package com.quametia.handle;

/**
 * <p>Common media types, the values of a <code>Content-Type</code> header</p>
 *
 * <p>e.g. <code>Response.builder().header("Content-Type", MediaType.APPLICATION_JSON)</code></p>
 *
 * @see com.quametia.core.Response
 */
public final class MediaType {

    public static final String TEXT_PLAIN = "text/plain";
    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_CSS = "text/css";
    public static final String TEXT_CSV = "text/csv";
    public static final String TEXT_JAVASCRIPT = "text/javascript";
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_XML = "application/xml";
    public static final String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    public static final String APPLICATION_PDF = "application/pdf";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String IMAGE_PNG = "image/png";
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String IMAGE_GIF = "image/gif";
    public static final String IMAGE_SVG = "image/svg+xml";

    private MediaType() {
    }
}
