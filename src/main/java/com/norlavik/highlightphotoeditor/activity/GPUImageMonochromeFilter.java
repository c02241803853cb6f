package com.norlavik.highlightphotoeditor.activity;

import org.aurona.lib.filter.gpu.GPUImageFilter;

/**
 * Shows the photo as monochrome: each pixel's luminance tinted by the colour, whose hue is
 * turned by the intensity in degrees.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
	public static final String MONOCHROME_FRAGMENT_SHADER = ""
			+ "precision mediump float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform vec4 filterColor;\n" // red, green, blue 0..255 and alpha 0..1
			+ "uniform float intensity;\n" // hue turn in degrees
			+ "void main() {\n"
			+ "	vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "	float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
			// turns the tint about the grey axis
			+ "	vec3 k = vec3(0.57735);\n"
			+ "	vec3 tint = filterColor.rgb / 255.0;\n"
			+ "	float a = radians(intensity);\n"
			+ "	tint = tint * cos(a) + cross(k, tint) * sin(a) + k * dot(k, tint) * (1.0 - cos(a));\n"
			+ "	gl_FragColor = vec4(mix(c.rgb, lum * clamp(tint, 0.0, 1.0), filterColor.a), c.a);\n"
			+ "}";

	public GPUImageMonochromeFilter() {
		super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
		setColor(new float[] { 255, 255, 255, Glob.DEFAULT_SCALE });
		setIntensity(0);
	}

	public void setColor(float[] color) {
		setFloatVec4("filterColor", color);
	}

	public void setIntensity(float hue) {
		setFloat("intensity", hue);
	}
}
