/*
 * The two SOAP versions an API can be called and answered with: 1.1 (text/xml) and 1.2
 * (application/soap+xml).
 */
package kd.bos.openapi.common.constant;

public enum RestSoapType {
    SOAP1_1,
    SOAP1_2
}
