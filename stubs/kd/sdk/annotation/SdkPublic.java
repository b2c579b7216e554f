/*
 * Stand-in for the platform's SDK module: marks a class as part of the public SDK.
 */
package kd.sdk.annotation;

public @interface SdkPublic {
}
