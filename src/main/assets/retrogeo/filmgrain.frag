#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform sampler2D u_noiseTexture;
uniform float u_flicker;
varying vec2 v_texCoords;
varying vec2 v_noiseCoords;

// Placeholder: the vignette times the noise, scaled by the flicker.
void main() {
    gl_FragColor = texture2D(u_texture, v_texCoords) * texture2D(u_noiseTexture, v_noiseCoords).a * u_flicker;
}
