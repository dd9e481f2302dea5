/*
 * Callback fired with the tapped view after a word's playback is toggled.
 */
package com.tortator.word;

import android.view.View;

public interface ILoudspeakerListener {
	public void onClicks(View view);
}
