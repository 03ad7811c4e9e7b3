/*
 * Compiles a shader program from a vertex file and a fragment file, whose paths ResourceMaster
 * builds under BasePath; each source passes through ShaderResourceFactory's cache.
 */
package com.fennorix.platform.postprocessing.utils;

import com.fennorix.platform.device.ResourceMaster;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Compiles shader programs from the vertex and fragment files under BasePath.
 */
public final class ShaderLoader {
	public static String BasePath = "";

	public static ShaderProgram fromFile(String vertexName, String fragmentName) {
		String vertex = ShaderResourceFactory.getSource(ResourceMaster.getFile_vertex(new StringBuilder(BasePath), vertexName).toString());
		String fragment = ShaderResourceFactory.getSource(ResourceMaster.getFile_fragment(new StringBuilder(BasePath), fragmentName).toString());
		ShaderProgram program = new ShaderProgram(vertex, fragment);
		// A program that fails to compile is logged with its info log and still returned, so
		// callers see the failure only through isCompiled.
		if (!program.isCompiled())
			Gdx.app.error("ShaderLoader", vertexName + "/" + fragmentName + ": " + program.getLog());
		return program;
	}
}
