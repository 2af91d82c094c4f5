/*
 * Stand-in for the platform SDK's marker of classes that are not part of its public API.
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface SdkInternal {
}
