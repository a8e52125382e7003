/*
 * Receives the outcome of a connection attempt: a ready cube or an error.
 */
package com.zalbevia.cube.sdk;

public interface CubeConnectorListener {
    public void onConnectedToCube(Cube cube);
    public void onFailedToConnectToCubeWithError(Throwable t);
}
