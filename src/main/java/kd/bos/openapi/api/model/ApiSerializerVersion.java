/*
 * How a serializer plugin is called: DEFAULT with the result, Accept and Content-Type as separate
 * arguments, MODEL with one ApiSerializerModel.
 */
package kd.bos.openapi.api.model;

public enum ApiSerializerVersion {
    DEFAULT,
    MODEL
}
