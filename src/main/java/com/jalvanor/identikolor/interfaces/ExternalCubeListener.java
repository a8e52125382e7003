/*
 * Adds two callbacks to the SDK CubeListener: connection failed, with its error, and connected,
 * with the Cube.
 */
package com.jalvanor.identikolor.interfaces;

import com.zalbevia.cube.sdk.Cube;
import com.zalbevia.cube.sdk.CubeListener;

public interface ExternalCubeListener extends CubeListener {

	void onFailedToConnectToCubeWithError(Throwable error);
	void onConnectedToCube(Cube cube);

}
