/*
 * The kind of an API: an OPERATION API runs an operation (query, save) on a business object and
 * takes its payload under a "data" node; a CUSTOM API is served by a plain custom class.
 */
package kd.bos.openapi.common.constant;

public enum ApiServiceType {
    OPERATION,
    CUSTOM
}
