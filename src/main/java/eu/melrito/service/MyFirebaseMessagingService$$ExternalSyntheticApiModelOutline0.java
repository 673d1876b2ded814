/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package eu.melrito.service;

public abstract /* synthetic */ class MyFirebaseMessagingService$$ExternalSyntheticApiModelOutline0 {
}
