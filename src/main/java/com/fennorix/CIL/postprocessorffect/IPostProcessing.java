package com.fennorix.CIL.postprocessorffect;

/**
 * Post-processing updated every frame and rebound when the GL context comes back.
 */
public interface IPostProcessing {
	void rebind();
	void update(float time);
}
