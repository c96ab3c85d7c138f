/*
 * An empty final class with no members or behavior.
 */
package com.lanleria.nexcamera;

public final class BackportForwarding {
}
