/*
 * Writes the answer as a SOAP 1.2 envelope (application/soap+xml).
 */
package kd.bos.openapi.kcf.result;

import kd.bos.openapi.common.constant.RestSoapType;

public class Soap12ResultHandler extends Soap11ResultHandler {

	public Soap12ResultHandler() {
		super(RestSoapType.SOAP1_2, "application/soap+xml");
	}
}
