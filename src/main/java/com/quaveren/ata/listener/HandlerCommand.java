/*
 * Deprecated interface that declares no methods, so implementing it adds no behaviour.
 */
package com.quaveren.ata.listener;

@Deprecated
public interface HandlerCommand {
}
