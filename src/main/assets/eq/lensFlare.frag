#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
varying vec2 v_texCoords;

// The glow, plus a dimmer ghost mirrored through the centre.
void main() {
    gl_FragColor = texture2D(u_texture, v_texCoords) + 0.4 * texture2D(u_texture, vec2(1.0) - v_texCoords);
}
