package org.aurona.lib.filter.gpu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GPU library's filter base: keeps the shader source and the uniform values
 * that a filter sets. It runs no GL.
 */
public class GPUImageFilter {
	public static final String NO_FILTER_VERTEX_SHADER = ""
			+ "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "void main() {\n"
			+ "	gl_Position = position;\n"
			+ "	textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "}";

	private final String vertexShader, fragmentShader;
	private final Map<String, float[]> uniforms = new HashMap<String, float[]>();

	public GPUImageFilter(String vertexShader, String fragmentShader) {
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	protected void setFloat(String name, float value) {
		uniforms.put(name, new float[] { value });
	}

	protected void setFloatVec4(String name, float[] value) {
		uniforms.put(name, value.clone());
	}

	/** The value a renderer would hand to the uniform of that name, or null. */
	public float[] getUniform(String name) {
		return uniforms.get(name);
	}
}
