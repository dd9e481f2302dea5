/*
 * Callbacks for a photo request, each given the image URI and the View: started, completed with a
 * result Bundle, or failed with a reason Bundle.
 */
package com.app.packet;

import android.os.Bundle;
import android.view.View;

public interface PhotoPacketAccessListener {
	
    public void onStarted(String imageUri, View view);

    public void onComplete(String imageUri, View view, Bundle result);

    public void onFailed(String imageUri, View view, Bundle failReason);
}
